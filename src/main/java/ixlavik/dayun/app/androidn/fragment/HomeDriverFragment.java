/*
 * Hosts two pages in a pager that cannot be swiped: HomeDriverTrackFragment at index 0 and
 * HomeDriverCarFragment at index 1. Clicks and the activity's location notification go through
 * changeTabBg, which records the mode in mType and switches the page, the background and which of
 * the search and history buttons is visible. The refresh button depends on mType. In mode 1 it
 * opens ControlCarActivity and sets a flag, so the next vehicle data change from the application
 * asks the activity for a refresh; otherwise it asks the activity for a path refresh.
 */
package ixlavik.dayun.app.androidn.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import ixlavik.dayun.app.androidn.R;
import ixlavik.dayun.app.androidn.activity.CarTraceHistoreActivity;
import ixlavik.dayun.app.androidn.activity.ControlCarActivity;
import ixlavik.dayun.app.androidn.activity.HomeDriverSearchActivity;
import ixlavik.dayun.app.androidn.activity.HomeManagerActivity;
import ixlavik.dayun.app.androidn.base.SirunAppAplication;
import ixlavik.dayun.app.androidn.domian.VehicleServiceDomain;
import ixlavik.dayun.app.androidn.log.DLog;
import ixlavik.dayun.app.androidn.widget.MyFragmentViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * 寻车的fragment
 */
