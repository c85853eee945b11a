package org.fenrenex.android.support;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.Toast;

/**
 * Shows the title and content of a tooltip when its view is long pressed.
 */
public class Tooltips {

    public static void attach(final Context context, View view, final Tooltip tooltip) {
        view.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                Resources resources = context.getResources();
                String text = tooltip.getTitle(resources) + "\n" + tooltip.getContent(resources);
                Toast.makeText(context, text, Toast.LENGTH_LONG).show();
                return true;
            }
        });
    }

}
