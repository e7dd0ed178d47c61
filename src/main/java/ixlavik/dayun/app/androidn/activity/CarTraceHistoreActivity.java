/*
 * Shows a vehicle's trip history for a time range picked either from three preset tabs (today,
 * this week, this month) or as a custom start and end day on a CalendarView. Every range ends in
 * sendTripDataRequest, which posts it as startTime/stopTime to the user's and vehicle's
 * historyTrips endpoint. handleDriverDataResultString then parses the reply with fastjson, and
 * setDataToView builds a fresh list adapter. The shared tripDomains field feeds both that adapter
 * and the item-click handler, which opens UbiDriverDetailActivity for the tapped trip. Checking
 * the first tab during setup sends the first request, for today.
 */
package ixlavik.dayun.app.androidn.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.haibin.calendarview.Calendar;
import com.haibin.calendarview.CalendarView;

import ixlavik.dayun.app.androidn.R;
import ixlavik.dayun.app.androidn.adapter.CarTraceHistoryAdapter;
import ixlavik.dayun.app.androidn.adapter.DriverTrackAdapter;
import ixlavik.dayun.app.androidn.base.BaseActivity;
import ixlavik.dayun.app.androidn.base.SirunAppAplication;
import ixlavik.dayun.app.androidn.config.Urls;
import ixlavik.dayun.app.androidn.domian.DriverTripDomain;
import ixlavik.dayun.app.androidn.domian.DriverTripDomain3;
import ixlavik.dayun.app.androidn.domian.UserInfo;
import ixlavik.dayun.app.androidn.domian.UserVehicleInfo;
import ixlavik.dayun.app.androidn.http.AsyncHttpResponseHandler;
import ixlavik.dayun.app.androidn.log.DLog;
import ixlavik.dayun.app.androidn.utils.AddRequestHeader;
import ixlavik.dayun.app.androidn.utils.CommonUtils;
import ixlavik.dayun.app.androidn.utils.SirunHttpClient;
import ixlavik.dayun.app.androidn.widget.CustomHScrollView;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;

public class CarTraceHistoreActivity extends BaseActivity implements View.OnClickListener {
    /***********************************数据***************************************/
    private List<DriverTripDomain> tripDomains;
    private Dialog mLoadingDialog;
    private String myStartTime; // 开始搜索时间
    /**
     * Set together with myStartTime when a start day is picked, and cleared with it when the tabs
     * are shown again; submit needs both non-null and compares the millis of the two Calendars.
     */
    private Calendar myStartCalendar;
    private String myEndTime; // 结束搜索时间
    private Calendar myEndCalendar;
    /**
     * Set by tapping a date field before the calendar opens; any value other than 1 makes a picked
     * day fill the end fields.
     */
    private int selectTime; // 1 开始时间，2 结束时间
    private String startData = "";
    private String endData = "";
    /***********************************数据***************************************/

    /***********************************控件相关***************************************/
    private LinearLayout mBackLayout;
    private ListView mListView;
    private DriverTrackAdapter mTrackAdapter;
    private CarTraceHistoryAdapter mAdapter;

    private RadioGroup mRadioGroup;
    /**
     * Left edge, in pixels, where the tab underline last came to rest; the next animation starts
     * here, so the line slides from the previous tab rather than from its layout position.
     */
    private int currentIndicatorLeft = 0;
    private LayoutInflater mInflater;
    /**
     * A third of the screen width, used both for the underline and for each of the three tab
     * buttons, so the underline spans exactly one tab.
     */
    private int mIndicatorWidth;
    private ImageView mLineView;
    private TextView mTxt_carlay;
    private TextView mTxt_year_month;

    /***********************************日期布局相关***************************************/
    private CalendarView mCalendarView;
    private LinearLayout llSelectTimeParent;
    private TextView tvStartTime;
    private TextView tvEndTime;
    private LinearLayout llCalendar;
    private TextView tvYear;
    private TextView tvMonth;
    private TextView tvCalendarCancel;
    private TextView tvSubmit;
    private Calendar nowCalendar;
    /***********************************日期布局相关***************************************/

    private CustomHScrollView customHScrollView;
    /***********************************控件相关***************************************/

