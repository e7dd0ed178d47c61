/*
 * Shows one row per score string, splitting each string into a category text and a score text in
 * the driver_track_score_item layout. The list comes from setmDetailScores and must be set before
 * getCount runs. Each string is expected to be a single quoted key and quoted value pair wrapped
 * in braces, and it is parsed by plain string replacement and splitting.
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

import java.util.List;

public class DriverTrackScoreAdapter extends BaseAdapter {
    private LayoutInflater mInflater = (LayoutInflater) SirunAppAplication.getInstance().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    private List<String> mDetailScores;

    public void setmDetailScores(List<String> mDetailScores) {
        this.mDetailScores = mDetailScores;
    }

    @Override
    public int getCount() {
        // A NullPointerException is thrown here if setmDetailScores has not supplied a list.
        return mDetailScores.size();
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
            convertView = mInflater.inflate(R.layout.driver_track_score_item, null);
            holder = new ViewHolder();
            holder.categoryView = (TextView) convertView.findViewById(R.id.score_item_category_view);
            holder.scoreView = (TextView) convertView.findViewById(R.id.score_item_score_view);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        String detail_score = mDetailScores.get(position);
        // For example, {"speed":"90"} loses its braces and slashes to become "speed":"90", and
        // splitting on the colon gives the two quoted parts. A value containing an extra colon
        // splits into more parts, and only the first two are used. A string with no colon throws
        // ArrayIndexOutOfBoundsException.
        String source = detail_score.replace("{", "").replace("}", "").replace("/", "");
        String[] sourceStrArray = source.split(":");
        // The substring removes the first and last character of each part, stripping the quotes so
        // that speed and 90 are shown. A part shorter than two characters throws
        // StringIndexOutOfBoundsException.
        holder.categoryView.setText(sourceStrArray[0].substring(1, sourceStrArray[0].length() - 1));
        holder.scoreView.setText(sourceStrArray[1].substring(1, sourceStrArray[1].length() - 1));
        return convertView;
    }

    private class ViewHolder {
        TextView categoryView, scoreView;
    }
}
