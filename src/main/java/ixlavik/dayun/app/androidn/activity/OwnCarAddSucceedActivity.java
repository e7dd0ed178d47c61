/*
 * Shows the result screen after a vehicle has been added. It reads an AddVehicleInfoDomain from
 * the "vehicle" intent extra and writes its VIN and SIM number, each with a label, into two text
 * views. The back area and the "into" view both close the screen, because widgetClick handles both
 * ids the same way.
 */
package ixlavik.dayun.app.androidn.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import ixlavik.dayun.app.androidn.R;
import ixlavik.dayun.app.androidn.base.BaseActivity;
import ixlavik.dayun.app.androidn.domian.AddVehicleInfoDomain;

public class OwnCarAddSucceedActivity extends BaseActivity {

	private TextView mVinView;
	private TextView mSimView;
	private TextView mIntoView;
	private LinearLayout mBackLayout;

	@Override
	public void initWidget() {
		setContentView(R.layout.own_car_add_succeed);
		initView();
	}

	private void initView() {
		mVinView = (TextView) findViewById(R.id.register4_vin_view);
		mSimView = (TextView) findViewById(R.id.register4_sim_view);
		mIntoView = (TextView) findViewById(R.id.register4_into_view);
		mBackLayout = (LinearLayout) findViewById(R.id.register4_back);
		mBackLayout.setOnClickListener(this);
		mIntoView.setOnClickListener(this);
		initData();
	}

	/**
	 * A missing extra, or an empty VIN or SIM number, skips that setText, so the view keeps
	 * whatever text the layout gave it.
	 */
	private void initData() {
		Intent intent = getIntent();
		AddVehicleInfoDomain vehicle = (AddVehicleInfoDomain) intent
				.getSerializableExtra("vehicle");
		if (vehicle != null) {
			if (!TextUtils.isEmpty(vehicle.getVin())) {
				mVinView.setText("车架号：" + vehicle.getVin());
			}
			if (!TextUtils.isEmpty(vehicle.getSimNum())) {
				mSimView.setText("车机SIM卡：" + vehicle.getSimNum());
			}
		}
	}

	@Override
	public void widgetClick(View v) {

		switch (v.getId()) {
		case R.id.register4_back:
		// The two cases fall through to one finish() call, so either click simply closes this
		// screen.
		case R.id.register4_into_view:
			finish();
			break;

		default:
			break;
		}
	}

	/**
	 * onResume and onPause only call super and add no behaviour of their own.
	 */
	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}
}
