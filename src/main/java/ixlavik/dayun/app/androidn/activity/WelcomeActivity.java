/*
 * Shows a splash screen that, on first use, asks for consent to the privacy policy and the user
 * agreement. Returning users go straight to a worker thread with a 2000 ms delay. After the delay
 * it opens the login screen if the stored token id or check code is empty, otherwise the home
 * screen, and finishes. Accepting in either dialog marks first use as done, sets the delay to zero
 * and starts that thread. Declining once swaps in a retry prompt, and declining there finishes the
 * activity without going anywhere.
 */
package ixlavik.dayun.app.androidn.activity;

import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import ixlavik.dayun.app.androidn.R;
import ixlavik.dayun.app.androidn.base.BaseActivity;
import ixlavik.dayun.app.androidn.base.SirunAppAplication;
import ixlavik.dayun.app.androidn.utils.DataUtil;
import ixlavik.dayun.app.androidn.utils.PrefHelper;

/**
 * The activity itself is the Runnable, so every new Thread(this) runs the same navigation code.
 */
public class WelcomeActivity extends BaseActivity implements Runnable {
    private LinearLayout mLlPrivacyLayout;
    private TextView mTvContent;
    private TextView mTvCancel;
    private TextView mTvConfirm;
    private LinearLayout mLlPrivacyRetryHintLayout;
    private TextView mTvContentRetry;
    private TextView mTvCancelRetry;
    private TextView mTvConfirmRetry;
    /**
     * Delay in ms that run sleeps before it navigates. The accept handlers set it to 0 before
     * starting the thread, and Thread.start makes that write visible to the new thread.
     */
    private int sleepTime = 2000;

    @Override
    public void widgetClick(View v) {
    }

    @Override
    public void initWidget() {
        setContentView(R.layout.sirun_welcome);
        initView();
        initData();
    }

    private void initView() {
        mLlPrivacyLayout = findViewById(R.id.ll_privacyLayout);
        mTvContent = findViewById(R.id.tv_content);
        mTvCancel = findViewById(R.id.tv_cancel);
        mTvConfirm = findViewById(R.id.tv_confirm);
        mLlPrivacyRetryHintLayout = findViewById(R.id.ll_privacyRetryHintLayout);
        mTvContentRetry = findViewById(R.id.tv_contentRetry);
        mTvCancelRetry = findViewById(R.id.tv_cancelRetry);
        mTvConfirmRetry = findViewById(R.id.tv_confirmRetry);
    }

