/*
 * Draws each city's supply lines as dashed wrapped lines, one per index 0 to 2, with colors loaded
 * for land, sea and air. Stroke and dash sizes follow the current sector size, and each index gets
 * its own offset so lines sharing a route stay apart.
 */
package org.fenrenex.android.games.empire.map;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;

import org.fenrenex.android.games.empire.R;
import org.fenrenex.games.empire.city.City;
import org.fenrenex.games.empire.geometry.Location;
import org.fenrenex.games.empire.player.PlayerIntel;

public class SupplyLineLayer implements MapLayer {

    private final PlayerIntel intel;

    private final int[] supplyColors;

    private final Paint linePaint;

    public SupplyLineLayer(PlayerIntel intel, Resources resources) {
        this.intel = intel;
        this.supplyColors = new int[3];
        supplyColors[0] = resources.getColor(R.color.supply_land);
        supplyColors[1] = resources.getColor(R.color.supply_sea);
        supplyColors[2] = resources.getColor(R.color.supply_air);
        linePaint = new Paint();
        linePaint.setAntiAlias(true);
        linePaint.setStyle(Paint.Style.STROKE);
    }

    @Override
    public void draw(Canvas canvas, MapGeometry geometry) {

        int size = Math.min(geometry.sectorWidth, geometry.sectorHeight);
        // E.g. a 40-pixel sector gives stroke 4 with dashes 8 on and 10 off; Math.max keeps each
        // at least 1 on tiny sectors.
        linePaint.setStrokeWidth(Math.max(1, size / 10));

        int on = Math.max(1, size / 5);
        int off = Math.max(1, size / 4);

        linePaint.setPathEffect(new DashPathEffect(new float[] { on, off }, on));

        for (City city : intel.getCities()) {
            for (int i = 0; i < 3; i++) {
                Location supplyLocation = city.getSupplyLine(i);
                if (supplyLocation != null) {
                    drawSupplyLine(canvas, geometry, i, city.getLocation(), supplyLocation);
                }
            }
        }
    }

    private void drawSupplyLine(Canvas canvas, MapGeometry geometry, int index, Location from,
            Location to) {
        linePaint.setColor(supplyColors[index]);
        // The cast applies before the multiply: stroke 4.0 gives 8, so land shifts by -8, sea by
        // -4 and air by +8.
        int offset = (int) linePaint.getStrokeWidth() * 2;
        switch (index) {
        case 0:
            offset = -offset;
            break;
        case 1:
            offset = -(offset / 2);
            break;
        case 2:
            break;
        default:
            // Indices outside 0 to 2 have no color or offset.
            throw new RuntimeException();
        }
        BaseMapLayer.drawWrappedLine(canvas, geometry, from, to, linePaint, offset, true);
    }
}
