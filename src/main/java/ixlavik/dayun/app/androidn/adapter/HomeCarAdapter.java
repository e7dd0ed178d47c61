/*
 * Drives an expandable list that has one group with two children and no backing data. The group
 * row switches its arrow icon according to whether the group is expanded. Child rows are inflated
 * from their layout, but no content is set on them, so they show whatever the layout defines. Rows
 * of both kinds are recycled through holders stored as view tags.
 */
package ixlavik.dayun.app.androidn.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import ixlavik.dayun.app.androidn.R;
import ixlavik.dayun.app.androidn.base.SirunAppAplication;

public class HomeCarAdapter extends BaseExpandableListAdapter {
    private LayoutInflater mInflater = (LayoutInflater) SirunAppAplication.getInstance().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    @Override
    public int getGroupCount() {
        // Always one group, whatever data exists elsewhere.
        return 1;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Each group reports two children, so expanding the single group adds two child rows.
        return 2;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return null;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return null;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return 0;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return 0;
    }

    @Override
    public boolean hasStableIds() {
        // False tells ExpandableListView that the ids returned here, all of them 0, cannot be used
        // to keep the expanded state across data changes.
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.sirun_car_layout_item, null);
            holder.malfunctionView = (TextView) convertView.findViewById(R.id.car_item_malfunction_textview);
            holder.intoView = (ImageView) convertView.findViewById(R.id.car_item_malfunction_intoview);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The icon is chosen on every bind, so a recycled header always matches the current
        // expanded state.
        if (isExpanded) {
            holder.intoView.setBackgroundResource(R.mipmap.ic_car_down);
        } else {
            holder.intoView.setBackgroundResource(R.mipmap.ic_car_into);
        }
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // The holder is created and tagged, but no field of the child row is written, so every
        // child row keeps its layout defaults.
        ChildViewHolder holder = null;
        if (convertView == null) {
            holder = new ChildViewHolder();
            convertView = mInflater.inflate(R.layout.sirun_car_layout_item2, null);
            holder.malfunctionTextView = (TextView) convertView.findViewById(R.id.car_item2_malfunction_textview);
            convertView.setTag(holder);
        } else {
            holder = (ChildViewHolder) convertView.getTag();
        }
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Returning false marks every child as not selectable in ExpandableListView.
        return false;
    }

    private class ViewHolder {
        TextView malfunctionView;
        ImageView intoView;
    }

    private class ChildViewHolder {
        private TextView malfunctionTextView;

    }
}
