/*
 * Asks whether to create a new account or use an existing one, with the game name in the title.
 * After dismissing itself, it forwards the choice from SELECT_LOGIN as CREATE_ACCOUNT or
 * LOGIN_EXISTING. It opens no further dialog itself; the event goes to the state machine.
 */
package org.fenrenex.android.account;

import android.content.res.Resources;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import org.fenrenex.android.R;
import org.fenrenex.android.activity.FenreNexActivity;
import org.fenrenex.android.play.PlayEvent;
import org.fenrenex.android.play.PlayState;
import org.fenrenex.android.play.PlayStateMachine;
import org.fenrenex.android.support.ResourceHelper;
import org.fenrenex.android.view.GameDialog;

public class SelectLoginDialog extends GameDialog implements View.OnClickListener {
    private final PlayStateMachine playController;
    private final TextView titleView;
    private final ImageButton newAccountButton;
    private final ImageButton existingAccountButton;

    public SelectLoginDialog(FenreNexActivity activity, PlayStateMachine playController) {
        super(activity, android.R.style.Theme_Panel);

        this.playController = playController;

        this.setContentView(R.layout.g4a_select_login_dialog);

        titleView = (TextView) findViewById(R.id.g4a_selectLoginTitle);
        Resources resources = activity.getResources();
        ResourceHelper helper = new ResourceHelper(activity);
        String game = helper.getString("g4a_game");
        String title = resources.getString(R.string.g4a_selectLoginDialogTitle, game);
        titleView.setText(title);

        newAccountButton = (ImageButton) findViewById(R.id.g4a_selectLoginNew);
        existingAccountButton = (ImageButton) findViewById(R.id.g4a_selectLoginExisting);

        newAccountButton.setOnClickListener(this);
        existingAccountButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Dismissing rather than cancelling means a cancel listener, such as the one
        // OnlineOrOfflineDialog sets, does not reopen the previous dialog.
        if (view == newAccountButton) {
            this.dismiss();
            playController.onEvent(PlayState.SELECT_LOGIN, PlayEvent.CREATE_ACCOUNT);
        } else if (view == existingAccountButton) {
            this.dismiss();
            playController.onEvent(PlayState.SELECT_LOGIN, PlayEvent.LOGIN_EXISTING);
        }
    }
}
