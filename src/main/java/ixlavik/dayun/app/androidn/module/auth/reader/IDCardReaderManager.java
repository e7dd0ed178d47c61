/*
 * Drives ID card reading from a Bluetooth or OTG card reader for AuthIndexActivity and sends the
 * outcome to the web page through CallJSFunction. Public methods start a flow, and Bluetooth flows
 * may first launch the system enable-Bluetooth request or DeviceListActivity. Their results must
 * be forwarded back through onActivityResult with request codes 6, 7, 60 or 61. Registering a
 * reader runs on a worker thread that stores the outcome in isRegisterBT or isRegisterOTG and
 * posts a message. MyHandler then starts the card read on another worker thread, or in
 * connect-only mode just reports device status. Read results from the reader library come back
 * through the same handler: what 0 for success, any other unhandled code as an error.
 */
package ixlavik.dayun.app.androidn.module.auth.reader;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import ixlavik.dayun.app.androidn.R;
import ixlavik.dayun.app.androidn.module.auth.activity.AuthIndexActivity;
import ixlavik.dayun.app.androidn.module.auth.activity.DeviceListActivity;
import ixlavik.dayun.app.androidn.module.auth.util.GuideUtils;
import ixlavik.dayun.app.androidn.module.auth.webview.CallJSFunction;
import ixlavik.dayun.app.androidn.utils.AwLog;
import ixlavik.dayun.app.androidn.utils.DataUtil;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

import sunrise.api.CommonUtil;
import sunrise.api.ReaderType;
import sunrise.bluetooth.SRBluetoothCardReader;
import sunrise.otg.SRotgCardReader;

public class IDCardReaderManager implements IReaderManager {
    // 日志标签
    private static final String TAG = "IDCardReaderManager";
    // OTG注册成功标识
    private static final int REGISTER_OTG = 51;
    // 蓝牙注册成功标识
    private static final int REGISTER_BLUETOOTH = 50;
    /**
     * Set by choiceBluetoothDevice and cleared by getAndroidBluetooth. While true, a finished
     * Bluetooth registration only reports device status to the page instead of reading a card, and
     * handleBindBluetooth then resets it.
     */
    private boolean justConnectWithNotRead = false;
    private AuthIndexActivity mActivity;
    private BluetoothAdapter mBluetoothAdapter;
    // 蓝牙连接
    private SRBluetoothCardReader mBlueReaderHelper;
    private SRotgCardReader mOTGReaderHelper;
    /**
     * Shared by both reader helpers and the registration threads, so every result arrives here and
     * UI work such as toasts runs on the thread whose Looper the handler was created on.
     */
    private Handler uiHandler = null;
    /**
     * Accepts only a colon-separated MAC address of six hex pairs, such as 00:1A:2B:3C:4D:5E; any
     * other value from the device picker is discarded.
     */
    private String regex = "([0-9a-fA-F][0-9a-fA-F]:){5}([0-9a-fA-F][0-9a-fA-F])";
    /**
     * Kept across reads, so getAndroidBluetooth skips the device picker once a valid address is
     * stored; it is reset to empty when a picked address fails the pattern.
     */
    private String blueAddress = "";
    private String btName = "";
    /**
     * Written on registration worker threads and read on the handler thread after the matching
     * REGISTER message; each flag is cleared when the other transport starts registering.
     */
    private boolean isRegisterOTG = false;
    private boolean isRegisterBT = false;
    private boolean isNFC = false;

    public IDCardReaderManager(AuthIndexActivity activity) {
        this.mActivity = activity;
        // The handler is created before the reader helpers because both helpers receive it and
        // post their read results to it.
        uiHandler = new MyHandler(this);
        mBlueReaderHelper = new SRBluetoothCardReader(uiHandler, activity.getApplicationContext());
        mOTGReaderHelper = new SRotgCardReader(uiHandler, activity.getApplicationContext());
    }

    /**
     * 绑定otg读写器
     */
    private void handleBindOtg() {
        // Registration passed, so the read runs off the handler thread, and the current id from
        // GuideUtils is set as the business serial before each read.
        if (isRegisterOTG) { // 注册成功后,则直接读取身份证
            new Thread(new Runnable() {
                @Override
                public void run() {
                    String serial = GuideUtils.getInstance().getCurrentId();
                    CommonUtil.getInstance().setBusiSerial(serial);
                    mOTGReaderHelper.readIDCardByJson();
                }
            }).start();
        } else {
            // Registration failed, so this closes the loading dialog shown by readIDCardOTG, since
            // no read result will arrive to close it.
            Toast.makeText(mActivity, R.string.otg_connect_tip, Toast.LENGTH_LONG).show();
            mActivity.dismissLoading();
        }
    }

