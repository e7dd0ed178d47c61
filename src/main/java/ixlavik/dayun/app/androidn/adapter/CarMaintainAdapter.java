/*
 * Shows a fixed three-row list built from car_maintain_item. No text is bound here; only the
 * divider line changes, and it is hidden on the last row at position 2.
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

public class CarMaintainAdapter extends BaseAdapter {

	private LayoutInflater mInflater = (LayoutInflater) SirunAppAplication.getInstance()
			.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	
	@Override
	public int getCount() {
		// The count is fixed, and the position == 2 check in getView depends on it being 3.
		return 3;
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// Views are inflated once and their children cached in a tag holder, which is reused when
		// the list recycles a row.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.car_maintain_item,
					null);
			viewHolder = new ViewHolder();
			viewHolder.nameView = (TextView) convertView.findViewById(R.id.car_maintain_item_name);
			viewHolder.priceView = (TextView) convertView.findViewById(R.id.car_maintain_item_price);
			viewHolder.lineView = convertView.findViewById(R.id.car_maintain_item_line);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		// Visibility is set both ways because a recycled view keeps whatever state its earlier row
		// left.
		if(position == 2) {
			viewHolder.lineView.setVisibility(View.GONE);
		} else {
			viewHolder.lineView.setVisibility(View.VISIBLE);
		}
		
		return convertView;
	}
	
	private class ViewHolder {
		TextView nameView;
		TextView priceView;
		View lineView;
	}
}
