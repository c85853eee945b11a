/*
 * Exercises the ad-control download, banner and interstitial choice, referrer handling and
 * analytics hits of an app started through AppHarness. Before the tests, the class starts a JDK
 * HttpServer that serves the control text and a PNG, plus an ExchangeServer, and points the
 * properties gamestore.base and valberix.url at them; it restores the earlier values afterwards.
 * Tests swap the served text through the control field and make the ad manager download it. They
 * then check the "ads" and "install" preferences, the logged control queries, the forms the
 * exchange received and the tracker's hits.
 */
package org.fenrenex.android.ad;

import static org.fenrenex.android.AppHarness.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.Tracker;
import com.sun.net.httpserver.HttpServer;

import net.valberix.exchange.server.ExchangeServer;

import org.fenrenex.android.AppConfig;
import org.fenrenex.android.AppHarness;
import org.fenrenex.android.R;
import org.fenrenex.android.analytics.Analytics;
import org.fenrenex.android.analytics.InstallReceiver;
import org.fenrenex.android.games.empire.BoardDriver;
import org.fenrenex.android.support.MainEventQueue;
import org.fenrenex.android.view.GameAlertDialog;
import org.fenrenex.games.empire.model.EmpireModel;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * Ads, analytics and install tracking of the started app. The ad-control file and the house-ad
 * image come from a small server of the test, the exchange is the Valberix stand-in; both listen
 * on free loopback ports.
 */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {

	/**
	 * InstallReceiver stores a referrer only when it comes with this broadcast action; the
	 * receiver test shows an intent with another action being ignored.
	 */
	static final String REFERRER = "com.android.vending.INSTALL_REFERRER";

	static HttpServer store;

	static ExchangeServer exchange;

	static String base;

	/** house2 shows the served image and opens a page of the store stand-in. */
	static String houseAd;

	/**
	 * Volatile because the server's handler thread reads it while configure swaps it on the test
	 * thread.
	 */
	static volatile String control;

	/** facebook-inter has no id and admob-inter2 fails: admob-inter is the one that loads. */
	static final String INTERSTITIALS = "interstitial-networks=facebook-inter,admob-inter2,admob-inter\nadmob-inter2.id=\nadmob-inter.id=unit-1\n";

	/**
	 * Appended on the server's handler thread and read on the test thread, so the list is
	 * synchronized. Each entry is the raw query string of one control download.
	 */
	static final List<String> controlQueries = Collections.synchronizedList(new ArrayList<String>());

	/** The addresses the build gave, put back for the tests that follow. */
	static String storeBase, exchangeBase;

	@BeforeClass
	public static void startServers() throws Exception {
		// The earlier values, or a loopback default when unset, are kept so that stopServers can
		// put them back.
		storeBase = System.getProperty("gamestore.base", "http://127.0.0.1:9");
		exchangeBase = System.getProperty("valberix.url", "http://127.0.0.1:9");
		serve(0);
		base = "http://127.0.0.1:" + store.getAddress().getPort();
		System.setProperty("gamestore.base", base);
		// Per-ad keys give the network and then its id, as in house2.promo.image. house2 weighs
		// 100, shows the served image and links to /promo, which the server answers with 404.
		houseAd = "house2.weight=100\nhouse2.id=promo\nhouse2.promo.image=" + base + "/house.png\nhouse2.promo.url=" + base + "/promo\n";
		control = "networks=house2\n" + houseAd;
		exchange = new ExchangeServer(0);
		System.setProperty("valberix.url", exchange.getUrl());
	}

	/**
	 * Binds on loopback at the given port, so the refresh test can restart the server at the port
	 * it had. The one handler serves the control text and the image, logs each control query, and
	 * answers 404 to every other path.
	 */
	static void serve(int port) throws IOException {
		store = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		store.createContext("/", request -> {
			String path = request.getRequestURI().getPath();
			byte[] body = new byte[0];
			int status = 404;
			if (path.equals("/store-doc/ad-control")) {
				controlQueries.add(request.getRequestURI().getQuery());
				body = control.getBytes("ISO-8859-1");
				status = 200;
			} else if (path.equals("/house.png")) {
				body = png();
				status = 200;
			}
			// A length of -1 tells HttpServer to send no body, as for a 404; a length of 0 would
			// mean a chunked body of any length.
			request.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
			try (OutputStream out = request.getResponseBody()) {
				out.write(body);
			}
		});
		store.start();
	}

	@AfterClass
	public static void stopServers() {
		store.stop(0);
		exchange.stop();
		System.setProperty("gamestore.base", storeBase);
		System.setProperty("valberix.url", exchangeBase);
	}

	/** The forms the exchange got for the method, oldest first. */
	static List<Map<String, String>> received(String method) {
		List<Map<String, String>> result = new ArrayList<Map<String, String>>();
		// Copies under the list's own monitor, so the matching forms come out oldest first; a form
		// with no "method" entry would throw here.
		synchronized (exchange.received) {
			for (Map<String, String> form : exchange.received)
				if (form.get("method").equals(method))
					result.add(form);
		}
		return result;
	}

	static byte[] png() throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// A blank image 32 pixels wide and 5 high; the house-ad test reads the 32 back from the
		// shown drawable.
		javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(32, 5, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", out);
		return out.toByteArray();
	}

	static SharedPreferences ads(AppHarness app) {
		SharedPreferences prefs = app.activity.getSharedPreferences("ads", Context.MODE_PRIVATE);
		// the app's own download at start has landed once the counters are written back
		waitUntil(() -> prefs.contains("lastInterstitial"));
		return prefs;
	}

	/** Serves the given ad-control text and downloads it as the app does. */
	static SharedPreferences configure(AppHarness app, String text) {
		// Waiting first keeps the app's own start download from landing later and overwriting the
		// configured text.
		SharedPreferences prefs = ads(app);
		String served = control;
		control = text;
		// run is called directly on the test thread, so the swapped text is downloaded and stored
		// before the default is put back for later downloads.
		app.activity.getGameApplication().getAdManager().run();
		control = served;
		return prefs;
	}

	static ViewGroup container(AppHarness app) {
		LinearLayout container = new LinearLayout(app.activity);
		// The 640 by 100 size is what the exchange test expects as w and h in the impression
		// request.
		app.activity.addContentView(container, new ViewGroup.LayoutParams(640, 100));
		return container;
	}

	@Test
	public void refreshStoresTheControlAndReportsStatsWithTheNextRequest() throws Exception {
		AppHarness app = new AppHarness().toSplash();
		SharedPreferences prefs = ads(app);
		assertEquals("house2", prefs.getString("networks", null));
		// The app's first download stored the default control and put game and version first in
		// its query.
		assertTrue(controlQueries.get(controlQueries.size() - 1).startsWith("game=empire&version=1.0.0&"));

		// a banner shown is a load: the next download reports it and clears it
		AdManager manager = app.activity.getGameApplication().getAdManager();
		manager.createSession(app.activity, container(app), "empire.main");
		waitUntil(() -> prefs.contains("house2.stats"));
		int asked = controlQueries.size();
		manager.refresh();
		// The stats value holds three count-x-number pairs; one banner shown makes the first pair
		// "1x". i is the id the app keeps in the same preferences.
		String reported = ".*&i=" + prefs.getLong("id", 0) + "&stats.house2=1x\\d+,0x0,0x0";
		// Only queries made after the refresh count, so the start download cannot match.
		waitUntil(() -> controlQueries.subList(asked, controlQueries.size()).stream().anyMatch(query -> query.matches(reported)));
		assertFalse(prefs.contains("house2.stats"));

		// without a server the stored settings stay
		store.stop(0);
		try {
			manager.run();
		} finally {
			serve(store.getAddress().getPort());
		}
		assertEquals("house2", prefs.getString("networks", null));
		assertEquals("promo", prefs.getString("house2.id", null));
	}

	@Test
	public void aHouseAdShowsItsImageOpensItsLinkAndAFailedNetworkGivesWay() {
		AppHarness app = new AppHarness().toSplash();
		// house weighs 100 against house2's 1, but house's image path answers 404, so a session
		// that picks house falls over to house2.
		SharedPreferences prefs = configure(app, houseAd + "networks=house,house2\nhouse.weight=100\nhouse2.weight=1\n"
				+ "house.id=old\nhouse.old.image=" + base + "/missing.png\nhouse.old.url=" + base + "/old\n");
		// Empire shows no banner of its own; the session is made here as GamePlayActivity.scheduleAd makes it
		assertFalse(AppConfig.shouldShowAds(app.activity));
		AdManager manager = app.activity.getGameApplication().getAdManager();
		ViewGroup container = container(app);
		// house, mostly picked first, fails to load its image; the session then shows house2
		AdSession session;
		int loads = 0;
		// Each pass makes a session and waits for house2's load count to reach the pass number:
		// "1x", then "2x". A pass where house2 was picked first has no failed house, so the loop
		// repeats until a session shows the fallback.
		do {
			String shown = ++loads + "x";
			session = manager.createSession(app.activity, container, "empire.main");
			waitUntil(() -> prefs.getString("house2.stats", "").startsWith(shown));
		} while (!session.getFailedNetworks().contains("house"));
		assertEquals("house2", session.getProvider().getPlacementId());
		ImageView view = (ImageView) container.getChildAt(0);
		assertEquals(32, view.getDrawable().getIntrinsicWidth());

		AppHarness.click(view);
		assertEquals(base + "/promo", shadowOf(app.activity).getNextStartedActivity().getDataString());
		// The click leaves the load count as it was and makes the third pair "1x".
		assertTrue(prefs.getString("house2.stats", null).matches(loads + "x\\d+,0x0,1x\\d+"));
	}

	@Test
	public void bannerSessionsPickByWeightAndDropSpentOrUnidentifiedNetworks() {
		AppHarness app = new AppHarness().toSplash();
		SharedPreferences prefs = configure(app, houseAd + "networks=house,house2,house3\nhouse.weight=0\nhouse.id=promo\n"
				+ "house.promo.image=" + base + "/house.png\nhouse.promo.url=" + base + "/promo\nhouse2.max=1\nhouse3.weight=100\n");
		AdManager manager = app.activity.getGameApplication().getAdManager();
		ViewGroup container = container(app);
		// weight 0 never wins and house3 has no id: house2 shows
		AdSession first = manager.createSession(app.activity, container, "empire.main");
		waitUntil(() -> prefs.contains("house2.stats"));
		assertEquals("house2", first.getProvider().getPlacementId());
		// after its one impression house2 is out, and nothing is left to show
		manager.destroySession(first);
		AdSession second = manager.createSession(app.activity, container, "empire.main");
		assertNull(second.getProvider());
	}

	@Test
	public void settingsGoFromTheMostToTheLeastSpecificKey() {
		AppHarness app = new AppHarness().toSplash();
		SharedPreferences prefs = configure(app, "k=1\nk.google=2\nk.empire=3\nk.empire.google=4\n");
		for (String key : new String[] { "k.empire.google", "k.empire", "k.google", "k" }) {
			// Each pass checks the most specific key left and then removes it. The lookup takes
			// the key with both qualifiers, then the game's key, then the other qualifier's key,
			// then the bare key. Once all are gone, the default "0" comes back.
			assertEquals(prefs.getString(key, null), AdManager.lookupSetting(prefs, "empire", "google", "k", "0"));
			prefs.edit().remove(key).commit();
		}
		assertEquals("0", AdManager.lookupSetting(prefs, "empire", "google", "k", "0"));
	}

	@Test
	public void aValberixBannerShowsTheExchangesImpressionAndReportsItsClick() {
		AppHarness app = new AppHarness().toSplash();
		// The id value "id=7,test" gives the impression request ai=7 and test=true.
		SharedPreferences prefs = configure(app, "networks=valberix\nvalberix.weight=100\nvalberix.id=id=7,test\n");
		ViewGroup container = container(app);
		app.activity.getGameApplication().getAdManager().createSession(app.activity, container, "empire.main");
		// laid out, the view asks the exchange for an impression of its size
		app.run(200);
		waitUntil(() -> prefs.contains("valberix.stats"));
		List<Map<String, String>> impressions = received("impression");
		Map<String, String> asked = impressions.get(impressions.size() - 1);
		assertEquals("7 640x100 true", asked.get("ai") + " " + asked.get("w") + "x" + asked.get("h") + " " + asked.get("test"));
		// The exchange's WebView sits inside the view that the session added to the container.
		WebView banner = (WebView) ((ViewGroup) container.getChildAt(0)).getChildAt(0);
		String html = shadowOf(banner).getLastLoadData().data;
		// a data URL cuts the page at a bare '#', so the banner's colour must come escaped
		assertTrue(html.contains(">Test ad ") && html.contains("background:%23203a60;") && !html.contains("#"));

		long now = SystemClock.uptimeMillis();
		banner.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 20, 20, 0));
		banner.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 20, 20, 0));
		app.run(500);
		waitUntil(() -> !received("click").isEmpty());
		Map<String, String> click = received("click").get(0);
		int shown = impressions.size();
		// The click form names the ad by the number of impressions the exchange had received, and
		// i as "imp-<n>-7". With one impression it reads "1 imp-1-7", and the opened target
		// carries the same ad number.
		assertEquals(shown + " imp-" + shown + "-7", click.get("ad") + " " + click.get("i"));
		assertEquals(exchange.getUrl() + "/target?ad=" + shown, shadowOf(app.activity).getNextStartedActivity().getDataString());
		assertTrue(prefs.getString("valberix.stats", null).matches(".*,1x\\d+"));
	}

	@Test
	public void aValberixReferrerReportsTheInstallAndIsForwardedToTheInstallReceiver() throws Exception {
		AppHarness app = new AppHarness().toSplash();
		SharedPreferences install = app.activity.getSharedPreferences("install", Context.MODE_PRIVATE);
		assertEquals("1.0.0 1", install.getString("first-version", null) + " " + install.getInt("first-version-code", 0));
		String referrer = "utm_source=valberix&utm_medium=img-320x50&utm_term=5:com.other.app:2.1:com.ref.app&utm_content=imp-3-7&utm_campaign=9";
		// The referrer extra is URL-encoded, so the receiver decodes it before splitting it.
		app.activity.sendBroadcast(new Intent(REFERRER).putExtra("referrer", URLEncoder.encode(referrer, "UTF-8")));
		waitUntil(() -> !received("install").isEmpty());
		Map<String, String> sent = received("install").get(0);
		// utm_term splits at colons into ai, sa, sv and l. utm_medium "img-320x50" gives w 320 and
		// h 50, utm_content becomes i and utm_campaign becomes ad.
		assertEquals("5 com.other.app 2.1 9 imp-3-7 com.ref.app 320x50 i", sent.get("ai") + " " + sent.get("sa") + " " + sent.get("sv") + " "
				+ sent.get("ad") + " " + sent.get("i") + " " + sent.get("l") + " " + sent.get("w") + "x" + sent.get("h") + " " + sent.get("tp"));
		// The parts are also stored in the install preferences, with fresh set true.
		assertEquals("valberix 9 true", install.getString("utm_source", null) + " " + install.getString("utm_campaign", null) + " " + install.getBoolean("fresh", false));
	}

	@Test
	public void theInstallReceiverTakesOnlyReferrersAndStoresBarePartsAsTrue() {
		Context context = RuntimeEnvironment.getApplication();
		SharedPreferences install = context.getSharedPreferences("install", Context.MODE_PRIVATE);
		new InstallReceiver().onReceive(context, new Intent("other").putExtra("referrer", "a=1"));
		assertFalse(install.contains("a"));
		// Decoded, the text is "a=1&flag&=x&b==2". b keeps "=2", everything after its first '='.
		// "flag" and "=x", which has nothing before its '=', are stored whole with "TRUE".
		new InstallReceiver().onReceive(context, new Intent(REFERRER).putExtra("referrer", "a%3D1%26flag%26%3Dx%26b%3D%3D2"));
		assertEquals("1 TRUE TRUE =2", install.getString("a", null) + " " + install.getString("flag", null) + " "
				+ install.getString("=x", null) + " " + install.getString("b", null));
	}

	@Test
	public void analyticsTracksScreensEventsAndPurchasesButNotOnAnEmulatorOrInAScenario() {
		// the app made for the test has sent its start
		int from = Tracker.HITS.size() - 2;
		AppHarness app = new AppHarness().toSplash().newGame();
		View menu = app.activity.findViewById(R.id.g4a_menuToggle);
		AppHarness.click(menu);
		Analytics.trackPurchase("gold");
		// The menu click and the purchase each add an event. The purchase also appears as a hit
		// marked fixed, with the game's name in its label.
		assertEquals("[start, fixed start-empire, EmpireSplashDialog, GameSettings, ui/menu/open, shop/purchase/gold, fixed shop/purchase/empire-gold]",
				hits(from).toString());

		int sent = Tracker.HITS.size();
		String product = Build.PRODUCT;
		// With Build.PRODUCT "sdk", the click sends nothing. The field is put back at once so that
		// later code sees the real value.
		ReflectionHelpers.setStaticField(Build.class, "PRODUCT", "sdk");
		AppHarness.click(menu);
		ReflectionHelpers.setStaticField(Build.class, "PRODUCT", product);
		// Test mode also suppresses the click and the purchase; it is reset before the hit count
		// is compared.
		AppConfig.testMode = true;
		AppHarness.click(menu);
		Analytics.trackPurchase("gold");
		AppConfig.testMode = false;
		assertEquals(sent, Tracker.HITS.size());
	}

	/** Hits from the index on: screens by name, events as category/action/label. */
	static List<String> hits(int from) {
		List<String> result = new ArrayList<String>();
		for (Map<String, String> hit : Tracker.HITS.subList(from, Tracker.HITS.size()))
			result.add((hit.get("&tid").equals("UA-00000000-0") ? "fixed " : "")
					+ (hit.get("&t").equals("event") ? hit.get("&ec") + "/" + hit.get("&ea") + "/" + hit.get("&el") : hit.get("&cd")));
		return result;
	}

	@Test
	public void interstitialsAtEndTurnFromTurnNinePauseTheGameWhileOpen() {
		BoardDriver d = new BoardDriver(new AppHarness().toSplash().newGame());
		// none configured: from turn 9 on nothing shows and play goes on
		while (round(d) < 10)
			endTurn(d);
		assertNull(AppHarness.showing(Dialog.class));

		configure(d.app, INTERSTITIALS + "max-interstitials=2\nmin-interstitial-interval=60000\n");
		// this end turn loads one, the next shows it
		endTurn(d);
		d.click("endTurnButton");
		Dialog ad = AppHarness.showing(Dialog.class);
		assertEquals("Ad", ((TextView) ((ViewGroup) ad.findViewById(android.R.id.content)).getChildAt(0)).getText());
		// A task queued while the ad is open does not run in 1000 ms of app time. It runs once the
		// dismissal has been idled, so the open dialog holds back the game's queue.
		MainEventQueue queue = (MainEventQueue) d.app.activity.getGameApplication().getGameRunner().getTaskQueue();
		boolean[] ran = new boolean[1];
		queue.execute(() -> ran[0] = true);
		d.app.run(1000);
		assertFalse(ran[0]);
		ad.dismiss();
		AppHarness.idle();
		assertTrue(ran[0]);
	}

	@Test
	public void interstitialsKeepToTheirIntervalAndCountAndFallBackInTheirOrder() {
		AppHarness app = new AppHarness().toSplash().newGame();
		AdManager manager = app.activity.getGameApplication().getAdManager();
		// admob-inter2's empty id fails to load: admob-inter's ad shows
		configure(app, INTERSTITIALS + "max-interstitials=2\nmin-interstitial-interval=60000\n");
		// The first request shows, after falling back to the network that has an id; the second is
		// refused by the 60 s interval.
		assertTrue(shows(app, manager));
		assertFalse(shows(app, manager));
		configure(app, INTERSTITIALS + "max-interstitials=2\nmin-interstitial-interval=0\n");
		// With an interval of 0, one more shows; then max-interstitials=2 refuses the next, since
		// two have shown.
		assertTrue(shows(app, manager));
		assertFalse(shows(app, manager));
	}

	/** Asks for an interstitial and shows it if one is ready; true when one showed (it is closed). */
	static boolean shows(AppHarness app, AdManager manager) {
		// showInterstitial asks for one, idling lets the request run, and displayInterstitial
		// shows it only when it is ready.
		manager.showInterstitial(app.activity);
		AppHarness.idle();
		manager.displayInterstitial();
		Dialog ad = AppHarness.showing(Dialog.class);
		if (ad != null) {
			// The ad is closed at once, so the next call starts with no dialog showing.
			ad.dismiss();
			AppHarness.idle();
		}
		return ad != null;
	}

	static int round(BoardDriver d) {
		// Reads the board's private model field by reflection to get the round count.
		return BoardDriver.<EmpireModel>get(d.board(), "model").getStageCounter().getRoundCount();
	}

	/** Ends the turn, past the warning about idle units, and waits for the next. */
	static void endTurn(BoardDriver d) {
		int round = round(d);
		d.click("endTurnButton");
		GameAlertDialog warning = AppHarness.showing(GameAlertDialog.class);
		if (warning != null)
			AppHarness.click(warning.findViewById(R.id.g4a_dialogButton0));
		// Runs 500 ms of app time per pass and fails after 100 passes if the round has not
		// changed.
		for (int i = 0; round(d) == round; i++) {
			assertTrue("turn " + round + " does not end", i < 100);
			d.app.run(500);
		}
	}
}
