/*
 * Lists AMap PoiItem search results, each with a 1-based number, the item's title and snippet, and
 * a marker on the single selected row. setPoiItems must be called before the list is shown, since
 * getCount reads it directly. setmSelectPosition chooses the marked row. Neither setter notifies
 * the list, so the caller needs notifyDataSetChanged for a change to appear.
 */
package ixlavik.dayun.app.androidn.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.services.core.PoiItem;

import ixlavik.dayun.app.androidn.R;
import ixlavik.dayun.app.androidn.base.SirunAppAplication;

import java.util.List;

public class HomeDriverSearchAdapter extends BaseAdapter {

    private LayoutInflater mInflater;

    /**
     * -1 matches no position, so no row is marked until setmSelectPosition is called.
     */
    private int mSelectPosition = -1;

    private List<PoiItem> poiItems;

    public HomeDriverSearchAdapter() {
        mInflater = (LayoutInflater) SirunAppAplication.getInstance()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setPoiItems(List<PoiItem> poiItems) {
        this.poiItems = poiItems;
    }

    public void setmSelectPosition(int mSelectPosition) {
        this.mSelectPosition = mSelectPosition;
    }

    @Override
    public int getCount() {
        // Throws a NullPointerException if setPoiItems has not been called.
        return poiItems.size();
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

        ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.home_driver_search_item, null);
            holder = new ViewHolder();
            holder.nameView = (TextView) convertView.findViewById(R.id.search_item_name);
            holder.numView = (TextView) convertView.findViewById(R.id.search_item_num);
            holder.addressView = (TextView) convertView.findViewById(R.id.search_item_address);
            holder.selectView = (ImageView) convertView.findViewById(R.id.search_item_select);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        PoiItem item= poiItems.get(position);
        // Numbering is 1-based: position 0 shows "1.".
        holder.numView.setText((position + 1) + ".");
        holder.nameView.setText(item.getTitle());
        holder.addressView.setText(item.getSnippet());
        // Both branches set visibility, so a recycled row never keeps the marker from its earlier
        // position.
        if (position == mSelectPosition) {
            holder.selectView.setVisibility(View.VISIBLE);
        } else {
            holder.selectView.setVisibility(View.GONE);
        }

        return convertView;
    }

    private class ViewHolder {
        TextView numView;
        TextView nameView;
        TextView addressView;
        ImageView selectView;
    }
}
