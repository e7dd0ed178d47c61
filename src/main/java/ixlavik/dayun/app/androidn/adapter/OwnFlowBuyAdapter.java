/*
 * Lists data packages for purchase, one row per FlowDomain showing its product name and its price
 * with a 元/月 suffix. The list comes from setmFlowDomains. A spacer view separates the rows but is
 * left out after the last one.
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
import ixlavik.dayun.app.androidn.domian.FlowDomain;

import java.util.List;

/**
 * 流量购买列表adapter
 * */
public class OwnFlowBuyAdapter extends BaseAdapter {

    private LayoutInflater       mInflater      = (LayoutInflater) SirunAppAplication.getInstance()
                                                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    /**
     * Must be non-null before display, since getCount reads its size.
     */
    private List<FlowDomain>     mFlowDomains;

    public void setmFlowDomains(List<FlowDomain> flowDomains) {
        this.mFlowDomains = flowDomains;
    }

    @Override
    public int getCount() {
        return mFlowDomains.size();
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
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.own_flow_buy_item, null);
            viewHolder = new ViewHolder();
            viewHolder.titleView = (TextView) convertView.findViewById(R.id.flow_buy_item_title);
            viewHolder.contentView = (TextView) convertView.findViewById(R.id.flow_buy_item_value);
            viewHolder.spaceView = convertView.findViewById(R.id.flow_buy_item_space);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        FlowDomain domain = mFlowDomains.get(position);
        // Hides the spacer on the last row only. With three packages, positions 0 and 1 show it
        // and position 2 hides it. Both branches set visibility because a recycled row may have
        // been the last one earlier.
        if (mFlowDomains.size() - 1 == position) {
            viewHolder.spaceView.setVisibility(View.GONE);
        } else {
            viewHolder.spaceView.setVisibility(View.VISIBLE);
        }        
        viewHolder.titleView.setText(domain.getProductName());
        // The price is joined to the suffix, so a price of 30 shows as 30元/月.
        viewHolder.contentView.setText(domain.getProductPrice() + "元/月");
        return convertView;
    }

    private class ViewHolder {
        TextView titleView;
        TextView contentView;
        View     spaceView;
    }
}
