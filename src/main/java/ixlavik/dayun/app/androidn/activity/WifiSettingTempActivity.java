/*
 * Shows and toggles a vehicle's Wi-Fi switch over HTTP. initWidget fetches the current Wi-Fi
 * state, and handleWifiStatusResultString stores it in mIsWifiConnect and sets the switch icon to
 * match. Tapping the icon calls sendSwitchRequest, which sends the opposite command based on
 * mIsWifiConnect. handleSwitchResultString flips the flag and icon only when the vehicle reports
 * the command as executed. Each request shows the shared loading dialog, and its response or
 * failure path cancels it.
 */
package ixlavik.dayun.app.androidn.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import ixlavik.dayun.app.androidn.R;
import ixlavik.dayun.app.androidn.base.BaseActivity;
import ixlavik.dayun.app.androidn.config.Urls;
import ixlavik.dayun.app.androidn.http.AsyncHttpResponseHandler;
import ixlavik.dayun.app.androidn.log.DLog;
import ixlavik.dayun.app.androidn.utils.CommonUtils;
import ixlavik.dayun.app.androidn.utils.PrefHelper;
import ixlavik.dayun.app.androidn.utils.SirunHttpClient;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;

public class WifiSettingTempActivity extends BaseActivity {

    private ImageView mConnectView;
    private LinearLayout mBackLayout;
    private ImageView mLlView;

    /**
     * Last known Wi-Fi state. It starts false, is set by the status response, flips after each
     * confirmed switch, and decides whether the next tap sends the on or the off command.
     */
    private boolean mIsWifiConnect;

    @Override
    public void initWidget() {
        setContentView(R.layout.image_wifi_temp);
        mBackLayout = (LinearLayout) findViewById(R.id.car_maintain_back);
        mLlView = (ImageView) findViewById(R.id.wifi_ll);
        mConnectView = (ImageView) findViewById(R.id.rail_item_status);
        mConnectView.setOnClickListener(this);
        mBackLayout.setOnClickListener(this);

        mLlView.setOnClickListener(this);
        // The status is fetched right after the views are bound, so the icon and mIsWifiConnect
        // match the vehicle before the user can tap the switch.
        sendWifiStatusRequest();

    }


