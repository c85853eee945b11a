/*
 * Shows the start menu: a title, a rotating splash picture, and buttons to continue, start a new
 * game or the tutorial, change settings, read the rules or browse the store. The constructor logs
 * the store session in when needed, wires every button and the picture to onClick, and enables
 * continue only for a saved game in the move stage. Starting a new game goes through a settings
 * dialog and, for games at round 15 or later, a forfeit confirmation that submits and computes
 * ratings before the match is reset. Play is entered by cancelling the dialog after the match or
 * options are set up.
 */
package org.fenrenex.android.games.empire;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Collections;
import java.util.Random;

import org.fenrenex.android.GameApplication;
import org.fenrenex.android.activity.FenreNexActivity;
import org.fenrenex.android.option.GameSettingsDialog;
import org.fenrenex.android.option.InterfaceSettingsDialog;
import org.fenrenex.android.play.GamePlayActivity;
import org.fenrenex.android.view.G4AButton;
import org.fenrenex.android.view.GameAlertDialog;
import org.fenrenex.android.view.GameDialog;
import org.fenrenex.android.view.HelpDialog;
import org.fenrenex.game.lifecycle.Stage;
import org.fenrenex.game.model.GameModel;
import org.fenrenex.game.option.GameOptions;
import org.fenrenex.game.rating.RatingProvider;
import org.fenrenex.games.empire.EmpireOptions;
import org.fenrenex.games.empire.EmpireVariant;
import org.fenrenex.games.empire.model.EmpireModel;
import org.fenrenex.games.empire.player.PlayerIntel;
import org.fenrenex.security.PrincipalImpl;

public class EmpireSplashDialog extends GameDialog implements View.OnClickListener {

	private static final int[] SPLASH_IMAGES = new int[] { R.drawable.splash_tank, R.drawable.splash_battleship, R.drawable.splash_fighter };

	private final G4AButton newGameButton;

	private final G4AButton continueButton;

	private final G4AButton tutorialButton;

	private final G4AButton optionsButton;

	private final G4AButton rulesButton;

	private final G4AButton gamesButton;

	private final ImageView splashImage;

	private int imageIndex;

	public EmpireSplashDialog(FenreNexActivity activity) {
		super(activity, R.style.SplashDialog);
		EmpireApplication application = (EmpireApplication) activity.getGameApplication();
		org.fenrenex.gamestore.client.LocalAccounts accounts = application.getGameStore().getSession();
		if (!accounts.isLoggedIn()) {
			accounts.login();
		}

		setContentView(R.layout.splash_dialog);

		TextView titleView = (TextView) findViewById(R.id.splashTitle);
		titleView.setShadowLayer(8, 4, 4, 0xff333333);
		titleView.setTypeface(application.getTypeface());

		newGameButton = (G4AButton) findViewById(R.id.newGame);
		continueButton = (G4AButton) findViewById(R.id.continueGame);
		tutorialButton = (G4AButton) findViewById(R.id.startTutorial);
		optionsButton = (G4AButton) findViewById(R.id.options);
		rulesButton = (G4AButton) findViewById(R.id.showRules);
		gamesButton = (G4AButton) findViewById(R.id.showGames);

		newGameButton.setOnClickListener(this);
		continueButton.setOnClickListener(this);
		tutorialButton.setOnClickListener(this);
		optionsButton.setOnClickListener(this);
		rulesButton.setOnClickListener(this);
		gamesButton.setOnClickListener(this);

		// Starts from a random index, and nextSplashImage then steps once, so the first picture
		// shown is the one after it. With three images, index 2 shows index 0.
		imageIndex = new Random().nextInt(SPLASH_IMAGES.length);

		splashImage = (ImageView) findViewById(R.id.splashImage);
		nextSplashImage();
		splashImage.setClickable(true);
		splashImage.setOnClickListener(this);

		updateContinueButton();
	}

	private void updateContinueButton() {
		GamePlayActivity activity = (GamePlayActivity) getActivity();
		GameModel model = activity.loadModel();
		// Continue is enabled only when a saved model exists and is in the MOVE stage.
		if (model != null && model.getStage() == Stage.MOVE) {
			continueButton.setEnabled(true);
		} else {
			continueButton.setEnabled(false);
		}
	}

	private void nextSplashImage() {
		imageIndex = (imageIndex + 1) % SPLASH_IMAGES.length;
		int imageRes = SPLASH_IMAGES[imageIndex];
		splashImage.setImageResource(imageRes);
	}

