/*
 * Implements the module's public entry points on top of process-wide singletons. initValue copies
 * settings from a parameter map into MainModuleInstance. start checks the database and then
 * launches the traffic, registration, download, data-handling, reporting and scheduling workers;
 * destory saves app times and stops them. Between those calls, requestAd builds an AdvObject from
 * a cached embedded ad folder, saveClickOP and saveShowNum write StatData rows through
 * DBModuleInstance, and getSizeNO caches a map from size number to "width,height" in
 * MainModuleInstance.
 */
package com.brivovio.mainmodule.android;

import android.app.Activity;
import android.content.Context;

import com.brivovio.android.config.ModuleConfig;
import com.brivovio.android.entity.SdkConfig;
import com.brivovio.android.entity.SizeNO;
import com.brivovio.android.entity.StatData;
import com.brivovio.android.entity.TaskAdv;
import com.brivovio.mainmodule.android.advModule.WatcherAdv;
import com.brivovio.mainmodule.android.appinfo.AppInfoInstance;
import com.brivovio.mainmodule.android.databaseModule.DBModuleInstance;
import com.brivovio.mainmodule.android.databaseModule.DataHandlerInstance;
import com.brivovio.mainmodule.android.downloadModule.DownloadModuleInstance;
import com.brivovio.mainmodule.android.embeded.advModule.EmbededAdvModuleInstance;
import com.brivovio.mainmodule.android.quartz.QuartzInstance;
import com.brivovio.mainmodule.android.registerModule.RegisterModuleInstance;
import com.brivovio.mainmodule.android.reportInfoModule.ReportInfoInstance;
import com.brivovio.mainmodule.android.requestAdvModule.RequestModuleInstance;
import com.brivovio.mainmodule.android.trafficmonitor.NetTrafficMointor;
import com.brivovio.szj.android.AdvObject;
import com.brivovio.szj.android.DebugListener;
import com.brivovio.szj.android.Log;
import com.brivovio.szj.android.SZJModule;

import java.io.File;
import java.io.FileInputStream;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * main module impl
 * 
 */
public class SZJModuleImpl implements SZJModule {
	private static final String TAG = "mainModule";

	/**
	 * start the module, must init the mainModule before call it start()
	 */
	public void start() {
		// Clears the flag that destory sets, so a start after destory runs with it false.
		MainModuleInstance.getInstance().setDestoryFlag(false);
		DBModuleInstance dbmi = DBModuleInstance.getInstance();
		try {
			// A database failure is only logged, and start still launches every worker below; the
			// device registration check runs only when checkDatabase returns true.
			boolean initTableFlag = dbmi.checkDatabase();
			if (initTableFlag) {
				dbmi.isDevicesRegister();
			}
		} catch (Exception e) {
			Log.e(TAG, "databaseException:", e);
		}

		// Traffic monitor
		NetTrafficMointor traffic = NetTrafficMointor.getInstance();
		traffic.start();

		// start the register thread
		RegisterModuleInstance rmi = RegisterModuleInstance.getInstance();
		rmi.startRegisterThread();

		// start the download thread
		DownloadModuleInstance dmi = DownloadModuleInstance.getInstance();
		dmi.startDownload();

		// start datahandler
		DataHandlerInstance dhi = DataHandlerInstance.getInstance();
		dhi.startAllHandler();

		// load adv type
		WatcherAdv wa = new WatcherAdv();
		wa.loadAdvType();

		// start reportInfoModule
		ReportInfoInstance ri = ReportInfoInstance.getInstance();
		ri.startReportInfo();

		// start quartz
		QuartzInstance qi = QuartzInstance.getInstance();
		qi.start();

		// Called for its side effect of building and caching the size map in MainModuleInstance;
		// the returned map is discarded.
		getSizeNO();

	}

	/**
	 * destroy the module, if u want to clear all resources the module used, u
	 * can call it
	 */
	public void destory() {
		try {
			// All steps share one try, so an exception in any step skips the rest; if
			// saveExitAppTime throws, the register thread, quartz and handlers are left running.
			MainModuleInstance mmi = MainModuleInstance.getInstance();
			AppInfoInstance aii = AppInfoInstance.getInstance();
			aii.saveExitAppTime();
			aii.updateAppBackgroundLight();
			aii.updateInternetTime();
			mmi.setDestoryFlag(true);
			RegisterModuleInstance rmi = RegisterModuleInstance.getInstance();
			// Both stopRegister and the thread flag are set, since the register thread may rely on
			// either.
			rmi.stopRegister();
			rmi.setThreadFlag(false);
			QuartzInstance qi = QuartzInstance.getInstance();
			qi.stop();
			DataHandlerInstance dhi = DataHandlerInstance.getInstance();
			dhi.quitAllHandler();
			mmi.setSendAppInfoFlag(false);
		} catch (Exception e) {
			Log.e(TAG, "destory Exception:", e);
		}
	}

