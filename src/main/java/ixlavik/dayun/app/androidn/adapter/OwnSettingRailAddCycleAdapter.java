/*
 * Shows each string from the list given to setmCycleDatas as a one-line row. The list must be set
 * before the adapter is drawn, because getCount reads its size. The setter does not redraw, so a
 * new list appears only after the host calls notifyDataSetChanged.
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

import java.util.List;

public class OwnSettingRailAddCycleAdapter extends BaseAdapter {

    private List<String> mCycleDatas;
    private LayoutInflater mInflater;

    public void setmCycleDatas(List<String> mCycleDatas) {
        this.mCycleDatas = mCycleDatas;
    }

    public OwnSettingRailAddCycleAdapter() {
        mInflater = (LayoutInflater) SirunAppAplication.getInstance()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return mCycleDatas.size();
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
            view = mInflater.inflate(R.layout.own_setting_rail_add_cycle_item, null);
            viewHolder = new ViewHolder();
            viewHolder.timeView = view.findViewById(R.id.add_cycle_item_time);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        // The string is shown as-is, and row i always reflects list element i.
        viewHolder.timeView.setText(mCycleDatas.get(i));
        return view;
    }

    private class ViewHolder {
        TextView timeView;

    }
}
