/*
 * initWidget resets the shared duration to 0, so a value from an earlier visit is not sent. The
 * pager's fragments set the duration and widgetClick reads it back on confirm. The start time
 * comes from the picker, moved to the next day when needed. Like the list screen, this activity
 * registers with SirunAppAplication.addRechargeActivity.
 */
package ixlavik.dayun.app.androidn.activity;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;
import android.widget.TimePicker;

import ixlavik.dayun.app.androidn.R;
import ixlavik.dayun.app.androidn.base.BaseActivity;
import ixlavik.dayun.app.androidn.base.SirunAppAplication;
import ixlavik.dayun.app.androidn.fragment.HomeControlScrollFragment;
import ixlavik.dayun.app.androidn.fragment.HomeControlScrollTwoFragment;
import ixlavik.dayun.app.androidn.utils.DateUtils;

import java.util.Calendar;

/**
 * 新增预约充电: the duration (1–6 h on HomeControlScrollFragment, 7–12 h on HomeControlScrollTwoFragment, kept by
 * SirunAppAplication.setDurationTimeXqm) and the start time (the next time the picked clock time comes), then the
 * command "addRechargeReservation" through ControlCarActivity. On success the app closes the reservation screens.
 */
public class AddCarReChargeActivity extends BaseActivity {

    private ViewPager mPager;
    private TimePicker mTimePicker;

    @Override
    public void initWidget() {
        setContentView(R.layout.add_car_recharge);
        SirunAppAplication.addRechargeActivity(this);
        // 0 means no duration picked yet; the confirm button refuses it.
        SirunAppAplication.getInstance().setDurationTimeXqm(0);
        View barView = findViewById(R.id.add_recharge_actionbar);
        ((TextView) barView.findViewById(R.id.actionbar_textview)).setText("新增预约");
        barView.findViewById(R.id.actionbar_back).setOnClickListener(this);
        findViewById(R.id.img_into_two).setOnClickListener(this);
        findViewById(R.id.add_recharge_sure).setOnClickListener(this);
        mTimePicker = (TimePicker) findViewById(R.id.add_recharge_time);
        // Shows hours 0–23, matching the HOUR_OF_DAY value set on confirm.
        mTimePicker.setIs24HourView(true);
        mPager = (ViewPager) findViewById(R.id.add_recharge_pager);
        // A fixed two-page adapter: page 0 holds hours 1–6 and page 1 holds hours 7–12.
        mPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return position == 0 ? new HomeControlScrollFragment() : new HomeControlScrollTwoFragment();
            }

            @Override
            public int getCount() {
                return 2;
            }
        });
    }

    /** Shows the second page (7–12 hours). */
    public void intentFragment() {
        mPager.setCurrentItem(1);
    }

    @Override
    public void widgetClick(View v) {
        switch (v.getId()) {
            case R.id.actionbar_back:
                finish();
                break;
            case R.id.img_into_two:
                intentFragment();
                break;
            case R.id.add_recharge_sure:
                int duration = SirunAppAplication.getInstance().getDurationTimeXqm();
                // Nothing is sent until one of the pages has stored a duration.
                if (duration == 0) {
                    showMsg("请选择充电时长");
                    return;
                }
                // Starts from the current moment. Hour and minute come from the picker and seconds
                // are zeroed, but milliseconds stay as they were.
                Calendar start = Calendar.getInstance();
                start.set(Calendar.HOUR_OF_DAY, mTimePicker.getCurrentHour());
                start.set(Calendar.MINUTE, mTimePicker.getCurrentMinute());
                start.set(Calendar.SECOND, 0);
                // A time not later than now moves to tomorrow. At 22:30, picking 07:00 gives
                // tomorrow 07:00. Picking 22:30 itself also gives tomorrow, because the kept
                // milliseconds are not after now.
                if (start.getTimeInMillis() <= System.currentTimeMillis()) {
                    start.add(Calendar.DAY_OF_MONTH, 1);
                }
                Intent intent = new Intent(this, ControlCarActivity.class);
                intent.putExtra("isRefresh", false);
                intent.putExtra("controltype", "addRechargeReservation");
                // Passed at minute precision, the same format CarReChargeActivity uses for
                // existing reservations.
                intent.putExtra("delayedTime", DateUtils.transformLongTime(start.getTimeInMillis(), "yyyy-MM-dd HH:mm"));
                intent.putExtra("durationTime", duration);
                startActivity(intent);
                break;
        }
    }
}
