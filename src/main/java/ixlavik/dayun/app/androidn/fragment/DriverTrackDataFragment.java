/*
 * Shows one trip's summary (date, start and end places and times, distance, duration, average
 * speed, fuel, a map thumbnail and a score beside its history average) using data read from the
 * host activity, which is cast to DriverTrackDetailManager. initData chooses the source from the
 * vehicle brand held by the application. An empty brand, or any brand but the one literal it
 * checks, uses a DriverTripDomain and fetches the score over HTTP behind a loading dialog. The
 * matching brand uses a UBITripDomain that already carries its level. Both paths end in
 * initViewLayout, which sizes two overlay images from mScore and mAverageScore once the bars have
 * been measured.
 */
package ixlavik.dayun.app.androidn.fragment;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import ixlavik.dayun.app.androidn.R;
import ixlavik.dayun.app.androidn.activity.DriverTrackDetailManager;
import ixlavik.dayun.app.androidn.base.SirunAppAplication;
import ixlavik.dayun.app.androidn.config.Urls;
import ixlavik.dayun.app.androidn.domian.DriverTripDomain;
import ixlavik.dayun.app.androidn.domian.UBITripDomain;
import ixlavik.dayun.app.androidn.domian.UserVehicleInfo;
import ixlavik.dayun.app.androidn.http.AsyncHttpResponseHandler;
import ixlavik.dayun.app.androidn.log.DLog;
import ixlavik.dayun.app.androidn.utils.CommonUtils;
import ixlavik.dayun.app.androidn.utils.DensityUtils;
import ixlavik.dayun.app.androidn.utils.PrefHelper;
import ixlavik.dayun.app.androidn.utils.SirunHttpClient;
import ixlavik.dayun.app.androidn.widget.RoundProgressBar;
import ixlavik.dayun.app.androidn.widget.SpringProgressView;

import org.apache.http.Header;

/**
 * 行程数据跟踪
 */
public class DriverTrackDataFragment extends Fragment {

    private TextView mDateView;

    /**
     * Current trip score on a 0 to 100 scale, matching the ring's max. It stays 0 until a response
     * or the UBI level sets it.
     */
    private int mScore;

    /**
     * Overlay drawn over the full current-score bar; its width is set to the unearned share of the
     * bar.
     */
    private ImageView mCurScoreView;

    private ImageView mPastScoreView;

    /**
     * Container whose measured width and height size both overlays, the past one included.
     */
    private FrameLayout mCurLayout;

    private SpringProgressView mCurSpringView;

    private SpringProgressView mPastSpringView;

    private ImageView mMapView;

    private TextView mStartView;
    private TextView mStartTimeView;

    private TextView mEndView;
    private TextView mEndTimeView;

    private TextView mKmView;

    private TextView mDriverTimeView;

    private TextView mSpeedView;
    private TextView mOilView;
    private TextView mPriceView;

    private TextView mAvgOilView;
    private TextView mAvgPriceView;

    /**
     * History average score, read from the response's "average" field or the UBI history level.
     */
    private int mAverageScore;

    private TextView mCurScoreTextView;
    private TextView mPastScoreTextView;

    /**
     * Host activity cast in onCreate; every trip read goes through it.
     */
    private DriverTrackDetailManager mDeatilManager;

    private DriverTripDomain mTripDomain;

    private UBITripDomain mUbiTripDomain;

    private TextView mScoreView;

    private RoundProgressBar mRoundProgressBar;

    private DisplayImageOptions options;
    private ImageLoader imageLoader;

