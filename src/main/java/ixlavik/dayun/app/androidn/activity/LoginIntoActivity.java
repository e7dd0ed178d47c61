/*
 * Shows an entry screen with one button that hands navigation to LoginUtil.toLogin(false). While
 * the screen exists, it listens for the "register_close" broadcast that LoginActivity also uses
 * and finishes itself when that arrives. The receiver is registered in initView and unregistered
 * in onDestroy, so the two calls must stay paired.
 */
package ixlavik.dayun.app.androidn.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.TextView;

import ixlavik.dayun.app.androidn.R;
import ixlavik.dayun.app.androidn.base.BaseActivity;
import ixlavik.dayun.app.androidn.utils.LoginUtil;

public class LoginIntoActivity extends BaseActivity {
    
    private TextView login_button_layout;
    
    /**
     * Closes this screen on the shared "register_close" broadcast, so one send from elsewhere can
     * dismiss this screen and LoginActivity together.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            LoginIntoActivity.this.finish();
        }
    };
    
    @Override
    public void initWidget() {
        setContentView(R.layout.sirun_login_into);
        initView();
    }

    private void initView() {
        
        login_button_layout = (TextView) findViewById(R.id.login_button_layout);
        
        // This button is the only clickable view registered here, so widgetClick handles a single
        // id.
        login_button_layout.setOnClickListener(this);

        // 注册广播
        IntentFilter filter = new IntentFilter();
        filter.addAction("register_close");
        // Registered at build time; onDestroy removes it.
        this.registerReceiver(receiver, filter);
        
        
        initData();
    }

    private void initData() {
    }
    /*** 跳转登录界面*/
    private void loginIntent() {
        // The false argument is passed through unchanged; this screen does not finish itself here.
        LoginUtil.toLogin(false);
    }

    @Override
    public void widgetClick(View v) {
        switch (v.getId()) {
            case R.id.login_button_layout:
                loginIntent();
                break;
            default:
                break;
        }
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in initView so the receiver does not outlive the activity.
        unregisterReceiver(receiver);
    }
    
   
}
