/*
 * Lists the accounts the signed-in user has authorised on a vehicle, and lets the user add or
 * delete accounts and grant or revoke Bluetooth (BLE) access for each one. onResume fetches the
 * auth list over HTTP into mVehicleInfos. For a BLE car whose device is already created, a BLE SDK
 * auth-list query follows, and its event-bus reply reaches toNext, which marks phones found in
 * both lists and rebuilds the adapter. Deleting goes through a confirm dialog that records the
 * tapped row in mChangePosition, then a delete request whose success fetches the list again. BLE
 * grant and revoke results come back as bus events that set the bleAuth flag on entries matching
 * mCurrentVehicleBean's phone.
 */
package ixlavik.dayun.app.androidn.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.gson.Gson;

import ixlavik.dayun.app.androidn.R;
import ixlavik.dayun.app.androidn.adapter.OwnAccountPowerAdapter;
import ixlavik.dayun.app.androidn.base.BaseActivity;
import ixlavik.dayun.app.androidn.base.SirunAppAplication;
import ixlavik.dayun.app.androidn.bean.rx.RxBaseType;
import ixlavik.dayun.app.androidn.config.Urls;
import ixlavik.dayun.app.androidn.domian.UserVehicleInfo;
import ixlavik.dayun.app.androidn.http.AsyncHttpResponseHandler;
import ixlavik.dayun.app.androidn.log.DLog;
import ixlavik.dayun.app.androidn.module.BleConfig;
import ixlavik.dayun.app.androidn.module.ble.bean.obj.BleAuthListBean;
import ixlavik.dayun.app.androidn.module.ble.bean.obj.BleAuthListItemBean;
import ixlavik.dayun.app.androidn.module.ble.bean.rx.blesdk.RxBleSdkAuthListType;
import ixlavik.dayun.app.androidn.module.ble.bean.rx.blesdk.RxBleSdkAuthType;
import ixlavik.dayun.app.androidn.module.ble.bean.rx.blesdk.RxBleSdkUnAuthType;
import ixlavik.dayun.app.androidn.module.ble.util.BleModuleUtil;
import ixlavik.dayun.app.androidn.module.ble.util.BleUtil;
import ixlavik.dayun.app.androidn.module.interfaces.IBlePermissionListener;
import ixlavik.dayun.app.androidn.utils.AddRequestHeader;
import ixlavik.dayun.app.androidn.utils.AwLog;
import ixlavik.dayun.app.androidn.utils.CommonUtils;
import ixlavik.dayun.app.androidn.utils.DataUtil;
import ixlavik.dayun.app.androidn.utils.PrefHelper;
import ixlavik.dayun.app.androidn.utils.SirunHttpClient;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 车辆页面管理账号权限界面
 *
 */
public class OwnAccountPowerActivity extends BaseActivity implements OwnAccountPowerAdapter.IAuthListCallback {

    private LinearLayout mBackLayout;
    private ImageView mAddView;
    private ListView mListView;
    /**
     * Row tapped for deletion. The item click listener sets it, and the dialog's confirm button
     * reads it through changeCar.
     */
    private int mChangePosition;
    private String phone;
    /**
     * Confirm-delete dialog. It is built anew on each eligible row tap and cancelled by either of
     * its buttons.
     */
    private Dialog mDialog;
    /**
     * Current account list. Each successful fetch replaces it, and so does the stored copy on
     * failure; the adapter, click handlers and bus handlers all read this same list.
     */
    private List<UserVehicleInfo> mVehicleInfos;
    private TextView add_button_layout;
    private OwnAccountPowerAdapter mAdapter;
    /**
     * Row whose BLE status was last tapped. Grant and revoke results match list entries by this
     * row's phone number, so it must be set before either SDK call.
     */
    private UserVehicleInfo mCurrentVehicleBean;

