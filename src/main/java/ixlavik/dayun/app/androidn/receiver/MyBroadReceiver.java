/*
 * Handles app-wide broadcasts. A quit action finishes every activity that ActivityManager tracks.
 * A relogin action hides the current screen's loading indicator and shows a dialog saying the
 * account is logged in elsewhere; its confirm button calls LoginUtil.toLogin. Both actions are
 * ignored when the receiving Context is the welcome or login activity.
 */
package ixlavik.dayun.app.androidn.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import ixlavik.dayun.app.androidn.activity.LoginActivity;
import ixlavik.dayun.app.androidn.activity.WelcomeActivity;
import ixlavik.dayun.app.androidn.base.BaseActivity;
import ixlavik.dayun.app.androidn.config.Constants;
import ixlavik.dayun.app.androidn.interfaces.IDialogCallback;
import ixlavik.dayun.app.androidn.utils.ActivityManager;
import ixlavik.dayun.app.androidn.utils.AwLog;
import ixlavik.dayun.app.androidn.utils.LoginUtil;
import ixlavik.dayun.app.androidn.widget.DialogUtil;

public class MyBroadReceiver extends BroadcastReceiver {
    public MyBroadReceiver() {
    }
    @Override
    public void onReceive(Context context, Intent intent) {

        String action = intent.getAction();
        // The check compares exact class names, so a subclass of either activity is not skipped.
        // Because it runs before the action tests, neither quit nor relogin is handled on those
        // two screens.
        if(context.getClass().getName().equals(WelcomeActivity.class.getName()) || context.getClass().getName().equals(LoginActivity.class.getName())){
            //属于登录或启动页的 不做处理
            AwLog.d("isClickReLogin 属于登录或启动页 不做处理");
        }else if(action.equals(Constants.QUIT_APP_CLOSE)){
            // 退出应用: every open screen closes.
            ActivityManager.getInstance().finishAllActivity();
        }else if(action.equals("ixlavik.dayun.app.androidn.relogin")){
            // Only a BaseActivity context has a loading indicator to dismiss before the dialog
            // appears.
            if(context instanceof BaseActivity){
                BaseActivity baseActivity = (BaseActivity)context;
                baseActivity.dismissLoading();
            }

            DialogUtil.showCommonDialog(context, "提示",
                    "当前账号已经在其他设备登录，当前客户端退出登录", "离线使用", "确认", new IDialogCallback() {
                        @Override
                        public void onClickRight() {
                            LoginUtil.toLogin(false);
                        }
                        @Override
                        public void onClickLeft() {

                        }
                    });
        }
    }
}
