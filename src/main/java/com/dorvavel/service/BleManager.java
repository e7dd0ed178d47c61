package com.dorvavel.service;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.util.Log;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dorvavel.Interface.BleLisener;
import com.dorvavel.Interface.CarStatusListener;
import com.dorvavel.Interface.ConnectStatusInterface;
import com.dorvavel.Interface.GetAuthList;
import com.dorvavel.Utils.AESUtils;
import com.dorvavel.Utils.FileUtil;
import com.dorvavel.Utils.PublciMethod;
import com.dorvavel.Utils.PublicUtils;
import com.dorvavel.Utils.SettingUtils;
import com.dorvavel.Utils.SignTool;
import com.dorvavel.Utils.TEACrypto;
import com.dorvavel.bean.BindVehicleBean;
import com.dorvavel.bean.CarStateNew;
import com.dorvavel.staticparms.SampleGattAttributes;
import com.lidroid.xutils.util.LogUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BleManager {
	/**
	 * Set lazily by getInstance; because it is public and static, any code can also replace it,
	 * and getInstance then returns the replacement.
	 */
	public static BleManager mInstance;

	public ScanService scanService;
	public Context context;
	/**
	 * Rolling counter advanced by sendInfo while roolingCountflag is false. It runs from 1 to 14
	 * and 14 wraps back to 1, so starting from 0 the sequence is 1, 2, ..., 14, 1, 2.
	 */
	public static int number = 0;
	/**
	 * Fourteen-digit timestamp pattern used in debug logs and as the time part handed to
	 * PublicUtils.getTransationid when building request ids.
	 */
	public static SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
	public static SimpleDateFormat formatNew = new SimpleDateFormat(
			"yyyy/MM/dd HH:mm:ss:SSS");
	/**
	 * Resolved once, when the class loads, from the external storage directory.
	 */
	public static final String SDCARD_ROOT = Environment
			.getExternalStorageDirectory().toString();

	public String TAG = "SDKLOG";
	public BluetoothAdapter mBluetoothAdapter;
	public BluetoothService mBluetoothService;
	public boolean isPair = false;
	public int type = 0;
	public String sendStr_location = "";
	public String bluetoothaddress = "";

	public BluetoothGattService glead_service = null;
	public BluetoothGattCharacteristic mchara_send = null, mchara_response = null;
	public BluetoothGattCharacteristic mchara_data_send = null;
	public BluetoothGattCharacteristic mchara_data_receive = null;

	public boolean isConnect = false;

	public BleLisener bleLisener;
	public ConnectStatusInterface mConnectStatusInterface;
	public CarStatusListener carStatusListener;
	public GetAuthList authListNewee;

	public Intent intent_getRssi = new Intent("com.example.bluetooth.getrssi");
	public Intent intent_receiverdate = new Intent(
			"com.example.bluetooth.receiverdate");
	/**
	 * Holds the current single-shot command. setInfo, send804SetKeyCount and cases 13 to 15 of
	 * sendCMDLongListNew overwrite it and set count to 1 together with it.
	 */
	public String sendStr = CommandFactoryNew.getInstance()
			.sendGetDEFAULTFLAG();
	// 总指令
	public String sendStrNew = CommandFactoryNew.getInstance()
			.sendGetDEFAULTFLAG()
			+ "00000000000000000000000000000000"
			+ "0000000000000000";
	/**
	 * Location part of the outgoing frame. getConnectRssiNew replaces it with the flag for the
	 * current RSSI band and copies the same string into sendStr_location, which it compares
	 * against on later readings.
	 */
	public String sendStr1New = CommandFactoryNew.getInstance()
			.sendGetDEFAULTFLAG();
	/**
	 * Replaced by case 12 of sendCMDLongListNew, which also sets count to 1.
	 */
	public String sendStr2New = "FFFFFFFFFFFFFFFF";
	public String sendStr3New = "0000000000000000";
	public String sendStr4New = "0000000000000000";
	/**
	 * Nonzero while a one-shot command is staged. Several methods set it to 1, and
	 * getConnectRssiNew only changes the location flag while it is 0, so a staged command freezes
	 * location updates.
	 */
	public int count = 0;
	/**
	 * Hysteresis counters for getConnectRssiNew. Each one rises by one on a reading inside its
	 * band and falls by one, never below zero, on a reading outside it; when it reaches its txt_
	 * threshold it resets to 0 and may switch the location flag.
	 */
	public int incarrssiCount = 0;
	public int nearcarrssiCount = 0;
	public int farcarrssiCount = 0;
	public int farsafeonrssiCount = 0;
	public int nearsafeoffrssiCount = 0;
	public int farnearcarrssiCount = 0;
	public String endtime = "";
	public String begintime = "";
	public Date begintimevalue;
	public Date endtimevalue;

	/**
	 * Raw RSSI samples that getAVG reads from the front; each getAVG call removes the oldest one.
	 */
	public List<Double> rssiListNew = new ArrayList<Double>();
	/**
	 * Static window of medians; getAVG appends one median and removes the oldest per call, so its
	 * length stays constant once it is filled.
	 */
	public static List<Double> medianList = new ArrayList<Double>();
	public String sendMoreData = "";
	public static boolean roolingCountflag = false;
	public static boolean touchOverSend = false;

	public boolean sendDataNumberIsOver = false;
	public boolean sendOnTouchOverSend = false;

	public boolean isAPAFunctionModelOn = false;
	public boolean isAPAFunctionModelOff = false;
	/**
	 * Each of cases 1 to 11 in sendCMDLongListNew appends its command twice, so one request adds
	 * two identical entries.
	 */
	public List<String> sendDataList = new ArrayList<String>();

	/**
	 * When true, onBleRssi copies the scanned bluetoothaddress into bindBLEMACAddress before
	 * connecting; setInfo sets it back to false.
	 */
	public boolean isCanBindBLE = false;// 标识是否可以连接目标设备
	public boolean bindBLETimeOut = false;
	public boolean isSetInfo = false;
	public boolean isGetBLEID = false;

	public String bindBLEMACAddress = "";
	public String bindTypeValue = "0";// 0:自动搜索绑定;1:手机MAC地址指定绑定

	public String transationid = "";
	public String timestamp = "";
	public String phone = "";// 账号信息
	public String latitude = "", longitude = "";
	private BluetoothDevice bluetoothDevice = null;

	/**
	 * Cleared before each queryBindList request by isConnVin, SDKGetBindList, isBindVin and
	 * tranVehicle.
	 */
	public ArrayList<BindVehicleBean> bindVehicleList = new ArrayList<BindVehicleBean>();
	public ArrayList<BindVehicleBean> bindAuthVehicleList = new ArrayList<BindVehicleBean>();
	/**
	 * Filled by manage with every binding and grant it parses; both manage and isBindVin clear it
	 * first.
	 */
	public ArrayList<BindVehicleBean> saveDataList = new ArrayList<BindVehicleBean>();

	public boolean isDubug = false, isSendLog = false;

	/**
	 * Connection timeout in seconds; requestConn overwrites it with its TimeOut argument before
	 * arming the timeout.
	 */
	public int TimeOutValue = 20;

	/**
	 * Preferences file named isDubug. Besides the debug flag it also receives the txt_inrssi,
	 * txt_nearrssi and txt_farrssi values from their setters.
	 */
	public SharedPreferences sharedpreferences = null;
	public SharedPreferences sharedpreferencesIsSendLog = null;
	public SharedPreferences sharedpreferencesIsSaveSendRecData = null;

	public String secretkey = "", appid = "", allWindowOpenValue = "";
	public boolean connIsAuth = true, bleStu = false;

	/**
	 * The receivers and service connections are built during field initialisation with this, so
	 * they exist before the constructor body runs. initManager registers mGattUpdateReceiver and
	 * binds both connections; setBleLisener registers adapterStateReceiver.
	 */
	public BroadcastReceiver mGattUpdateReceiver = new GattBroadcastReceiver(this);

	private BroadcastReceiver adapterStateReceiver = new BluetoothStateReceiver(this);

	public ServiceConnection mServiceConnection = new BluetoothServiceConnection(this);

	public ServiceConnection mScanServiceConnection = new ScanServiceConnection(this);

	/**
	 * Creates the location listener and the timer task with this manager and keeps no reference to
	 * either. context is still null here and stays null until initManager runs.
	 */
	public BleManager() {
		new LocationUpdateListener(this);
		new TimerSendTask(this);
	}

	/**
	 * Creates the singleton under the class lock on first use. The instance has no Context yet, so
	 * callers must follow with initManager before any method that reads settings or registers
	 * receivers.
	 */
	synchronized public static BleManager getInstance() {
		if (mInstance == null) {
			mInstance = new BleManager();
		}

		return mInstance;
	}
	public void initManager(Context context, String appId,
			String secretKey) {

		// The Context must be stored first, because setBleLisener below and every SettingUtils
		// call depend on it.
		this.context = context;
		this.sharedpreferences = this.context.getSharedPreferences("isDubug",
				0);
		this.sharedpreferencesIsSendLog = this.context.getSharedPreferences(
				"isSendLog", 0);
		this.sharedpreferencesIsSaveSendRecData = this.context
				.getSharedPreferences("isSaveSendAndRecData", 0);
		// The debug flag is read from the key isDebug inside the file named isDubug, which is the
		// pair that setDebug writes with the preferences editor.
		this.isDubug = this.sharedpreferences.getBoolean("isDebug", false);
		this.isSendLog = this.sharedpreferencesIsSendLog.getBoolean(
				"isSendLog", false);
		this.isSaveSendAndRecData = this.sharedpreferencesIsSaveSendRecData
				.getBoolean("isSaveSendAndRecData", false);
		// Thresholds come from SettingUtils with defaults -35, -60 and -80 and pass through
		// toString and parseInt, so a stored value must print as a plain integer or parseInt
		// throws.
		this.txt_inrssi = Integer.parseInt(SettingUtils.getParam(context,
				"txt_inrssi", -35).toString());
		this.txt_nearrssi = Integer.parseInt(SettingUtils.getParam(context,
				"txt_nearrssi", -60).toString());
		this.txt_farrssi = Integer.parseInt(SettingUtils.getParam(context,
				"txt_farrssi", -80).toString());

		// Binding with BIND_AUTO_CREATE completes asynchronously. This class never assigns
		// mBluetoothService or scanService itself, so connect, isHavePinNew and sendData depend on
		// the service connections having filled them in.
		Intent gattServiceIntent = new Intent(context, BluetoothService.class);
		context.bindService(gattServiceIntent, mServiceConnection,
				Context.BIND_AUTO_CREATE);

		context.registerReceiver(mGattUpdateReceiver,
				makeGattUpdateIntentFilter());

		gattServiceIntent = new Intent(context, ScanService.class);
		context.bindService(gattServiceIntent, mScanServiceConnection,
				Context.BIND_AUTO_CREATE);

		// Starts SendLoopTask on a new thread each time initManager runs.
		new Thread(initRunnable).start();

		// The wake lock is created and acquired only when none exists. unBindService releases it
		// and sets it to null, so a later initManager acquires a fresh one.
		if (this.wakeLock == null) {
			PowerManager pm = (PowerManager) this.context
					.getSystemService(Context.POWER_SERVICE);
			this.wakeLock = pm.newWakeLock(PowerManager.ON_AFTER_RELEASE
					| PowerManager.PARTIAL_WAKE_LOCK,
					getClass().getCanonicalName());
			if (this.wakeLock != null) {
				this.wakeLock.acquire();
			}

		}
		// Registers adapterStateReceiver and keeps the current listener, which is whatever
		// bleLisener already held. setBleLisener needs context, so it only works after the
		// assignment at the top of this method.
		this.setBleLisener(this.bleLisener);

		final BluetoothManager mBluetoothManager = 
				(BluetoothManager) this.context.getSystemService(Context.BLUETOOTH_SERVICE);
		// mBluetoothAdapter can be null on hardware without Bluetooth; requestConn and
		// isHavePinNew check for that before using it.
		mBluetoothAdapter = mBluetoothManager.getAdapter();
		
		// appId and secretKey are persisted and also cached in fields. The signing builders later
		// read the persisted copies, not the fields.
		SettingUtils.setParam(context, "appId", appId, "String");
		SettingUtils.setParam(context, "secretKey", secretKey, "String");
		this.setAppid(appId);
		this.setSecretkey(secretKey);
	}

	/**
	 * Only actions listed here reach mGattUpdateReceiver, so a new broadcast action needs a
	 * matching addAction before the receiver can see it.
	 */
	public IntentFilter makeGattUpdateIntentFilter() {
		final IntentFilter intentFilter = new IntentFilter();
		intentFilter
				.addAction("com.example.bluetooth.le.ACTION_GATT_CONNECTED");
		intentFilter
				.addAction("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED");
		intentFilter
				.addAction("com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED");
		intentFilter
				.addAction("com.example.bluetooth.le.ACTION_DATA_AVAILABLE");
		intentFilter
				.addAction("com.example.bluetooth.le.ACTION_CHARATERISTIC_WROTE");
		intentFilter
				.addAction("com.example.bluetooth.le.ACTION_ERROR");
		intentFilter.addAction("com.example.bluetooth.receiverdate");
		intentFilter
				.addAction("com.example.bluetooth.le.ACTION_DISCONNECT");
		intentFilter
				.addAction("com.example.bluetooth.le.ACTION_SCAN");

		return intentFilter;
	}

	/**
	 * Runs after service discovery. Clearing first means characteristics from an earlier
	 * connection are never reused; any UUID not found stays null.
	 */
	public void onBleGattServiceDiscovered() {
		setCharacterNull();
		List<BluetoothGattService> gattServices = mBluetoothService
				.getSupportedGattServices();
		if (gattServices != null) {
			// If several services carry the same UUID, the last one in the list wins.
			for (BluetoothGattService gattService : gattServices) {
				String uuid = gattService.getUuid().toString();
				if (SampleGattAttributes.GLEAD_SERVICE.equals(uuid)) {
					glead_service = gattService;
				}
			}
		}

		if (null != glead_service) {
			List<BluetoothGattCharacteristic> gattCharacteristics = glead_service
					.getCharacteristics();
			// Each characteristic is matched on its own, so a missing UUID leaves only that field
			// null. sendData skips writes when mchara_data_send is null.
			for (BluetoothGattCharacteristic gattCharacteristic : gattCharacteristics) {
				String uuid = gattCharacteristic.getUuid().toString();
				if (SampleGattAttributes.GLEAD_CHARACTERISTIC_SEND_
						.equals(uuid)) {
					mchara_send = gattCharacteristic;
				}
				if (SampleGattAttributes.GLEAD_CHARACTERISTIC_RESPONSE_
						.equals(uuid)) {
					mchara_response = gattCharacteristic;
				}

				if (SampleGattAttributes.GLEAD_DATA_TRANSFORM_SEND
						.equals(uuid)) {
					mchara_data_send = gattCharacteristic;
				}
				if (SampleGattAttributes.GLEAD_DATA_TRANSFORM_RESPONSE
						.equals(uuid)) {
					mchara_data_receive = gattCharacteristic;
				}
			}

			// Only the data-receive characteristic gets notifications enabled, and only when both
			// it and the service exist.
			if (mchara_data_receive != null && mBluetoothService != null) {
				mBluetoothService.setCharacteristicNotification(
						mchara_data_receive, true);
			}
		}

	}

	/**
	 * Last decoded 0805 reply; validateisWrite ignores a reply equal to it, so the same
	 * confirmation is reported to the platform once.
	 */
	String lastWrite805 = "";

	/**
	 * Net count of readings at or above reconnect; two net strong readings start the connection
	 * attempt in onBleRssi.
	 */
	private int rssiDropCount = 0;
	public boolean isCanMatch = true,
			isCertification = false,
			keyCountHignErr = false;
	// 车辆反馈过滤变量
	public String filter_288 = "";
	/**
	 * Each filter holds the last frame of its type. getVerhicleStatus compares decoded 806 and 805
	 * bodies with filter_806 and filter_805, and raw 807 strings with filter_807, and skips a
	 * frame equal to the stored one.
	 */
	public String filter_266 = "";
	public String filter_384 = "";
	public String filter_2B0 = "";
	public String filter_806 = "";
	public String filter_807 = "";
	public String filter_805 = "";
	public String filter_810 = "";
	public String filter_811 = "";
	public String filter_812 = "";
	public String filter_813 = "";

	/**
	 * Handles each RSSI reading from scanning. Below reconnect the counter decays; at or above it
	 * the counter grows, and at two it resets and checks the advertised manufacturer data before
	 * deciding to connect or disconnect.
	 */
	public void onBleRssi(int rssi) {
		// While no link exists, every reading is passed to the connection listener as well.
		if (!isConnect) {
			if (mConnectStatusInterface != null) {
				mConnectStatusInterface.onRssiChange(rssi);
			}
		}
		if (isDubug) {
			FileUtil.setLogStr("onBleRssi-------" + rssi + "--" + reconnect);
		}
		// Readings below reconnect move the count toward zero and readings at or above it raise
		// it. With reconnect at -88, the readings -70, -95, -70, -70 give counts 1, 0, 1, 2, and
		// the fourth reading triggers.
		if (rssi < reconnect) {
			if (rssiDropCount > 0) {
				rssiDropCount--;
			}
		} else {

			rssiDropCount++;

			// The count resets only when mBluetoothService is bound. Without it the count keeps
			// growing, and the branch is re-entered on each later strong reading.
			if (rssiDropCount >= 2) {
				if (mBluetoothService != null) {
					rssiDropCount = 0;
					if (isDubug) {
						FileUtil.setLogStr("onBleRssi02----rssi---" + rssi
								+ "--" + rssiDropCount + ";isCanMatch"
								+ isCanMatch + ";isCanBindBLE" + isCanBindBLE);
						LogUtils.i(TAG + ";onBleRssi----rssi---" + rssi + "--"
								+ isCanMatch + "--" + isCanBindBLE);
					}

					// Needs manufacturer data from the scan. If it is null or empty nothing
					// further happens, although the count has already been reset to 0.
					if (PublicUtils.mManufacturerSpecificDataValue != null
							&& !PublicUtils.mManufacturerSpecificDataValue
									.equals("")) {
						// Only data starting with one of the two accepted prefixes goes on to
						// connect. Any other value disconnects at once and shows a toast, whatever
						// the debug setting.
						if (PublicUtils.mManufacturerSpecificDataValue
								.startsWith("3M171")
								|| PublicUtils.mManufacturerSpecificDataValue
										.startsWith("2F202")) {
							if (isDubug) {
								FileUtil.setLogStr("MCU版本："
										+ PublicUtils.mManufacturerSpecificDataValue
										+ ";"
										+ format.format(System
												.currentTimeMillis()));
							}

							// In binding mode the address being connected is kept as the device to
							// bind, for bindBLEDeviceTSP to send later.
							if (isCanBindBLE) {
								if (isDubug) {
									FileUtil.setLogStr("绑定对应的设备："
											+ PublicUtils.mManufacturerSpecificDataValue
											+ ";vin:"
											+ PublicUtils.vin
											+ ";MCU版本："
											+ PublicUtils.mManufacturerSpecificDataValue
											+ ";"
											+ format.format(System
													.currentTimeMillis()));
									LogUtils.i(TAG
											+ ";绑定对应的设备："
											+ PublicUtils.mManufacturerSpecificDataValue
											+ ";vin:" + PublicUtils.vin);
								}
								bindBLEMACAddress = bluetoothaddress;
							}

							// bluetoothaddress comes from the last connect call; the address
							// checks happen inside isHavePinNew.
							this.isHavePinNew(bluetoothaddress);
						} else {
							disconnect();
							Toast.makeText(
									context,
									"车厂代码/项目名称/软件版本对应不上!",
									Toast.LENGTH_SHORT).show();
						}
					}
				}
			}
		}
	}

	/**
	 * isConnecting blocks overlapping connect calls; disconnect and the online branch of
	 * requestConn reset it to false.
	 */
	public boolean isScanningAddress = false;
	public boolean isConnecting = false;
	public boolean connectAddress = false;

	
	/**
	 * Does not connect directly. It records the target address, marks a connection in progress and
	 * starts a scan, and the link is made later when onBleRssi calls isHavePinNew. While
	 * isConnecting is true, or once connected, the call does nothing beyond debug output.
	 */
	public void connect(String bleAddress) {
		if (isDubug) {
			FileUtil.setLogStr("----判断是否开始扫描-------" + (!isConnecting) + "=="
					+ (!isConnect) + ";bleAddress" + bleAddress + ";"
					+ format.format(new Date()));
		}
		
		if (isConnecting) {
			if (isDubug) {
				FileUtil.setLogStr("连接中...Mac:" + bleAddress + "--" + format.format(System.currentTimeMillis()));
				Toast.makeText(context, "连接中...", Toast.LENGTH_SHORT).show();
			}
			
		} else if (!isConnect) {
			bluetoothaddress = bleAddress;

			isConnecting = true;

			// scanService must already be bound here, since it is dereferenced without a null
			// check.
			scanService.scanLeDevice(true);
			if (isDubug) {
				FileUtil.setLogStr("connect(String bleAddress):----开始扫描-------" + format.format(new Date()));
				Toast.makeText(context, "开始扫描" + bluetoothaddress, Toast.LENGTH_SHORT).show();
			}
			
		}
	}

	/**
	 * Last step before the GATT connect. It returns early when there is no adapter, when the
	 * address fails checkBluetoothAddress, or when Bluetooth is off. Otherwise it stops the scan,
	 * drops pending what-0 messages on handler_send, which includes Runnables posted there, and
	 * asks mBluetoothService to connect.
	 */
	public void isHavePinNew(String address) {
		if (mBluetoothAdapter == null) {
			if (isDubug) {
				FileUtil.setLogStr("不支持该设备" + format.format(System.currentTimeMillis()));
				Toast.makeText(context, "不支持该设备！", Toast.LENGTH_SHORT).show();
			}
			return;
		}

		// A null or malformed address returns here; only a non-null bad address is logged. When no
		// btAddress was ever stored, requestConn's offline path passes the literal default String,
		// which fails this check.
		if (!(BluetoothAdapter.checkBluetoothAddress(address))) {
			if (address != null) {
				
				if(isDubug){
					FileUtil.setLogStr("蓝牙设备地址无效" + format.format(System.currentTimeMillis()));
					Toast.makeText(context, "蓝牙设备地址无效", Toast.LENGTH_SHORT).show();
				}
			}
			return;
		}

		if (!mBluetoothAdapter.isEnabled())
			return;

		// getRemoteDevice returns an object for any valid address; the bond state is only written
		// to the debug log.
		bluetoothDevice = mBluetoothAdapter.getRemoteDevice(address);
		if (isDubug) {
			FileUtil.setLogStr("isHavePinNew-------"+ (bluetoothDevice.getBondState() == BluetoothDevice.BOND_BONDED));
		}

		if (mBluetoothAdapter.isEnabled()) {
			if (isDubug) {
				FileUtil.setLogStr("isHavePinNew:开始连接..." + address + "--"+ mBluetoothService+ format.format(new Date()));
			}
			
			scanService.scanLeDevice(false);
			handler_send.removeMessages(0);
			
			mBluetoothService.connect(address);
		}
	}

	/**
	 * Runs before every discovery so a lookup that finds nothing leaves nulls rather than stale
	 * references.
	 */
	public void setCharacterNull() {
		glead_service = null;
		mchara_response = null;
		mchara_send = null;
		mchara_data_send = null;
		mchara_data_receive = null;
	}

	public String randomstr = "";
	public String sign = "";
	public String body = "";
	
	/**
	 * Shared by cmdOffLine, requestGenCmd, SDKGetListLogin and validateisWrite; each clears it and
	 * refills all seven keys before signing.
	 */
	Map<String, Object> data = new HashMap<String, Object>();

	/**
	 * Offline, sendCMDLongListNew reloads ssCMD0807 from the stored 807content setting;
	 * validateisWrite clears ssCMD0805 once the module confirms with 080501.
	 */
	public String ssCMD0805 = "";
	public String ssCMD0805OffLine = "";
	public String ssCMD0807 = "";
	public String keyCount = "";

	/********************** 发送辅助方法开始 **********************/
	public void sendCMDLongListNew(int cmdType) {

		// Reads the remaining offline use count at the start, default 16, and writes it back at
		// the end for every cmdType, including values no case handles.
		keyNumCounter = Integer.parseInt(SettingUtils.getParam(context,
				"keyNumTime", 16).toString());
		// Offline use costs one count and reloads the stored 807 payload, so a stored 16 becomes
		// 15 after one offline command. Nothing in this method stops the count from going below
		// zero.
		if (!isOnLine) {
			keyNumCounter -= 1;
			ssCMD0807=	SettingUtils.getParam(
					context, "807content", "").toString();
		}

		String cmd;
		switch (cmdType) {

		case 1:
			if (isDubug || isSendLog) {
				FileUtil.setLogStr("发送解锁指令;isAPAFunctionModelOn:"
						+ isAPAFunctionModelOn + ";isAPAFunctionModelOff"
						+ isAPAFunctionModelOff + ";carLocation："
						+ carLocation + ":"
						+ format.format(new Date()));
				LogUtils.i(TAG + ";" + "发送解锁指令");
			}
			// Cases 1 to 11 share one pattern: set issendCMD, build the command from the factory
			// and queue it twice in sendDataList. They differ only in the factory method called.
			issendCMD = true;
			cmd = CommandFactoryNew.getInstance().sendSafeoffLongNew();
			sendDataList.add(cmd);
			sendDataList.add(cmd);

			break;

		case 2:
			if (isDubug || isSendLog) {
				FileUtil.setLogStr("发送闭锁指令;isAPAFunctionModelOn:"
						+ isAPAFunctionModelOn + ";isAPAFunctionModelOff"
						+ isAPAFunctionModelOff + ";carLocation："
						+ carLocation + ":"
						+ format.format(new Date()));
				LogUtils.i(TAG + ";"+ "发送闭锁指令");
			}
			issendCMD = true;
			cmd = CommandFactoryNew.getInstance().sendLockSignalLongNew();
			sendDataList.add(cmd);
			sendDataList.add(cmd);

			break;

		case 3:
			if (isDubug || isSendLog) {
				FileUtil.setLogStr("发送后备箱闭锁指令;isAPAFunctionModelOn:"
						+ isAPAFunctionModelOn + ";isAPAFunctionModelOff"
						+ isAPAFunctionModelOff + ";carLocation："
						+ carLocation + ":"
						+ format.format(new Date()));
				LogUtils.i(TAG + ";" + "发送后备箱闭锁指令");
			}
			issendCMD = true;
			cmd = CommandFactoryNew.getInstance()
					.sendLuggageLockSignalLongNew();
			sendDataList.add(cmd);
			sendDataList.add(cmd);

			break;

		case 4:
			if (isDubug || isSendLog) {
				FileUtil.setLogStr("发送后备箱解锁指令;isAPAFunctionModelOn:"
						+ isAPAFunctionModelOn + ";isAPAFunctionModelOff"
						+ isAPAFunctionModelOff + ";carLocation："
						+ carLocation + ":"
						+ format.format(new Date()));
				LogUtils.i(TAG + ";" + "发送后备箱解锁指令");
			}
			issendCMD = true;
			cmd = CommandFactoryNew.getInstance()
					.sendLuggageUnLockLongNew();
			sendDataList.add(cmd);
			sendDataList.add(cmd);

			break;

		case 5:
			if (isDubug || isSendLog) {
				FileUtil.setLogStr("发送寻车（灯光）指令;isAPAFunctionModelOn:"
						+ isAPAFunctionModelOn + ";isAPAFunctionModelOff"
						+ isAPAFunctionModelOff + ";carLocation："
						+ carLocation + ":"
						+ format.format(new Date()));
				LogUtils.i(TAG + ";" + "发送寻车（灯光）指令;");
			}
			issendCMD = true;
			cmd = CommandFactoryNew.getInstance()
					.sendSearchCarSignalLightLongNew();
			sendDataList.add(cmd);
			sendDataList.add(cmd);

			break;

		case 6:
			if (isDubug || isSendLog) {
				FileUtil.setLogStr("发送寻车（灯光+声音）指令;isAPAFunctionModelOn:"
						+ isAPAFunctionModelOn + ";isAPAFunctionModelOff"
						+ isAPAFunctionModelOff + ";carLocation："
						+ carLocation + ":"
						+ format.format(new Date()));
				LogUtils.i(TAG + ";"+ "发送寻车（灯光+声音）指令;");
			}
			issendCMD = true;
			cmd = CommandFactoryNew.getInstance()
					.sendSearchCarSignalLightVoiceLongNew();
			sendDataList.add(cmd);
			sendDataList.add(cmd);

			break;

		case 7:
			if (isDubug || isSendLog) {
				FileUtil.setLogStr("发送寻车（声音）指令;isAPAFunctionModelOn:"
						+ isAPAFunctionModelOn + ";isAPAFunctionModelOff"
						+ isAPAFunctionModelOff + ";carLocation："
						+ carLocation + ":"
						+ format.format(new Date()));
				LogUtils.i(TAG + ";"+ "发送寻车（声音）指令;");
			}
			issendCMD = true;
			cmd = CommandFactoryNew.getInstance()
					.sendSearchCarSignalVoiceLongNew();
			sendDataList.add(cmd);
			sendDataList.add(cmd);

			break;

		case 8:
			if (isDubug || isSendLog) {
				FileUtil.setLogStr("requestKey:网络正常_遥控启动控制信号_start;isAPAFunctionModelOn:"
						+ isAPAFunctionModelOn + ";isAPAFunctionModelOff"
						+ isAPAFunctionModelOff + ";carLocation："
						+ carLocation + ":"
						+ format.format(new Date()));
				LogUtils.i(TAG + ";" + "遥控启动控制信号_start");

			}
			issendCMD = true;
			cmd = CommandFactoryNew.getInstance()
					.sendStartControlsignalStartLongNew();
			sendDataList.add(cmd);
			sendDataList.add(cmd);

			break;

		case 9:
			if (isDubug || isSendLog) {
				FileUtil.setLogStr("遥控启动控制信号_stop;isAPAFunctionModelOn:"
						+ isAPAFunctionModelOn + ";isAPAFunctionModelOff"
						+ isAPAFunctionModelOff + ";carLocation："
						+ carLocation + ":"
						+ format.format(new Date()));
				LogUtils.i(TAG + ";" + "遥控启动控制信号_stop;");
			}
			issendCMD = true;
			cmd = CommandFactoryNew.getInstance()
					.sendStartControlsignalStopLongNew();
			sendDataList.add(cmd);
			sendDataList.add(cmd);

			break;

		case 10:
			if (isDubug || isSendLog) {
				FileUtil.setLogStr("开车窗;isAPAFunctionModelOn:"
						+ isAPAFunctionModelOn + ";isAPAFunctionModelOff"
						+ isAPAFunctionModelOff + ";carLocation："
						+ carLocation + ":"
						+ format.format(new Date()));
				LogUtils.i(TAG + ";" + "开车窗");
			}
			issendCMD = true;
			cmd = CommandFactoryNew.getInstance().sendSBM_All_WindowOpen();
			sendDataList.add(cmd);
			sendDataList.add(cmd);

			break;

		case 11:
			if (isDubug || isSendLog) {
				FileUtil.setLogStr("关车窗;isAPAFunctionModelOn:"
						+ isAPAFunctionModelOn + ";isAPAFunctionModelOff"
						+ isAPAFunctionModelOff + ";carLocation："
						+ carLocation + ":"
						+ format.format(new Date()));
				LogUtils.i(TAG + ";" + "关车窗");
			}
			issendCMD = true;
			cmd = CommandFactoryNew.getInstance().sendSBM_All_WindowClose();
			sendDataList.add(cmd);
			sendDataList.add(cmd);

			break;

		case 12:
			if (isDubug || isSendLog) {
				FileUtil.setLogStr("requestKey:网络正常_发送全零指令;carLocation："
						+ carLocation + ":"
						+ format.format(new Date()));
			}
			// Cases 12 to 15 instead clear roolingCountflag and touchOverSend, put the command in
			// sendStr (sendStr2New for case 12) and set count to 1, which also pauses location
			// changes in getConnectRssiNew until count is back to 0.
			roolingCountflag = false;
			touchOverSend = false;
			sendStr2New = CommandFactoryNew.getInstance().send26EDEFAULTFLAG();
			count = 1;

			break;

		case 13:
			if (isDubug || isSendLog) {
				FileUtil.setLogStr("requestKey_sendCMDLongListNew:发送807指令;carLocation："
						+ carLocation + ":"
						+ format.format(new Date()));
			}
			// Offline, ssCMD0807 is the value just loaded above; online it keeps whatever was last
			// assigned to it.
			roolingCountflag = false;
			touchOverSend = false;
			sendStr = CommandFactoryNew.getInstance()
					.send807PASSCODEVATHLogin(ssCMD0807);
			if(isDubug){
				FileUtil.setLogStr("requestKey_sendCMDLongListNew:发送807指令;carLocation："
						+ carLocation + ":"
						+ format.format(new Date()));
				FileUtil.setLogStr("huaweitest11 ssCMD080705:"+sendStr+";"+ssCMD0807+";"+ format.format(System.currentTimeMillis()));
			}
			count = 1;

			break;

		case 14:
			if (isDubug || isSendLog) {
				FileUtil.setLogStr("requestKey:网络正常_发送804指令;carLocation："
						+ carLocation + ":"
						+ format.format(new Date()));
			}
			roolingCountflag = false;
			touchOverSend = false;
			// Uses the value last given to setKeycounttest, which is empty until then.
			sendStr = CommandFactoryNew.getInstance().send804SetKeycount(getKeycounttest());
			count = 1;

			break;


		case 15:
			if (isDubug || isSendLog) {
				FileUtil.setLogStr("查询模块BLEID;carLocation："
						+ carLocation + ":"
						+ format.format(new Date()));
			}
			roolingCountflag = false;
			touchOverSend = false;
			sendStr = CommandFactoryNew.getInstance().sendGetBleId();
			count = 1;

			break;
		default:
			break;
		}
		SettingUtils.setParam(context, "keyNumTime", keyNumCounter,
				"Integer");
	}

	/**
	 * Online half of requestConn. It clears bindVehicleList, posts queryBindList with the stored
	 * token and checkCode, and passes vin, the caller's handler and hostAddress to
	 * ConnVinResultCallback.
	 */
	public void isConnVin(String phone, String vin, String hostAddress,
                          Handler lHandler) {
		bindVehicleList.clear();
		PublicUtils.sendRequest(PublciMethod.getJSONObject(phone,
				SettingUtils.getParam(context, "token", "")
						.toString(), SettingUtils.getParam(
						context, "checkCode", "").toString())
				.toJSONString(), hostAddress + "/bt/key/queryBindList",
				new ConnVinResultCallback(BleManager.this,vin,lHandler,hostAddress));
	}

	/**
	 * Starts the bind handshake. It stages a BLE-ID query in sendStr with count 1 and sets
	 * isSetInfo, so the next 0803 reply passed to getBleSNInfo triggers the platform bind.
	 * isCanBindBLE is cleared so onBleRssi stops overwriting bindBLEMACAddress.
	 */
	public void setInfo() {
		isSetInfo = true;
		isGetBLEID = false;
		count = 1;
		sendStr = CommandFactoryNew.getInstance().sendGetBleId();
		if (isDubug) {
			FileUtil.setLogStr("连接绑定设备发送指令：" + sendStr + ";"
					+ formatTime.format(System.currentTimeMillis()));
			LogUtils.i(TAG + "连接绑定设备发送指令" + "发送803指令");
		}
		isCanBindBLE = false;
	}

	/**
	 * Replies must contain 0803 and have at least 18 characters. The 16 hex characters just before
	 * the last two are turned into 8 bytes, decrypted in place with XXTEA, and spliced back
	 * between the first 14 characters and the last two; for a 32-character reply, characters 14 to
	 * 29 are the decrypted part.
	 */
	public void getBleSNInfo(String receiveStr) {
		LogUtils.i(TAG + "连接绑定设备获取803指令BLEID01" + isSetInfo + ";"
				+ isGetBLEID);
		if (receiveStr.contains("0803") && receiveStr.length() >= 18) {
			byte[] decrypted_data = PublicUtils.HexString2Bytes(receiveStr
					.substring(receiveStr.length() - 18, receiveStr.length() - 2));
			TEACrypto.xxtea_long_decrypt(decrypted_data, 8, TEACrypto.u8_key);

			String decoded = receiveStr.substring(0, 14)
					+ TEACrypto.byte2HexStr(decrypted_data)
							.replaceAll("0x", "").replaceAll("0X", "")
							.replaceAll(" ", "")
					+ receiveStr.substring(receiveStr.length() - 2, receiveStr.length());

			if (isSetInfo) {
				if (isDubug) {
					FileUtil.setLogStr("连接绑定设备获取803指令BLEID02;绑定类型:"
							+ bindTypeValue + format.format(new Date()));
					LogUtils.i(TAG + "连接绑定设备获取803指令BLEID02;绑定类型:"
							+ bindTypeValue);
				}
				if (bindTypeValue.equals("0")) {
					// decoded.substring(16, 24) skips the first decrypted byte and takes the next
					// four as hex, provided byte2HexStr gives two digits per byte. bindTypeValue 0
					// binds by VIN alone and 1 also sends bindBLEMACAddress; any other value binds
					// nothing but still clears isSetInfo.
					bindDeviceTSP(PublicUtils.vin, decoded.substring(16, 24),
							PublicUtils.hostAddress, bindHandler);
				} else if (bindTypeValue.equals("1")) {
					bindBLEDeviceTSP(PublicUtils.vin, decoded.substring(16, 24),
							bindBLEMACAddress, PublicUtils.hostAddress,
							bindHandler);
				}
				// Cleared so later 0803 replies cannot start a second bind.
				isSetInfo = false;
			}
		}
	}
	
	/**
	 * Resets the connection flags even when the service call throws or the service is not bound.
	 * Clearing isConnecting lets the next connect start a new scan, and isCanMatch returns to
	 * true.
	 */
	public void disconnect() {
		if (isDubug) {
			FileUtil.setLogStr("disconnect():主动断开连接动作:"+ format.format(new Date()));
			LogUtils.i(TAG + ";" + "disconnect():主动断开连接动作:");
		}

		try {
			if (mBluetoothService != null) {
				mBluetoothService.disconnect(bluetoothaddress);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		isSetInfo = false;
		isConnect = false;
		isCanMatch = true;
		isConnecting = false;
		sendcmdsuccflag = false;
		if (scanService != null) {
			scanService.scanLeDevice(false);
		}
		this.mAdvertiseFlags = 0;
	}

	/**
	 * The path is the external storage root plus fileName; the result of delete is ignored.
	 */
	public void deleteFile(String fileName) {
		new File(Environment.getExternalStorageDirectory().toString()
				+ File.separator + fileName).delete();
	}

	/**
	 * Reset to 0 by disconnect.
	 */
	public int mAdvertiseFlags = 0;

	public boolean firstsend807One = true, firstsend807Two = true;

	public Handler handler_send807 = new Handler();

	public int scannIsConnCount = 0;

	public void setCarStateLisener(CarStatusListener carListener) {
		this.carStatusListener = carListener;
	}
	
	public void setBleConnlistener(ConnectStatusInterface BleConnlistener) {
		this.mConnectStatusInterface = BleConnlistener;
	}

	/**
	 * Each call registers adapterStateReceiver for adapter state changes using context, so it is
	 * only valid after initManager; unBleLisener unregisters it.
	 */
	public void setBleLisener(BleLisener bleLisener) {
		this.bleLisener = bleLisener;
		IntentFilter filter = new IntentFilter(
				BluetoothAdapter.ACTION_STATE_CHANGED);
		context.registerReceiver(adapterStateReceiver, filter);
	}
	public void unBleLisener() {
		context.unregisterReceiver(adapterStateReceiver);
	}

	/**
	 * @Description:发送请求重试方式
	 */
	public Runnable runnable_Certification = new CertificationRetryTask(this);

	/**
	 * Set through setKeycounttest and read when 804 commands are built.
	 */
	private String keycountTest = "";
	/**
	 * Copy of the offline use count, refreshed from keyNumTime by every sendCMDLongListNew call.
	 */
	private int keyNumCounter = 16;
	public Handler handler_ble = new Handler();

	/**
	 * The offline branches of requestKey and requestKeyOneKey set isOnLine and isGetTSPKey to
	 * false; nothing in this class sets them back to true.
	 */
	public boolean isOnLine = true, isPeiDuiSucess = false;
	public long delay_time = 2000;
	public Boolean isGetTSPKey = true;
	public boolean isHasSend = false;
	public boolean issendCMD = false;

	/**
	 * Replaced by each parse in getVerhicleStatus and handed to carStatusListener when one is set.
	 */
	public CarStateNew carState = new CarStateNew();

	/**
	 * Started on its own thread by initManager.
	 */
	private Runnable initRunnable = new SendLoopTask(this);

	public String receiverData = "";

	/**
	 * Arithmetic mean of the list. An empty list gives 0.0 / 0, which is NaN; for example -60, -70
	 * and -65 average to -65.0.
	 */
	public static double AVG(List<Double> paramList) {
		double sum = 0.0;
		for (Double value : paramList) {
			sum += value;
		}
		return sum / paramList.size();
	}
	
	/**
	 * Sorts a copy, so the caller's list keeps its order. Even sizes average the two middle
	 * values: -70, -60, -65, -75 sorts to -75, -70, -65, -60 and gives -67.5; odd sizes take the
	 * middle element. An empty list counts as even and get(-1) throws.
	 */
	public static double Median(List<Double> paramList) {
		List<Double> localList = new ArrayList<Double>();
		localList.addAll(paramList);
		Collections.sort(localList);
		double d;
		if (localList.size() % 2 == 0)
			d = (localList.get(-1 + localList.size() / 2) + localList
					.get(localList.size() / 2)) / 2.0D;
		else
			d = localList.get(localList.size() / 2);
		return d;
	}

	/**
	 * Turns two ASCII hex digits into one byte, with the first as the high nibble combined with
	 * the second by XOR. For example, '3' and 'A' give 0x30 ^ 0x0A = 0x3A, and 'F' shifted left
	 * wraps to -16 as a byte. A non-hex character makes Byte.decode throw NumberFormatException.
	 */
	public static byte uniteBytesNew(byte src0, byte src1) {
		byte newByte = Byte.decode("0x" + new String(new byte[] { src0 }))
				.byteValue();
		newByte = (byte) (newByte << 4);
		byte newByte1 = Byte.decode("0x" + new String(new byte[] { src1 }))
				.byteValue();
		byte newByte2 = (byte) (newByte ^ newByte1);
		return newByte2;
	}

	/**
	 * 将转为ASCII的16进制字符串转为字节数组
	 */

	public static byte[] HexString2BytesNew(String src) {
		// Odd-length input drops the last character, because the length is halved with integer
		// division; "ABC" yields the single byte 0xAB.
		byte[] ret = new byte[src.length() / 2];
		byte[] tmp = src.getBytes();
		for (int i = 0; i < ret.length; i++) {
			ret[i] = uniteBytesNew(tmp[i * 2], tmp[i * 2 + 1]);
		}
		return ret;
	}

	public static String bytetoStringNew(byte[] b) {

		String result = "";
		for (byte abyte0 : b) {
			result += (char) abyte0;
		}
		return result;
	}

	/**
	 * Builds a signed /bt/permission/genCmd request for one binding. The signature covers the
	 * plaintext body with sign set to empty, while the object sent carries the body AES-encoded
	 * with checkCode. CmdOffLineCallback receives vin, bindNo and authCode; the handler argument
	 * is not passed on.
	 */
	public void cmdOffLine(String bindNo, String authCode, String vin,
                           Handler handler) {
		if (isDubug) {
			FileUtil.setLogStr("manage开始进入cmdOffLine;"+format.format(System.currentTimeMillis()));
			}
		
		try {
			String appId = SettingUtils.getParam(context, "appId", "")
					.toString();
			String secretKey = SettingUtils.getParam(context, "secretKey", "")
					.toString();

			JSONObject object = new JSONObject();
			String randomstr = PublicUtils.getRandomstr(32);
			// transationid combines appId, the fourteen-digit current time and the value from
			// getLiushuihao(8).
			String transationid = PublicUtils.getTransationid(appId,format.format(System.currentTimeMillis()),
					PublicUtils.getLiushuihao(8));
			String timestamp = formatTime.format(System.currentTimeMillis());

			String phone = SettingUtils.getParam(context,"phone", "").toString();
			// The plaintext body built here is what the signature covers; only the copy placed in
			// object is encrypted.
			String body = "{\"bindNo\":\"" + bindNo + "\",\"authCode\": \""
					+ authCode
					+ "\",\"token\": \""
					+ SettingUtils.getParam(context, "token", "").toString()
					+ "\"}";


			if (!data.isEmpty()) {
				data.clear();
			}

			data.put("transationid", transationid);// 流水号、时间戳、随机数、appId
			data.put("timestamp", timestamp);
			data.put("randomstr", randomstr);
			data.put("appId", appId);
			data.put("sign", "");
			data.put("phone", SettingUtils.getParam(context, "phone",
					"").toString());
			data.put("body", body);

			// Signing happens before encryption, with the secretKey read from settings rather than
			// the cached field.
			String str1 = SignTool.generateSign(data, secretKey);

			object.put("transationid", transationid);
			object.put("timestamp", timestamp);
			object.put("randomstr", randomstr);
			object.put("appId", appId);
			object.put("phone", phone);
			object.put("sign", str1);
			object.put("body", AESUtils.appAesEncode(
					SettingUtils.getParam(context, "checkCode", "").toString(),
					body));
			PublicUtils
					.sendRequest(
							object.toJSONString(),
							SettingUtils.getParam(context, "hostAddress", "")
									.toString() + "/bt/permission/genCmd",
							new CmdOffLineCallback(BleManager.this, vin, bindNo,authCode));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same signed genCmd request as cmdOffLine; only the callback differs, and Get805CmdCallback
	 * receives vin and the caller's handler.
	 */
	void requestGenCmd(String bindNo, String authCode, String vin,
			Handler handler) {
		try {
			String appId = SettingUtils.getParam(context, "appId", "")
					.toString();
			String secretKey = SettingUtils.getParam(context, "secretKey", "")
					.toString();

			JSONObject object = new JSONObject();
			String randomstr = PublicUtils.getRandomstr(32);
			String transationid = PublicUtils.getTransationid(appId,format.format(System.currentTimeMillis()),
					PublicUtils.getLiushuihao(8));
			String timestamp = formatTime.format(System.currentTimeMillis());

			String phone = SettingUtils.getParam(context,"phone", "").toString();
			String body = "{\"bindNo\":\"" + bindNo + "\",\"authCode\": \""
					+ authCode
					+ "\",\"token\": \""
					+ SettingUtils.getParam(context, "token", "").toString()
					+ "\"}";

			if (!data.isEmpty()) {
				data.clear();
			}

			data.put("transationid", transationid);
			data.put("timestamp", timestamp);
			data.put("randomstr", randomstr);
			data.put("appId", appId);
			data.put("sign", "");
			data.put("phone", SettingUtils.getParam(context, "phone",
					"").toString());
			data.put("body", body);

			String str1 = SignTool.generateSign(data, secretKey);

			object.put("transationid", transationid);
			object.put("timestamp", timestamp);
			object.put("randomstr", randomstr);
			object.put("appId", appId);
			object.put("phone", phone);
			object.put("sign", str1);
			object.put("body", AESUtils.appAesEncode(
					SettingUtils.getParam(context, "checkCode", "").toString(),
					body));
			PublicUtils
					.sendRequest(
							object.toJSONString(),
							SettingUtils.getParam(context, "hostAddress", "")
									.toString() + "/bt/permission/genCmd",
							new Get805CmdCallback(BleManager.this, vin, handler));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** Phone info not yet learned by the module: fetch cmd805, then connect to btAddress. */
	public void requestKey(String bindNo, String authCode, String btAddress, Handler handler) {
		// btAddress goes into requestGenCmd's vin position, so Get805CmdCallback receives the
		// Bluetooth address as its vin argument.
		requestGenCmd(bindNo, authCode, btAddress, handler);
	}

	/**
	 * Static entry that repeats the genCmd request on the given manager, with the same argument
	 * order as requestKey.
	 */
	public static void handleWriteFailed(BleManager manager, String bindNo, String authCode,
			String btAddress, Handler handler) {
		manager.requestGenCmd(bindNo, authCode, btAddress, handler);
	}

	/**
	 * Offline login check against the cached bindList JSON. It sends what 5 when vin appears in
	 * bindDtos or grantDtos, what 6 when the lists exist but lack it or are both absent or empty,
	 * and what 7 when the cache is the empty string. Owned bindings are searched before grants,
	 * and a missing array counts as empty.
	 */
	public void OffLinegetBindList(String vin, String bindList,
			Handler lHandler) {
		if (!bindList.equals("")) {
			JSONObject object = JSONObject.parseObject(bindList);
			if (object.getJSONArray("bindDtos") != null
					|| object.getJSONArray("grantDtos") != null) {
				JSONArray jsonArray = object.getJSONArray("bindDtos") != null ? object.getJSONArray("bindDtos") : new JSONArray();
				JSONArray jsonAuthArray = object.getJSONArray("grantDtos") != null ? object.getJSONArray("grantDtos") : new JSONArray();
				if (jsonArray.size() > 0 || jsonAuthArray.size() > 0) {
					for (int i = 0; i < jsonArray.size(); i++) {
						String jsonlist = jsonArray.getString(i);
						final BindVehicleBean item = JSON.parseObject(jsonlist,
								BindVehicleBean.class);
						// Each parsed entry must carry a non-null vin, because equals is called on
						// it.
						if (item.getVin().equals(vin)) {
							sendMsg(lHandler, 5, "离线SDK登录成功车辆已绑定");
							if (isDubug) {
								FileUtil.setLogStr("离线SDK登录：登录成功车辆已绑定"+ format.format(new Date()));
								LogUtils.i(TAG + ";网络异常：离线SDK登录：登录成功车辆已绑定");
							}
							return;
						}
					}
					for (int i = 0; i < jsonAuthArray.size(); i++) {
						String jsonlist = jsonAuthArray.getString(i);
						final BindVehicleBean item = JSON.parseObject(jsonlist,
								BindVehicleBean.class);
						if (item.getVin().equals(vin)) {
							sendMsg(lHandler, 5, "离线SDK登录成功车辆已绑定");
							if (isDubug) {
								FileUtil.setLogStr("离线SDK登录：登录成功车辆已绑定"+ format.format(new Date()));
								LogUtils.i(TAG + ";网络异常：离线SDK登录：登录成功车辆已绑定");
							}
							return;
						}
					}

					sendMsg(lHandler, 6, "SDK登录失败车辆未绑定");
					if (isDubug) {
						FileUtil.setLogStr("离线SDK登录：登录失败车辆未绑定"+ format.format(new Date()));
						LogUtils.i(TAG +";网络异常：离线SDK登录：登录失败车辆未绑定");
					}

					return;
				}

				if (isDubug) {
					FileUtil.setLogStr("离线SDK登录：登录失败车辆未绑定"+ format.format(new Date()));
					LogUtils.i(TAG +";网络异常：离线SDK登录：登录失败车辆未绑定");
					Toast.makeText(context, "SDK登录失败车辆未绑定", Toast.LENGTH_SHORT).show();
				}
				sendMsg(lHandler, 6, "离线SDK登录：登录失败车辆未绑定");
				return;
			}
			sendMsg(lHandler, 6, "离线SDK登录：登录失败车辆未绑定");

		} else {
			sendMsg(lHandler, 7, "列表信息为空，请在线进行SDK登录");
			if (isDubug) {
				FileUtil.setLogStr("离线SDK登录：列表信息为空，请在线进行SDK登录"+ format.format(new Date()));
				LogUtils.i(TAG +";网络异常：离线SDK登录：列表信息为空，请在线进行SDK登录");
			}
		}
	}
	/**
	 * The pattern repeats ss, so seconds print padded to four digits; at 12:30:07 the time part
	 * reads 12300007. Request timestamps use this format.
	 */
	public SimpleDateFormat formatTime = new SimpleDateFormat(
			"yyyyMMddHHmmssss");

	/**
	 * Enters binding mode. It starts scanning if scanService is bound, stores bindTypeValue and
	 * the handler, publishes hostAddress and vin through PublicUtils statics for getBleSNInfo,
	 * clears any remembered MAC and posts bindTimeoutRunnable on handler_binddevice after 10
	 * seconds.
	 */
	public void bindDevice(String vin,String bindTypeValue, String hostAddress,
			Handler bindHandler) {
		if (isDubug) {
			FileUtil.setLogStr("binDevice:开始绑定设备;当前SDK版本:"+version+ format.format(new Date()));
			LogUtils.i(TAG + ":开始绑定设备" + vin);
		}
		if(scanService!=null){
			
			scanService.scanLeDevice(true);
		}

		this.bindTypeValue = bindTypeValue;
		this.bindHandler = bindHandler;
		PublicUtils.hostAddress = hostAddress;
		PublicUtils.vin = vin;

		bindBLEMACAddress = "";
		handler_binddevice.postDelayed(bindTimeoutRunnable, 10 * 1000);
	}

	/*** 平台绑定功能,传入参数有:phone,vin,[passcode/SN] ***/
	public void bindDeviceTSP(String VIN, String bleId, String hostAddress,
			Handler bindHandler) {

		// The handler is stored before validation so the what 3 reply for a bad VIN reaches this
		// caller. A valid VIN leads to an SdkBindBtAndVeh request built from the stored phone,
		// token and checkCode.
		this.bindHandler = bindHandler;
		if (!PublicUtils.validVin(VIN)) {
			if (isDubug) {
				FileUtil.setLogStr("bindDevice:SDK:vin is wrong.:"+ format.format(new Date()));
				LogUtils.i(TAG +":平台绑定传入vin参数不正确");
			}
			sendMsg(this.bindHandler, 3, "传入参数不正确");
			return;
		}

		try {
			String phone = SettingUtils.getParam(context, "phone", "")
					.toString();
			String checkCode = SettingUtils.getParam(context, "checkCode", "")
					.toString();
			String token = SettingUtils.getParam(context, "token", "")
					.toString();

			if (isDubug) {
				FileUtil.setLogStr("bindDevice" + phone + "--***--***");
			}

			PublicUtils.sendRequest(PublciMethod.getBindDeviceJSONObject(phone,
					bleId, VIN, token, checkCode).toJSONString(), hostAddress
					+ "/bt/sdk/SdkBindBtAndVeh", new BindDeviceCallback(
					BleManager.this));

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Variant for bind type 1, with the same VIN check and what 3 reply, but it posts to
	 * /bt/key/bindBt and also sends macAddress.
	 */
	public void bindBLEDeviceTSP(String VIN, String bleId, String macAddress,
			String hostAddress, Handler bindHandler) {

		this.bindHandler = bindHandler;
		if (!PublicUtils.validVin(VIN)) {
			if (isDubug) {
				FileUtil.setLogStr("bindBLEDeviceTSPe:SDK:vin is wrong.:"
						+ format.format(new Date()));
				LogUtils.i(TAG + ":平台绑定传入vin参数不正确");
			}
			sendMsg(this.bindHandler, 3, "传入参数不正确");
			return;
		}

		try {
			String phone = SettingUtils.getParam(context, "phone", "")
					.toString();
			String checkCode = SettingUtils.getParam(context, "checkCode", "")
					.toString();
			String token = SettingUtils.getParam(context, "token", "")
					.toString();

			if (isDubug) {
				FileUtil.setLogStr("bindBLEDeviceTSP" + phone + "--***--***");
			}

			if (isDubug) {
				LogUtils.i(TAG + ";bindBLEDeviceTSP" + phone + "--***--***");
			}

			PublicUtils.sendRequest(PublciMethod.getBindBLEJSONObject(bleId,
					phone, macAddress, VIN, token, checkCode).toJSONString(),
					hostAddress + "/bt/key/bindBt", new BindBleDeviceCallback(
							BleManager.this));

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Requires a stored token and sends what 3 when it is empty. bindNo and authCode come from
	 * settings rather than arguments, so the request uses whichever pair was stored last.
	 */
	public void SDKAuthList(String hostAddress, Handler lHandler) {
		try {

			String token = SettingUtils.getParam(context, "token", "")
					.toString();
			if (token.equals("")) {
				if (isDubug) {
					FileUtil.setLogStr("SDKAuthList"
							+ format.format(new Date()));
					LogUtils.i(TAG + ";SDKAuthList获取授权列表token值为空,需要先登录操作");
				}
				sendMsg(lHandler, 3, "未登录");
				return;
			}
			String phone = SettingUtils.getParam(context, "phone", "")
					.toString();
			String checkCode = SettingUtils.getParam(context, "checkCode", "")
					.toString();
			String authCode = SettingUtils.getParam(context, "authCode", "")
					.toString();
			String bindNo = SettingUtils.getParam(context, "bindNo", "")
					.toString();

			if (isDubug) {
				FileUtil.setLogStr("SDKAuthList" + phone + "--***--***--"
						+ bindNo + "--***");
			}

			PublicUtils.sendRequest(PublciMethod.getAuthListJSONObject(bindNo,
					authCode, token, phone, checkCode).toJSONString(),
					hostAddress + "/bt/permission/grantList",
					new AuthListCallback(BleManager.this, checkCode, lHandler));

		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
	}

	/**
	 * Sends only phone and the stored checkCode, with no token, to queryByGrantList;
	 * BeAuthListCallback gets the handler.
	 */
	public void SDKGetBeAuthList(String phone, String hostAddress,
                                 Handler lHandler) {
		if (isDubug) {
			FileUtil.setLogStr("SDKGetBeAuthList:phone:" + phone + ";checkCode:***"
					+ ";" + format.format(new Date()));
			LogUtils.i(TAG + ";查询被授权车辆列表;请求参数:phone:" + phone + ";checkCode:***");
		}
		try {
			PublicUtils.sendRequest(
					PublciMethod.getBeAuthListJSONObject(phone,
							SettingUtils.getParam(context, "checkCode", "")
									.toString()).toJSONString(), hostAddress
							+ "/bt/permission/queryByGrantList",
					new BeAuthListCallback(BleManager.this, lHandler));
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
	}


	/**
	 * Clears bindVehicleList and bindListCache before posting queryBindList with the stored token
	 * and checkCode.
	 */
	public void SDKGetBindList(String phone, String hostAddress, Handler lHandler) {
		bindVehicleList.clear();
		if (isDubug) {
			FileUtil.setLogStr("获取绑定列表部分数据信息请求参数：phone:" + phone+";checkCode***;"+format.format(System.currentTimeMillis()));
			LogUtils.i(TAG +";获取绑定列表部分数据信息请求参数：phone:" + phone+";checkCode***");
		}
		bindListCache="";
		PublicUtils.sendRequest(PublciMethod.getJSONObject(phone, SettingUtils.getParam(context, "token", "")
						.toString(), SettingUtils.getParam(context, "checkCode", "")
						.toString()).toJSONString(),
				hostAddress + "/bt/key/queryBindList", new BindListCallback(BleManager.this,lHandler));

	}
	/**
	 * Reset to empty by SDKGetBindList.
	 */
	String bindListCache="";
	/**
	 * Builds the sdkLogin request by hand rather than through PublciMethod. The body holds phone
	 * and a fresh getRandomInt(15) phoneSn; it is signed in plaintext with the given secretkey and
	 * then AES-encoded with checkCode. All credentials come from the arguments, not from settings.
	 */
	public void SDKGetListLogin(String appid, String secretkey, String phone, String checkCode, String hostAddress, Handler lHandler) {
		JSONObject object = new JSONObject();
		String randomstr = PublicUtils.getRandomstr(32);
		String transationid = PublicUtils.getTransationid(appid,
				format.format(System.currentTimeMillis()),
				PublicUtils.getLiushuihao(8));
		String timestamp = formatTime.format(System.currentTimeMillis());
		String phoneSNInput = PublicUtils.getRandomInt(15);
		String body = "{\"phone\":\"" + phone + "\",\"phoneSn\": \""
				+ phoneSNInput + "\"}";

		if (isDubug) {
				FileUtil.setLogStr("SDKGetListLogin:request body:"+body+":"+ format.format(new Date()));
			}

		if (!data.isEmpty()) {
			data.clear();
		}

		data.put("transationid", transationid);// 流水号、时间戳、随机数、appId
		data.put("timestamp", timestamp);
		data.put("randomstr", randomstr);
		data.put("appId", appid);
		data.put("sign", "");
		data.put("phone", phone);
		data.put("body", body);

		String str1 = SignTool.generateSign(data, secretkey);

		object.put("transationid", transationid);
		object.put("timestamp", timestamp);
		object.put("randomstr", randomstr);
		object.put("appId", appid);
		object.put("phone", phone);
		object.put("sign", str1);
		object.put("body",
				AESUtils.appAesEncode(checkCode, body));

		if (isDubug) {
			FileUtil.setLogStr("SdkGetListLogin登录开始" + phoneSNInput + "--***"
					+ format.format(new Date()));
		}
		PublicUtils.sendRequest(object.toJSONString(), hostAddress
				+ "/bt/user/sdkLogin", new LoginCallback(BleManager.this,
				checkCode, phone, hostAddress, appid,secretkey,lHandler));

	}

	/**
	 * Returns loginResult as it stands when sdkLogin returns; sdkLogin never assigns it, and
	 * secretkey is not passed on.
	 */
	public Boolean SDKLogin(String phone, String vin, String checkCode,
			String secretkey, String hostAddress, Handler loginHandler) {
		sdkLogin(phone, vin, checkCode, hostAddress, loginHandler);
		return loginResult;

	}
	private Boolean loginResult = false;
	public void sdkLogin(String phone, String vin, String checkCode,
			String hostAddress, Handler loginHandler) {

		if (isDubug) {
			FileUtil.setLogStr("login:SDK登录开始;SDK对应版本："+version+";"+ format.format(new Date()));
			
		}
		// Online, it sends a login with a fresh getRandomInt(15) phoneSn; offline, it checks the
		// cached bindList through OffLinegetBindList with the same handler.
		if (PublicUtils.isNetworkAvailable(context)) {
			String phoneSNInput = PublicUtils.getRandomInt(15);
			if (isDubug) {
				FileUtil.setLogStr("登录参数;phone:"+phone+";phoneSn:"+phoneSNInput+";checkCode:***;vin:"+vin+";hostAddress:"+hostAddress+";"+ format.format(new Date()));
			}
			PublicUtils.sendRequest(PublciMethod.getLogJSONObject(phone, phoneSNInput, checkCode).toJSONString(), hostAddress
					+ "/bt/user/sdkLogin", new LoginCallback2(BleManager.this,
					checkCode, phone, hostAddress, vin,loginHandler));

		} else {
			if (isDubug) {
				FileUtil.setLogStr("login:手机设备网络异常，离线SDK登录开始"+ format.format(new Date()));
				LogUtils.i(TAG + ";手机设备网络异常：离线SDK登录开始；" + SettingUtils.getParam(context, "bindList", "").toString());
			}
			OffLinegetBindList(vin,SettingUtils.getParam(context, "bindList", "").toString(),
					loginHandler);
		}
	}


	/**
	 * Token guard with what 3, then queryBindList; BindCheckCallback gets vin and the handler.
	 */
	public void isBleBind(String hostAddress, String vin, Handler lHandler) {
		String token = SettingUtils.getParam(context, "token", "")
				.toString();
		if (token.equals("")) {
			sendMsg(lHandler, 3, "未登录");
			return;
		}

		PublicUtils.sendRequest(PublciMethod.getJSONObject(SettingUtils.getParam(context, "phone", "").toString(),
				SettingUtils.getParam(context, "token", "").toString(),
				SettingUtils.getParam(context, "checkCode", "").toString())
				.toJSONString(), hostAddress + "/bt/key/queryBindList",
				new BindCheckCallback(BleManager.this, vin,lHandler));

	}

	/**
	 * Uses the stored hostAddress, unlike the methods that take it as an argument.
	 */
	public void getInfo(Handler lHandler) {
		PublicUtils.sendRequest(PublciMethod.getJSONObject(SettingUtils.getParam(context, "phone", "").toString(),
				SettingUtils.getParam(context, "token", "").toString(),
				SettingUtils.getParam(context, "checkCode", "").toString())
				.toJSONString(),
				SettingUtils.getParam(context, "hostAddress", "").toString()
						+ "/bt/key/queryBindList",
				new VehicleInfoCallback(BleManager.this, lHandler));
	}

	/**
	 * Returns a fixed JSON object of fourteen integer entries; it reads no state, so every call
	 * gives the same string.
	 */
	public String getJsonStr() {
		JSONObject object = new JSONObject();
		object.put("a", 3);
		object.put("b", 3);
		object.put("c", 3);
		object.put("d", 3);
		object.put("e", 10);
		object.put("f", 10);
		object.put("g", -35);
		object.put("h", -60);
		object.put("i", -80);
		object.put("j", -88);
		object.put("k", 5);
		object.put("l", 5);
		object.put("m", -35);
		object.put("n", -55);
		return object.toJSONString();
	}


	/**
	 * Builds a fresh Message on each call. With a null handler the message is dropped, and a toast
	 * appears only in debug mode. The what codes are set per call site: 3 for an empty token, 9,
	 * 101 and 102 in requestConn, 4 for an expired offline key.
	 */
	public void sendMsg(Handler lHandler, int what, String msg_obj) {
		Message msg = new Message();
		msg.obj = msg_obj;
		msg.what = what;
		if (lHandler != null) {
			lHandler.sendMessage(msg);
		} else {
			if(isDubug){
				Toast.makeText(context, "Handler is null！", Toast.LENGTH_SHORT).show();
			}
			

		}
	}

    /**
     * Grants access through /bt/permission/grant after the token guard. start and end travel as
     * Long values, and with debug on they are also formatted with the fourteen-digit pattern for
     * the log.
     */
    public void sdkAuthBLE(final String ownerPhone, final String vin,
                           final String userPhone, String userType, String nickName,
                           Long start, Long end, final String hostAddress,
                           Handler handler) {
        try {
            String token = SettingUtils.getParam(context, "token", "")
                    .toString();
            if (token.equals("")) {

                if (isDubug) {
                    FileUtil.setLogStr("sdkAuthBLE;授权车辆参数：token为空需要先登陆;"
                            + format.format(new Date()));
                    LogUtils.i(TAG + ";授权车辆参数：token为空需要先登陆");
                }

                sendMsg(handler, 3, "未登录");
                return;
            }
            String phone = SettingUtils.getParam(context, "phone", "")
                    .toString();
            String checkCode = SettingUtils.getParam(context, "checkCode", "")
                    .toString();

            if (isDubug) {
                FileUtil.setLogStr("sdkAuthBLE;授权车辆参数：owerphone:" + ownerPhone
                        + ";vin:;userPhone:" + userPhone
                        + ";userType:" + userType + ";nickName:" + nickName
                        + ";startTime:" + format.format(start)
                        + ";expireTime:" + format.format(end) + ";hostAddress:"
                        + hostAddress + ";phone:" + phone + ";checkCode:***");
                LogUtils.i(TAG + ";授权车辆参数：owerphone:" + ownerPhone
                        + ";vin:;userPhone:" + userPhone
                        + ";userType:" + userType + ";nickName:" + nickName
                        + ";startTime:" + format.format(start)
                        + ";expireTime:" + format.format(end) + ";hostAddress:"
                        + hostAddress + ";phone:" + phone + ";checkCode:***");
            }

            PublicUtils.sendRequest(PublciMethod.getAuthVehicleJSONObject(
                    token, ownerPhone, vin, userPhone, userType, nickName,
                    start, end, phone, checkCode).toJSONString(), hostAddress
                    + "/bt/permission/grant", new AuthVehicleCallback(
                    BleManager.this, checkCode, handler));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

	/**
	 * Posts queryBt for vin with the stored phone, token and checkCode; unlike several other calls
	 * it has no empty-token guard.
	 */
	public void sdkGetDeviceInfo(String vin, String hostAddress, Handler lHandler) {
		try {
			String phone = SettingUtils.getParam(context, "phone", "")
					.toString();
			String checkCode = SettingUtils.getParam(context, "checkCode", "")
					.toString();
			String token = SettingUtils.getParam(context, "token", "")
					.toString();

			if (isDubug) {
				FileUtil.setLogStr("sdkGetDeviceInfo" + phone + "--***--***--" + vin);
			}

			PublicUtils.sendRequest(PublciMethod.getDeviceInfoJSONObject(
					phone, vin, token, checkCode).toJSONString(), hostAddress
					+ "/bt/key/queryBt", new GetDeviceInfoCallback(
					BleManager.this, lHandler));

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/*** 连接对应的设备,清理缓存信息 ***/
	public void clearBtData() {
		if (isDubug) {
			FileUtil.setLogStr("unBind:解绑蓝牙:" + format.format(new Date()));
		}
		
		// Clears the four stored binding values, including the isSucessWriteInfo flag that
		// validateisWrite sets, and then disconnects.
		SettingUtils.setParam(context, "bindNo", "", "String");
		SettingUtils.setParam(context, "authCode", "", "String");
		SettingUtils.setParam(context, "isSucessWriteInfo", "", "String");
		SettingUtils.setParam(context, "btAddress", "", "String");

		disconnect();
	}

    /**
     * Tears down in order: it unbinds both services, unregisters the GATT receiver, drops all
     * pending work on handler, removes the listeners and releases the wake lock. Every step shares
     * one try with an empty catch, so an exception in any step skips all the steps after it.
     */
    public void unBindService() {

        if (context != null) {
            try {
                context.unbindService(mServiceConnection);
                context.unbindService(mScanServiceConnection);

                context.unregisterReceiver(mGattUpdateReceiver);

                handler.removeCallbacksAndMessages(null);
                this.carStatusListener = null;
                this.mConnectStatusInterface = null;
                this.sendcmdsuccflag = false;
                if (wakeLock != null && wakeLock.isHeld()) {
                    wakeLock.release();
                    wakeLock = null;
                }
            } catch (Exception e) {

            }

        }
    }

	/**
	 * Created and acquired by initManager, released and cleared by unBindService.
	 */
	private PowerManager.WakeLock wakeLock;

	/**
	 * Handlers built with the no-argument constructor attach to the Looper of the thread that
	 * creates this manager, so getInstance must first run on a thread that has one, such as the
	 * main thread.
	 */
	public Handler handler_binddevice = new Handler();
	public Handler handler_scandevice = new Handler();
	public Handler handler_send = new Handler();
	public Handler bindHandler;
	/**
	 * Posted ten seconds after bindDevice.
	 */
	private Runnable bindTimeoutRunnable = new BindTimeoutTask(this);

	/**
	 * Posted by requestConn after TimeOut seconds; a successful 806 or 807 reply removes it
	 * through removeMessages(0).
	 */
	Runnable connectTimeoutRunnable = new ScanTimeoutTask(this);



	/************** 增加对蓝牙监听 **************/
	public void setAppid(String appid) {
		this.appid = appid;
	}

	public void setSecretkey(String secretkey) {
		this.secretkey = secretkey;
	}

	public String getAppid() {
		return this.appid;
	}

	public String getSecretkey() {
		return this.secretkey;
	}

	public String getAllWindowOpenValue() {
		return allWindowOpenValue;
	}

	public void setAllWindowOpenValue(String allWindowOpenValue) {
		this.allWindowOpenValue = allWindowOpenValue;
	}


	/**
	 * Number of net readings needed before getConnectRssiNew accepts a band change, one threshold
	 * per band.
	 */
	public int txt_incarrssiCount = 3;
	public int txt_nearcarrssiCount = 3;
	public int txt_farcarrssiCount = 3;

	public int txt_farnearcarrssiCount = 3;
	public int txt_farsafeonrssiCount = 5;
	public int txt_nearsafeoffrssiCount = 5;

	public int txt_safeoffrssi = -35, txt_safeonrssi = -55;
	//分别代表进，近，远信号判断逻辑;
	public int txt_inrssi = -35, txt_nearrssi = -60, txt_farrssi = -80;
	/**
	 * Threshold for onBleRssi; readings at or above it count toward starting a connection.
	 */
	public int reconnect = -88;
	public int txt_mediamrssivalue = 10, txt_avgrssivalue = 10;

	public int rssi_test = 0;
	public int curent_type = 0;

	/************* SDK-log文件开关设置 start ****************/
	public SharedPreferences sharedpreferencestxtinrssi = null,
			sharedpreferencestxtnearrssi = null,
			sharedpreferencestxtfarrssi = null;

	/**
	 * Together with isDubug, decides whether 810 frames are logged.
	 */
	public boolean isSaveSendAndRecData = false;


	/**
	 * Persists the switch and reports back: what 0 when on, 1 when off.
	 */
	public void setIsSafeOnOff(boolean useonoff,Handler handler) {

		SettingUtils.setParam(context, "isSafeOnOff", useonoff, "Boolean");

		if (isDubug) {
			FileUtil.setLogStr("自动设防解防开关状态" + useonoff);
			
		}
		
		if(useonoff){
			sendMsg(handler,0,"开关处于打开状态");
		}else{
			sendMsg(handler,1,"开关处于关闭状态");
		}
	}

	/**
	 * Two-stage smoothing. The median of the first medianFilterValue raw samples is appended to
	 * medianList and the oldest raw sample dropped; then the mean of the first avgFilterValue
	 * medians is truncated toward zero and the oldest median dropped. With windows 3 and 2, raw
	 * -60, -70, -65 give -65; if medianList held -66, the mean -65.5 returns -65. A list shorter
	 * than its window makes subList throw.
	 */
	public int getAVG(int medianFilterValue, int avgFilterValue) {
		medianList.add(Median(rssiListNew.subList(0, medianFilterValue)));
		rssiListNew.remove(0);
		int mcrs = (int) AVG(medianList.subList(0, avgFilterValue));
		medianList.remove(0);
		return mcrs;
	}

	/**
	 * Reads the persisted value with the default ssssss; the carLocation field that
	 * getConnectRssiNew updates is a separate value.
	 */
	public String getCarLocation() {
		return SettingUtils.getParam(context, "carLocation", "ssssss").toString();
	}

	/**
	 * Writes the threshold to SettingUtils, which initManager reads at start, and also under the
	 * same key in the isDubug preferences file; setTxt_nearrssi and setTxt_farrssi follow the same
	 * two-place pattern.
	 */
	public void setTxt_inrssi(int txt_inrssi) {
		this.txt_inrssi = txt_inrssi;

		SettingUtils.setParam(context, "txt_inrssi", txt_inrssi, "Integer");

		if (sharedpreferences != null) {

			SharedPreferences.Editor edit = this.sharedpreferences.edit();
			edit.putInt("txt_inrssi", txt_inrssi);
			edit.commit();

		}

	}

	public void setTxt_nearrssi(int txt_nearrssi) {
		this.txt_nearrssi = txt_nearrssi;

		SettingUtils.setParam(context, "txt_nearrssi", txt_nearrssi,
				"Integer");

		if (sharedpreferences != null) {

			SharedPreferences.Editor edit = this.sharedpreferences.edit();
			edit.putInt("txt_nearrssi", txt_nearrssi);
			edit.commit();

		}

	}

	public void setTxt_farrssi(int txt_farrssi) {
		this.txt_farrssi = txt_farrssi;

		SettingUtils.setParam(context, "txt_farrssi", txt_farrssi, "Integer");

		if (sharedpreferences != null) {

			SharedPreferences.Editor edit = this.sharedpreferences.edit();
			edit.putInt("txt_farrssi", txt_farrssi);
			edit.commit();

		}
	}

	/**
	 * SettingUtils gets the key isDubug while the isDubug preferences file gets the key isDebug;
	 * initManager reads only the latter.
	 */
	public void setDebug(boolean isDubug) {
		this.isDubug = isDubug;
		SettingUtils.setParam(context, "isDubug", isDubug, "Boolean");

		if (sharedpreferences != null) {

			SharedPreferences.Editor edit = this.sharedpreferences.edit();
			edit.putBoolean("isDebug", isDubug);
			edit.commit();

		}
	}

	/**
	 * Persists only to the isSendLog preferences file, which is the one initManager reads.
	 */
	public void isSendLog(boolean isSendLog) {
		this.isSendLog = isSendLog;

		if (sharedpreferencesIsSendLog != null) {

			SharedPreferences.Editor edit = this.sharedpreferencesIsSendLog.edit();
			edit.putBoolean("isSendLog", isSendLog);
			edit.commit();

		}

	}


	/**
	 * Writes both stores; initManager restores the flag from the preferences file.
	 */
	public void isSaveSendRecData(boolean isSaveSendRecData) {
		this.isSaveSendAndRecData = isSaveSendRecData;

		SettingUtils.setParam(context, "isSaveSendAndRecData",
				this.isSaveSendAndRecData, "Boolean");

		if (sharedpreferencesIsSaveSendRecData != null) {

			SharedPreferences.Editor edit = this.sharedpreferencesIsSaveSendRecData.edit();
			edit.putBoolean("isSaveSendAndRecData", this.isSaveSendAndRecData);
			edit.commit();

		}

	}

	public void setDefaultVehicle(String vin) {
		SettingUtils.setParam(context, "defaultvehicle", vin,"String");
	}

	public Handler scanHandler;
	public Handler sendInfohandler;


	public String savaSendString = "";
	public int getKeyCount = 0;

	public Boolean isOffLineOK = false;
	/**
	 * Sorts each connected RSSI into four bands: at or above txt_inrssi, from txt_nearrssi up to
	 * txt_inrssi, from txt_farrssi up to txt_nearrssi, and below txt_farrssi. A band changes the
	 * location flag only after its count threshold, only while count is 0, and only if
	 * sendStr_location holds another flag. With defaults and counts of 3, three readings of -50
	 * select setIsCheckCar(2) and sendGetFARCARFLAG.
	 */
	public void getConnectRssiNew(int ConnectRssi) {
		if (ConnectRssi >= txt_inrssi) {

			incarrssiCount++;
			if (incarrssiCount >= txt_incarrssiCount) {
				incarrssiCount = 0;
				if (count == 0) {
					// sendStr_location must be empty or at least 22 characters long. Characters 20
					// and 21 hold the flag each band compares against: 01, 03, 02 and 00 in band
					// order.
					if ("".equals(sendStr_location)
							|| !(sendStr_location.substring(20, 22)
									.equals("01"))) {
						setIsCheckCar(1);
						sendStr1New = CommandFactoryNew.getInstance()
								.sendGetINCARFLAG();
						sendStr_location = sendStr1New;
						carLocation = "PS有效";
					}
				}
			}
		} else {
			if (incarrssiCount > 0) {
				incarrssiCount--;
			}
		}
		// Every band is checked on each reading, so a reading in one band also decrements the
		// other three counters toward zero.
		if (ConnectRssi < txt_inrssi && ConnectRssi >= txt_nearrssi) {

			nearcarrssiCount++;
			if (nearcarrssiCount >= txt_nearcarrssiCount) {
				nearcarrssiCount = 0;
				if (count == 0) {
					if ("".equals(sendStr_location)
							|| !(sendStr_location.substring(20, 22)
									.equals("03"))) {
						setIsCheckCar(2);
						sendStr1New = CommandFactoryNew.getInstance()
								.sendGetFARCARFLAG();
						sendStr_location = sendStr1New;
						carLocation = "PEPS有效";
					}
				}
			}
		} else {
			if (nearcarrssiCount > 0) {
				nearcarrssiCount--;
			}
		}

		if (ConnectRssi < txt_nearrssi && ConnectRssi >= txt_farrssi) {
			farcarrssiCount++;
			if (farcarrssiCount >= txt_farcarrssiCount) {
				farcarrssiCount = 0;// 重置为0;
				if (count == 0) {
					if ("".equals(sendStr_location)
							|| !(sendStr_location.substring(20, 22)
									.equals("02"))) {
						setIsCheckCar(3);
						sendStr1New = CommandFactoryNew.getInstance()
								.sendGetNEARCARFLAG();
						sendStr_location = sendStr1New;
						carLocation = "PE有效";
					}
				}
			}
		} else {
			if (farcarrssiCount > 0) {
				farcarrssiCount--;
			}
		}
		if (ConnectRssi < txt_farrssi) {// 远距离逻辑
			farnearcarrssiCount++;
			if (farnearcarrssiCount >= txt_farnearcarrssiCount) {
				farnearcarrssiCount = 0;
				if (count == 0) {
					if ("".equals(sendStr_location)
							|| !(sendStr_location.substring(20, 22)
									.equals("00"))) {
						setIsCheckCar(4);
						sendStr1New = CommandFactoryNew.getInstance()
								.sendGetDEFAULTFLAG();
						sendStr_location = sendStr1New;
						carLocation = "无效位置";
					}
				}
			}
		} else {
			if (farnearcarrssiCount > 0) {
				farnearcarrssiCount--;
			}
		}
	}
	/**
	 * Sets exactly one of the four isCheckTo flags to true; any other state leaves all four
	 * unchanged.
	 */
	public void setIsCheckCar(int state) {
		switch (state) {
		case 1:
			isCheckToInCar = true;
			isCheckToNearCar = false;
			isCheckToFarCar = false;
			isCheckToFarNearCar = false;

			break;

		case 2:
			isCheckToNearCar = true;
			isCheckToInCar = false;
			isCheckToFarCar = false;
			isCheckToFarNearCar = false;
			break;

		case 3:
			isCheckToFarCar = true;
			isCheckToInCar = false;
			isCheckToNearCar = false;
			isCheckToFarNearCar = false;
			break;

		case 4:
			isCheckToFarNearCar = true;
			isCheckToFarCar = false;
			isCheckToInCar = false;
			isCheckToNearCar = false;
			break;
		default:
			break;
		}
	}

	public boolean isCheckToInCar = false;
	public boolean isCheckToNearCar = false;
	public boolean isCheckToFarCar = false;
	public boolean isCheckToFarNearCar = false;

	public String carLocation = "";



	/**
	 * Dispatches on the three characters at positions 11 to 13 of the hex reply. 806 and 805
	 * decrypt the 16 characters before the last two, as getBleSNInfo does, and skip a body equal
	 * to the last one; 807 is read in clear with its status at 14 and 15; 810 is parsed in clear
	 * every time. Strings under 14 characters return at once, and 806 or 805 under 18, or 807
	 * under 16, match no branch.
	 */
	public void getVerhicleStatus(String strings) {

		if (carState == null) {
			carState = new CarStateNew();
		}

		if (strings == null || strings.length() < 14) {
			return;
		}

		if (strings.substring(11, 14).equals("806") && strings.length() >= 18) {
			byte[] decrypted_data = PublicUtils.HexString2Bytes(strings
					.substring(strings.length() - 18, strings.length() - 2));
			TEACrypto.xxtea_long_decrypt(decrypted_data, 8, TEACrypto.u8_key);

			String body = strings.substring(0, 14)
					+ TEACrypto.byte2HexStr(decrypted_data)
							.replaceAll("0x", "").replaceAll("0X", "")
							.replaceAll(" ", "")
					+ strings.substring(strings.length() - 2, strings.length());

			if (!(filter_806.equals(body))) {

				if (isDubug) {
					FileUtil.setLogStr("806反馈："+body+ ";"+ format.format(System.currentTimeMillis()));
				}

				try {
					// Parses the 16 decrypted characters. On failure the exception is printed and
					// carState keeps its earlier object, which the checks below then read.
					carState = CommandFactoryNew.getInstance().receiveVINCheck(
							body.substring(14, 30));

					if(carStatusListener!=null){
						this.carStatusListener.carState(carState);
					}
				} catch (Exception localException1) {
					localException1.printStackTrace();
				}

				// The filter is updated even when parsing failed, so an identical frame is not
				// parsed again.
				filter_806 = body;
				// Success also cancels the pending connect timeout: removeMessages(0) removes
				// Runnables posted with postDelayed, because they are queued as messages whose
				// what is 0.
				if (carState.getAuthenticatte_Passcode().equals("01")) {

					isCertification = true;
					isHasSend = true;
					keyCountHignErr = false;
					if (mConnectStatusInterface != null) {

						mConnectStatusInterface.onAuthChange(1);
					}
					if (handler_scandevice != null) {

						if (isDubug) {
							LogUtils.i(TAG + "搜到设备_连接移除超时");
							FileUtil.setLogStr("搜到设备_连接移除超时;" + format.format(new Date()));
						}
						handler_scandevice.removeMessages(0);
					}
				} else {
					isCertification = false;
				}

				// keycount过高
				if (carState.getPEPS_KeyCountHighErr().equals("1")) {
					if (isDubug) {
						FileUtil.setLogStr("806反馈："+body+ ";"+ format.format(System.currentTimeMillis()));
					}
					// Set here and cleared only by a later 806 success; a frame without the error
					// leaves it as it was.
					keyCountHignErr = true;
				}
			}

		} else if (strings.substring(11, 14).equals("807") && strings.length() >= 16) {
			if (isDubug) {
				FileUtil.setLogStr("807反馈："+strings+ ";"+ format.format(System.currentTimeMillis()));
			}
			// 807 frames are compared on the raw string. A repeat skips everything and reaches the
			// end of the method without action.
			if (!(this.filter_807.equals(strings))) {

				this.filter_807 = strings;
				if (isDubug) {
					FileUtil.setLogStr("807反馈："+strings+ ";"+ format.format(System.currentTimeMillis()));
				}
				// Status 00 counts as authenticated; 01, 80 and 81 clear isCertification; any
				// other value changes nothing except the filter.
				if (strings.substring(14, 16).equals("00")) {
					isCertification = true;
					isHasSend = true;
					if (mConnectStatusInterface != null) {
						mConnectStatusInterface.onAuthChange(1);
					}
					if (handler_scandevice != null) {
						if (isDubug) {
							LogUtils.i(TAG + "搜到设备_连接移除超时");
							FileUtil.setLogStr("搜到设备_连接移除超时;" + format.format(new Date()));
						}
						handler_scandevice.removeMessages(0);
					}
					if (isDubug) FileUtil.setLogStr("807鉴权反馈成功;" + format.format(System.currentTimeMillis()));
					System.out.println("807鉴权反馈成功;"+ format.format(System.currentTimeMillis()));
				} else if (strings.substring(14, 16).equals("01")) {
					isCertification = false;
					if (isDubug) FileUtil.setLogStr("807鉴权反馈fail;"+ format.format(System.currentTimeMillis()));
					System.out.println("807鉴权反馈fail;"+ format.format(System.currentTimeMillis()));
				} else if (strings.substring(14, 16).equals("80")) {
					isCertification = false;
					if (isDubug) FileUtil.setLogStr("807鉴权反馈SN不一致错误;"+ format.format(System.currentTimeMillis()));
					System.out.println("807鉴权反馈SN不一致错误;"+ format.format(System.currentTimeMillis()));
				} else if (strings.substring(14, 16).equals("81")) {
					isCertification = false;
					if (isDubug) FileUtil.setLogStr("807鉴权反馈PassCode不一致;"+ format.format(System.currentTimeMillis()));
					System.out.println("807鉴权反馈PassCode不一致;"+ format.format(System.currentTimeMillis()));
				}
				return;
			}
		} else if (strings.substring(11, 14).equals("805") && strings.length() >= 18) {

			byte[] decrypted_data = PublicUtils.HexString2Bytes(strings
					.substring(strings.length() - 18, strings.length() - 2));
			TEACrypto.xxtea_long_decrypt(decrypted_data, 8, TEACrypto.u8_key);

			String body = strings.substring(0, 14)
					+ TEACrypto.byte2HexStr(decrypted_data)
							.replaceAll("0x", "").replaceAll("0X", "")
							.replaceAll(" ", "")
					+ strings.substring(strings.length() - 2, strings.length());
			if (!(filter_805.equals(body))) {
				try {
					carState = CommandFactoryNew.getInstance().receive805(
							body.substring(14, 30));
					if(carStatusListener!=null){

						carStatusListener.carState(carState);
					}
				} catch (Exception localException1) {
					localException1.printStackTrace();
				}

				filter_805 = body;
			}

		} else if (strings.substring(11, 14).equals("810")) {
			// 810 frames are neither decrypted nor filtered. Each parser's return value is
			// assigned to carState in turn and the last one is passed to the listener. The fourth
			// parser runs only when the string is longer than 64 characters and needs at least 78;
			// shorter strings throw inside the try.
			if (isDubug  && isSaveSendAndRecData) {
				Log.i(TAG, "test远程启动反馈03_receiverData03:" + receiverData);
				FileUtil.setLogStr("接收数据:" + receiverData + ";"+ formatNew.format(System.currentTimeMillis()));
			}

			try {

				carState = CommandFactoryNew.getInstance().receiveNew810302(
						strings.substring(14, 30));

				carState = CommandFactoryNew.getInstance().receiveNew810334(
						strings.substring(30, 46));

				carState = CommandFactoryNew.getInstance().receiveNew810375(
						strings.substring(46, 62));
				if (strings.length() > 64) {
					carState = CommandFactoryNew.getInstance()
							.receiveNew8103D8(strings.substring(62, 78));
				}
				if(carStatusListener!=null){
					carStatusListener.carState(carState);
				}
				
				
			} catch (Exception localException1) {

				localException1.printStackTrace();
			}

		}
	}

	/**
	 * Reads the stored keyCount, which the offline branches of requestKey and requestKeyOneKey
	 * copy from keyCount2.
	 */
	public String getKeyCount() {

		return SettingUtils.getParam(context, "keyCount", "").toString();
	}
	/** 获取钥匙过期时间 **/
	public String SDKgetKeyEndTime() {
		return SettingUtils.getParam(context, "keyOffEndTime", "0").toString();
	}
	/** 获取钥匙生存次数 **/
	public String SDKgetKeyCount() {
		// Uses the same default of 16 as the read at the start of sendCMDLongListNew.
		return SettingUtils.getParam(context, "keyNumTime", 16)
				.toString();
	}


	/**
	 * Starts a new thread for each call, running UploadFileRunnable with all four arguments.
	 */
	public void upLoadFile(final String sourceFileUri,
                           final String contentName, final String filePath,
                           final Handler lHandler) {

		new Thread(new UploadFileRunnable(this,sourceFileUri,contentName,filePath,lHandler)).start();
	}

	public String version = "1.0.14";

	/**
	 * Checks, in order, the token (what 9), the adapter being present and on (101) and GPS (102).
	 * Offline, it arms the timeout and calls connect with the stored btAddress. Online, it
	 * disconnects, clears isConnecting, queries the platform through isConnVin and arms the same
	 * timeout. removeMessages(0) first drops an earlier timeout, and TimeOut is in seconds, so 20
	 * posts connectTimeoutRunnable after 20000 ms.
	 */
	public void requestConn(String phone, String vin, int TimeOut,
                            String hostAddress, Handler scanHandler) {
		this.scanHandler = scanHandler;
		TimeOutValue = TimeOut;
		if (isDubug) {
			FileUtil.setLogStr("requestConn:开始请求连接;当前SDK版本:"+version
					+";超时时间设置："+TimeOutValue+"_"+TimeOut+";"+ format.format(new Date()));
			FileUtil.createFile();
			LogUtils.i(TAG + ";requestConn开始请求连接;超时时间设置："+TimeOutValue+"_"+TimeOut);
		}
		String token = SettingUtils.getParam(context, "token", "").toString();
		if (token.equals("")) {
			sendMsg(scanHandler, 9, "未登录");
			LogUtils.i(TAG + ";requestConn开始请求连接_未登录");
			return;
		}

		if (mBluetoothAdapter == null || !mBluetoothAdapter.isEnabled()) {
			sendMsg(scanHandler, 101, "系统蓝牙服务未打开");
			LogUtils.i(TAG + ";requestConn开始请求连接_系统蓝牙服务未打开");
			return;
		}
		if (!PublicUtils.gpsIsOpen(context))
		{
			sendMsg(scanHandler, 102, "系统GPS未打开");
			LogUtils.i(TAG + ";requestConn开始请求连接_系统GPS未打开");
			return;
		}

		if (!PublicUtils.isNetworkAvailable(context)) {
			if (isDubug) {
				FileUtil.setLogStr("login:离线开始连接请求"+ format.format(new Date()));
				LogUtils.i(TAG + ";平台网络异常：离线开始连接请求："+SettingUtils.getParam(context, "btAddress", "String").toString());
				
			}
			
			if(handler_scandevice!=null){
				
				handler_scandevice.removeMessages(0);
				handler_scandevice.postDelayed(connectTimeoutRunnable, TimeOut * 1000);
				
			}else{
				if(isDubug){
					FileUtil.setLogStr("离线开始连接请求时Handler为空"+ format.format(new Date()));
					LogUtils.i(TAG + ";平台网络异常：离线开始连接请求时Handler为空"+SettingUtils.getParam(context, "btAddress", "String").toString());
				}
			}
			
			LogUtils.i(TAG + ";离线_超时时间设置："+TimeOutValue+";"+TimeOut);
			// When btAddress was never stored, the default literal String is passed on here, and
			// isHavePinNew later rejects it as an invalid address.
			connect(SettingUtils.getParam(context, "btAddress", "String").toString());
			

		} else {
			disconnect();
			isConnecting = false;
			isConnVin(phone, vin, hostAddress, scanHandler);
			
			if(handler_scandevice!=null){
				
				handler_scandevice.removeMessages(0);
				LogUtils.i(TAG + ";在线_超时时间设置："+TimeOutValue+";"+TimeOut);
				handler_scandevice.postDelayed(connectTimeoutRunnable, TimeOut * 1000);
			}else{
				if(isDubug){
					FileUtil.setLogStr("在线开始连接请求时Handler为空"+ format.format(new Date()));
					LogUtils.i(TAG + ";在线开始连接请求时Handler为空");
				}
			}
		}
	}
	
	/**
	 * Offline, it copies the backup values stored under keyCount2, useTime2, key2 and
	 * phoneIndexNew2 into the active keys and CommandFactoryNew. It then refuses with what 4 when
	 * keyOffEndTime, in epoch milliseconds with default 0, is not in the future, and otherwise
	 * stages the command. Online, it requests a key from /bt/key/genKey and leaves the rest to
	 * OfflineKeyCallback.
	 */
	public void requestKeyOneKey(final int cmdType, final Handler lHandler) {
		if (!PublicUtils.isNetworkAvailable(context)) {
			if(isDubug){
				FileUtil.setLogStr("手机设备网络异常,使用离线本地保存key值"+ format.format(System.currentTimeMillis()));
				LogUtils.i(TAG + ";手机设备网络异常，使用离线本地保存key值");
			}
			isGetTSPKey = false;
			isOnLine = false;
			String keyCount22 = SettingUtils.getParam(context, "keyCount2", "")
					.toString();
			String keyCount33 = SettingUtils.getParam(context,
					"useTime2", "").toString();
			String keyCount11 = SettingUtils.getParam(context, "key2", "")
					.toString();
			String phoneInfoStr = SettingUtils.getParam(context,
					"phoneIndexNew2", "").toString();
			
			SettingUtils.setParam(context, "keyCount", keyCount22,
					"String");
			SettingUtils.setParam(context, "useTime", keyCount33,
					"String");
			SettingUtils.setParam(context, "key", keyCount11,
					"String");
			SettingUtils.setParam(context, "phoneIndexNew", phoneInfoStr,
					"String");

			CommandFactoryNew.getInstance().setKeyCount(keyCount22);
			CommandFactoryNew.getInstance().setUseTime(keyCount33);
			CommandFactoryNew.getInstance().setKey(keyCount11);
			CommandFactoryNew.getInstance().setPhoneInfo(phoneInfoStr);
			String offKeyOverTime2 = SettingUtils.getParam(context,
					"keyOffEndTime", "0").toString();
			long offKeyOter2 = Long.parseLong(offKeyOverTime2);
			if (offKeyOter2 <= System.currentTimeMillis()) {
				sendMsg(lHandler,4, "离线钥匙已经过期");
				return;
			}
			sendCMDLongListNew(cmdType);
			return;
		}
		if(isDubug){
			FileUtil.setLogStr("requestKeyOneKey请求key值获取的hostAddress"
					+ SettingUtils.getParam(context, "hostAddress", "")
					.toString() + format.format(System.currentTimeMillis()));
		}

		PublicUtils.sendRequest(PublciMethod.getJSONObject(SettingUtils
						.getParam(context, "phone", "").toString(), SettingUtils
						.getParam(context, "checkCode", "").toString(),
                SettingUtils.getParam(context, "token", "").toString(),
						SettingUtils.getParam(context, "bindNo", "").toString(),
						SettingUtils.getParam(context, "authCode", "").toString())
						.toJSONString(),
						SettingUtils.getParam(context, "hostAddress", "")
								.toString() + "/bt/key/genKey",
								new OfflineKeyCallback(BleManager.this, cmdType,lHandler));
	}

	/**
	 * Reads the value stored under matchCode.
	 */
	public String getPassCode() {
		return SettingUtils.getParam(context, "matchCode", "").toString();
	}

	/**
	 * Token guard with what 3, then /bt/permission/revoke with the stored phone and checkCode.
	 */
	public void SDKRealseAuthVehicle(final String bindNo, String authCode,
                                     String vin, String hostAddress, Handler lHandler) {
		try {


			String token = SettingUtils.getParam(context, "token", "")
					.toString();
			if (token.equals("")) {
				if(isDubug){
					FileUtil.setLogStr("SDKRealseAuthVehicle"+ format.format(new Date()));
				}
				sendMsg(lHandler, 3, "未登录");
				return;
			}
			String phone = SettingUtils.getParam(context, "phone", "")
					.toString();
			String checkCode = SettingUtils.getParam(context, "checkCode", "")
					.toString();
			if (isDubug) {
				FileUtil.setLogStr("SDKRealseAuthVehicle" + phone + "--***--***");
			}

			PublicUtils.sendRequest(PublciMethod.getRealseAuthJSONObject(
					token, bindNo, authCode, vin, phone, checkCode)
					.toJSONString(),
					hostAddress + "/bt/permission/revoke",
					new ReleaseAuthCallback(BleManager.this, checkCode,lHandler));

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Token guard with what 3, then /bt/permission/updateGrant; start, end and nickName go into
	 * the body built by PublciMethod.
	 */
	public void updataAuthTime(String bindNo, String authCode, String vin,
			Long start, Long end, String nickName, String hostAddress,
			Handler lHandler) {
		try {
			String token = SettingUtils.getParam(context, "token", "")
					.toString();
			if (token.equals("")) {
				if(isDubug){
					FileUtil.setLogStr("updataAuthTime"+ format.format(new Date()));
				}
				sendMsg(lHandler, 3, "未登录");
				return;
			}
			String phone = SettingUtils.getParam(context, "phone", "")
					.toString();
			String checkCode = SettingUtils.getParam(context, "checkCode", "")
					.toString();
			if (isDubug) {
				FileUtil.setLogStr("updataAuthTime" + phone + "--***--***");
			}

			PublicUtils.sendRequest(PublciMethod.updateAuthVehicleJSONObject(
					token, bindNo, authCode, vin, start, end, phone, checkCode,
					nickName).toJSONString(),
					hostAddress + "/bt/permission/updateGrant",
					new UpdateAuthTimeCallback(BleManager.this, checkCode, lHandler));

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Clears both bindVehicleList and saveDataList before the query; BindListCallback2 gets vin
	 * and the handler.
	 */
	public void isBindVin(String phone, String vin, String hostAddress,
                          Handler lHandler) {

		bindVehicleList.clear();

		if (saveDataList.size() != 0) {
			saveDataList.clear();
		}

		PublicUtils.sendRequest(PublciMethod.getJSONObject(phone,
				SettingUtils.getParam(context, "token", "")
						.toString(), SettingUtils.getParam(
						context, "checkCode", "").toString())
				.toJSONString(), hostAddress + "/bt/key/queryBindList",
				new BindListCallback2(BleManager.this, vin,lHandler));
	}

	/**
	 * Clears bindVehicleList and queries the bind list with stored credentials;
	 * VehicleSwitchCallback gets vin, the handler and hostAddress.
	 */
	public void tranVehicle(String vin, String hostAddress, Handler lHandler) {
		bindVehicleList.clear();
		PublicUtils.sendRequest(PublciMethod.getJSONObject(SettingUtils
				.getParam(context, "phone", "").toString(),
				SettingUtils.getParam(context, "token", "").toString(),
				SettingUtils.getParam(context, "checkCode", "").toString())
				.toJSONString(), hostAddress + "/bt/key/queryBindList",
				new VehicleSwitchCallback(BleManager.this, vin, lHandler,
						hostAddress));
	}


	public JSONObject saveDataListString;

	/**
	 * Rebuilds the offline cache from a bind-list reply. It clears saveDataList and the stored
	 * ssCMD0805OffLine, then goes through each owned binding and then each grant, storing the item
	 * and sending genCmd when learnStatus is FAILURE or genKey otherwise. n entries therefore
	 * start n requests.
	 */
	public void manage(final String vin, JSONObject object) {

		if (saveDataList.size() != 0) {
			saveDataList.clear();
		}

		SettingUtils.setParam(context, "ssCMD0805OffLine", "", "String");
		if (isDubug) {
			FileUtil.setLogStr("manage_开始离线缓存数据" + saveDataList.size() + ";"
					+ SettingUtils.getParam(context, "ssCMD0805OffLine", "")
					.toString() + ";"
					+ format.format(System.currentTimeMillis()));
		}

		if (object.getJSONArray("bindDtos") != null
				|| object.getJSONArray("grantDtos") != null) {
			final JSONArray jsonArray = object.getJSONArray("bindDtos") != null ? object.getJSONArray("bindDtos") : new JSONArray();
			final JSONArray jsonAuthArray = object.getJSONArray("grantDtos") != null ? object.getJSONArray("grantDtos") : new JSONArray();
			if (jsonArray.size() > 0 || jsonAuthArray.size() > 0) {

				for (int i = 0; i < jsonArray.size(); i++) {
					String jsonlist = jsonArray.getString(i);
					final BindVehicleBean item = JSON.parseObject(jsonlist,
							BindVehicleBean.class);

					saveDataList.add(item);
					if (item.getLearnStatus().equals("FAILURE")) {
						// Passes the shared handler field, which cmdOffLine does not forward to
						// its callback.
						cmdOffLine(item.getBindNo(), item.getAuthCode(),
								item.getVin(),handler);
					} else {
						SDKOFFLinerequestKey(item.getBindNo(),
								item.getAuthCode(),item.getVin(),SettingUtils.getParam(context,
										"hostAddress", "").toString());

					}
				}

				for (int i = 0; i < jsonAuthArray.size(); i++) {
					String jsonlist = jsonAuthArray.getString(i);
					final BindVehicleBean item = JSON.parseObject(jsonlist,
							BindVehicleBean.class);

					saveDataList.add(item);

					if (item.getLearnStatus().equals("FAILURE")) {
						cmdOffLine(item.getBindNo(), item.getAuthCode(),
								item.getVin(),handler);
					} else {
						SDKOFFLinerequestKey(item.getBindNo(),
								item.getAuthCode(),item.getVin(),SettingUtils.getParam(context,
										"hostAddress", "").toString());

					}
					if(isDubug){
						FileUtil.setLogStr("managejsonAuthArray");
					}

				}

			}
		}

	}

	/**
	 * The URL uses the stored hostAddress setting; the hostAddress argument only appears in the
	 * debug log. OffLineKeyCallback gets vin.
	 */
	public void SDKOFFLinerequestKey(final String bindNo,
                                     final String authCode, final String vin,
                                     final String hostAddress) {

		if (isDubug) {
			
			FileUtil.setLogStr("manage——>SDKOFFLinerequestKey"+bindNo+";***;"+vin+";"+hostAddress+";"+ format.format(System.currentTimeMillis()));
		}
		PublicUtils.sendRequest(PublciMethod.getJSONObject(SettingUtils
						.getParam(context, "phone", "").toString(), SettingUtils
						.getParam(context, "checkCode", "").toString(),
                        SettingUtils.getParam(context, "token", "").toString(), bindNo,
						authCode).toJSONString(),
				SettingUtils.getParam(context, "hostAddress", "").toString()
						+ "/bt/key/genKey", new OffLineKeyCallback(
						BleManager.this,vin));
	}
	
	/**
	 * Cleared by disconnect and unBindService.
	 */
	public boolean sendcmdsuccflag=false;

	/**
	 * Persists isAutoConnSwitch and reports back: what 0 when on, 1 when off.
	 */
	public void SDKSetReconnSwitch(boolean isSwitch, Handler lHandler) {
		SettingUtils.setParam(context, "isAutoConnSwitch", isSwitch,
				"Boolean");
		if(isDubug){
			FileUtil.setLogStr("reconnstatus"+isSwitch);
		}
		if (isSwitch) {
			sendMsg(lHandler, 0, "开关处于open状态");
		} else {
			sendMsg(lHandler, 1, "开关处于close状态");
		}
	}


	/**
	 * Checks the VIN format first (what 3), then posts /bt/key/unBindVehicle with the stored
	 * phone, token and checkCode.
	 */
	public void sdkUnBindVehicle(String vin, String hostAddress, Handler lHandler) {

		if (!PublicUtils.validVin(vin)) {

			if (isDubug) {
				FileUtil.setLogStr("bindDevice:SDK:vin is wrong.:"+ format.format(new Date()));
				LogUtils.i(TAG + ":解绑传入vin参数格式不正确:" + vin);
			}
			sendMsg(lHandler, 3, "参数不正确");
			return;
		}

		try {

			String phone = SettingUtils.getParam(context, "phone", "")
					.toString();
			String checkCode = SettingUtils.getParam(context, "checkCode", "")
					.toString();
			String token = SettingUtils.getParam(context, "token", "")
					.toString();

			if (isDubug) {
				FileUtil.setLogStr("sdkUnBindVehicle" + phone + "--***--***");
				LogUtils.i(TAG + ":解绑车辆传入参数:phone：" + phone
						+ ";checkCode:***;token:***");
			}

			PublicUtils.sendRequest(PublciMethod.getUnBindVehicleJSONObject(
					phone, vin, token, checkCode).toJSONString(), hostAddress
					+ "/bt/key/unBindVehicle", new UnbindVehicleCallback(
					BleManager.this, lHandler));

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Always sends the genKey request with the stored credentials; it checks no network state and
	 * does not use the cmdType string.
	 */
	public void requestKey(final String cmdType, Handler lHandler) {

		PublicUtils.sendRequest(PublciMethod.getJSONObject(
				SettingUtils.getParam(context, "phone", "").toString(),
				SettingUtils.getParam(context, "checkCode", "")
						.toString(), SettingUtils.getParam(
						context, "token", "").toString(),
				SettingUtils.getParam(context, "bindNo", "").toString(),
				SettingUtils.getParam(context, "authCode", "").toString())
				.toJSONString(),
				SettingUtils.getParam(context, "hostAddress", "").toString()
						+ "/bt/key/genKey", new RequestKeyCallback(BleManager.this,lHandler));
	}

	/**
	 * Same flow as requestKeyOneKey, but the online path uses KeyRequestCallback; sendInfo reaches
	 * the key request through this overload.
	 */
	public void requestKey(final int cmdType, Handler lHandler) {

		if (!PublicUtils.isNetworkAvailable(context)) {
			if(isDubug){
				FileUtil.setLogStr("手机设备网络异常,使用离线本地保存key值"
						+ format.format(System.currentTimeMillis()));
				LogUtils.i(TAG + ";手机设备网络异常,使用离线本地保存key值");
			}

			isGetTSPKey=false;
			isOnLine=false;
			String keyCount22 = SettingUtils.getParam(context,
					"keyCount2", "").toString();
			String keyCount33 = SettingUtils.getParam(context,
					"useTime2", "").toString();
			String keyCount11 = SettingUtils
					.getParam(context, "key2", "").toString();
			String phoneInfoStr = SettingUtils.getParam(context,
					"phoneIndexNew2", "").toString();

			SettingUtils.setParam(context, "keyCount", keyCount22,
					"String");
			SettingUtils.setParam(context, "useTime", keyCount33,
					"String");
			SettingUtils.setParam(context, "key", keyCount11,
					"String");
			SettingUtils.setParam(context, "phoneIndexNew", phoneInfoStr,
					"String");

			CommandFactoryNew.getInstance().setKeyCount(keyCount22);
			CommandFactoryNew.getInstance().setUseTime(keyCount33);
			CommandFactoryNew.getInstance().setKey(keyCount11);
			CommandFactoryNew.getInstance().setPhoneInfo(phoneInfoStr);
		
		// The expiry check sits inside the offline branch, so online requests skip it.
		String offKeyOverTime = SettingUtils.getParam(context,"keyOffEndTime", "0").toString();
		long offKeyOter = Long.parseLong(offKeyOverTime);
		
		if (offKeyOter <= System.currentTimeMillis()) {
			sendMsg(lHandler,4, "离线钥匙已经过期");
			return;
		}
		
			sendCMDLongListNew(cmdType);
			return;
		}
		
		if (isDubug) {
			FileUtil.setLogStr("请求key值获取的hostAddress"
					+ SettingUtils.getParam(context, "hostAddress", "")
					.toString()
					+ format.format(System.currentTimeMillis()));
			LogUtils.i(TAG + ";请求key值");
		}
		
		PublicUtils.sendRequest(PublciMethod.getJSONObject(
				SettingUtils.getParam(context, "phone", "").toString(),
				SettingUtils.getParam(context, "checkCode", "")
						.toString(), SettingUtils.getParam(
						context, "token", "").toString(),
				SettingUtils.getParam(context, "bindNo", "").toString(),
				SettingUtils.getParam(context, "authCode", "").toString())
				.toJSONString(),
				SettingUtils.getParam(context, "hostAddress", "").toString()
						+ "/bt/key/genKey", new KeyRequestCallback(BleManager.this,
				cmdType, lHandler));
	}

	/**
	 * Empty body; calling it has no effect.
	 */
	public void saveLog() {
	}

	Runnable scanTimeoutRunnable = new ConnectTimeoutRunnable(this);

	public String getKeycounttest() {
		return this.keycountTest;
	}

	public void setKeycounttest(String keycountTest) {
		this.keycountTest = keycountTest;
	}


	/**
	 * Stages an 804 command built from keycountTest with count 1, the same as case 14 of
	 * sendCMDLongListNew.
	 */
	public void send804SetKeyCount() {

		count = 1;
		sendStr = CommandFactoryNew.getInstance().send804SetKeycount(getKeycounttest());
	}

	/**
	 * Decodes the hex string into bytes and lets sendData split them into 19-byte writes.
	 */
	public void sendCmd(String cmd) {
		sendData(PublicUtils.HexString2Bytes(cmd), cmd);
	}

	/**
	 * Writes the whole string in one call with no splitting. It converts with stringToBytes rather
	 * than hex decoding and does not check for a null characteristic or service.
	 */
	public void sendCmdNew(String cmd) {
		mBluetoothService.writeCharacteristic(mchara_data_send,
				PublicUtils.stringToBytes(cmd));
	}

	/** 按每包19字节分包写入特征值 **/
	public void sendData(byte[] bytes, String cmd) {
		// A 45-byte payload goes out as 19, 19 and 7 bytes, and an empty array writes nothing.
		// With no data characteristic or service, each packet is skipped silently, and the cmd
		// argument is not used.
		int length = bytes.length;
		int offset = 0;
		while (length > 0) {
			byte[] packet;
			if (length > 19) {
				packet = new byte[19];
				System.arraycopy(bytes, offset, packet, 0, 19);
				length -= 19;
				offset += 19;
			} else {
				packet = new byte[length];
				System.arraycopy(bytes, offset, packet, 0, length);
				length = 0;
			}
			// Each packet is set and written straight after the previous one, without waiting for
			// a write callback.
			if (mchara_data_send != null && mBluetoothService != null) {
				mchara_data_send.setValue(packet);
				mBluetoothService.writeCharacteristic(mchara_data_send);
			}
		}
	}

	/**
	 * Stores the handler and refuses with what 1 when not connected. It resets roolingCountflag
	 * unless an APA mode flag is set, advances number while roolingCountflag is false, then hands
	 * cmdType to requestKey(int).
	 */
	public void sendInfo(int cmdType, Handler sendInfohandler) {
		this.sendInfohandler = sendInfohandler;
		if (!isConnect) {
			if (isDubug) {
				FileUtil.setLogStr("sendInfo：蓝牙未连接" + format.format(new Date()));
				Toast.makeText(context, "蓝牙未连接", Toast.LENGTH_SHORT).show();
			}
			sendMsg(sendInfohandler, 1, "蓝牙未连接");
			return;
		}
		if (!isAPAFunctionModelOff && !isAPAFunctionModelOn) {
			roolingCountflag = false;
		}
		if (isDubug) {
			FileUtil.setLogStr("sendInfo：isGetTSPKey" + isGetTSPKey + format.format(new Date()));
		}
		if (!roolingCountflag) {
			if (number < 14) {
				number = number + 1;
			} else {
				number = 1;
			}
		}
		requestKey(cmdType, sendInfohandler);
	}

	/**
	 * Handles the 0805 reply: it must contain 0805 and be at least 18 characters, and it is
	 * decrypted as getBleSNInfo does and compared with lastWrite805. A body containing 080501
	 * marks isSucessWriteInfo as success, reports learnStatus SUCCESS to the platform and clears
	 * ssCMD0805; 080580, 080581 and 080582 only log, in debug mode.
	 */
	public void validateisWrite(String receiveStr) {
		if (receiveStr.contains("0805") && receiveStr.length() >= 18) {
			byte[] decrypted_data = PublicUtils.HexString2Bytes(receiveStr
					.substring(receiveStr.length() - 18, receiveStr.length() - 2));
			TEACrypto.xxtea_long_decrypt(decrypted_data, 8, TEACrypto.u8_key);

			String decoded = receiveStr.substring(0, 14)
					+ TEACrypto.byte2HexStr(decrypted_data)
							.replaceAll("0x", "").replaceAll("0X", "")
							.replaceAll(" ", "")
					+ receiveStr.substring(receiveStr.length() - 2, receiveStr.length());
			LogUtils.i(TAG + ";get805:" + decoded);

			if (!lastWrite805.equals(decoded)) {
				lastWrite805 = decoded;
				// contains matches anywhere in the decoded string, including the decrypted part.
				if (decoded.contains("080501")) {
					SettingUtils.setParam(context, "isSucessWriteInfo", "success", "String");
					if (isDubug) {
						FileUtil.setLogStr("validateisWrite:080501:" + format.format(new Date()));
					}
					String bindNo = SettingUtils.getParam(context, "bindNo", "").toString();
					String authCode = SettingUtils.getParam(context, "authCode", "").toString();
					try {
						String appId = SettingUtils.getParam(context, "appId", "")
								.toString();
						String secretKey = SettingUtils.getParam(context, "secretKey", "")
								.toString();

						JSONObject object = new JSONObject();
						String randomstr = PublicUtils.getRandomstr(32);
						String transationid = PublicUtils.getTransationid(appId,
								format.format(System.currentTimeMillis()),
								PublicUtils.getLiushuihao(8));
						String timestamp = formatTime.format(System.currentTimeMillis());

						String phone = SettingUtils.getParam(context, "phone", "").toString();
						String body = "{\"bindNo\":\"" + bindNo + "\",\"authCode\": \""
								+ authCode
								+ "\",\"learnStatus\": \"SUCCESS\",\"token\": \""
								+ SettingUtils.getParam(context, "token", "").toString()
								+ "\"}";

						if (!data.isEmpty()) {
							data.clear();
						}

						data.put("transationid", transationid);
						data.put("timestamp", timestamp);
						data.put("randomstr", randomstr);
						data.put("appId", appId);
						data.put("sign", "");
						data.put("phone", SettingUtils.getParam(context, "phone",
								"").toString());
						data.put("body", body);

						String str1 = SignTool.generateSign(data, secretKey);

						object.put("transationid", transationid);
						object.put("timestamp", timestamp);
						object.put("randomstr", randomstr);
						object.put("appId", appId);
						object.put("phone", phone);
						object.put("sign", str1);
						object.put("body", AESUtils.appAesEncode(
								SettingUtils.getParam(context, "checkCode", "").toString(),
								body));
						PublicUtils.sendRequest(object.toJSONString(),
								SettingUtils.getParam(context, "hostAddress", "")
										.toString() + "/bt/permission/learnStatus",
								new PhoneInfoWriteCallback(BleManager.this));
					} catch (Exception e) {
						e.printStackTrace();
					}
					ssCMD0805 = "";
					return;
				}
				if (decoded.contains("080580")) {
					if (isDubug) {
						FileUtil.setLogStr("validateisWrite:写入phone信息failed_SN不一致:"
								+ format.format(new Date()));
					}
				} else if (decoded.contains("080581")) {
					if (isDubug) {
						FileUtil.setLogStr("validateisWrite:写入phone信息failed_index不能大于8:"
								+ format.format(new Date()));
					}
				} else if (decoded.contains("080582") && isDubug) {
					FileUtil.setLogStr("validateisWrite:写入phone信息failed_index不能等于0:"
							+ format.format(new Date()));
				}
			}
		}
	}

	/**
	 * Main handler that manage passes to cmdOffLine and that unBindService clears of all callbacks
	 * and messages.
	 */
	public Handler handler = new Handler();

}
