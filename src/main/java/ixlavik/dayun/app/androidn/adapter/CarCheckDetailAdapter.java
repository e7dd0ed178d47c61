/*
 * Lists check-detail entries, one numbered row each, showing the entry's content and timestamp.
 * The list comes from setmDetailBeanList, and getCount reads its size, so the setter must be
 * called before the adapter is attached. getView recycles row views by storing a ViewHolder in
 * each view's tag.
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
import ixlavik.dayun.app.androidn.domian.CarCheckDomain;

import java.util.List;

public class CarCheckDetailAdapter extends BaseAdapter{


    private LayoutInflater mInflater;

    private List<CarCheckDomain.DetailBean> mDetailBeanList;

    /**
     * The list is only stored here; a caller that replaces it on an attached list must trigger the
     * refresh itself.
     */
    public void setmDetailBeanList(List<CarCheckDomain.DetailBean> detailBeanList) {
        mDetailBeanList = detailBeanList;
    }

    public CarCheckDetailAdapter() {
        // The inflater comes from the application instance, so the constructor needs no Context
        // argument.
        mInflater = (LayoutInflater) SirunAppAplication.getInstance().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return mDetailBeanList.size();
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
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        // A new row is inflated only when no recycled view is passed in; recycled views already
        // carry their holder in the tag.
        if (view == null) {
            view = mInflater.inflate(R.layout.car_check_detail_item, null);
            holder = new ViewHolder();
            holder.numView = (TextView) view.findViewById(R.id.check_detail_item_num);
            holder.contentView = (TextView) view.findViewById(R.id.check_detail_item_content);
            holder.timeView = (TextView) view.findViewById(R.id.check_detail_item_time);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        CarCheckDomain.DetailBean detailBean = mDetailBeanList.get(i);
        // The number is 1-based: the item at index 0 is shown as "1".
        holder.numView.setText(""+(i + 1));
        holder.contentView.setText(detailBean.getContent());
        holder.timeView.setText(detailBean.getTimestamp());
        return view;

    }

    private class ViewHolder {
        TextView numView;
        TextView contentView;
        TextView timeView;
    }
}
