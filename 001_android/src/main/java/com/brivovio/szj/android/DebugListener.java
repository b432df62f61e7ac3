package com.brivovio.szj.android;

/**
 * Hears the SDK's debug messages (ad requested, request failed, ...).
 */
public interface DebugListener {

	void serviceDebug(String msg);
}
