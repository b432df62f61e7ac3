/*
 * Holds the settings from a reply's config element. DownloadModuleInstance reads each number from
 * the attribute of that name, a missing attribute giving 0, then deletes every stored sdkconfig
 * row and saves this one, so the table keeps only the latest; getAllSdkConfig reads it back.
 */
package com.brivovio.android.entity;

/**
 * The SDK settings the server sends (intervals in seconds).
 */
public class SdkConfig {
	private int id;
	/**
	 * Like the interval fields, stored as received; a value too large for an int is cut by the
	 * long-to-int cast in intValue.
	 */
	private int sdkfeature;
	private int switchadrate;
	private int enteradinterval;
	private int reportinterval;
	private int acquireinterval;
	private int op;
	private String name;
	private int fileId;
	/**
	 * Set to System.currentTimeMillis() when the config element is parsed, not taken from the
	 * reply.
	 */
	private long insertDate;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getSdkfeature() {
		return sdkfeature;
	}

	public void setSdkfeature(int sdkfeature) {
		this.sdkfeature = sdkfeature;
	}

	public int getSwitchadrate() {
		return switchadrate;
	}

	public void setSwitchadrate(int switchadrate) {
		this.switchadrate = switchadrate;
	}

	public int getEnteradinterval() {
		return enteradinterval;
	}

	public void setEnteradinterval(int enteradinterval) {
		this.enteradinterval = enteradinterval;
	}

	public int getReportinterval() {
		return reportinterval;
	}

	public void setReportinterval(int reportinterval) {
		this.reportinterval = reportinterval;
	}

	public int getAcquireinterval() {
		return acquireinterval;
	}

	public void setAcquireinterval(int acquireinterval) {
		this.acquireinterval = acquireinterval;
	}

	public int getOp() {
		return op;
	}

	public void setOp(int op) {
		this.op = op;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getFileId() {
		return fileId;
	}

	public void setFileId(int fileId) {
		this.fileId = fileId;
	}

	public long getInsertDate() {
		return insertDate;
	}

	public void setInsertDate(long insertDate) {
		this.insertDate = insertDate;
	}
}
