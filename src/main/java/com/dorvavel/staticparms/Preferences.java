/*
 * Process-wide static values: an app id and secret key, two timestamp formatters and a mutable map
 * that any class can read or write.
 */
package com.dorvavel.staticparms;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;

public class Preferences {
    public static String appId = "YOUR_APP_ID";

    public static SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");                     //时间格式化
    public static SimpleDateFormat formatTime = new SimpleDateFormat("yyyyMMddHHmmssss");
    public static Map<String,Object> data = new HashMap<String,Object>();
    public static String secretKey = "YOUR_SECRET_KEY";

}
