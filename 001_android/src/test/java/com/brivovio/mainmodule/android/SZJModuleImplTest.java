/*
 * Checks SZJModuleImpl's local behaviour against the real SQLite database under Robolectric,
 * without waiting for registration or network jobs. setUp() resets every singleton and hands the
 * module a context and appsec. It also calls checkDatabase() before any test writes rows. Only the
 * test about start() calls module.start(). Tasks and resources are stored directly through
 * TestSdk.storeTask, so ad selection, size lookup, show counting and the SdkConfig mapping all run
 * on rows the test controls.
 */
package com.brivovio.mainmodule.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.brivovio.android.config.ModuleConfig;
import com.brivovio.android.entity.Register;
import com.brivovio.android.entity.SdkConfig;
import com.brivovio.android.entity.SizeNO;
import com.brivovio.mainmodule.android.databaseModule.DBModuleInstance;
import com.brivovio.mainmodule.android.embeded.advModule.EmbededAdvModuleInstance;
import com.brivovio.szj.android.AdvObject;
import com.brivovio.szj.android.DebugListener;

import java.io.File;
import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The module's jobs through SZJModuleImpl on the real SQLite database.
 */
@RunWith(RobolectricTestRunner.class)
public class SZJModuleImplTest {
	private final SZJModuleImpl module = new SZJModuleImpl();
	private DBModuleInstance db;

	@Before
	public void setUp() throws Exception {
		TestSdk.reset();
		ConcurrentHashMap params = new ConcurrentHashMap();
		params.put("context", RuntimeEnvironment.getApplication());
		params.put("appsec", "test");
		module.initValue(params);
		db = DBModuleInstance.getInstance();
		// Called here because most tests write rows without ever calling start().
		db.checkDatabase();
	}

	@Test
	public void initValueHandsTheKeysOnAndKeepsAbsentOnes() throws Exception {
		// A second initValue with only some keys must change those keys and keep the appsec and
		// context given in setUp.
		DebugListener listener = msg -> { };
		// Set to a wrong value first, so the assertion shows that initValue points the request URL
		// back at the server's /acquire path.
		ModuleConfig.REQUESTADV_URL = "elsewhere";
		ConcurrentHashMap params = new ConcurrentHashMap();
		params.put("watchertype", "embeded");
		params.put("debugFlag", true);
		params.put("debugListener", listener);
		module.initValue(params);

		MainModuleInstance mmi = MainModuleInstance.getInstance();
		assertEquals("embeded", mmi.getWatcherType());
		assertTrue(mmi.isDebug());
		assertSame(listener, mmi.getDebugListener());
		assertEquals(TestSdk.server().getHost() + "/acquire", ModuleConfig.REQUESTADV_URL);
		assertEquals("test", mmi.getAppsec());
		assertSame(RuntimeEnvironment.getApplication(), mmi.getContext());
	}

	@Test
	public void startCreatesTheTablesAndLoadsTheStoredRegister() throws Exception {
		// Dropping one table and storing a register before start() shows that start recreates
		// missing tables and loads the stored register.
		db.getWritableDatabase().execSQL("drop table sizeno");
		Register register = new Register();
		register.setDrivesId("D1");
		register.setSec("0123456789abcdef");
		db.saveRegister(register);

		module.start();

		// Ten table names are listed. The count is 10 only if every one exists, sizeno included.
		assertEquals(10, db.countData("select count(*) from sqlite_master where type='table' and name in "
				+ "('register','statdata','taskadv','errorlog','xmlpath','resourceadv','sdkconfig',"
				+ "'appinfo','sizeno','upgradeinfo')"));
		assertEquals("D1", MainModuleInstance.getInstance().getRegister().getDrivesId());
	}

	@Test
	public void getSizeNOGivesTheStoredSizesElseTheDefaults() throws Exception {
		// With nothing stored, getSizeNO gives eleven sizes keyed by size number with
		// "width,height" values; 2101 is "320,50".
		assertEquals("320,50", module.getSizeNO().get(2101));
		assertEquals(11, module.getSizeNO().size());

		// Clearing the cached map makes the next call read the table. Once a row is stored, only
		// stored sizes come back, not the defaults.
		MainModuleInstance.getInstance().setSizeNoHashMap(null);
		SizeNO size = new SizeNO();
		size.setSizeno(9);
		size.setWidth(10);
		size.setHeight(20);
		db.saveSizeNOConfig(size);
		HashMap sizes = module.getSizeNO();
		assertEquals(1, sizes.size());
		assertEquals("10,20", sizes.get(9));
	}

