/*
 * Holds the module's process-wide state in one lazily created object. The context set here decides
 * which database DBModuleInstance.getInstance returns, the register is replaced when a stored one
 * is loaded, reportMap lets the download pass skip finished tasks, and sizeNoHashMap turns a
 * view's size number into the size text the task picker matches. Setters replace whole values, so
 * a caller still holding an old map or register keeps seeing the old one.
 */
package com.brivovio.mainmodule.android;

import android.app.Activity;
import android.content.Context;

import com.brivovio.android.entity.Register;
import com.brivovio.szj.android.DebugListener;

import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The module's shared state. The size map stays null until getSizeNO() builds it; the register is
 * empty until one is loaded or received.
 */
public class MainModuleInstance {
	private static MainModuleInstance instance;

	private boolean destoryFlag = false;
	private String watcherType;
	private int advType;
	private Context context;
	private Activity activity;
	private String appsec = "";
	private boolean debug = false;
	private DebugListener debugListener;
	private boolean sendAppInfoFlag = false;
	// size number -> "width,height"
	private HashMap sizeNoHashMap;
	// the size numbers the ad views asked for
	private HashMap<Integer, Integer> sizeNoMap = new HashMap<Integer, Integer>();
	// tid -> shows counted
	private ConcurrentHashMap<String, AtomicInteger> saveStatMap = new ConcurrentHashMap<String, AtomicInteger>();
	// tids reported done
	private ConcurrentHashMap<String, String> reportMap = new ConcurrentHashMap<String, String>();
	/**
	 * Starts with sec null, so the device reads as unregistered until isDevicesRegister or
	 * setRegister replaces it.
	 */
	private Register register = new Register();

	/**
	 * Synchronized so two threads calling first at once still get the same object.
	 */
	public static synchronized MainModuleInstance getInstance() {
		if (instance == null) {
			instance = new MainModuleInstance();
		}
		return instance;
	}

	public boolean isDestoryFlag() {
		return destoryFlag;
	}

	public void setDestoryFlag(boolean destoryFlag) {
		this.destoryFlag = destoryFlag;
	}

	public String getWatcherType() {
		return watcherType;
	}

	public void setWatcherType(String watcherType) {
		this.watcherType = watcherType;
	}

	public void setAdvType(int advType) {
		this.advType = advType;
	}

	public Context getContext() {
		return context;
	}

	/**
	 * Setting a different Context object here makes the next DBModuleInstance.getInstance build a
	 * new database object for it.
	 */
	public void setContext(Context context) {
		this.context = context;
	}

	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	public String getAppsec() {
		return appsec;
	}

	public void setAppsec(String appsec) {
		this.appsec = appsec;
	}

	public boolean isDebug() {
		return debug;
	}

	public void setDebug(boolean debug) {
		this.debug = debug;
	}

	public DebugListener getDebugListener() {
		return debugListener;
	}

	public void setDebugListener(DebugListener debugListener) {
		this.debugListener = debugListener;
	}

	public void setSendAppInfoFlag(boolean sendAppInfoFlag) {
		this.sendAppInfoFlag = sendAppInfoFlag;
	}

	public HashMap getSizeNoHashMap() {
		return sizeNoHashMap;
	}

	/**
	 * Keys must be Integer size numbers and values "width,height" strings, since the task picker
	 * looks up an int key and casts the value to String.
	 */
	public void setSizeNoHashMap(HashMap sizeNoHashMap) {
		this.sizeNoHashMap = sizeNoHashMap;
	}

	public HashMap<Integer, Integer> getSizeNoMap() {
		return sizeNoMap;
	}

	public void setSizeNoMap(HashMap<Integer, Integer> sizeNoMap) {
		this.sizeNoMap = sizeNoMap;
	}

	public ConcurrentHashMap getSaveStatMap() {
		return saveStatMap;
	}

	public Register getRegister() {
		return register;
	}

	public void setRegister(Register register) {
		this.register = register;
	}

	/**
	 * Read on the download thread, which checks a tid with containsKey before storing a task.
	 */
	public ConcurrentHashMap<String, String> getReportMap() {
		return reportMap;
	}

	public void setReportMap(ConcurrentHashMap<String, String> reportMap) {
		this.reportMap = reportMap;
	}
}
