package org.fenrenex.android.support;

import android.content.res.Resources;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import org.fenrenex.android.GameApplication;
import org.fenrenex.android.activity.FenreNexActivity;

/**
 * Shows the title and content of a tooltip the first time its view is touched. The tooltip's
 * title is remembered as a seen flag, so it shows once per installation.
 */
public class Tooltips {

    public static void attach(final FenreNexActivity activity, View view, final Tooltip tooltip) {
        view.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Resources resources = activity.getResources();
                GameApplication application = activity.getGameApplication();
                String flag = "tooltip-" + tooltip.getTitle(resources);
                if (event.getAction() == MotionEvent.ACTION_DOWN && !application.isFlagSeen(flag)) {
                    application.markFlagSeen(flag);
                    String text = tooltip.getTitle(resources) + "\n" + tooltip.getContent(resources);
                    Toast.makeText(activity, text, Toast.LENGTH_LONG).show();
                }
                // The touch goes on to the view, so the first use also acts.
                return false;
            }
        });
    }

}
