/*
 * Holds one event type's tally within one run. AppInfoInstance sets stime to the run's start,
 * lasttime to the latest occurrence and count to how many occurred; eventtype together with stime
 * picks the appinfo row that later updates rewrite.
 */
package com.brivovio.android.entity;

/**
 * A count of one kind of app event in one run.
 */
public class AppInfo {
	private int id;
	private int eventtype;
	private long stime;
	private long lasttime;
	private int count;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getEventtype() {
		return eventtype;
	}

	public void setEventtype(int eventtype) {
		this.eventtype = eventtype;
	}

	public long getStime() {
		return stime;
	}

	public void setStime(long stime) {
		this.stime = stime;
	}

	public long getLasttime() {
		return lasttime;
	}

	public void setLasttime(long lasttime) {
		this.lasttime = lasttime;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}
}
