/*
 * Binds Bluetooth reader entries to list rows showing the device name and a pairing label, either
 * blue 已配对 or a faded dark 未配对, and lets callers swap in a whole list or clear it with a removal
 * notice.
 */
package ixlavik.dayun.app.androidn.module.auth.adapter;

import android.graphics.Color;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import ixlavik.dayun.app.androidn.R;
import ixlavik.dayun.app.androidn.module.auth.bean.AuthBleBean;

import java.util.ArrayList;
import java.util.List;

public class AuthBleDeviceAdapter extends BaseQuickAdapter<AuthBleBean, BaseViewHolder> {

    private List<AuthBleBean> mList;

    public AuthBleDeviceAdapter() {
        super(R.layout.device_name);
        mList = new ArrayList<>();
        if (mList == null) {
            mList = new ArrayList<>();
        }
    }

    @Override
    protected void convert(BaseViewHolder helper, AuthBleBean item) {
        helper.setText(R.id.item_device_name, item.getName());
        if (item.isPair()) {
            helper.setText(R.id.item_status, "已配对").setTextColor(R.id.item_status, Color.parseColor("#2A68FF"));
        } else {
            helper.setText(R.id.item_status, "未配对").setTextColor(R.id.item_status, Color.parseColor("#51242424"));
        }
    }

    /**
     * Keeps the caller's list object itself as mList, so a later clearData empties that same list,
     * and then forces a full refresh.
     */
    public void addAllData(List<AuthBleBean> list) {
        mList = list;
        setNewData(mList);
        notifyDataSetChanged();
    }

    /**
     * Does nothing on an empty list; otherwise it empties the list and reports rows from 0
     * removed, so 3 devices give notifyItemRangeRemoved(0, 3).
     */
    public void clearData() {
        if (mList != null) {
            int size = mList.size();
            if (size > 0) {
                mList.clear();
                notifyItemRangeRemoved(0, size);
            }
        }
    }

}