	@Override
	public void onClick(View v) {
		GamePlayActivity activity = (GamePlayActivity) getActivity();
		EmpireApplication application = (EmpireApplication) activity.getGameApplication();
		if (v == continueButton) {
			GameModel model = activity.loadModel();
			// The saved model is read again on click, and if it is gone or no longer in MOVE,
			// continue acts like new game. Otherwise the match and current options are cleared and
			// the dialog is cancelled with no new options set.
			if (model == null || model.getStage() != Stage.MOVE) {
				startNewGame(activity);
			} else {
				application.setMatch(null);
				activity.setCurrentOptions(null);
				cancel();
			}
		} else if (v == newGameButton) {
			startNewGame(activity);
		} else if (v == tutorialButton) {
			// The tutorial starts from fresh options with only the variant set to TUTORIAL, which
			// EmpireGame checks to show its advisor panel.
			application.setMatch(null);
			EmpireOptions options = new EmpireOptions();
			options.setVariant(EmpireVariant.TUTORIAL);
			activity.setCurrentOptions(options);
			cancel();
		} else if (v == optionsButton) {
			InterfaceSettingsDialog dialog = new InterfaceSettingsDialog(getActivity());
			dialog.show();
		} else if (v == rulesButton) {
			HelpDialog.showHelp(activity);
		} else if (v == gamesButton) {
			// Opens a store publisher search through an ACTION_VIEW intent.
			Intent browse = new Intent(Intent.ACTION_VIEW);
			browse.setData(Uri.parse("market://search?q=pub:ExampleStudio"));
			activity.startActivity(browse);
		} else if (v == splashImage) {
			nextSplashImage();
			// The content view is invalidated so the new picture is drawn.
			getContentView().invalidate();
		}
	}

	private void startNewGame(final GamePlayActivity activity) {
		EmpireApplication application = (EmpireApplication) activity.getGameApplication();
		// Application options are reset to the activity's defaults before the settings dialog is
		// shown.
		application.setOptions(activity.getDefaultOptions());
		GameSettingsDialog dialog = new GameSettingsDialog(activity, new GameSettingsDialog.OptionsListener() {
			@Override
			public void onOptionsAccepted(GameOptions options) {
				EmpireModel model = (EmpireModel) activity.loadModel();
				if (model != null && model.getStage() == Stage.MOVE) {
					PlayerIntel intel = model.getPlayerIntel(0);
					// A game in progress before round 15 ends without asking. For example, round
					// 14 ends at once, while round 15 asks for a forfeit.
					if (intel.getCurrentRound() < 15) {
						endMatch(activity, options);
					} else {
						confirmForfeit(activity, options, model);
					}
				} else {
					endMatch(activity, options);
				}
			}
		});
		dialog.setCancelable(true);
		dialog.show();
	}

	private void endMatch(GamePlayActivity activity, GameOptions options) {
		// Resets the match, stores the accepted options as the new defaults, then cancels the
		// splash.
		activity.loadModel();
		activity.resetMatch();
		activity.setDefaultOptions(options);
		cancel();
	}

	private void confirmForfeit(final GamePlayActivity activity, final GameOptions options, final EmpireModel model) {
		// The message includes the current round, and only button 0 acts. startMatch runs before
		// endMatch, so ratings are submitted and computed before the match is reset.
		GameAlertDialog dialog = new GameAlertDialog(activity, 2);
		Resources resources = activity.getResources();
		dialog.setTitle(R.string.forfeit_title);
		dialog.setMessage(resources.getString(R.string.forfeit_message, model.getPlayerIntel(0).getCurrentRound()));
		dialog.setButtonTextId(0, R.string.forfeit_accept);
		dialog.setButtonTextId(1, R.string.forfeit_cancel);
		dialog.setOnButtonClickListener(new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (which == 0) {
					startMatch(activity, model);
					endMatch(activity, options);
				}
			}
		});
		dialog.show();

	}

	/**
	 * Submits the activity's rating, then asks the rating provider to compute ratings for the
	 * model's game id with the session principal and an empty list.
	 */
	private void startMatch(GamePlayActivity activity, EmpireModel model) {
		GameApplication application = (GameApplication) activity.getGameApplication();
		RatingProvider ratingProvider = application.getGameStore().getRatings();
		PrincipalImpl principal = application.getStoreSession().getPrincipal();

		activity.submitRating();

		ratingProvider.computeRatings(model.getOptions().getGameId(), principal, Collections.EMPTY_LIST);
	}

	/**
	 * Combat music starts each time the dialog starts.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		GamePlayActivity activity = (GamePlayActivity) getActivity();
		activity.playMusic(R.raw.combat_full);
	}
}
