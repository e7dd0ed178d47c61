/*
 * Lets the user pick which weekdays a fence cycle repeats on. initData builds seven
 * RailCycleDomain rows, Sunday through Saturday, each starting at status 1, and binds them to the
 * list adapter. Tapping a row toggles that row's status between 1 and 2 and refreshes the list.
 * Saving copies only the status-2 rows into a TreeMap keyed by day value, hands it to the
 * application singleton and closes the screen, while the back control closes without saving.
 */
package ixlavik.dayun.app.androidn.activity;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import ixlavik.dayun.app.androidn.R;
import ixlavik.dayun.app.androidn.adapter.OwnSettingRailCycleAdapter;
import ixlavik.dayun.app.androidn.base.BaseActivity;
import ixlavik.dayun.app.androidn.base.SirunAppAplication;
import ixlavik.dayun.app.androidn.domian.RailCycleDomain;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

/**
 * 我的循环设置
 */
public class OwnSettingRailCycleActivity extends BaseActivity {

	private LinearLayout mBackLayout;
	private ListView mListView;
	private ImageView mSaveView;
	private OwnSettingRailCycleAdapter mAdapter;
	private TextView txt_save;

	private List<RailCycleDomain> mCycleDomains;

	/**
	 * times, timeValues and timeInts are parallel arrays read with the same index in initData, so
	 * they must keep the same length and order; index 0, for example, pairs 周日 with 日 and value 1.
	 */
	private String[] times = new String[] { "周日", "周一", "周二", "周三", "周四",
			"周五", "周六" };

	private String[] timeValues = new String[] { "日", "一", "二", "三", "四", "五",
			"六" };

	private int[] timeInts = new int[] {1,2,3,4,5,6,7};

	/** 初始化界面 */
	@Override
	public void initWidget() {
		setContentView(R.layout.own_setting_rail_cycle);
		mBackLayout = (LinearLayout) findViewById(R.id.own_rail_cycle_back);
		mListView = (ListView) findViewById(R.id.own_rail_cycle_listview);
		mSaveView = (ImageView) findViewById(R.id.own_rail_cycle_save);
		txt_save = (TextView)findViewById(R.id.txt_save);

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long id) {
				if (mAdapter == null) {
					mAdapter = new OwnSettingRailCycleAdapter();
				}
				
				// Any status other than 2 becomes 2, so a row flips between 1 and 2, and only
				// status 2 is kept when saving.
				if (mCycleDomains.get(position).getStatus() == 2) {
					mCycleDomains.get(position).setStatus(1);
				}else {
					mCycleDomains.get(position).setStatus(2);
				}
				// The list is changed in place, so handing it back and notifying the adapter
				// redraws the toggled row.
				mAdapter.setmCycleDomains(mCycleDomains);
				mAdapter.notifyDataSetChanged();
			}
		});

		txt_save.setOnClickListener(this);
		mBackLayout.setOnClickListener(this);
		mSaveView.setOnClickListener(this);
		initData();
	}

	/** 界面数据初始化 */
	private void initData() {
		mCycleDomains = new ArrayList<RailCycleDomain>();
		for (int i = 0; i < times.length; i++) {
			RailCycleDomain mDomain = new RailCycleDomain();
			mDomain.setTime(times[i]);
			mDomain.setStatus(1);
			mDomain.setValue(timeInts[i]);
			mDomain.setTimeValue(timeValues[i]);
			mCycleDomains.add(mDomain);
		}

		mAdapter = new OwnSettingRailCycleAdapter();
		mAdapter.setmCycleDomains(mCycleDomains);
		mListView.setAdapter(mAdapter);
	}
	
	private void saveCycleDomain() {
		// Keying by value (1 to 7) keeps the saved days in week order starting from Sunday,
		// whatever order they were tapped in; toggling Friday then Monday still yields keys 2 and
		// 6. When no day is selected, an empty map is passed on.
		TreeMap<Integer, RailCycleDomain> mCycleDomans = new TreeMap<Integer, RailCycleDomain>();
		for (int i = 0; i < mCycleDomains.size(); i++) {
			RailCycleDomain mDomain = mCycleDomains.get(i);
			if (mDomain.getStatus() == 2) {
				mCycleDomans.put( mDomain.getValue() , mDomain);
			}
		}
		SirunAppAplication.getInstance().setmCycleDomans(mCycleDomans);
		finish();
	}

	/** 按钮点击 */
	@Override
	public void widgetClick(View v) {
		switch (v.getId()) {
		case R.id.own_rail_cycle_back:
			finish();
			break;
		case R.id.own_rail_cycle_save:
			saveCycleDomain();
			break;
		case R.id.txt_save:
			saveCycleDomain();
			break;
		default:
			break;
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
