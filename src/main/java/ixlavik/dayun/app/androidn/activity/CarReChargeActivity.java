/*
 * Reloads the list in onResume, so after ControlCarActivity or AddCarReChargeActivity returns, the
 * list shows the server's current state. A tap on an item's child view picks a command: the delete
 * view cancels, otherwise status 1 closes and any other status opens. startControl passes the
 * item's id, start time and duration. The edit toggle only shows or hides the delete views.
 */
package ixlavik.dayun.app.androidn.activity;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;

import ixlavik.dayun.app.androidn.R;
import ixlavik.dayun.app.androidn.adapter.AppointmentRechargeAdapter;
import ixlavik.dayun.app.androidn.base.BaseActivity;
import ixlavik.dayun.app.androidn.base.SirunAppAplication;
import ixlavik.dayun.app.androidn.domian.AppointmentRechargeDomain;
import ixlavik.dayun.app.androidn.http.AsyncHttpResponseHandler;
import ixlavik.dayun.app.androidn.utils.AddRequestHeader;
import ixlavik.dayun.app.androidn.utils.DateUtils;
import ixlavik.dayun.app.androidn.utils.PrefHelper;
import ixlavik.dayun.app.androidn.utils.SirunHttpClient;

import org.apache.http.Header;

/**
 * 预约充电列表: the vehicle's charging reservations (AppointmentRechargeAdapter). The switch of the current
 * reservation closes or opens it, the delete mark of the edit mode cancels one, "新增预约" adds one; each runs
 * through ControlCarActivity. The list reloads whenever the screen shows.
 */
public class CarReChargeActivity extends BaseActivity {

    /**
     * The action bar's right text doubles as the edit/done toggle.
     */
    private TextView mRightView;
    private AppointmentRechargeAdapter adapter;
    /**
     * Starts false, so the first tap enters edit mode.
     */
    private boolean mIsEdit;

    @Override
    public void initWidget() {
        setContentView(R.layout.car_recharge);
        SirunAppAplication.addRechargeActivity(this);
        View barView = findViewById(R.id.car_recharge_actionbar);
        LinearLayout backLayout = (LinearLayout) barView.findViewById(R.id.actionbar_back);
        ((TextView) barView.findViewById(R.id.actionbar_textview)).setText("预约充电");
        mRightView = (TextView) barView.findViewById(R.id.actionbar_explain);
        mRightView.setVisibility(View.VISIBLE);
        mRightView.setText("编辑");
        backLayout.setOnClickListener(this);
        mRightView.setOnClickListener(this);
        findViewById(R.id.car_recharge_add).setOnClickListener(this);

        RecyclerView rvList = (RecyclerView) findViewById(R.id.rvList);
        rvList.setLayoutManager(new LinearLayoutManager(this));
        // Starts with no data; getRechargeListData fills it when the screen shows.
        adapter = new AppointmentRechargeAdapter(R.layout.appointment_recharge_item, null);
        rvList.setAdapter(adapter);
        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter baseQuickAdapter, View view, int position) {
                AppointmentRechargeDomain.ListBean item = adapter.getItem(position);
                // The delete view is checked first, so tapping it cancels whatever the item's
                // status.
                if (view.getId() == R.id.ivDelect) {
                    startControl("cancelRechargeReservation", item);
                } else if (item.getStatus() == 1) {
                    startControl("closeAppointmentRecharge", item);
                } else {
                    startControl("openAppointmentRecharge", item);
                }
            }
        });
    }

    private void startControl(String controlType, AppointmentRechargeDomain.ListBean item) {
        Intent intent = new Intent(this, ControlCarActivity.class);
        intent.putExtra("isRefresh", false);
        intent.putExtra("controltype", controlType);
        intent.putExtra("rechargeId", item.getId());
        // The start time is formatted to minutes, as in AddCarReChargeActivity.
        intent.putExtra("delayedTime", DateUtils.transformLongTime(item.getStartTime(), "yyyy-MM-dd HH:mm"));
        intent.putExtra("durationTime", item.getDurationTime());
        startActivity(intent);
    }

    @Override
    public void widgetClick(View v) {
        switch (v.getId()) {
            case R.id.actionbar_back:
                finish();
                break;
            case R.id.actionbar_explain:
                // The label and the delete views follow the flag, so "完成" always pairs with
                // visible delete marks.
                mIsEdit = !mIsEdit;
                mRightView.setText(mIsEdit ? "完成" : "编辑");
                if (mIsEdit) {
                    adapter.showDelectView();
                } else {
                    adapter.concealDelectView();
                }
                break;
            case R.id.car_recharge_add:
                startActivity(new Intent(this, AddCarReChargeActivity.class));
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on the first show after initWidget too, so a separate initial load is not needed.
        getRechargeListData();
    }

    private void getRechargeListData() {
        AddRequestHeader.addHeader(SirunHttpClient.getClient(), this);
        // The path carries the stored user id and the current vehicle's VIN.
        String url = "execute/" + PrefHelper.getUserId(this) + "/" + PrefHelper.getVehicleVin(this)
                + "/vehicleControl/queryOrderCarChargeMap";
        SirunHttpClient.post(url, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseBody) {
                JSONObject object = (JSONObject) JSON.parse(responseBody);
                // A result of 1 means success; srresult holds the list as a JSON string.
                if ((Integer) object.get("result") == 1) {
                    AppointmentRechargeDomain domain = JSONArray.parseObject(object.getString("srresult"),
                            AppointmentRechargeDomain.class);
                    // A missing srresult parses to null, which setNewData takes as an empty list.
                    adapter.setNewData(domain == null ? null : domain.getList());
                } else {
                    showMsg("获取列表失败，请稍后再试");
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                // A network failure shows the same message and leaves the shown list unchanged.
                showMsg("获取列表失败，请稍后再试");
            }
        });
    }
}