    @Override
    public void initWidget() {
        setContentView(R.layout.car_trace_history);
        initView();
    }


    /**
     * Looks up all views and attaches the click listener, creates the loading dialog, then runs
     * initData, which also builds the tabs and fires the first request, and finally installs the
     * calendar listeners.
     */
    private void initView() {
        mBackLayout = (LinearLayout) findViewById(R.id.maintain_history_back);
        mListView = (ListView) findViewById(R.id.maintain_history_listview);
        mRadioGroup = (RadioGroup) findViewById(R.id.maintain_history_content);
        mLineView = (ImageView) findViewById(R.id.maintain_history_indicator);
        mTxt_carlay = (TextView) findViewById(R.id.txt_carlay);
        mTxt_year_month = (TextView) findViewById(R.id.txt_year_month);
        mCalendarView = (CalendarView) findViewById(R.id.calendarView);

        customHScrollView = (CustomHScrollView) findViewById(R.id.maintain_history_scrollview);
        llSelectTimeParent = (LinearLayout) findViewById(R.id.llSelectTimeParent);
        tvStartTime = (TextView) findViewById(R.id.tvStartTime);
        tvEndTime = (TextView) findViewById(R.id.tvEndTime);
        llCalendar = (LinearLayout) findViewById(R.id.llCalendar);
        tvYear = (TextView) findViewById(R.id.tvYear);
        tvMonth = (TextView) findViewById(R.id.tvMonth);
        tvCalendarCancel = (TextView) findViewById(R.id.tvCalendarCancel);
        tvSubmit = (TextView) findViewById(R.id.tvSubmit);

        mTxt_carlay.setOnClickListener(this);
        mBackLayout.setOnClickListener(this);

        tvStartTime.setOnClickListener(this);
        tvEndTime.setOnClickListener(this);
        tvCalendarCancel.setOnClickListener(this);
        tvSubmit.setOnClickListener(this);

        // One dialog instance is reused for every request: sendTripDataRequest shows it and both
        // response callbacks cancel it.
        mLoadingDialog = CommonUtils.createLoadingDialog(CarTraceHistoreActivity.this, "请稍等.....");

        initData();
        initCalendarView();
    }

    /**
     * initCategoryParams runs first, so the first tab is checked and its request sent before
     * tripDomains and the adapter below are created; the list starts with an empty tripDomains.
     */
    private void initData() {
        initCategoryParams();
        tripDomains = new ArrayList<>();
        mTrackAdapter = new DriverTrackAdapter();
        mTrackAdapter.setTripDomains(tripDomains);
        mListView.setAdapter(mTrackAdapter);
        // Reads the tripDomains field at click time, so after handleDriverDataResultString
        // replaces it, positions map onto the new list, which is the one the current adapter
        // shows.
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SirunAppAplication application = SirunAppAplication.getInstance();
                UserVehicleInfo userVehicleInfo = application.getmVehicleInfo();
                Intent intent = new Intent(getApplicationContext(), UbiDriverDetailActivity.class);
                Bundle bundle = new Bundle();
                // The detail screen gets the trip id under journeyId and the whole trip object
                // under trip_domain; the cast needs DriverTripDomain to be Serializable.
                bundle.putSerializable("journeyId", tripDomains.get(position).getTripId());
                bundle.putSerializable("trip_domain", (Serializable) tripDomains.get(position));
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
    }

