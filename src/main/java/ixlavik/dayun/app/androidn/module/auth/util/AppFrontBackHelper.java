/*
 * Watches which activities are in the started state through lifecycle callbacks. It calls onFront
 * when that set goes from empty to one screen and onBack when it drops back to empty. register
 * stores the listener and installs mCallbacks, while unRegister removes the callbacks but keeps
 * mStarted and the listener.
 */
package ixlavik.dayun.app.androidn.module.auth.util;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.HashSet;
import java.util.Set;

/** Tells when the app comes to the front (its first started screen) or goes to the back (its last stopped one). */
public class AppFrontBackHelper {

    private OnAppStatusListener mListener;
    /** Screens started since register; screens started before it are not counted. */
    private final Set<Activity> mStarted = new HashSet<>();

    public void register(Application application, OnAppStatusListener listener) {
        mListener = listener;
        application.registerActivityLifecycleCallbacks(mCallbacks);
    }

    public void unRegister(Application application) {
        application.unregisterActivityLifecycleCallbacks(mCallbacks);
    }

    private final Application.ActivityLifecycleCallbacks mCallbacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityStarted(Activity activity) {
            // add is false for a screen already in the set, so a repeated start fires nothing.
            // Moving from screen A to B, B starts (size 2) before A stops (size 1), so neither
            // callback fires.
            if (mStarted.add(activity) && mStarted.size() == 1 && mListener != null) {
                mListener.onFront();
            }
        }

        @Override
        public void onActivityStopped(Activity activity) {
            // remove is false for a screen started before register, so its stop can never trigger
            // onBack.
            if (mStarted.remove(activity) && mStarted.isEmpty() && mListener != null) {
                mListener.onBack();
            }
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    };

    public interface OnAppStatusListener {
        void onFront();

        void onBack();
    }
}
