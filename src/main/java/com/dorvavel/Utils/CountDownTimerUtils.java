package com.dorvavel.Utils;

import android.os.Handler;
import android.os.Looper;

/**
 * One countdown (the validity of the current key): start() restarts it, and the delegate runs on
 * the main thread when it ends.
 */
public class CountDownTimerUtils {
    private static CountDownTimerUtils instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private long millisInFuture;
    private FinishDelegate finishDelegate;
    private final Runnable finish = new Runnable() {
        @Override
        public void run() {
            if (finishDelegate != null) {
                finishDelegate.onFinish();
            }
        }
    };

    public interface FinishDelegate {
        void onFinish();
    }

    public static synchronized CountDownTimerUtils getInstance() {
        if (instance == null) {
            instance = new CountDownTimerUtils();
        }
        return instance;
    }

    public CountDownTimerUtils setMillisInFuture(long millisInFuture) {
        this.millisInFuture = millisInFuture;
        return this;
    }

    public CountDownTimerUtils setFinishDelegate(FinishDelegate finishDelegate) {
        this.finishDelegate = finishDelegate;
        return this;
    }

    public void start() {
        handler.removeCallbacks(finish);
        handler.postDelayed(finish, millisInFuture);
    }
}
