/*
 * Shows the signed-in owner's profile as six fixed rows. Labels come from items, and values come
 * from the UserInfo and UserVehicleInfo the application holds. getView maps position 0 to
 * nickname, 1 to phone number, 2 to real name, 3 to sex, 4 to area and 5 to license plate.
 */
package ixlavik.dayun.app.androidn.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import ixlavik.dayun.app.androidn.R;
import ixlavik.dayun.app.androidn.base.SirunAppAplication;
import ixlavik.dayun.app.androidn.domian.UserInfo;
import ixlavik.dayun.app.androidn.domian.UserVehicleInfo;

/**
 * 车主信息适配器
 * */
public class OwnInfoAdapter extends BaseAdapter {

    private LayoutInflater mInflater = (LayoutInflater) SirunAppAplication.getInstance()
                                         .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    /**
     * Row count and order come from this array, and getView indexes it directly. Adding or
     * reordering a label needs the matching position branch in getView changed too.
     */
    private String[]       items     = { "昵称", "手机号码", "姓名", "性别", "地区", "车牌号码" };
    /**
     * Both objects are read once when the adapter is built. If the application later holds other
     * instances, this adapter keeps the earlier ones.
     */
    private UserInfo       mUserInfo = SirunAppAplication.getInstance().getmUserInfo();
    private UserVehicleInfo mVehicleInfo = SirunAppAplication.getInstance().getmVehicleInfo();

    @Override
    public int getCount() {
        return items.length;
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
            convertView = mInflater.inflate(R.layout.own_info_item, null);
            viewHolder = new ViewHolder();
            viewHolder.categoryView = (TextView) convertView.findViewById(R.id.own_info_item_category);
            viewHolder.valueView = (TextView) convertView.findViewById(R.id.own_info_item_value);
            viewHolder.infoView = (ImageView) convertView.findViewById(R.id.own_info_item_intoview);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.categoryView.setText(items[position]);
        // Starts empty, so a blank nickname or area, tested with TextUtils.isEmpty, leaves the
        // value cell empty instead of showing a recycled row's text.
        String valueStr = "";
        if (position == 0) {
            if (!TextUtils.isEmpty(mUserInfo.getNickName())) {
                valueStr = mUserInfo.getNickName();
            }
        } else if (position == 1) {
            valueStr = mUserInfo.getPhoneNum();
        } else if (position == 2) {
        	valueStr = mUserInfo.getTrueName();
        } else if (position == 3) {
            // Sex 1 shows 男, and every other value, including 0, shows 女.
            valueStr = mUserInfo.getSex()==1?"男":"女";
        } else if (position == 4) {
            if (!TextUtils.isEmpty(mUserInfo.getArea())) {
                valueStr = mUserInfo.getArea();
            }
        }
        
        // Only the real-name row hides the arrow icon. INVISIBLE still keeps its space in the
        // layout.
        if (position == 2) {
			viewHolder.infoView.setVisibility(View.INVISIBLE);
		}else {
			viewHolder.infoView.setVisibility(View.VISIBLE);
		}

        if (position == 5) {
            // Concatenating with "" shows the text "null" when getLicense returns null.
            valueStr = "" + mVehicleInfo.getLicense();
        }
        viewHolder.valueView.setText(valueStr);
        return convertView;
    }

    private class ViewHolder {
        TextView  categoryView;
        TextView  valueView;
        ImageView infoView;
    }
}
