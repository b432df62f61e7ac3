/*
 * Launches whichever activity the manifest names as launcher and prints the visible view tree. It
 * then moves the main looper forward one simulated second at a time, up to 60 times, until a
 * visible AdvWebView appears, and prints the tree again. Printing walks the decor view depth first
 * and indents each level by two spaces. A shown ad is printed from its local page file with the
 * tags removed.
 */
package org.lorlerio.DriftingBottle;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brivovio.mainmodule.android.TestSdk;
import com.brivovio.szj.embeded.AdView;
import com.brivovio.szj.embeded.AdvWebView;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app the way Android does, under Robolectric: the manifest's launcher activity, shown
 * in its window; prints what the screen shows, then again once the ad has arrived. Run by start.sh
 * (not a test: its name keeps it out of the test runs).
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// The class is loaded by the launcher component's name, so this does not name
		// DriftingBottleAct itself.
		Activity activity = Robolectric.buildActivity(Class.forName(launch.getComponent()
				.getClassName()).asSubclass(Activity.class), launch).setup().get();
		TestSdk.showWindow(activity);
		print(activity);
		// Each round idles one simulated second and sleeps 250 ms of real time so work outside the
		// looper can progress. The loop ends early once adShown is true.
		for (int second = 0; second < 60 && !adShown(activity.getWindow().getDecorView()); second++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			Thread.sleep(250);
		}
		print(activity);
	}

	private static boolean adShown(View view) {
		// An AdvWebView counts only when it is visible, and its own children are not searched. A
		// hidden one does not stop the search of its sibling views.
		if (view instanceof AdvWebView) {
			return view.getVisibility() == View.VISIBLE;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				if (adShown(((ViewGroup) view).getChildAt(i))) {
					return true;
				}
			}
		}
		return false;
	}

	private static void print(Activity activity) throws Exception {
		System.out.println("==== " + activity.getTitle() + " (" + activity.getLocalClassName() + ") ====");
		print(activity.getWindow().getDecorView(), "");
	}

	private static void print(View view, String indent) throws Exception {
		if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
			System.out.println(indent + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
		} else if (view instanceof AdView) {
			// An AdView prints its laid-out size and notes when it has no child yet; its children
			// are still walked below.
			System.out.println(indent + "AdView " + view.getWidth() + "x" + view.getHeight() + ":"
					+ (((AdView) view).getChildCount() == 0 ? " (no ad yet)" : ""));
		} else if (view instanceof AdvWebView && view.getVisibility() == View.VISIBLE) {
			String url = shadowOf((AdvWebView) view).getLastLoadedUrl();
			String page = new String(Files.readAllBytes(Paths.get(url.replace("file://", ""))), StandardCharsets.UTF_8);
			System.out.println(indent + "ad " + ((AdvWebView) view).getTid() + " [" + page.replaceAll("<[^>]*>", "")
					+ "] from " + url);
		}
		// An AdvWebView's children are skipped, because its content has already been printed from
		// the page file.
		if (view instanceof ViewGroup && !(view instanceof AdvWebView)) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i), indent + "  ");
			}
		}
	}
}
