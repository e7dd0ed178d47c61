package ixlavik.dayun.app.androidn.module.auth.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** The business serial the card reader is given for each read: time to the millisecond and a running number. */
public class GuideUtils {

    private static GuideUtils instance;
    private int mCount;

    public static GuideUtils getInstance() {
        if (instance == null) {
            instance = new GuideUtils();
        }
        return instance;
    }

    public synchronized String getCurrentId() {
        mCount = (mCount + 1) % 10000;
        return new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.CHINA).format(new Date()) + String.format(Locale.CHINA, "%04d", mCount);
    }
}
