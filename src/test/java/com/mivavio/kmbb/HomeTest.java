/*
 * Robolectric tests of the home screen, run against the backend store that the AppTest base
 * exposes as backend.store(). Each test builds MainNewActivity or LoadingActivity and then checks
 * views, started activities or started services. Tests that need different server data (no
 * adverts, a newer app version, a reordered seed file) change the store before building the
 * screen, because the screen reads that data while it is being set up. The helpers home(),
 * findGrid and shownBadges build a settled screen, find the category grid and count the badges
 * shown on the me tab.
 */
package com.mivavio.kmbb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.mivavio.kmbb.Service.GetOrderService;
import com.mivavio.kmbb.Service.UpdateService;
import com.mivavio.kmbb.activity.LoadingActivity;
import com.mivavio.kmbb.activity.LoginAndRegditActivity;
import com.mivavio.kmbb.activity.MainNewActivity;
import com.mivavio.kmbb.activity.ServiceNewActivity;
import com.mivavio.kmbb.activity.me.MeActivity;
import com.mivavio.kmbb.activity.mes.MeSActivity;
import com.mivavio.kmbb.activity.service.mys.S2_WebViewActivity;

import com.readystatesoftware.viewbadger.BadgeView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class HomeTest extends AppTest {

	/**
	 * Each call builds a new, fully set-up instance and calls settle() before returning it. The
	 * version test depends on this: it calls home() three times so the check runs again after each
	 * change to the store.
	 */
	private MainNewActivity home() {
		MainNewActivity home = Robolectric.buildActivity(MainNewActivity.class).setup().get();
		settle();
		return home;
	}

	@Test
	public void startsOnTheHomeScreen() throws Exception {
		LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		// With nobody signed in, the loading screen must not start any service.
		assertNull(shadowOf(app).getNextStartedService());
		// Moves the main looper clock on by two seconds so that delayed work posted during setup
		// can run; follow() on the next line relies on it to find the home screen.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		MainNewActivity home = follow(loading, MainNewActivity.class);
		assertTrue(loading.isFinishing());
		assertEquals("地区", ((TextView) home.findViewById(R.id.MAIN_local)).getText().toString());
		assertEquals(View.VISIBLE, home.findViewById(R.id.MAIN_login).getVisibility());
	}

	@Test
	public void startsOrderPollingForASignedInProvider() {
		// Signing in with the provider account before the loading screen is built is what makes
		// that screen start GetOrderService, which is checked as the first started service.
		signIn("13900000002", "123456");
		Robolectric.buildActivity(LoadingActivity.class).setup();
		Intent service = shadowOf(app).getNextStartedService();
		assertEquals(GetOrderService.class.getName(), service.getComponent().getClassName());
	}

	@Test
	public void categoryTilesShowAndOpenTheirServices() {
		MainNewActivity home = home();
		// Finds the category page by its item count of 8, searching the pager's view tree depth
		// first, not by a view id.
		GridView tiles = findGrid((ViewGroup) home.findViewById(R.id.MAIN_viewPager1), 8);
		assertEquals("家居保洁", ((TextView) tiles.getChildAt(0).findViewById(R.id.text)).getText().toString());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// Clicking position 1 must pass that tile's category id (11) and its name to
		// ServiceNewActivity.
		tiles.performItemClick(tiles.getChildAt(1), 1, 1);
		Intent intent = shadowOf(home).getNextStartedActivity();
		assertEquals(ServiceNewActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(11, intent.getIntExtra("workCate", 0));
		assertEquals("家电维修", intent.getStringExtra("workCate_name"));
	}

	@Test
	public void advertsComeFromTheServer() {
		MainNewActivity home = home();
		ViewPager adverts = (ViewPager) home.findViewById(R.id.adv_pager);
		// The pager must hold exactly as many pages as the store has adverts, and that data must
		// set the lucky-draw flag on the application.
		assertEquals(backend.store().adverts().size(), adverts.getAdapter().getCount());
		assertTrue(app.getIsLuckDraw());
		adverts.getChildAt(0).performClick();
		Intent intent = shadowOf(home).getNextStartedActivity();
		assertEquals(S2_WebViewActivity.class.getName(), intent.getComponent().getClassName());
		// The advert's link is expected to point at the local backend, so the prefix is built from
		// its port.
		assertTrue(intent.getStringExtra("mainUrl").startsWith("http://127.0.0.1:" + backend.port() + "/service/"));
	}

	@Test
	public void withoutServerAdvertsTheBundledPicturesShow() {
		// With no server adverts the pager falls back to three bundled pictures.
		backend.store().clearAdverts();
		ViewPager adverts = (ViewPager) home().findViewById(R.id.adv_pager);
		assertEquals(3, adverts.getAdapter().getCount());
	}

	@Test
	public void versionCheckPromptsOnlyForAForcedNewerVersion() {
		home();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		backend.store().setAppVersion("2.0", false);
		home();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		backend.store().setAppVersion("2.0", true);
		home();
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(prompt.isShowing());
		assertFalse(shadowOf((android.app.Dialog) prompt).isCancelable());
		// Accepting the prompt starts UpdateService with whichA 0 and records "2.0" as the server
		// version.
		prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
		Intent update = shadowOf(app).getNextStartedService();
		assertEquals(UpdateService.class.getName(), update.getComponent().getClassName());
		assertEquals(0, update.getIntExtra("whichA", -1));
		assertEquals("2.0", app.getServerVersion());
	}

	@Test
	public void meTabOpensSignInOrTheMemberPage() {
		MainNewActivity home = home();
		// The same tab button is pressed on the same screen three times, and it decides at each
		// click who is signed in: nobody leads to sign-in, the customer account leads to
		// MeActivity and the provider account leads to MeSActivity.
		click(home.findViewById(R.id.B_ImageButtond3));
		assertEquals(LoginAndRegditActivity.class.getName(),
				shadowOf(home).getNextStartedActivity().getComponent().getClassName());

		signIn("13800000001", "123456");
		click(home.findViewById(R.id.B_ImageButtond3));
		assertEquals(MeActivity.class.getName(),
				shadowOf(home).getNextStartedActivity().getComponent().getClassName());

		signIn("13900000002", "123456");
		click(home.findViewById(R.id.B_ImageButtond3));
		assertEquals(MeSActivity.class.getName(),
				shadowOf(home).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void theLuckyDrawAdvertMarksTheMeTabWhereverItIsListed() throws Exception {
		JSONObject seed = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/server/seed.json")), "UTF-8"));
		JSONArray ads = seed.getJSONArray("adverts");
		// Rewrites the seed's adverts in the order third, first, second, writes them to a
		// temporary file and loads that file, so the adverts sit in a different order from the
		// stock seed; exactly one badge must still show.
		seed.put("adverts", new JSONArray().put(ads.get(2)).put(ads.get(0)).put(ads.get(1)));
		File file = File.createTempFile("seed", ".json");
		file.deleteOnExit();
		Files.write(file.toPath(), seed.toString().getBytes("UTF-8"));
		backend.store().load(file);
		MainNewActivity home = home();
		assertTrue(app.getIsLuckDraw());
		assertEquals(1, shownBadges(home));
		// Opening the me tab must hide the badge again.
		home.B_ImageButtond3(null);
		assertEquals(0, shownBadges(home));
	}

	/** The advert badges shown on the "me" tab. */
	private static int shownBadges(MainNewActivity home) {
		// Counts the BadgeView siblings of the me-tab button that are visible and whose text is a
		// single space. A hidden badge, or a visible one showing "3", is not counted.
		ViewGroup holder = (ViewGroup) home.findViewById(R.id.B_ImageButtond3).getParent();
		int shown = 0;
		for (int i = 0; i < holder.getChildCount(); i++) {
			View child = holder.getChildAt(i);
			if (child instanceof BadgeView && child.getVisibility() == View.VISIBLE
					&& ((BadgeView) child).getText().toString().equals(" ")) {
				shown++;
			}
		}
		return shown;
	}

	@Test
	public void aClosedHomeScreenStopsItsAdvertCarousel() throws Exception {
		// Snapshots the live threads before the build, so that only threads started by the screen
		// are considered below.
		Set<Thread> before = new HashSet<Thread>(Thread.getAllStackTraces().keySet());
		ActivityController<MainNewActivity> home = Robolectric.buildActivity(MainNewActivity.class).setup();
		settle();
		List<Thread> carousel = new ArrayList<Thread>();
		// Polls up to 20 times, 50 ms apart (about one second), for new threads that have any
		// stack frame whose class name starts with MainNewActivity's name, which includes its
		// inner and anonymous classes.
		for (int tries = 0; tries < 20 && carousel.isEmpty(); tries++) {
			Thread.sleep(50);
			for (Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet()) {
				for (StackTraceElement frame : t.getValue()) {
					if (!before.contains(t.getKey()) && frame.getClassName().startsWith(MainNewActivity.class.getName())
							&& !carousel.contains(t.getKey())) {
						carousel.add(t.getKey());
					}
				}
			}
		}
		// Exactly one such thread must exist. After the screen is destroyed it must end within 5
		// seconds.
		assertEquals(1, carousel.size());
		home.pause().stop().destroy();
		carousel.get(0).join(5000);
		assertFalse(carousel.get(0).isAlive());
	}

	/**
	 * Depth-first search for the first GridView whose adapter holds count items; returns null if
	 * there is none. A GridView with a different count is still searched inside, because it is
	 * also a ViewGroup.
	 */
	private static GridView findGrid(ViewGroup parent, int count) {
		for (int i = 0; i < parent.getChildCount(); i++) {
			View child = parent.getChildAt(i);
			if (child instanceof GridView && ((GridView) child).getAdapter().getCount() == count) {
				return (GridView) child;
			}
			if (child instanceof ViewGroup) {
				GridView found = findGrid((ViewGroup) child, count);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
