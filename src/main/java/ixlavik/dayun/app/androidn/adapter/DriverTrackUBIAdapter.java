/*
 * Binds UBI trip records to the same driver_track_item row layout used for driver trips. Unlike
 * the driver trip adapter, the mileage, the driving time and the thumbnail address come ready-made
 * from each record and are shown as given instead of being computed. The list comes from
 * setmUbiTripDomains and must be set before getCount or getView run. Rows are recycled through a
 * ViewHolder stored as the view's tag, and thumbnails load asynchronously through the shared
 * ImageLoader.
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
import ixlavik.dayun.app.androidn.domian.UBITripDomain;

import java.util.List;

public class DriverTrackUBIAdapter extends BaseAdapter {
    private LayoutInflater mInflater = (LayoutInflater) SirunAppAplication.getInstance().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    private List<UBITripDomain> mUbiTripDomains;
    private ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * These options match the driver trip adapter: memory and disk caching, RGB_565 decoding, a
     * corner radius of 44 pixels and exact stretching, so both lists render thumbnails alike.
     */
    private DisplayImageOptions options = new DisplayImageOptions.Builder()
            .cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .displayer(new RoundedBitmapDisplayer(44))
            .imageScaleType(ImageScaleType.EXACTLY_STRETCHED).build();

    public void setmUbiTripDomains(List<UBITripDomain> mUbiTripDomains) {
        this.mUbiTripDomains = mUbiTripDomains;
    }

    @Override
    public int getCount() {
        // Throws NullPointerException if setmUbiTripDomains has not supplied a list.
        return mUbiTripDomains.size();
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
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        UBITripDomain ubiTripDomain = mUbiTripDomains.get(position);
        String startTimes = ubiTripDomain.getStartTimes();
        // The start value must hold a date and a clock separated by a space. With the form
        // yyyy-MM-dd HH:mm:ss, this shows MM-dd as the date and HH:mm as the start time.
        if (!TextUtils.isEmpty(startTimes)) {
            String time[] = startTimes.split(" ");
            holder.dateView.setText(time[0].substring(5, time[0].length()).toString());
            holder.startTimeView.setText(time[1].substring(0, 5).toString());
        }
        holder.startView.setText(ubiTripDomain.getStartStreet());
        // The mileage is joined to the km suffix as is, with no conversion, so a null mileage
        // shows as nullkm.
        holder.kmView.setText(ubiTripDomain.getDriverMileage() + "km");
        String endtimes = ubiTripDomain.getEndTimes();
        // Cleared first so that a recycled row shows no end time when this record has none. The
        // end value must also contain a space before the clock part.
        holder.endTiemView.setText("");
        if (!TextUtils.isEmpty(endtimes)) {
            String sendtime[] = endtimes.split(" ");
            holder.endTiemView.setText(sendtime[1].subSequence(0, 5).toString());
        }
        holder.endView.setText(ubiTripDomain.getEndStreet());
        // The score view holds the driving time followed by the character 分.
        holder.scoreView.setText(ubiTripDomain.getDriverTime() + "分");
        String url = ubiTripDomain.getImgUrl();
        // The record's own image address is passed to ImageLoader unchanged, and a new bind on a
        // recycled ImageView replaces that view's pending load.
        imageLoader.displayImage(url, holder.picView, options);
        return convertView;
    }

    private class ViewHolder {
        TextView dateView, startView, startTimeView, endView, kmView, scoreView, endTiemView, oilView;
        ImageView picView;
    }
}
