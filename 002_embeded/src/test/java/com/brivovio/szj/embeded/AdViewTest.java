/*
 * Robolectric tests that drive AdView, AdManager and the SDK together on the main looper, with the
 * server and database set up through TestSdk. Before each test, TestSdk.reset() runs and
 * AdManager's module is cleared by reflection, so the next initAd builds a fresh module. Ads
 * appear only as the main looper is idled, so the tests move time forward with idle and idleFor.
 * Listener callbacks and SDK debug messages are collected into one list and checked by their text.
 */
package com.brivovio.szj.embeded;

import static com.brivovio.mainmodule.android.TestSdk.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;

import com.brivovio.mainmodule.android.MainModuleInstance;
import com.brivovio.mainmodule.android.TestSdk;
import com.brivovio.mainmodule.android.databaseModule.DBModuleInstance;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.Vector;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/**
 * The widget and the SDK joined as the program runs them, against the ad server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class AdViewTest {
	/**
	 * Callback names and debug messages are kept here in arrival order. A Vector synchronizes each
	 * add, which matters because the debug listener can be called while waitFor is polling.
	 */
	private final List<String> heard = new Vector<String>();
	private final ShadowLooper main = shadowOf(Looper.getMainLooper());
	private Activity activity;

	private final AdListener listener = new AdListener() {
		public void receiveAd(AdView adView) {
			heard.add("receiveAd");
		}

		public void failedReceiveAd(AdView adView) {
			heard.add("failedReceiveAd");
		}
	};

	@Before
	public void setUp() throws Exception {
		TestSdk.reset();
		// mModule is private and lives on between tests in the static AD_MANAGER. Clearing it
		// makes the next initAd build a new module instead of returning early.
		Field module = AdManager.class.getDeclaredField("mModule");
		module.setAccessible(true);
		module.set(AdManager.AD_MANAGER, null);
		AdManager.setAdListener(listener);
		// setup() takes the activity through create, start and resume.
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	/** the AdView of a layout (320x50, transparent, debug), shown on the activity */
	private AdView inflate() {
		// The layout is looked up by its name "adview" in the app's package at runtime.
		AdView view = (AdView) LayoutInflater.from(activity).inflate(activity.getResources()
				.getIdentifier("adview", "layout", activity.getPackageName()), null);
		activity.setContentView(view);
		TestSdk.showWindow(activity);
		return view;
	}

	private DBModuleInstance db() {
		return DBModuleInstance.getInstance();
	}

	@Test
	public void anInflatedViewStartsTheSdkOnceAndShowsTheAdOnceItArrives() throws Exception {
		AdView view = inflate();
		// The module is fetched before initAd. Finding the same object afterwards shows that a
		// second initAd does not replace a module that is already running.
		Object module = SZJServiceInstance.getInstance().getModulesMap().get("bootableModule");
		AdManager.initAd(activity, "");
		assertSame(module, SZJServiceInstance.getInstance().getModulesMap().get("bootableModule"));
		AdManager.openDebugListener(heard::add);
		// This waits until registration has produced a sec value before the looper is idled.
		waitFor(() -> MainModuleInstance.getInstance().getRegister().getSec() != null);

		// The first request finds no ad, so failedReceiveAd is heard and a retry is posted for
		// RETRY_TIME later.
		main.idle();
		assertTrue(heard.contains("failedReceiveAd"));
		waitFor(() -> db().loadTaskAdvByTid("t2101") != null);
		assertTrue(heard.contains("请求广告成功！"));
		// Moving time forward 10 s runs that retry, which now finds the stored task t2101.
		main.idleFor(Duration.ofSeconds(10));

		assertTrue(heard.contains("receiveAd"));
		AdvWebView ad = (AdvWebView) view.getChildAt(0);
		assertTrue(shadowOf(ad).getLastLoadedUrl().endsWith("/res/t2101/index.html"));
		assertEquals("t2101", ad.getTid());
		assertFalse(ad.isTransparent());
		assertTrue(MainModuleInstance.getInstance().isDebug());
		assertEquals(View.VISIBLE, ad.getVisibility());
	}

	@Test
	public void theViewFlipsItsAdsStoresEachShowAndStopsWhenItLeaves() throws Exception {
		AdView view = inflate();
		TestSdk.storeTask(db(), "t1", 5);
		MainModuleInstance.getInstance().getSizeNoMap().put(2101, 2101);

		main.idle();
		assertEquals(2, view.getChildCount());
		// t1's last ad is showing when t2's ad is added: the show still counts for t1
		db().deleteData("resourceadv", "tid=?", new String[] { "t1" });
		TestSdk.storeTask(db(), "t2", 5);
		main.idleFor(Duration.ofSeconds(15));
		assertEquals(1, db().countData("select count(*) from statdata where tid='t1' and show_count=1"));

		// Replacing the content view detaches the AdView. Over the next 60 s no further shows are
		// stored, and the view's id is removed from mAdViewList.
		activity.setContentView(new View(activity));
		main.idleFor(Duration.ofSeconds(60));
		assertEquals(1, db().countData("select count(*) from statdata"));
		assertFalse(AdManager.AD_MANAGER.mAdViewList.containsKey(view.getId()));
	}

	@Test
	public void aViewMadeInCodeShowsAnAdOfAnySize() throws Exception {
		AdManager.initAd(activity, "");
		TestSdk.storeTask(db(), "big", 5, 240, 320, 0, Long.MAX_VALUE);
		// The view is built in code with id 77 and no size. After idling it takes 240x320 from the
		// stored task "big", unlike the 320x50 layout view.
		AdView view = new AdView(activity, 77);
		activity.setContentView(view);
		TestSdk.showWindow(activity);

		main.idle();
		assertEquals(240, view.getResWidth());
		assertEquals(320, view.getResHeight());
		assertEquals("big", ((AdvWebView) view.getChildAt(0)).getTid());
	}

	@Test
	public void aLinkInAnAdStartsItsIntentAndStoresAClick() throws Exception {
		AdManager.initAd(activity, "");
		AdvWebView.MyWebViewClient client = new AdvWebView.MyWebViewClient();
		client.setTid("t1");
		client.setResTitle("Title");
		client.setResContent("Content");
		// Each row holds a link, the expected intent action and the expected data string. mailto
		// gives no data, and a geo link becomes a map query URL.
		String[][] links = {
				{ "tel:10086", Intent.ACTION_DIAL, "tel:10086" },
				{ "smsto:10086", Intent.ACTION_SENDTO, "smsto:10086" },
				{ "mailto:a@b.cn", Intent.ACTION_SEND, null },
				{ "geo:46.82,-71.36", Intent.ACTION_VIEW, "http://maps.google.com/maps?q=46.82,-71.36" },
				{ "pkg:http://host:80/a.mp4", Intent.ACTION_VIEW, "http://host:80/a.mp4" },
				{ "pkg:http://host/Films/A.mp4", Intent.ACTION_VIEW, "http://host/Films/A.mp4" },
				{ "pkg:http://host/a.apk", Intent.ACTION_VIEW, "http://host/a.apk" },
				{ "video:http://host:80/B.mp4", Intent.ACTION_VIEW, "http://host:80/B.mp4" },
				{ "http://host/page", Intent.ACTION_VIEW, "http://host/page" } };
		for (String[] link : links) {
			// shouldOverrideUrlLoading claims every link, so none of them loads in a web view; a
			// null WebView is enough for this.
			assertTrue(client.shouldOverrideUrlLoading(null, link[0]));
			Intent intent = shadowOf(activity).getNextStartedActivity();
			assertEquals(link[0], link[1], intent.getAction());
			assertEquals(link[0], link[2], intent.getDataString());
		}
		// The nine links give nine click rows for t1.
		assertEquals(9, db().countData("select count(*) from statdata where tid='t1' and click_count=1"));
	}

	@Test
	@Config(qualifiers = "xhdpi")
	public void theViewIsMeasuredInDipOnADenseScreen() {
		AdView view = inflate();
		view.measure(View.MeasureSpec.makeMeasureSpec(640, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		// At xhdpi the density is 2.0, so the layout's 50 dip height measures 100 px (50 * 2 +
		// 0.5, cast to int).
		assertEquals(100, view.getMeasuredHeight());
	}
}
