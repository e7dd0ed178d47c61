package ixlavik.dayun.app.androidn.activity;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import ixlavik.dayun.app.androidn.R;
import ixlavik.dayun.app.androidn.base.BaseActivity;
import ixlavik.dayun.app.androidn.base.SirunAppAplication;
import ixlavik.dayun.app.androidn.bean.rx.RxShowReChargeSuccessDialogType;
import ixlavik.dayun.app.androidn.bean.rx.RxSwitchTabType;
import ixlavik.dayun.app.androidn.config.Constants;
import ixlavik.dayun.app.androidn.fragment.Home3Fragment;
import ixlavik.dayun.app.androidn.fragment.HomeControl2Fragment;
import ixlavik.dayun.app.androidn.fragment.HomeDriverFragment;
import ixlavik.dayun.app.androidn.fragment.HomeOneFragment;
import ixlavik.dayun.app.androidn.fragment.HomeOwnFragment;
import ixlavik.dayun.app.androidn.widget.DialogUtil;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Main screen after login: a ViewPager of the home pages and a bottom tab bar 首页 / 车况 / 寻车 / 车控 / 我的
 * (index 0..4; 0..3 in Constants.CommonConstant). The pages do their work in setUserVisibleHint(true), which
 * a FragmentPagerAdapter calls. The fragments of the find-car page register the Notification*
 * listeners below; HomeOneFragment switches tabs through intentFragmentControl/intentFragment and the
 * sticky RxSwitchTabType event.
 */
