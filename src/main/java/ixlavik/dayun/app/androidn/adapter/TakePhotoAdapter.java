/*
 * Binds photo items into a quick-adapter list. Each row shows the item's formatted time and its
 * image loaded with Glide. In delete mode, a selection mark reflects each item's selected flag.
 * isShowDelectView switches the mode and redraws every row.
 */
package ixlavik.dayun.app.androidn.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import ixlavik.dayun.app.androidn.R;
import ixlavik.dayun.app.androidn.domian.TakePhotoDomain;
import ixlavik.dayun.app.androidn.utils.DateUtils;

import java.util.List;

public class TakePhotoAdapter extends BaseQuickAdapter<TakePhotoDomain.ListBean, BaseViewHolder> {

    private Context context;
    private boolean isShowDelect;

    public TakePhotoAdapter(Context context, int layoutResId, List<TakePhotoDomain.ListBean> data) {
        super(layoutResId, data);
        this.context = context;
    }

    @Override
    protected void convert(BaseViewHolder helper, TakePhotoDomain.ListBean item) {
        // The date string must hold a plain number. It is parsed with Long.parseLong, which throws
        // NumberFormatException on anything else, and is then formatted as "yyyy-MM-dd HH:mm:ss".
        helper.setText(R.id.tvStartTime, DateUtils.transformLongTime(Long.parseLong(item.getDateTime()), "yyyy-MM-dd HH:mm:ss"));
        Glide.with(context).load(item.getUrl()).into((ImageView) helper.getView(R.id.img_photo));
        // In delete mode the mark is shown, with the filled icon for selected items and the plain
        // icon otherwise. Outside delete mode the mark is hidden.
        if (isShowDelect) {
            helper.setGone(R.id.ivSelect, true);
            if (item.isSelect()) {
                helper.setImageResource(R.id.ivSelect, R.drawable.ic_own_car_select2);
            } else {
                helper.setImageResource(R.id.ivSelect, R.drawable.ic_own_car);
            }
        } else {
            helper.setGone(R.id.ivSelect, false);
        }
    }

    /**
     * The mode is read in convert, so a full redraw is needed for all visible rows to pick up the
     * change.
     */
    public void isShowDelectView(boolean isShowDelect) {
        this.isShowDelect = isShowDelect;
        notifyDataSetChanged();
    }
}
