/*
 * Binds a list of driver trip records to rows built from the driver_track_item layout, one row per
 * trip. The list comes in through setTripDomains and is read directly by getCount and getView, so
 * it must be set before the adapter is attached to a list view. For each row, getView splits the
 * start and end timestamps into date and clock parts. It then takes the distance from the two
 * odometer readings and the duration from the two clock parts, and starts an asynchronous
 * thumbnail load through the shared ImageLoader. Rows are recycled through a ViewHolder kept as
 * the view's tag.
 */
package ixlavik.dayun.app.androidn.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import ixlavik.dayun.app.androidn.R;
import ixlavik.dayun.app.androidn.base.SirunAppAplication;
import ixlavik.dayun.app.androidn.config.Urls;
import ixlavik.dayun.app.androidn.domian.DriverTripDomain;
import ixlavik.dayun.app.androidn.log.DLog;
import ixlavik.dayun.app.androidn.utils.CommonUtils;
import ixlavik.dayun.app.androidn.utils.PrefHelper;

import java.util.List;

public class DriverTrackAdapter extends BaseAdapter {
    private LayoutInflater mInflater = (LayoutInflater) SirunAppAplication.getInstance().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    private List<DriverTripDomain> tripDomains;
    private ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Every row uses these display options: thumbnails are cached in memory and on disk, decoded
     * as RGB_565, stretched to fill the ImageView exactly and drawn with corners rounded to a
     * radius of 44 pixels.
     */
    private DisplayImageOptions options = new DisplayImageOptions.Builder()
            .cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .displayer(new RoundedBitmapDisplayer(44))
            .imageScaleType(ImageScaleType.EXACTLY_STRETCHED).build();

    /**
     * Only replaces the reference and does not call notifyDataSetChanged, so a caller swapping
     * lists on an attached adapter has to trigger the refresh itself.
     */
    public void setTripDomains(List<DriverTripDomain> tripDomains) {
        this.tripDomains = tripDomains;
    }

    @Override
    public int getCount() {
        // A NullPointerException is thrown here if no list has been supplied through
        // setTripDomains yet.
        return tripDomains.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null for every position, so a row's trip can only be reached through the list
        // passed to setTripDomains.
        return null;
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A new row is inflated and its child views are looked up once. The holder is stored as
        // the tag so that recycled rows skip the findViewById calls.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.driver_track_item, null);
            holder = new ViewHolder();
            holder.dateView = (TextView) convertView.findViewById(R.id.driver_track_item_date);
            holder.picView = (ImageView) convertView.findViewById(R.id.driver_track_item_pic);
            holder.startView = (TextView) convertView.findViewById(R.id.driver_track_item_start);
            holder.startTimeView = (TextView) convertView.findViewById(R.id.driver_track_item_start_time);
            holder.kmView = (TextView) convertView.findViewById(R.id.driver_track_item_kl);
            holder.scoreView = (TextView) convertView.findViewById(R.id.driver_track_item_score);
            holder.endTiemView = (TextView) convertView.findViewById(R.id.driver_track_item_end_time);
            holder.endView = (TextView) convertView.findViewById(R.id.driver_track_item_end);
            holder.txt_bottom_own = (TextView) convertView.findViewById(R.id.txt_bottom_own);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        DriverTripDomain driverTripDomain = tripDomains.get(position);
        String starttime = driverTripDomain.getStartTime();
        String stopTime = driverTripDomain.getEndTime();
        // These hold the clock part of each timestamp. They stay empty when that timestamp is
        // missing, and an empty value skips the duration calculation below.
        String old_starttime = "";
        String old_stoptime = "";
        // The timestamp must contain a space between the date and the clock, or time[1] throws
        // ArrayIndexOutOfBoundsException. With the form yyyy-MM-dd HH:mm:ss, the date view gets
        // MM-dd and the start view gets HH:mm.
        if (!TextUtils.isEmpty(starttime)) {
            String time[] = starttime.split(" ");
            holder.dateView.setText(time[0].substring(5, time[0].length()).toString());
            holder.startTimeView.setText(time[1].substring(0, 5).toString());
            old_starttime = time[1];
        }

        // Cleared first so that a recycled row does not keep the previous trip's end time when
        // this trip has none.
        holder.endTiemView.setText("");
        if (!TextUtils.isEmpty(stopTime)) {
            String stime[] = stopTime.split(" ");
            holder.endTiemView.setText(stime[1].substring(0, 5).toString());
            old_stoptime = stime[1];
        }
        holder.startView.setText(driverTripDomain.getStartAdress());
        holder.endView.setText(driverTripDomain.getStopAdress());
        // Both readings must parse as numbers or NumberFormatException is thrown. The difference is
        // divided by 1000, e.g. start 12000 and end 15500 give 3.5, shown as "3.5km".
        holder.kmView.setText("");
        if (!TextUtils.isEmpty(driverTripDomain.getStartOdometer()) && !TextUtils.isEmpty(driverTripDomain.getEndOdometer())) {
            double startKl = Double.parseDouble(driverTripDomain.getStartOdometer());
            double endKl = Double.parseDouble(driverTripDomain.getEndOdometer());
            double kl = (endKl - startKl) / 1000;
            holder.kmView.setText(kl + "km");
        }
        holder.scoreView.setText("");
        // The duration is shown only when both clock parts were captured above. Each clock string
        // goes through CommonUtils.timeChangeSecondNew, and the two results go to getMinuteTime,
        // whose text fills the score view.
        if (!TextUtils.isEmpty(old_stoptime) && !TextUtils.isEmpty(old_starttime)) {
            long time = CommonUtils.timeChangeSecondNew(old_starttime);
            long end_time = CommonUtils.timeChangeSecondNew(old_stoptime);
            String t = CommonUtils.getMinuteTime(time, end_time);
            holder.scoreView.setText(t);
        }
        // The thumbnail address has the form base/vehicles/userId/tripId/tripThumbnail, using the
        // user id stored in preferences and this row's trip id.
        String url = Urls.WEB_ULR + "/vehicles/" + PrefHelper.getUserId(SirunAppAplication.getInstance()) +
                "/" + driverTripDomain.getTripId() + "/tripThumbnail";
        DLog.e("pic-url===" + url);
        // Binding the same ImageView again, as happens when a row is recycled, makes ImageLoader
        // drop the earlier pending load for that view.
        imageLoader.displayImage(url, holder.picView, options);
        return convertView;
    }

    /**
     * Holds the child views looked up once for each inflated row.
     */
    private class ViewHolder {
        TextView dateView, startView, startTimeView, endView, kmView, scoreView, endTiemView, oilView,txt_bottom_own;
        ImageView picView;

    }
}
