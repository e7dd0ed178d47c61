package ixlavik.dayun.app.androidn.utils;

import android.app.Application;
import android.os.Looper;

/**
 * Crash reporting hook. register() installs a default uncaught-exception handler that first tells
 * the app's handler (main thread or other thread), then passes the crash on to the handler that
 * was installed before, so a crash still ends the app (and still fails a test). Only a crash of a
 * background thread in release mode (debugMode false) stops at the app's handler, so that thread
 * dies without taking the app down. It never runs a Looper of its own.
 */
public class AwCrashUtil {

    /** Told about one crash. */
    public interface CrashHandler {
        void onCrash(Thread t, Throwable e);
    }

    private static volatile AwCrashUtil instance;

    private boolean debugMode;
    private CrashHandler mainCrashHandler;
    private CrashHandler uncaughtCrashHandler;
    private Thread.UncaughtExceptionHandler previous;
    private boolean registered;

    public static AwCrashUtil getInstance() {
        if (instance == null) {
            synchronized (AwCrashUtil.class) {
                if (instance == null) {
                    instance = new AwCrashUtil();
                }
            }
        }
        return instance;
    }

    private AwCrashUtil() {
    }

    public AwCrashUtil setDebugMode(boolean debugMode) {
        this.debugMode = debugMode;
        return this;
    }

    public AwCrashUtil setMainCrashHandler(CrashHandler handler) {
        this.mainCrashHandler = handler;
        return this;
    }

    public AwCrashUtil setUncaughtCrashHandler(CrashHandler handler) {
        this.uncaughtCrashHandler = handler;
        return this;
    }

    public synchronized void register(Application application) {
        if (registered) {
            return;
        }
        registered = true;
        previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {
                boolean main = t == Looper.getMainLooper().getThread();
                CrashHandler handler = main ? mainCrashHandler : uncaughtCrashHandler;
                if (handler != null) {
                    try {
                        handler.onCrash(t, e);
                    } catch (Throwable ignored) {
                        // the report must not hide the crash
                    }
                }
                if (main || debugMode) {
                    if (previous != null) {
                        previous.uncaughtException(t, e);
                    } else {
                        System.err.println("Uncaught exception in " + t.getName());
                        e.printStackTrace();
                    }
                }
            }
        });
    }
}
