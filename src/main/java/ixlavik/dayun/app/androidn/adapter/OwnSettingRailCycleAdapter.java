/*
 * Shows each schedule entry from the list given to setmCycleDomains as its time text beside an
 * icon chosen by its status. The list must be set before drawing, and replacing it does not redraw
 * by itself. Rows have no click handling here, so any selection change has to update the entries
 * and refresh the adapter from outside.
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
import ixlavik.dayun.app.androidn.domian.RailCycleDomain;

import java.util.List;

public class OwnSettingRailCycleAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private List<RailCycleDomain> mCycleDomains;

    /**
     * The reference is stored as given, so later edits to the same list show up after the next
     * notify.
     */
    public void setmCycleDomains(List<RailCycleDomain> mCycleDomains) {
        this.mCycleDomains = mCycleDomains;
    }

    public OwnSettingRailCycleAdapter() {
        mInflater = (LayoutInflater) SirunAppAplication.getInstance()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return mCycleDomains.size();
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
            view = mInflater.inflate(R.layout.own_setting_rail_cycle_item, null);
            viewHolder = new ViewHolder();
            viewHolder.timeView = view.findViewById(R.id.rail_cycle_item_name);
            viewHolder.categoryView = view.findViewById(R.id.rail_cycle_item_select);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }


        RailCycleDomain railCycleDomain = mCycleDomains.get(i);
        viewHolder.timeView.setText(railCycleDomain.getTime());
        // Status 1 shows the normal car icon; any other value, such as 0, shows the selected icon.
        if (railCycleDomain.getStatus() == 1) {
            viewHolder.categoryView.setBackgroundResource(R.mipmap.ic_own_car_normal);
        } else {
            viewHolder.categoryView.setBackgroundResource(R.mipmap.ic_own_car_select);
        }

        return view;
    }

    private class ViewHolder {
        TextView timeView;
        ImageView categoryView;
    }
}
