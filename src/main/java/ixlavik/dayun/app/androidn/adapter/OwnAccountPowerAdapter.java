/*
 * Fills a list of accounts on the vehicle, one row per UserVehicleInfo, showing model, creation
 * date, phone number, name, a marker for the highlighted record and, on BLE cars, a BLE
 * authorization switch. The list comes from setmVehicleInfos, and getView rebuilds each row from
 * the element at its position. Taps on the switch go back to the IAuthListCallback given to the
 * constructor. Taps on the marker open AddAccountActivity for that user straight from the
 * application context.
 */
package ixlavik.dayun.app.androidn.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import ixlavik.dayun.app.androidn.R;
import ixlavik.dayun.app.androidn.activity.AddAccountActivity;
import ixlavik.dayun.app.androidn.base.SirunAppAplication;
import ixlavik.dayun.app.androidn.domian.UserVehicleInfo;
import ixlavik.dayun.app.androidn.module.ble.util.BleUtil;
import ixlavik.dayun.app.androidn.utils.DateUtils;

import java.util.List;

/**
 * 用户管理账户列表adapter
 * */
public class OwnAccountPowerAdapter extends BaseAdapter {

    private LayoutInflater         mInflater     = (LayoutInflater) SirunAppAplication.getInstance()
                                                     .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    private List<UserVehicleInfo>  mVehicleInfos;

    private IAuthListCallback mCallback;

    public OwnAccountPowerAdapter(IAuthListCallback callback){
        this.mCallback = callback;
    }

    /**
     * The list is stored by reference, not copied, and must be non-null before the adapter is
     * shown, since getCount reads its size.
     */
    public void setmVehicleInfos(List<UserVehicleInfo> vehicleInfos) {
        this.mVehicleInfos = vehicleInfos;
    }

    @Override
    public int getCount() {
        return mVehicleInfos.size();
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
        // Only a fresh row is inflated and has its child views looked up. A recycled row brings
        // its ViewHolder back through the tag set below.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.own_account_power_item, null);
            viewHolder = new ViewHolder();
            viewHolder.modeleView = (TextView) convertView.findViewById(R.id.car_change_item_name);
            viewHolder.numView = (TextView) convertView.findViewById(R.id.car_change_item_num);
            viewHolder.selectView = (ImageView) convertView.findViewById(R.id.car_change_item_select);
            viewHolder.carView = (ImageView) convertView.findViewById(R.id.car_change_item_car);
            viewHolder.mTxt_phone_num = (TextView) convertView.findViewById(R.id.txt_phone_num);
            viewHolder.mImg_edit = (ImageView) convertView.findViewById(R.id.img_edit);
            viewHolder.mName = (TextView) convertView.findViewById(R.id.txt_name);
            viewHolder.iv_bleAuthStatus = (ImageView) convertView.findViewById(R.id.iv_bleAuthStatus);
            viewHolder.ll_bleAuthLayout = (LinearLayout) convertView.findViewById(R.id.ll_bleAuthLayout);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        final UserVehicleInfo vehicleInfo = mVehicleInfos.get(position);
        viewHolder.modeleView.setText(vehicleInfo.getModel());
        // createDate must hold a whole number as text, or Long.parseLong throws
        // NumberFormatException and the row fails. The number is formatted by
        // DateUtils.transformLongTime with a year-month-day pattern and shown after the 创建时间
        // label.
        viewHolder.numView.setText("创建时间：" + DateUtils.transformLongTime(Long.parseLong(vehicleInfo.getCreateDate()), "yyyy-MM-dd"));
        // Appending "" turns a null phone number or name into the text "null" before it reaches
        // setText.
        viewHolder.mTxt_phone_num.setText(vehicleInfo.getPhoneNum()+"");
        viewHolder.mName.setText(vehicleInfo.getTrueName()+"");

        //设置BLE授权按钮
        if(BleUtil.isBleCar()){
            viewHolder.ll_bleAuthLayout.setVisibility(View.VISIBLE);
         if(vehicleInfo.isBleAuth()){
             viewHolder.iv_bleAuthStatus.setImageResource(R.mipmap.icon_ble_auth_swtich_on);
         }else{
             viewHolder.iv_bleAuthStatus.setImageResource(R.mipmap.icon_ble_auth_swtich_off);
         }
        }else{
            viewHolder.ll_bleAuthLayout.setVisibility(View.GONE);
        }

        // Flag 1 shows the marker and the selected car image, and every other value hides the
        // marker. Both branches set both views because a recycled row may carry the other state.
        if (vehicleInfo.getFlag() == 1) {
            viewHolder.selectView.setVisibility(View.VISIBLE);
            viewHolder.carView.setBackgroundResource(R.mipmap.ic_own_car_select2);
        } else {
            viewHolder.selectView.setVisibility(View.GONE);
            viewHolder.carView.setBackgroundResource(R.mipmap.ic_own_car);
        }

        // Listeners are set on every bind so a recycled row never acts on the record it showed
        // before. The null check lets the adapter run without a callback.
        viewHolder.iv_bleAuthStatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mCallback != null){
                    mCallback.bleStatusOnclick(vehicleInfo);
                }
            }
        });
        viewHolder.selectView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The application context has no task of its own, so FLAG_ACTIVITY_NEW_TASK is
                // added before starting the activity.
                Intent intent = new Intent(SirunAppAplication.getInstance(), AddAccountActivity.class);
                intent.putExtra("type", "2");
                intent.putExtra("userid", vehicleInfo.getUserId());
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                SirunAppAplication.getInstance().startActivity(intent);
            }
        });

        return convertView;
    }

    private class ViewHolder {
        ImageView carView;
        TextView  modeleView;
        TextView  numView;
        ImageView selectView;
        TextView  mTxt_phone_num;
        ImageView mImg_edit;
        TextView mName;
        ImageView iv_bleAuthStatus;
        LinearLayout ll_bleAuthLayout;
    }

    /**
     * Implemented by the owner of the list to handle a tap on a row's BLE switch, receiving that
     * row's record.
     */
    public interface IAuthListCallback{
        /**
         * 授权按钮的点击事件
         */
        public void bleStatusOnclick(UserVehicleInfo vehicleInfo);
    }
}
