/*
 * A dialog that puts an EmpireChartView into its layout's content container and closes when the
 * close button is tapped. The constructor must set the content view before it looks up the button
 * and the container, because findViewById searches that layout.
 */
package org.fenrenex.android.games.empire.dialog;

import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;

import org.fenrenex.android.activity.FenreNexActivity;
import org.fenrenex.android.games.empire.EmpireChartView;
import org.fenrenex.android.games.empire.R;
import org.fenrenex.android.view.GameDialog;

/**
 * Dialog showing the game history view, closed with its close button.
 */
public class HistoryDialog extends GameDialog implements View.OnClickListener {

    private final ImageButton closeButton;

    public HistoryDialog(FenreNexActivity activity) {
        super(activity, android.R.style.Theme_Panel);

        setContentView(R.layout.history_dialog);

        closeButton = (ImageButton) findViewById(R.id.g4a_closeButton);
        closeButton.setOnClickListener(this);

        LinearLayout content = (LinearLayout) findViewById(R.id.content);
        View view = new EmpireChartView(activity).getView();
        // Filling the parent in both directions lets the chart use all the space the content
        // container gives it.
        view.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,
                LayoutParams.FILL_PARENT));

        content.addView(view);
    }

    @Override
    public void onClick(View view) {
        // Only the close button dismisses the dialog, and clicks from any other view are ignored.
        if (view == closeButton) {
            dismiss();
        }
    }

}
