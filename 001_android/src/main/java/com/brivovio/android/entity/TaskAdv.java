/*
 * Describes one ad task from a server reply. DownloadModuleInstance fills tid, title, stime,
 * etime, viewCount, showType, showtime and priValue from a task element's attributes, leaving the
 * other fields at their defaults, and stores the task only once its resource is downloaded;
 * EmbededAdvModuleInstance later picks a stored task whose window holds the current time.
 */
package com.brivovio.android.entity;

/**
 * An ad task from the server: what to show, when and how often.
 */
public class TaskAdv {
	private int id;
	private String app_id;
	/**
	 * The task key: a task whose tid is already stored or sits in MainModuleInstance's reportMap
	 * is not stored again, and its resources and deletions are found by this value.
	 */
	private String tid;
	private int appLimit;
	/**
	 * stime and etime bound the window compared with System.currentTimeMillis(), so they are epoch
	 * milliseconds; a missing attribute gives 0.
	 */
	private long stime;
	private long etime;
	private int viewCount;
	private String title;
	private int showType;
	private int priValue;
	private long pstime;
	private long petime;
	/**
	 * Returned under the key "time" when this task is picked for a view.
	 */
	private long showtime;
	private int feetype;
	private String uid;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getApp_id() {
		return app_id;
	}

	public void setApp_id(String app_id) {
		this.app_id = app_id;
	}

	public String getTid() {
		return tid;
	}

	public void setTid(String tid) {
		this.tid = tid;
	}

	public int getAppLimit() {
		return appLimit;
	}

	public void setAppLimit(int appLimit) {
		this.appLimit = appLimit;
	}

	public long getStime() {
		return stime;
	}

	public void setStime(long stime) {
		this.stime = stime;
	}

	public long getEtime() {
		return etime;
	}

	public void setEtime(long etime) {
		this.etime = etime;
	}

	public int getViewCount() {
		return viewCount;
	}

	public void setViewCount(int viewCount) {
		this.viewCount = viewCount;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getShowType() {
		return showType;
	}

	public void setShowType(int showType) {
		this.showType = showType;
	}

	public int getPriValue() {
		return priValue;
	}

	public void setPriValue(int priValue) {
		this.priValue = priValue;
	}

	public long getPstime() {
		return pstime;
	}

	public void setPstime(long pstime) {
		this.pstime = pstime;
	}

	public long getPetime() {
		return petime;
	}

	public void setPetime(long petime) {
		this.petime = petime;
	}

	public long getShowtime() {
		return showtime;
	}

	public void setShowtime(long showtime) {
		this.showtime = showtime;
	}

	public int getFeetype() {
		return feetype;
	}

	public void setFeetype(int feetype) {
		this.feetype = feetype;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}
}
