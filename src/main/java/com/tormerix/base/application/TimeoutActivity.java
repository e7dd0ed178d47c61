/*
 * Base activity that finishes itself after a set time without user input. The seconds come from
 * the terminal configuration in onCreate or from setTimeoutSec. Touch, key-up, activity results
 * and resume restart the countdown. Pause, leaving, saving state and destroy cancel it. When the
 * delayed message 30 arrives, onTimeout runs.
 */
package com.tormerix.base.application;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.sunrise.config.TerminalConfig;
import com.sunrise.log.LogUtil;

public class TimeoutActivity extends Activity {
	/**
	 * 超时时间
	 */
	private long timeoutSec = 0;
	protected TerminalConfig terminalConfig;
	/**
	 * The handler binds to the creating thread's looper, so onTimeout runs on the UI thread.
	 */
	protected Handler timeoutHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 30) {
				onTimeout();
			}
		}
	};

	/**
	 * 启动倒数计时
	 */
	public void restartTimeout() {
		// Removing first keeps at most one countdown queued, so each interaction pushes the
		// deadline back.
		timeoutHandler.removeMessages(30);
		// With timeoutSec 0, the default when no timeout is configured, no countdown is
		// queued. A value of 90 gives 90000 ms.
		if (this.timeoutSec > 0) {
			timeoutHandler.sendEmptyMessageDelayed(30, this.timeoutSec * 1000L);
		}
	}

	/**
	 * 设置超时时间
	 * 
	 * @param second 超时秒数
	 */
	public void setTimeoutSec(long second) {
		this.timeoutSec = second;
		LogUtil.debug(getClass(), "setTimeoutSec" + second);
		// The new value takes effect at once; 0 or a negative value just cancels the pending
		// countdown.
		restartTimeout();
	}

	/**
	 * 处理超时的操作
	 */
	protected void onTimeout() {
		finish();
	}

	public Handler getTimeoutHandler() {
		return timeoutHandler;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// Touches reach this method before any child view consumes them, so taps on any widget
		// reset the timer.
		restartTimeout();
		return super.dispatchTouchEvent(event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		restartTimeout();
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		terminalConfig = TerminalConfig.getInstance();
		if (this.terminalConfig.timeout != null) {
			String time = this.terminalConfig.timeout.getValue();
			// A non-numeric value makes parseLong throw NumberFormatException. No countdown starts
			// here; onResume queues it.
			this.timeoutSec = Long.parseLong(time);
		}
		// 关闭旋转功能
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
	}

	@Override
	protected void onDestroy() {
		LogUtil.debug(getClass(), "onDestroy");
		timeoutHandler.removeMessages(30);
		super.onDestroy();
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		LogUtil.debug(getClass(), "onKeyUp" + keyCode);
		restartTimeout();
		return super.onKeyUp(keyCode, event);
	}

	@Override
	protected void onPause() {
		LogUtil.debug(TimeoutActivity.class, "onPause");
		// Cancelling here stops a paused activity from finishing itself in the background;
		// onResume later starts a full new countdown.
		timeoutHandler.removeMessages(30);
		super.onPause();
	}

	@Override
	protected void onResume() {
		LogUtil.debug(getClass(), "onResume");
		restartTimeout();
		super.onResume();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		LogUtil.debug(getClass(), "onSaveInstanceState");
		timeoutHandler.removeMessages(30);
		super.onSaveInstanceState(outState);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		LogUtil.debug(getClass(), "onTouchEvent");
		restartTimeout();
		return super.onTouchEvent(event);
	}

	@Override
	protected void onUserLeaveHint() {
		LogUtil.debug(getClass(), "onUserLeaveHint");
		timeoutHandler.removeMessages(30);
		super.onUserLeaveHint();
	}

}