    private void initCategoryParams() {
        DisplayMetrics outMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
        // On a 1080-pixel-wide screen this gives 360 pixels per tab and for the underline.
        mIndicatorWidth = outMetrics.widthPixels / 3;
        ViewGroup.LayoutParams cursor_Params = mLineView.getLayoutParams();
        cursor_Params.width = mIndicatorWidth;// 初始化滑动下标的宽
        mLineView.setLayoutParams(cursor_Params);
        mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Tab ids equal their child index, as set in initCategoryData, so checkedId both picks the
        // child to slide under and selects the case below. clearCheck reports -1, for which
        // getChildAt returns null, so no animation and no request happen then.
        mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (mRadioGroup.getChildAt(checkedId) != null) {
                    TranslateAnimation animation = new TranslateAnimation(
                            currentIndicatorLeft,
                            ((RadioButton) mRadioGroup.getChildAt(checkedId)).getLeft(),
                            0f, 0f);
                    animation.setInterpolator(new LinearInterpolator());
                    animation.setDuration(100);
                    animation.setFillAfter(true);
                    mLineView.startAnimation(animation);
                    currentIndicatorLeft = ((RadioButton) mRadioGroup.getChildAt(checkedId)).getLeft();
                    String end = "";
                    Date d = new Date();
                    // Every preset range starts at 00:00:01 of its first day and ends at the
                    // current moment to the second, in yyyy-MM-dd HH:mm:ss form.
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                    SimpleDateFormat sdff = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    end = sdff.format(d);
                    String number = checkedId + "";
                    String startTime = "";
                    Log.e("xqm", number + "");
                    switch (checkedId) {
                        case 0:
                            startTime = sdf.format(d);
                            startTime += " 00:00:01";
                            break;
                        case 1:
                            // 本周一（周日按一周的第7天计算）
                            java.util.Calendar cd = java.util.Calendar.getInstance();
                            // DAY_OF_WEEK counts Sunday as 1, so subtracting 1 and mapping 0 to 7
                            // gives Monday 1 through Sunday 7. On a Wednesday (4) this gives 3 and
                            // an offset of -2; on a Sunday it gives 7 and -6, back to that week's
                            // Monday.
                            int dayOfWeek = cd.get(java.util.Calendar.DAY_OF_WEEK) - 1;
                            if (dayOfWeek == 0) {
                                dayOfWeek = 7;
                            }
                            int offset1 = 1 - dayOfWeek;
                            cd.add(java.util.Calendar.DATE, offset1);
                            Date monday = cd.getTime();
                            startTime = sdf.format(monday);
                            startTime += " 00:00:01";
                            break;
                        case 2:
                            java.util.Calendar ca = java.util.Calendar.getInstance();
                            // Moves today to the 1st of the current month, keeping the year and
                            // month.
                            ca.set(java.util.Calendar.DAY_OF_MONTH, 1);
                            Date time = ca.getTime();
                            startTime = sdf.format(time);
                            startTime += " 00:00:01";
                            break;
                    }
                    sendTripDataRequest(mLoadingDialog, startTime, end);
                }
            }
        });
        // Called after the listener is set, so checking the first tab here triggers the request
        // for today.
        initCategoryData();

    }

    private void initCategoryData() {
        // Removing old buttons first keeps the ids 0 to 2 unique if this runs again.
        mRadioGroup.removeAllViews();
        String[] txt = {"今日", "本周", "本月"};
        for (int i = 0; i < txt.length; i++) {
            RadioButton rb = (RadioButton) mInflater.inflate(R.layout.sirun_tab_item, null);
            // The id doubles as the child index that onCheckedChanged passes to getChildAt and
            // switches on; changing the order or count of labels changes which range each tab
            // requests.
            rb.setId(i);
            rb.setText(txt[i]);
            rb.setLayoutParams(new ViewGroup.LayoutParams(mIndicatorWidth, ViewGroup.LayoutParams.MATCH_PARENT));
            mRadioGroup.addView(rb);
        }
        ((RadioButton) mRadioGroup.getChildAt(0)).setChecked(true);
    }

    private void initCalendarView() {
        // Keeps the year and month labels above the calendar in step as the user pages between
        // months.
        mCalendarView.setOnMonthChangeListener(new CalendarView.OnMonthChangeListener() {
            @Override
            public void onMonthChange(int year, int month) {
                tvYear.setText(year + "");
                tvMonth.setText(month + "月");
            }
        });
        mCalendarView.setOnCalendarSelectListener(new CalendarView.OnCalendarSelectListener() {
            @Override
            public void onCalendarSelect(Calendar calendar, boolean isClick) {
                if (isClick) {
                    String year = calendar.getYear() + "";
                    String month = calendar.getMonth() + "";
                    String month2 = month;
                    // Month and day are zero-padded for the request string but shown unpadded in
                    // the label; for example, month 3 and day 9 give -03-09 in the time string and
                    // 3月9日 on screen.
                    if (month.length() <= 1) {
                        month2 = "0" + month2;
                    }
                    String day = calendar.getDay() + "";
                    String day2 = day;
                    if (day.length() <= 1) {
                        day2 = "0" + day2;
                    }
                    // A start day is sent from 00:00:01 and an end day up to 23:59:59, so picking
                    // the same day for both covers that whole day.
                    if (selectTime == 1) {
                        myStartCalendar = calendar;
                        myStartTime = year + "-" + month2 + "-" + day2 + " 00:00:01";
                        tvStartTime.setText("" + year + "年" + month + "月" + day + "日");
                    } else {
                        myEndCalendar = calendar;
                        myEndTime = year + "-" + month2 + "-" + day2 + " 23:59:59";
                        tvEndTime.setText("" + year + "年" + month + "月" + day + "日");
                    }
                    // Closing the calendar and scrolling back to the current month matches what
                    // cancel does, so each opening starts from the month that showCalendarParent
                    // labels.
                    llCalendar.setVisibility(View.GONE);
                    llSelectTimeParent.setVisibility(View.VISIBLE);
                    mCalendarView.scrollToCurrent();
                }
            }

            @Override
            public void onCalendarOutOfRange(Calendar calendar) {

            }
        });
        mCalendarView.setOnCalendarInterceptListener(new CalendarView.OnCalendarInterceptListener() {
            @Override
            public boolean onCalendarIntercept(Calendar calendar) {
                // 不允许选择未来的日期
                if (calendar.getTimeInMillis() > System.currentTimeMillis()) {
                    return true;
                }
                return false;
            }

            @Override
            public void onCalendarInterceptClick(Calendar calendar, boolean isClick) {

            }
        });
    }

    @Override
    public void widgetClick(View v) {
        switch (v.getId()) {
            case R.id.tvCalendarCancel:
                llCalendar.setVisibility(View.GONE);
                llSelectTimeParent.setVisibility(View.VISIBLE);
                // As after a pick: the next opening shows the current month, as its labels say.
                mCalendarView.scrollToCurrent();
                break;
            case R.id.tvEndTime:
                selectTime = 2; // 结束时间
                showCalendarParent();
                break;
            case R.id.tvStartTime:
                selectTime = 1; // 开始日期
                showCalendarParent();
                break;
            case R.id.tvSubmit:
                // Each side needs both its string and its Calendar; onCalendarSelect sets them
                // together and the switch back to the tabs clears them together.
                if (TextUtils.isEmpty(myStartTime) || myStartCalendar == null) {
                    showMsg("请选择开始时间");
                } else if (TextUtils.isEmpty(myEndTime) || myEndCalendar == null) {
                    showMsg("请选择结束时间");
                } else {
                    // Compares the picked day Calendars rather than the strings, so equal days
                    // pass and only a start later than the end is refused.
                    if (myStartCalendar.getTimeInMillis() > myEndCalendar.getTimeInMillis()) { // 开始大于结束
                        showMsg("时间范围有误");
                        return;
                    }

                    // differ gives the gap between the two picked days; a value over 60 is refused
                    // with the two-month message, and anything else sends the custom range.
                    int startTime = myEndCalendar.differ(myStartCalendar);
                    if (startTime > 60) {
                        showMsg("只能查询间隔2个月内的行程");
                    } else {
                        sendTripDataRequest(mLoadingDialog, myStartTime, myEndTime);
                    }

                }

                break;
            case R.id.maintain_history_back:
                finish();
                break;
            case R.id.txt_carlay:
                // Switches between the preset tabs and the custom range. Going back to the tabs
                // clears both custom picks and checks the first tab. The check is cleared first so
                // that checking the first tab always sends a new request.
                if (customHScrollView.getVisibility() == View.GONE) {
                    customHScrollView.setVisibility(View.VISIBLE);
                    llSelectTimeParent.setVisibility(View.GONE);
                    llCalendar.setVisibility(View.GONE);
                    mRadioGroup.clearCheck();
                    (((RadioButton) mRadioGroup.getChildAt(0))).setChecked(true);
                    myStartCalendar = null;
                    myStartTime = null;
                    tvStartTime.setText("");

                    myEndCalendar = null;
                    myEndTime = null;
                    tvEndTime.setText("");
                } else {
                    customHScrollView.setVisibility(View.GONE);
                    llSelectTimeParent.setVisibility(View.VISIBLE);
                    llCalendar.setVisibility(View.GONE);
                }
                break;
        }
    }


    /**
     * Swaps the date-field row for the calendar panel. The header labels are set from the view's
     * current year and month, which match the shown month because each pick or cancel scrolls back
     * to it; onMonthChange updates them while paging.
     */
    private void showCalendarParent() {
        llCalendar.setVisibility(View.VISIBLE);
        llSelectTimeParent.setVisibility(View.GONE);

        tvYear.setText(mCalendarView.getCurYear() + "");
        tvMonth.setText(mCalendarView.getCurMonth() + "月");
    }

    /**
     * The parameters shadow the fields of the same names, so the dialog and range used are the
     * caller's. Both the tabs and the submit button send their range through here.
     */
    public void sendTripDataRequest(Dialog mLoadingDialog, String startData, String endData) {
        if (mLoadingDialog != null) {
            mLoadingDialog.show();
        }
        SirunAppAplication application = SirunAppAplication.getInstance();
        UserInfo userInfo = application.getmUserInfo();
        UserVehicleInfo userVehicleInfo = application.getmVehicleInfo();
        Log.e("xqm", "行程请求,Start:" + startData + ",End:" + endData);
        // The user id and the vehicle's VIN become path segments of the request URL.
        String user_id = userInfo.getUserId();
        String user_count = userVehicleInfo.getVin();
        // 添加请求头
        AddRequestHeader.addHeader(SirunHttpClient.getClient(), CarTraceHistoreActivity.this);
        Map<String, String> params = new HashMap<>();
        // The end of the range goes out as stopTime; both values are yyyy-MM-dd HH:mm:ss strings.
        params.put("startTime", startData);
        params.put("stopTime", endData);

        try {
            StringEntity stringEntity = new StringEntity(CommonUtils.mapToJson(params), "UTF-8");
            SirunHttpClient.post(this, Urls.WEB_ULR + "vehicles/" + user_id + "/" + user_count + "/historyTrips", stringEntity, "application/json;charset=utf-8", new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int arg0, Header[] arg1, String arg3) {
                    if (mLoadingDialog != null) mLoadingDialog.cancel();
                    handleDriverDataResultString(new String(arg3));
                }

                @Override
                public void onFailure(Throwable arg0, String arg2) {
                    if (mLoadingDialog != null) mLoadingDialog.cancel();

                }
            });
        } catch (UnsupportedEncodingException e) {
            DLog.e(e.toString());
        }


    }

    /**
     * 处理驾驶数据
     *
     * @param result 服务器返回的数据
     */
    private void handleDriverDataResultString(String result) {
        // Only a result of 1 with a non-empty srresult and a status of OK replaces the list; a
        // non-OK status hides the list, and every other reply leaves the screen as it was.
        DLog.e(result);
        JSONObject json = (JSONObject) JSON.parse(result);
        // The cast needs the result field to be present as an integer in the reply.
        int jsonResult = (int) json.get("result");
        if (jsonResult == 1) {
            String sresult = json.getString("srresult");
            if (!TextUtils.isEmpty(sresult)) {
                DriverTripDomain3 domain3 = JSON.parseObject(sresult, DriverTripDomain3.class);
                if (domain3 != null) {
                    String status = domain3.getServiceStatus().getStatus();
                    if (!TextUtils.isEmpty(status) && status.equals("OK")) {
                        //解析行程
                        tripDomains=domain3.getList();
                        setDataToView();
                    } else {
                        mListView.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    private void setDataToView() {
        // A null or empty list hides the ListView instead of showing an empty adapter.
        if (tripDomains != null && tripDomains.size() > 0) {
            mListView.setVisibility(View.VISIBLE);
            mTrackAdapter = new DriverTrackAdapter();
            mTrackAdapter.setTripDomains(tripDomains);
            mListView.setAdapter(mTrackAdapter);
        } else {
            mListView.setVisibility(View.GONE);
        }
    }


    @Override
    public void onResume() {
        super.onResume();
    }



    @Override
    public void onPause() {
        super.onPause();
    }

}
