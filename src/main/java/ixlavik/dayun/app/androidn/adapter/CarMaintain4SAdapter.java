/*
 * Feeds a list with one row per Maintain4SDomain, showing its name, address and distance rounded
 * to one decimal place. Each row's control panel is shown or hidden from the item's open flag, and
 * its collect icon follows the collection flag. Taps on the toggle image and the four action
 * layouts go through a per-row click handler to the TextViewClickListener, together with the row
 * position. setmMaintainDomains must be called before the list is displayed, and
 * setTextViewClickListener before the first tap, because getCount and onClick use these fields
 * directly.
 */
package ixlavik.dayun.app.androidn.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import ixlavik.dayun.app.androidn.R;
import ixlavik.dayun.app.androidn.base.SirunAppAplication;
import ixlavik.dayun.app.androidn.domian.Maintain4SDomain;

import java.text.DecimalFormat;
import java.util.List;

public class CarMaintain4SAdapter extends BaseAdapter {

	/**
	 * The inflater comes from the application instance rather than a passed-in Context, so the
	 * adapter can be built with no arguments.
	 */
	private LayoutInflater mInflater = (LayoutInflater) SirunAppAplication.getInstance()
			.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	
	/**
	 * Holds the caller's list reference as given, not a copy, so edits to that list appear on the
	 * next notifyDataSetChanged.
	 */
	private List<Maintain4SDomain> mMaintainDomains;
	
	private TextViewClickListener mListener;
	
	public void setmMaintainDomains(List<Maintain4SDomain> mMaintainDomains) {
		this.mMaintainDomains = mMaintainDomains;
	}
	

	@Override
	public int getCount() {
		// Row count follows the list size, so the list must be non-null whenever the list view
		// asks for it.
		return mMaintainDomains.size();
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
		// A fresh view is inflated and its children are looked up once; recycled views reuse the
		// holder stored in their tag.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.car_maintain_4s_item,
					null);
			viewHolder = new ViewHolder();
			viewHolder.nameView = (TextView) convertView.findViewById(R.id.maintain_4s_item_name);
			viewHolder.addressView = (TextView) convertView.findViewById(R.id.maintain_4s_item_address);
			viewHolder.controlView = (ImageView) convertView.findViewById(R.id.maintain_4s_item_control);
			viewHolder.controlLayout = (LinearLayout) convertView.findViewById(R.id.maintain_4s_item_control_layout);
			viewHolder.mDeatilLayout=(LinearLayout)convertView.findViewById(R.id.maintain_4s_item_detail);
			viewHolder.mOrderLayout=(LinearLayout)convertView.findViewById(R.id.maintain_4s_item_order);
			viewHolder.mMobileLayout=(LinearLayout)convertView.findViewById(R.id.maintain_4s_item_mobile);
			viewHolder.mCorrectLayout=(LinearLayout)convertView.findViewById(R.id.maintain_4s_item_correct);
			viewHolder.lineView = convertView.findViewById(R.id.maintain_4s_item_line);
			viewHolder.collectView=(ImageView)convertView.findViewById(R.id.maintain_4s_item_correct_view);
			viewHolder.maintain_4s_item_dis=(TextView) convertView.findViewById(R.id.maintain_4s_item_dis);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		Maintain4SDomain ms=mMaintainDomains.get(position);
		viewHolder.nameView.setText(mMaintainDomains.get(position).getName());
		viewHolder.addressView.setText(mMaintainDomains.get(position).getAddress());
		// The distance string is parsed with Double.valueOf, so a null or non-numeric value
		// throws. DecimalFormat rounds half-even: "3.456" is shown as 3.5, and "0.04" as 0.0
		// because of the leading 0 in the pattern.
		double mDis=Double.valueOf(mMaintainDomains.get(position).getDistance());
		DecimalFormat df = new DecimalFormat("##################0.0");
		viewHolder.maintain_4s_item_dis.setText("距离"+df.format(mDis)+"km");;
		// Only the final row shows the line view. The branch sets it explicitly both ways because
		// a recycled row keeps the visibility it had before.
		if(position==mMaintainDomains.size()-1){
			viewHolder.lineView.setVisibility(View.VISIBLE);
		}else{
			viewHolder.lineView.setVisibility(View.GONE);
		}
			// Both the panel visibility and the arrow icon are set in each branch, so a recycled
			// row never keeps the expanded state of the item it showed before.
			if(ms.getOpen()==1){
				viewHolder.controlLayout.setVisibility(View.VISIBLE);
				viewHolder.controlView.setBackgroundResource(R.mipmap.ic_car_maintain_up);
			}else{
				viewHolder.controlLayout.setVisibility(View.GONE);
				viewHolder.controlView.setBackgroundResource(R.mipmap.ic_car_maintain_down);
			}
			if(ms.getIsCollection()==1){
				viewHolder.collectView.setBackgroundResource(R.mipmap.ic_car_maintain_correct1);
			}else{
				viewHolder.collectView.setBackgroundResource(R.mipmap.ic_car_maintain_correct);
			}
			// A new handler is created on every bind so that it captures the current position and
			// replaces the one left from the view's earlier row.
			OnTextViewClick click=new OnTextViewClick(position);
		viewHolder.controlView.setOnClickListener(click);
		viewHolder.mDeatilLayout.setOnClickListener(click);
		viewHolder.mOrderLayout.setOnClickListener(click);
		viewHolder.mMobileLayout.setOnClickListener(click);
		viewHolder.mCorrectLayout.setOnClickListener(click);
		return convertView;
	}
	private class ViewHolder {
		TextView nameView;
		TextView maintain_4s_item_dis;
		TextView addressView;
		ImageView controlView;
		LinearLayout controlLayout;
		LinearLayout mDeatilLayout;
		ImageView collectView;
		LinearLayout mOrderLayout;
		LinearLayout mMobileLayout;
		LinearLayout mCorrectLayout;
		View lineView;
	}
	
	
	private class OnTextViewClick implements View.OnClickListener{
		
		private int position;
		
		public OnTextViewClick(int position) {
			this.position=position;
		}

		@Override
		public void onClick(View view) {
			// Dispatches by the id of the tapped view. Any id not listed is ignored.
			switch(view.getId()) {
				case R.id.maintain_4s_item_control:
					mListener.contorl(position);				
					break;
				case R.id.maintain_4s_item_detail:
					mListener.detail(position);				
					break;
				case R.id.maintain_4s_item_order:
					mListener.order(position);				
					break;
				case R.id.maintain_4s_item_mobile:
					mListener.mobile(position);				
					break;
				case R.id.maintain_4s_item_correct:
					mListener.correct(position);
					break;
				default:
					break;
			}
		}
	}
	
	public void setTextViewClickListener(TextViewClickListener listener) {
		mListener = listener;
	}
	
	/**
	 * Each callback receives the adapter position of the tapped row.
	 */
	public interface TextViewClickListener {
		public void detail(int position);
		public void order(int position);
		public void contorl(int position);
		public void correct(int position);
		public void mobile(int position);
	}
}