    /**
     * Created in onCreate and shown only on the score-request path. It is cancelled on either
     * callback and dismissed in onDestroyView.
     */
    private Dialog mLoadingDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host must implement DriverTrackDetailManager, otherwise this cast throws
        // ClassCastException when the fragment is created.
        mDeatilManager = (DriverTrackDetailManager) getActivity();
        // Built here, before onCreateView runs initData, so sendScoreRequest always has a dialog
        // to show.
        mLoadingDialog = CommonUtils.createLoadingDialog(getActivity(), "请稍等.....");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so the container is ignored and the layout root's layout
        // attributes are not resolved against it.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.driver_track_data, null);
        initView(view);
        return view;
    }

    /**
     * Binds every view first, then sets bar ranges, then runs initData. The data code writes into
     * these fields, so it must come after the lookups.
     */
    private void initView(View view) {
        mRoundProgressBar = (RoundProgressBar) view.findViewById(R.id.track_data_roundbar);
        // A 6dp ring stroke converted to pixels for the current screen density.
        mRoundProgressBar.setRoundWidth(DensityUtils.dip2px(getActivity(), 6.0F));
        mCurScoreView = (ImageView) view.findViewById(R.id.track_data_score_cur_surplus);
        mPastScoreView = (ImageView) view.findViewById(R.id.track_data_score_past_surplus);
        mCurSpringView = (SpringProgressView) view.findViewById(R.id.track_data_score_cur);
        mPastSpringView = (SpringProgressView) view.findViewById(R.id.track_data_score_past);
        mCurLayout = (FrameLayout) view.findViewById(R.id.track_data_score_cur_layout);
        mStartView = (TextView) view.findViewById(R.id.track_data_start);
        mStartTimeView = (TextView) view.findViewById(R.id.track_data_start_time);
        mEndView = (TextView) view.findViewById(R.id.track_data_end);
        mEndTimeView = (TextView) view.findViewById(R.id.track_data_end_time);
        mCurScoreTextView = (TextView) view.findViewById(R.id.track_data_cur_score);
        mPastScoreTextView = (TextView) view.findViewById(R.id.track_data_past_score);
        mKmView = (TextView) view.findViewById(R.id.track_data_driver_km);
        mDriverTimeView = (TextView) view.findViewById(R.id.track_data_driver_time);
        mSpeedView = (TextView) view.findViewById(R.id.track_data_avg_speed);
        mOilView = (TextView) view.findViewById(R.id.track_data_oil);
        mDateView = (TextView) view.findViewById(R.id.track_data_date);

        mMapView = (ImageView) view.findViewById(R.id.track_data_map);
        mScoreView = (TextView) view.findViewById(R.id.track_data_score);

        // Both spring bars are drawn full (100 of 100). The visible score comes from the overlays
        // that initViewLayout sizes to cover the unearned part.
        mCurSpringView.setMaxCount(100.0F);
        mCurSpringView.setCurrentCount(100.0F);
        mPastSpringView.setMaxCount(100.0F);
        mPastSpringView.setCurrentCount(100.0F);
        // With max 100, setProgress(score) fills the ring in proportion, e.g. 82 gives 82%.
        mRoundProgressBar.setMax(100);
        initData();
    }

    private void initData() {
        imageLoader = ImageLoader.getInstance();
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new RoundedBitmapDisplayer(44))
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                .build();
        // Vehicle info comes from the application singleton and must be non-null, because getBrand
        // is called on it directly.
        UserVehicleInfo vehicleInfo = SirunAppAplication.getInstance().getmVehicleInfo();
        if (TextUtils.isEmpty(vehicleInfo.getBrand()) || !"T600".equals(vehicleInfo.getBrand())) {
            mTripDomain = mDeatilManager.getmTripDomain();
            // Falls back to an empty domain so the getters below have an object, and the score
            // request uses that object's trip id.
            if (mTripDomain == null) {
                mTripDomain = new DriverTripDomain();
            }
            // The request runs asynchronously. Its callback writes the score views later, after
            // the trip fields below have been filled.
            sendScoreRequest();
            imageLoader = ImageLoader.getInstance();
            options = new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .considerExifParams(true)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .displayer(new RoundedBitmapDisplayer(44))
                    .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                    .build();
            String startTime = mTripDomain.getStartTime();

            String startTimeStr = "";
            String endTimeStr = "";
            if (!TextUtils.isEmpty(startTime)) {
                // The start time must hold a date part and a time part separated by a space, e.g.
                // "<date> 08:15:30" shows the date and "08:15". A time shorter than five
                // characters makes substring throw.
                String[] split = startTime.split(" ");
                String datTime = split[0];
                mDateView.setText(datTime);
                String time = split[1];
                // The full time-of-day is kept for the duration below, while only hours and
                // minutes are displayed.
                startTimeStr = time;
                mStartTimeView.setText(time.substring(0, 5).toString());
            }
            mStartView.setText(mTripDomain.getStartAdress());

            String endTime = mTripDomain.getEndTime();
            if (!TextUtils.isEmpty(endTime)) {
                String[] split = endTime.split(" ");
                String time = split[1];
                endTimeStr = time;
                mEndTimeView.setText(time.substring(0, 5).toString());
            }
            mEndView.setText(mTripDomain.getStopAdress());

            // Odometers are divided by 1000 for km, e.g. 12000 and 15500 give "3.5km". The double
            // is printed unrounded.
            if (!TextUtils.isEmpty(mTripDomain.getStartOdometer()) && !TextUtils.isEmpty(mTripDomain.getEndOdometer())) {
                double startOmeter = Double.parseDouble(mTripDomain.getStartOdometer());
                double endOmeter = Double.parseDouble(mTripDomain.getEndOdometer());
                mKmView.setText(((endOmeter - startOmeter) / 1000.0F) + "km");
            }
            // Duration is computed only when both times exist, as the difference of their
            // timeChangeSecond values. Only the time-of-day parts enter it, not the dates.
            if (!TextUtils.isEmpty(endTimeStr) && !TextUtils.isEmpty(startTimeStr)) {
                String spanTime = CommonUtils.secondChangHM(CommonUtils.timeChangeSecond(endTimeStr)
                        - CommonUtils.timeChangeSecond(startTimeStr));
                mDriverTimeView.setText(spanTime);
            } else {
                mDriverTimeView.setText("--分");
            }
            // Missing values show dashes with the unit, so the row keeps its shape.
            if (!TextUtils.isEmpty(mTripDomain.getAverageSpeed())) {
                mSpeedView.setText(mTripDomain.getAverageSpeed() + "KM/H");
            } else {
                mSpeedView.setText("--KM/H");
            }
            if (!TextUtils.isEmpty(mTripDomain.getAverageFuelConsumption())) {
                mOilView.setText(mTripDomain.getAverageFuelConsumption() + "L");
            } else {
                mOilView.setText("--L");
            }

            // The thumbnail URL is built from the base URL, the user id in preferences and the
            // trip id, then loaded with the rounded, cached options.
            String imgPath = Urls.WEB_ULR + "vehicles/" + PrefHelper.getUserId(SirunAppAplication.getInstance()) + "/" + mTripDomain.getTripId() + "/tripThumbnail";
            DLog.e("pic-url===" + imgPath);
            imageLoader.displayImage(imgPath, mMapView, options);

        } else {
            // The UBI trip brings its own level, so no score request or dialog is used. The level
            // and the history level must parse as integers, and both times must contain a space.
            mUbiTripDomain = mDeatilManager.getmUbiTripDomain();
            // Both UBI times must contain a space, and their time parts must have at least five
            // characters, or split or substring throws here.
            String[] tarTime = mUbiTripDomain.getStartTimes().split(" ");
            mDateView.setText(tarTime[0]);
            mStartView.setText(mUbiTripDomain.getStartStreet());
            mStartTimeView.setText(tarTime[1].substring(0, 5).toString());
            String[] arrTime = mUbiTripDomain.getEndTimes().split(" ");
            mEndTimeView.setText(arrTime[1].substring(0,5).toString());
            mEndView.setText(mUbiTripDomain.getEndStreet());
            // The level is parsed for the ring and again into mScore. A non-numeric level throws
            // NumberFormatException.
            mRoundProgressBar.setProgress(Integer.parseInt(mUbiTripDomain.getLevel()));
            mScore = Integer.parseInt(mUbiTripDomain.getLevel());
            mAverageScore = Integer.parseInt(mUbiTripDomain.getHistoryLevel());
            // The pre-draw listener reads mScore and mAverageScore when it fires, so both are
            // assigned before it is registered.
            initViewLayout();
            mScoreView.setText(mUbiTripDomain.getLevel());
            mCurScoreTextView.setText(mUbiTripDomain.getLevel());
            mPastScoreTextView.setText(mUbiTripDomain.getHistoryLevel());
            mKmView.setText(mUbiTripDomain.getDriverMileage()+"km");
            mDriverTimeView.setText(mUbiTripDomain.getDriverTime()+"分钟");
            mSpeedView.setText(mUbiTripDomain.getAverageSpeed()+"KM/H");
            mOilView.setText(mUbiTripDomain.getFuel()+"L");
            // The UBI trip supplies its own image URL, and it is loaded with the same rounded
            // options.
            imageLoader.displayImage(mUbiTripDomain.getImgUrl(), mMapView, options);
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

    @Override
    public void onDestroyView() {
        // Closes a still-visible loading dialog when the view goes, so it does not outlive the
        // fragment's UI.
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
        super.onDestroyView();
    }

    /**
     * Shows the dialog and then GETs drivescore/score/{tripId}. Success and failure both cancel it
     * and end in setScoreData, so a failure displays whatever the scores already hold, 0 by
     * default.
     */
    private void sendScoreRequest() {
        mLoadingDialog.show();
        SirunHttpClient.getUrl(Urls.WEB_ULR + "drivescore/score/" + mTripDomain.getTripId(), new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                String result = new String(s);
                handleScoreResultString(result);
            }

            @Override
            public void onFailure(Throwable error, String content) {
                mLoadingDialog.cancel();
                setScoreData();
            }
        });
    }

    /**
     * The "success" field is cast to Integer and must equal 0 for the scores to be taken. For any
     * other value the scores keep their old values but are still displayed. Example:
     * {"success":0,"score":82,"average":75} shows 82 on the ring and texts, 75 as the past score,
     * and overlays covering 18% and 25% of the bar.
     */
    private void handleScoreResultString(String result) {
        mLoadingDialog.cancel();
        DLog.e(result);
        JSONObject jsonObject = (JSONObject) JSON.parse(result);
        if ((Integer) jsonObject.get("success") == 0) {
            int mark = jsonObject.getInteger("score");
            mScore = mark;
            mAverageScore = jsonObject.getInteger("average");
        }
        setScoreData();
    }

    /**
     * Pushes mScore into the big text, the ring and the current label, and mAverageScore into the
     * past label, then resizes the overlays.
     */
    private void setScoreData() {
        mScoreView.setText(mScore + "");
        mRoundProgressBar.setProgress(mScore);
        mCurScoreTextView.setText(mScore + "");
        mPastScoreTextView.setText(mAverageScore + "");
        initViewLayout();
    }

    /**
     * getWidth is 0 until layout, so the sizing waits for the first pre-draw, when mCurLayout has
     * been measured.
     */
    private void initViewLayout() {
        ViewTreeObserver curViewTree = mCurLayout.getViewTreeObserver();
        curViewTree.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

            @Override
            public boolean onPreDraw() {
                // 按未得分比例设置遮罩宽度
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mCurScoreView.getLayoutParams();
                // The unearned share times the container width, e.g. score 82 and width 500px
                // gives (18 / 100.0) * 500 = 90px.
                params.width = (int) ((100 - mScore) / 100.0 * mCurLayout.getWidth());
                params.height = mCurLayout.getHeight();
                mCurScoreView.setLayoutParams(params);
                FrameLayout.LayoutParams pastParams = (FrameLayout.LayoutParams) mPastScoreView.getLayoutParams();
                // Also uses mCurLayout's width and height, so the past bar is sized as if it had
                // the same dimensions as the current one.
                pastParams.width = (int) ((100 - mAverageScore) / 100.0 * mCurLayout.getWidth());
                pastParams.height = mCurLayout.getHeight();
                mPastScoreView.setLayoutParams(pastParams);
                // Sized once: kept registered, the new layout params would ask for another frame
                // before every draw, for ever. Returning true lets the frame proceed.
                mCurLayout.getViewTreeObserver().removeOnPreDrawListener(this);
                return true;
            }
        });
    }
}
