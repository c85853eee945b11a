/*
 * Offers two image buttons: one dismisses this dialog and opens GameSettingsDialog with the
 * caller's OptionsListener, and the other dismisses it and opens InterfaceSettingsDialog. The
 * dialog keeps no settings state of its own, so it acts only as a menu between the two.
 */
package org.fenrenex.android.option;

import android.graphics.Typeface;
import android.view.View;
import android.widget.ImageButton;

import org.fenrenex.android.R;
import org.fenrenex.android.activity.FenreNexActivity;
import org.fenrenex.android.view.GameDialog;

public class SettingsDialog extends GameDialog implements View.OnClickListener {

    private final FenreNexActivity activity;

    private final ImageButton gameSettingsButton;

    private final ImageButton interfaceSettingsButton;

    /**
     * Not used here; it is passed on to GameSettingsDialog when the game-settings button is
     * pressed.
     */
    private final GameSettingsDialog.OptionsListener listener;

    public SettingsDialog(FenreNexActivity activity, GameSettingsDialog.OptionsListener listener) {
        super(activity, android.R.style.Theme_Panel);
        this.activity = activity;
        this.listener = listener;
        setContentView(R.layout.g4a_settings_dialog);

        gameSettingsButton = (ImageButton) findViewById(R.id.g4a_gameSettingsButton);
        interfaceSettingsButton = (ImageButton) findViewById(R.id.g4a_interfaceSettingsButton);

        gameSettingsButton.setOnClickListener(this);
        interfaceSettingsButton.setOnClickListener(this);

        // The application typeface is optional; with none set, the layout's own fonts stay.
        Typeface typeface = activity.getGameApplication().getTypeface();
        if (typeface != null)
            applyTypeface(typeface);
    }

    @Override
    public void onClick(View v) {
        if (v == gameSettingsButton) {
            // Dismissing before showing the next dialog keeps this menu from staying open under
            // it.
            dismiss();
            new GameSettingsDialog(activity, listener).show();
        }
        else if (v == interfaceSettingsButton) {
            dismiss();
            new InterfaceSettingsDialog(activity).show();
        }
    }

    @Override
    public String getDialogName() {
        return "Settings";
    }

}
