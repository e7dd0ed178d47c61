/*
 * Collects a geofence's settings (name, weekday cycle, daily time window, and circle or polygon
 * mode with a radius), checks them, and passes them to the map screen where the area is placed.
 * onCreate binds the views and sends clicks to widgetClick. initData decides between adding a
 * fence and editing a RailDomain passed in the intent; when editing, it draws the saved shape on
 * the map. The weekday cycle is picked in another screen, read back from the application singleton
 * in onResume, and cleared in onDestroy. A broadcast with action "add_rail_close" finishes this
 * screen.
 */
package ixlavik.dayun.app.androidn.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.PolygonOptions;

import ixlavik.dayun.app.androidn.R;
import ixlavik.dayun.app.androidn.adapter.OwnSettingRailAddCycleAdapter;
import ixlavik.dayun.app.androidn.base.BaseActivity;
import ixlavik.dayun.app.androidn.base.SirunAppAplication;
import ixlavik.dayun.app.androidn.domian.PositionDomain;
import ixlavik.dayun.app.androidn.domian.RailCycleDomain;
import ixlavik.dayun.app.androidn.domian.RailDomain;
import ixlavik.dayun.app.androidn.log.DLog;
import ixlavik.dayun.app.androidn.utils.SelectRailUtils;
import ixlavik.dayun.app.androidn.widget.CustomGridView;
import ixlavik.dayun.app.androidn.widget.DialogUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

/**
 * Implements the SelectRailUtils listener so that the mode popup opened from widgetClick can
 * report the user's choice through circle() or polygon().
 */
