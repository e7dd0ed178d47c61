/*
 * Shows a fixed three rows of the limit-item layout, each with its edit link underlined. No data
 * is bound, so the name and phone views keep whatever the layout defines.
 */
package ixlavik.dayun.app.androidn.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import ixlavik.dayun.app.androidn.R;
import ixlavik.dayun.app.androidn.base.SirunAppAplication;

public class OwnSettingEditAdapter extends BaseAdapter {

    private LayoutInflater mInflater;

    public OwnSettingEditAdapter() {
        mInflater = (LayoutInflater) SirunAppAplication.getInstance()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // The count is fixed at three, independent of any data.
        return 3;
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
            view = mInflater.inflate(R.layout.own_setting_limit_item, null);
            viewHolder = new ViewHolder();
            viewHolder.nameView = view.findViewById(R.id.setting_limit_item_name);
            viewHolder.phoneView = view.findViewById(R.id.setting_limit_item_phone);
            viewHolder.editView = view.findViewById(R.id.setting_limit_item_edit);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        // Only the underline is applied on each bind, so every row looks the same.
        viewHolder.editView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);


        return view;
    }

    private class ViewHolder {
        TextView nameView;
        TextView phoneView;
        TextView editView;
    }
}