	@Test
	public void requestAdRecordsANewSizeThenGivesAStoredAd() throws Exception {
		// Fills the cached size map, where 2101 is 320 by 50, the size storeTask gives the
		// resource.
		module.getSizeNO();
		String folder = TestSdk.storeTask(db, "t1", 3);

		// The first request for a size not yet in the size-number map records it and returns null,
		// even though a matching task is stored. The second call returns the ad.
		assertNull(module.requestAd(2101, 8));
		assertTrue(MainModuleInstance.getInstance().getSizeNoMap().containsKey(2101));

		AdvObject ad = module.requestAd(2101, 8);
		assertEquals(folder + "/index.html", ad.getImagePath());
		assertEquals("T t1", ad.getTitle());
		assertEquals("C", ad.getContent());
		// The time is storeTask's showtime of 15000. The title and content come from msg.xml, and
		// the path is the resource folder plus index.html.
		assertEquals(15000, ad.getTime());
		assertEquals(320, ad.getWidth());
		assertEquals("t1", ad.getTid());

		// Once index.html is gone from the folder, the stored task is no longer offered and
		// requestAd returns null.
		new File(folder, "index.html").delete();
		assertNull(module.requestAd(2101, 8));
	}

	@Test
	public void getTaskByAppMatchesTheSizeAndTheTimeWindow() throws Exception {
		module.getSizeNO();
		long now = System.currentTimeMillis();
		// Task old ended 10 s ago. Task big is live but is 240 by 320, so it does not fit 2101's
		// 320 by 50.
		TestSdk.storeTask(db, "old", 3, 320, 50, now - 20000, now - 10000);
		TestSdk.storeTask(db, "big", 3, 240, 320, now - 1000, now + 60000);
		EmbededAdvModuleInstance embeded = EmbededAdvModuleInstance.getInstance();

		// Size 2101 finds nothing, sizes 1201 and 0 both pick big, and the unknown size 4242 gives
		// an empty map rather than null.
		assertTrue(embeded.getTaskByApp(8, 2101).isEmpty());
		assertEquals("big", embeded.getTaskByApp(8, 1201).get("tid"));
		assertEquals("big", embeded.getTaskByApp(8, 0).get("tid"));
		assertTrue(embeded.getTaskByApp(8, 4242).isEmpty());
	}

	@Test
	public void saveShowNumStopsAtTheViewCountAndClicksAreRows() throws Exception {
		// Task t1 allows two shows, so only two of the three saveShowNum calls become rows. The
		// click is stored as a row of its own with a show count of 0.
		TestSdk.storeTask(db, "t1", 2);
		for (int i = 0; i < 3; i++) {
			module.saveShowNum(1, 2, "t1", 1);
		}
		module.saveClickOP("t1", 1);

		assertEquals(2, db.countData("select count(*) from statdata where tid='t1' and show_count=1"));
		assertEquals(1, db.countData("select count(*) from statdata where tid='t1' and click_count=1 and show_count=0"));
	}

	@Test
	public void getSdkconfigGivesEachKeyItsValue() {
		// With no stored config the map is empty. Once a config is saved, each field appears under
		// its lowercase key, and sizeno is not among them.
		assertTrue(module.getSdkconfig().isEmpty());

		SdkConfig sc = new SdkConfig();
		sc.setSdkfeature(1);
		sc.setSwitchadrate(2);
		sc.setEnteradinterval(3);
		sc.setOp(4);
		sc.setName("standard");
		db.saveSdkConfig(sc);
		HashMap config = module.getSdkconfig();
		assertEquals(1, config.get("sdkfeature"));
		assertEquals(2, config.get("switchadrate"));
		assertEquals(3, config.get("enteradinterval"));
		assertEquals(4, config.get("op"));
		assertEquals("standard", config.get("name"));
		assertFalse(config.containsKey("sizeno"));
	}
}
