/*
 * A game-styled Button with a fixed 40 dip height, a single line of text and themed color and
 * background drawables. Enabled buttons that are not pressed draw their text shifted upward, and
 * an optional DrawListener is called before each draw.
 */
package org.fenrenex.android.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;

import org.fenrenex.android.R;
import org.fenrenex.android.support.ResourceHelper;

public class G4AButton extends Button implements DrawListenable {
    
    /**
     * Read only in init, so it must be set before a button is built to affect that button.
     */
    private static Typeface defaultTypeface;
    
    private DrawListener onDrawListener;

    public static void setDefaultTypeface(Typeface defaultTypeface) {
        G4AButton.defaultTypeface = defaultTypeface;
    }

    public G4AButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    @Override
    public void setOnDrawListener(DrawListener onDrawListener) {
        this.onDrawListener = onDrawListener;
    }

    public G4AButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public G4AButton(Context context) {
        super(context);
        init();
    }
    
    private void init() {
        setSingleLine();
        Resources resources = getResources();
        setHeight(ResourceHelper.dipToPixels(resources, 40));
        setTextColor(resources.getColorStateList(R.drawable.g4a_button_color));
        setBackgroundResource(R.drawable.g4a_button);
        setTextSize(18);
        if (defaultTypeface != null) {
            setTypeface(defaultTypeface);
        }
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
        // Skips drawing entirely, and skips the listener call, while the button has no size.
        if (getWidth() <= 0 || getHeight() <= 0) return;
        if (onDrawListener != null) {
            onDrawListener.onDraw(this);
        }
        final int offset = ResourceHelper.dipToPixels(getResources(), 4);
        canvas.save();
        // raise the text of enabled buttons that are not pressed
        if (!isPressed() && isEnabled()) {
            // This branch runs only when isPressed() is false, so the translation is always (0,
            // -offset). The text moves up by 4 dip converted to pixels, while pressed or disabled
            // buttons draw it in its normal place.
            canvas.translate(isPressed() ? offset : 0, !isPressed() ? -offset : 0);
        }
        super.onDraw(canvas);
        canvas.restore();
    }
    
    /**
     * Overrides the color state list set in init with a single color, so the text no longer
     * changes with pressed or enabled state.
     */
    public void setAsHint(boolean hint) {
        setTextColor(hint ? Color.RED : Color.WHITE);
    }
}
