/*
 * Lists message categories, one row per MessageTypeDomain, showing its code name and an indicator
 * when the category's number is above zero. A divider line appears on the first row only. The list
 * comes from setmTypeDomains and is read by position in getView.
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
import ixlavik.dayun.app.androidn.domian.MessageTypeDomain;

import java.util.List;

/**
 * 消息隐藏列表adapter
 * */
public class OwnMessageHideAdapter extends BaseAdapter {

    private LayoutInflater            mInflater      = (LayoutInflater) SirunAppAplication.getInstance()
                                                         .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    /**
     * Must be non-null before display, since getCount reads its size.
     */
    private List<MessageTypeDomain>   mTypeDomains;

    public void setmTypeDomains(List<MessageTypeDomain> typeDomains) {
        this.mTypeDomains = typeDomains;
    }

    @Override
    public int getCount() {
        return mTypeDomains.size();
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
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.own_message_hide_item, null);
            viewHolder = new ViewHolder();
            viewHolder.titleView = (TextView) convertView.findViewById(R.id.own_message_hide_item_title);
            viewHolder.lineView = convertView.findViewById(R.id.own_message_hide_item_line);
            viewHolder.own_message_item_read= (ImageView) convertView.findViewById(R.id.own_message_item_read);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        MessageTypeDomain domain = mTypeDomains.get(position);
        viewHolder.titleView.setText(domain.getCodeName());
        // A number above zero shows the indicator, and zero or less hides it. Both branches run so
        // a recycled row never keeps another row's state.
        if(domain.getNumber()>0){
            viewHolder.own_message_item_read.setVisibility(View.VISIBLE);
        }else{
            viewHolder.own_message_item_read.setVisibility(View.GONE);
        }
        // Only position 0 shows the line. With four categories, rows 1 to 3 hide it.
        if (position == 0) {
            viewHolder.lineView.setVisibility(View.VISIBLE);
        } else {
            viewHolder.lineView.setVisibility(View.GONE);
        }
        return convertView;
    }

    private class ViewHolder {
        TextView  titleView;
        View      lineView;
        ImageView own_message_item_read;
    }
}
