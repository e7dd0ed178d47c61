/*
 * Lists SrAlertSDomain check items with a 1-based number, the item's content and name, and a
 * normal or abnormal status label with an icon. It also marks the selected row. The count and the
 * rows come from the list given to setmMainTains, which must be set before the adapter is shown. A
 * separate helper, oneAfterPoint, cuts a distance to one decimal place.
 */
package ixlavik.dayun.app.androidn.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.services.core.PoiItem;

import ixlavik.dayun.app.androidn.R;
import ixlavik.dayun.app.androidn.base.SirunAppAplication;
import ixlavik.dayun.app.androidn.domian.SrAlertSDomain;

import java.util.List;

public class HomeServiceJxsAdapter extends BaseAdapter {

    private LayoutInflater mInflater;

    /**
     * -1 matches no position, so no row shows the selection marker until setmSelectPosition is
     * called.
     */
    private int mSelectPosition = -1;

    private List<PoiItem> poiItems;

    private List<SrAlertSDomain> mMainTains;

    public HomeServiceJxsAdapter() {
        mInflater = (LayoutInflater) SirunAppAplication.getInstance()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public List<SrAlertSDomain> getmMainTains() {
        return mMainTains;
    }

    public void setmMainTains(List<SrAlertSDomain> mMainTains) {
        this.mMainTains = mMainTains;
    }

    public void setPoiItems(List<PoiItem> poiItems) {
        this.poiItems = poiItems;
    }

    public void setmSelectPosition(int mSelectPosition) {
        this.mSelectPosition = mSelectPosition;
    }

    @Override
    public int getCount() {
        // Throws a NullPointerException if setmMainTains has not been called.
        return mMainTains.size();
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

        ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.home_servicejxs_search_item, null);
            holder = new ViewHolder();
            holder.nameView = (TextView) convertView.findViewById(R.id.search_item_nametwo);
            holder.numView = (TextView) convertView.findViewById(R.id.search_item_num);
            holder.addressView = (TextView) convertView.findViewById(R.id.search_item_address);
            holder.selectView = (ImageView) convertView.findViewById(R.id.search_item_select);
            holder.fourshopdistance = (TextView) convertView.findViewById(R.id.txt_fourshop_distance);
            holder.txt_lowbeamlamp = (TextView) convertView.findViewById(R.id.txt_lowbeamlamp);
            holder.img_alert_status = (ImageView) convertView.findViewById(R.id.img_alert_status);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        SrAlertSDomain item = mMainTains.get(position);
        // Numbering is 1-based, so position 0 shows "1.".
        holder.numView.setText((position + 1) + ".");
        holder.nameView.setText(item.getContent());
        holder.addressView.setText(item.getName());

        // Only the exact string "0" counts as normal; any other value shows the abnormal label and
        // alert icon. equals is called on getValue's result, so that result must not be null.
        if (item.getValue().equals("0")) {
            holder.txt_lowbeamlamp.setText("正常");
            holder.img_alert_status.setBackgroundResource(R.mipmap.ic_dy_check_nomor);
        } else {
            holder.txt_lowbeamlamp.setText("异常");
            holder.img_alert_status.setBackgroundResource(R.mipmap.ic_dy_check_alerts);
        }

        // Setting visibility in both branches stops a recycled row from keeping the marker.
        if (position == mSelectPosition) {
            holder.selectView.setVisibility(View.VISIBLE);
        } else {
            holder.selectView.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * Caches the row's child views, so a recycled row is rebound without new findViewById lookups.
     */
    private class ViewHolder {
        TextView numView;
        TextView nameView;
        TextView addressView;
        TextView fourshopdistance;
        ImageView selectView;

        TextView txt_lowbeamlamp;//近光灯

        ImageView img_alert_status;
    }

   /**
    * Truncates toward zero to one decimal place instead of rounding. For example, 12.36 becomes
    * 123.6, floor gives 123.0, and dividing by 10 yields 12.3. For -12.36, ceil of -123.6 gives
    * -123.0, which yields -12.3.
    */
   public double oneAfterPoint(double distance){
        //保留 1 位小数
        double dis = distance * 10 ;

        String str = String.valueOf(dis < 0 ? Math.ceil(dis) : Math.floor(dis));

        double finalDis = Double.parseDouble(str) / 10;
        return finalDis;
    }
}
