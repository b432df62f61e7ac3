/*
 * Drives the module's recurring work on the handler from DataHandlerInstance. start() reads the
 * stored SdkConfig intervals and converts them from seconds to milliseconds, falling back to 60 s
 * each. It then posts two runnables that call their module and re-post themselves. The request
 * task first fires after 5 s, and the report task after one report interval. stop() removes both
 * tasks and drops the handler, so a later start() begins a fresh schedule.
 */
package com.brivovio.mainmodule.android.quartz;

import android.os.Handler;

import com.brivovio.android.entity.SdkConfig;
import com.brivovio.mainmodule.android.databaseModule.DBModuleInstance;
import com.brivovio.mainmodule.android.databaseModule.DataHandlerInstance;
import com.brivovio.mainmodule.android.reportInfoModule.ReportInfoInstance;
import com.brivovio.mainmodule.android.requestAdvModule.RequestModuleInstance;

/**
 * Schedules the periodic ad request and report on the module's handler thread; the intervals come
 * from the stored SdkConfig (seconds), else the defaults.
 */
public class QuartzInstance {
	private static final long FIRST_REQUEST = 5 * 1000;
	private static final long ACQUIRE_INTERVAL = 60 * 1000;
	private static final long REPORT_INTERVAL = 60 * 1000;

	private static QuartzInstance instance;

	private Handler handler;
	private long acquireInterval;
	private long reportInterval;

	private final Runnable requestTask = new Runnable() {
		public void run() {
			RequestModuleInstance.getInstance().startRequestAdv();
			handler.postDelayed(this, acquireInterval);
		}
	};

	private final Runnable reportTask = new Runnable() {
		public void run() {
			ReportInfoInstance.getInstance().startReportInfo();
			handler.postDelayed(this, reportInterval);
		}
	};

	public static synchronized QuartzInstance getInstance() {
		if (instance == null) {
			instance = new QuartzInstance();
		}
		return instance;
	}

	public synchronized void start() {
		// Clears any earlier schedule first, so a second start() does not leave two copies of each
		// task posted.
		stop();
		SdkConfig sc = DBModuleInstance.getInstance().getAllSdkConfig();
		// A stored acquireinterval of 30 gives 30000 ms. A missing config, or a value of 0 or
		// below, falls back to 60000 ms.
		acquireInterval = sc != null && sc.getAcquireinterval() > 0 ? sc
				.getAcquireinterval() * 1000L : ACQUIRE_INTERVAL;
		reportInterval = sc != null && sc.getReportinterval() > 0 ? sc
				.getReportinterval() * 1000L : REPORT_INTERVAL;
		handler = DataHandlerInstance.getInstance().getHandler();
		handler.postDelayed(requestTask, FIRST_REQUEST);
		handler.postDelayed(reportTask, reportInterval);
	}

	public synchronized void stop() {
		if (handler != null) {
			handler.removeCallbacks(requestTask);
			handler.removeCallbacks(reportTask);
			handler = null;
		}
	}
}
