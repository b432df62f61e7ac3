/*
 * Keeps RequestAdv threads from overlapping. startRequestAdv() returns at once while the flag is
 * set, and the flag is cleared only through setThreadFlag(false). Until that call, every later
 * start does nothing.
 */
package com.brivovio.mainmodule.android.requestAdvModule;

/**
 * Runs one RequestAdv at a time.
 */
public class RequestModuleInstance {
	private static RequestModuleInstance instance;

	private boolean threadFlag = false;

	public static synchronized RequestModuleInstance getInstance() {
		if (instance == null) {
			instance = new RequestModuleInstance();
		}
		return instance;
	}

	public synchronized void startRequestAdv() {
		if (threadFlag) {
			return;
		}
		threadFlag = true;
		new Thread(new RequestAdv(), "requestAdv").start();
	}

	public synchronized void setThreadFlag(boolean threadFlag) {
		this.threadFlag = threadFlag;
	}
}
