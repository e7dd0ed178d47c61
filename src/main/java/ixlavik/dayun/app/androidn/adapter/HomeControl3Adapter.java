/*
 * Binds VehicleServiceDomain entries to tiles of a two-column control grid, picking each tile's
 * open or closed icon from the service config code and status. setmNeedServiceDomains must run
 * before the adapter is used, because getCount and getView read the list directly. getView
 * recycles rows through a ViewHolder tag and first sets a default icon from imageIds by position.
 * It then replaces that icon when the code matches a known service, and finally shows or hides
 * divider lines by position.
 */
package ixlavik.dayun.app.androidn.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import ixlavik.dayun.app.androidn.R;
import ixlavik.dayun.app.androidn.base.SirunAppAplication;
import ixlavik.dayun.app.androidn.domian.VehicleServiceDomain;

import java.util.List;

public class HomeControl3Adapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private List<VehicleServiceDomain> mNeedServiceDomains;
    private int[] imageIds = {R.mipmap.ic_control3_door_close, R.mipmap.ic_control3_window_close,
                R.mipmap.ic_control3_blow_close, R.mipmap.ic_control3_light_close,
                R.mipmap.ic_control3_trunk_close};

    /**
     * Stores the caller's list reference, so later changes to that list show on the next redraw
     * without a new call here.
     */
    public void setmNeedServiceDomains(List<VehicleServiceDomain> mNeedServiceDomains) {
        this.mNeedServiceDomains = mNeedServiceDomains;
    }

    public HomeControl3Adapter() {
        mInflater = (LayoutInflater) SirunAppAplication.getInstance()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // Throws a NullPointerException if the list has not been set yet.
        return mNeedServiceDomains.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        HomeControl3Adapter.ViewHolder holder = null;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.sirun_control_layout3_item, null);
            holder = new HomeControl3Adapter.ViewHolder();
            holder.imageView = (ImageView) convertView.findViewById(R.id.control_item_imageview);
            holder.hLineView = convertView.findViewById(R.id.control_item_hline);
            holder.vLineView = convertView.findViewById(R.id.control_item_vline);
            convertView.setTag(holder);
        } else {
            holder = (HomeControl3Adapter.ViewHolder) convertView.getTag();
        }
        // Sets a default icon by position before the code check, so a code that matches no branch
        // keeps it. imageIds has five entries, so the list may hold at most five items.
        holder.imageView.setBackgroundResource(imageIds[i]);

        VehicleServiceDomain serviceDomain = mNeedServiceDomains.get(i);
        //0:门  1：车窗 2:扩散 3：灯光 4:后备箱
        if (serviceDomain.getServiceConfigCode() == 10006.0) {
            // For every code handled here, only status 1 counts as open; any other status shows
            // the closed icon.
            if (serviceDomain.getServiceStatus() == 1) {
                holder.imageView.setBackgroundResource(R.mipmap.ic_control3_trunk_open);
            } else {
                holder.imageView.setBackgroundResource(R.mipmap.ic_control3_trunk_close);
            }
        } else if (serviceDomain.getServiceConfigCode() == 10007.0) {
            if (serviceDomain.getServiceStatus() == 1) {
                holder.imageView.setBackgroundResource(R.mipmap.ic_control3_window_open);
            } else {
                holder.imageView.setBackgroundResource(R.mipmap.ic_control3_window_close);
            }
        } else if (serviceDomain.getServiceConfigCode() == 10005.0) {
            if (serviceDomain.getServiceStatus() == 1) {
                holder.imageView.setBackgroundResource(R.mipmap.ic_control3_light_open);
            } else {
                holder.imageView.setBackgroundResource(R.mipmap.ic_control3_light_close);
            }
        } else if (serviceDomain.getServiceConfigCode() == 10004.0) {
            if (serviceDomain.getServiceStatus() == 1) {
                holder.imageView.setBackgroundResource(R.mipmap.ic_control3_door_open);
            } else {
                holder.imageView.setBackgroundResource(R.mipmap.ic_control3_door_close);
            }
        } else if (serviceDomain.getServiceConfigCode() == 10011.0) {
            if (serviceDomain.getServiceStatus() == 1) {
                holder.imageView.setBackgroundResource(R.mipmap.ic_control3_blow_open);
            } else {
                holder.imageView.setBackgroundResource(R.mipmap.ic_control3_blow_close);
            }
        }
        //设置item分割线
        if (i <= 3) {
            // Positions 0 to 3 fill the first two rows of the two-column grid and get a bottom
            // line. Position 4, in the last row, does not.
            holder.hLineView.setVisibility(View.VISIBLE);
        } else {
            holder.hLineView.setVisibility(View.GONE);
        }
        // Positions 1 and 3 sit in the right column, so their vertical divider is hidden. For
        // example, position 2 keeps its line, which separates it from position 3.
        if (i == 1 || i == 3) {
            holder.vLineView.setVisibility(View.GONE);
        } else {
            holder.vLineView.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    /**
     * Caches the icon and both divider views, so recycled rows skip findViewById.
     */
    private class ViewHolder {
        ImageView imageView;
        View hLineView;
        View vLineView;

    }
}
