/*
 * Writes each SDK debug message to the Android debug log under the DriftingBottle tag.
 */
package org.lorlerio.util;

import android.util.Log;

import com.brivovio.szj.android.DebugListener;

/**
 * 广告调试信息写入日志
 */
public class DebugListenerImpl implements DebugListener {
	private static final String TAG = "DriftingBottle";

	public void serviceDebug(String msg) {
		Log.d(TAG, msg);
	}
}
