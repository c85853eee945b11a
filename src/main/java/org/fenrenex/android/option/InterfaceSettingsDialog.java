/*
 * Shows a panel of seek bars and check boxes for sound volume, music volume, animation speed,
 * round delay, game delay and small cards. It fills them from the application's AppSettings and
 * writes them back only when the accept button is pressed. Any option the settings report no flag
 * for has its panel hidden. All five bars report to onProgressChanged, which tells them apart by
 * identity and rewrites the matching label; the constructor also calls it once per bar, so the
 * labels show the stored values before any touch. Accept saves the settings and refreshes the
 * activity's screen, and it relaunches GamePlayActivity when the full-screen box differs from the
 * stored value.
 */
package org.fenrenex.android.option;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;

import org.fenrenex.android.GameApplication;
import org.fenrenex.android.R;
import org.fenrenex.android.activity.FenreNexActivity;
import org.fenrenex.android.play.GamePlayActivity;
import org.fenrenex.android.view.GameDialog;

public class InterfaceSettingsDialog extends GameDialog implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    /**
     * Each option has a panel, bar and label triple; the panel is what gets hidden when the option
     * is not flagged, so the bar and label are never shown alone.
     */
    private final ViewGroup soundVolumePanel;

    private final SeekBar soundVolumeBar;

    private final TextView soundVolumeLabel;

    private final ViewGroup musicVolumePanel;

    private final SeekBar musicVolumeBar;

    private final TextView musicVolumeLabel;

    private final ViewGroup animSpeedPanel;

    private final SeekBar animSpeedBar;

    private final TextView animSpeedLabel;

    private final ViewGroup roundDelayPanel;

    private final SeekBar roundDelayBar;

    private final TextView roundDelayLabel;

    private final ViewGroup gameDelayPanel;

    private final SeekBar gameDelayBar;

    private final TextView gameDelayLabel;

    /**
     * The small-cards box has no panel of its own, so the box itself is hidden when the cardSize
     * flag is missing.
     */
    private final CheckBox smallCardsBox;

    private final CheckBox fullScreenBox;

    private final Button acceptButton;

    private final Button cancelButton;

    /**
     * The application's options store, read once in the constructor and written only from the
     * accept branch of onClick; cancel leaves it untouched.
     */
    private final AppSettings settings;

    public InterfaceSettingsDialog(FenreNexActivity activity) {
        // The layout must be set before any findViewById call below, or every lookup returns null.
        super(activity, android.R.style.Theme_Panel);
        setContentView(R.layout.g4a_interface_settings_dialog);

        soundVolumePanel = (ViewGroup) findViewById(R.id.g4a_soundVolumePanel);
        soundVolumeBar = (SeekBar) findViewById(R.id.g4a_soundVolumeBar);
        soundVolumeLabel = (TextView) findViewById(R.id.g4a_soundVolumeLabel);

        musicVolumePanel = (ViewGroup) findViewById(R.id.g4a_musicVolumePanel);
        musicVolumeBar = (SeekBar) findViewById(R.id.g4a_musicVolumeBar);
        musicVolumeLabel = (TextView) findViewById(R.id.g4a_musicVolumeLabel);

        animSpeedPanel = (ViewGroup) findViewById(R.id.g4a_animSpeedPanel);
        animSpeedBar = (SeekBar) findViewById(R.id.g4a_animSpeedBar);
        animSpeedLabel = (TextView) findViewById(R.id.g4a_animSpeedLabel);

        roundDelayPanel = (ViewGroup) findViewById(R.id.g4a_roundDelayPanel);
        roundDelayBar = (SeekBar) findViewById(R.id.g4a_roundDelayBar);
        roundDelayLabel = (TextView) findViewById(R.id.g4a_roundDelayLabel);

        gameDelayPanel = (ViewGroup) findViewById(R.id.g4a_gameDelayPanel);
        gameDelayBar = (SeekBar) findViewById(R.id.g4a_gameDelayBar);
        gameDelayLabel = (TextView) findViewById(R.id.g4a_gameDelayLabel);

        smallCardsBox = (CheckBox) findViewById(R.id.g4a_smallCardsBox);
        fullScreenBox = (CheckBox) findViewById(R.id.g4a_fullScreenBox);

        acceptButton = (Button) findViewById(R.id.g4a_acceptButton);
        cancelButton = (Button) findViewById(R.id.g4a_cancelButton);

        // This dialog listens to all five bars; onProgressChanged picks the label to update by
        // comparing the SeekBar reference.
        soundVolumeBar.setOnSeekBarChangeListener(this);
        musicVolumeBar.setOnSeekBarChangeListener(this);
        animSpeedBar.setOnSeekBarChangeListener(this);
        roundDelayBar.setOnSeekBarChangeListener(this);
        gameDelayBar.setOnSeekBarChangeListener(this);

        acceptButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        GameApplication application = (GameApplication) activity.getApplication();

        settings = application.getOptionsStore();

        // Hidden panels still get their bars loaded below, and their values are written back on
        // accept, so a flagged-off option keeps its stored value unchanged.
        if (!settings.hasFlag("animationSpeed"))
            animSpeedPanel.setVisibility(View.GONE);

        if (!settings.hasFlag("roundDelay"))
            roundDelayPanel.setVisibility(View.GONE);

        if (!settings.hasFlag("gameDelay"))
            gameDelayPanel.setVisibility(View.GONE);

        if (!settings.hasFlag("cardSize"))
            smallCardsBox.setVisibility(View.GONE);

        if (!settings.hasFlag("soundVolume"))
            soundVolumePanel.setVisibility(View.GONE);

        if (!settings.hasFlag("musicVolume"))
            musicVolumePanel.setVisibility(View.GONE);

        // The full-screen box is always hidden, but it is still loaded and read on accept.
        fullScreenBox.setVisibility(View.GONE);

        soundVolumeBar.setProgress(settings.getSoundVolume());
        musicVolumeBar.setProgress(settings.getMusicVolume());
        animSpeedBar.setProgress(settings.getAnimationSpeed());
        roundDelayBar.setProgress(settings.getRoundDelay());
        gameDelayBar.setProgress(settings.getGameDelay());

        smallCardsBox.setChecked(settings.isSmallCards());
        // The box starts from isDisabled(), and onClick compares against the same getter, so the
        // restart branch only runs when the box state differs from that stored value.
        fullScreenBox.setChecked(settings.isDisabled());

        // SeekBar.setProgress only notifies the listener when the value changes, so a stored value
        // equal to the bar's current one (e.g. sound volume 0) would leave its label blank; these
        // explicit calls fill every label.
        onProgressChanged(soundVolumeBar, settings.getSoundVolume(), false);
        onProgressChanged(musicVolumeBar, settings.getMusicVolume(), false);
        onProgressChanged(animSpeedBar, settings.getAnimationSpeed(), false);
        onProgressChanged(roundDelayBar, settings.getRoundDelay(), false);
        onProgressChanged(gameDelayBar, settings.getGameDelay(), false);

        Typeface typeface = application.getTypeface();
        if (typeface != null) {
            applyTypeface(typeface);
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks are ignored unless isTopDialog() is true.
        if (isTopDialog()) {
            if (v == acceptButton) {
                // Dismissing first is harmless because the values are read from the bars and
                // boxes, which keep their state after dismiss.
                dismiss();
                settings.setSoundVolume(soundVolumeBar.getProgress());
                settings.setMusicVolume(musicVolumeBar.getProgress());
                settings.setAnimationSpeed(animSpeedBar.getProgress());
                settings.setRoundDelay(roundDelayBar.getProgress());
                settings.setGameDelay(gameDelayBar.getProgress());
                settings.setSmallCards(smallCardsBox.isChecked());

                // Changing full screen mode requires the play activity to be recreated
                if (fullScreenBox.isChecked() != settings.isDisabled()) {
                    settings.setFullScreen(fullScreenBox.isChecked());
                    // finish() followed by startActivity() on the same activity replaces it with a
                    // fresh GamePlayActivity, which the full-screen change needs.
                    Activity activity = getActivity();
                    activity.finish();
                    activity.startActivity(new Intent(activity, GamePlayActivity.class));
                }
                // The settings are saved and the screen refreshed whether or not the activity was
                // relaunched.
                settings.save(getContext());
                getActivity().getScreen().refresh();
            }
            else if (v == cancelButton) {
                dismiss();
            }
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only one branch matches, since each bar reference is distinct.
        if (seekBar == soundVolumeBar) {
            Resources res = getContext().getResources();
            String label;
            // Zero shows the "sound off" string; any other value shows the raw number, e.g. 7
            // shows "7".
            if (progress == 0) {
                label = res.getString(R.string.g4a_soundOff);
            }
            else {
                label = String.valueOf(progress);
            }
            soundVolumeLabel.setText(label);
        }
        else if (seekBar == musicVolumeBar) {
            Resources res = getContext().getResources();
            String label;
            if (progress == 0) {
                label = res.getString(R.string.g4a_soundOff);
            }
            else {
                label = String.valueOf(progress);
            }
            musicVolumeLabel.setText(label);
        }
        else if (seekBar == animSpeedBar) {
            // Animation speed is shown one-based: progress 0 shows "1" and progress 4 shows "5".
            String label = String.valueOf(progress + 1);
            animSpeedLabel.setText(label);
        }
        else if (seekBar == roundDelayBar) {
            Resources res = getContext().getResources();
            String label;
            // The top value 9 shows the "wait" string; any other value is shown as half-steps with
            // one decimal, e.g. progress 3 gives 3 / 2.0 = "1.5" and 0 gives "0.0". String.format
            // uses the default locale, so the decimal separator can be a comma.
            if (progress == 9) {
                label = res.getString(R.string.g4a_roundDelayWait);
            }
            else {
                label = res.getString(R.string.g4a_roundDelayValue, String.format("%1.1f", progress / 2.0f));
            }

            roundDelayLabel.setText(label);
        }
        else if (seekBar == gameDelayBar) {
            Resources res = getContext().getResources();
            String label;
            // Same mapping as the round delay: 9 shows the wait string, otherwise progress / 2
            // with one decimal, e.g. 5 gives "2.5".
            if (progress == 9) {
                label = res.getString(R.string.g4a_gameDelayWait);
            }
            else {
                label = res.getString(R.string.g4a_gameDelayValue, String.format("%1.1f", progress / 2.0f));
            }

            gameDelayLabel.setText(label);
        }
    }

    /**
     * Both tracking callbacks are required by the interface; the values are read from the bars
     * only on accept.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public String getDialogName() {
        return "InterfaceSettings";
    }

}
