/*
 * Shows the pressure of the four tires of the current vehicle, read from the application's shared
 * UserVehicleInfo rather than from the incoming events. initData picks the car image by series and
 * calls setTireView once per wheel. setTireView writes the value, a normal or abnormal label with
 * colours, and a wheel icon chosen by position and by isLowTire. Vehicle status events on the
 * event bus trigger a redraw only when more than two minutes have passed since the last refresh
 * time, which starts at the moment the activity object is created.
 */
package ixlavik.dayun.app.androidn.activity;

import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import ixlavik.dayun.app.androidn.R;
import ixlavik.dayun.app.androidn.base.BaseActivity;
import ixlavik.dayun.app.androidn.base.SirunAppAplication;
import ixlavik.dayun.app.androidn.domian.UserVehicleInfo;
import ixlavik.dayun.app.androidn.domian.VehicleStatusDomain;
import ixlavik.dayun.app.androidn.utils.DateUtils;

import java.util.Date;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 胎压监测
 */

public class TirePressureActivity extends BaseActivity {
    /**
     * The position constants only select which wheel icon setTireView uses; the views passed along
     * with them decide where the text goes.
     */
    private static final int TIRE_POSITION_LEFT_TOP = 1;
    private static final int TIRE_POSITION_LEFT_BOTTOM = 2;
    private static final int TIRE_POSITION_RIGHT_TOP = 3;
    private static final int TIRE_POSITION_RIGHT_BOTTOM = 4;

    private TextView tv_refreshTime;
    private TextView tv_leftTopTxt;
    private TextView tv_leftTopValue;
    private TextView tv_leftBottomTxt;
    private TextView tv_leftBottomValue;
    private TextView tv_rightTopTxt;
    private TextView tv_rightTopValue;
    private TextView tv_rightBottomTxt;
    private TextView tv_rightBottomValue;
    private ImageView iv_vehicle;
    private ImageView iv_leftTopImg;
    private ImageView iv_leftBottomImg;
    private ImageView iv_rightTopImg;
    private ImageView iv_rightBottomImg;
    private UserVehicleInfo mVehicleInfo;
    /**
     * Set when the activity object is created, so the first refresh by event can happen only after
     * two minutes.
     */
    private long mLastRefreshTime = System.currentTimeMillis();

