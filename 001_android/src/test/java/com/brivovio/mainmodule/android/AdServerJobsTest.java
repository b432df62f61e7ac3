/*
 * Exercises the module's networked jobs end to end against a local AdServer under Robolectric.
 * setUp() clears every singleton with TestSdk.reset(). It then starts the module with appsec
 * "test" and a listener that records each debug message in heard. Finally it blocks until
 * registration has stored a key, so every test begins registered. Tests check results in the real
 * database through countData. They wait on the SDK's background threads with waitFor, and use
 * fixed sleeps only where they check that nothing happens.
 */
package com.brivovio.mainmodule.android;

import static com.brivovio.mainmodule.android.TestSdk.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.brivovio.android.config.ModuleConfig;
import com.brivovio.android.entity.StatData;
import com.brivovio.mainmodule.android.databaseModule.DBModuleInstance;
import com.brivovio.mainmodule.android.databaseModule.DataHandlerInstance;
import com.brivovio.mainmodule.android.downloadModule.DownloadModuleInstance;
import com.brivovio.mainmodule.android.reportInfoModule.CountAdvStat;
import com.brivovio.mainmodule.android.reportInfoModule.ReportInfoInstance;
import com.brivovio.mainmodule.android.trafficmonitor.NetTrafficMointor;
import com.brivovio.szj.android.DebugListener;

