/*
 * Fills a fixed menu of six entries, each an icon and a label chosen only by position, with no
 * backing data. getView recycles rows through a ViewHolder tag. It sets both the text and the icon
 * on every call, so reused rows never show stale values.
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

public class HomeOwnAdapter extends BaseAdapter {

    private LayoutInflater mInflater;

    public HomeOwnAdapter() {
        mInflater = (LayoutInflater) SirunAppAplication.getInstance()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // Must match the six position branches in getView; any higher position would reach none of
        // them.
        return 6;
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
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.sirun_own_layout_item, null);
            holder = new ViewHolder();
            holder.textView = (TextView) convertView.findViewById(R.id.own_item_textview);
            holder.categoryView = (ImageView) convertView.findViewById(R.id.own_item_imageview);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // These are the values used when no branch matches: an empty label and resource 0, which
        // clears any background.
        int icon = 0;
        String name = "";
        if (i == 0) {
            icon = R.mipmap.ic_own_message;
            name = "消息盒子";
        } else if (i == 1) {
            icon = R.mipmap.ic_home_liul;
            name = "流量套餐";
        } else if (i == 2) {
            icon = R.mipmap.ic_own_help_info;
            name = "帮助信息";
        } else if (i == 3) {
            icon = R.mipmap.ic_own_about;
            name = "关于我们";
        } else if (i == 4) {
            icon = R.mipmap.ic_own_hight_setting;
            name = "高级设置";
        }else if (i == 5) {
            icon = R.mipmap.ic_own_clear_cache;
            name = "清除缓存";
        }

        // Both views are set on every call, which overwrites values left over from a recycled row.
        holder.textView.setText(name);
        holder.categoryView.setBackgroundResource(icon);

        return convertView;
    }

    private class ViewHolder {
        TextView textView;
        ImageView categoryView;
    }
}
