/*
 * Shows one row per vehicle check item from the sirun_car_layout_item4 layout, with the item text
 * and a two-way status. The list comes from setmCheckDomains and must be set before getCount or
 * getView run. Rows are recycled through a ViewHolder stored as the view's tag.
 */
package ixlavik.dayun.app.androidn.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import ixlavik.dayun.app.androidn.R;
import ixlavik.dayun.app.androidn.base.SirunAppAplication;
import ixlavik.dayun.app.androidn.domian.CarCheckDomain;

import java.util.List;

public class HomeCarCheckAdapter extends BaseAdapter {
    private LayoutInflater mInflater = (LayoutInflater) SirunAppAplication.getInstance().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    private List<CarCheckDomain> mCheckDomains;

    public void setmCheckDomains(List<CarCheckDomain> mCheckDomains) {
        this.mCheckDomains = mCheckDomains;
    }

    @Override
    public int getCount() {
        // Throws NullPointerException if setmCheckDomains has not supplied a list.
        return mCheckDomains.size();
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
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.sirun_car_layout_item4, null);
            holder = new ViewHolder();
            holder.nameView = (TextView) convertView.findViewById(R.id.car_check_item_name);
            holder.statusView = (TextView) convertView.findViewById(R.id.car_check_item_status);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        CarCheckDomain carCheckDomain = mCheckDomains.get(position);
        holder.nameView.setText(carCheckDomain.getContent());
        // Only a value of exactly 1 gives the text 故障 in colour coal_b5. Any other value, such as
        // 0 or 2, gives 正常 in coal_b36. Both branches set the text and the colour, so a recycled
        // row never keeps the previous item's status.
        if (carCheckDomain.getValue() == 1) {
            holder.statusView.setText("故障");
            holder.statusView.setTextColor(SirunAppAplication.getInstance().getResources().getColor(R.color.coal_b5));
        } else {
            holder.statusView.setText("正常");
            holder.statusView.setTextColor(SirunAppAplication.getInstance().getResources().getColor(R.color.coal_b36));
        }
        return convertView;
    }

    private class ViewHolder {
        TextView nameView, statusView;
    }

}