import java.io.File;
import java.io.FileWriter;
import java.time.Duration;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Registration, ad requests, downloads and stat reports against the ad server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class AdServerJobsTest {
	private final SZJModuleImpl module = new SZJModuleImpl();
	/**
	 * A Vector, because the listener is called from the SDK's worker threads while the test thread
	 * reads the list.
	 */
	private final List<String> heard = new Vector<String>();
	private DBModuleInstance db;

	@Before
	public void setUp() throws Exception {
		TestSdk.reset();
		ConcurrentHashMap params = new ConcurrentHashMap();
		params.put("context", RuntimeEnvironment.getApplication());
		params.put("appsec", "test");
		params.put("debugListener", (DebugListener) heard::add);
		module.initValue(params);
		db = DBModuleInstance.getInstance();
		module.start();
		// start() returns before the register thread finishes. Waiting for a non-null sec keeps
		// the tests from racing it.
		waitFor(() -> MainModuleInstance.getInstance().getRegister().getSec() != null);
	}

	private int count(String sql) {
		return db.countData(sql);
	}

	@Test
	public void startRegistersTheDeviceOnce() throws Exception {
		String sec = MainModuleInstance.getInstance().getRegister().getSec();
		// The server issues a 16-character key, and exactly one register row holds it.
		assertEquals(16, sec.length());
		assertEquals(1, count("select count(*) from register where sec='" + sec + "'"));
		assertNotNull(DataHandlerInstance.getInstance().getHandler());

		// A restart after destory must not register again. startRegisterThread returns early
		// because the register already has a sec, so after a short pause the table still has one
		// row.
		module.destory();
		module.start();
		Thread.sleep(300);
		assertEquals(1, count("select count(*) from register"));
	}

	@Test
	public void anAdRequestIsSavedAndDownloaded() throws Exception {
		// The first request for a size returns null. As the wait shows, it also sets off a fetch
		// that stores task t2101.
		assertNull(module.requestAd(2101, 8));
		waitFor(() -> db.loadTaskAdvByTid("t2101") != null);

		assertTrue(heard.contains("请求广告成功！"));
		assertEquals(60, db.getAllSdkConfig().getAcquireinterval());
		// The reply also carries the size table and the SdkConfig, which get stored: size 2101 as
		// 320 by 50, and an acquire interval of 60.
		assertTrue(count("select count(*) from sizeno where sizeno=2101 and width=320 and height=50") == 1);
		assertEquals("Ad 2101", module.requestAd(2101, 8).getTitle());
		// The download writes msg.xml into the resource folder. That file supplies the title read
		// just above.
		assertTrue(new File(db.loadResourceAdvByTid("t2101").get(0).getImagePath(), "msg.xml").exists());
		// Each downloaded reply is queued as an xmlpath row and removed once processed. An empty
		// table therefore means the download pass is done.
		waitFor(() -> count("select count(*) from xmlpath") == 0);
		NetTrafficMointor traffic = NetTrafficMointor.getInstance();
		// Direction 1 counts sent bytes and direction 2 received bytes. Both are positive after
		// one request and its download.
		assertTrue(traffic.getBytes(1) > 0 && traffic.getBytes(2) > 0);
	}

	@Test
	public void theScheduleRequestsAndAFailedRequestIsHeard() throws Exception {
		MainModuleInstance.getInstance().getSizeNoMap().put(1201, 1201);
		// Advancing the clock 6 s passes QuartzInstance's 5 s first-request delay. Size 1201, put
		// straight into the map, is then fetched without any call to requestAd.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		waitFor(() -> db.loadTaskAdvByTid("t1201") != null);

		// With requests pointed at /none, the request triggered for 8102 fails, and the wait
		// passes only once the listener holds the failure message. initValue in the next setUp
		// sets the URL back, as SZJModuleImplTest checks.
		ModuleConfig.REQUESTADV_URL = TestSdk.server().getHost() + "/none";
		module.requestAd(8102, 8);
		waitFor(() -> heard.contains("请求广告失败！"));
	}

	@Test
	public void statsAreReportedAndDoneTasksForgotten() throws Exception {
		// Task done is finished after one show, while task more needs five. One show each
		// therefore completes only done.
		TestSdk.storeTask(db, "done", 1);
		TestSdk.storeTask(db, "more", 5);
		module.saveShowNum(1, 2, "done", 1);
		module.saveShowNum(1, 2, "more", 1);
		int reports = TestSdk.server().reports.size();

		ReportInfoInstance.getInstance().startReportInfo();
		// An empty statdata table is how the test knows the pass finished. By then exactly one
		// report has reached the server.
		waitFor(() -> count("select count(*) from statdata") == 0);
		assertEquals(reports + 1, TestSdk.server().reports.size());
		assertTrue(TestSdk.server().reports.get(reports).contains("tid=\"more\""));
		// Task done reached its view count and is deleted, task more is kept, and done is
		// remembered in the report map.
		assertNull(db.loadTaskAdvByTid("done"));
		assertNotNull(db.loadTaskAdvByTid("more"));
		assertTrue(MainModuleInstance.getInstance().getReportMap().containsKey("done"));

		// a later download does not store the reported task again
		File xml = File.createTempFile("reply", ".xml");
		// A hand-written reply naming done is queued and downloaded. The task stays absent
		// afterwards, because the report map keeps it from being stored again.
		new FileWriter(xml).append("<reply><task tid=\"done\"><res url=\"" + TestSdk.server().getHost()
				+ "/res/2101/\" width=\"320\" height=\"50\"/></task></reply>").close();
		db.saveXmlPath(xml.getPath());
		DownloadModuleInstance.getInstance().startDownload();
		waitFor(() -> count("select count(*) from xmlpath") == 0);
		assertNull(db.loadTaskAdvByTid("done"));

		// stats saved after a report go out in a later pass
		module.saveClickOP("more", 1);
		ReportInfoInstance.getInstance().startReportInfo();
		waitFor(() -> TestSdk.server().reports.size() == reports + 2);
		waitFor(() -> count("select count(*) from statdata") == 0);

		// nothing is sent when there are no rows
		ReportInfoInstance.getInstance().startReportInfo();
		// A fixed sleep, because the check is that nothing arrives: with no stat rows, no report
		// is sent.
		Thread.sleep(300);
		assertEquals(reports + 2, TestSdk.server().reports.size());
	}

	@Test
	public void theReportNamesTheRowsAndTheQuotedDoneTasks() throws Exception {
		TestSdk.storeTask(db, "a", 1);
		TestSdk.storeTask(db, "b", 1);
		TestSdk.storeTask(db, "c", 3);
		for (String tid : new String[] { "a", "b", "c" }) {
			module.saveShowNum(1, 2, tid, 1);
		}
		List<StatData> stats = db.loadStatData();
		// Calls the XML builder directly. Besides returning the XML, it leaves the row ids and the
		// finished tids on ReportInfoInstance.
		String xml = new CountAdvStat().statDataXml(stats);

		assertTrue(xml.startsWith("<?xml") && xml.contains("<stat tid=\"c\" showtype=\"1\" showtime=\"1\" endtime=\"2\""));
		ReportInfoInstance ri = ReportInfoInstance.getInstance();
		assertEquals(stats.get(0).getId() + "," + stats.get(1).getId() + "," + stats.get(2).getId(),
				ri.getStatIdString());
		// Tasks a and b each have one show against a view count of 1. Task c has 1 show of 3, so
		// it is left out of the quoted list.
		assertEquals("'a','b'", ri.getTidString());
		// The two strings go straight into the delete calls, which leaves task c and no stat rows.
		db.deleteTaskFromReport(ri.getTidString());
		db.deleteStat(ri.getStatIdString());
		assertEquals(1, count("select count(*) from taskadv"));
		assertEquals(0, count("select count(*) from statdata"));
		assertEquals("", new CountAdvStat().statDataXml(new Vector<StatData>()));
	}

	@Test
	public void destoryStoresTheRunsEventsAndStopsTheThreads() throws Exception {
		module.destory();
		assertNull(DataHandlerInstance.getInstance().getHandler());
		// Three appinfo rows have a count of 1 after the first destory and 2 after the second, so
		// the counts build up across calls.
		assertEquals(3, count("select count(*) from appinfo where count=1"));
		module.destory();
		assertEquals(3, count("select count(*) from appinfo where count=2"));

		// start after destory brings the handler back and clears the destroy flag.
		module.start();
		assertNotNull(DataHandlerInstance.getInstance().getHandler());
		assertFalse(MainModuleInstance.getInstance().isDestoryFlag());
	}
}
