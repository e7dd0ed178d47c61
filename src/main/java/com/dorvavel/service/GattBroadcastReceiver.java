/*
 * Turns broadcasts from the BLE layer into changes on one shared BleManager, choosing a branch by
 * the intent action. A GATT connect marks the manager connected, seeds or loads the RSSI config
 * file, and reports connSucc(1). A GATT disconnect, an error and an explicit disconnect each clear
 * connection, auth and filter state and call clearMemory for the send buffers. Received data goes
 * to the manager's parsers, and each confirmed write either queues the 0805 phone info or requests
 * a key. Scan results pick the target address by matching the advertised name to the VIN and
 * forward RSSI; an error with auto-reconnect on posts RescanTimeoutRunnable.
 */
package com.dorvavel.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dorvavel.Utils.FileUtil;
import com.dorvavel.Utils.PublicUtils;
import com.dorvavel.Utils.SettingUtils;
import com.dorvavel.Utils.SystemUtil;
import com.dorvavel.Utils.TEACrypto;
import com.dorvavel.bean.CarStateNew;
import com.lidroid.xutils.util.LogUtils;

import java.util.Date;

/**
 * BLE代理广播接收器
 */
final class GattBroadcastReceiver extends BroadcastReceiver {

    /**
     * Package-private so that RescanTimeoutRunnable, which is handed this receiver, can reach the
     * shared manager. Every branch reads and writes its fields directly.
     */
    BleManager bleManager;
    /**
     * 构造函数
     */
    GattBroadcastReceiver(BleManager bleManager) {
        this.bleManager = bleManager;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // The action string alone selects the branch. An action that matches none of the literal
        // strings below is ignored and changes no state.
        final String action = intent.getAction();
        if ("com.example.bluetooth.le.ACTION_GATT_CONNECTED".equals(action)) {
            if (bleManager.isDubug)
                FileUtil.setLogStr("mGattUpdateReceiver--ACTION_GATT_CONNECTED--已连接------" + !bleManager.isCertification + "--" + !bleManager.isHasSend + "--" + bleManager.ssCMD0805.equals("") + BleManager.format.format(new Date()));

            // The connection flags are set before the config file is read. A parse failure or
            // rejected file below still leaves the manager marked connected, and connSucc(1) still
            // fires.
            bleManager.isConnect = true;
            bleManager.isConnecting = false;
            bleManager.connectAddress = false;
            if (bleManager.isDubug)
                FileUtil.setLogStr("mGattUpdateReceiver:连接成功:" + !bleManager.isCertification + "--" + !bleManager.isHasSend + "--" + bleManager.ssCMD0805.equals("") + BleManager.format.format(new Date()));
            //配置文件为空时写入当前配置，否则读取配置文件中的数值
            if ("".equals(FileUtil.readFileStr())) {
                // getJsonStr supplies the current in-memory values. The first connection seeds the
                // file from them, and later connections read the file back.
                FileUtil.writeToCreateFile(bleManager.getJsonStr());
            } else {
                // 转换成对应的数据类型
                try {
                    // Any exception while parsing lands in the catch below. That catch reports
                    // only in debug mode and leaves the current values unchanged.
                    JSONObject obj = JSON.parseObject(FileUtil.readFileStr());
                    // A missing or non-numeric key reads as 0 here, so every count from "a" to
                    // "d", "k" and "l" must be positive. The thresholds "g", "h", "i", "m" and "n"
                    // in the file must all be negative. If either check fails, nothing is copied
                    // and the current values stay.
                    if (obj.getIntValue("a") > 0 && obj.getIntValue("b") > 0 && obj.getIntValue("c") > 0 && obj.getIntValue("d") > 0 && obj.getIntValue("k") > 0 && obj.getIntValue("l") > 0 && obj.getIntValue("h") < 0 && obj.getIntValue("i") < 0 && obj.getIntValue("g") < 0 && obj.getIntValue("m") < 0 && obj.getIntValue("n") < 0) {
                        bleManager.txt_incarrssiCount = obj.getIntValue("a");
                        bleManager.txt_nearcarrssiCount = obj.getIntValue("b");
                        bleManager.txt_farcarrssiCount = obj.getIntValue("c");
                        bleManager.txt_farnearcarrssiCount = obj.getIntValue("d");
                        // Keys e, f and j are copied without any range check. A file that passes
                        // the check can still set them to 0 or to negative values.
                        bleManager.txt_mediamrssivalue = obj.getIntValue("e");
                        bleManager.txt_avgrssivalue = obj.getIntValue("f");
                        bleManager.txt_inrssi = obj.getIntValue("g");
                        bleManager.txt_nearrssi = obj.getIntValue("h");
                        bleManager.txt_farrssi = obj.getIntValue("i");
                        bleManager.reconnect = obj.getIntValue("j");
                        bleManager.txt_farsafeonrssiCount = obj.getIntValue("k");
                        bleManager.txt_nearsafeoffrssiCount = obj.getIntValue("l");
                        bleManager.txt_safeoffrssi = obj.getIntValue("m");
                        bleManager.txt_safeonrssi = obj.getIntValue("n");
                        if (bleManager.isDubug)
                            FileUtil.setLogStr("mGattUpdateReceiver:配置文件配置成功:" + "a:" + bleManager.txt_incarrssiCount + ":" + "b:" + bleManager.txt_nearcarrssiCount + ":" + "c:" + bleManager.txt_farcarrssiCount + ":" + "d:" + bleManager.txt_farnearcarrssiCount + ":" + "e:" + bleManager.txt_mediamrssivalue + ":" + "f:" + bleManager.txt_avgrssivalue + ":" + "g:" + bleManager.txt_inrssi + ":" + "h:" + bleManager.txt_nearrssi + ":" + "i:" + bleManager.txt_farrssi + ":" + "j:" + bleManager.reconnect + ":" + "k:" + bleManager.txt_farsafeonrssiCount + ":" + "l:" + bleManager.txt_nearsafeoffrssiCount + ":" + "m:" + bleManager.txt_safeoffrssi + ":" + "n:" + bleManager.txt_safeonrssi + ":" + BleManager.format.format(new Date()));

                    } else {
                        // A rejected file is reported by log and toast only when isDubug is set;
                        // otherwise the rejection is silent.
                        if (bleManager.isDubug) {
                            FileUtil.setLogStr("请确认配置文件数值是否合法" + BleManager.format.format(System.currentTimeMillis()));
                            Toast.makeText(context, "请确认配置文件数值是否合法", Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (Exception e) {
                    if (bleManager.isDubug) {
                        FileUtil.setLogStr("请确认配置文件格式是否正确" + BleManager.format.format(System.currentTimeMillis()));
                        Toast.makeText(context, "请确认配置文件格式是否正确", Toast.LENGTH_SHORT).show();
                    }
                }
            }
            // connSucc(1) is reached whether the file was written, applied, rejected or
            // unparsable.
            if (bleManager.mConnectStatusInterface != null) {
                bleManager.mConnectStatusInterface.connSucc(1);
            }
        } else if ("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED".equals(action)) {
            // A GATT disconnect reports connFiled(1). The error and explicit-disconnect branches
            // below run nearly the same reset but report connFiled(2).
            if (bleManager.isDubug) {
                FileUtil.setLogStr("mGattUpdateReceiver:断开连接:" + BleManager.format.format(new Date()));
                LogUtils.i(bleManager.TAG + "mGattUpdateReceiver:断开连接:");
            }
            if (bleManager.mConnectStatusInterface != null) {
                bleManager.mConnectStatusInterface.connFiled(1);
            }
            bleManager.isConnect = false;
            bleManager.isConnecting = false;
            bleManager.connectAddress = false;
            // isCanMatch and connIsAuth go back to true, and a fresh CarStateNew replaces the old
            // vehicle state. The next connection therefore starts from empty state instead of
            // values left from this one.
            bleManager.isCanMatch = true;
            bleManager.carState = null;
            bleManager.connIsAuth = true;
            bleManager.carState = new CarStateNew();
            bleManager.setCharacterNull();
            // clearMemory drops queued and partly built send data, including static flags on
            // BleManager.
            clearMemory();
            bleManager.isCertification = false;
            bleManager.isHasSend = false;
            bleManager.keyCountHignErr = false;
            // Pending what=0 messages on the bind handler are removed, so a bind step queued
            // before the drop never runs.
            if (bleManager.handler_binddevice != null) {
                bleManager.handler_binddevice.removeMessages(0);
            }
            if (bleManager.mConnectStatusInterface != null) {
                // onAuthChange(2) is sent on every disconnect path, always after connFiled.
                bleManager.mConnectStatusInterface.onAuthChange(2);
            }
            bleManager.filter_806 = "";
            bleManager.filter_807 = "";
            bleManager.lastWrite805 = "";
            // The stored isSucessWriteInfo setting is emptied here along with the in-memory
            // isSetInfo flag.
            SettingUtils.setParam(context, "isSucessWriteInfo", "", "String");
            bleManager.isSetInfo = false;
        } else if ("com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED".equals(action)) {
            // 搜索到设备服务
            bleManager.onBleGattServiceDiscovered();
        } else if ("com.example.bluetooth.le.ACTION_DATA_AVAILABLE".equals(action)) {
            //读消息
            bleManager.receiverData = intent.getStringExtra("com.example.bluetooth.le.EXTRA_DATA").replaceAll("\\r\\n", "");
            // CRLF has already been stripped. substring(11, 14) needs at least 14 characters but
            // is only evaluated in debug mode, where payloads whose characters 11 to 13 read 810
            // are kept out of the log.
            if (bleManager.isDubug)
                if (!bleManager.receiverData.substring(11, 14).equals("810")) {
                    LogUtils.i(bleManager.TAG + "receiverData:" + bleManager.receiverData);
                }
            // Each payload goes through write validation and then vehicle-status parsing, in that
            // order. SN parsing is added only while isSetInfo is true.
            bleManager.validateisWrite(bleManager.receiverData);
            bleManager.getVerhicleStatus(bleManager.receiverData);
            if (bleManager.isSetInfo) {
                bleManager.getBleSNInfo(bleManager.receiverData);
            }
        } else if ("com.example.bluetooth.le.ACTION_CHARATERISTIC_WROTE".equals(action)) {
            // Uses the same CRLF stripping as received data. writeData feeds only logging and the
            // 801 success check below.
            String writeData = intent.getStringExtra("com.example.bluetooth.le.EXTRA_DATA").replaceAll("\\r\\n", "");
            // Decryption happens only in debug mode, and only when characters 11 to 13 are 801.
            // Everything from index 14 onward is hex payload, decoded here to bytes.
            if (bleManager.isDubug && writeData.substring(11, 14).equals("801")) {
                byte[] sendarry = PublicUtils.HexString2Bytes(writeData.substring(14, writeData.length()));
                String sskey = SettingUtils.getParam(context, "key", "000000000000000000000000").toString();
                // The key becomes its tail from index 8, written twice. A 24-character stored key
                // gives 16 characters, doubled to 32, before getTea turns it into the cipher key.
                sskey = sskey.substring(8, sskey.length()) + sskey.substring(8, sskey.length());
                // The decrypted result is read back from sendarry itself, so this call works on
                // the array in place.
                TEACrypto.xxtea_long_decrypt(sendarry, 16, PublicUtils.getTea(sskey));//解密后数组
                String decryptedHex = TEACrypto.byte2HexStr(sendarry).replaceAll("0x", "").replaceAll("0X", "").replaceAll(" ", "");
                // The 14-character header is kept, and the payload is replaced by the decrypted
                // hex with 0x prefixes and spaces removed. Index 30 onward therefore refers to
                // decrypted data.
                writeData = writeData.substring(0, 14).concat(decryptedHex);
                // When characters 30 to 45 differ from this constant and a send is pending,
                // success is reported once with what=5. issendCMD is then cleared so later writes
                // do not repeat it. This report exists only in debug mode.
                if (!writeData.substring(30, 46).equals("FFFFFFFFFFFFFF06")) {
                    if (bleManager.sendInfohandler != null && bleManager.issendCMD) {
                        bleManager.sendMsg(bleManager.sendInfohandler, 5, "发送指令成功！");
                        bleManager.issendCMD = false;
                        LogUtils.i(bleManager.TAG + "writeData:" + writeData);
                    }
                }
            } else if (bleManager.isDubug && !writeData.substring(11, 14).equals("801")) {
                LogUtils.i(bleManager.TAG + "writeData:" + writeData);
            }
            // After certification, every confirmed write repeats connSucc(2).
            if (bleManager.mConnectStatusInterface != null) {
                if (bleManager.isCertification) {
                    bleManager.mConnectStatusInterface.connSucc(2);
                }
            }
            // The bind step runs before the 0805 check, so both can happen on the same write.
            if (bleManager.isCanBindBLE) {  //如果需要绑定设备
                if (bleManager.isDubug) {
                    FileUtil.setLogStr("连接绑定设备" + BleManager.format.format(new Date()));
                    LogUtils.i(bleManager.TAG + "连接绑定设备");
                }
                bleManager.setInfo();
            }
            // A non-empty ssCMD0805 takes priority: count is reset to 1, sendStr is built from it,
            // and no key request is made on this write.
            if (!bleManager.ssCMD0805.equals("")) { //如果需要绑定验证码
                if (bleManager.isDubug) {
                    FileUtil.setLogStr("send805:" + bleManager.ssCMD0805 + ";" + BleManager.format.format(System.currentTimeMillis()));
                    LogUtils.i(bleManager.TAG + "writeData_send805:" + bleManager.ssCMD0805 + ";" + writeData);
                }
                bleManager.count = 1;
                bleManager.sendStr = CommandFactoryNew.getInstance().sendPhoneInfo(bleManager.ssCMD0805);
            } else if ((!bleManager.isCertification && !bleManager.isHasSend && bleManager.ssCMD0805.equals("")) || bleManager.keyCountHignErr) {
                bleManager.requestKeyOneKey(13, bleManager.handler);
            }
        } else if ("com.example.bluetooth.le.ACTION_ERROR".equals(action)) {
            if (bleManager.isDubug) {
                FileUtil.setLogStr("mGattUpdateReceiver:断开连接ACTION_ERROR;是否重连：" + SettingUtils.getParam(context, "isAutoConnSwitch", false).toString() + BleManager.format.format(new Date()) + "---" + SystemUtil.getSystemModel());
            }
            // The error branch reports connFiled(2) and clears auth and filter state first. The
            // connection flags are cleared only after the optional rescan is posted, and that
            // rescan runs a second later.
            if (bleManager.mConnectStatusInterface != null) {
                bleManager.mConnectStatusInterface.connFiled(2);
            }
            bleManager.filter_806 = "";
            bleManager.filter_807 = "";
            bleManager.isCertification = false;
            bleManager.isHasSend = false;
            bleManager.keyCountHignErr = false;
            if (bleManager.mConnectStatusInterface != null) {
                bleManager.mConnectStatusInterface.onAuthChange(2);
            }
            if (bleManager.handler_binddevice != null) {
                bleManager.handler_binddevice.removeMessages(0);
            }
            bleManager.setCharacterNull();
            bleManager.lastWrite805 = "";
            SettingUtils.setParam(context, "isSucessWriteInfo", "", "String");
            bleManager.isCertification = false;
            bleManager.keyCountHignErr = false;

            if (bleManager.isDubug) {
                LogUtils.i(bleManager.TAG + "ACTION_ERROR_是否执行重连：" + SettingUtils.getParam(context, "isAutoConnSwitch", false).toString() + ";" + !bleManager.isCanBindBLE);
                FileUtil.setLogStr("ACTION_ERROR_是否执行重连：" + SettingUtils.getParam(context, "isAutoConnSwitch", false).toString() + ";" + !bleManager.isCanBindBLE + BleManager.format.format(new Date()));
            }
            // The setting is compared by its string form, so only a value that prints as true
            // enables the retry. A missing key defaults to false.
            if (SettingUtils.getParam(context, "isAutoConnSwitch", false).toString().equals("true")) {
                if (bleManager.isDubug) {
                    LogUtils.i(bleManager.TAG + "ACTION_ERROR_重连");
                    FileUtil.setLogStr("ACTION_ERROR_重连;" + BleManager.format.format(new Date()));
                }
                // After 1000 ms the rescan restarts scanning and arms the connect timeout. It is
                // given this receiver so it can reach the manager.
                bleManager.handler.postDelayed(new RescanTimeoutRunnable(this), 1000);
            }
            bleManager.isConnect = false;
            bleManager.isConnecting = false;
            bleManager.connectAddress = false;
            bleManager.isCanMatch = true;
            bleManager.carState = null;
            bleManager.connIsAuth = true;
            bleManager.carState = new CarStateNew();
            clearMemory();
            bleManager.isSetInfo = false;
        } else if ("com.example.bluetooth.le.ACTION_DISCONNECT".equals(action)) {
            if (bleManager.isDubug) {
                FileUtil.setLogStr("mGattUpdateReceiver:断开连接ACTION_DISCONNECT:" + BleManager.format.format(new Date()));
                LogUtils.i(bleManager.TAG + "mGattUpdateReceiver:断开连接ACTION_DISCONNECT:");
            }
            // An explicit disconnect runs the same reset as a GATT disconnect. It reports
            // connFiled(2) and calls onAuthChange between the flag reset and the new CarStateNew.
            if (bleManager.mConnectStatusInterface != null) {
                bleManager.mConnectStatusInterface.connFiled(2);
            }
            if (bleManager.handler_binddevice != null) {
                bleManager.handler_binddevice.removeMessages(0);
            }
            bleManager.setCharacterNull();
            bleManager.isCanMatch = true;
            bleManager.isConnecting = false;
            bleManager.isConnect = false;
            bleManager.connectAddress = false;
            bleManager.carState = null;
            bleManager.connIsAuth = true;
            if (bleManager.mConnectStatusInterface != null) {
                bleManager.mConnectStatusInterface.onAuthChange(2);
            }
            bleManager.carState = new CarStateNew();
            bleManager.filter_806 = "";
            bleManager.filter_807 = "";
            bleManager.lastWrite805 = "";
            SettingUtils.setParam(context, "isSucessWriteInfo", "", "String");
            bleManager.isCertification = false;
            bleManager.isHasSend = false;
            bleManager.keyCountHignErr = false;
            clearMemory();
            bleManager.isSetInfo = false;
        } else if ("com.example.bluetooth.le.ACTION_SCAN".equals(action)) {
            // 扫描到设备
            if (bleManager.mConnectStatusInterface != null) {
                // mAdvertiseFlags still holds the value from the previous matching result here,
                // because it is updated only further down, for the target address.
                if(bleManager.mAdvertiseFlags != 5){
                    bleManager.mConnectStatusInterface.scanning(1);
                }
            }
            if (intent.getStringExtra("blutoothAddress") != null) {
                // A 16-character advertised name is decoded with tranVinASCIIToString and compared
                // with PublicUtils.vin. On a match, this result's address becomes the target, and
                // later results are filtered by it.
                if (intent.getStringExtra("blutoothName") != null && intent.getStringExtra("blutoothName").length() == 16) {
                    if (PublicUtils.vin.equals(PublicUtils.tranVinASCIIToString(intent.getStringExtra("blutoothName")))) {
                        bleManager.bluetoothaddress = intent.getStringExtra("blutoothAddress");
                    }
                }
                // Only results from the target address go further. Other results only trigger the
                // scanning(1) callback above.
                if (intent.getStringExtra("blutoothAddress").equals(bleManager.bluetoothaddress)) {
                    PublicUtils.mManufacturerSpecificDataValue = intent.getStringExtra("mManufacturerSpecificData");
                    bleManager.mAdvertiseFlags = intent.getIntExtra("mAdvertiseFlags", 0);
                    if (bleManager.handler_scandevice != null && bleManager.bluetoothaddress.equals(SettingUtils.getParam(context, "btAddress", "").toString())) {
                    }
                    // Flag value 5 takes the branch whose log says the device is already
                    // connected, and reports scanning(2). Any other value marks the manager
                    // disconnected and passes the RSSI on, using -100 when that extra is absent.
                    if(bleManager.mAdvertiseFlags != 5){
                        bleManager.isConnect = false;
                        bleManager.onBleRssi(intent.getIntExtra("rssi", -100));
                    }else{
                        if (bleManager.mConnectStatusInterface != null) {
                            bleManager.mConnectStatusInterface.scanning(2);
                        }
                        if (bleManager.isDubug) {
                            FileUtil.setLogStr("连接的设备已被连接" + intent.getStringExtra("blutoothAddress") + ":" + BleManager.format.format(new Date()));
                        }
                    }
                }
            }
        }
    }

    /**
     * 清除发送相关的缓存状态
     */
    private void clearMemory() {
        // Called from all three disconnect branches. It resets both the PublicUtils and the
        // manager copies of sendMoreData and two static BleManager flags, so state shared beyond
        // this instance is cleared too.
        PublicUtils.sendMoreData = "";
        bleManager.sendMoreData = "";
        BleManager.roolingCountflag = false;
        BleManager.touchOverSend = false;
        bleManager.sendOnTouchOverSend = false;
        bleManager.isAPAFunctionModelOn = false;
        bleManager.isAPAFunctionModelOff = false;
        // sendStr2New returns to sixteen F characters rather than empty. Both firstsend807 flags
        // go back to true, and the send queue is emptied.
        bleManager.sendStr2New = "FFFFFFFFFFFFFFFF";
        bleManager.sendDataList.clear();
        bleManager.firstsend807One = true;
        bleManager.firstsend807Two = true;
    }
}
