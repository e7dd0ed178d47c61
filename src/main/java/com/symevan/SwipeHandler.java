package com.symevan;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Receives the card swipes that a sink (HighRateSink, LowRateSink) decodes from the audio jack, on the thread of its
 * looper: the recording loop runs on its own thread, the swipe arrives where the caller wants it.
 */
public abstract class SwipeHandler extends Handler {

    static final int MSG_SWIPE = 1;

    public SwipeHandler(Looper looper) {
        super(looper);
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == MSG_SWIPE) {
            onSwipe((String) msg.obj);
        }
    }

    /** One swipe's track data, the characters between the start and end sentinels (e.g. "6222021234567890=2512"). */
    protected abstract void onSwipe(String track);
}
