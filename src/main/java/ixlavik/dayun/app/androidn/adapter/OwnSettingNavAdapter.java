/*
 * Lists the map names held in the application-wide map list and lets the user pick one as the
 * default map, which is stored through PrefHelper. getView marks the row whose name equals the
 * stored default. A tap on a row's selector stores that row's name and redraws the list, so the
 * mark moves to it. With exactly one map, that map is stored as the default whenever its row is
 * drawn.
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
import ixlavik.dayun.app.androidn.utils.PrefHelper;

import java.util.ArrayList;
import java.util.List;

public class OwnSettingNavAdapter extends BaseAdapter {

    private Context mContent;
    private LayoutInflater mInflater;
    private List<String> mMapList;
    private List<String> mMapp;

    public OwnSettingNavAdapter(Context context) {
        mContent = context;
        mInflater = (LayoutInflater) SirunAppAplication.getInstance()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The list reference is taken once at construction. If the shared field is null at that
        // moment, the adapter uses its own empty list and shows no rows.
        mMapList = SirunAppAplication.mMapList;
        if (mMapList == null) {
            mMapList = new ArrayList<String>();
        }
    }

    @Override
    public int getCount() {
        return mMapList.size();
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
            view = mInflater.inflate(R.layout.own_setting_control_item, null);
            viewHolder = new ViewHolder();
            viewHolder.nameView = view.findViewById(R.id.setting_control_item_name);
            viewHolder.openView = view.findViewById(R.id.setting_control_item_control_open);
            viewHolder.resetView = view.findViewById(R.id.setting_control_item_control_reset);
            viewHolder.selectedView = view.findViewById(R.id.setting_control_item_control_selected);
            viewHolder.controlLayout = view.findViewById(R.id.setting_control_item_control_layout);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        // The control-item layout is reused here. The control area and selector are always shown,
        // and the reset link is always hidden.
        viewHolder.controlLayout.setVisibility(View.VISIBLE);
        viewHolder.nameView.setText(mMapList.get(i));
        viewHolder.selectedView.setVisibility(View.VISIBLE);
        viewHolder.resetView.setVisibility(View.GONE);

        /**
         * 如果地图集合只有一个  默认这个地图
         */
        if (mMapList.size() == 1) {
            // With a single map, it is written as the default on every bind, so the comparison
            // below always marks it selected.
            PrefHelper.setDefultMap(mContent, mMapList.get(i));
            viewHolder.selectedView.setBackgroundResource(R.mipmap.ic_own_setting_selected);
        }

        viewHolder.selectedView.setBackgroundResource(R.mipmap.ic_own_setting_selected);
        // A row is marked selected only when the stored default equals its name. For example, with
        // a stored default of "B" and rows "A" and "B", only "B" is marked.
        if (PrefHelper.getDefultMap(mContent).equals(mMapList.get(i))) {
            viewHolder.selectedView.setBackgroundResource(R.mipmap.ic_own_setting_selected);
        } else {
            viewHolder.selectedView.setBackgroundResource(R.mipmap.ic_own_setting_unselected);
        }

        OnTextViewClick click = new OnTextViewClick(i);
        viewHolder.selectedView.setOnClickListener(click);

        return view;
    }

    private class ViewHolder {
        TextView nameView;
        TextView openView;
        TextView resetView;
        ImageView selectedView;
        LinearLayout parentLayout;
        LinearLayout controlLayout;
    }

    private class OnTextViewClick implements View.OnClickListener {
        private int position;

        public OnTextViewClick(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.setting_control_item_control_selected:
                    // The tapped row's name becomes the stored default. The full redraw then
                    // clears the mark from every other row.
                    PrefHelper.setDefultMap(mContent, mMapList.get(position));
                    notifyDataSetChanged();
                    break;
            }
        }
    }
}
