/*
 * Shows geofence entries, each with its name, its radius or polygon mode, a status icon and its
 * active schedule. Taps on the edit, delete, view, status and row-area views are forwarded by
 * position to a listener that the host supplies. setmRailDomains must be called before the list is
 * drawn, because getCount reads it. The listener must be set before any tap, because clicks call
 * it directly. Setting the list does not redraw; the host has to notify the adapter itself.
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
import ixlavik.dayun.app.androidn.domian.RailDomain;

import java.util.List;

public class OwnSettingRailAdapter extends BaseAdapter {

    private List<RailDomain> mRailDomains;
    private LayoutInflater mInflater;
    private TextViewClickListener mListener;

    public void setmRailDomains(List<RailDomain> mRailDomains) {
        this.mRailDomains = mRailDomains;
    }

    public OwnSettingRailAdapter() {
        mInflater = (LayoutInflater) SirunAppAplication.getInstance()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    @Override
    public int getCount() {
        return mRailDomains.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        if (view == null) {
            view = mInflater.inflate(R.layout.own_setting_rail_item, null);
            viewHolder = new ViewHolder();
            viewHolder.nameView = view.findViewById(R.id.rail_item_name);
            viewHolder.editView = view.findViewById(R.id.rail_item_rail_edit);
            viewHolder.startTimeView = view.findViewById(R.id.rail_item_start_time);
            viewHolder.editImageView = view.findViewById(R.id.rail_item_edit);
            viewHolder.deleteView = view.findViewById(R.id.rail_item_delete);
            viewHolder.railView = view.findViewById(R.id.rail_item_rail);
            viewHolder.scopeView = view.findViewById(R.id.rail_item_scope);
            viewHolder.statusView=view.findViewById(R.id.rail_item_status);
            viewHolder.line_large=view.findViewById(R.id.line_large);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        RailDomain railDomain=mRailDomains.get(i);
        viewHolder.nameView.setText(railDomain.getFenceName());
        // Style 1 is a circle: the radius is cast to int, so 2.7 is shown as "半径：2km". Any other
        // style is labelled as polygon mode.
        if (railDomain.getFenceStyle()==1){
            viewHolder.scopeView.setText("半径："+(int)railDomain.getFenceRadii()+"km");
        }else{
            viewHolder.scopeView.setText("多边形模式");
        }
        // Status 0 gets one car icon; any other status value gets the other.
        if (railDomain.getFenceStatus()==0){
            viewHolder.statusView.setBackgroundResource(R.mipmap.ic_own_car);
        }else{
            viewHolder.statusView.setBackgroundResource(R.mipmap.ic_own_car_select2);
        }

        // The schedule line joins the cycle text, a run of spaces, and then start and stop times
        // separated by "-".
        viewHolder.startTimeView.setText("启用时间：" + railDomain.getFenceCycleStr() + "      " + railDomain.getFenceStartTimeVo() + "-" + railDomain.getFenceStopTimeVo());

        // One listener per bind carries the row's current position to each of the five tappable
        // views.
        OnTextViewClick click = new OnTextViewClick(i);
        viewHolder.editImageView.setOnClickListener(click);
        viewHolder.deleteView.setOnClickListener(click);
        viewHolder.statusView.setOnClickListener(click);
        viewHolder.railView.setOnClickListener(click);
        viewHolder.line_large.setOnClickListener(click);
        return view;
    }

    private class ViewHolder {
        TextView nameView;
        TextView editView;
        TextView startTimeView;
        TextView scopeView;
        ImageView editImageView;
        ImageView deleteView;
        ImageView railView;
        ImageView statusView;
        LinearLayout line_large;
    }

    private class OnTextViewClick implements View.OnClickListener {

        private int position;

        public OnTextViewClick(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.rail_item_edit:
                    mListener.edit(position);
                    break;
                case R.id.rail_item_delete:
                    mListener.delete(position);
                    break;
                case R.id.rail_item_rail:
                    mListener.see(position);
                    break;
                // The status icon and the large row layout both report open for the same position.
                case R.id.rail_item_status:
                    mListener.open(position);
                    break;
                case R.id.line_large:
                    mListener.open(position);
                    break;

            }
        }
    }

    /**
     * Position values passed to the listener are indexes into the list last given to
     * setmRailDomains.
     */
    public void setTextViewClickListener(TextViewClickListener clickListener){
        mListener=clickListener;
    }

    public interface TextViewClickListener{
        void edit(int position);
        void delete(int position);
        void see(int position);
        void open(int position);
    }

}
