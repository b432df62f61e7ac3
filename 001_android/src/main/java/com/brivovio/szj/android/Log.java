/*
 * Thin facade over android.util.Log. Every SDK log call goes through this one class, and each
 * method only forwards its arguments unchanged.
 */
package com.brivovio.szj.android;

/**
 * The SDK's log, passing on to android.util.Log.
 */
public class Log {

	public static void d(String tag, String msg) {
		android.util.Log.d(tag, msg);
	}

	public static void d(String tag, String msg, Throwable tr) {
		android.util.Log.d(tag, msg, tr);
	}

	public static void w(String tag, String msg) {
		android.util.Log.w(tag, msg);
	}

	public static void e(String tag, String msg, Throwable tr) {
		android.util.Log.e(tag, msg, tr);
	}
}
