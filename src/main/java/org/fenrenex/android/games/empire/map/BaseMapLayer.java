/*
 * Shared tile loop and drawing helpers for map layers on a world that wraps at every edge. draw
 * walks the visible sectors plus a one-sector border, maps each cell to wrapped world coordinates
 * and calls the subclass's drawTile with that cell's screen position. The static helpers draw a
 * line along the shortest wrapped path between two locations and stretch a bitmap over one sector,
 * reusing static scratch Path and Rect objects.
 */
package org.fenrenex.android.games.empire.map;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;

import org.fenrenex.games.empire.geometry.Location;

public abstract class BaseMapLayer implements MapLayer {

    /**
     * Scratch path, reset on every drawLine call.
     */
    private final static Path path = new Path();

    private final static Rect sourceRect = new Rect();

    private final static Rect destRect = new Rect();

    @Override
    public void draw(Canvas canvas, MapGeometry geometry) {
        int startRow = geometry.sectorBounds.top();
        int startColumn = geometry.sectorBounds.left();
        int endColumn = geometry.sectorBounds.getWidth();
        int endRow = geometry.sectorBounds.getHeight();

        // Bounds run from -1 to the size inclusive, adding one cell on each side so partly visible
        // edge sectors are drawn.
        for (int row = -1; row <= endRow; row++) {
            // Adding worldHeight keeps r non-negative: with worldHeight 50, startRow 0 and row -1
            // this gives 49.
            int r = (startRow + row + geometry.worldHeight) % geometry.worldHeight;
            int top = geometry.offsetY + geometry.sectorHeight * row;

            for (int column = -1; column <= endColumn; column++) {
                int c = (startColumn + column + geometry.worldWidth) % geometry.worldWidth;
                drawTile(canvas, geometry, c, r, geometry.offsetX + geometry.sectorWidth * column,
                        top);
            }
        }
    }

    protected abstract void drawTile(Canvas canvas, MapGeometry geometry, int c, int r, int left,
            int top);

    public static void drawWrappedLine(Canvas canvas, MapGeometry geometry, Location from,
            Location to, Paint paint, int offset, boolean useNext) {
        int x0 = geometry.toScreenX(from.getX()) + geometry.sectorWidth / 2;
        int y0 = geometry.toScreenY(from.getY()) + geometry.sectorHeight / 2;

        // Target centers in the previous, current and next wrapped copy, made relative to x0
        // below.
        int xp = geometry.toScreenXPrev(to.getX()) + geometry.sectorWidth / 2;
        int xc = geometry.toScreenX(to.getX()) + geometry.sectorWidth / 2;
        int xn = geometry.toScreenXNext(to.getX()) + geometry.sectorWidth / 2;

        int yp = geometry.sectorHeight / 2 + geometry.toScreenYPrev(to.getY());
        int yc = geometry.sectorHeight / 2 + geometry.toScreenY(to.getY());
        int yn = geometry.sectorHeight / 2 + geometry.toScreenYNext(to.getY());

        xc -= x0;
        xp -= x0;
        xn -= x0;

        // pick the horizontal delta to the nearest wrapped copy of the target
        if (-xp >= Math.abs(xc)) {
            // E.g. deltas xp -300, xc 20, xn 340: 300 >= 20 and 340 is not below 20, so xc wins;
            // with xp -40 and xc 280 the outer test fails and xp stays.
            if (xn < Math.abs(xc)) {
                xp = xn;
            } else {
                xp = xc;
            }
        }

        yc -= y0;
        yp -= y0;
        yn -= y0;

        // pick the vertical delta to the nearest wrapped copy of the target
        if (-yp >= Math.abs(yc)) {
            if (yn < Math.abs(yc)) {
                yp = yn;
            } else {
                yp = yc;
            }
        }

        // The same delta is drawn from the start and from its copies one world away on each axis,
        // so a line crossing a map edge reappears on the far side.
        int w = geometry.worldWidth * geometry.sectorWidth;
        int h = geometry.worldHeight * geometry.sectorHeight;

        drawLine(canvas, geometry, offset, x0, y0, xp, yp, useNext, paint);
        drawLine(canvas, geometry, offset, x0 - w, y0, xp, yp, useNext, paint);
        drawLine(canvas, geometry, offset, x0 + w, y0, xp, yp, useNext, paint);

        drawLine(canvas, geometry, offset, x0, y0 - h, xp, yp, useNext, paint);
        drawLine(canvas, geometry, offset, x0 - w, y0 - h, xp, yp, useNext, paint);
        drawLine(canvas, geometry, offset, x0 + w, y0 - h, xp, yp, useNext, paint);

        drawLine(canvas, geometry, offset, x0, y0 + h, xp, yp, useNext, paint);
        drawLine(canvas, geometry, offset, x0 - w, y0 + h, xp, yp, useNext, paint);
        drawLine(canvas, geometry, offset, x0 + w, y0 + h, xp, yp, useNext, paint);

    }

    private static void drawLine(Canvas canvas, MapGeometry geometry, int offset, int x0, int y0,
            int xp, int yp, boolean useNext, Paint paint) {
        // The offset shifts both ends along both axes, moving the segment diagonally.
        path.reset();
        path.moveTo(x0 + offset, y0 + offset);
        path.lineTo(x0 + xp + offset, y0 + yp + offset);
        canvas.drawPath(path, paint);
    }

    public static void drawTileBitmap(Canvas canvas, MapGeometry geometry, Bitmap terrainBitmap,
            int left, int top, Paint bitmapPaint) {
        // The whole bitmap is stretched onto exactly one sector, whatever its own size.
        sourceRect.left = 0;
        sourceRect.top = 0;
        sourceRect.right = terrainBitmap.getWidth();
        sourceRect.bottom = terrainBitmap.getHeight();

        destRect.left = left;
        destRect.top = top;
        destRect.right = left + geometry.sectorWidth;
        destRect.bottom = top + geometry.sectorHeight;

        canvas.drawBitmap(terrainBitmap, sourceRect, destRect, bitmapPaint);
    }

}
