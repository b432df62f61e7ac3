package com.brivovio.mainmodule.android;

import static org.junit.Assert.assertTrue;

import adserver.AdServer;

import com.brivovio.android.config.ModuleConfig;
import com.brivovio.mainmodule.android.databaseModule.DataHandlerInstance;
import com.brivovio.mainmodule.android.quartz.QuartzInstance;
import com.brivovio.mainmodule.android.registerModule.RegisterModuleInstance;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;

/**
 * Test helper: the ad server stand-in on this machine, a fresh SDK state for each test, waiting for
 * the SDK's threads.
 */
public class TestSdk {
	public static final AdServer SERVER;
	static {
		try {
			SERVER = AdServer.start(0);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		System.setProperty("szj.debughost", SERVER.getHost());
		ModuleConfig.setDebugHost();
	}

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
		RegisterModuleInstance.getInstance().stopRegister();
		QuartzInstance.getInstance().stop();
		DataHandlerInstance.getInstance().quitAllHandler();
		for (String name : SINGLETONS) {
			Field field = Class.forName("com.brivovio.mainmodule.android." + name)
					.getDeclaredField("instance");
			field.setAccessible(true);
			field.set(null, null);
		}
	}

	public static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}
}
