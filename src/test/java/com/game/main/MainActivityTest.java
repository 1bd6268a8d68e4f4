/*
 * Robolectric tests that drive MainActivity against a local WkServer serving campaigns per
 * package. Each test edits the server's campaigns, starts a fresh activity, then polls with await
 * until the icon's background or visibility shows the expected outcome. Taps go through the icon's
 * parent view, and the started intents and the opens recorded by the server are checked.
 */
package com.game.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.callevex.floaticon.FloatIcon;
import com.callevex.floaticon.LogUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import wk.WkServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	/**
	 * Opaque ARGB colours that showing compares with the icon bitmap's pixel at (48, 48).
	 */
	private static final int RED = 0xFFE53935, BLUE = 0xFF1E88E5, GREEN = 0xFF43A047;
	/**
	 * Today as eight digits, year then month then day, matching the date part of the count keys
	 * written to the floaticon preferences.
	 */
	private static final String TODAY = new SimpleDateFormat("yyyyMMdd").format(new Date());

	private WkServer server;
	private MainActivity activity;
	private View icon;

	@Before
	public void startServer() throws Exception {
		server = new WkServer();
		// Set before any activity starts, so FloatIcon's requests go to this test's server on its
		// random port.
		FloatIcon.baseUrl = server.baseUrl();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	private void start() {
		activity = Robolectric.setupActivity(MainActivity.class);
		// Looks the view up by resource name, so the test does not need the app's generated R
		// class.
		icon = activity.findViewById(id("id", "id_float_icon"));
	}

	/** Serves the given entries for this app, then starts it. */
	private void start(boolean log, String... entries) throws Exception {
		JSONArray data = new JSONArray();
		for (String entry : entries) {
			// Single quotes become double quotes so the compact entry strings parse as JSON; a
			// value therefore cannot contain an apostrophe.
			data.put(new JSONObject(entry.replace('\'', '"')));
		}
		// Replaces this package's campaign, which the server reads again on each icon request, so
		// a later start sees the new entries.
		server.campaigns.put("com.game.main", new JSONObject().put("log", log).put("data", data));
		start();
	}

	/**
	 * Each entry allows clickN 0 and showN 9; the counts test writes stored counts of 1 and 10
	 * against these limits.
	 */
	private static String entry(int id, int openType, String icon, String url) {
		return "{'id':" + id + ",'clickN':0,'showN':9,'openType':" + openType + ",'icon':'" + icon
				+ "','url':'" + url + "','userName':'gh_1','wxId':'wx1'}";
	}

	private int id(String type, String name) {
		return activity.getResources().getIdentifier(name, type, activity.getPackageName());
	}

	private boolean showing(int color) {
		return icon.getBackground() instanceof BitmapDrawable
				&& ((BitmapDrawable) icon.getBackground()).getBitmap().getPixel(48, 48) == color;
	}

	private boolean hidden() {
		// The icon's grandparent is the view whose visibility the hide case sets to GONE.
		return ((View) icon.getParent().getParent()).getVisibility() == View.GONE;
	}

	private static void await(BooleanSupplier condition) throws InterruptedException {
		// At most 400 tries of 25 ms, about 10 seconds; idling the main looper runs callbacks
		// posted from background work, and the final assert fails the test if the condition never
		// held.
		for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(condition.getAsBoolean());
	}

	private Intent tap() {
		((View) icon.getParent()).performClick();
		// Null when the tap started no activity.
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void startShowsTheFloatIconWithItsDefaultArt() {
		server.stop(); // no campaign can replace the default art
		start();
		// With no server answer the background stays the one created from drawable yy_float_icon.
		assertEquals(id("drawable", "yy_float_icon"), shadowOf(icon.getBackground()).getCreatedFromResId());
		assertTrue(icon.isShown());
	}

	@Test
	public void showsTheImageOfTheFirstCampaign() throws Exception {
		start();
		await(() -> showing(RED));
	}

	@Test
	public void noCampaignForThePackageHidesTheIcon() throws Exception {
		server.campaigns.remove("com.game.main");
		start();
		await(this::hidden);
	}

	@Test
	public void theLogFlagSwitchesLogging() throws Exception {
		start(false, entry(1, 0, "icon_red.png", "https://www.example.com/"));
		await(() -> !LogUtil.enabled);
		// A second start builds a new activity, so the flag from the new answer must switch
		// logging back on.
		start(true, entry(1, 0, "icon_red.png", "https://www.example.com/"));
		await(() -> LogUtil.enabled);
	}

	@Test
	public void entriesOverTodaysCountsArePassedOverAndNoneLeftHides() throws Exception {
		// Entry 1 has 1 click today against clickN 0 and entry 2 has 10 shows against showN 9, so
		// only entry 3, green, is expected.
		RuntimeEnvironment.getApplication().getSharedPreferences("floaticon", 0).edit()
				.putInt("clickN_" + TODAY + "1", 1).putInt("showN_" + TODAY + "2", 10).commit();
		start(true, entry(1, 0, "icon_red.png", "a"), entry(2, 0, "icon_blue.png", "b"),
				entry(3, 0, "icon_green.png", "c"));
		await(() -> showing(GREEN));
		// With entry 3 gone both remaining entries are over their counts and the icon must hide.
		start(true, entry(1, 0, "icon_red.png", "a"), entry(2, 0, "icon_blue.png", "b"));
		await(this::hidden);
	}

	@Test
	public void aWeChatEntryIsShownOnlyWithWeChatInstalled() throws Exception {
		// Without com.tencent.mm installed the openType 3 entry is skipped, so entry 2, blue,
		// shows.
		start(true, entry(1, 3, "icon_red.png", "pages/index?x=1"), entry(2, 0, "icon_blue.png", "b"));
		await(() -> showing(BLUE));
		start(true, entry(1, 3, "icon_red.png", "pages/index?x=1"));
		await(this::hidden);
		PackageInfo weChat = new PackageInfo();
		weChat.packageName = "com.tencent.mm";
		// Registers com.tencent.mm with the shadow package manager so a package lookup now finds
		// it and entry 1 becomes eligible.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(weChat);
		start(true, entry(1, 3, "icon_red.png", "pages/index?x=1"), entry(2, 0, "icon_blue.png", "b"));
		await(() -> showing(RED));
	}

	@Test
	public void tapOpensTheBrowserReportsTheOpenAndMovesOn() throws Exception {
		start();
		await(() -> showing(RED));
		Intent opened = tap();
		assertEquals(BrowserActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals("https://www.example.com/", opened.getDataString());
		// The open of id 1 must be reported and the icon must move on to entry 2.
		await(() -> server.opens.contains("1") && showing(BLUE));
	}

	@Test
	public void browserLoadsTheUrlOfItsIntent() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), BrowserActivity.class)
				.setData(Uri.parse("https://www.example.com/page"));
		BrowserActivity browser = Robolectric.buildActivity(BrowserActivity.class, intent).setup().get();
		// setContentView puts the WebView as the first child of the content frame.
		WebView webView = (WebView) ((ViewGroup) browser.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("https://www.example.com/page", shadowOf(webView).getLastLoadedUrl());
	}

	@Test
	public void otherOpenTypesViewTheirUrlOrRunTheNamedApp() throws Exception {
		ComponentName game = new ComponentName("com.other.game", "com.other.game.Main");
		ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		packages.addActivityIfNotPresent(game);
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		packages.addIntentFilterForActivity(game, launcher);
		// openTypes 1 and 2 are expected to view their URL, and type 5 to launch the app named in
		// the URL; com.other.game gets a launcher activity above, com.absent.app does not.
		start(true, entry(1, 1, "icon_red.png", "tel:10086"), entry(2, 2, "icon_blue.png", "sms:10086"),
				entry(3, 5, "icon_green.png", "com.absent.app"), entry(4, 5, "icon_red.png", "com.other.game"));
		await(() -> showing(RED));
		Intent call = tap();
		assertEquals(Intent.ACTION_VIEW + " tel:10086", call.getAction() + " " + call.getDataString());
		Intent sms = tap();
		assertEquals(Intent.ACTION_VIEW + " sms:10086", sms.getAction() + " " + sms.getDataString());
		// com.absent.app has no launch intent, so nothing starts.
		assertNull(tap());
		assertEquals(game, tap().getComponent());
		// All four opens are reported, the absent app included, and with none left the icon hides.
		await(() -> server.opens.size() == 4 && hidden());
	}
}
