/*
 * Shows one driving trip's details in three tabs held in a pager, with the tab buttons built at
 * runtime and an underline indicator that slides under the selected tab. initWidget finds the
 * views, then initCategoryParams sizes the indicator, registers the tab listener and builds the
 * buttons, and only then does initData read the trip from the intent extra "trip" and attach the
 * pager adapter. Which of the two trip fields gets filled depends on the current vehicle's brand,
 * and the fragments read it through the two getters. A tap on the rule icon is passed on to
 * whatever listener was registered through setRuleClickListener.
 */
package ixlavik.dayun.app.androidn.activity;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import ixlavik.dayun.app.androidn.R;
import ixlavik.dayun.app.androidn.base.BaseActivity;
import ixlavik.dayun.app.androidn.base.SirunAppAplication;
import ixlavik.dayun.app.androidn.domian.DriverTripDomain;
import ixlavik.dayun.app.androidn.domian.UBITripDomain;
import ixlavik.dayun.app.androidn.domian.UserVehicleInfo;
import ixlavik.dayun.app.androidn.fragment.DriverTrackDataFragment;
import ixlavik.dayun.app.androidn.fragment.DriverTrackMapFragment;
import ixlavik.dayun.app.androidn.fragment.DriverTrackScoreFragment;
import ixlavik.dayun.app.androidn.widget.MyFragmentViewPager;

import java.util.ArrayList;
import java.util.List;

public class DriverTrackDetailManager extends BaseActivity{
	
	/**
	 * Callback for the rule icon; the activity keeps one listener, and each setRuleClickListener
	 * call replaces the previous one.
	 */
	public interface RuleClickListener{
		public void clickRule();
	}
	
	private MyFragmentViewPager mViewPager;
	private RadioGroup mRadioGroup;
	private ImageView mLineView;
	private LinearLayout mBackLayout;
	private ImageView mRuleView;
	private List<Fragment> mTabPagerList;
	/**
	 * mIndicatorWidth is one third of the screen width, one slot per tab; currentIndicatorLeft is
	 * the x position where the indicator's last animation ended and is the start of the next one.
	 */
	private int mIndicatorWidth,currentIndicatorLeft = 0;
	private LayoutInflater mInflater;
	private RuleClickListener mListener;
	
	/**
	 * initData fills only one of these, chosen by brand, and the other stays null, so callers must
	 * use the getter that matches the vehicle's brand.
	 */
	private DriverTripDomain mTripDomain;
	private UBITripDomain mUbiTripDomain;

	/**
	 * Must run after initWidget has found mViewPager. A brand of "T600" reads the extra as
	 * UBITripDomain; any other brand, and an empty brand, read it as DriverTripDomain.
	 */
	private void initData(){
		UserVehicleInfo vInfo = SirunAppAplication.getInstance().getmVehicleInfo();
		if(!TextUtils.isEmpty(vInfo.getBrand())){
			if("T600".equals(vInfo.getBrand())){
				mUbiTripDomain = (UBITripDomain)getIntent().getSerializableExtra("trip");
			}else{
				mTripDomain = (DriverTripDomain)getIntent().getSerializableExtra("trip");
			}
		}else{
			mTripDomain = (DriverTripDomain)getIntent().getSerializableExtra("trip");
		}
		// The order here must match the button ids 0, 1 and 2 from initCategoryData, because the
		// tab listener uses the checked id directly as the page index.
		mTabPagerList = new ArrayList<Fragment>();
		mTabPagerList.add(new DriverTrackDataFragment());
		mTabPagerList.add(new DriverTrackScoreFragment());
		mTabPagerList.add(new DriverTrackMapFragment());
		// With paging turned off through setPagingEnabled(false), pages change through the tab
		// listener's setCurrentItem calls.
		mViewPager.setPagingEnabled(false);
		mViewPager.setAdapter(new MyPagerAdapter(getSupportFragmentManager()));
        mViewPager.setCurrentItem(0);
        // A limit of 2 keeps both other pages attached from any of the three positions, so
        // switching tabs does not recreate fragments.
        mViewPager.setOffscreenPageLimit(2);
	}
	