public class HomeDriverFragment extends Fragment implements View.OnClickListener,
	HomeManagerActivity.NotificationLocationListener,SirunAppAplication.NotificationVehicleListener {

	/**
	 * Mode 1 means page 0 is shown and any other value means page 1; it starts at 1 to match
	 * setCurrentItem(0) in initData.
	 */
	private int mType = 1;

	// 轨迹
	private LinearLayout mTrackLayout;

	// 找车
	private LinearLayout mCarLayout;

	private MyFragmentViewPager mViewPager;

	private List<Fragment> mTabPagerList; // viewpager的集合

	private ImageView mMenuView; // 查找车辆

	private ImageView mDriver_carlary; // 历史轨迹

	private HomeManagerActivity mManagerActivity;

	private ImageView mRefreshView; // 刷新

	/**
	 * Set when refresh is pressed in mode 1 and cleared by notificationDataChange or when the
	 * fragment is hidden, so at most one data change triggers a refresh.
	 */
	private boolean mIsRefreshLoaction; //刷新当前位置标示

	private HomeDriverTrackFragment homeDriverTrackFragment;

	private LinearLayout mLine_bg_his_pos;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mManagerActivity = (HomeManagerActivity) getActivity();
		// Registers for the activity's location notification, which switches to page 1.
		mManagerActivity.setNotificationLocationListener(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.sirun_driver_layout, null);
		initView(view);
		return view;
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Becoming visible refreshes the track page and registers this fragment for vehicle
		// changes so notificationDataChange can reach it; hiding drops a pending refresh flag.
		if (isVisibleToUser) {
			if (homeDriverTrackFragment != null) {
				homeDriverTrackFragment.refresh();
			}
			SirunAppAplication.getInstance().setNotificationVehicleListener(this);
		}else{
			mIsRefreshLoaction = false;
		}
	}

	private void initView(View view) {
		mTrackLayout = (LinearLayout) view.findViewById(R.id.driver_track);
		mCarLayout = (LinearLayout) view.findViewById(R.id.driver_car);
		mMenuView = (ImageView) view.findViewById(R.id.driver_search);
		mViewPager = (MyFragmentViewPager) view.findViewById(R.id.driver_manager_pager);
		mRefreshView = (ImageView) view.findViewById(R.id.driver_refresh);
		mDriver_carlary = (ImageView) view.findViewById(R.id.driver_carlary);
		mLine_bg_his_pos = (LinearLayout) view.findViewById(R.id.line_bg_his_pos);

		mDriver_carlary.setOnClickListener(this);
		mCarLayout.setOnClickListener(this);
		mMenuView.setOnClickListener(this);
		mTrackLayout.setOnClickListener(this);
		mRefreshView.setOnClickListener(this);
		initData();
	}

	/**
	 * List order fixes the page indices that changeTabBg uses: 0 is the track page, 1 the car map.
	 */
	private void initData() {
		mTabPagerList = new ArrayList<Fragment>();
		// 添加轨迹页面
		homeDriverTrackFragment = new HomeDriverTrackFragment();
		mTabPagerList.add(homeDriverTrackFragment);
		// 添加寻车地图页面
		mTabPagerList.add(new HomeDriverCarFragment());
		MyPagerAdapter pagerAdapter = new MyPagerAdapter(getChildFragmentManager());
		mViewPager.setAdapter(pagerAdapter);
		mViewPager.setCurrentItem(0);
		// Paging is disabled so pages change only through changeTabBg.
		mViewPager.setPagingEnabled(false);
	}

	@Override
	public void notificationLocation() {
		changeTabBg(2);
	}

	/**
	 * For example, changeTabBg(1) shows page 0 with background ic_driver_bar2, hides search and
	 * shows history; changeTabBg(2) shows page 1 with ic_driver_bar3, shows search and hides
	 * history.
	 */
	private void changeTabBg(int type) {
		mType = type;
		if (type == 1) {// 查看历史轨迹
			mLine_bg_his_pos.setBackgroundResource(R.mipmap.ic_driver_bar2);
			mViewPager.setCurrentItem(0);
			mMenuView.setVisibility(View.GONE);
			mDriver_carlary.setVisibility(View.VISIBLE);
		} else {// 查找车辆
			List<VehicleServiceDomain> listServiceDomains = SirunAppAplication.getInstance().getmAllServiceDomains();
			if(listServiceDomains!=null && listServiceDomains.size()>0){
				for (int i = 0; i < listServiceDomains.size(); i++) {
					VehicleServiceDomain domain = listServiceDomains.get(i);
					if(domain.getServiceConfigCode()==10027 && domain.getServiceSelected() == 1){
						break;
					}
				}
			}
			mLine_bg_his_pos.setBackgroundResource(R.mipmap.ic_driver_bar3);
			mViewPager.setCurrentItem(1);
			mMenuView.setVisibility(View.VISIBLE);
			mDriver_carlary.setVisibility(View.GONE);
		}
	}

	private void handleMenuViewClick() {
		// Search opens only in mode 2, the mode in which its button is visible.
		if(mType==2){
			Intent intent = new Intent(getActivity(), HomeDriverSearchActivity.class);
			startActivity(intent);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The driver_track view selects mode 2 and driver_car selects mode 1.
		case R.id.driver_track:
			changeTabBg(2);
			break;
		case R.id.driver_car:
			changeTabBg(1);
			break;
		case R.id.driver_search:
			// 调用查找的功能界面
			handleMenuViewClick();
			break;
		case R.id.driver_refresh:
			if(mType==1){
				// Records that a refresh started here so the later data change acts on it.
				mIsRefreshLoaction = true; //记录刷新位置的操作
				Intent intent2 = new Intent(getActivity(),ControlCarActivity.class);
				intent2.putExtra("isRefresh", true);
				startActivity(intent2);
			}else{
				mManagerActivity.sendRefreshPathRequest();
			}
			break;
		case R.id.driver_carlary:
			Intent intent = new Intent(getActivity(),CarTraceHistoreActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	/**
	 * Serves the fragments built in initData by position, with the count following mTabPagerList.
	 */
	private class MyPagerAdapter extends FragmentPagerAdapter {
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
	public void notificationDataChange() {
		DLog.e("notificationDataChange()");
		// Acts only on the flag set by the refresh button and clears it first, so repeated
		// notifications send a single refresh.
		if (mIsRefreshLoaction) {
			mIsRefreshLoaction = false;
			mManagerActivity.sendRefreshRequest();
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
