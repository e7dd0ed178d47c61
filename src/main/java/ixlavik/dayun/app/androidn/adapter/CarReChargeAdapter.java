/*
 * Binds a list of RailDomain records to car_recharge_item rows, showing the fence name, a
 * radius-based or fixed label, a status icon and a cycle-and-time text. The value set by
 * setmSelectPosition controls whether a delete image shows, and it applies to every row at once.
 * Taps on the edit, delete, status and rail images go through a per-row handler to the
 * TextViewClickListener with the row position. setmRailDomains must be called before the list is
 * displayed, and the listener must be set before the first tap.
 */
package ixlavik.dayun.app.androidn.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import ixlavik.dayun.app.androidn.R;
import ixlavik.dayun.app.androidn.base.SirunAppAplication;
import ixlavik.dayun.app.androidn.domian.RailDomain;

import java.util.List;

public class CarReChargeAdapter extends BaseAdapter {

	private LayoutInflater mInflater = (LayoutInflater) SirunAppAplication.getInstance()
			.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	
	/**
	 * The caller's list is held as given, and getCount needs it non-null.
	 */
	private List<RailDomain> mRailDomains;
	
	private TextViewClickListener mListener;
	/**
	 * Starts at -1. getView compares it with 5, not with a row position, so the value switches
	 * img_delete for all rows together. Callers need notifyDataSetChanged after changing it.
	 */
	private int mSelectPosition=-1;
	
	public void setmRailDomains(List<RailDomain> mRailDomains) {
		this.mRailDomains = mRailDomains;
	}
	public void setmSelectPosition(int position) {
		this.mSelectPosition = position;
	}
	

	@Override
	public int getCount() {
		return mRailDomains.size();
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
		// Children are looked up once per inflated view and cached in the tag holder for recycled
		// rows.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.car_recharge_item,
					null);
			viewHolder = new ViewHolder();
			viewHolder.nameView = (TextView) convertView.findViewById(R.id.rail_item_name);
			viewHolder.editView = (TextView) convertView.findViewById(R.id.rail_item_rail_edit);
			viewHolder.startTimeView = (TextView) convertView.findViewById(R.id.rail_item_start_time);
			viewHolder.editImageView = (ImageView) convertView.findViewById(R.id.rail_item_edit);
			viewHolder.deleteView = (ImageView) convertView.findViewById(R.id.rail_item_delete);
			viewHolder.railView = (ImageView) convertView.findViewById(R.id.rail_item_rail);
			viewHolder.scopeView = (TextView) convertView.findViewById(R.id.rail_item_scope);
			viewHolder.statusView = (ImageView) convertView.findViewById(R.id.rail_item_status);
			viewHolder.img_delete=(ImageView)convertView.findViewById(R.id.ivDelect);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// For example, after setmSelectPosition(5) every row shows img_delete, and any other value
		// hides it on every row.
		if(mSelectPosition==5){
			viewHolder.img_delete.setVisibility(View.VISIBLE);
		}else
			viewHolder.img_delete.setVisibility(View.GONE);
		RailDomain rail=mRailDomains.get(position);
		// The fixed prefix is followed by the fence name.
		viewHolder.nameView.setText("当前电量:"+rail.getFenceName());//围栏名字
		// Style 1 shows the radius cast to int, which truncates, so 12.9 is shown as 12. Any other
		// style shows the fixed polygon text.
		if(rail.getFenceStyle()==1){
			viewHolder.scopeView.setText("充电时间："+(int)rail.getFenceRadii());
		}else{
			viewHolder.scopeView.setText("多边形模式");
		}
		// A status of 0 shows the closed icon, and any other value shows the open icon.
		if(rail.getFenceStatus()==0)
			viewHolder.statusView.setBackgroundResource(R.mipmap.ic_own_rail_close);
		else
			viewHolder.statusView.setBackgroundResource(R.mipmap.ic_own_rail_open);
		// The cycle string, a run of spaces, then start and stop joined by a dash; a start of
		// "08:00" and a stop of "10:00" give "08:00-10:00".
		viewHolder.startTimeView.setText("电流电压："+rail.getFenceCycleStr()+"      "+rail.getFenceStartTimeVo()
				+"-"+rail.getFenceStopTimeVo());
		
		// A new handler is made per bind so that it captures the current position rather than the
		// one the recycled view last held.
		OnTextViewClick click=new OnTextViewClick(position);
		viewHolder.editImageView.setOnClickListener(click);
		viewHolder.deleteView.setOnClickListener(click);
		viewHolder.statusView.setOnClickListener(click);
		viewHolder.railView.setOnClickListener(click);
		
		return convertView;
	}
	private class ViewHolder {
		TextView nameView;
		TextView scopeView;
		TextView startTimeView;
		TextView editView;
		ImageView editImageView;
		ImageView deleteView;
		ImageView railView;
		ImageView statusView;
		ImageView img_delete;
	}
	
	
	private class OnTextViewClick implements View.OnClickListener{
		
		private int position;
		
		public OnTextViewClick(int position) {
			this.position=position;
		}

		@Override
		public void onClick(View view) {
			// Routes by view id to the matching callback. Unlisted ids fall to default and do
			// nothing.
			switch(view.getId()) {
			case R.id.rail_item_edit:
				mListener.edit(position);				
				break;
			case R.id.rail_item_delete:
				mListener.delete(position);				
				break;
			case R.id.rail_item_rail:
				mListener.see(position);				
				break;
			case R.id.rail_item_status:
				mListener.open(position);
				break;
			default:
				break;
			}
		}
	}
	
	public void setTextViewClickListener(TextViewClickListener listener) {
		mListener = listener;
	}
	
	public interface TextViewClickListener {
		public void edit(int position);
		public void delete(int position);
		public void open(int position);
		public void see(int position);
	}
}
