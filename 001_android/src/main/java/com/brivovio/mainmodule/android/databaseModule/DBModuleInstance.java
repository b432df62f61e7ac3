/*
 * Wraps DBAdapter in one shared object bound to the context held by MainModuleInstance, and
 * exposes its reads, writes and deletes publicly. checkDatabase creates any listed table that is
 * missing, isDevicesRegister copies a stored registration into the shared state, and the delete
 * helpers turn comma-separated id lists into bound placeholders.
 */
package com.brivovio.mainmodule.android.databaseModule;

import android.content.ContentValues;
import android.content.Context;

import com.brivovio.android.entity.AppInfo;
import com.brivovio.android.entity.Register;
import com.brivovio.android.entity.ResourceAdv;
import com.brivovio.android.entity.SdkConfig;
import com.brivovio.android.entity.SizeNO;
import com.brivovio.android.entity.StatData;
import com.brivovio.android.entity.TaskAdv;
import com.brivovio.android.entity.XmlPath;
import com.brivovio.mainmodule.android.MainModuleInstance;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The module's single database object, built from MainModuleInstance's context; the public doors
 * to DBAdapter's methods.
 */
public class DBModuleInstance extends DBAdapter {
	/**
	 * The tables checkDatabase makes sure of; createTable is given each name as listed.
	 */
	private static final String[] TABLES = { "register", "statdata",
			"taskadv", "errorlog", "xmlpath", "resourceadv", "sdkconfig",
			"appinfo", "sizeno", "upgradeinfo" };

	private static DBModuleInstance instance;

	private final Context context;

	private DBModuleInstance(Context context) {
		super(context);
		this.context = context;
	}

	/**
	 * Compares the context by reference, so setting another Context object replaces the instance;
	 * if no context was set, the object is built with a null context.
	 */
	public static synchronized DBModuleInstance getInstance() {
		Context context = MainModuleInstance.getInstance().getContext();
		if (instance == null || instance.context != context) {
			instance = new DBModuleInstance(context);
		}
		return instance;
	}

	/**
	 * creates every missing table
	 * 
	 * @return whether every table exists
	 */
	public boolean checkDatabase() {
		// Stays true when every table already exists; a table still missing after createTable
		// makes it false, while the loop goes on with the rest.
		boolean flag = true;
		for (String table : TABLES) {
			if (!isTableExist(table)) {
				createTable(table);
				flag = flag && isTableExist(table);
			}
		}
		return flag;
	}

	/**
	 * loads the stored register into MainModuleInstance
	 * 
	 * @return whether the device is registered
	 */
	public boolean isDevicesRegister() {
		Register register = loadRegister();
		// A stored registration without sec counts as none and leaves MainModuleInstance's
		// register untouched.
		if (register.getSec() == null) {
			return false;
		}
		MainModuleInstance.getInstance().setRegister(register);
		return true;
	}

	public List<SizeNO> getAllSizeNO() {
		return loadSizeNO();
	}

	public SdkConfig getAllSdkConfig() {
		return loadSdkConfig();
	}

	public TaskAdv loadTaskAdvByTid(String tid) {
		List<TaskAdv> list = loadTaskAdv("tid=?", tid);
		// The first matching row, or null when the tid is unknown.
		return list.isEmpty() ? null : list.get(0);
	}

	public List<TaskAdv> loadAllTaskAdv() {
		return loadTaskAdv(null, null);
	}

	public ArrayList<ResourceAdv> loadResourceAdvByTid(String tid) {
		return loadResourceAdv("tid=?", new String[] { tid });
	}

	public int getTaskNum() {
		return countData("select count(*) from taskadv");
	}

	public List<StatData> loadStatData() {
		return loadStat(null, null);
	}

	/**
	 * deletes the tasks and resources of a quoted tid list ('t1','t2')
	 */
	public void deleteTaskFromReport(String tidString) {
		// Strips the quotes and splits on commas, e.g. "'t1','t2'" gives t1 and t2 and the clause
		// "tid in (?,?)"; spaces are not trimmed, and an empty string still yields one empty
		// value.
		String[] tids = tidString.replaceAll("'", "").split(",");
		String where = "tid in (" + placeholders(tids.length) + ")";
		deleteData("taskadv", where, tids);
		deleteData("resourceadv", where, tids);
	}

	/**
	 * deletes the stat rows of an id list (1,2)
	 */
	public void deleteStat(String statIdString) {
		// E.g. "1,2" binds 1 and 2 to "id in (?,?)"; ids must come without spaces, since they are
		// bound as given.
		String[] ids = statIdString.split(",");
		deleteData("statdata", "id in (" + placeholders(ids.length) + ")", ids);
	}

	private static String placeholders(int count) {
		// Joins count question marks with commas, e.g. 3 gives "?,?,?".
		return String.join(",", Collections.nCopies(count, "?"));
	}

	/**
	 * This and the overrides below only pass through to DBAdapter, giving callers in other
	 * packages a public door to each.
	 */
	@Override
	public boolean saveRegister(Register r) {
		return super.saveRegister(r);
	}

	@Override
	public void saveStat(StatData sd) {
		super.saveStat(sd);
	}

	@Override
	public int countData(String sql) {
		return super.countData(sql);
	}

	@Override
	public void saveXmlPath(String path) {
		super.saveXmlPath(path);
	}

	@Override
	public List<XmlPath> loadXmlPath() {
		return super.loadXmlPath();
	}

	@Override
	public void saveSdkConfig(SdkConfig sc) {
		super.saveSdkConfig(sc);
	}

	@Override
	public void saveSizeNOConfig(SizeNO sizeNO) {
		super.saveSizeNOConfig(sizeNO);
	}

	@Override
	public void saveTaskAdv(TaskAdv ta) {
		super.saveTaskAdv(ta);
	}

	@Override
	public void saveTaskResource(ResourceAdv ra) {
		super.saveTaskResource(ra);
	}

	@Override
	public void saveAppInfo(AppInfo ai) {
		super.saveAppInfo(ai);
	}

	@Override
	public void updateTable(String tableName, ContentValues cv, String where,
			String[] whereValue) {
		super.updateTable(tableName, cv, where, whereValue);
	}

	@Override
	public void deleteData(String tableName, String where, String[] whereValue) {
		super.deleteData(tableName, where, whereValue);
	}
}