	/**
	 * Serves the fixed fragments in mTabPagerList, with each pager position mapping straight to a
	 * list index.
	 */
	private class MyPagerAdapter extends FragmentPagerAdapter{
		public MyPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			return mTabPagerList.size();
		}

		@Override
		public Fragment getItem(int position) {
			return mTabPagerList.get(position);
		}
	}
	
	@Override
	public void initWidget() {
		setContentView(R.layout.driver_track_detail);
		mBackLayout = (LinearLayout)findViewById(R.id.track_detail_back);
		mViewPager = (MyFragmentViewPager)findViewById(R.id.track_detail_pager);
		mRadioGroup = (RadioGroup)findViewById(R.id.track_detail_content);
		mLineView = (ImageView)findViewById(R.id.track_detail_indicator);
		mRuleView = (ImageView)findViewById(R.id.track_detail_rule);
		
		mBackLayout.setOnClickListener(this);
		mRuleView.setOnClickListener(this);
		
		initCategoryParams();
		initData();
	}

	@Override
	public void widgetClick(View v) {
		switch (v.getId()) {
		case R.id.track_detail_back:
			finish();
			break;
		case R.id.track_detail_rule:
			mListener.clickRule();
			break;
		default:
			break;
		}
	}
	
	public DriverTripDomain getmTripDomain() {
		return mTripDomain;
	}
	
	public UBITripDomain getmUbiTripDomain() {
		return mUbiTripDomain;
	}

	/**
	 * With a 1080 px wide screen, the indicator and each tab button are 360 px wide.
	 */
	private void initCategoryParams() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		mIndicatorWidth = dm.widthPixels / 3;
		ViewGroup.LayoutParams param = mLineView.getLayoutParams();
		param.width = mIndicatorWidth;
		mLineView.setLayoutParams(param);
		
		mInflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// initCategoryData gives each button an id equal to its index, so checkedId also
				// works as the child index in this lookup.
				if(mRadioGroup.getChildAt(checkedId) != null){
					// Slides from the last stored left edge to the new button's left edge, for
					// example from 0 to 360 when the second tab is picked on a 1080 px screen.
					// Fill-after keeps the indicator drawn at the end point, because the animation
					// does not move the view's layout position.
					TranslateAnimation animation = new TranslateAnimation(currentIndicatorLeft, ((RadioButton)mRadioGroup.getChildAt(checkedId)).getLeft(), 0f, 0f);
					animation.setInterpolator(new LinearInterpolator());
					animation.setDuration(100);
					animation.setFillAfter(true);
					
					mViewPager.setCurrentItem(checkedId);
					
					mLineView.startAnimation(animation);
					// Stored so that the next animation starts where this one ended.
					currentIndicatorLeft = ((RadioButton)mRadioGroup.getChildAt(checkedId)).getLeft();
				}
			}
		});
		
		initCategoryData();
	}
	
	/**
	 * Rebuilds the three buttons, each mIndicatorWidth wide, with ids 0 to 2. Checking the first
	 * one fires the listener, which is why initCategoryParams registers the listener before it
	 * calls this method.
	 */
	private void initCategoryData(){
		mRadioGroup.removeAllViews();
		String nameString[] = {"数据","评分","轨迹"};
		int length = 3;
		for (int i = 0; i < length; i++) {
			RadioButton rb = (RadioButton)mInflater.inflate(R.layout.sirun_tab_item, null);
			rb.setId(i);
			rb.setText(nameString[i]);
			rb.setLayoutParams(new ViewGroup.LayoutParams(mIndicatorWidth, ViewGroup.LayoutParams.MATCH_PARENT));
			mRadioGroup.addView(rb);
		}
		((RadioButton)mRadioGroup.getChildAt(0)).setChecked(true);
	}
	
	/**
	 * Replaces any earlier listener; only the last one registered receives rule clicks.
	 */
	public void setRuleClickListener(RuleClickListener listener){
		mListener = listener;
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