	/**
	 * init the SZJModule before call the module's other method. Reads the
	 * keys watchertype, context, appsec, activity, debugFlag and
	 * debugListener from the parameter map.
	 * 
	 * @param params
	 *            <String,Object>
	 */
	public void initValue(ConcurrentHashMap params) {
		// Every key is optional; a missing or null value leaves the earlier setting untouched. A
		// value of the wrong type throws ClassCastException, which is logged and skips all later
		// keys.
		try {
			MainModuleInstance mmi = MainModuleInstance.getInstance();
			if (params.get("watchertype") != null)
				mmi.setWatcherType((String) params
						.get("watchertype"));

			if (params.get("context") != null)
				mmi.setContext((Context) params
						.get("context"));
			if (params.get("appsec") != null)
				mmi.setAppsec((String) params
						.get("appsec"));
			if (params.get("activity") != null)
				mmi.setActivity((Activity) params
						.get("activity"));

			if (params.get("debugFlag") != null) {
				mmi.setDebug((Boolean) params
						.get("debugFlag"));
				if (mmi.isDebug()) {
					// Only a true debugFlag switches the host; false makes no host call at all.
					ModuleConfig.setDebugHost();
				}
			}
			if (params.get("debugListener") != null) {
				mmi.setDebugListener((DebugListener) params
						.get("debugListener"));
			}
		} catch (Exception e) {
			Log.e(TAG, "initValue Exception:", e);
		}
	}

	/**
	 * Records one click as its own row: show count 0, click count 1, with show and click times
	 * both set to now.
	 */
	public void saveClickOP(String tid, int showtype) {
		try {
			StatData stat = new StatData();
			stat.setTid(tid);
			stat.setShowType(showtype);
			stat.setShowTime(System.currentTimeMillis());
			stat.setShowCount(0);
			stat.setClickCount(1);
			stat.setClickTime(System.currentTimeMillis());
			DBModuleInstance dbmi = DBModuleInstance.getInstance();
			dbmi.saveStat(stat);
		} catch (Exception e) {
			Log.e(TAG, "saveClickOp Exception:", e);
		}

	}

	/**
	 * Returns the cached map when present, so the database is read at most until the first
	 * successful build.
	 */
	public HashMap getSizeNO() {
		MainModuleInstance mmi = MainModuleInstance.getInstance();
		HashMap hm = mmi.getSizeNoHashMap();
		if (hm == null) {
			DBModuleInstance db = DBModuleInstance.getInstance();
			List<SizeNO> sizelist = db.getAllSizeNO();
			hm = new HashMap();
			if (sizelist.size() > 0) {
				for (SizeNO sizeno : sizelist) {

					// Each row becomes key sizeno and value "width,height", e.g. width 320 and
					// height 50 give "320,50".
					hm.put(sizeno.getSizeno(), sizeno.getWidth() + ","
							+ sizeno.getHeight());
				}

			} else {
				// default sizes when the database has none
				hm.put(1101, "240,38");
				hm.put(1201, "240,320");
				hm.put(1202, "320,240");
				hm.put(2101, "320,50");
				hm.put(2103, "320,480");
				hm.put(2102, "480,320");
				hm.put(2303, "768,1024");
				hm.put(2302, "1024,768");
				hm.put(8102, "468,60");
				hm.put(1301, "480,800");
				hm.put(1302, "800,480");

			}
			mmi.setSizeNoHashMap(hm);
		}
		return hm;
	}

