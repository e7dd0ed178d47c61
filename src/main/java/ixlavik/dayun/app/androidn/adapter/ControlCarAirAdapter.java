/*
 * Draws six air-mode icons, one per position, and highlights only the icon that matches the mode
 * string set through setmAirMode. The string is parsed on every bind; when it is null or empty the
 * mode stays -1 and all six icons show their closed image. Positions 0 to 4 open for modes 1 to 5,
 * and position 5 opens for mode 0 or 6.
 */
package ixlavik.dayun.app.androidn.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import ixlavik.dayun.app.androidn.R;
import ixlavik.dayun.app.androidn.base.SirunAppAplication;

public class ControlCarAirAdapter extends BaseAdapter {

	private LayoutInflater mInflater = (LayoutInflater) SirunAppAplication.getInstance()
			.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	
	/**
	 * Must be null, empty or an integer literal, because getView passes any other non-empty value
	 * to Integer.parseInt, which throws NumberFormatException.
	 */
	private String mAirMode;
	
	public void setmAirMode(String mAirMode) {
		this.mAirMode = mAirMode;
	}



	@Override
	public int getCount() {
		// Six fixed cells, matching the six position branches in getView.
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
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.control_car_air_item, null);
			viewHolder = new ViewHolder();
			viewHolder.imageView = (ImageView) convertView.findViewById(R.id.control_car_air_item);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// -1 matches none of the branches below, so every icon shows its closed image.
		int airMode=-1;//默认全关了
		if(!TextUtils.isEmpty(mAirMode)){
			airMode=Integer.parseInt(mAirMode);
		}
		// Example: mAirMode "3" parses to 3, so position 2 shows air3_open and the other five show
		// their closed images.
		if(position == 0) {
			if(airMode==1)
				viewHolder.imageView.setBackgroundResource(R.mipmap.ic_control2_air1_open);
			else
				viewHolder.imageView.setBackgroundResource(R.mipmap.ic_control2_air1_close);
		} else if(position == 1) {
			if(airMode==2)
				viewHolder.imageView.setBackgroundResource(R.mipmap.ic_control2_air2_open);
			else
				viewHolder.imageView.setBackgroundResource(R.mipmap.ic_control2_air2_close);
		} else if(position == 2) {
			if(airMode==3)
				viewHolder.imageView.setBackgroundResource(R.mipmap.ic_control2_air3_open);
			else
				viewHolder.imageView.setBackgroundResource(R.mipmap.ic_control2_air3_colse);
		} else if(position == 3) {
			if(airMode==4)
				viewHolder.imageView.setBackgroundResource(R.mipmap.ic_control2_air4_open);
			else
				viewHolder.imageView.setBackgroundResource(R.mipmap.ic_control2_air4_close);
		} else if(position == 4) {
			if(airMode==5)
				viewHolder.imageView.setBackgroundResource(R.mipmap.ic_control2_air5_open);
			else
				viewHolder.imageView.setBackgroundResource(R.mipmap.ic_control2_air5_close);
		} else if(position == 5) {
			// The last cell is the only one that two mode values open, either 0 or 6.
			if(airMode==0||airMode==6)
				viewHolder.imageView.setBackgroundResource(R.mipmap.ic_control2_air6_open);
			else
				viewHolder.imageView.setBackgroundResource(R.mipmap.ic_control2_air6_close);
		} 
		return convertView;
	}

	private class ViewHolder {
		ImageView imageView;
	}
}