    // 发送远程开关请求
    private void sendSwitchRequest() {
        getmLoadingDialog().show();

        Map<String, String> map = new HashMap<>();
        // The command is the opposite of the stored state: if the flag is true, the body is
        // {"executionTrigger":"wifiOff"}, and if it is false, the body asks for wifiOn.
        if (mIsWifiConnect) {
            map.put("executionTrigger", "wifiOff");
        } else {
            map.put("executionTrigger", "wifiOn");
        }

        // The path includes the VIN stored in preferences and is appended to Urls.WEB_ULR in the
        // post call below.
        String urlStr  = "execute/" + PrefHelper.getVehicleVin(this) + "/vehicleControl/wifiSwitch";

        try {
            // The map is serialized to JSON and sent as a UTF-8 string entity; StringEntity's
            // constructor declares UnsupportedEncodingException, which is why the catch below
            // exists.
            SirunHttpClient.post(WifiSettingTempActivity.this, Urls.WEB_ULR + urlStr, new StringEntity(CommonUtils
                            .mapToJson(map), "UTF-8"), "application/json;charset=utf-8",
                    new AsyncHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, Header[]
                                headers, String response) {
                            super.onSuccess(statusCode, headers, response);
                            handleSwitchResultString(response);
                        }

                        @Override
                        public void onFailure(Throwable error, String responseString) {
                            super.onFailure(error, responseString);
                            showMsg("设置失败，请重试！");
                            // On failure the dialog is cancelled here; on success
                            // handleSwitchResultString cancels it instead.
                            getmLoadingDialog().cancel();
                        }
                    });
        } catch (UnsupportedEncodingException e) {
            DLog.e(e.toString());
        }
    }


    // 远程开关结果
    private void handleSwitchResultString(String response) {
        getmLoadingDialog().cancel();
        DLog.e(response);
        JSONObject jsonObject = (JSONObject) JSON.parse(response);
        // The response must contain an integer "result" field, because the cast unboxes it
        // directly.
        int result = (int) jsonObject.get("result");
        if (result == 1) {

            // "srresult" holds a JSON string that is parsed a second time to read executeResult.
            JSONObject issrResult = (JSONObject) JSON.parse(jsonObject.getString("srresult"));
            boolean exectuteResult = issrResult.getBoolean("executeResult");

            // If executeResult is false, neither the flag nor the icon changes, and no message is
            // shown.
            if (exectuteResult) {
                if (mIsWifiConnect) {
                    mIsWifiConnect = false;
                    mConnectView.setBackgroundResource(R.mipmap.ic_own_rail_close);
                } else {
                    mIsWifiConnect = true;
                    mConnectView.setBackgroundResource(R.mipmap.ic_own_rail_open);
                }
            }
        } else {
            showMsg("设置失败，请重试！");
        }
    }

    // 发送设置结果请求
    private void sendExecuteResultRequest(final String customerServiceId) {
        // The path is built from the user id, the VIN and the given id, and the response is passed
        // to handleExecuteResultResultString; a failure does nothing.
        String executeResultUrl = "execute/" + PrefHelper
                .getUserId(WifiSettingTempActivity.this) +
                "/" + PrefHelper.getVehicleVin(WifiSettingTempActivity.this) + "/controlstatus/"
                + customerServiceId;
        SirunHttpClient.post(executeResultUrl, new
                AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String response) {
                        String resultString = new String(response);
                        handleExecuteResultResultString(resultString, customerServiceId);
                    }

                    @Override
                    public void onFailure(Throwable error, String responseString) {
                    }
                });
    }

    private void handleExecuteResultResultString(String response, final String customerServiceId) {
        getmLoadingDialog().cancel();
        DLog.e(response);
        JSONObject jsonObject = (JSONObject) JSON.parse(response);
        int result = (int) jsonObject.get("result");
        if (result == 1) {
            int srResult = jsonObject.getIntValue("srresult");
        }
    }


    //发送wifi状态请求
    private void sendWifiStatusRequest() {
        getmLoadingDialog().show();
        String urlString = "vehicles/" + PrefHelper
                .getUserId(WifiSettingTempActivity.this) +
                "/" + PrefHelper.getVehicleVin(WifiSettingTempActivity.this) + "/wifistatus";
        // If this request fails, only the dialog is cancelled, so mIsWifiConnect keeps its false
        // default.
        SirunHttpClient.get(urlString, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, String response) {
                String result = new String(response);
                handleWifiStatusResultString(result);
            }

            @Override
            public void onFailure(Throwable error, String responseString) {
                getmLoadingDialog().cancel();
            }
        });
    }


    private void handleWifiStatusResultString(String response) {
        getmLoadingDialog().cancel();
        DLog.e(response);
        JSONObject jsonObject = (JSONObject) JSON.parse(response);
        int result = (int) jsonObject.get("result");
        if (result == 1) {

            // fastjson's getBooleanValue returns false when "srresult" is missing, so a success
            // response without it shows Wi-Fi as off.
            mIsWifiConnect = jsonObject.getBooleanValue("srresult");
            if (mIsWifiConnect) {
                mConnectView.setBackgroundResource(R.mipmap.ic_own_rail_open);
            } else {
                mConnectView.setBackgroundResource(R.mipmap.ic_own_rail_close);
            }
        } else {
            // Any result other than 1 is treated as Wi-Fi off, and the closed icon is shown.
            mIsWifiConnect = false;
            mConnectView.setBackgroundResource(R.mipmap.ic_own_rail_close);
        }
    }

    @Override
    public void widgetClick(View v) {
        // Only the back area and the switch icon have cases here; clicks on other registered views
        // do nothing.
        switch (v.getId()) {
            case R.id.car_maintain_back:
                finish();
                break;
            case R.id.rail_item_status:
                sendSwitchRequest();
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
