/*
 * Renders six fixed rows from car_maintain_history_item, each hosting a nested CustomListView that
 * gets its own CarMaintainHistory2Adapter. Per row, only the top view (first row) and the bottom
 * view (last row) change visibility. The text views are cached in the holder but not filled in
 * here.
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
import ixlavik.dayun.app.androidn.widget.CustomListView;

public class CarMaintainHistoryAdapter extends BaseAdapter {

	private LayoutInflater mInflater = (LayoutInflater) SirunAppAplication.getInstance()
			.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	
	public CarMaintainHistoryAdapter() {
	}


	@Override
	public int getCount() {
		// Fixed at six rows, and getView's position == 5 check for the last row relies on this
		// count.
		return 6;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// The holder is built once per inflated view and fetched from the tag for recycled ones.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.car_maintain_history_item, null);
			viewHolder = new ViewHolder();
			viewHolder.kmView = (TextView) convertView.findViewById(R.id.maintain_history_item_km);
			viewHolder.priceView = (TextView) convertView.findViewById(R.id.maintain_history_item_price);
			viewHolder.allKmView = (TextView) convertView.findViewById(R.id.maintain_history_item_all_km);
			viewHolder.dateView = (TextView) convertView.findViewById(R.id.maintain_history_item_date);
			viewHolder.listview = (CustomListView) convertView.findViewById(R.id.maintain_history_item_listview);
			viewHolder.topView = convertView.findViewById(R.id.maintain_history_item_top);
			viewHolder.bottomView = convertView.findViewById(R.id.maintain_history_item_bottom);
			
			

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Both visibilities are reset on every bind, since a recycled view may still show the
		// header or footer of its previous position.
		if(position == 0) {
			viewHolder.topView.setVisibility(View.VISIBLE);
		} else {
			viewHolder.topView.setVisibility(View.GONE);
		}
		
		if(position == 5) {
			viewHolder.bottomView.setVisibility(View.VISIBLE);
		} else {
			viewHolder.bottomView.setVisibility(View.GONE);
		}
		
		// Each bind attaches a new inner adapter, replacing the one that was on the recycled row's
		// nested list.
		CarMaintainHistory2Adapter adapter = new CarMaintainHistory2Adapter();
		viewHolder.listview.setAdapter(adapter);
		return convertView;
	}

	private class ViewHolder {
		TextView kmView;
		TextView priceView;
		TextView allKmView;
		TextView dateView;
		CustomListView listview;
		View topView;
		View bottomView;
	}

}
