/*
 * Lists areas, one row per AreaDomain showing its name, in one of two modes fixed by the
 * constructor's type. Type 1 shows a forward arrow on every row and no check mark. Any other type
 * hides the arrow and shows the check mark only on the row at mSelectPosition.
 */
package ixlavik.dayun.app.androidn.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import ixlavik.dayun.app.androidn.R;
import ixlavik.dayun.app.androidn.base.SirunAppAplication;
import ixlavik.dayun.app.androidn.domian.AreaDomain;

import java.util.List;

/**
 * 区域列表适配器
 * */
public class OwnInfoAreaAdapter extends BaseAdapter {

    private LayoutInflater     mInflater     = (LayoutInflater) SirunAppAplication.getInstance()
                                                 .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    private List<AreaDomain>   mAreaDomainList;
    /**
     * -1 matches no position, so no row is checked until setmSelectPosition is called.
     */
    private int                mSelectPosition = -1;
    private int                mType;

    public OwnInfoAreaAdapter(int type){
        mType = type;
    }
    
    public void setmAreaDomainList(List<AreaDomain> mAreaDomainList) {
        this.mAreaDomainList = mAreaDomainList;
    }

    /**
     * Only stores the index. The mark moves once the list binds its rows again, for example after
     * notifyDataSetChanged.
     */
    public void setmSelectPosition(int mSelectPosition) {
        this.mSelectPosition = mSelectPosition;
    }

    @Override
    public int getCount() {
        return mAreaDomainList.size();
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
            convertView = mInflater.inflate(R.layout.own_info_area_item, null);
            viewHolder = new ViewHolder();
            viewHolder.areaView = (TextView) convertView.findViewById(R.id.own_info_area_item_name);
            viewHolder.selectView = (ImageView) convertView.findViewById(R.id.own_info_area_item_select);
            viewHolder.intoView = (ImageView) convertView.findViewById(R.id.own_info_area_item_intoview);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        AreaDomain areaDomain = mAreaDomainList.get(position);
        viewHolder.areaView.setText(areaDomain.getAreaname());
        
        // Each branch sets both views because a recycled row keeps whatever visibility it had.
        if (mType == 1) {
        	viewHolder.intoView.setVisibility(View.VISIBLE);
        	viewHolder.selectView.setVisibility(View.GONE);
		}else {
			viewHolder.intoView.setVisibility(View.GONE);
			// With mSelectPosition 2, only the third row shows the check mark and every other row
			// hides it.
			if (mSelectPosition == position) {
				viewHolder.selectView.setVisibility(View.VISIBLE);
			} else {
				viewHolder.selectView.setVisibility(View.GONE);
			}
		}

        return convertView;
    }

    private class ViewHolder {
        TextView  areaView;
        ImageView selectView;
        ImageView intoView;
    }
}
