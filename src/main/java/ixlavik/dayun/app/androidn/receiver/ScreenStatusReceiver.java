/*
 * Reacts to screen on and off broadcasts by logging the change to AwLog and, through
 * FileUtil.writeFile, to a file. When the screen turns on and BleConfig.isAllowConnect() holds, it
 * asks the BLE module singleton to connect.
 */
package ixlavik.dayun.app.androidn.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import ixlavik.dayun.app.androidn.module.BleConfig;
import ixlavik.dayun.app.androidn.module.ble.util.BleModuleUtil;
import ixlavik.dayun.app.androidn.module.ble.util.FileUtil;
import ixlavik.dayun.app.androidn.utils.AwLog;

public class ScreenStatusReceiver extends BroadcastReceiver {

    /**
     * These strings match the platform's screen on and off actions, which are delivered only to
     * receivers registered at run time.
     */
    String SCREEN_ON = "android.intent.action.SCREEN_ON";
    String SCREEN_OFF = "android.intent.action.SCREEN_OFF";

    @Override
    public void onReceive(Context context, Intent intent) {

        AwLog.d("ScreenStatusReceiver onReceive: " + intent.getAction());
        // equals is called on the constant, so an intent with a null action matches neither branch
        // and only the first log line runs.
        if (SCREEN_ON.equals(intent.getAction())) {
            AwLog.d("ScreenStatusReceiver屏幕变化, 当前屏幕状态: 亮屏");
            FileUtil.writeFile("屏幕变化, 当前屏幕状态: 亮屏");

            //是否满足连接蓝牙条件
            if(BleConfig.isAllowConnect()) {
                AwLog.d("ScreenStatusReceiver屏幕变化>>>亮屏, 未连接蓝牙, 主动调用蓝牙连接");
                FileUtil.writeFile("屏幕变化>>>亮屏, 未连接蓝牙, 主动调用蓝牙连接");
                BleModuleUtil.getInstance().bleModuleRequestConnect(1);
            }else{
                AwLog.d("ScreenStatusReceiver屏幕变化>>>亮屏, 不满足条件, 不做处理");
                FileUtil.writeFile("屏幕变化>>>亮屏, 不满足条件, 不做处理");
            }
        } else if (SCREEN_OFF.equals(intent.getAction())) {
            AwLog.d("ScreenStatusReceiver屏幕变化>>>当前屏幕状态: 锁屏");
            FileUtil.writeFile("屏幕变化>>>当前屏幕状态: 锁屏");
        }
    }
}
