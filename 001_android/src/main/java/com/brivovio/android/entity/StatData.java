/*
 * One row of the statdata table: an ad's show and click counts and times.
 * DBModuleInstance.saveStat stores it, loadStatData returns every stored row, and deleteStat
 * removes rows by id once they are reported.
 */
package com.brivovio.android.entity;

/**
 * One show or click of an ad, kept until it is reported.
 */
public class StatData {
	/**
	 * The row key that DBModuleInstance.deleteStat takes in its comma-separated id list, so a
	 * reported row is removed by this value.
	 */
	private int id;
	private String tid;
	private int showType;
	private long showTime;
	private long showEndTime;
	private int showCount;
	private int clickCount;
	private long clickTime;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTid() {
		return tid;
	}

	public void setTid(String tid) {
		this.tid = tid;
	}

	public int getShowType() {
		return showType;
	}

	public void setShowType(int showType) {
		this.showType = showType;
	}

	public long getShowTime() {
		return showTime;
	}

	public void setShowTime(long showTime) {
		this.showTime = showTime;
	}

	public long getShowEndTime() {
		return showEndTime;
	}

	public void setShowEndTime(long showEndTime) {
		this.showEndTime = showEndTime;
	}

	public int getShowCount() {
		return showCount;
	}

	public void setShowCount(int showCount) {
		this.showCount = showCount;
	}

	public int getClickCount() {
		return clickCount;
	}

	public void setClickCount(int clickCount) {
		this.clickCount = clickCount;
	}

	public long getClickTime() {
		return clickTime;
	}

	public void setClickTime(long clickTime) {
		this.clickTime = clickTime;
	}
}
