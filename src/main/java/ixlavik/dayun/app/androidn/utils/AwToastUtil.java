/*
 * Shows short toasts. The variants without a Context use the application instance, and the
 * resource variants turn the id into text first. Every variant ends in showShort(Context, String),
 * which shows the toast at once on the main thread or posts it to a main-looper Handler from any
 * other thread.
 */
package ixlavik.dayun.app.androidn.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import ixlavik.dayun.app.androidn.base.SirunAppAplication;

/**
 * Short toasts. The variants without a Context use the application; a call from a background
 * thread is moved to the main thread.
 */
public class AwToastUtil {

    /**
     * One Handler bound to the main looper, shared by all calls that come from other threads.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static void showShort(String msg) {
        showShort(SirunAppAplication.getInstance(), msg);
    }

    public static void showShort(int resId) {
        showShort(SirunAppAplication.getInstance(), resId);
    }

    public static void showShort(Context context, int resId) {
        showShort(context, context.getString(resId));
    }

    public static void showShort(final Context context, final String msg) {
        // When no context is available, the toast is dropped without a word.
        if (context == null) {
            return;
        }
        // A thread without a Looper has a null myLooper(), so it also takes the posting path.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
        } else {
            MAIN.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }
}
