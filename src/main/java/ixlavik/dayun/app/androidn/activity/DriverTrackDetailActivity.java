/*
 * Shows one trip passed in as the serializable "trip" extra: date, start and end times and
 * addresses, distance, duration, average speed, fuel use and a map thumbnail. All work runs once,
 * from initWidget through initView to initData. The map is loaded by Universal Image Loader from a
 * server URL built from the user id and the trip id, with rounded corners and memory and disk
 * caching. Any click on the back layout closes the screen.
 */
package ixlavik.dayun.app.androidn.activity;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import ixlavik.dayun.app.androidn.R;
import ixlavik.dayun.app.androidn.base.BaseActivity;
import ixlavik.dayun.app.androidn.base.SirunAppAplication;
import ixlavik.dayun.app.androidn.config.Urls;
import ixlavik.dayun.app.androidn.domian.DriverTripDomain;
import ixlavik.dayun.app.androidn.log.DLog;
import ixlavik.dayun.app.androidn.utils.CommonUtils;
import ixlavik.dayun.app.androidn.utils.PrefHelper;

/**行程详情*/
public class DriverTrackDetailActivity extends BaseActivity{
	
	private LinearLayout mBackLayout;
	private TextView mDateView;
	private TextView mStartView;
	private TextView mEndView;
	private TextView mKmView;
	private TextView mTravelTimeView;
	private TextView mSpeedView;
	private TextView mOilView;
	private TextView mStartTimeView;
	private TextView mEndTimeView;
	private DisplayImageOptions options;//图片缓存配置
	private ImageLoader imageLoader;
	private DriverTripDomain mTripDomain;
	private ImageView mMapView;

	@Override
	public void initWidget() {
		setContentView(R.layout.driver_track_data_detail);
		initView();
	}

	private void initView() {
		mStartView = (TextView) findViewById(R.id.track_data_start);
		mStartTimeView = (TextView) findViewById(R.id.track_data_start_time);
		mEndView = (TextView) findViewById(R.id.track_data_end);
		mEndTimeView = (TextView) findViewById(R.id.track_data_end_time);
		mDateView = (TextView) findViewById(R.id.track_data_date);
		mKmView = (TextView) findViewById(R.id.track_data_driver_km);
		mTravelTimeView = (TextView) findViewById(R.id.track_data_driver_time);
		mSpeedView = (TextView) findViewById(R.id.track_data_avg_speed);
		mOilView = (TextView) findViewById(R.id.track_data_oil);
		mMapView = (ImageView) findViewById(R.id.track_data_map);
		mBackLayout = (LinearLayout) findViewById(R.id.track_data_back);
		mBackLayout.setOnClickListener(this);
		initData();
	}
	private void initData() {
		imageLoader = ImageLoader.getInstance();
		options = new DisplayImageOptions.Builder()
		.cacheInMemory(true)// 内存缓存
		.cacheOnDisk(true)// 磁盘缓存
		.considerExifParams(true)// 是否考虑JPEG图像EXIF参数（旋转，翻转）
		.bitmapConfig(Bitmap.Config.RGB_565)
		.displayer(new RoundedBitmapDisplayer(44)) // 设置成圆角图片
		.imageScaleType(ImageScaleType.EXACTLY_STRETCHED) // 图片缩放模式
		.build();

		// Without the extra an empty domain object is used, so the text fields stay unset and the
		// placeholder texts are shown.
		mTripDomain = (DriverTripDomain) getIntent().getSerializableExtra("trip");
		if (mTripDomain == null) {
			mTripDomain = new DriverTripDomain();
		}
		String startTime = mTripDomain.getStartTime();
		String startHour = "";
		if (!TextUtils.isEmpty(startTime)) {
			// Expects "date time" with a space, such as "yyyy-MM-dd HH:mm:ss". The part before the
			// space becomes the date, and the first five characters of the time give "HH:mm". A
			// value without a space or with a shorter time would throw.
			String[] date = startTime.split(" ");
			mDateView.setText(date[0]);
			startHour = date[1];
			mStartTimeView.setText(startHour.substring(0, 5).toString());
		}
		mStartView.setText(mTripDomain.getStartAdress());
		String endHour = "";
		String endTime = mTripDomain.getEndTime();
		if (!TextUtils.isEmpty(endTime)) {
			endHour = endTime.split(" ")[1];
			mEndTimeView.setText(endHour.substring(0, 5).toString());
		}
		mEndView.setText(mTripDomain.getStopAdress());
		if (!TextUtils.isEmpty(mTripDomain.getStartOdometer()) && !TextUtils.isEmpty(mTripDomain.getEndOdometer())) {
			// The distance is the odometer difference divided by 1000. For example, 12000 and
			// 15500 give "3.5km".
			double startKm = Double.parseDouble(mTripDomain.getStartOdometer());
			double endKm = Double.parseDouble(mTripDomain.getEndOdometer());
			mKmView.setText((endKm - startKm) / 1000 + "km");
		}
		if (!TextUtils.isEmpty(endHour) && !TextUtils.isEmpty(startHour)) {
			// Only the time-of-day parts are compared and the date parts are ignored. The
			// difference in seconds is formatted by secondChangHM.
			mTravelTimeView.setText(CommonUtils.secondChangHM(CommonUtils.timeChangeSecond(endHour) - CommonUtils.timeChangeSecond(startHour)));
		} else {
			mTravelTimeView.setText("--分");
		}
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
		// Builds the thumbnail URL as vehicles/{userId}/{tripId}/tripThumbnail under the web base
		// URL.
		String url = Urls.WEB_ULR + "vehicles/" + PrefHelper.getUserId(SirunAppAplication.getInstance()) + "/" + mTripDomain.getTripId() + "/tripThumbnail";
		DLog.e("pic-url===" + url);
		imageLoader.displayImage(url, mMapView, options);
	}

	/**
	 * The back layout is the only view given this listener, so every click here finishes the
	 * activity.
	 */
	@Override
	public void widgetClick(View v) {
		this.finish();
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
