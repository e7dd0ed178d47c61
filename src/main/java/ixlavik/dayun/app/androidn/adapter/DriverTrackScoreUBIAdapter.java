/*
 * Shows one row per "category-score" string, reusing the driver_track_score_item layout. The list
 * comes from setmScoreList and must be set before getCount runs. Each string is split on its
 * hyphen, and the score is shown as a deduction followed by the character 分.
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

public class DriverTrackScoreUBIAdapter extends BaseAdapter {
    private LayoutInflater mInflater = (LayoutInflater) SirunAppAplication.getInstance().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    private List<String> mScoreList;

    public void setmScoreList(List<String> mScoreList) {
        this.mScoreList = mScoreList;
    }

    @Override
    public int getCount() {
        // Throws NullPointerException if setmScoreList has not supplied a list.
        return mScoreList.size();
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
        String detail_score = mScoreList.get(position);
        // For example, brake-5 gives the category brake and the score text -5分. A category that
        // itself contains a hyphen would be cut at that hyphen. A string with no hyphen throws
        // ArrayIndexOutOfBoundsException at sourceStrArray[1].
        String[] sourceStrArray = detail_score.split("-");
        holder.categoryView.setText(sourceStrArray[0]);
        holder.scoreView.setText("-"+sourceStrArray[1]+"分");
        return convertView;
    }

    private class ViewHolder {
        TextView categoryView, scoreView;
    }
}
