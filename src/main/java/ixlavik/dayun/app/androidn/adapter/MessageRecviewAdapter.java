/*
 * Binds MessageDomain items to rows of a BaseQuickAdapter list, filling in title, content, message
 * type name and a formatted creation time, and showing a read marker. The layout resource and the
 * initial list pass straight to the library base class, which calls convert once per visible row.
 */
package ixlavik.dayun.app.androidn.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import ixlavik.dayun.app.androidn.R;
import ixlavik.dayun.app.androidn.domian.MessageDomain;

import java.text.SimpleDateFormat;
import java.util.List;

public class MessageRecviewAdapter extends BaseQuickAdapter<MessageDomain, BaseViewHolder> {

    private boolean isShowDelect = false;

    public MessageRecviewAdapter(int layoutResId, List<MessageDomain> list) {
        super(layoutResId, list);
    }


    @Override
    protected void convert(BaseViewHolder helper, final MessageDomain domain) {

        helper.setText(R.id.own_message_item_title, domain.getMessageTittle());
        helper.setText(R.id.own_message_item_content, domain.getContent());
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // DateFormat.format accepts a Number and reads it as milliseconds since the epoch, shown
        // in the device's default time zone.
        helper.setText(R.id.own_message_item_time, format.format(Double.valueOf(domain.getCreateTime())));
        helper.setText(R.id.message_type,domain.getMessageTypeName());
        // Only isRead equal to 1 shows the read marker; setGone with false hides it with GONE for
        // any other value.
        if (domain.getIsRead() == 1) {
            helper.setVisible(R.id.own_message_item_read, true);
        } else {
            helper.setGone(R.id.own_message_item_read, false);
        }

    }

}
