/*
 * Lists messages, one row per MessageDomain, with title, content, type name, creation time, a read
 * indicator and an icon chosen by message type. The list comes from setmMessageDomains. getView
 * formats the time and picks the indicator and icon from each message's fields.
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
import ixlavik.dayun.app.androidn.domian.MessageDomain;

import java.text.SimpleDateFormat;
import java.util.List;

/**
 * 消息列表adapter
 * */
public class OwnMessageAdapter extends BaseAdapter {

    private LayoutInflater       mInflater      = (LayoutInflater) SirunAppAplication.getInstance()
                                                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    /**
     * Must be non-null before display, since getCount reads its size.
     */
    private List<MessageDomain>  mMessageDomains;

    public void setmMessageDomains(List<MessageDomain> messageDomains) {
        this.mMessageDomains = messageDomains;
    }

    @Override
    public int getCount() {
        return mMessageDomains.size();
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
            convertView = mInflater.inflate(R.layout.own_message_item, null);
            viewHolder = new ViewHolder();
            viewHolder.titleView = (TextView) convertView.findViewById(R.id.own_message_item_title);
            viewHolder.contentView = (TextView) convertView.findViewById(R.id.own_message_item_content);
            viewHolder.timeView = (TextView) convertView.findViewById(R.id.own_message_item_time);
            viewHolder.statusView = (ImageView) convertView.findViewById(R.id.own_message_item_status);
            viewHolder.readView = (ImageView) convertView.findViewById(R.id.own_message_item_read);
            viewHolder.message_type= (TextView) convertView.findViewById(R.id.message_type);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        MessageDomain domain = mMessageDomains.get(position);
        viewHolder.titleView.setText(domain.getMessageTittle());
        viewHolder.contentView.setText(domain.getContent());
        // A new formatter is built for each row, and its pattern runs from year down to seconds.
        SimpleDateFormat format2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // createTime is parsed into a Double, which SimpleDateFormat accepts as a Number of
        // milliseconds since the epoch in the default time zone. Non-numeric text makes
        // Double.valueOf throw NumberFormatException. The result is shown after three spaces.
        String time = format2.format(Double.valueOf(domain.getCreateTime()));
        viewHolder.timeView.setText("   " + time);
        // Appending "" shows the text "null" when the message has no type name.
        viewHolder.message_type.setText(domain.getMessageTypeName()+"");
        // isRead 1 shows the indicator, and any other value hides it.
        if (domain.getIsRead() == 1) {
            viewHolder.readView.setVisibility(View.VISIBLE);
        } else {
            viewHolder.readView.setVisibility(View.GONE);
        }
        // Type 1 gets the prompt icon, and every other type gets the alarm icon.
        if (domain.getMessageType() == 1) {
            viewHolder.statusView.setBackgroundResource(R.mipmap.ic_own_message_prompt);
        } else {
            viewHolder.statusView.setBackgroundResource(R.mipmap.ic_own_message_alarm);
        }
        return convertView;
    }

    private class ViewHolder {
        TextView  titleView;
        TextView  contentView;
        TextView  timeView;
        TextView  message_type;
        ImageView readView;
        ImageView statusView;
    }
}