    /**
     * Initialization layout controls
     */
    @Override
    public void initWidget() {
        setContentView(R.layout.activity_tire_pressure);
        tv_refreshTime = (TextView) findViewById(R.id.tv_refreshTime);
        tv_leftTopTxt = (TextView) findViewById(R.id.tv_leftTopTxt);
        tv_leftTopValue = (TextView) findViewById(R.id.tv_leftTopValue);
        tv_leftBottomTxt = (TextView) findViewById(R.id.tv_leftBottomTxt);
        tv_leftBottomValue = (TextView) findViewById(R.id.tv_leftBottomValue);
        tv_rightTopTxt = (TextView) findViewById(R.id.tv_rightTopTxt);
        tv_rightTopValue = (TextView) findViewById(R.id.tv_rightTopValue);
        tv_rightBottomTxt = (TextView) findViewById(R.id.tv_rightBottomTxt);
        tv_rightBottomValue = (TextView) findViewById(R.id.tv_rightBottomValue);
        iv_vehicle = (ImageView) findViewById(R.id.iv_vehicle);
        iv_leftTopImg = (ImageView) findViewById(R.id.iv_leftTopImg);
        iv_leftBottomImg = (ImageView) findViewById(R.id.iv_leftBottomImg);
        iv_rightTopImg = (ImageView) findViewById(R.id.iv_rightTopImg);
        iv_rightBottomImg = (ImageView) findViewById(R.id.iv_rightBottomImg);
        initData();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreshByBus(VehicleStatusDomain event) {
        // Throttle: with mLastRefreshTime at T, an event at T+90 s is dropped, while one at T+150
        // s resets the time and redraws.
        if (System.currentTimeMillis() - mLastRefreshTime > 2 * 60 * 1000) {
            mLastRefreshTime = System.currentTimeMillis();
            // The time label is updated before the null check, so a null event still moves the
            // refresh time forward.
            tv_refreshTime.setText("更新时间：" + DateUtils.formatDate(new Date(mLastRefreshTime), "yyyy年MM月dd日 HH:mm"));
        } else {
            return;
        }
        if (event == null)
            return;
        // The event's fields are not read; initData pulls fresh values from the application
        // instance.
        initData();
    }

    private void initData() {
        mVehicleInfo = SirunAppAplication.getInstance().getmVehicleInfo();
        // With no vehicle info the tire views keep their layout defaults and only the time label
        // below is set.
        if (mVehicleInfo != null) {
            String series = mVehicleInfo.getSeries();
            // Only M171 gets its own image; S171, SC191 and every other series share the common
            // one.
            if ("S171".equals(series) || "SC191".equals(series)) {
                iv_vehicle.setImageResource(R.mipmap.bg_tire_vehicle_common);
            } else if ("M171".equals(series)) {
                iv_vehicle.setImageResource(R.mipmap.bg_tire_vehicle_m1);
            } else {
                iv_vehicle.setImageResource(R.mipmap.bg_tire_vehicle_common);
            }
            setTireView(TIRE_POSITION_LEFT_TOP, mVehicleInfo.getLeftTopTire(), tv_leftTopTxt, tv_leftTopValue, iv_leftTopImg);
            setTireView(TIRE_POSITION_LEFT_BOTTOM, mVehicleInfo.getLeftBottomTire(), tv_leftBottomTxt, tv_leftBottomValue, iv_leftBottomImg);
            setTireView(TIRE_POSITION_RIGHT_TOP, mVehicleInfo.getRightTopTire(), tv_rightTopTxt, tv_rightTopValue, iv_rightTopImg);
            setTireView(TIRE_POSITION_RIGHT_BOTTOM, mVehicleInfo.getRightBottomTire(), tv_rightBottomTxt, tv_rightBottomValue, iv_rightBottomImg);
        }
        tv_refreshTime.setText("更新时间：" + DateUtils.formatDate(new Date(mLastRefreshTime), "yyyy年MM月dd日 HH:mm"));
    }

    private void setTireView(int position, String tirePressure, TextView statusView, TextView valueView, ImageView
            imageView) {
        // The pressure string is shown as given plus a "bar" suffix, e.g. "2.4" becomes "2.4bar",
        // with no parsing.
        valueView.setText(tirePressure + "bar");
        // isLowTire alone decides the label, both text colours and the icon: orange #FE9802 for
        // abnormal, and a white label with a grey value for normal.
        boolean isLowTire = mVehicleInfo.isLowTire(tirePressure);
        if (isLowTire) {
            statusView.setText("异常");
            statusView.setTextColor(Color.parseColor("#FE9802"));
            valueView.setTextColor(Color.parseColor("#FE9802"));
        } else {
            statusView.setText("正常");
            statusView.setTextColor(getResources().getColor(R.color.white));
            valueView.setTextColor(Color.parseColor("#92919A"));
        }
        //改变轮胎图片
        switch (position) {
            case TIRE_POSITION_LEFT_TOP:
                if (isLowTire) {
                    imageView.setImageResource(R.mipmap.icon_tire_left_top_abnormal);
                } else {
                    imageView.setImageResource(R.mipmap.icon_tire_left_top_normal);
                }
                break;
            case TIRE_POSITION_LEFT_BOTTOM:
                if (isLowTire) {
                    imageView.setImageResource(R.mipmap.icon_tire_left_bottom_abnormal);
                } else {
                    imageView.setImageResource(R.mipmap.icon_tire_left_bottom_normal);
                }
                break;
            case TIRE_POSITION_RIGHT_TOP:
                if (isLowTire) {
                    imageView.setImageResource(R.mipmap.icon_tire_right_top_abnormal);
                } else {
                    imageView.setImageResource(R.mipmap.icon_tire_right_top_normal);
                }
                break;
            case TIRE_POSITION_RIGHT_BOTTOM:
                if (isLowTire) {
                    imageView.setImageResource(R.mipmap.icon_tire_right_bottom_abnormal);
                } else {
                    imageView.setImageResource(R.mipmap.icon_tire_right_bottom_normal);
                }
                break;
        }
    }


    @Override
    protected void initPageListener() {
        super.initPageListener();
        // The back row finishes the screen directly through a lambda, so widgetClick has nothing
        // to handle.
        findViewById(R.id.ll_back).setOnClickListener(view -> finish());
    }

    /**
     * Widget Click
     */
    @Override
    public void widgetClick(View v) {
    }

}
