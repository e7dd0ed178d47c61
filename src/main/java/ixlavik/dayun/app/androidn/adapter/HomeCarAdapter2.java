/*
 * Shows one row per diagnosis record from the sirun_car_layout_item3 layout. Each record supplies
 * a description, a numeric state and a drawable resource id. The state chooses the text colour,
 * the coloured status icon and whether the arrow view is visible. The list comes from
 * setmDiagnoseDomains and must be set before getCount or getView run, and rows are recycled
 * through a ViewHolder kept as the view's tag.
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
import ixlavik.dayun.app.androidn.domian.DiagnoseDomain;

import java.util.List;

public class HomeCarAdapter2 extends BaseAdapter {
    private LayoutInflater mInflater = (LayoutInflater) SirunAppAplication.getInstance().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    private List<DiagnoseDomain> mDiagnoseDomains;

    public void setmDiagnoseDomains(List<DiagnoseDomain> mDiagnoseDomains) {
        this.mDiagnoseDomains = mDiagnoseDomains;
    }

    @Override
    public int getCount() {
        // Throws NullPointerException if setmDiagnoseDomains has not supplied a list.
        return mDiagnoseDomains.size();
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
            convertView = mInflater.inflate(R.layout.sirun_car_layout_item3, null);
            holder = new ViewHolder();
            holder.modeView = (TextView) convertView.findViewById(R.id.car_item_malfunction_textview);
            holder.scoreView = (TextView) convertView.findViewById(R.id.car_item_score_view);
            holder.imageView = (ImageView) convertView.findViewById(R.id.car_item_malfunction_view);
            holder.imageView2 = (ImageView) convertView.findViewById(R.id.car_item_malfunction2_view);
            holder.intoView = (ImageView) convertView.findViewById(R.id.car_item_malfunction_intoview);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        DiagnoseDomain diagnoseDomain = mDiagnoseDomains.get(position);
        holder.modeView.setText(diagnoseDomain.getDescription());
        // State 1 gives colour coal_b25 with the red icon and shows the arrow. State 2 gives
        // coal_b26 with the yellow icon and shows the arrow. State 0 gives coal_b27 with the green
        // icon and hides the arrow. State 3 gives coal_b28 with the blue icon and shows the arrow.
        // Any other value gives coal_b28 with the green icon and hides the arrow. Every branch
        // sets all three properties, so a recycled row is fully reset.
        if (diagnoseDomain.getState() == 1) {
            holder.modeView.setTextColor(SirunAppAplication.getInstance().getResources().getColor(R.color.coal_b25));
            holder.imageView2.setBackgroundResource(R.mipmap.ic_home_car_red);
            holder.intoView.setVisibility(View.VISIBLE);
        } else if (diagnoseDomain.getState() == 2) {
            holder.modeView.setTextColor(SirunAppAplication.getInstance().getResources().getColor(R.color.coal_b26));
            holder.imageView2.setBackgroundResource(R.mipmap.ic_home_car_yellow);
            holder.intoView.setVisibility(View.VISIBLE);
        } else if (diagnoseDomain.getState() == 0) {
            holder.modeView.setTextColor(SirunAppAplication.getInstance().getResources().getColor(R.color.coal_b27));
            holder.imageView2.setBackgroundResource(R.mipmap.ic_home_car_green);
            // INVISIBLE keeps the arrow's space in the layout, so rows with and without an arrow
            // stay aligned.
            holder.intoView.setVisibility(View.INVISIBLE);
        } else if (diagnoseDomain.getState() == 3) {
            //蓝色
            holder.modeView.setTextColor(SirunAppAplication.getInstance().getResources().getColor(R.color.coal_b28));
            holder.imageView2.setBackgroundResource(R.mipmap.ic_home_car_blue);
            holder.intoView.setVisibility(View.VISIBLE);
        }else {
            holder.modeView.setTextColor(SirunAppAplication.getInstance().getResources().getColor(R.color.coal_b28));
            holder.imageView2.setBackgroundResource(R.mipmap.ic_home_car_green);
            holder.intoView.setVisibility(View.INVISIBLE);
        }
        // The record's image id is used directly as a drawable resource id. A value of 0 removes
        // the background, and an id that does not exist throws Resources.NotFoundException.
        holder.imageView.setBackgroundResource(diagnoseDomain.getImageId());
        return convertView;
    }

    private class ViewHolder {
        TextView modeView, scoreView;
        ImageView imageView, imageView2, intoView;
    }
}
