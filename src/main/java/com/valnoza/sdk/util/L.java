/*
 * Writes debug-level log lines under a fixed tag or a tag the caller gives.
 */
package com.valnoza.sdk.util;

import android.util.Log;

/**
 * 调试日志输出
 */
public class L {

	private static final String TAG = "valnoza";

	public static void D(String msg) {
		Log.d(TAG, msg);
	}

	public static void D(String tag, String msg) {
		Log.d(tag, msg);
	}
}
