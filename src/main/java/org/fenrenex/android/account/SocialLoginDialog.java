/*
 * Shows the social login layout in a panel-themed dialog that cannot be cancelled; the play state
 * machine it is given is not stored.
 */
package org.fenrenex.android.account;

import android.view.View;

import org.fenrenex.android.R;
import org.fenrenex.android.activity.FenreNexActivity;
import org.fenrenex.android.play.PlayStateMachine;
import org.fenrenex.android.view.GameDialog;

public class SocialLoginDialog extends GameDialog implements View.OnClickListener {
    public SocialLoginDialog(FenreNexActivity activity, PlayStateMachine playController) {
        super(activity, android.R.style.Theme_Panel);

        this.setContentView(R.layout.g4a_social_login_dialog);

        // With cancelling off, back presses and outside touches cannot close it.
        this.setCancelable(false);

        if (!activity.getGameApplication().isSocialLoginEnabled()) {

        }
    }

    @Override
    public void onClick(View view) {

    }
}