	public AdvObject requestAd(final int sizeNo, final int flag) {
		try {
			EmbededAdvModuleInstance embededAdvModuleInstance = EmbededAdvModuleInstance
					.getInstance();
			MainModuleInstance main = MainModuleInstance.getInstance();
			String imagePath = "";
			/* Textbox control field */
			String resTitle = "";
			String resContent = "";

			long time = 0;

			int width = 0;
			int height = 0;

			String tid = "";
			int showType = 0;

			if (flag == WatcherAdv.EMBEDED_TYPE) {
				// 判断sizeno是否存在
				if (sizeNo != 0) {
					HashMap sizeh = main.getSizeNoMap();
					if (sizeh == null) {
						sizeh = new HashMap();
					}
					if (sizeh.get(sizeNo) == null) {
						sizeh.put(sizeNo, sizeNo);
						main.setSizeNoMap(sizeh);
						RequestModuleInstance rm = RequestModuleInstance
								.getInstance();
						rm.startRequestAdv();
						return null;
					}

				}
			}
			// The lookup runs for every flag, but its result is only read for the embedded type.
			HashMap hashMap = embededAdvModuleInstance.getTaskByApp(flag,
					sizeNo);
			// Only the embedded type fills imagePath, so any other flag ends with a null result.
			if (flag == WatcherAdv.EMBEDED_TYPE) {
				if (hashMap != null && hashMap.size() > 0) {
					imagePath = (String) hashMap.get("resPath");
					// The casts expect Long and Integer values; any other type lands in the outer
					// catch and the method returns null.
					time = (Long) hashMap.get("time");
					width = (Integer) hashMap.get("width");
					height = (Integer) hashMap.get("height");
					tid = (String) hashMap.get("tid");
					showType = (Integer) hashMap.get("showtype");
				} else {
					Log.d("Embeded", "hashMap ==null");
				}
			}

			// An empty path means no matching task was found or the flag was not the embedded
			// type.
			if (("").equals(imagePath)) {
				Log.d("Embeded", "Width is not suitable for requirements.");
			} else {

				// msg.xml is optional; without it the title and content stay empty.
				File msgFile = new File(imagePath + "/msg.xml");
				if (msgFile.exists()) {
					FileInputStream is = null;
					try {
						is = new FileInputStream(msgFile);
						XmlPullParserFactory pullFactory = XmlPullParserFactory
								.newInstance();
						XmlPullParser xmlPullParser = pullFactory
								.newPullParser();
						xmlPullParser.setInput(is, "UTF-8");
						int eventType = xmlPullParser.getEventType();

						String nodeName = null;
						while (eventType != XmlPullParser.END_DOCUMENT) {
							nodeName = xmlPullParser.getName();
							switch (eventType) {
							case XmlPullParser.START_TAG: {
								if ("title".equals(nodeName)) {
									// Each title or content element overwrites the previous one,
									// so the last occurrence in the file wins.
									resTitle = xmlPullParser.nextText();
								} else if ("content".equals(nodeName)) {
									resContent = xmlPullParser.nextText();
								}

								break;
							}
							}
							eventType = xmlPullParser.next();
						}
					} catch (Exception e) {
						// A parse error is only logged; title and content keep whatever was read
						// before it.
						Log.e("embededAdvModule", "Exception:", e);
					} finally {
						// An IOException from close is not caught here and reaches the outer
						// catch, making the method return null.
						if (is != null)
							is.close();
					}
				}

				// An ad is returned only when index.html exists in the folder, and the AdvObject
				// receives the full index.html path.
				imagePath = imagePath + "/index.html";
				File file = new File(imagePath);
				if (file.exists()) {
					return new AdvObject(imagePath, time, width, height,
							resTitle, resContent, tid, showType);

				}
			}
		} catch (Exception e) {
			Log.e(TAG, "requestAd Exception:", e);
		}
		return null;
	}

	/**
	 * save the native ad's show num
	 */
	public void saveShowNum(long st, long et, String tid, int showtype) {
		try {
			MainModuleInstance mm = MainModuleInstance.getInstance();
			ConcurrentHashMap statmap = mm.getSaveStatMap();
			DBModuleInstance dbi = DBModuleInstance.getInstance();
			AtomicInteger ai;
			// One counter per tid is cached in the shared stat map and seeded once from the number
			// of stored rows for that tid with click_count 0.
			if (statmap.get(tid) != null) {
				ai = (AtomicInteger) statmap.get(tid);
			} else {
				// quotes in the tid are doubled so it stays inside the SQL literal
				String sel = "select count(*) from statdata where tid='"
						+ tid.replace("'", "''")
						+ "'" + " and click_count=0";
				int tempcount = dbi.countData(sel);
				ai = new AtomicInteger(tempcount);
				statmap.put(tid, ai);
			}
			TaskAdv taskadv = dbi.loadTaskAdvByTid(tid);
			// The counter grows on every call, even when no row is saved. With 2 stored rows and
			// viewCount 3, the first call reaches 3 and saves; the next reaches 4 and saves
			// nothing.
			if (ai.incrementAndGet() <= taskadv.getViewCount()) {
				StatData stat = new StatData();
				stat.setTid(tid);
				stat.setShowType(showtype);
				stat.setShowTime(st);
				stat.setShowEndTime(et);
				stat.setShowCount(1);
				stat.setClickCount(0);
				stat.setClickTime(0);

				dbi.saveStat(stat);
			}
		} catch (Exception e) {
			Log.e(TAG, "saveShowNum Exception:", e);
		}

	}

	/**
	 * getSdkconfig
	 */
	public HashMap getSdkconfig() {
		// On failure the map is returned empty, or partly filled if the exception occurs between
		// puts.
		HashMap SdkConfigHashMap = new HashMap();
		try {
			DBModuleInstance db = DBModuleInstance.getInstance();
			SdkConfig sdkConfig = db.getAllSdkConfig();

			SdkConfigHashMap.put("sdkfeature", sdkConfig.getSdkfeature());
			SdkConfigHashMap.put("switchadrate", sdkConfig.getSwitchadrate());
			SdkConfigHashMap.put("enteradinterval", sdkConfig.getEnteradinterval());
			SdkConfigHashMap.put("op", sdkConfig.getOp());
			SdkConfigHashMap.put("name", sdkConfig.getName());
		} catch (Exception e) {
			Log.e(TAG, "getSdkConfig Exception:", e);
		}
		return SdkConfigHashMap;
	}

}