    /**
     * 连接蓝牙读写器
     */
    private void handleBindBluetooth() {
        AwLog.d(TAG, "连接设备状态：" + isRegisterBT + " ,justConnectWithNotRead: " + justConnectWithNotRead);
        // Connect-only mode from choiceBluetoothDevice: report whether a reader is registered,
        // leave the mode and stop without reading.
        if (justConnectWithNotRead) {
            getAndroidDeviceStatus();
            justConnectWithNotRead = false;
            mActivity.dismissLoading();
            return;
        }

        if (isRegisterBT) { // 注册成功后,则直接读取身份证
            new Thread(new Runnable() {
                @Override
                public void run() {
                    String serial = GuideUtils.getInstance().getCurrentId();
                    CommonUtil.getInstance().setBusiSerial(serial);
                    mBlueReaderHelper.readIDCardByJson();
                }
            }).start();
        } else {
            // No connection was made, so this closes the loading dialog from readIDCardBlueTooth
            // here.
            Toast.makeText(mActivity, R.string.bt_connect_tip, Toast.LENGTH_LONG).show();
            mActivity.dismissLoading();
        }
    }

    /**
     * 身份证读取成功数据处理
     *
     * @param msg 读到的身份证数据
     */
    private void handleReturnSuccessMsg(Message msg) {
        // Closes the loading dialog shown when registration began; the reader library posts the
        // card JSON string as msg.obj.
        mActivity.dismissLoading();
        readCardSuccess((String) msg.obj);
        AwLog.d(TAG, "读取成功读取");
    }

    /**
     * 身份证读取失败数据处理
     *
     * @param msg 身份证读取失败
     */
    private void handleReturnErrorMsg(Message msg) {
        mActivity.dismissLoading();
        // Code 2 gets a hint appended asking to check the access information passed in; the text
        // is then toasted, and it is sent with its code to the page.
        if (msg.what == 2) {
            msg.obj = msg.obj.toString() + ",请检查传入的接入信息";
        }
        Toast.makeText(mActivity, (CharSequence) msg.obj, Toast.LENGTH_SHORT).show();
        AwLog.d(TAG, "错误编码: " + msg.what + " " + msg.obj);
        CallJSFunction.getInstance().setErrorInfo(msg.what, msg.obj.toString());
    }

    /**
     * 初始化蓝牙适配器
     */
    private void initBluetoothAdapter() {
        // 已有蓝牙地址则直接读卡,否则先选择蓝牙设备
        if (null != blueAddress && !"".equals(blueAddress)) {
            // A valid address from an earlier pick is reused, so DeviceListActivity is skipped.
            readIDCardBlueTooth();
        } else {
            // Request code 6: the pick comes back through onActivityResult, which then starts
            // registration and a read.
            Intent serverIntent = new Intent(mActivity, DeviceListActivity.class);
            mActivity.startActivityForResult(serverIntent, 6);
        }
    }

