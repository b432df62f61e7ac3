package com.brivovio.mainmodule.android.reportInfoModule;

/**
 * Runs one ReportInfo pass at a time; holds the ids CountAdvStat found for the pass.
 */
public class ReportInfoInstance {
	private static ReportInfoInstance instance;

	private boolean startFlag = false;
	// ids of the stat rows in the report: 1,2
	private String statIdString = "";
	// quoted ids of the tasks whose shows reached their view count: 't1','t2'
	private String tidString = "";

	public static synchronized ReportInfoInstance getInstance() {
		if (instance == null) {
			instance = new ReportInfoInstance();
		}
		return instance;
	}

	public synchronized void startReportInfo() {
		if (startFlag) {
			return;
		}
		startFlag = true;
		new Thread(new Runnable() {
			public void run() {
				try {
					new ReportInfo().run();
				} finally {
					// ReportInfo leaves the flag set after a successful send
					setStartFlag(false);
				}
			}
		}, "reportInfo").start();
	}

	public synchronized void setStartFlag(boolean startFlag) {
		this.startFlag = startFlag;
	}

	public String getStatIdString() {
		return statIdString;
	}

	public void setStatIdString(String statIdString) {
		this.statIdString = statIdString;
	}

	public String getTidString() {
		return tidString;
	}

	public void setTidString(String tidString) {
		this.tidString = tidString;
	}
}
