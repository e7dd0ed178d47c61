/*
 * Tracks the app's activities through lifecycle callbacks, which must be sent in order. Created
 * activities join a list, and counters rise and fall with create/destroy, start/stop and
 * resume/pause. The last started activity is kept as the top one. The list lets callers finish
 * every activity, all but one, or end the process.
 */
package ixlavik.dayun.app.androidn.utils;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity堆栈监听, 管理类
 *
 */

public class ActivityManager {

    /**
     * volatile, together with the second null check inside the lock, keeps two threads from each
     * creating an instance.
     */
    private static volatile ActivityManager instance;

    public static ActivityManager getInstance() {
        if (instance == null) {
            synchronized (ActivityManager.class) {
                if (instance == null) {
                    instance = new ActivityManager();
                }
            }
        }
        return instance;
    }

    private ActivityManager() {}

    private int createCount = 0;
    /**
     * Rises on start and falls on stop. If A starts, then B starts and A stops, the count goes 1,
     * 2, 1, so zero means no activity is started.
     */
    private int startCount = 0;
    private int resumeCount = 0;
    private Activity topActivity;
    private List<Activity> activities;

    public void onActivityCreated(Activity activity) {
        createCount++;
        if (activities == null) {
            activities = new ArrayList<>();
        }
        activities.add(activity);
    }

    public void onActivityStarted(Activity activity) {
        startCount++;
        this.topActivity = activity;
    }

    public void onActivityResumed(Activity activity) {
        resumeCount++;
    }

    public void onActivityPaused(Activity activity) {
        resumeCount--;
    }

    public void onActivityStopped(Activity activity) {
        startCount--;
    }

    /**
     * topActivity is cleared only when the last created activity is destroyed.
     */
    public void onActivityDestroyed(Activity activity) {
        activities.remove(activity);
        createCount--;
        if (createCount == 0) {
            topActivity = null;
        }
    }

    public void finishAllActivity() {
        // The counters are left to the finished activities' own pause, stop and destroy callbacks.
        topActivity = null;
        if (activities != null) {
            synchronized (ActivityManager.class) {
                for (Activity activity : activities) {
                    activity.finish();
                }
            }
        }
        activities.clear();
    }

    /**
     * Activities of the same class as the kept one are not finished, and neither are ones already
     * finishing. Afterwards the list holds only the given activity, which becomes the top one.
     */
    public void finishOtherAllActivity(Activity activity) {
        if (activities != null) {
            synchronized (ActivityManager.class) {
                for (Activity acti : activities) {
                    if (!activity.getClass().equals(acti.getClass()) &&
                            !acti.isFinishing()) {
                        acti.finish();
                    }
                }
            }
        }
        activities.clear();
        activities.add(activity);
        this.topActivity = activity;
    }

    public void exitApp() {
        finishAllActivity();
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
    }

    public int getCreateCount() {
        return createCount;
    }

    public int getStartCount() {
        return startCount;
    }

    public int getResumeCount() {
        return resumeCount;
    }

    public Activity getTopActivity() {
        return topActivity;
    }

    /**
     * Returns the tracked list itself, not a copy; it is null until the first onActivityCreated.
     */
    public List<Activity> getActivities() {
        return activities;
    }
}
