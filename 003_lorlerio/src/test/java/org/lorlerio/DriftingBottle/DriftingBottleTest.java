/*
 * Robolectric tests that launch the app's activities and check screens, navigation, stored bottles
 * and sharing. setUp resets TestSdk and clears AdManager's module by reflection, so each test
 * starts a fresh SDK. Bottles are written and read directly through DBOpenHelper on tables named
 * driftingbottle_ followed by the diary name. TABLES, LISTS, WRITES and ART are parallel arrays
 * indexed by diary in the order happy, sad, grievance, make-friend. Navigation is checked through
 * assertOpens, which needs the old screen to be finishing. Sent texts pass through a shadow that
 * splits them into 70-character parts.
 */
package org.lorlerio.DriftingBottle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.telephony.SmsManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.brivovio.android.config.ModuleConfig;
import com.brivovio.mainmodule.android.TestSdk;
import com.brivovio.mainmodule.android.databaseModule.DBModuleInstance;
import com.brivovio.szj.embeded.AdManager;
import com.brivovio.szj.embeded.AdView;
import com.brivovio.szj.embeded.AdvWebView;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lorlerio.db.DBOpenHelper;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

/**
 * The app from its launcher: the main screen, each diary's list, write and show screens, sharing.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DriftingBottleTest.ShadowSmsParts.class)
public class DriftingBottleTest {
	private static final String[] TABLES = { "happy", "sad", "grievance", "makefriend" };
	private static final Class[] LISTS = { HappyListAct.class, SadListAct.class,
			GrievanceListAct.class, MakeFriendListAct.class };
	private static final Class[] WRITES = { HappyAct.class, SadAct.class, GrievanceAct.class,
			MakeFriendAct.class };
	/**
	 * For each diary, the list background drawable comes first and the title drawable second; they
	 * are checked against listbc and showlistname.
	 */
	private static final int[][] ART = { { R.drawable.haplistbc, R.drawable.happytm },
			{ R.drawable.sadlistbc, R.drawable.sadtm }, { R.drawable.grilistbc, R.drawable.gritm },
			{ R.drawable.mklistbc, R.drawable.mktm } };

	private final ShadowLooper main = shadowOf(Looper.getMainLooper());

	@Before
	public void setUp() throws Exception {
		TestSdk.reset();
		// mModule would otherwise keep the previous test's module in the static singleton and make
		// initAd return early.
		Field module = AdManager.class.getDeclaredField("mModule");
		module.setAccessible(true);
		module.set(AdManager.AD_MANAGER, null);
	}

	private static <T extends Activity> T launch(Class<T> act, Intent intent) {
		return Robolectric.buildActivity(act, intent).setup().get();
	}

	private static <T extends Activity> T launch(Class<T> act) {
		return launch(act, null);
	}

	private static void store(String table, String content) {
		// Each call opens and closes its own connection, so the row is written before a screen
		// reads the table.
		SQLiteDatabase db = new DBOpenHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
		// Fixed date and time strings let rows and show screens be compared exactly.
		db.execSQL("insert into driftingbottle_" + table + " (date,time,content) values (?,?,?)",
				new Object[] { "2026年12月17日 (四)", "12 : 00 : 00", content });
		db.close();
	}

	private static List<String> contents(String table) {
		List<String> list = new ArrayList<String>();
		SQLiteDatabase db = new DBOpenHelper(RuntimeEnvironment.getApplication()).getReadableDatabase();
		Cursor cursor = db.rawQuery("select content from driftingbottle_" + table, null);
		while (cursor.moveToNext()) {
			list.add(cursor.getString(0));
		}
		cursor.close();
		db.close();
		return list;
	}

	private static Intent next(Activity activity) {
		// getNextStartedActivity takes the intent off the queue, so each call sees the next
		// navigation.
		return shadowOf(activity).getNextStartedActivity();
	}

	private static void assertOpens(Class expected, Activity activity) {
		assertEquals(expected.getName(), next(activity).getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}

	private static void menu(Activity activity, String title) {
		RoboMenu menu = new RoboMenu(activity);
		// The activity builds its options menu into a RoboMenu, then the item is clicked by title.
		// The title must match a menu item.
		activity.onCreateOptionsMenu(menu);
		((RoboMenuItem) menu.findMenuItem(title)).click();
	}

	private static void back(Activity activity) {
		// onKeyDown must report the back key as handled.
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK,
				new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	@Test
	public void theLauncherShowsTheFourDiariesAndAnAd() throws Exception {
		android.app.Application app = RuntimeEnvironment.getApplication();
		// Resolving the launcher intent confirms that the manifest launches DriftingBottleAct.
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertEquals(DriftingBottleAct.class.getName(), launch.getComponent().getClassName());
		int[] buttons = { R.id.happiness, R.id.sad, R.id.grievance, R.id.makefriend };
		String[] names = { "开心", "伤心", "抱怨", "交友" };
		for (int i = 0; i < 4; i++) {
			// A fresh main screen is needed for each button, because each click finishes the
			// activity.
			Activity activity = launch(DriftingBottleAct.class, launch);
			assertEquals(names[i], text(activity, buttons[i]));
			activity.findViewById(buttons[i]).performClick();
			assertOpens(LISTS[i], activity);
		}

		Activity activity = launch(DriftingBottleAct.class, launch);
		TestSdk.showWindow(activity);
		TestSdk.storeTask(DBModuleInstance.getInstance(), "t1", 5);
		// Ten seconds covers the SDK's first failed try and the 10 s retry that finds t1.
		main.idleFor(Duration.ofSeconds(10));
		AdView ad = (AdView) activity.findViewById(R.id.adview_ids);
		assertEquals(View.VISIBLE, ((AdvWebView) ad.getChildAt(0)).getVisibility());
	}

	@Test
	public void theNextScreensAdViewOutlivesThePreviousScreensOne() throws Exception {
		// Ad requests go to the test server's /none path before either screen starts.
		ModuleConfig.REQUESTADV_URL = TestSdk.server().getHost() + "/none";
		ActivityController<HappyListAct> happy = Robolectric.buildActivity(HappyListAct.class).setup();
		Activity sad = launch(SadListAct.class);
		TestSdk.showWindow(sad);
		// The first screen is destroyed after the second has been shown, and the second screen's
		// AdView must still receive an ad.
		happy.pause().stop().destroy();
		TestSdk.storeTask(DBModuleInstance.getInstance(), "t1", 5);
		main.idleFor(Duration.ofSeconds(10));
		assertTrue(((AdView) sad.findViewById(R.id.ad)).getChildCount() > 0);
	}

	@Test
	public void eachListShowsItsBottlesArtAndWayBack() {
		for (int i = 0; i < 4; i++) {
			// This content is 15 characters, longer than the row preview, which keeps ten and adds
			// the ellipsis; "short" is shown whole.
			store(TABLES[i], "0123456789abcde");
			store(TABLES[i], "short");
			Activity list = launch(LISTS[i]);
			ListView items = (ListView) list.findViewById(R.id.item_happy);
			assertEquals(2, items.getAdapter().getCount());
			View row = items.getAdapter().getView(0, null, items);
			assertEquals("0123456789……", ((TextView) row.findViewById(R.id.lv_cur_content)).getText());
			assertEquals("2026年12月17日 (四)", ((TextView) row.findViewById(R.id.lv_cur_date)).getText());
			row = items.getAdapter().getView(1, null, items);
			assertEquals("short", ((TextView) row.findViewById(R.id.lv_cur_content)).getText());
			assertEquals(ART[i][0], shadowOf(list.findViewById(R.id.listbc).getBackground()).getCreatedFromResId());
			assertEquals(ART[i][1], shadowOf(list.findViewById(R.id.showlistname).getBackground()).getCreatedFromResId());

			// Clicking row 1 opens ShowHappyAct for every diary and carries the content as an
			// extra.
			items.performItemClick(row, 1, 1);
			Intent show = next(list);
			assertEquals(ShowHappyAct.class.getName(), show.getComponent().getClassName());
			assertEquals("short", show.getStringExtra("content"));

			// Each navigation finishes the list, so a new one is launched before the next check.
			list = launch(LISTS[i]);
			list.findViewById(R.id.btn_addhappy).performClick();
			assertOpens(WRITES[i], list);
			list = launch(LISTS[i]);
			menu(list, "新建");
			assertOpens(WRITES[i], list);
			list = launch(LISTS[i]);
			back(list);
			assertOpens(DriftingBottleAct.class, list);
		}
	}

	@Test
	public void eachWriteScreenTicksAndStoresWhatIsNotBlank() throws Exception {
		for (int i = 0; i < 4; i++) {
			Activity write = launch(WRITES[i]);
			assertTrue(text(write, R.id.tv_cur_date).contains("年"));
			String time = text(write, R.id.tv_cur_time);
			// The sleep lets the wall clock move a second; idling the looper then runs the
			// screen's tick, so the time text changes.
			Thread.sleep(1000);
			main.idleFor(Duration.ofSeconds(1));
			assertNotEquals(time, text(write, R.id.tv_cur_time));

			type(write, R.id.et_notecontent, "saved " + i);
			menu(write, "保存");
			assertOpens(LISTS[i], write);
			write = launch(WRITES[i]);
			type(write, R.id.et_notecontent, "back " + i);
			back(write);
			assertOpens(LISTS[i], write);
			write = launch(WRITES[i]);
			// With blank text, back still returns to the list but stores nothing, so the table
			// keeps only the saved row and the backed-out row.
			type(write, R.id.et_notecontent, "   ");
			back(write);
			assertOpens(LISTS[i], write);
			write = launch(WRITES[i]);
			menu(write, "保存");
			assertEquals(List.of("saved " + i, "back " + i), contents(TABLES[i]));
		}
	}

	@Test
	public void theShowScreenEditsAndDeletesABottle() {
		store("happy", "first");
		Activity list = launch(HappyListAct.class);
		ListView items = (ListView) list.findViewById(R.id.item_happy);
		// A null view at position 0 is enough to open the first bottle.
		items.performItemClick(null, 0, 0);
		Intent show = next(list);

		Activity screen = launch(ShowHappyAct.class, show);
		assertEquals("2026年12月17日 (四)", text(screen, R.id.sc_cur_date));
		assertEquals("12 : 00 : 00", text(screen, R.id.sc_cur_time));
		assertEquals("first", text(screen, R.id.sc_notecontent));
		type(screen, R.id.sc_notecontent, "edited");
		menu(screen, "保存");
		assertOpens(HappyListAct.class, screen);
		assertEquals(List.of("edited"), contents("happy"));

		// Reusing the same intent opens the same bottle again, and pressing back with changed text
		// saves it.
		screen = launch(ShowHappyAct.class, show);
		type(screen, R.id.sc_notecontent, "again");
		back(screen);
		assertEquals(List.of("again"), contents("happy"));
		screen = launch(ShowHappyAct.class, show);
		// Backing out with blank content removes the bottle, as the empty table afterwards shows.
		type(screen, R.id.sc_notecontent, " ");
		back(screen);
		assertOpens(HappyListAct.class, screen);
		assertEquals(List.of(), contents("happy"));

		store("happy", "second");
		// showId 2 points the screen at the row that holds "second", which Delete then removes.
		show.putExtra("showId", 2);
		screen = launch(ShowHappyAct.class, show);
		menu(screen, "删除");
		assertOpens(HappyListAct.class, screen);
		assertEquals(List.of(), contents("happy"));

		// a sad bottle is edited and deleted in its own table, whatever the happy one holds
		store("happy", "happy 3");
		store("sad", "sad 1");
		list = launch(SadListAct.class);
		((ListView) list.findViewById(R.id.item_happy)).performItemClick(null, 0, 0);
		show = next(list);
		// ShowHappyAct also serves the sad list; the intent from SadListAct decides which table it
		// changes.
		screen = launch(ShowHappyAct.class, show);
		type(screen, R.id.sc_notecontent, "sad edited");
		back(screen);
		assertEquals(List.of("sad edited"), contents("sad"));
		screen = launch(ShowHappyAct.class, show);
		menu(screen, "删除");
		assertEquals(List.of(), contents("sad"));
		assertEquals(List.of("happy 3"), contents("happy"));
	}

	@Test
	public void deleteAllEmptiesTheDiary() {
		for (int i = 0; i < 4; i++) {
			store(TABLES[i], "one");
			store(TABLES[i], "two");
			Activity list = launch(LISTS[i]);
			// Deleting all reopens the same list rather than going back.
			menu(list, "删除所有");
			assertOpens(LISTS[i], list);
			assertEquals(List.of(), contents(TABLES[i]));
		}
	}

	/** 分享 -> 陌生人: the eleven boxes typed as given, then 发送 */
	private void shareToStranger(Activity activity, String digits) {
		menu(activity, "分享");
		// Item 1 of the share dialog is the stranger option; item 0 opens messaging.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		AlertDialog boxes = ShadowAlertDialog.getLatestAlertDialog();
		int[] ids = { R.id.num01, R.id.num02, R.id.num03, R.id.num04, R.id.num05, R.id.num06,
				R.id.num07, R.id.num08, R.id.num09, R.id.num10, R.id.num11 };
		// Only as many boxes as there are digits get filled; a space is trimmed to an empty box,
		// and the remaining boxes stay empty.
		for (int i = 0; i < digits.length(); i++) {
			((EditText) boxes.findViewById(ids[i])).setText(digits.substring(i, i + 1).trim());
		}
		boxes.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling lets work posted by the send run before the checks.
		main.idle();
	}

	private static String sentTo() {
		return shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getDestinationAddress();
	}

	/** the phone's SMS service splits long texts; Robolectric has none */
	@Implements(SmsManager.class)
	public static class ShadowSmsParts extends ShadowSmsManager {
		@Implementation
		protected ArrayList<String> divideMessage(String text) {
			ArrayList<String> parts = new ArrayList<String>();
			// The text is cut into 70-character parts, so 150 characters give 70, 70 and 10, and
			// an empty text gives an empty list.
			for (int i = 0; i < text.length(); i += 70) {
				parts.add(text.substring(i, Math.min(text.length(), i + 70)));
			}
			return parts;
		}
	}

	@Test
	public void sharingOpensMessagingOrTextsTheNumberInTheBoxes() {
		String prefix = "本消息来自Android应用程序<缘分漂流瓶>,内容如下：";
		for (int i = 0; i < 4; i++) {
			Activity write = launch(WRITES[i]);
			type(write, R.id.et_notecontent, "bottle " + i);
			menu(write, "分享");
			// Item 0 opens messaging with an empty smsto: address and the content as sms_body.
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
			Intent messaging = next(write);
			assertEquals(Intent.ACTION_SENDTO, messaging.getAction());
			assertEquals("smsto:", messaging.getDataString());
			assertEquals("bottle " + i, messaging.getStringExtra("sms_body"));

			shareToStranger(write, "13800138000");
			assertEquals("13800138000", sentTo());
			assertEquals(prefix + "bottle " + i,
					shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText());
			assertEquals("投向了：13800138000", ShadowToast.getTextOfLatestToast());
		}

		Activity write = launch(HappyAct.class);
		type(write, R.id.et_notecontent, "x".repeat(100));
		// With no digits typed, the number sent has 11 digits and starts with 13, 15 or 18.
		shareToStranger(write, "");
		assertTrue(sentTo(), sentTo().matches("1[358]\\d{9}"));
		// The 29-character prefix plus 100 x's makes 129 characters, split into 70 and 59, and the
		// last part sent is substring(70).
		assertEquals((prefix + "x".repeat(100)).substring(70),
				shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText());
		// A typed prefix of 17 is kept, and the number is filled out to 11 digits.
		shareToStranger(write, "17");
		assertTrue(sentTo(), sentTo().matches("17\\d{9}"));

		Intent show = new Intent().putExtra("content", "hi").putExtra("showId", 1);
		// From the show screen, a typed 184 is sent as a number starting 185, and 154 as one
		// starting 155.
		shareToStranger(launch(ShowHappyAct.class, show), "184");
		assertTrue(sentTo(), sentTo().startsWith("185"));
		shareToStranger(launch(ShowHappyAct.class, show), "154");
		assertTrue(sentTo(), sentTo().startsWith("155"));
	}
}
