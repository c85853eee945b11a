/*
 * Robolectric tests for the interface and game settings dialogs. They set seek bars, check boxes
 * and spinners through their views, accept, then read back what the app stored or started with.
 * The first test loads the saved AppSettings into a new object to show the values persist. The
 * second follows the chosen options into the game model and into the defaults of a newly started
 * harness. The third puts a VariantSpec whose readFrom throws into the application's private
 * optionsHolder field by reflection, and restores the original before asserting.
 */
package org.fenrenex.android.option;

import static org.fenrenex.android.AppHarness.click;
import static org.fenrenex.android.AppHarness.showing;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import android.graphics.Bitmap;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import org.fenrenex.android.AppHarness;
import org.fenrenex.android.R;
import org.fenrenex.android.games.empire.EmpireSplashDialog;
import org.fenrenex.android.play.GamePlayActivity;
import org.fenrenex.game.option.GameOptions;
import org.fenrenex.game.option.Named;
import org.fenrenex.game.option.OptionsHolder;
import org.fenrenex.game.option.UnsupportedOptionCombination;
import org.fenrenex.game.option.VariantSpec;
import org.fenrenex.games.empire.EmpireOptions;
import org.fenrenex.games.empire.ViewMode;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsDialogsTest {

	/**
	 * Moves the given bar to the given progress and returns the text its label shows afterwards.
	 */
	private static String label(InterfaceSettingsDialog dialog, int bar, int progress, int label) {
		((SeekBar) dialog.findViewById(bar)).setProgress(progress);
		return ((TextView) dialog.findViewById(label)).getText().toString();
	}

	/** Offline-only Empire opens the interface settings from the menu; accepting keeps them. */
	@Test
	public void interfaceSettingsLabelTheirValuesAndPersistAcrossARestart() throws Exception {
		AppHarness app = new AppHarness().toSplash().newGame();
		click(app.activity.findViewById(R.id.g4a_menuToggle));
		click(app.activity.findViewById(R.id.g4a_menuSettings));
		InterfaceSettingsDialog dialog = showing(InterfaceSettingsDialog.class);
		// The sound volume label starts at its default of 5.
		assertEquals("5", ((TextView) dialog.findViewById(R.id.g4a_soundVolumeLabel)).getText().toString());
		// Writes a PNG image of the dialog to a build file; try-with-resources closes the stream.
		try (FileOutputStream out = new FileOutputStream(AppHarness.buildFile("settings.png"))) {
			app.draw(dialog).compress(Bitmap.CompressFormat.PNG, 100, out);
		}

		// A sound volume of 0 is labelled "Off".
		assertEquals("Off", label(dialog, R.id.g4a_soundVolumeBar, 0, R.id.g4a_soundVolumeLabel));
		assertEquals("40", label(dialog, R.id.g4a_musicVolumeBar, 40, R.id.g4a_musicVolumeLabel));
		// Animation speed progress 2 is labelled "3", one more than the progress.
		assertEquals("3", label(dialog, R.id.g4a_animSpeedBar, 2, R.id.g4a_animSpeedLabel));
		// Round delay progress 9 is labelled "Wait for a tap", and game delay progress 3 is
		// labelled "1.5 s".
		assertEquals("Wait for a tap", label(dialog, R.id.g4a_roundDelayBar, 9, R.id.g4a_roundDelayLabel));
		assertEquals("1.5 s", label(dialog, R.id.g4a_gameDelayBar, 3, R.id.g4a_gameDelayLabel));
		((CheckBox) dialog.findViewById(R.id.g4a_smallCardsBox)).setChecked(true);
		// the full screen box is not shown, but a change of it restarts the play activity
		((CheckBox) dialog.findViewById(R.id.g4a_fullScreenBox)).setChecked(true);
		click(dialog.findViewById(R.id.g4a_acceptButton));

		// Because the full screen box changed, accepting finishes the activity and starts
		// GamePlayActivity again.
		assertTrue(app.activity.isFinishing());
		assertEquals(GamePlayActivity.class.getName(),
				shadowOf(app.activity).getNextStartedActivity().getComponent().getClassName());
		// A new AppSettings loaded from the activity reads back the stored values.
		AppSettings restarted = new AppSettings();
		restarted.load(app.activity);
		assertEquals(0, restarted.getSoundVolume());
		assertEquals(40, restarted.getMusicVolume());
		assertEquals(2, restarted.getAnimationSpeed());
		assertEquals(9, restarted.getRoundDelay());
		assertTrue(restarted.isSmallCards() && restarted.isDisabled());
	}

	/**
	 * The splash's new game opens the game settings: a spinner per Empire option, and accept starts
	 * the match with the chosen ones, which the next start keeps. SettingsDialog leads to both
	 * settings dialogs.
	 */
	@Test
	public void gameSettingsApplyTheChosenOptionsAndTheNextStartKeepsThem() {
		AppHarness app = new AppHarness().toSplash();
		click(showing(EmpireSplashDialog.class).findViewById(org.fenrenex.android.games.empire.R.id.newGame));
		GameSettingsDialog dialog = showing(GameSettingsDialog.class);
		List<Spinner> spinners = new ArrayList<>();
		// Three spinners are found in layout order, one for each option offered.
		collect(dialog.findViewById(R.id.g4a_gameOptionsPanel), spinners);
		assertEquals(3, spinners.size());
		// a setting changed elsewhere shows in its spinner
		EmpireOptions other = (EmpireOptions) app.activity.getGameApplication().getOptions().copy();
		other.setWorldSize(50);
		app.activity.getGameApplication().getOptionsHolder().readFrom(other);
		assertEquals(2, spinners.get(0).getSelectedItemPosition());
		// Position 0 of the first spinner gives a world size of 30, and position 1 of the third
		// gives ViewMode.REVEAL, as the later checks show.
		spinners.get(0).setSelection(0);
		spinners.get(2).setSelection(1);
		app.draw(dialog);
		AppHarness.idle();
		click(dialog.findViewById(R.id.g4a_acceptButton));

		EmpireOptions options = (EmpireOptions) app.activity.getGameApplication().getGameModel().getOptions();
		assertEquals(30, options.getWorldSize());
		assertEquals(ViewMode.REVEAL, options.getViewMode());

		// in play, other game settings start a match of their own instead of reloading this one's save
		new SettingsDialog(app.activity, app.activity).show();
		click(showing(SettingsDialog.class).findViewById(R.id.g4a_gameSettingsButton));
		spinners.clear();
		collect(showing(GameSettingsDialog.class).findViewById(R.id.g4a_gameOptionsPanel), spinners);
		// Position 2 of the first spinner starts a new match with world size 50.
		spinners.get(0).setSelection(2);
		click(showing(GameSettingsDialog.class).findViewById(R.id.g4a_acceptButton));
		options = (EmpireOptions) app.activity.getGameApplication().getGameModel().getOptions();
		assertEquals(50, options.getWorldSize());

		// A newly started harness takes the last accepted options as its defaults.
		AppHarness next = new AppHarness().start(null);
		assertEquals(options, next.activity.getDefaultOptions());
		new SettingsDialog(next.activity, next.activity).show();
		click(showing(SettingsDialog.class).findViewById(R.id.g4a_interfaceSettingsButton));
		assertNotNull(showing(InterfaceSettingsDialog.class));
	}

	/**
	 * Walks the view tree depth first, adding each Spinner in layout order, so index 0 is the
	 * first spinner laid out.
	 */
	private static void collect(android.view.View view, List<Spinner> spinners) {
		if (view instanceof Spinner)
			spinners.add((Spinner) view);
		if (view instanceof android.view.ViewGroup)
			for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++)
				collect(((android.view.ViewGroup) view).getChildAt(i), spinners);
	}

	/** Options the settings cannot show are refused with the spec's message; fresh ones are edited. */
	@Test
	public void anUnsupportedCombinationIsRefusedWithItsMessage() {
		AppHarness app = new AppHarness().toSplash();
		final VariantSpec spec = app.activity.getGameApplication().getOptionsHolder();
		// Passes every call through to the real spec except readFrom, which always throws.
		VariantSpec refusing = new VariantSpec() {
			public OptionsHolder createOptions() {
				return spec.createOptions();
			}

			public void applyTo(OptionsHolder options) {
				spec.applyTo(options);
			}

			public List<Named> getSettings() {
				return spec.getSettings();
			}

			public void readFrom(OptionsHolder options) {
				// An anonymous subclass whose getMessage returns the text that the log line must
				// contain.
				throw new UnsupportedOptionCombination() {
					@Override
					public String getMessage() {
						return "no such world";
					}
				};
			}
		};
		ReflectionHelpers.setField(app.activity.getGameApplication(), "optionsHolder", refusing);
		// A one-element array lets the lambda store the accepted options where the test can read
		// them.
		final GameOptions[] accepted = new GameOptions[1];
		new GameSettingsDialog(app.activity, options -> accepted[0] = options).show();
		click(showing(GameSettingsDialog.class).findViewById(R.id.g4a_acceptButton));
		ReflectionHelpers.setField(app.activity.getGameApplication(), "optionsHolder", spec);

		// The refusal is logged under the tag G4A, with the exception's message after "Unsupported
		// option combination: ".
		assertTrue(ShadowLog.getLogsForTag("G4A").stream()
				.anyMatch(log -> log.msg.equals("Unsupported option combination: no such world")));
		assertNotNull(accepted[0]);
		// The accepted options are of the same class as those the spec creates fresh.
		assertEquals(spec.createOptions().getClass(), accepted[0].getClass());
	}
}
