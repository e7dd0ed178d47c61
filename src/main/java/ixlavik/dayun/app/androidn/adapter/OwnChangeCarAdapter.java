/*
 * Lists the user's vehicles, one row per UserVehicleInfo, with brand, license plate, a car icon
 * marking the current vehicle, a select icon and a delete icon. The select icon opens
 * OwnInfoModifyActivity for that plate and VIN. The delete icon reports its row position to the
 * TextViewClickListener set through setTextViewClickListener. The list comes from setmVehicleInfos
 * and is read by position in getView.
 */
package ixlavik.dayun.app.androidn.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import ixlavik.dayun.app.androidn.R;
import ixlavik.dayun.app.androidn.activity.OwnInfoModifyActivity;
import ixlavik.dayun.app.androidn.base.SirunAppAplication;
import ixlavik.dayun.app.androidn.domian.UserVehicleInfo;

import java.util.List;

/**
 * 用户车辆信息列表适配器
 * */
public class OwnChangeCarAdapter extends BaseAdapter {

    private LayoutInflater         mInflater     = (LayoutInflater) SirunAppAplication.getInstance()
                                                     .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    /**
     * Must be non-null before the adapter is attached, since getCount reads its size.
     */
    private List<UserVehicleInfo>  mVehicleInfos;
    private TextViewClickListener mListener;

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
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.own_car_chage_item, null);
            viewHolder = new ViewHolder();
            viewHolder.modeleView = (TextView) convertView.findViewById(R.id.car_change_item_name);
            viewHolder.numView = (TextView) convertView.findViewById(R.id.car_change_item_num);
            viewHolder.selectView = (ImageView) convertView.findViewById(R.id.car_change_item_select);
            viewHolder.carView = (ImageView) convertView.findViewById(R.id.car_change_item_car);
            viewHolder.deleteView = (ImageView) convertView.findViewById(R.id.car_item_delete);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        UserVehicleInfo vehicleInfo = mVehicleInfos.get(position);
        viewHolder.modeleView.setText(vehicleInfo.getBrand());
        viewHolder.numView.setText(vehicleInfo.getLicense());
        
        // Flag 1 here decides only the car image. The select icon's visibility set in this branch
        // is overwritten by the authorizeId check that follows.
        if (vehicleInfo.getFlag() == 1) {
            viewHolder.selectView.setVisibility(View.VISIBLE);
            viewHolder.carView.setBackgroundResource(R.mipmap.ic_own_car_select2);
        } else {
            viewHolder.carView.setBackgroundResource(R.mipmap.ic_own_car);
        }
        
        
            // This check runs after the flag check, so authorizeId alone decides the select icon:
            // 1 shows it and any other value hides it.
            if (vehicleInfo.getAuthorizeId() == 1) {
                viewHolder.selectView.setVisibility(View.VISIBLE);
            } else
                viewHolder.selectView.setVisibility(View.GONE);
        
        
        
        // A final copy so the anonymous listener below can read this row's record.
        final UserVehicleInfo vehicleInfo2 = vehicleInfo;
        
        viewHolder.selectView.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SirunAppAplication.getInstance(), OwnInfoModifyActivity.class);
                // Passes modify_type 3, the plate under "CarNumber" and the VIN. NEW_TASK is set
                // because the start comes from the application context.
                intent.putExtra("modify_type", 3);
                intent.putExtra("CarNumber", vehicleInfo2.getLicense());
                intent.putExtra("vin", vehicleInfo2.getVin());
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                SirunAppAplication.getInstance().startActivity(intent);        
                }
        });

        // A new listener on each bind keeps the captured position in step with the row now shown,
        // even after the view is recycled.
        OnTextViewClick click = new OnTextViewClick(position);
        viewHolder.deleteView.setOnClickListener(click);
        return convertView;
    }

    private class ViewHolder {
        ImageView carView;
        TextView  modeleView;
        TextView  numView;
        ImageView selectView;
        ImageView deleteView;
    }

    public void setTextViewClickListener(TextViewClickListener listener) {
        mListener = listener;
    }

    public interface TextViewClickListener {
        void delete(int position);
    }

    /**
     * Keeps the position it was built with. onClick acts only for the delete icon's id, and
     * mListener must be set before the first tap, since it is called without a check.
     */
    private class OnTextViewClick implements View.OnClickListener {
        private int position;

        public OnTextViewClick(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            int vid = v.getId();
            if (vid == R.id.car_item_delete) {
                mListener.delete(position);
            }
        }

    }
}
