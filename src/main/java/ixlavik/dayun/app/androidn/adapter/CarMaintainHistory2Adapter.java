/*
 * Supplies a fixed list of three maintenance items to a list view, one text row per item.
 */
package ixlavik.dayun.app.androidn.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import ixlavik.dayun.app.androidn.R;
import ixlavik.dayun.app.androidn.base.SirunAppAplication;

/**
 * The items done at one maintenance: a fixed list, nested in each row of CarMaintainHistoryAdapter and
 * CarTraceHistoryAdapter.
 */
public class CarMaintainHistory2Adapter extends BaseAdapter {

	private static final String[] ITEMS = {"更换机油", "更换机油滤清器", "检查轮胎与制动"};

	/**
	 * The inflater is taken from the application context when the adapter is created, so no
	 * Context has to be passed in.
	 */
	private LayoutInflater mInflater = (LayoutInflater) SirunAppAplication.getInstance()
			.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	@Override
	public int getCount() {
		return ITEMS.length;
	}

	@Override
	public Object getItem(int position) {
		return ITEMS[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// A row is inflated only when no recycled view is given; a reused view just receives
			// new text.
			convertView = mInflater.inflate(R.layout.car_maintain_history2_item, null);
		}
		((TextView) convertView.findViewById(R.id.maintain_history2_item_name)).setText(ITEMS[position]);
		return convertView;
	}
}