    @Override
    public void initWidget() {
        // The layout must be inflated before initView, or its findViewById lookups would find
        // nothing.
        setContentView(R.layout.own_account_power_change);
        initView();
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreshByBus(RxBaseType msg) {
        // Events are dispatched by subtype on the main thread. Auth-list codes 0, 1, 3 and 8 all
        // render the list; only code 1 carries BLE marks, so a failed SDK query still shows the
        // server list.
        super.refreshByBus(msg);
        if (msg instanceof RxBleSdkAuthListType) {
            RxBleSdkAuthListType baseType = (RxBleSdkAuthListType) msg;
            AwLog.d("===>BLESDK RxBleSdkAuthListType" + " msg code: " + baseType.getCode()
                    + " ,msg: " + baseType.getMsg());
            switch (baseType.getCode()) {

                case 0:
                    toNext(null);
                    break;

                case 1:
                    String msgResult = baseType.getMsg();
                    // Gson turns the event message into the BLE auth list. A null parse result
                    // falls back to rendering without marks.
                    BleAuthListBean bleAuthListBean = new Gson().fromJson(msgResult, BleAuthListBean.class);
                    if (bleAuthListBean != null) {
                        toNext(bleAuthListBean.getAuthBks());
                    } else {
                        toNext(null);
                    }

                    break;

                case 3:

                case 8:
                    toNext(null);
                    break;

                default:
                    break;
            }
        } else if (msg instanceof RxBleSdkAuthType) {
            RxBleSdkAuthType baseType = (RxBleSdkAuthType) msg;
            // Closes the loading view opened in bleStatusOnclick before any grant outcome is
            // handled.
            dismissLoading();
            AwLog.d("===>BLESDK RxBleSdkAuthType" + " msg code: " + baseType.getCode()
                    + " ,msg: " + baseType.getMsg());
            switch (baseType.getCode()) {

                case 0:

                case 2:

                    // Codes 0 and 2 share the SDK's generic error reporting.
                    BleUtil.postCommonErrorMsg(baseType.getCode(), baseType.getMsg());

                    break;

                case 1:
                    // Every entry whose phone equals the tapped row's phone is marked, so
                    // duplicate phones all change together.
                    for (UserVehicleInfo userVehicleInfo : mVehicleInfos) {
                        if (userVehicleInfo.getPhoneNum().equals(mCurrentVehicleBean.getPhoneNum())) {
                            userVehicleInfo.setBleAuth(true);
                        }
                    }
                    mAdapter.notifyDataSetChanged();
                    break;

                case 3:
                    // Code 3 posts the no-login notice and then also runs code 8's notice.
                    BleUtil.postNoLogin();
                    // falls through

                case 8:
                    BleUtil.postLoginValid();
                    break;

                default:
                    break;
            }
        } else if (msg instanceof RxBleSdkUnAuthType) {
            RxBleSdkUnAuthType baseType = (RxBleSdkUnAuthType) msg;
            // Revoke results mirror the grant handling, except that code 1 clears the flag instead
            // of setting it.
            dismissLoading();
            switch (baseType.getCode()) {
                case 0:

                case 2:

                    BleUtil.postCommonErrorMsg(baseType.getCode(), baseType.getMsg());

                    break;

                case 1:
                    for (UserVehicleInfo userVehicleInfo : mVehicleInfos) {
                        if (userVehicleInfo.getPhoneNum().equals(mCurrentVehicleBean.getPhoneNum())) {
                            userVehicleInfo.setBleAuth(false);
                        }
                    }
                    mAdapter.notifyDataSetChanged();
                    break;

                case 3:
                    BleUtil.postNoLogin();
                    // falls through

                case 8:
                    BleUtil.postLoginValid();
                    break;

                default:
                    break;
            }
        }
    }

    private void initView() {
        mBackLayout = (LinearLayout) findViewById(R.id.own_car_change_back);
        mListView = (ListView) findViewById(R.id.own_car_change_listview);
        mAddView = (ImageView) findViewById(R.id.own_car_change_add);
        add_button_layout = (TextView) findViewById(R.id.add_button_layout);
        add_button_layout.setOnClickListener(this);
        mAddView.setOnClickListener(this);
        mBackLayout.setOnClickListener(this);
        // Finds the last row with flag 1 (temp stays -1 if there is none); that row cannot be
        // deleted. Example: flags [0,1,0]; tapping row 1 does nothing, tapping row 2 opens the
        // dialog with mChangePosition = 2.
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                int temp = -1;
                for (int i = 0; i < mVehicleInfos.size(); i++) {
                    if (mVehicleInfos.get(i).getFlag() == 1) {
                        temp = i;
                    }
                }
                if (position != temp) {
                    changeDialog();
                    // The dialog buttons only act on a later click, so setting the position after
                    // showing the dialog is still in time.
                    mChangePosition = position;
                }
            }
        });
    }

    private void changeDialog() {
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View mView = inflater.inflate(R.layout.sirun_dialog, null);
        LinearLayout mLayout = (LinearLayout) mView.findViewById(R.id.dialog_layout);
        TextView mContent = (TextView) mView.findViewById(R.id.dialog_content);
        TextView mSuret = (TextView) mView.findViewById(R.id.dialog_sure);
        TextView mCancle = (TextView) mView.findViewById(R.id.dialog_cancle);
        // Both dialog buttons report to this activity's widgetClick through their ids dialog_sure
        // and dialog_cancle.
        mSuret.setOnClickListener(this);
        mCancle.setOnClickListener(this);
        // 设置显示文字
        mContent.setText("确定要删除账号吗？");
        // 实例Dialog界面
        mDialog = new Dialog(this, R.style.finger_dialog);
        mDialog.setCancelable(true);
        // Only the inner dialog_layout is used as the dialog content, stretched to fill the dialog
        // window.
        mDialog.setContentView(mLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        mDialog.show();
    }

    // 发送删除账号请求
    private void sendChangeCarRequest(UserVehicleInfo userVehicleInfo) {
        // With no connection, only the network error message is shown; no loading dialog opens and
        // no request is sent.
        if (CommonUtils.isNetworkConnection()) {
            getmLoadingDialog().show();
            AddRequestHeader.addHeader(SirunHttpClient.getClient(), OwnAccountPowerActivity.this);
            String userId = PrefHelper.getUserId(OwnAccountPowerActivity.this);
            HashMap<String, String> params = new HashMap<String, String>();

            Log.e("xqm", mVehicleInfos.get(mChangePosition).getUserId());
            // The deleted account's id comes from mVehicleInfos at mChangePosition. The path is
            // user/{own id}/account/delete?userId={target id}, and the body is the JSON of an
            // empty map.
            String str = "user/" + userId + "/account/delete?userId="
                    + mVehicleInfos.get(mChangePosition).getUserId();
            try {
                SirunHttpClient.post(this, Urls.WEB_ULR + str, new StringEntity(CommonUtils.mapToJson(params), "UTF-8"),
                        "application/json;charset=utf-8", new AsyncHttpResponseHandler() {

                            @Override
                            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                                handleChangeCarResultString(new String(responseString));

                            }

                            @Override
                            public void onFailure(Throwable error, String content) {
                                // On failure the loading dialog is cancelled here; on success,
                                // handleChangeCarResultString cancels it.
                                getmLoadingDialog().cancel();
                                showMsg("删除失败，请重试！");
                            }


                        });
            } catch (UnsupportedEncodingException e) {
                DLog.e(e.toString());
                showMsg("删除失败，请重试！");
            }
        } else {
            showMsg(R.string.network_error);
        }
    }

    // 解析账号请求数据
    private void handleChangeCarResultString(String resultString) {
        // Deletion counts as done only when result is 1 and srresult is true. The list is then
        // fetched again so the removed row disappears.
        getmLoadingDialog().cancel();
        DLog.e(resultString);
        JSONObject object = (JSONObject) JSON.parse(resultString);
        if ((Integer) object.get("result") == 1) {
            if ((boolean) object.getBoolean("srresult") == true) {
                //更新列表
                sendAccountListRequest();
            } else {
                showMsg("删除失败，请重试！");
            }
        } else {
            showMsg("删除失败，请重试！");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The list is fetched on every resume, so accounts added in AddAccountActivity appear on
        // return.
        sendAccountListRequest();
    }

    private void sendAccountListRequest() {
        String userId = PrefHelper.getUserId(getApplicationContext());
        String url = "user/" + userId + "/authList";
        // This fetch shows no loading dialog and adds no request header itself, unlike the delete
        // and vehicle-list requests.
        SirunHttpClient.get(url, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                handleAccountListResultString(new String(responseString));
            }

            @Override
            public void onFailure(Throwable error, String content) {
                // On failure the copy saved by the last successful fetch is used. For a BLE car
                // with a created device, it is shown once the auth-list event reaches toNext;
                // otherwise it is shown at once.
                mVehicleInfos = PrefHelper.getAuthList();
                if (BleUtil.isBleCar() && BleConfig.isAlreadyCreateDevcie) {
                    BleModuleUtil.getInstance().bleModuleAuthList();
                } else {
                    toNext(null);
                }
            }

        });
    }

    private void handleAccountListResultString(String resultString) {
        DLog.e(resultString);
        JSONObject object = (JSONObject) JSON.parse(resultString);
        if ((Integer) object.get("result") == 1) {
            String authListJson = object.getString("srresult");
            // The raw srresult is stored before the null check, so the failure path in
            // sendAccountListRequest reloads whatever the last successful response held.
            PrefHelper.setAuthList(authListJson);
            if (authListJson != null) {
                mVehicleInfos = JSONArray.parseArray(authListJson, UserVehicleInfo.class);
                // For a BLE car with a created device, rendering waits for the auth-list bus
                // event; otherwise it happens at once.
                if (BleUtil.isBleCar() && BleConfig.isAlreadyCreateDevcie) {
                    AwLog.d("===>BLESDK 获取授权列表");
                    BleModuleUtil.getInstance().bleModuleAuthList();
                } else {
                    AwLog.d("===>BLESDK 不获取授权列表");
                    toNext(null);
                }
            } else {
                // A null srresult leaves mVehicleInfos and the shown list unchanged. A result
                // other than 1 does nothing at all.
                showMsg("未授权给其他用户");
            }
        }
    }

    /**
     * Matches accounts to BLE auth items by phone and only ever sets bleAuth to true; an entry
     * already marked stays marked. Example: accounts A, B and C with BLE items [C] marks only C.
     * Null entries and empty phones are skipped. Either way a new adapter is built, even for a
     * null list.
     */
    private void toNext(List<BleAuthListItemBean> bleAuthList) {
        if (!DataUtil.isEmpty(mVehicleInfos) && !DataUtil.isEmpty(bleAuthList)) {
            for (UserVehicleInfo userVehicleInfo : mVehicleInfos) {
                for (BleAuthListItemBean bleAuthListItemBean : bleAuthList) {
                    if (userVehicleInfo == null || bleAuthListItemBean == null) {
                        continue;
                    }
                    if (DataUtil.isEmpty(userVehicleInfo.getPhoneNum())) {
                        continue;
                    }
                    if (DataUtil.isEmpty(bleAuthListItemBean.getPhone())) {
                        continue;
                    }
                    if (userVehicleInfo.getPhoneNum().equals(bleAuthListItemBean.getPhone())) {
                        userVehicleInfo.setBleAuth(true);
                    }
                }
            }
            // A new adapter is built on each call rather than notifying the existing one, so the
            // item click listener and bus handlers then use this adapter.
            mAdapter = new OwnAccountPowerAdapter(OwnAccountPowerActivity.this);
            mAdapter.setmVehicleInfos(mVehicleInfos);
            mListView.setAdapter(mAdapter);
        } else {
            mAdapter = new OwnAccountPowerAdapter(OwnAccountPowerActivity.this);
            mAdapter.setmVehicleInfos(mVehicleInfos);
            mListView.setAdapter(mAdapter);
        }
    }

    private void sendCarListRequest() {
        getmLoadingDialog().show();
        AddRequestHeader.addHeader(SirunHttpClient.getClient(), OwnAccountPowerActivity.this);
        String userId = PrefHelper.getUserId(OwnAccountPowerActivity.this);
        String url = "user/" + userId + "/vehicle/list";

        // Posts to user/{userId}/vehicle/list and passes the response to
        // handleCarListResultString.
        SirunHttpClient.post(url, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                handleCarListResultString(new String(responseString));
            }

            @Override
            public void onFailure(Throwable error, String content) {
                getmLoadingDialog().cancel();
            }

        });
    }

    private void handleCarListResultString(String resultString) {
        getmLoadingDialog().cancel();
        DLog.e(resultString);
        JSONObject object = (JSONObject) JSON.parse(resultString);
        if ((Integer) object.get("result") == 1) {
            String carListJson = object.getString("srresult");
            mVehicleInfos = JSONArray.parseArray(carListJson, UserVehicleInfo.class);
            // An empty or missing vehicle list keeps the current adapter and rows.
            if (mVehicleInfos != null && mVehicleInfos.size() > 0) {
                mAdapter = new OwnAccountPowerAdapter(OwnAccountPowerActivity.this);
                mAdapter.setmVehicleInfos(mVehicleInfos);
                mListView.setAdapter(mAdapter);
            }
        }
    }

    private void addIntent() {
        // A list of exactly six entries blocks adding. A null list or any other size opens
        // AddAccountActivity with type "1".
        if (mVehicleInfos != null) {
            if (mVehicleInfos.size() > 0) {
                if (mVehicleInfos.size() == 6) {
                    showMsg("最多输入6个已注册手机号");
                    return;
                }
            }
            Intent mInt = new Intent(OwnAccountPowerActivity.this, AddAccountActivity.class);
            mInt.putExtra("type", "1");
            startActivity(mInt);
        } else {
            Intent mInt = new Intent(OwnAccountPowerActivity.this, AddAccountActivity.class);
            mInt.putExtra("type", "1");
            startActivity(mInt);
        }
    }

    private void changeCar() {
        // The dialog is closed before the delete request so it does not cover the loading dialog.
        mDialog.cancel();
        sendChangeCarRequest(mVehicleInfos.get(mChangePosition));
    }

    @Override
    public void widgetClick(View v) {
        switch (v.getId()) {
            case R.id.own_car_change_back:
                finish();
                break;
            case R.id.own_car_change_add:
                addIntent();
                break;
            // The add icon and the add button both lead to addIntent.
            case R.id.add_button_layout:
                addIntent();
                break;
            case R.id.dialog_cancle:
                mDialog.cancel();
                break;
            case R.id.dialog_sure:
                changeCar();
                break;

            default:
                break;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void bleStatusOnclick(final UserVehicleInfo bleAuthListItemBean) {
        //蓝牙权限申请
        BleUtil.applyPermission(new IBlePermissionListener() {
            @Override
            public void permissionGrant() {
                mCurrentVehicleBean = bleAuthListItemBean;
                if (bleAuthListItemBean.isBleAuth()) {
                    // 蓝牙授权取消
                    showLoading();
                    BleModuleUtil.getInstance().bleModuleAuthCancel(DataUtil.isEmpty(bleAuthListItemBean.getVin()) ? PrefHelper.getVehicleVin(SirunAppAplication.getInstance()) : bleAuthListItemBean.getVin(), bleAuthListItemBean.getPhoneNum());
                } else {
                    // 蓝牙授权
                    showLoading();
                    // Grants access from now until 30 days later. 30*24*3600 is 2,592,000 as an
                    // int; multiplying by 1000L makes it 2,592,000,000 ms as a long, which exceeds
                    // int's 2,147,483,647. The two currentTimeMillis calls may differ by a few
                    // milliseconds.
                    BleModuleUtil.getInstance().bleModuleAuth(DataUtil.isEmpty(bleAuthListItemBean.getVin()) ? PrefHelper.getVehicleVin(SirunAppAplication.getInstance()) : bleAuthListItemBean.getVin(), bleAuthListItemBean.getPhoneNum(), bleAuthListItemBean.getUserName(), String.valueOf(System.currentTimeMillis()), String.valueOf(System.currentTimeMillis() + 30 * 24 * 3600 * 1000L));
                }
            }
        });
    }
}
