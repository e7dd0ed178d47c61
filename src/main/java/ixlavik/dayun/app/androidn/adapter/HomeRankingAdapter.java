/*
 * Shows a fixed six-row ranking list: rows 0 to 2 display a rank image and later rows display
 * numbered text. The constructor prepares a Universal Image Loader instance and display options.
 * These cache bitmaps in memory and on disk and decode them as RGB_565. Rows are recycled through
 * a ViewHolder that holds every child view of home_rank_item.
 */
package ixlavik.dayun.app.androidn.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import ixlavik.dayun.app.androidn.R;
import ixlavik.dayun.app.androidn.base.SirunAppAplication;
import ixlavik.dayun.app.androidn.widget.CircleImageView;

public class HomeRankingAdapter extends BaseAdapter {

    private LayoutInflater mInflater;

    private ImageLoader imageLoader;
    private DisplayImageOptions options;

    public HomeRankingAdapter() {

        mInflater = (LayoutInflater) SirunAppAplication.getInstance()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        imageLoader = ImageLoader.getInstance();
        // considerExifParams makes decoding follow the EXIF orientation. RGB_565 uses 2 bytes per
        // pixel instead of 4 for ARGB_8888, which halves bitmap memory but drops alpha.
        options = new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .considerExifParams(true)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .displayer(new SimpleBitmapDisplayer())
                    .build();

    }

    @Override
    public int getCount() {
        // The row count is fixed at six and does not depend on any data.
        return 6;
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
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.home_rank_item, null);
            holder = new ViewHolder();
            holder.carNumView = (TextView) convertView.findViewById(R.id.home_ranking_item_name);
            holder.numView = (TextView) convertView.findViewById(R.id.home_ranking_item_number);
            holder.locatoionView = (TextView) convertView.findViewById(R.id.home_ranking_item_location);
            holder.categoryView = (ImageView) convertView.findViewById(R.id.home_ranking_item_imageview);
            holder.photoView = (CircleImageView) convertView.findViewById(R.id.home_ranking_item_photo);
            holder.scoreView = (TextView) convertView.findViewById(R.id.home_ranking_item_score);
            holder.ratingbarView = (RatingBar) convertView.findViewById(R.id.home_ranking_item_ratingbar);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The top three rows show one of three rank images and hide the number text; the other
        // rows do the reverse. Both views have their visibility set on each call, so a recycled
        // top-three row does not keep its image.
        if (i < 3) {
            holder.categoryView.setVisibility(View.VISIBLE);
            holder.numView.setVisibility(View.GONE);
            if (i == 0) {
                holder.categoryView.setBackgroundResource(R.mipmap.ic_home_rank_num1);
            } else if (i == 1) {
                holder.categoryView.setBackgroundResource(R.mipmap.ic_home_rank_num2);
            } else if (i == 2) {
                holder.categoryView.setBackgroundResource(R.mipmap.ic_home_rank_num3);
            }
        } else {
            holder.categoryView.setVisibility(View.GONE);
            holder.numView.setVisibility(View.VISIBLE);
            // Rank text is 1-based, continuing after the image ranks: position 3 shows "4.",
            // position 5 shows "6.".
            holder.numView.setText((1 + i) + ".");
        }
        return convertView;
    }

    /**
     * Caches every child view of a rank row, so rebinding a recycled row needs no findViewById.
     */
    private class ViewHolder {
        TextView numView;
        ImageView categoryView;
        TextView carNumView;
        TextView locatoionView;
        CircleImageView photoView;
        TextView scoreView;
        RatingBar ratingbarView;
    }
}
