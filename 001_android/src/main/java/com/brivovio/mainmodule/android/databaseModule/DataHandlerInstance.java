/*
 * Owns one background looper thread and its Handler for the module's periodic work; the thread is
 * started and stopped explicitly.
 */
package com.brivovio.mainmodule.android.databaseModule;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * The module's handler thread, on which its periodic work runs.
 */
public class DataHandlerInstance {
	private static DataHandlerInstance instance;

	private HandlerThread thread;
	private Handler handler;

	public static synchronized DataHandlerInstance getInstance() {
		if (instance == null) {
			instance = new DataHandlerInstance();
		}
		return instance;
	}

	/**
	 * A second start while running does nothing, so the same handler stays in use.
	 */
	public synchronized void startAllHandler() {
		if (thread == null) {
			thread = new HandlerThread("dataHandler");
			thread.start();
			handler = new Handler(thread.getLooper());
		}
	}

	/**
	 * After quitting, getHandler returns null until startAllHandler runs again, so callers must
	 * check before posting.
	 */
	public synchronized void quitAllHandler() {
		if (thread != null) {
			thread.quit();
			thread = null;
			handler = null;
		}
	}

	public synchronized Handler getHandler() {
		return handler;
	}
}
