/*
 * Handles a forced logout. postReLogin broadcasts RE_LOGIN_ACTION through the application. toLogin
 * goes from the top activity to LoginActivity: it finishes all other activities, wipes the stored
 * session and BLE data, starts the login screen and finishes the top activity.
 * SirunAppAplication.isLogoutNotify lets toLogin act only once. It is set before any other check
 * and is not cleared here, so even the early returns leave it set.
 */
package ixlavik.dayun.app.androidn.utils;

import android.app.Activity;
import android.content.Intent;

import ixlavik.dayun.app.androidn.activity.LoginActivity;
import ixlavik.dayun.app.androidn.base.SirunAppAplication;
import ixlavik.dayun.app.androidn.module.BleConfig;
import ixlavik.dayun.app.androidn.module.ble.util.BleModuleUtil;

public class LoginUtil
{
    public static boolean isClickReLogin = true;
    public static final String RE_LOGIN_ACTION = "ixlavik.dayun.app.androidn.relogin";


    public static void postReLogin()
    {
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(RE_LOGIN_ACTION);
        SirunAppAplication.getInstance().sendBroadcast(intent);
    }

    public static void toLogin(boolean reLogin)
    {
        if(SirunAppAplication.isLogoutNotify)
        {
            AwLog.d("toLogin 已通知退出 不再执行");
            return;
        }
        SirunAppAplication.isLogoutNotify = true;

        Activity topActivity = ActivityManager.getInstance().getTopActivity();
        if(topActivity != null)
        {
            // If the login screen is already on top, nothing is finished or cleared.
            if(topActivity.getClass().getName().equals(LoginActivity.class.getName()))
            {
                AwLog.d("toLogin mJudgeLogoutRunnable topactivity is LoginActivity");
                return;
            }
        }
        else
        {
            // 没有可用的Activity来启动登录页
            return;
        }

        AwLog.d("toLogin top activity: " + topActivity.getClass().getName());

        // This leaves topActivity as the only activity, so it can still launch the login screen
        // below.
        ActivityManager.getInstance().finishOtherAllActivity(topActivity);

        Intent intent = new Intent(topActivity, LoginActivity.class);
        if(reLogin)
        {
            // The "logout" extra is set to 0 only for a relogin; otherwise it is absent.
            intent.putExtra("logout", 0);
        }

        // Stored data is wiped before LoginActivity is started.
        clearInfo();

        topActivity.startActivity(intent);
        topActivity.finish();
    }

    private static void resetBle()
    {
        BleModuleUtil.getInstance().bleModuleDisConnect();
        BleConfig.resetBleBoolean();
        PrefHelper.setCheckCode(null);
        PrefHelper.setCarType(null);
        PrefHelper.setSupportBleCar(false);
    }

    private static void clearInfo()
    {
        // 清理Ble信息
        resetBle();
        // 清理auto信息
        SirunAppAplication.getInstance().setmUserInfo(null);
        // Both the application's in-memory copies and the persisted preferences are nulled: user,
        // vehicle, IDs, token, fuel and phone number.
        SirunAppAplication.getInstance().setmVehicleInfo(null);
        PrefHelper.setUserInfo(SirunAppAplication.getInstance(), null);
        PrefHelper.setUserVehicleInfo(SirunAppAplication.getInstance(), null);
        PrefHelper.setUserId(SirunAppAplication.getInstance(), null);
        PrefHelper.setVehicleVin(SirunAppAplication.getInstance(), null);
        PrefHelper.setVehiclePin(SirunAppAplication.getInstance(), null);
        PrefHelper.setSimId(SirunAppAplication.getInstance(), null);
        PrefHelper.setTokenId(SirunAppAplication.getInstance(), null);
        PrefHelper.setFule(SirunAppAplication.getInstance(), null);
        PrefHelper.setPhoneNumber(SirunAppAplication.getInstance(), null);
    }
}
