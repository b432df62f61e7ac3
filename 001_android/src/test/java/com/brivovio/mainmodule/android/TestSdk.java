/*
 * Shared test support. It holds one AdServer started once per JVM on a free port, and a reset()
 * that stops the SDK's threads and clears each listed module singleton so every test gets new
 * instances. It also provides a window-visibility helper, a polling wait and task fixtures. Tests
 * call reset() in setUp, server() for the host and the received reports, waitFor() to wait on
 * background work, and storeTask() to put a ready ad into the database.
 */
package com.brivovio.mainmodule.android;

import static org.junit.Assert.assertTrue;

import adserver.AdServer;

import android.app.Activity;
import android.view.View;

import com.brivovio.android.config.ModuleConfig;
import com.brivovio.android.entity.ResourceAdv;
import com.brivovio.android.entity.TaskAdv;
import com.brivovio.mainmodule.android.databaseModule.DBModuleInstance;
import com.brivovio.mainmodule.android.databaseModule.DataHandlerInstance;
import com.brivovio.mainmodule.android.quartz.QuartzInstance;
import com.brivovio.mainmodule.android.registerModule.RegisterModuleInstance;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import org.robolectric.util.ReflectionHelpers;

/**
 * Test helper: the ad server stand-in on this machine, a fresh SDK state for each test, waiting for
 * the SDK's threads.
 */
public class TestSdk {
	private static AdServer server;

	/** the stand-in, started on first use; the SDK's debug host points at it */
	public static synchronized AdServer server() throws IOException {
		if (server == null) {
			// Port 0 lets the system pick a free port. Because reset() calls server() first,
			// szj.debughost is set before the SDK's config is touched.
			server = AdServer.start(0);
			System.setProperty("szj.debughost", server.getHost());
		}
		return server;
	}

	/**
	 * Each name is resolved under the mainmodule package and must declare a static field named
	 * instance. A missing class or field makes reset() throw.
	 */
	private static final String[] SINGLETONS = { "MainModuleInstance",
			"databaseModule.DBModuleInstance", "databaseModule.DataHandlerInstance",
			"downloadModule.DownloadModuleInstance",
			"embeded.advModule.EmbededAdvModuleInstance",
			"quartz.QuartzInstance", "registerModule.RegisterModuleInstance",
			"reportInfoModule.ReportInfoInstance",
			"requestAdvModule.RequestModuleInstance",
			"trafficmonitor.NetTrafficMointor", "appinfo.AppInfoInstance" };

	/** stops the SDK's threads and forgets every singleton */
	public static void reset() throws Exception {
		server();
		ModuleConfig.setDebugHost();
		// Threads and handlers are stopped before the singletons are dropped. Clearing the fields
		// first would lose the instances that must be stopped.
		RegisterModuleInstance.getInstance().stopRegister();
		QuartzInstance.getInstance().stop();
		DataHandlerInstance.getInstance().quitAllHandler();
		for (String name : SINGLETONS) {
			Field field = Class.forName("com.brivovio.mainmodule.android." + name)
					.getDeclaredField("instance");
			field.setAccessible(true);
			// The field is static, so the target object is null. The next getInstance() then
			// builds a fresh instance.
			field.set(null, null);
		}
	}

	/** what the window manager does on a device: the activity's window becomes visible */
	public static void showWindow(Activity activity) {
		View decor = activity.getWindow().getDecorView();
		// Sets the private mWindowVisibility before dispatching, so views that query visibility
		// during the dispatch already see VISIBLE.
		ReflectionHelpers.setField(ReflectionHelpers.getField(decor, "mAttachInfo"),
				"mWindowVisibility", View.VISIBLE);
		decor.dispatchWindowVisibilityChanged(View.VISIBLE);
	}

	public static void waitFor(Callable<Boolean> condition) throws Exception {
		// Polls every 20 ms for up to 20 s and fails with "timed out" once the deadline passes. An
		// exception from the condition propagates to the test.
		long end = System.currentTimeMillis() + 20000;
		while (!condition.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}

	/** a task of the given size and time window, its resource in a folder holding index.html */
	public static String storeTask(DBModuleInstance db, String tid, int viewCount,
			int width, int height, long stime, long etime) throws Exception {
		// A new temporary folder on every call, so reusing a tid never clashes on disk. Its path
		// becomes the resource's image path and is returned.
		File folder = Files.createTempDirectory(tid).toFile();
		new FileWriter(new File(folder, "index.html")).append("<html/>").close();
		new FileWriter(new File(folder, "msg.xml")).append(
				"<msg><title>T " + tid + "</title><content>C</content></msg>").close();
		TaskAdv task = new TaskAdv();
		task.setTid(tid);
		task.setViewCount(viewCount);
		// Showtime 15000 and show type 1 are the same for every task. Tests read the showtime back
		// as the ad's time.
		task.setShowtime(15000);
		task.setShowType(1);
		task.setStime(stime);
		task.setEtime(etime);
		db.saveTaskAdv(task);
		ResourceAdv res = new ResourceAdv();
		res.setTaskId(tid);
		res.setImagePath(folder.getPath());
		res.setWidth(width);
		res.setHeight(height);
		db.saveTaskResource(res);
		return folder.getPath();
	}

	public static String storeTask(DBModuleInstance db, String tid, int viewCount)
			throws Exception {
		long now = System.currentTimeMillis();
		// Default task: 320 by 50, live from one second ago to a minute ahead, so it is current
		// while the test runs.
		return storeTask(db, tid, viewCount, 320, 50, now - 1000, now + 60000);
	}
}
