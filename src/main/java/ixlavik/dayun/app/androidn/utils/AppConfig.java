/*
 * Holds a fixed debug log tag and a compile-time flag with debugging turned off.
 */
package ixlavik.dayun.app.androidn.utils;

/**
 * 应用程序配置类
 *
 */
public class AppConfig {

	public final static String DEBUG_TAG = "AndroidPicker";
	public final static boolean DEBUG_ENABLE = false;
}
