/*
 * Tests the rating promo and the first-start disclaimer, driven by the stored number of plays.
 * plays writes "login-count" into the "login-prefs" preferences to fake how often the game was
 * played, and freshProcess clears AppConfig's static promoChecked so the next check acts as in a
 * new process. promoSchedule calls AppConfig.isPromoDue directly, while the other test takes the
 * whole start path through AppHarness.
 */
package org.fenrenex.android.play;

import static org.fenrenex.android.AppHarness.click;
import static org.fenrenex.android.AppHarness.showing;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.TextView;

import org.fenrenex.android.AppConfig;
import org.fenrenex.android.AppHarness;
import org.fenrenex.android.GameApplication;
import org.fenrenex.android.R;
import org.fenrenex.android.games.empire.EmpireSplashDialog;
import org.fenrenex.android.option.GameSettingsDialog;
import org.fenrenex.android.view.GameAlertDialog;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class PromoAndDisclaimerTest {

	private GameApplication application;

	@Before
	public void freshProcess() {
		// the promo is looked at once per process
		ReflectionHelpers.setStaticField(AppConfig.class, "promoChecked", false);
		// The Robolectric application is the game's own, so the cast holds.
		application = (GameApplication) RuntimeEnvironment.getApplication();
	}

	private void plays(int count) {
		// commit writes at once, so the count is in place before the code under test reads it.
		application.getSharedPreferences("login-prefs", Context.MODE_PRIVATE).edit().putInt("login-count", count)
				.commit();
	}

	/** The disclaimer shows on the first start only; the 30th play asks for a rating at its match. */
	@Test
	public void theThirtiethPlayAsksForARatingAndTheDisclaimerShowsOnce() {
		// With 29 plays stored, this start is the 30th.
		plays(29);
		AppHarness app = new AppHarness().start(null);
		AlertDialog disclaimer = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Welcome", shadowOf(disclaimer).getTitle().toString());
		disclaimer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		click(showing(EmpireSplashDialog.class).findViewById(org.fenrenex.android.games.empire.R.id.newGame));
		click(showing(GameSettingsDialog.class).findViewById(R.id.g4a_acceptButton));

		GameAlertDialog promo = showing(GameAlertDialog.class);
		assertEquals("Enjoying the game?", ((TextView) promo.findViewById(R.id.g4a_alertDialogTitle)).getText());
		// Button 0 rates now: play goes on, the store page for the package is opened and
		// promo-state becomes 1.
		click(promo.findViewById(R.id.g4a_dialogButton0));
		assertTrue(app.activity.getStateMachine().isIn(PlayState.PLAYING));
		assertEquals("market://details?id=" + app.activity.getPackageName(),
				shadowOf(app.activity).getNextStartedActivity().getDataString());
		assertEquals(1, application.getSharedPreferences("promo", Context.MODE_PRIVATE).getInt("promo-state", 0));

		// Clears the shadow's record of dialogs, so null proves the second start showed no
		// disclaimer.
		ShadowAlertDialog.reset();
		new AppHarness().start(null);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	/** Due from 30 plays, once per process; "later" waits 30 more plays; "now" and "never" end it. */
	@Test
	public void promoSchedule() {
		// At 29 plays the promo is not due; at 30 it is, but only for the first check in a
		// process.
		plays(29);
		assertFalse(AppConfig.isPromoDue(application));
		plays(30);
		freshProcess();
		assertTrue(AppConfig.isPromoDue(application));
		assertFalse(AppConfig.isPromoDue(application));

		// State 2 postpones it 30 plays: 59 is still too early and 60 is due.
		AppConfig.savePromoState(application, 2);
		plays(59);
		freshProcess();
		assertFalse(AppConfig.isPromoDue(application));
		plays(60);
		freshProcess();
		assertTrue(AppConfig.isPromoDue(application));

		SharedPreferences promo = application.getSharedPreferences("promo", Context.MODE_PRIVATE);
		// State 1, which the rate-now button sets, and state 3 both end the promo: even 1000 plays
		// don't bring it back.
		for (int state : new int[] { 1, 3 }) {
			promo.edit().putInt("promo-state", state).commit();
			plays(1000);
			freshProcess();
			assertFalse(AppConfig.isPromoDue(application));
		}
	}
}
