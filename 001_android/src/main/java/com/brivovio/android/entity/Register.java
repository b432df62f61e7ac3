/*
 * Carries a device's registration between the register table and MainModuleInstance.
 * DBModuleInstance.isDevicesRegister loads one and publishes it to the shared state only when sec
 * is set.
 */
package com.brivovio.android.entity;

import java.util.Date;

/**
 * A device's registration: the device id and AES key the server gave.
 */
public class Register {
	private int id;
	private String androidId;
	private String drivesId;
	private String distributorId;
	/**
	 * A null value marks an unregistered device: isDevicesRegister returns false then, and the
	 * Register MainModuleInstance starts with has none until one is loaded or set.
	 */
	private String sec;
	private long register_time;
	private Date regis_time;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getAndroidId() {
		return androidId;
	}

	public void setAndroidId(String androidId) {
		this.androidId = androidId;
	}

	public String getDrivesId() {
		return drivesId;
	}

	public void setDrivesId(String drivesId) {
		this.drivesId = drivesId;
	}

	public String getDistributorId() {
		return distributorId;
	}

	public void setDistributorId(String distributorId) {
		this.distributorId = distributorId;
	}

	public String getSec() {
		return sec;
	}

	public void setSec(String sec) {
		this.sec = sec;
	}

	public long getRegister_time() {
		return register_time;
	}

	public void setRegister_time(long register_time) {
		this.register_time = register_time;
	}

	public void setRegis_time(Date regis_time) {
		this.regis_time = regis_time;
	}
}
