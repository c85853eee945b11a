/*
 * Starts the login flow with a dialog that cannot be cancelled. It asks whether to play online or
 * offline, and its title shows the game name, looked up by resource name. Offline reports
 * GO_OFFLINE from SELECT_LOGIN. Online opens SelectLoginDialog and shows this dialog again if that
 * one is cancelled, so backing out lands here.
 */
package org.fenrenex.android.account;

import android.content.DialogInterface;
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

public class OnlineOrOfflineDialog extends GameDialog implements View.OnClickListener {
    private final PlayStateMachine playController;
    private final TextView titleView;
    private final ImageButton offlineButton;
    private final ImageButton onlineButton;

    public OnlineOrOfflineDialog(FenreNexActivity activity, PlayStateMachine playController) {
        super(activity, android.R.style.Theme_Panel);

        this.playController = playController;

        this.setContentView(R.layout.g4a_online_or_offline_dialog);

        titleView = (TextView) findViewById(R.id.g4a_onlineOrOfflineTitle);
        Resources resources = activity.getResources();
        ResourceHelper helper = new ResourceHelper(activity);
        String game = helper.getString("g4a_game");
        String title = resources.getString(R.string.g4a_onlineOrOfflineTitle, game);
        titleView.setText(title);

        offlineButton = (ImageButton) findViewById(R.id.g4a_offline);
        onlineButton = (ImageButton) findViewById(R.id.g4a_online);

        offlineButton.setOnClickListener(this);
        onlineButton.setOnClickListener(this);

        // Not cancelable, so back cannot close it before a choice is made.
        setCancelable(false);
    }

    @Override
    public void onClick(View view) {
        if (view == onlineButton) {
            this.dismiss();
            SelectLoginDialog dialog = new SelectLoginDialog(getActivity(), playController);
            // This listener runs only on cancel. Choosing an option in SelectLoginDialog dismisses
            // it instead, so this dialog does not come back.
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    show();
                }
            });
            dialog.show();
        } else if (view == offlineButton) {
            this.dismiss();
            playController.onEvent(PlayState.SELECT_LOGIN, PlayEvent.GO_OFFLINE);
        }
    }
}
