/*
 * Binds each appointment-charging item to a list row. Each row shows the start date and hour, the
 * current battery charge from the app-wide vehicle status, and a label chosen by the item's status
 * code. The first row with status 1, and any row with status 3, gets the charging background and
 * shows current, voltage and remaining time. Every other row gets a dark background, and its
 * delete icon depends on isShowDelect. showDelectView and concealDelectView toggle that flag and
 * redraw every row. Taps on the delete and start icons go to the adapter's child-click listener.
 */
package ixlavik.dayun.app.androidn.adapter;

import android.graphics.Color;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import ixlavik.dayun.app.androidn.R;
import ixlavik.dayun.app.androidn.base.SirunAppAplication;
import ixlavik.dayun.app.androidn.domian.AppointmentRechargeDomain;
import ixlavik.dayun.app.androidn.utils.DateUtils;

import java.util.List;

/**
 * 预约充电列表
 */

public class AppointmentRechargeAdapter extends BaseQuickAdapter<AppointmentRechargeDomain.ListBean, BaseViewHolder> {
    /**
     * Whether non-charging rows show their delete icon; charging rows always hide it.
     */
    private boolean isShowDelect = false;

    public AppointmentRechargeAdapter(int layoutResId, List<AppointmentRechargeDomain.ListBean> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, AppointmentRechargeDomain.ListBean item) {
        // The same startTime is formatted twice: once as a prefixed date such as 2020-05-01, and
        // once as the hour and minute such as 08:30.
        helper.setText(R.id.tvStartDate, "开启时间:" + DateUtils.transformLongTime(item.getStartTime(),
                "yyyy-MM-dd"));
        helper.setText(R.id.tvStartTime, DateUtils.transformLongTime(item.getStartTime(),
                "HH:mm"));
        // The charge percentage comes from the shared application instance, so every row shows the
        // same value, for example 80%.
        helper.setText(R.id.tvCurrentPower, "当前电量："
                + SirunAppAplication.getInstance().getmVehicleStatusDomain().getStateOfCharge()
                + "%");
        // Both branches below set tvRechargeTime again from getBMSChargeRemainTime, so the text
        // that ends up on screen comes from there.
        helper.setText(R.id.tvRechargeTime, "充电时间：" + item.getDurationTime() + "小时");
        // Registering these ids sends taps on the delete and start icons to the adapter's
        // item-child-click listener rather than to the row click.
        helper.addOnClickListener(R.id.ivDelect);
        helper.addOnClickListener(R.id.ivRechargeStartStatus);
        // status =1 预约成功,2 取消 3充电中 0预约失败
        if ((helper.getAdapterPosition() == 0 && item.getStatus() == 1) || item.getStatus() == 3) {// 第一条预约成功或充电中时显示充电背景
            helper.setBackgroundRes(R.id.llParent, R.mipmap.charging_bg);
            helper.setVisible(R.id.ivRechargeStartStatus, true);// 开启按钮可见
            // In this library's BaseViewHolder, setGone(id, true) makes the view visible and
            // setGone(id, false) removes it from the layout; the same rule applies to every
            // setGone call below.
            helper.setGone(R.id.llCharging, true);
            // In charging rows the delete icon is always removed, whatever isShowDelect is.
            helper.setGone(R.id.ivDelect, false);
            if (item.getStatus() == 1) {
                helper.setImageResource(R.id.ivRechargeStartStatus, R.mipmap.ic_own_rail_open);
                helper.setGone(R.id.tvCharging, true);
                helper.setText(R.id.tvCharging, "预约成功");
            } else if (item.getStatus() == 2) {
                helper.setImageResource(R.id.ivRechargeStartStatus, R.mipmap.ic_own_rail_open);
                helper.setGone(R.id.tvCharging, true);
                helper.setText(R.id.tvCharging, "预约充电取消成功");
            } else if (item.getStatus() == 3) {
                helper.setImageResource(R.id.ivRechargeStartStatus, R.mipmap.ic_own_rail_open);
                helper.setGone(R.id.tvCharging, true);
                helper.setText(R.id.tvCharging, "充电中");
                // For status 3 the start icon is made invisible again after being shown above, so
                // a charging row has no start button.
                helper.setVisible(R.id.ivRechargeStartStatus, false);
            } else if (item.getStatus() == 4) {
                helper.setImageResource(R.id.ivRechargeStartStatus, R.mipmap.ic_own_rail_open);
                helper.setGone(R.id.tvCharging, true);
                helper.setText(R.id.tvCharging, "充电失败");
            } else if (item.getStatus() == 5) {
                helper.setImageResource(R.id.ivRechargeStartStatus, R.mipmap.ic_own_rail_open);
                helper.setGone(R.id.tvCharging, true);
                helper.setText(R.id.tvCharging, "充电枪已拔出，充电结束");
            } else if (item.getStatus() == 6) {
                helper.setImageResource(R.id.ivRechargeStartStatus, R.mipmap.ic_own_rail_open);
                helper.setGone(R.id.tvCharging, true);
                helper.setText(R.id.tvCharging, "充电完成");
            } else if (item.getStatus() == 7) {
                helper.setImageResource(R.id.ivRechargeStartStatus, R.mipmap.ic_own_rail_open);
                helper.setGone(R.id.tvCharging, true);
                helper.setText(R.id.tvCharging, "充电枪未连接，充电失败");
            } else if (item.getStatus() == 8) {
                helper.setImageResource(R.id.ivRechargeStartStatus, R.mipmap.ic_own_rail_open);
                helper.setGone(R.id.tvCharging, true);
                helper.setText(R.id.tvCharging, "电池电量已满，无需充电");
            } else if (item.getStatus() == 9) {
                helper.setImageResource(R.id.ivRechargeStartStatus, R.mipmap.ic_own_rail_open);
                helper.setGone(R.id.tvCharging, true);
                helper.setText(R.id.tvCharging, "充电已完成");
            } else if (item.getStatus() == 10) {
                helper.setImageResource(R.id.ivRechargeStartStatus, R.mipmap.ic_own_rail_open);
                helper.setGone(R.id.tvCharging, true);
                helper.setText(R.id.tvCharging, "充电故障");
            } else if (item.getStatus() == 11) {
                helper.setImageResource(R.id.ivRechargeStartStatus, R.mipmap.ic_own_rail_open);
                helper.setGone(R.id.tvCharging, true);
                helper.setText(R.id.tvCharging, "充电失败，上电状态下不支持充电");
            } else if (item.getStatus() == 12) {
                helper.setImageResource(R.id.ivRechargeStartStatus, R.mipmap.ic_own_rail_open);
                helper.setGone(R.id.tvCharging, true);
                helper.setText(R.id.tvCharging, "充电失败，快充枪已与车辆连接");
            } else if (item.getStatus() == 0) {
                helper.setImageResource(R.id.ivRechargeStartStatus, R.mipmap.ic_own_rail_open);
                helper.setGone(R.id.tvCharging, true);
                helper.setText(R.id.tvCharging, "预约失败");
            } else {
                helper.setImageResource(R.id.ivRechargeStartStatus, R.mipmap.ic_own_rail_close);
                helper.setGone(R.id.tvCharging, false);
            }
            helper.setGone(R.id.tvRechargeElectricity, true);
            // 电流电压
            helper.setText(R.id.tvRechargeElectricity, "电流电压：" + item.getOBCChargeCurrent() + "A" + "/" + item
                    .getOBCChargeVolt() + "V");
            helper.setText(R.id.tvRechargeTime, "剩余充电时间：" + item.getBMSChargeRemainTime() + "小时");
        } else {
            // Rows outside the charging case get a fixed dark background color instead of the
            // charging image.
            helper.setBackgroundColor(R.id.llParent, Color.parseColor("#0F1039"));
            // setVisible(false) hides the start icon but keeps its space in the row, unlike
            // setGone(false).
            helper.setVisible(R.id.ivRechargeStartStatus, false);// 开启按钮不可见
            helper.setGone(R.id.llCharging, true);
            helper.setGone(R.id.tvRechargeElectricity, false);
            // The label is made visible first, and the status chain below may still remove it for
            // an unlisted code.
            helper.setVisible(R.id.tvCharging, true);
            // Rows are rebound after showDelectView or concealDelectView, so this check decides
            // the delete icon for every non-charging row.
            if (isShowDelect) {
                helper.setGone(R.id.ivDelect, true);// 删除按钮可见
            } else {
                helper.setGone(R.id.ivDelect, false);// 删除按钮不可见
            }
            if (item.getStatus() == 1) {
                helper.setImageResource(R.id.ivRechargeStartStatus, R.mipmap.ic_own_rail_open);
                helper.setGone(R.id.tvCharging, true);
                helper.setText(R.id.tvCharging, "预约成功");
            } else if (item.getStatus() == 2) {
                helper.setImageResource(R.id.ivRechargeStartStatus, R.mipmap.ic_own_rail_open);
                helper.setGone(R.id.tvCharging, true);
                helper.setText(R.id.tvCharging, "预约充电取消成功");
            } else if (item.getStatus() == 3) {
                helper.setImageResource(R.id.ivRechargeStartStatus, R.mipmap.ic_own_rail_open);
                helper.setGone(R.id.tvCharging, true);
                helper.setText(R.id.tvCharging, "充电中");
                helper.setVisible(R.id.ivRechargeStartStatus, false);
            } else if (item.getStatus() == 4) {
                helper.setImageResource(R.id.ivRechargeStartStatus, R.mipmap.ic_own_rail_open);
                helper.setGone(R.id.tvCharging, true);
                helper.setText(R.id.tvCharging, "充电失败");
            } else if (item.getStatus() == 5) {
                helper.setImageResource(R.id.ivRechargeStartStatus, R.mipmap.ic_own_rail_open);
                helper.setGone(R.id.tvCharging, true);
                helper.setText(R.id.tvCharging, "充电枪已拔出，充电结束");
            } else if (item.getStatus() == 6) {
                helper.setImageResource(R.id.ivRechargeStartStatus, R.mipmap.ic_own_rail_open);
                helper.setGone(R.id.tvCharging, true);
                helper.setText(R.id.tvCharging, "充电完成");
            } else if (item.getStatus() == 7) {
                helper.setImageResource(R.id.ivRechargeStartStatus, R.mipmap.ic_own_rail_open);
                helper.setGone(R.id.tvCharging, true);
                helper.setText(R.id.tvCharging, "充电枪未连接，充电失败");
            } else if (item.getStatus() == 8) {
                helper.setImageResource(R.id.ivRechargeStartStatus, R.mipmap.ic_own_rail_open);
                helper.setGone(R.id.tvCharging, true);
                helper.setText(R.id.tvCharging, "电池电量已满，无需充电");
            } else if (item.getStatus() == 9) {
                helper.setImageResource(R.id.ivRechargeStartStatus, R.mipmap.ic_own_rail_open);
                helper.setGone(R.id.tvCharging, true);
                helper.setText(R.id.tvCharging, "充电已完成");
            } else if (item.getStatus() == 10) {
                helper.setImageResource(R.id.ivRechargeStartStatus, R.mipmap.ic_own_rail_open);
                helper.setGone(R.id.tvCharging, true);
                helper.setText(R.id.tvCharging, "充电故障");
            } else if (item.getStatus() == 11) {
                helper.setImageResource(R.id.ivRechargeStartStatus, R.mipmap.ic_own_rail_open);
                helper.setGone(R.id.tvCharging, true);
                helper.setText(R.id.tvCharging, "充电失败，上电状态下不支持充电");
            } else if (item.getStatus() == 12) {
                helper.setImageResource(R.id.ivRechargeStartStatus, R.mipmap.ic_own_rail_open);
                helper.setGone(R.id.tvCharging, true);
                helper.setText(R.id.tvCharging, "充电失败，快充枪已与车辆连接");
            } else if (item.getStatus() == 0) {
                helper.setImageResource(R.id.ivRechargeStartStatus, R.mipmap.ic_own_rail_open);
                helper.setGone(R.id.tvCharging, true);
                helper.setText(R.id.tvCharging, "预约失败");
            } else {
                helper.setImageResource(R.id.ivRechargeStartStatus, R.mipmap.ic_own_rail_close);
                helper.setGone(R.id.tvCharging, false);
            }
            // Non-charging rows show the remaining BMS charge time under the plain charge-time
            // label.
            helper.setText(R.id.tvRechargeTime, "充电时间：" + item.getBMSChargeRemainTime() + "小时");
        }
    }

    /**
     * Sets the flag and rebinds all rows, so the delete icon appears on every non-charging row at
     * once.
     */
    public void showDelectView() {
        isShowDelect = true;
        notifyDataSetChanged();
    }

    /**
     * Clears the flag and rebinds all rows, which hides the delete icon everywhere.
     */
    public void concealDelectView() {
        isShowDelect = false;
        notifyDataSetChanged();
    }
}
