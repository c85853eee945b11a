/*
 * Draws a bitmap centered in the view, or at the top-left edge along any axis where the bitmap is
 * not smaller than the view.
 */
package org.fenrenex.android.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * View that draws a bitmap centered on its canvas.
 */
public class ImageCanvas extends View {
    
    private Bitmap bitmap;
    
    private Paint paint;

    public ImageCanvas(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        
        if (bitmap != null) {
            // The Paint is created lazily, on the first draw that has a bitmap, and reused after
            // that.
            if (paint == null) {
                paint = new Paint();
            }
            int x = 0;
            int y = 0;
            // Each axis is centered on its own. Example: a 100 px bitmap in a 300 px wide view
            // gives x = 100. A bitmap as wide as the view or wider keeps x = 0 and is cut off at
            // the right.
            if (bitmap.getWidth() < getWidth()) {
                x = (getWidth() - bitmap.getWidth()) / 2;
            }
            if (bitmap.getHeight() < getHeight()) {
                y = (getHeight() - bitmap.getHeight()) / 2;
            }
            canvas.drawBitmap(bitmap, x, y, paint);
        }
    }
    
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }
}
