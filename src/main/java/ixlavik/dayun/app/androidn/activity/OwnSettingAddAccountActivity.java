/*
 * Shows the form for adding an authorized account. initView finds the action bar, the name, phone,
 * code and two password fields, and the next and verify buttons; initData then sets the title.
 * Back and next get this activity as click listener, and widgetClick acts only on the back button,
 * which closes the screen.
 */
package ixlavik.dayun.app.androidn.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import ixlavik.dayun.app.androidn.R;
import ixlavik.dayun.app.androidn.base.BaseActivity;

public class OwnSettingAddAccountActivity extends BaseActivity {
    private TextView mNextView, mVerfiyView, mTitleView;
    private View mBarView;
    private EditText mNameText, mPhoneText, mVerfiyText, mPassText, mPass2Text;
    private LinearLayout mBackLayout;

    @Override
    public void initWidget() {
        setContentView(R.layout.own_setting_add_account);
        initView();
    }

    private void initView() {
        mBarView = findViewById(R.id.own_account_actionbar);
        mBackLayout = (LinearLayout) mBarView.findViewById(R.id.actionbar_back);
        // The back button and the title are looked up inside the included action bar view, not in
        // the whole layout.
        mTitleView = (TextView) mBarView.findViewById(R.id.actionbar_textview);
        mNextView = (TextView) findViewById(R.id.own_account_next);
        mVerfiyView = (TextView) findViewById(R.id.own_account_verify_button);
        mNameText = (EditText) findViewById(R.id.own_account_name);
        mPhoneText = (EditText) findViewById(R.id.own_account_phone);
        mVerfiyText = (EditText) findViewById(R.id.own_account_verify);
        mPassText = (EditText) findViewById(R.id.own_account_pass);
        mPass2Text = (EditText) findViewById(R.id.own_account_pass2);
        mBackLayout.setOnClickListener(this);
        mNextView.setOnClickListener(this);
        initData();
    }

    private void initData() {
        mTitleView.setText("新增授权账户");
    }

    @Override
    public void widgetClick(View v) {

        switch (v.getId()) {
            // Next also reaches widgetClick but matches no case, so it falls through to default.
            case R.id.actionbar_back:
                finish();
                break;
            default:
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
