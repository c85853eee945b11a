package org.fenrenex.android;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import org.fenrenex.android.games.empire.EmpireGame;
import org.fenrenex.android.games.empire.EmpireSplashDialog;
import org.fenrenex.android.games.empire.R;
import org.fenrenex.android.games.empire.map.MapView;
import org.fenrenex.android.games.empire.unit.LiveUnitView;
import org.fenrenex.android.option.GameSettingsDialog;
import org.fenrenex.games.empire.city.City;
import org.fenrenex.games.empire.model.EmpireModel;
import org.fenrenex.games.empire.player.PlayerIntel;
import org.fenrenex.games.empire.unit.Unit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the program as its launcher does, on an 800x480 screen under Robolectric, prints what each
 * screen shows and saves pictures of them in the build directory: the first screen, the splash
 * (screen-splash.png), and after "New game" and accepting the settings the board of the new match,
 * played up to its first army (screen-board.png). The system property "url" becomes the "URL"
 * extra, the store's address. Not a test (no surefire name pattern matches it); run it with
 * mvn -B -q test -Dtest=AppLauncher -Dsurefire.failIfNoSpecifiedTests=false [-Durl=...]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class AppLauncher {

	@Test
	public void launch() throws Exception {
		AppHarness app = new AppHarness().start(System.getProperty("url"));
		print("First screen (store " + app.activity.getGameApplication().getGameStore().getBaseUrl() + ")", app);

		AlertDialog disclaimer = ShadowAlertDialog.getLatestAlertDialog();
		if (disclaimer != null && disclaimer.isShowing())
			AppHarness.click(disclaimer.getButton(DialogInterface.BUTTON_POSITIVE));
		EmpireSplashDialog splash = AppHarness.showing(EmpireSplashDialog.class);
		print("Splash", app);
		save(app.draw(splash), "screen-splash.png");

		AppHarness.click(splash.findViewById(R.id.newGame));
		print("New game", app);
		AppHarness.click(AppHarness.showing(GameSettingsDialog.class).findViewById(org.fenrenex.android.R.id.g4a_acceptButton));
		app.run(1000);
		print("Board", app);

		// The city's first army comes after a few days; the board selects it and shows its panel.
		PlayerIntel intel = ((EmpireModel) app.activity.getGameApplication().getGameModel()).getPlayerIntel(0);
		for (int day = 1; intel.getOwnUnits().isEmpty() && day < 10; day++) {
			for (Button button : app.views(Button.class))
				if (button.getClass() == Button.class)
					AppHarness.click(button); // the end-turn button, the one plain Button on the board
			app.run(2000);
		}
		print("Board, first army", app);
		save(app.draw(), "screen-board.png");
	}

	/** Prints the texts, buttons, map and unit panel of the activity and of each dialog over it. */
	private static void print(String title, AppHarness app) {
		System.out.println("== " + title);
		print(app.activity.getWindow().getDecorView(), "  ");
		if (app.activity.getScreen() instanceof EmpireGame) {
			PlayerIntel intel = ((EmpireModel) app.activity.getGameApplication().getGameModel()).getPlayerIntel(0);
			for (City city : intel.getCities())
				System.out.println("  map: your city at " + city.getLocation() + ", building " + city.getCurrentProduct());
			for (Unit unit : intel.getOwnUnits())
				System.out.println("  map: your " + unit.getUnitType().getName() + " at " + unit.getLocation());
		}
		for (Dialog dialog : ShadowDialog.getShownDialogs())
			if (dialog.isShowing()) {
				System.out.println("  dialog " + dialog.getClass().getSimpleName() + ":");
				print(dialog.getWindow().getDecorView(), "    ");
			}
	}

	private static void print(View view, String indent) {
		if (view.getVisibility() != View.VISIBLE)
			return;
		String name = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : "";
		if (view instanceof Button)
			System.out.println(indent + "[" + (((Button) view).getText().length() == 0 ? "End turn" : ((Button) view).getText()) + "]"
					+ (view.isEnabled() ? "" : " (disabled)"));
		else if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			System.out.println(indent + "\"" + ((TextView) view).getText() + "\"");
		else if (view instanceof ImageButton)
			System.out.println(indent + "[" + name + "]");
		else if (view instanceof LiveUnitView)
			System.out.println(indent + "unit panel: " + (((LiveUnitView) view).getUnit() == null ? "-" : ((LiveUnitView) view).getUnit().getUnitType().getName()));
		else if (view instanceof MapView)
			System.out.println(indent + "map");
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i), indent);
	}

	private static void save(Bitmap bitmap, String name) throws Exception {
		File file = AppHarness.buildFile(name);
		try (OutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("   saved " + file);
	}
}
