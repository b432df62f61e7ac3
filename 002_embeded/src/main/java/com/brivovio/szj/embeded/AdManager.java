/*
 * Routes ad views to one SDK module held by the AD_MANAGER singleton. initAd records the activity
 * and, only while no module exists, builds the module's parameter map, registers the module under
 * MODULE_KEY in SZJServiceInstance and starts it. Later calls to initAd only replace the activity.
 * requestAdvById takes a registered view and matches its width and height to one of the module's
 * size numbers. It then asks for an embedded ad and either places an AdvWebView inside the view or
 * reports failure and schedules a retry. setDebug and openDebugListener must run before initAd for
 * their values to reach the parameter map.
 */
package com.brivovio.szj.embeded;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.brivovio.mainmodule.android.MainModuleInstance;
import com.brivovio.mainmodule.android.SZJModuleImpl;
import com.brivovio.mainmodule.android.advModule.WatcherAdv;
import com.brivovio.szj.android.AdvObject;
import com.brivovio.szj.android.DebugListener;
import com.brivovio.szj.android.Log;
import com.brivovio.szj.android.SZJModule;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Joins the ad views to the SDK module: starts the module once, asks it for each view's ads and
 * builds them as AdvWebViews.
 */
public class AdManager {
	private static final String TAG = "AdManager";
	/**
	 * initAd registers the module in SZJServiceInstance under this key, and the tests look it up
	 * by the same string.
	 */
	private static final String MODULE_KEY = "bootableModule";
	/** how long a view without an ad waits before it asks again */
	private static final long RETRY_TIME = 10 * 1000;

	/**
	 * Every static method reads and writes this one instance's fields.
	 */
	public static final AdManager AD_MANAGER = new AdManager();

	/**
	 * requestAdvById makes no request for an id that is not in this map.
	 */
	final HashMap<Integer, AdView> mAdViewList = new HashMap<Integer, AdView>();
	final HashMap<Integer, AdView.AdViewTime> mTimeList = new HashMap<Integer, AdView.AdViewTime>();
	/**
	 * Each initAd call sets this, repeat calls included. changeDipToPx and each new AdvWebView
	 * depend on it, so initAd must run first.
	 */
	Activity mActivity;

	private SZJModule mModule;
	private boolean mDebug = false;
	private AdListener mAdListener;
	private DebugListener mDebugListener;
	/**
	 * This handler is bound to the main looper, so retries run on the UI thread whichever thread
	 * posted them.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	/**
	 * keeps the activity and, the first time, starts the SDK module
	 */
	public static void initAd(Activity activity, String appsec) {
		AdManager manager = AD_MANAGER;
		manager.mActivity = activity;
		// Once a module exists, only the activity is replaced: the appsec, debug flag and debug
		// listener of a repeat call are ignored.
		if (manager.mModule != null) {
			return;
		}
		// The module reads its settings from this map. debugListener is added only when it is set,
		// because ConcurrentHashMap rejects null values.
		ConcurrentHashMap params = new ConcurrentHashMap();
		params.put("context", activity.getApplicationContext());
		params.put("activity", activity);
		params.put("appsec", appsec);
		params.put("debugFlag", manager.mDebug);
		params.put("watchertype", WatcherAdv.EMBEDED);
		if (manager.mDebugListener != null) {
			params.put("debugListener", manager.mDebugListener);
		}
		SZJModule module = new SZJModuleImpl();
		module.initValue(params);
		// The module is stored here and in mModule before start(). A non-null mModule is what
		// makes later initAd calls return early.
		SZJServiceInstance.getInstance().getModulesMap().put(MODULE_KEY, module);
		manager.mModule = module;
		module.start();
	}

	public void setDebug(boolean debug) {
		mDebug = debug;
	}

	public static void setAdListener(AdListener listener) {
		AD_MANAGER.mAdListener = listener;
	}

	public static void openDebugListener(DebugListener listener) {
		AD_MANAGER.mDebugListener = listener;
		// A module that is already running gets the listener straight away through
		// MainModuleInstance; otherwise initAd passes it in the parameter map.
		if (AD_MANAGER.mModule != null) {
			MainModuleInstance.getInstance().setDebugListener(listener);
		}
	}

	public Context getContextFromActivity() {
		return mActivity;
	}

	public static int changeDipToPx(int dip) {
		float density = AD_MANAGER.mActivity.getResources().getDisplayMetrics().density;
		// The result is rounded to the nearest pixel. 50 dip at density 2.0 gives 100.5, cast to
		// 100; 75 dip at density 1.5 gives 112.5 + 0.5 = 113. This needs initAd to have set the
		// activity.
		return (int) (dip * density + 0.5f);
	}

	public static void saveAdViewShowTime(long st, long et, String tid,
			int showtype) {
		// This needs the module to exist and passes the show record straight to it.
		AD_MANAGER.mModule.saveShowNum(st, et, tid, showtype);
	}

	/**
	 * asks the module for an ad of the view's size; shows it, or asks again
	 * later when there is none yet
	 */
	public void requestAdvById(final int id) {
		AdView adView = mAdViewList.get(id);
		if (adView == null || mModule == null) {
			return;
		}
		// The size number stays 0 when no entry matches the view's size.
		int sizeNo = 0;
		// Sizes are compared as "width,height" strings, so a 320x50 view gives "320,50". When
		// several entries match, the last one iterated wins.
		String size = adView.getResWidth() + "," + adView.getResHeight();
		Iterator it = mModule.getSizeNO().entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry entry = (Map.Entry) it.next();
			if (size.equals(entry.getValue())) {
				sizeNo = (Integer) entry.getKey();
			}
		}
		AdvObject adv = mModule.requestAd(sizeNo, WatcherAdv.EMBEDED_TYPE);
		if (adv == null) {
			Log.d(TAG, "no ad yet for view " + id + ", size " + sizeNo);
			if (mAdListener != null) {
				mAdListener.failedReceiveAd(adView);
			}
			// The retry runs after RETRY_TIME (10 s), and each failed try calls failedReceiveAd
			// again. The retry looks the id up in mAdViewList again, so a view removed in the
			// meantime ends the loop.
			mHandler.postDelayed(new Runnable() {
				public void run() {
					requestAdvById(id);
				}
			}, RETRY_TIME);
			return;
		}
		AdvWebView web = new AdvWebView(mActivity);
		web.setTime(adv.getTime());
		web.setLast(true);
		web.setTid(adv.getTid());
		web.setShowType(adv.getShowType());
		web.setResWidth(adv.getWidth());
		web.setResHeight(adv.getHeight());
		// The client gets the ad's tid, title, content and show type, so links it handles are
		// recorded against that tid.
		AdvWebView.MyWebViewClient client = new AdvWebView.MyWebViewClient();
		client.setTid(adv.getTid());
		client.setResTitle(adv.getTitle());
		client.setResContent(adv.getContent());
		client.setShowtype(adv.getShowType());
		web.setWebViewClient(client);
		web.loadUrl("file://" + adv.getImagePath());
		adView.addView(web);
		if (mAdListener != null) {
			mAdListener.receiveAd(adView);
		}
	}
}
