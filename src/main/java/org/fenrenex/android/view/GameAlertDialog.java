/*
 * An alert dialog with a title, message, optional details, extra content and a fixed number of
 * equally weighted buttons, built from the g4a_alert_dialog layout. Each button is a G4AButton
 * given a named id, and all of them report to this dialog's onClick. That method dismisses the
 * dialog and passes the button's index to the DialogInterface listener, if one is set.
 */
package org.fenrenex.android.view;

import android.content.DialogInterface;
import android.graphics.Typeface;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.fenrenex.android.R;
import org.fenrenex.android.activity.FenreNexActivity;
import org.fenrenex.android.support.ResourceHelper;

public class GameAlertDialog extends GameDialog implements android.view.View.OnClickListener {

    private final TextView titleView;

    private final TextView messageView;

    private final TextView detailsView;

    private final LinearLayout contentLayout;

    private final LinearLayout buttonLayout;

    private final Button[] buttons;

    private DialogInterface.OnClickListener buttonListener;

    /**
     * buttonCount sets the size of the button array; the button text setters take an index in the
     * range 0 to buttonCount - 1.
     */
    public GameAlertDialog(FenreNexActivity activity, int buttonCount) {
        super(activity, android.R.style.Theme_Panel);
        setContentView(R.layout.g4a_alert_dialog);
        
        titleView = (TextView) findViewById(R.id.g4a_alertDialogTitle);
        messageView = (TextView) findViewById(R.id.g4a_alertDialogMessage);
        detailsView = (TextView) findViewById(R.id.g4a_alertDialogDetails);
        contentLayout = (LinearLayout) findViewById(R.id.g4a_alertDialogContent);
        
        // The application typeface, when present, goes to the three text views and to each button.
        Typeface typeface = getApplication().getTypeface();
        if (typeface != null) {
            titleView.setTypeface(typeface);
            messageView.setTypeface(typeface);
            detailsView.setTypeface(typeface);
        }
        
        buttonLayout = (LinearLayout) findViewById(R.id.g4a_alertDialogButtons);
        ResourceHelper resourceHelper = new ResourceHelper(activity);
        buttons = new Button[buttonCount];
        for (int i = 0; i < buttonCount; i++) {
            Button button = new G4AButton(activity);
            if (typeface != null) {
                button.setTypeface(typeface);
            }
            buttons[i] = button;
            // Ids come from resource names ending in the index, such as g4a_dialogButton0 for the
            // first button.
            button.setId(resourceHelper.getId("g4a_dialogButton" + i));
            button.setOnClickListener(this);
            // Width 0 with weight 1 splits the row equally among the buttons.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
            // Integer division: 2 buttons give 6 per side, 3 give 4, 5 give 2, and more than 12
            // give 0. The division runs only inside the loop, so a count of zero never reaches it.
            int right = 12 / buttonCount;
            layoutParams.leftMargin = resourceHelper.toPixels(right);
            layoutParams.rightMargin = resourceHelper.toPixels(right);
            button.setLayoutParams(layoutParams);
            buttonLayout.addView(button);
        }
    }

    public void addContent(View view) {
        contentLayout.addView(view);
    }

    @Override
    public void setTitle(int titleId) {
        titleView.setText(titleId);
    }

    public void setTitleText(String title) {
        titleView.setText(title);
    }

    public void setMessageId(int messageId) {
        messageView.setText(messageId);
    }

    public void setMessage(String message) {
        messageView.setText(message);
    }

    public void setDetailsId(int detailsId) {
        detailsView.setVisibility(View.VISIBLE);
        detailsView.setText(detailsId);
    }

    public void setButtonTextId(int i, int buttonTextId) {
        buttons[i].setText(buttonTextId);
    }

    public void setButtonText(int i, String buttonText) {
        buttons[i].setText(buttonText);
    }

    @Override
    public void onClick(View view) {
        // The view is matched by identity to find its index. The dialog is dismissed before the
        // listener runs, and that index is passed as the which argument.
        for (int i = 0; i < buttons.length; i++) {
            if (view == buttons[i]) {
                dismiss();
                if (buttonListener != null) {
                    buttonListener.onClick(this, i);
                }
                break;
            }
        }
    }

    public void setOnButtonClickListener(DialogInterface.OnClickListener listener) {
        buttonListener = listener;
    }

}