public class HomeManagerActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener,
        ViewPager.OnPageChangeListener {
    /** 寻车页（HomeDriverFragment）的下标 */
    public static final int TAG_POSITION_DRIVER = 2;

    /** 定位车辆：寻车页收到后切到车辆地图 */
    public interface NotificationLocationListener {
        void notificationLocation();
    }

    /** 车辆地图页可见：把地图移到车辆位置 */
    public interface NotificationVisiableListener {
        void notificationVisiable();
    }

    /** 刷新车辆位置 */
    public interface NotificationRefreshListener {
        void notificationRefresh();
    }

    /** 刷新行程轨迹 */
    public interface NotificationRefreshPathListener {
        void notificationRefresh();
    }

    private ViewPager mViewPager;
    private RadioGroup mTabGroup;
    private RadioButton[] mTabViews;
    private List<Fragment> mFragments = new ArrayList<Fragment>();
    private HomePagerAdapter mPagerAdapter;
    private int mCurrentTab = -1;

    private NotificationLocationListener mLocationListener;
    private NotificationVisiableListener mVisiableListener;
    private NotificationRefreshListener mRefreshListener;
    private NotificationRefreshPathListener mRefreshPathListener;

    @Override
    public void initWidget() {
        setContentView(R.layout.sirun_home_manager);
        mViewPager = (ViewPager) findViewById(R.id.home_manager_pager);
        mTabGroup = (RadioGroup) findViewById(R.id.home_manager_tabs);
        mTabViews = new RadioButton[]{
                (RadioButton) findViewById(R.id.home_tab_index),
                (RadioButton) findViewById(R.id.home_tab_condition),
                (RadioButton) findViewById(R.id.home_tab_driver),
                (RadioButton) findViewById(R.id.home_tab_control),
                (RadioButton) findViewById(R.id.home_tab_own)};

        // The pages in tab order: 0 首页, 1 车况, 2 寻车, 3 车控, 4 我的.
        mFragments.add(new HomeOneFragment());
        mFragments.add(new Home3Fragment());
        mFragments.add(new HomeDriverFragment());
        mFragments.add(new HomeControl2Fragment());
        mFragments.add(new HomeOwnFragment());
        mPagerAdapter = new HomePagerAdapter(getSupportFragmentManager(), mFragments);
        mViewPager.setAdapter(mPagerAdapter);
        // Every page stays alive, so its listeners registered with the application keep working.
        mViewPager.setOffscreenPageLimit(mTabViews.length);
        mViewPager.addOnPageChangeListener(this);
        mTabGroup.setOnCheckedChangeListener(this);

        SirunAppAplication.getInstance().currentTabIndex = Constants.CommonConstant.TAG_POSITION_INDEX;
        changeTab(Constants.CommonConstant.TAG_POSITION_INDEX);
    }

    @Override
    protected void initPageData() {
        // The 3 s status poll of the application stops for good when the app started logged out;
        // after a login it starts again here (stopped first, so it never runs twice).
        SirunAppAplication.getInstance().stopLoogLogout();
        SirunAppAplication.getInstance().startLoopLogout();
    }

    /**
     * A screen opened from a page (vehicle check, maintenance, ...) takes the application's single vehicle/user/trip
     * listener; back here the page shown registers (and loads) again, as when it became visible.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (mCurrentTab >= 0 && mCurrentTab < mFragments.size() && mFragments.get(mCurrentTab).getView() != null) {
            mFragments.get(mCurrentTab).setUserVisibleHint(true);
        }
    }

    /** 选中某个底部标签并显示对应页面 */
    private void changeTab(int index) {
        if (index < 0 || index >= mTabViews.length) {
            return;
        }
        mCurrentTab = index;
        SirunAppAplication.getInstance().currentTabIndex = index;
        if (!mTabViews[index].isChecked()) {
            mTabViews[index].setChecked(true);
        }
        if (index < mPagerAdapter.getCount() && mViewPager.getCurrentItem() != index) {
            mViewPager.setCurrentItem(index, false);
        }
    }

    public int getCurrentTab() {
        return mCurrentTab;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        for (int i = 0; i < mTabViews.length; i++) {
            if (mTabViews[i].getId() == checkedId) {
                changeTab(i);
                return;
            }
        }
    }

    @Override
    public void onPageSelected(int position) {
        changeTab(position);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /** HomeOneFragment 发出的切换标签事件（粘性），处理后移除 */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void switchTabByBus(RxSwitchTabType bus) {
        EventBus.getDefault().removeStickyEvent(bus);
        changeTab(bus.getTab());
    }

    /** 预约充电成功（粘性，控车成功后发出）：充电页已关闭，回到主界面时弹出提示，处理后移除 */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void showReChargeSuccessByBus(RxShowReChargeSuccessDialogType bus) {
        EventBus.getDefault().removeStickyEvent(bus);
        DialogUtil.showCommonDialog(this, "预约充电成功");
    }

    /** 首页“去控车”：切到车控页 */
    public void intentFragmentControl() {
        changeTab(Constants.CommonConstant.TAG_POSITION_CONTROL_CAR);
    }

    /** 首页“车辆位置”：切到寻车页并定位车辆 */
    public void intentFragment() {
        changeTab(TAG_POSITION_DRIVER);
        if (mLocationListener != null) {
            mLocationListener.notificationLocation();
        }
        if (mVisiableListener != null) {
            mVisiableListener.notificationVisiable();
        }
        SirunAppAplication.getInstance().setmIsPosition(false);
    }

    /** 车辆数据刷新后，刷新车辆位置 */
    public void sendRefreshRequest() {
        if (mRefreshListener != null) {
            mRefreshListener.notificationRefresh();
        }
    }

    /** 刷新行程轨迹（寻车页的两页都刷新，因为 HomeDriverFragment 的页序与名称相反） */
    public void sendRefreshPathRequest() {
        if (mRefreshPathListener != null) {
            mRefreshPathListener.notificationRefresh();
        }
        if (mRefreshListener != null) {
            mRefreshListener.notificationRefresh();
        }
    }

    public void setNotificationLocationListener(NotificationLocationListener listener) {
        mLocationListener = listener;
    }

    public void setNotificationVisiableListener(NotificationVisiableListener listener) {
        mVisiableListener = listener;
    }

    public void setNotificationRefreshListener(NotificationRefreshListener listener) {
        mRefreshListener = listener;
    }

    public void setNotificationRefreshPathListener(NotificationRefreshPathListener listener) {
        mRefreshPathListener = listener;
    }

    @Override
    public void widgetClick(View v) {
    }

    /**
     * The pages load their data in setUserVisibleHint(true), which the pager hands its current page before that page's
     * view exists (the page is only added by finishUpdate): the hint is held back until the view is there.
     */
    private static class HomePagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> mPages;
        private Fragment mPendingPrimary;
        private int mPendingPosition;

        HomePagerAdapter(FragmentManager fm, List<Fragment> pages) {
            super(fm);
            mPages = pages;
        }

        @Override
        public Fragment getItem(int position) {
            return mPages.get(position);
        }

        @Override
        public int getCount() {
            return mPages.size();
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            if (((Fragment) object).getView() == null) {
                mPendingPrimary = (Fragment) object;
                mPendingPosition = position;
                return;
            }
            mPendingPrimary = null;
            super.setPrimaryItem(container, position, object);
        }

        @Override
        public void finishUpdate(ViewGroup container) {
            super.finishUpdate(container);
            if (mPendingPrimary != null && mPendingPrimary.getView() != null) {
                Fragment page = mPendingPrimary;
                mPendingPrimary = null;
                super.setPrimaryItem(container, mPendingPosition, page);
            }
        }
    }
}