    private void initData() {
        // Only first use shows the consent dialog; otherwise navigation starts at once with the
        // default delay.
        if (PrefHelper.getFirstUse(WelcomeActivity.this)) {
            mLlPrivacyLayout.setVisibility(View.VISIBLE);
        } else {
            mLlPrivacyLayout.setVisibility(View.GONE);
            Thread thread = new Thread(this);
            thread.start();
        }


        // Both texts are built in every case, because declining can show the retry layout at any
        // time.
        setAgreementView();
        setAgreementViewRetry();


        mTvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel does not leave; it hides the first dialog and shows the retry prompt
                // instead.
                mLlPrivacyLayout.setVisibility(View.GONE);
                mLlPrivacyRetryHintLayout.setVisibility(View.VISIBLE);
            }
        });


        mTvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mLlPrivacyLayout.setVisibility(View.GONE);
                mLlPrivacyRetryHintLayout.setVisibility(View.GONE);
                // Once false is stored, later launches skip both dialogs.
                PrefHelper.setFirstUse(WelcomeActivity.this, false);
                sleepTime = 0;
                Thread thread = new Thread(WelcomeActivity.this);
                thread.start();
            }
        });

        mTvCancelRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Declining a second time ends the activity without starting the thread.
                WelcomeActivity.this.finish();
            }
        });


        mTvConfirmRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mLlPrivacyLayout.setVisibility(View.GONE);
                mLlPrivacyRetryHintLayout.setVisibility(View.GONE);
                PrefHelper.setFirstUse(WelcomeActivity.this, false);
                sleepTime = 0;
                Thread thread = new Thread(WelcomeActivity.this);
                thread.start();
            }
        });
    }

    @Override
    public void run() {
        Intent intent = null;
        try {
            // The flag is set on the worker thread before the sleep, whatever screen follows.
            SirunAppAplication.isNeedRefreshAuthStatus = true;
            Thread.sleep(sleepTime);
            // If the activity was closed during the sleep, return rather than opening a screen
            // over nothing.
            if (WelcomeActivity.this.isFinishing()) {
                return;
            }
            // The home screen needs both a token id and a check code; if either is empty, the
            // login screen opens.
            if (DataUtil.isEmpty(PrefHelper.getTokenId(WelcomeActivity.this))
                    || DataUtil.isEmpty(PrefHelper.getCheckCode())) {
                // 进入登录页面
                intent = new Intent(WelcomeActivity.this, LoginActivity.class);
            } else {
                // 进入主页面
                intent = new Intent(WelcomeActivity.this,
                        HomeManagerActivity.class);
            }
            startActivity(intent);

            WelcomeActivity.this.finish();
        } catch (Exception e) {
            // Any failure, including an interrupted sleep, is only printed, and no screen is
            // started.
            e.printStackTrace();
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

    /**
     * Builds the message as plain lead text, two clickable titles, then trailing text. Each span
     * covers its whole bracketed title and is EXCLUSIVE_EXCLUSIVE, so text appended after it does
     * not join the link.
     */
    private void setAgreementView() {
        mTvContent.setText("请您务必审慎阅读、充分理解“隐私政策”及“用户协议”各条款，您可阅读");
        SpannableString spannableString = new SpannableString("《隐私政策》");
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                privacyIntent();
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // The super call keeps the default link styling, and the colour is then replaced.
                super.updateDrawState(ds);
                ds.setColor(getResources().getColor(R.color.coal_b18));
            }
        };
        //点击事件就作用在这个span上
        spannableString.setSpan(clickableSpan, 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mTvContent.append(spannableString);


        SpannableString spannableString1 = new SpannableString("《用户协议》");
        ClickableSpan clickableSpan1 = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                agreementIntent();
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(getResources().getColor(R.color.coal_b18));
            }
        };
        //点击事件就作用在这个span上
        spannableString1.setSpan(clickableSpan1, 0, spannableString1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mTvContent.append(spannableString1);
        mTvContent.append("了解详细信息。如您同意，请点击“同意”开始接受我们的服务。");
        //开始支持点击事件
        mTvContent.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Builds the retry prompt the same way as setAgreementView, with shorter wording around the
     * same two links.
     */
    private void setAgreementViewRetry() {
        mTvContentRetry.setText("您需要同意");
        SpannableString spannableString = new SpannableString("《隐私政策》");
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                privacyIntent();
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(getResources().getColor(R.color.coal_b18));
            }
        };
        //点击事件就作用在这个span上
        spannableString.setSpan(clickableSpan, 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mTvContentRetry.append(spannableString);


        SpannableString spannableString1 = new SpannableString("《用户协议》");
        ClickableSpan clickableSpan1 = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                agreementIntent();
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(getResources().getColor(R.color.coal_b18));
            }
        };
        //点击事件就作用在这个span上
        spannableString1.setSpan(clickableSpan1, 0, spannableString1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mTvContentRetry.append(spannableString1);
        mTvContentRetry.append("，才能继续使用我们的服务。");
        //开始支持点击事件
        mTvContentRetry.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private void privacyIntent() {
        // Opens the web screen with "TAG_PRIVACY" as the "type" extra; agreementIntent differs
        // only in passing "TAG_AGREEMENT".
        Intent intent = new Intent(this, CommonWebActivity.class);
        intent.putExtra("type", "TAG_PRIVACY");
        startActivity(intent);
    }

    private void agreementIntent() {
        Intent intent = new Intent(this, CommonWebActivity.class);
        intent.putExtra("type", "TAG_AGREEMENT");
        startActivity(intent);
    }
}
