/*
 * Counts app events per type for the current run and mirrors each count into the appinfo table.
 * The first occurrence of a type inserts a row; later ones raise the in-memory count and rewrite
 * that row, found by event type and this run's start time.
 */
package com.brivovio.mainmodule.android.appinfo;

import android.content.ContentValues;

import com.brivovio.android.entity.AppInfo;
import com.brivovio.mainmodule.android.databaseModule.DBModuleInstance;

import java.util.HashMap;

/**
 * This run's app events: each event type has one appinfo row per run (lasttime, count).
 */
public class AppInfoInstance {
	private static final int EXIT_APP = 1;
	private static final int BACKGROUND_LIGHT = 2;
	private static final int INTERNET_TIME = 3;

	private static AppInfoInstance instance;

	/**
	 * Fixed when the single instance is built, so it marks the run and keeps this run's rows apart
	 * from those of earlier runs.
	 */
	private final long stime = System.currentTimeMillis();
	private final HashMap<Integer, AppInfo> events = new HashMap<Integer, AppInfo>();

	public static synchronized AppInfoInstance getInstance() {
		if (instance == null) {
			instance = new AppInfoInstance();
		}
		return instance;
	}

	/**
	 * @return this run's start time
	 */
	public long getStime() {
		return stime;
	}

	public void saveExitAppTime() {
		countEvent(EXIT_APP);
	}

	public void updateAppBackgroundLight() {
		countEvent(BACKGROUND_LIGHT);
	}

	public void updateInternetTime() {
		countEvent(INTERNET_TIME);
	}

	/**
	 * Synchronized so two calls for the same type can't both insert a row or lose an increment;
	 * e.g. a second call finds count 1, sets 2 and updates the row.
	 */
	private synchronized void countEvent(int eventtype) {
		DBModuleInstance db = DBModuleInstance.getInstance();
		AppInfo ai = events.get(eventtype);
		if (ai == null) {
			ai = new AppInfo();
			ai.setEventtype(eventtype);
			ai.setStime(stime);
			ai.setLasttime(System.currentTimeMillis());
			ai.setCount(1);
			events.put(eventtype, ai);
			db.saveAppInfo(ai);
		} else {
			ai.setLasttime(System.currentTimeMillis());
			ai.setCount(ai.getCount() + 1);
			ContentValues cv = new ContentValues();
			cv.put("lasttime", ai.getLasttime());
			cv.put("count", ai.getCount());
			db.updateTable("appinfo", cv, "eventtype=? and stime=?",
					new String[] { String.valueOf(eventtype),
							String.valueOf(stime) });
		}
	}
}