    @Override
    public void getAndroidBluetooth() {
        // Leaves connect-only mode, so this flow ends in a card read after registration succeeds.
        justConnectWithNotRead = false;
        // 蓝牙服务初始化
        if (mBluetoothAdapter == null) {
            mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        }
        // 获取手机蓝牙信息，连接蓝牙读卡器读卡
        if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()) {  //蓝牙已开启
            initBluetoothAdapter();
        } else {                                                           //蓝牙未开启
            Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            // Request code 7: once the user enables Bluetooth, onActivityResult continues with
            // initBluetoothAdapter.
            mActivity.startActivityForResult(enableIntent, 7);
        }
    }

    @Override
    public void choiceBluetoothDevice() {
        // 初始化读取类型为蓝牙
        CommonUtil.getInstance().initReaderType(ReaderType.BLUETOOTH);
        // 只连接设备,不读卡
        justConnectWithNotRead = true;
        // 蓝牙服务初始化
        if (mBluetoothAdapter == null) {
            mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        }
        if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()) {  //蓝牙已开启
            // 启动蓝牙选择界面
            Intent serverIntent = new Intent(mActivity, DeviceListActivity.class);
            // Request code 60 opens the picker even when an address is already stored.
            mActivity.startActivityForResult(serverIntent, 60);
        } else {                                                           //蓝牙未开启
            // 打开蓝牙服务
            Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            // Request code 61: if the user enables Bluetooth, onActivityResult opens the picker
            // with code 60.
            mActivity.startActivityForResult(enableIntent, 61);
        }
    }

    /**
     * Sends true when the last Bluetooth or OTG registration succeeded; the flags keep that value
     * until the next registration starts.
     */
    @Override
    public void getAndroidDeviceStatus() {
        //蓝牙在连接或者OTG连接
        if (isRegisterBT || isRegisterOTG) {
            CallJSFunction.getInstance().setEventDeviceStatusToUI("true");
        } else {
            CallJSFunction.getInstance().setEventDeviceStatusToUI("false");
        }
    }

    @Override
    public void readIDCardOTG() {
        // The loading dialog stays up until handleBindOtg fails or a read result or error message
        // arrives.
        mActivity.showLoading("请稍后");
        // 注册OTG身份证读卡器
        isRegisterBT = false;
        // registerOTGCard blocks, so it runs on a worker thread, and the flag is stored before the
        // message is sent so handleBindOtg sees the result.
        new Thread(new Runnable() {
            public void run() {
                isRegisterOTG = mOTGReaderHelper.registerOTGCard();
                uiHandler.sendEmptyMessage(REGISTER_OTG);
            }
        }).start();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Codes 6 and 7 belong to the read flow and codes 60 and 61 to connect-only mode. A
        // connect-only registration ends in a status report because justConnectWithNotRead is
        // still set.
        switch (requestCode) {
            case 60:  // 查询设备状态，蓝牙读卡
                if (resultCode == Activity.RESULT_OK) { // 连接成功
                    Bundle bundle = data.getExtras();
                    blueAddress = bundle.getString("device_address");
                    btName = bundle.getString("device_name");
                    // A picked address that fails the MAC pattern is cleared, and the flow stops
                    // without registering or showing a toast.
                    if (!blueAddress.matches(regex)) {
                        AwLog.d(TAG, "onActivityResult REQUEST_CONNECT_DEVICE" + btName + ",蓝牙地址: " + blueAddress);
                        blueAddress = "";
                        return;
                    }
                    JSONObject object = new JSONObject();
                    try {
                        object.put("deviceName", btName);
                        object.put("blueAddress", blueAddress);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    readIDCardBlueTooth();
                }
                break;
            case 6:  // 蓝牙读卡前,选择蓝牙结果
                AwLog.d(TAG, "蓝牙读身份证前,选择蓝牙设备结果");
                if (resultCode == Activity.RESULT_OK) { // 连接成功
                    Bundle bundle = data.getExtras();
                    blueAddress = bundle.getString("device_address");
                    btName = bundle.getString("device_name");
                    if (!blueAddress.matches(regex)) {
                        AwLog.d(TAG, "onActivityResult READ_IDCARD_CONNECT_DEVICE" + btName + ",蓝牙地址: " + blueAddress);
                        blueAddress = "";
                        return;
                    }
                    readIDCardBlueTooth();
                }
                break;
            case 61: // 只连接设备时打开蓝牙的结果
                if (resultCode == Activity.RESULT_OK) {
                    mActivity.startActivityForResult(new Intent(mActivity, DeviceListActivity.class), 60);
                }
                break;
            case 7:
                if (resultCode == Activity.RESULT_OK) {     //蓝牙已开启,则初始化蓝牙
                    AwLog.d(TAG, "蓝牙状态：" + mBluetoothAdapter.isEnabled());
                    initBluetoothAdapter();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 蓝牙读身份证
     */
    private void readIDCardBlueTooth() {
        AwLog.d(TAG, "蓝牙读取开始");
        AwLog.d(TAG, "readIDCardBlueTooth: " + btName + ",蓝牙地址: " + blueAddress);
        // 蓝牙地址为空
        if (DataUtil.isEmpty(blueAddress)) {
            Toast.makeText(mActivity, R.string.bt_connect_tip, Toast.LENGTH_LONG).show();
            return;
        }
        // Clearing the OTG flag first makes device status reflect only this Bluetooth attempt.
        isRegisterOTG = false;
        mActivity.showLoading("请稍后");
        // 注册蓝牙身份证读卡器,进行连接
        new Thread(new Runnable() {
            public void run() {
                // blueAddress is read when the worker runs. registerBlueCard blocks while
                // connecting, and its result must be stored before REGISTER_BLUETOOTH is posted.
                isRegisterBT = mBlueReaderHelper.registerBlueCard(blueAddress);
                uiHandler.sendEmptyMessage(REGISTER_BLUETOOTH);
            }
        }).start();
    }

    private void resetConnectMark() {
        isRegisterBT = false;
        isRegisterOTG = false;
        isNFC = false;
    }

    /**
     * 读取身份证成功后的信息
     *
     * @param str 读卡器返回的身份证JSON数据
     */
    private void readCardSuccess(String str) {
        AwLog.d(TAG, "蓝牙读取成功");
        AwLog.d(TAG, "readCardSuccess str: " + str);
        JSONObject mJSON;
        try {
            // Parses the reader's JSON and re-sends a fixed set of fields to the page. Any field
            // read with getString that is missing throws JSONException, which is only printed, so
            // nothing reaches the page for that card.
            JSONObject json = new JSONObject(str);
            // 判断证件类型，进行不同的处理
            String idType = json.optString("idType");
            // Filled only for idType I; for every other type it is sent as an empty string.
            String englishName = "";
            //国家移民局-外国人永久居住证
            if (idType != null && "I".equals(idType)) {
                // 英文姓名
                englishName = json.optString("englishName");
            }
            // 生日
            String birthdayTmp = json.optString("birthday");
            String birthdayOrigin = "生效和结束日期:" + json.getString("effectDate") + " - " + json.getString("expireDate");
            String name = "姓名:" + json.getString("name");
            String jsonGender = "性别:" + json.getString("gender");
            String jsonIdNum = "证件号:" + json.getString("idNum");
            // Expects birthday as yyyyMMdd, so "19900115" becomes "1990-01-15"; a shorter value is passed on as read.
            String birthdayStr = birthdayTmp.length() < 6 ? birthdayTmp : birthdayTmp.substring(0, 4) + "-" + birthdayTmp.substring(4, 6) + "-" + birthdayTmp.substring(6);
            String birthday = "生日:" + birthdayStr;
            String jsonNation = "民族:" + json.getString("nation");
            String jsonIssueOrg = "签发机关:" + json.getString("issueOrg");
            String address = "地址:" + json.getString("address");
            // This joined summary is only logged; the page receives mJSON, built below.
            String unite = birthdayOrigin + " " + name + " " + jsonGender + " " + jsonIdNum + " " + birthday + "  " + jsonNation + " " + jsonIssueOrg + " " + address + "__";
            AwLog.d(TAG, "readCardSuccess: " + unite);
            mJSON = new JSONObject();
            mJSON.put("name", json.getString("name"));
            mJSON.put("englishName", englishName);
            mJSON.put("effectDate", json.getString("effectDate"));
            mJSON.put("expireDate", json.getString("expireDate"));
            mJSON.put("gender", json.getString("gender"));
            mJSON.put("idNum", json.getString("idNum"));
            mJSON.put("birthday", birthdayStr);
            mJSON.put("nation", json.getString("nation"));
            mJSON.put("issueOrg", json.getString("issueOrg"));
            mJSON.put("address", json.getString("address"));
            // optString gives an empty idType when the reader leaves it out, unlike the required
            // fields above.
            mJSON.put("idType", json.optString("idType"));
            AwLog.d(TAG, "readCardSuccess $mJSON: " + mJSON);
            CallJSFunction.getInstance().setEventIDCardToUI(mJSON.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Holds the manager through a WeakReference so queued messages do not keep it alive; messages
     * that arrive after it is collected are logged and dropped.
     */
    private class MyHandler extends Handler {
        private final WeakReference weakReference;

        public MyHandler(IDCardReaderManager reaManager) {
            weakReference = new WeakReference(reaManager);
        }

        @Override
        public void handleMessage(Message msg) {
            if (null == weakReference) {
                AwLog.d("===>IDCardReaderManager weakReference is null");
                return;
            }
            IDCardReaderManager idCardReaderManager = (IDCardReaderManager) weakReference.get();
            if (null == idCardReaderManager) {
                AwLog.d("===>IDCardReaderManager idCardReaderManager is null");
                return;
            }
            // Codes 50 and 51 are this class's own registration notices, while 0 and every other
            // code come from the reader library, with any unknown code treated as an error.
            switch (msg.what) {
                case 0: // 读卡成功
                    idCardReaderManager.handleReturnSuccessMsg(msg);
                    break;
                case REGISTER_BLUETOOTH:
                    idCardReaderManager.handleBindBluetooth();
                    break;
                case REGISTER_OTG:
                    idCardReaderManager.handleBindOtg();
                    break;
                default:
                    idCardReaderManager.handleReturnErrorMsg(msg);
                    break;
            }
        }
    }
}
