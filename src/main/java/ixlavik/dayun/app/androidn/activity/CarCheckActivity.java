/*
 * Runs a vehicle self check: on creation it lays out a score ring, a score label and an alert
 * list, attaches the ECU diagnosis fragment beneath them, and posts an alerts request for the
 * stored user and vehicle. The response's alert list feeds both the list adapter and the score,
 * which is 100 minus the number of alerts whose value is not "0". The score ring and the
 * completion title are set after a three second delay, while a failed request only changes the
 * title. A "register_close" broadcast, registered during setup and unregistered in onDestroy,
 * closes the screen.
 */
package ixlavik.dayun.app.androidn.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import ixlavik.dayun.app.androidn.R;
import ixlavik.dayun.app.androidn.adapter.HomeServiceJxsAdapter;
import ixlavik.dayun.app.androidn.base.BaseActivity;
import ixlavik.dayun.app.androidn.domian.SrAlertSDomain;
import ixlavik.dayun.app.androidn.domian.SrVehicleAlertSDomain;
import ixlavik.dayun.app.androidn.fragment.HomeCarFragment;
import ixlavik.dayun.app.androidn.http.AsyncHttpResponseHandler;
import ixlavik.dayun.app.androidn.log.DLog;
import ixlavik.dayun.app.androidn.utils.PrefHelper;
import ixlavik.dayun.app.androidn.utils.SirunHttpClient;
import ixlavik.dayun.app.androidn.widget.RoundProgressBar;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

//车辆自检界面
public class CarCheckActivity extends BaseActivity{
	private View mBarView;
	private LinearLayout mBackLayout;
	private TextView mTitleView;
	
	private String mUserId;
	private String mVin;
	private RoundProgressBar home_score;
	private TextView mTxt_score;
	private TextView mLimitView;
	private ListView mListView;
	private HomeServiceJxsAdapter mAdapter;

	
	/**
	 * The layout and views must exist before initData runs, since it writes the title and its
	 * request callbacks write the score views.
	 */
	@Override
	public void initWidget() {
		setContentView(R.layout.car_check);
		
		mBarView = findViewById(R.id.register2_actionbar);
		mBackLayout = (LinearLayout) mBarView.findViewById(R.id.actionbar_back);
		mTitleView = (TextView) mBarView.findViewById(R.id.actionbar_textview);
		mTxt_score = (TextView) findViewById(R.id.txt_score);
		home_score = (RoundProgressBar) findViewById(R.id.home_score);
		mLimitView = (TextView) findViewById(R.id.home_limit_num);
		mListView = (ListView) findViewById(R.id.driver_search_listview);
		
		mBackLayout.setOnClickListener(this);
		// The ECU diagnosis (the older car page, hosted nowhere else) sits below the self check. It loads the car
		// status when shown, as a pager tells it: the hint goes to it once its views exist.
		HomeCarFragment restored = (HomeCarFragment) getSupportFragmentManager().findFragmentById(R.id.car_check_ecu);
		final HomeCarFragment ecu = restored != null ? restored : new HomeCarFragment();
		// After recreation the fragment manager already holds the fragment in the container, so a
		// new one is added only on a first start; adding again would stack two copies.
		if (restored == null) {
			getSupportFragmentManager().beginTransaction().add(R.id.car_check_ecu, ecu).commit();
		}
		findViewById(R.id.car_check_ecu).post(new Runnable() {
			@Override
			public void run() {
				ecu.setUserVisibleHint(true);
			}
		});
		
		initData();
	}
	
	private void initData() {
		mTitleView.setText("正在检测");
		
		IntentFilter filter = new IntentFilter();
		filter.addAction("register_close");
		// Paired with unregisterReceiver in onDestroy; initData runs only from initWidget, so the
		// receiver is registered once per creation.
		registerReceiver(receiver, filter);
		
		if(mAdapter == null){
			mAdapter = new HomeServiceJxsAdapter();
		}
		
		sendVehicleAlertsTwoRequest();
	}
	
	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			CarCheckActivity.this.finish();
		}
	};
	
	//报警数据请求
		private void sendVehicleAlertsTwoRequest() {
			// Both ids are read fresh from preferences on each call and placed into the path,
			// giving vehicles/{user}/{vin}/alerts.
			mUserId = PrefHelper.getUserId(getApplicationContext());
			mVin = PrefHelper.getVehicleVin(getApplicationContext());
	    		
			SirunHttpClient.post("vehicles/" + mUserId + "/"
					+ mVin + "/alerts", new AsyncHttpResponseHandler() {
				public void onSuccess(int statusCode, Header[] headers, String response) {
					handleVehicleAlertsTwoResultString(new String(response));
				}

				public void onFailure(Throwable error, String content) {
					mTitleView.setText("检测失败");
				}
			});
		}
		
		//报警数据处理
		private void handleVehicleAlertsTwoResultString(String resultString) {
			DLog.e(resultString);
			// Only result 1 is handled; any other value leaves the title at its in-progress text.
			JSONObject resultObj = (JSONObject) JSON.parse(resultString);
			int result = (Integer) resultObj.get("result");
			if (result == 1) {
				SrVehicleAlertSDomain data = JSONObject.parseObject(resultObj.getString("srresult"), SrVehicleAlertSDomain.class);
				if(data!=null){
					if(data.getAlertsV2()!=null){
						final List<SrAlertSDomain> srAlertSDomains=data.getAlertsV2();
						
						List<String> hasAlerts = new ArrayList<String>();
						for(int i=0;i<srAlertSDomains.size();i++){
							// Any alert whose value is not the string "0" counts once; for example
							// 20 alerts with 3 non-zero values give a score of 100 - 3 = 97.
							if(!(srAlertSDomains.get(i).getValue().equals("0"))){
								hasAlerts.add("s");
							}
						}
						
						final int score=100-hasAlerts.size();
						mTxt_score.setText(score+"");
						
						
						// Queues one delayed update per score point; all carry the same values, so
						// three seconds later the ring, the label and the title settle on the
						// final score.
						for(int i=0;i<score;i++){
							delayT(score,score);
						}
						
						if(mAdapter == null){
							mAdapter = new HomeServiceJxsAdapter();
						}
						// The adapter receives the full alert list, zero-valued entries included,
						// not just the counted ones.
						mAdapter.setmMainTains(srAlertSDomains);
						mListView.setAdapter(mAdapter);
						mListView.startLayoutAnimation();
						mAdapter.notifyDataSetChanged();
					}
				}
			}
		}
		
		private void delayT(final int progress, final int scoreNum) {
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					home_score.setProgress(progress);
					mTxt_score.setText(scoreNum+"");
					mTitleView.setText("检测完成");
				}
			}, 3000);
		}

	@Override
	public void widgetClick(View v) {
		switch(v.getId()){
		
		case R.id.actionbar_back:
			CarCheckActivity.this.finish();
			break;
		}
		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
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