public class OwnSettingRailAddActivity extends BaseActivity implements
        SelectRailUtils.SelectItemClickListener {

    private LinearLayout mBackLayout;
    private EditText mNameText;
    private RelativeLayout mCycleLayout;
    private RelativeLayout mTimeLayout;
    private RelativeLayout mModeLayout;
    private TextView mCycleView;
    private TextView mMapSettingView;
    private TextView mTimeView;
    private TextView mModeView;
    private TextView mTitleView;
    private CustomGridView mGridView;
    private MapView mMapView;
    private AMap mAmap;

    /**
     * -1 means no hour has been chosen yet; showTimePicker, handlerTimerPickerConfirm and
     * reviewData all test for it.
     */
    private int mStartHour = -1;
    private int mEndHour = -1;
    private int mStartMin = 0;
    private int mEndMin = 0;
    /**
     * 1 is radius mode and 2 is polygon mode, as set by circle(), polygon() or the saved fence. It
     * starts at 1, so radius mode is assumed until the user picks otherwise; reviewData rejects 0.
     */
    private int mMode = 1;
    /**
     * Display text of the chosen weekdays, built by handleCycleData; it stays null until a cycle
     * has been picked on this screen.
     */
    private String mCycleString;
    /**
     * Zero-padded hour and minute strings, filled in by cancleDialog or copied from a saved fence;
     * mapRailIntent sends these strings, not the int fields.
     */
    private String mStartHourString;
    private String mStartMinString;
    private String mEndHourString;
    private String mEndMinString;
    private String mNameString;
    private String mScopeString;

    private SelectRailUtils mRailUtils;
    private View parentView;
    private Dialog mModifyDialog;
    private TimePicker timePicker;
    private TimePicker rail_end_time_picker;
    /**
     * Keyed by day number. handleCycleData treats keys 1 and 7 as the weekend and 2 to 6 as
     * working days. Because a TreeMap iterates in key order, the joined text always lists days in
     * ascending order.
     */
    private TreeMap<Integer, RailCycleDomain> mCycleDomains;
    private OwnSettingRailAddCycleAdapter mCycleAdapter;
    private List<String> mCycleDatas;
    /**
     * Read from the "type" extra, defaulting to 0. Value 2 means editing an existing fence;
     * reviewData demands a weekday cycle only when the value is 1.
     */
    private int mType;

    private LinearLayout mRailScopeLayout;
    private EditText mScopeText;

    /**
     * Set only when mType is 2; drawCircle, drawFence and the edit branch of mapRailIntent read
     * it.
     */
    private RailDomain mRailDomain;
    private AMapLocationClient locationClient = null;

    /**
     * Registered for "add_rail_close" in initData and unregistered in onDestroy, so another screen
     * can close this one with that broadcast.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The inflated root is kept in parentView because showModeSelect needs it when the mode
        // popup is opened.
        parentView = getLayoutInflater().inflate(R.layout.own_setting_rail_add,
                null);
        setContentView(parentView);

        mBackLayout = (LinearLayout) findViewById(R.id.rail_add_back);
        mNameText = (EditText) findViewById(R.id.rail_add_name);
        mCycleLayout = (RelativeLayout) findViewById(R.id.rail_add_cycle_layout);
        mTimeLayout = (RelativeLayout) findViewById(R.id.rail_add_time_layout);
        mModeLayout = (RelativeLayout) findViewById(R.id.rail_add_mode_layout);
        mMapSettingView = (TextView) findViewById(R.id.rail_add_map_button);
        mGridView = (CustomGridView) findViewById(R.id.rail_add_cycle_gridview);
        mTimeView = (TextView) findViewById(R.id.rail_add_time_view);
        mRailScopeLayout = (LinearLayout) findViewById(R.id.rail_add_scope_layout);
        mScopeText = (EditText) findViewById(R.id.rail_add_scope);
        mModeView = (TextView) findViewById(R.id.rail_add_mode_view);
        mCycleView = (TextView) findViewById(R.id.rail_add_cycle_view);
        mTitleView = (TextView) findViewById(R.id.rail_add_title);
        mMapView = (MapView) findViewById(R.id.rail_add_map);
        // MapView must receive the activity's lifecycle calls. This class forwards onCreate here,
        // and onResume, onPause, onSaveInstanceState and onDestroy in their own overrides.
        mMapView.onCreate(savedInstanceState);

        // The activity itself is the click listener; the ids of these views are the cases handled
        // in widgetClick.
        mTimeLayout.setOnClickListener(this);
        mCycleLayout.setOnClickListener(this);
        mBackLayout.setOnClickListener(this);
        mMapSettingView.setOnClickListener(this);
        mModeLayout.setOnClickListener(this);

        // initLocation must run before initData, because drawCircle and drawFence in the edit
        // branch use mAmap, which initLocation assigns.
        initLocation();
        initData();
    }


    @Override
    protected void onResume() {
        super.onResume();
        mMapView.onResume();
        // Read again on every resume, because the cycle screen leaves its selection in the
        // application singleton. A null or empty map keeps the current text, such as a saved
        // fence's cycle string.
        mCycleDomains = SirunAppAplication.getInstance().getmCycleDomans();
        if (null != mCycleDomains && mCycleDomains.size() > 0) {
            handleCycleData();
        }
    }

    /**
     * Turns the selected days into one label. Seven days give "每日"; exactly keys 1 and 7 give
     * "周末"; exactly keys 2 to 6 give "工作日". Any other set joins each getTimeValue with commas and
     * gets the "周" prefix, so keys {2,4} become "周" followed by the two values. The map must not
     * be empty, because the trailing comma is cut with substring; onResume checks this before
     * calling.
     */
    private void handleCycleData() {
        StringBuilder builder = new StringBuilder();

        boolean addZhou = true;

        if (mCycleDomains.size() == 7) {
            builder.append("每日");
            builder.append(",");
            addZhou = false;
        } else if (mCycleDomains.size() == 2) {
            if (mCycleDomains.containsKey(1) && mCycleDomains.containsKey(7)) {
                builder.append("周末");
                builder.append(",");
                addZhou = false;
            } else {
                for (Map.Entry<Integer, RailCycleDomain> cycleDomain : mCycleDomains
                        .entrySet()) {
                    builder.append(cycleDomain.getValue().getTimeValue());
                    builder.append(",");
                }
            }
        } else if (mCycleDomains.size() == 5) {
            // Five keys alone are not enough; they must be exactly days 2 through 6 to be labelled
            // as working days.
            if (mCycleDomains.containsKey(2) && mCycleDomains.containsKey(3) && mCycleDomains.containsKey(4) && mCycleDomains.containsKey(5) && mCycleDomains.containsKey(6)) {
                builder.append("工作日");
                builder.append(",");
                addZhou = false;
            } else {
                for (Map.Entry<Integer, RailCycleDomain> cycleDomain : mCycleDomains
                        .entrySet()) {
                    builder.append(cycleDomain.getValue().getTimeValue());
                    builder.append(",");
                }
            }
        } else {
            for (Map.Entry<Integer, RailCycleDomain> cycleDomain : mCycleDomains
                    .entrySet()) {
                builder.append(cycleDomain.getValue().getTimeValue());
                builder.append(",");
            }
        }
        // Every branch leaves one trailing comma, which both substrings below remove.
        String s = builder.toString();
        if (addZhou) {
            mCycleString = "周" + s.substring(0, s.length() - 1);
        } else {
            mCycleString = s.substring(0, s.length() - 1);
        }
        mCycleView.setText(mCycleString);
    }


    /**
     * Left empty; the views are bound in onCreate instead.
     */
    @Override
    public void initWidget() {

    }

    private void initData() {
        mRailUtils = new SelectRailUtils();
        mRailUtils.setSelectItemClickListener(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("add_rail_close");
        registerReceiver(receiver, intentFilter);

        mType = getIntent().getIntExtra("type", 0);

        // Edit mode shows the map, fills the form from the saved fence and draws its shape.
        if (mType == 2) {
            mMapSettingView.setText("重设地图范围");
            mTitleView.setText("修改围栏");
            mMapView.setVisibility(View.VISIBLE);
            mRailDomain = (RailDomain) getIntent().getSerializableExtra("rail_domain");
            mNameText.setText(mRailDomain.getFenceName());
            mCycleView.setText(mRailDomain.getFenceCycleStr());
            mTimeView.setText(mRailDomain.getFenceStartTimeVo() + "-" + mRailDomain.getFenceStopTimeVo());
            mMode = mRailDomain.getFenceStyle();

            if (mRailDomain.getFenceStyle() == 1) {
                drawCircle();
                mModeView.setText("半径模式");
                mRailScopeLayout.setVisibility(View.VISIBLE);
                mScopeText.setText(mRailDomain.getFenceRadii() + "");
            } else {
                drawFence();
                mModeView.setText("多边形模式");
            }

            // The saved times must be in "HH:mm" form, since index 1 of the split is read. For
            // "08:30", the strings become "08" and "30", keeping the padding for mapRailIntent,
            // while the ints become 8 and 30 for the picker and the comparisons.
            mStartHourString = mRailDomain.getFenceStartTimeVo().split(":")[0];
            mStartMinString = mRailDomain.getFenceStartTimeVo().split(":")[1];
            mEndHourString = mRailDomain.getFenceStopTimeVo().split(":")[0];
            mEndMinString = mRailDomain.getFenceStopTimeVo().split(":")[1];

            mStartHour = Integer.parseInt(mRailDomain.getFenceStartTimeVo().split(":")[0]);
            mStartMin = Integer.parseInt(mRailDomain.getFenceStartTimeVo().split(":")[1]);
            mEndHour = Integer.parseInt(mRailDomain.getFenceStopTimeVo().split(":")[0]);
            mEndMin = Integer.parseInt(mRailDomain.getFenceStopTimeVo().split(":")[1]);
        } else {
            mMapView.setVisibility(View.GONE);
            mTitleView.setText("新增围栏");
            mMapSettingView.setText("去地图上设置");
        }

    }

    /**
     * Gets the map from the MapView and starts continuous high-accuracy location updates with
     * address lookup; onDestroy stops and releases the client.
     */
    private void initLocation() {
        if (mAmap == null) {
            mAmap = mMapView.getMap();
        }

        locationClient = new AMapLocationClient(getApplicationContext());

        AMapLocationClientOption locationOption = new AMapLocationClientOption();
        locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        // The interval is in milliseconds, so updates come every 10 seconds;
        // setOnceLocation(false) keeps them repeating.
        locationOption.setInterval(10000);
        locationOption.setNeedAddress(true);
        locationOption.setOnceLocation(false);
        locationClient.setLocationOption(locationOption);

        locationClient.startLocation();
    }

    /**
     * Runs the checks in order. The first one that fails shows a dialog and returns; only when all
     * pass does mapRailIntent run. The name is trimmed after the emptiness check, so a name of
     * three spaces passes that check, trims to length 0 and fails the 3-to-10 rule.
     */
    private void reviewData() {
        mNameString = mNameText.getText().toString();
        if (TextUtils.isEmpty(mNameString)) {
            Dialog commonDialog = DialogUtil.showCommonDialog(this, "请输入围栏名称");
            commonDialog.show();
            return;
        } else {
            mNameString = mNameString.trim();
            if (mNameString.length() > 10 || mNameString.length() < 3) {
                Dialog commonDialog = DialogUtil.showCommonDialog(this, "请输入3-10个字");
                commonDialog.show();
                return;
            }
        }
        // In edit mode the saved cycle string is kept, so no new selection is needed.
        if (mType == 1) {
            mCycleDomains = SirunAppAplication.getInstance().getmCycleDomans();
            if (null == mCycleDomains || mCycleDomains.size() == 0) {
                Dialog commonDialog = DialogUtil.showCommonDialog(this, "请选择启用周期");
                commonDialog.show();
                return;
            }
        }


        // mStartHourString is set only by cancleDialog or by loading a saved fence, so a time
        // window must have been confirmed, not just scrolled in the picker.
        if (mStartHour == -1 || mEndHour == -1 || mStartHourString == null) {
            Dialog commonDialog = DialogUtil.showCommonDialog(this, "请选择启用时间段");
            commonDialog.show();
            return;
        }

        if (mMode == 0) {
            Dialog commonDialog = DialogUtil.showCommonDialog(this, "请选择设定方式");
            commonDialog.show();
            return;
        }

        // The radius is accepted when it is greater than 0 and at most 10: 0.5 and 10 pass, while
        // 0 and 11 fail. drawCircle treats this value as kilometres.
        if (mMode == 1) {
            mScopeString = mScopeText.getText().toString();
            if (TextUtils.isEmpty(mScopeString)) {
                Dialog commonDialog = DialogUtil.showCommonDialog(this, "请输入范围大小");
                commonDialog.show();
                return;
            }
            if (Double.parseDouble(mScopeString) > 10 || Double.parseDouble(mScopeString) <= 0) {
                Dialog commonDialog = DialogUtil.showCommonDialog(this, "请输入1-10的整数");
                commonDialog.show();
                return;
            }
        }


        mapRailIntent();
    }

    /**
     * In edit mode the RailDomain is updated in place and sent in a bundle under "rail_domain";
     * its cycle string is replaced only if a new cycle was chosen here. In add mode each value
     * goes in a separate extra, and "scope" is included only in radius mode.
     */
    private void mapRailIntent() {
        final Intent mRailScopeIntent = new Intent(this, OwnSettingRailMapActivity.class);
        if (mType == 2) {
            mRailDomain.setFenceName(mNameString);
            mRailDomain.setFenceStartTimeVo(mStartHourString + ":" + mStartMinString);
            mRailDomain.setFenceStopTimeVo(mEndHourString + ":" + mEndMinString);
            mRailDomain.setFenceStyle(mMode);
            if (mMode == 1) {
                mRailDomain.setFenceRadii(Double.parseDouble(mScopeString));
            }
            if (!TextUtils.isEmpty(mCycleString)) {
                mRailDomain.setFenceCycleStr(mCycleString);
            }

            Bundle mBundle = new Bundle();
            mBundle.putSerializable("rail_domain", mRailDomain);
            mBundle.putInt("type", mType);
            mRailScopeIntent.putExtras(mBundle);
        } else {
            mRailScopeIntent.putExtra("name", mNameString);
            mRailScopeIntent.putExtra("startTime", mStartHourString + ":"
                    + mStartMinString);
            mRailScopeIntent.putExtra("endTime", mEndHourString + ":"
                    + mEndMinString);
            mRailScopeIntent.putExtra("mode", mMode);
            if (mMode == 1) {
                mRailScopeIntent.putExtra("scope", mScopeString);
            }
            mRailScopeIntent.putExtra("cycleString", mCycleString);
            mRailScopeIntent.putExtra("type", mType);
        }
        startActivity(mRailScopeIntent);
    }


    /**
     * The cycle screen returns nothing directly; its choice is read from the singleton in
     * onResume.
     */
    private void cycleIntent() {
        Intent mCycleIntent = new Intent(this, OwnSettingRailCycleActivity.class);
        startActivity(mCycleIntent);
    }

    /**
     * Shows a dialog with 24-hour start and end pickers. Their listeners write straight into the
     * hour and minute fields, so the fields change as soon as a picker moves, before the complete
     * button is pressed.
     */
    private void showTimePicker() {
        View view = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.own_setting_rail_add_timer, null);
        TextView title = (TextView) view.findViewById(R.id.rail_add_time_title);
        timePicker = (TimePicker) view.findViewById(R.id.rail_add_time_picker);
        rail_end_time_picker = (TimePicker) view.findViewById(R.id.rail_end_time_picker);
        TextView complete = (TextView) view.findViewById(R.id.rail_add_time_complete);
        rail_end_time_picker.setIs24HourView(true);
        complete.setOnClickListener(this);
        timePicker.setIs24HourView(true);
        // The "HH-mm" pattern lets the current time be split on "-" into a 24-hour hour and a
        // minute.
        SimpleDateFormat format = new SimpleDateFormat("HH-mm", Locale.getDefault());
        String time = format.format(new Date());
        // Presets the start picker to the chosen start time, or to the current time if none is
        // chosen yet, and the end picker to a chosen end time. OnTimeChangedListener fires only on
        // a change, so mStartHour stays -1 until the user moves the start picker.
        timePicker.setCurrentHour(mStartHour != -1 ? mStartHour : Integer.parseInt(time.split("-")[0]));
        timePicker.setCurrentMinute(mStartHour != -1 ? mStartMin : Integer.parseInt(time.split("-")[1]));
        // The end picker is preset only when an end time already exists; otherwise it keeps its
        // own default.
        if (mEndHour != -1) {
            rail_end_time_picker.setCurrentHour(mEndHour);
            rail_end_time_picker.setCurrentMinute(mEndMin);
        }
        timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {

            @Override
            public void onTimeChanged(TimePicker view, int hourOfDay,
                                      int minute) {
                mStartHour = hourOfDay;
                mStartMin = minute;
            }
        });
        rail_end_time_picker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
                mEndHour = hourOfDay;
                mEndMin = minute;
            }
        });
        // The custom view is set after show(), because an AlertDialog installs its own content
        // when it is first shown and would replace a view set earlier.
        mModifyDialog = new AlertDialog.Builder(this).create();
        mModifyDialog.show();
        mModifyDialog.getWindow().setContentView(view);
    }

    /**
     * Accepts only a window that ends later on the same day. Start 08:30 with end 09:00 passes;
     * end 08:30 or 07:59 shows the error dialog and leaves the dialog open.
     */
    private void handlerTimerPickerConfirm() {
        SimpleDateFormat format = new SimpleDateFormat("HH-mm", Locale.getDefault());

        if (mStartHour == -1) {
            Dialog commonDialog = DialogUtil.showCommonDialog(this, "请选择开始时间");
            commonDialog.show();
            return;
        }

        // End picker untouched: fall back to the current time
        if (mEndHour == -1) {
            String time = format.format(new Date());
            mEndHour = Integer.parseInt(time.split("-")[0]);
            mEndMin = Integer.parseInt(time.split("-")[1]);
        }

        // Hours are compared first, and minutes only when the hours are equal; together these
        // reject any end at or before the start.
        if (mEndHour < mStartHour) {
            Dialog commonDialog = DialogUtil.showCommonDialog(this, "结束时间必须大于开始时间");
            commonDialog.show();
            return;
        }

        if (mEndHour == mStartHour && (mEndMin <= mStartMin)) {
            Dialog commonDialog = DialogUtil.showCommonDialog(this, "结束时间必须大于开始时间");
            commonDialog.show();
            return;
        }


        cancleDialog();
    }

    /**
     * Pads each part to two digits, so start 8:05 and end 17:30 display as "08:05-17:30". The
     * resulting strings are what reviewData and mapRailIntent use. It then closes the time dialog
     * and is reached only after validation.
     */
    private void cancleDialog() {
        if (mStartHour < 10) {
            mStartHourString = "0" + mStartHour;
        } else {
            mStartHourString = mStartHour + "";
        }
        if (mEndHour < 10) {
            mEndHourString = "0" + mEndHour;
        } else {
            mEndHourString = mEndHour + "";
        }
        if (mEndMin < 10) {
            mEndMinString = "0" + mEndMin;
        } else {
            mEndMinString = mEndMin + "";
        }
        if (mStartMin < 10) {
            mStartMinString = "0" + mStartMin;
        } else {
            mStartMinString = mStartMin + "";
        }
        mTimeView.setText(mStartHourString + ":" + mStartMinString + "-"
                + mEndHourString + ":" + mEndMinString);
        mModifyDialog.cancel();
    }

    /**
     * rail_add_time_complete is inside the time dialog's layout; its listener is set in
     * showTimePicker, not in onCreate.
     */
    @Override
    public void widgetClick(View v) {
        switch (v.getId()) {
            case R.id.rail_add_back:
                this.finish();
                break;
            case R.id.rail_add_time_layout:
                showTimePicker();
                break;
            case R.id.rail_add_cycle_layout:
                cycleIntent();
                break;
            case R.id.rail_add_time_complete:
                handlerTimerPickerConfirm();
                break;
            case R.id.rail_add_map_button:
                reviewData();
                break;
            case R.id.rail_add_mode_layout:
                // The popup calls back into circle() or polygon() through the listener registered
                // in initData.
                mRailUtils.showModeSelect(this, parentView);
                break;
            default:
                break;
        }

    }

    /**
     * Clearing the singleton's cycle map means the next time this screen opens, it starts with no
     * selected days. The unregister call matches the registration in initData.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        SirunAppAplication.getInstance().setmCycleDomans(null);
        unregisterReceiver(receiver);
        mMapView.onDestroy();

        if (null != locationClient) {
            locationClient.onDestroy();
            locationClient = null;
        }
    }

    /**
     * Radius mode shows the scope input, which reviewData then requires and range-checks.
     */
    @Override
    public void circle() {
        mMode = 1;
        mRailScopeLayout.setVisibility(View.VISIBLE);
        mModeView.setText("半径模式");
    }

    /**
     * In polygon mode the scope field is hidden, and reviewData and mapRailIntent skip the radius.
     */
    @Override
    public void polygon() {
        mMode = 2;
        mRailScopeLayout.setVisibility(View.GONE);
        mModeView.setText("多边形模式");
    }

    @Override
    public void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mMapView.onSaveInstanceState(outState);
    }

    /**
     * Converts the saved polygon points to LatLng in list order, adds a translucent polygon, and
     * centres the camera at zoom 10 on the first vertex.
     */
    private void drawFence() {
        List<LatLng> mLatLngs = new ArrayList<LatLng>();
        for (int i = 0; i < mRailDomain.getFencePolygons().size(); i++) {
            PositionDomain mPositionDomain = mRailDomain.getFencePolygons().get(i);
            mLatLngs.add(new LatLng(mPositionDomain.getLatitude(), mPositionDomain.getLongitude()));
        }
        PolygonOptions mPolygonOptions = new PolygonOptions();
        mPolygonOptions.addAll(mLatLngs);

        mAmap.addPolygon(mPolygonOptions.strokeWidth(25)
                .strokeColor(Color.argb(50, 3, 125, 0))
                .fillColor(Color.argb(50, 55, 155, 74)));
        CameraUpdate mCameraUpdate = CameraUpdateFactory.newLatLngZoom(mLatLngs.get(0), 10);
        mAmap.moveCamera(mCameraUpdate);
    }

    /**
     * Centres the camera at zoom 10 on the saved fence centre and draws a translucent circle
     * there.
     */
    private void drawCircle() {
        double mLatitude = mRailDomain.getFenceCenter().getLatitude();
        double mLongitude = mRailDomain.getFenceCenter().getLongitude();

        CameraUpdate mCameraUpdate = CameraUpdateFactory.newLatLngZoom(new LatLng(mLatitude, mLongitude), 10);
        mAmap.moveCamera(mCameraUpdate);
        DLog.e("mLatitude" + mLatitude + "mLongitude" + mLongitude);
        // Radius is stored in kilometres, the map expects metres
        mAmap.addCircle(new CircleOptions().center(new LatLng(mLatitude, mLongitude))
                .radius(mRailDomain.getFenceRadii() * 1000)
                .strokeColor(Color.argb(50, 3, 125, 0)).fillColor(Color.argb(50, 55, 155, 74))
                .strokeWidth(25));
    }

}
