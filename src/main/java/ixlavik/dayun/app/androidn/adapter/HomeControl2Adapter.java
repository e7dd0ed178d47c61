/*
 * Builds a grid of vehicle-control tiles, one per VehicleServiceDomain in the list given to
 * setmNeedServiceDomains. Each tile shows an icon picked from its service config code and status.
 * getCount and getView read that list directly, so it must be set before the adapter is attached.
 * The air-mode flag must also be set first, since it changes how code 10008 is drawn. getView
 * reuses row views through a ViewHolder stored in the view tag, then picks the icon. It also hides
 * divider lines so that a three-column grid of up to nine tiles shows lines only between cells.
 * The setters do not notify the list, so a caller that changes either value needs
 * notifyDataSetChanged to redraw.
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

public class HomeControl2Adapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private int[] imageIds = { R.mipmap.ic_control2_doorow_open,
                R.mipmap.ic_control2_engier_close, R.mipmap.ic_control2_window_open,
                R.mipmap.ic_control2_air_close, R.mipmap.ic_control2_sky_close,
                R.mipmap.ic_control2_trunk_close};

    private List<VehicleServiceDomain> mNeedServiceDomains;
    private boolean mIsAirOpenMode;

    /**
     * Keeps the caller's list reference, so later changes to that list change what getCount and
     * getView report.
     */
    public void setmNeedServiceDomains(List<VehicleServiceDomain> mNeedServiceDomains) {
        this.mNeedServiceDomains = mNeedServiceDomains;
    }

    /**
     * Chooses, for code 10008 only, between the six-level air icons and the plain open/closed air
     * icons.
     */
    public void setmIsAirOpenMode(boolean mIsAirOpenMode) {
        this.mIsAirOpenMode = mIsAirOpenMode;
    }

    /**
     * Gets the inflater from the application object, so the adapter needs no Context argument.
     */
    public HomeControl2Adapter() {
        mInflater = (LayoutInflater) SirunAppAplication.getInstance()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // Reads the list directly, so calling this before setmNeedServiceDomains throws a
        // NullPointerException.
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
        ViewHolder holder = null;
        // Only a new row is inflated and searched with findViewById. A recycled view already
        // carries its ViewHolder in the tag.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.sirun_control_layout2_item, null);
            holder = new ViewHolder();
            holder.imageView = (ImageView) convertView.findViewById(R.id.control_item_imageview);
            holder.hLineView = convertView.findViewById(R.id.control_item_hline);
            holder.vLineView = convertView.findViewById(R.id.control_item_vline);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Position i indexes the list directly, so it must be below getCount.
        VehicleServiceDomain serviceDomain = mNeedServiceDomains.get(i);
        // Codes are compared exactly, and any status other than 1 shows the closed icon. A code
        // that matches none of these branches shows no image.
        if (serviceDomain.getServiceConfigCode() == 10006.0) {
            if (serviceDomain.getServiceStatus() == 1) {
                holder.imageView.setBackgroundResource(R.mipmap.ic_control2_trunk_open);
            } else {
                holder.imageView.setBackgroundResource(R.mipmap.ic_control2_trunk_close);
            }
        } else if (serviceDomain.getServiceConfigCode() == 10007.0) {
            if (serviceDomain.getServiceStatus() == 1) {
                holder.imageView.setBackgroundResource(R.mipmap.ic_control2_window_open);
            } else {
                holder.imageView.setBackgroundResource(R.mipmap.ic_control2_window_close);
            }
        } else if (serviceDomain.getServiceConfigCode() == 10008.0) {
            // In air-open mode, statuses 1 to 6 each pick their own icon level. For example,
            // status 4 shows ic_control2_air_open4, while 0 or 7 falls through to the closed icon.
            if (mIsAirOpenMode) {
                if (serviceDomain.getServiceStatus() == 1) {
                    holder.imageView.setBackgroundResource(R.mipmap.ic_control2_air_open1);
                } else if (serviceDomain.getServiceStatus() == 2) {
                    holder.imageView.setBackgroundResource(R.mipmap.ic_control2_air_open2);
                } else if (serviceDomain.getServiceStatus() == 3) {
                    holder.imageView.setBackgroundResource(R.mipmap.ic_control2_air_open3);
                } else if (serviceDomain.getServiceStatus() == 4) {
                    holder.imageView.setBackgroundResource(R.mipmap.ic_control2_air_open4);
                } else if (serviceDomain.getServiceStatus() == 5) {
                    holder.imageView.setBackgroundResource(R.mipmap.ic_control2_air_open5);
                } else if (serviceDomain.getServiceStatus() == 6) {
                    holder.imageView.setBackgroundResource(R.mipmap.ic_control2_air_open6);
                } else {
                    holder.imageView.setBackgroundResource(R.mipmap.ic_control2_air_close_old);
                }
            } else {
                // Outside air-open mode, only status 1 counts as open for the air tile.
                if (serviceDomain.getServiceStatus() == 1) {
                    holder.imageView.setBackgroundResource(R.mipmap.ic_control2_air_open_old);
                } else {
                    holder.imageView.setBackgroundResource(R.mipmap.ic_control2_air_close_old);
                }
            }
        } else if (serviceDomain.getServiceConfigCode() == 10009.0) {
            if (serviceDomain.getServiceStatus() == 1) {
                holder.imageView.setBackgroundResource(R.mipmap.ic_control2_sky_open);
            } else {
                holder.imageView.setBackgroundResource(R.mipmap.ic_control2_sky_close);
            }
        } else if (serviceDomain.getServiceConfigCode() == 10010.0) {
            if (serviceDomain.getServiceStatus() == 1) {
                holder.imageView.setBackgroundResource(R.mipmap.ic_control2_engier_open);
            } else {
                holder.imageView.setBackgroundResource(R.mipmap.ic_control2_engier_close);
            }
        } else if (serviceDomain.getServiceConfigCode() == 10004.0) {
            if (serviceDomain.getServiceStatus() == 1) {
                holder.imageView.setBackgroundResource(R.mipmap.ic_control2_doorow_open);
            } else {
                holder.imageView.setBackgroundResource(R.mipmap.ic_control2_doorow_close);
            }
        } else if (serviceDomain.getServiceConfigCode() == 10031.0) {//座椅
            if (serviceDomain.getServiceStatus() == 1) {
                holder.imageView.setBackgroundResource(R.mipmap.ic_control2_seat_open);
            } else {
                holder.imageView.setBackgroundResource(R.mipmap.ic_control2_seat_close);
            }
        } else {
            // Resource 0 clears the background, so a recycled view does not keep the icon of the
            // row it showed before.
            holder.imageView.setBackgroundResource(0);
        }
        //设置item分割线
        if (mNeedServiceDomains.size() <= 3) {
            // With one row there is nothing below, so no horizontal line is drawn. The vertical
            // line is hidden only at position 2, the right edge of the row.
            holder.hLineView.setVisibility(View.GONE);
            if (i == 2) {
                holder.vLineView.setVisibility(View.GONE);
            } else {
                holder.vLineView.setVisibility(View.VISIBLE);
            }
        } else if (mNeedServiceDomains.size() > 3 && mNeedServiceDomains.size() <= 6) {
            // With four to six items, positions 0 to 2 form the first row and get a bottom line.
            // Positions 2 and 5 end a row and lose their vertical line. For example, with five
            // items, position 4 keeps its vertical line but has no horizontal one.
            if (i <= 2) {
                holder.hLineView.setVisibility(View.VISIBLE);
            } else {
                holder.hLineView.setVisibility(View.GONE);
            }
            if (i == 2 || i == 5) {
                holder.vLineView.setVisibility(View.GONE);
            } else {
                holder.vLineView.setVisibility(View.VISIBLE);
            }
        } else if (mNeedServiceDomains.size() > 6 && mNeedServiceDomains.size() <= 9) {
            // With seven to nine items, positions 0 to 5 fill the first two rows and get bottom
            // lines. Positions 2, 5 and 8 end a row. More than nine items match no branch, so line
            // visibility stays as the view last had it.
            if (i <= 5) {
                holder.hLineView.setVisibility(View.VISIBLE);
            } else {
                holder.hLineView.setVisibility(View.GONE);
            }
            if (i == 2 || i == 5 || i == 8) {
                holder.vLineView.setVisibility(View.GONE);
            } else {
                holder.vLineView.setVisibility(View.VISIBLE);
            }
        }
        return convertView;
    }

    /**
     * Holds the three child views found once at inflation, so rebinding a recycled row only sets
     * resources and visibility.
     */
    private class ViewHolder {
        ImageView imageView;
        View hLineView;
        View vLineView;
    }
}
