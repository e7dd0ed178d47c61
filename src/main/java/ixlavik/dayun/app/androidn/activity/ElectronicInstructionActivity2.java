package ixlavik.dayun.app.androidn.activity;

import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import ixlavik.dayun.app.androidn.R;
import ixlavik.dayun.app.androidn.base.BaseActivity;

/**
 * The registration agreement, opened from the 《用户注册协议》 link of Register1Activity and RegisterCheckCodeActivity
 * (no extras). A static page: the packaged agreement text under a title bar with a back button.
 */
public class ElectronicInstructionActivity2 extends BaseActivity {
    /** 用户注册协议：随应用打包的页面 */
    private static final String URL_AGREEMENT = "file:///android_asset/agreement.html";

    private WebView mWebView;

    @Override
    public void initWidget() {
        setContentView(R.layout.sirun_electronic_instruction);
        View barView = findViewById(R.id.electronic_instruction_actionbar);
        LinearLayout backLayout = (LinearLayout) barView.findViewById(R.id.actionbar_back);
        TextView titleView = (TextView) barView.findViewById(R.id.actionbar_textview);
        mWebView = (WebView) findViewById(R.id.electronic_instruction_web);
        titleView.setText(R.string.register_protocol_title);
        backLayout.setOnClickListener(this);
        mWebView.loadUrl(URL_AGREEMENT);
    }

    @Override
    public void widgetClick(View v) {
        if (v.getId() == R.id.actionbar_back) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        mWebView.destroy();
        super.onDestroy();
    }
}
