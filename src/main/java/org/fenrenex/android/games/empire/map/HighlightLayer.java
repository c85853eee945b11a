/*
 * Shades the map for the player's view and for the selected unit. Each draw first rescales the
 * target marker, then rebuilds a visibility matrix from the player's cities and own units, then
 * runs the shared tile loop, so drawTile reads a matrix built for this frame. Known sectors with
 * no mark are dimmed; while no animation runs, sectors the selected unit can reach get a faint
 * marker and those past its remaining fuel get a red overlay.
 */
package org.fenrenex.android.games.empire.map;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import org.fenrenex.android.games.empire.UnitSelector;
import org.fenrenex.android.games.empire.util.UnitBitmapCache;
import org.fenrenex.games.empire.city.City;
import org.fenrenex.games.empire.geometry.Location;
import org.fenrenex.games.empire.player.PlayerIntel;
import org.fenrenex.games.empire.unit.Unit;
import org.fenrenex.games.empire.world.Terrain;
import org.fenrenex.games.empire.world.WorldInfo;
import org.fenrenex.games.empire.world.WorldMatrix;

public class HighlightLayer extends BaseMapLayer {

    private final PlayerIntel intel;

    /**
     * Per-sector visibility marks, nonzero where a city or own unit spread a value; rebuilt on
     * every draw.
     */
    private final WorldMatrix highlightMatrix;

    private final Paint reachablePaint;

    private final Paint movePaint;

    private final Paint hiddenPaint;

    private final MapAnimator model;

    private final WorldInfo worldInfo;

    private final UnitSelector selection;

    private final UnitBitmapCache bitmapCache;

    /**
     * Half-size copy of the cached target marker, recreated only when that size changes.
     */
    private Bitmap targetBitmap;

    public HighlightLayer(PlayerIntel world, MapAnimator model, UnitSelector selection,
            UnitBitmapCache bitmapCache) {
        this.intel = world;
        this.model = model;
        this.highlightMatrix = new WorldMatrix(world.getWorldInfo());
        this.selection = selection;
        this.bitmapCache = bitmapCache;
        reachablePaint = new Paint();
        reachablePaint.setStyle(Paint.Style.FILL);
        reachablePaint.setColor(0x22000000);

        movePaint = new Paint();
        movePaint.setStyle(Paint.Style.FILL);
        movePaint.setColor(0x66FF0000);

        hiddenPaint = new Paint();
        hiddenPaint.setStyle(Paint.Style.FILL);
        hiddenPaint.setColor(0x33000000);

        worldInfo = world.getWorldInfo();
    }

    @Override
    public void draw(Canvas canvas, MapGeometry geometry) {
        updateTargetBitmap(geometry);
        refreshVisibility();
        super.draw(canvas, geometry);
    }

    private void refreshVisibility() {
        // Clearing first drops marks left by units that have since moved.
        highlightMatrix.fill(0);
        // add all cities
        for (City city : intel.getCities()) {
            highlightMatrix.spreadValue(city.getLocation(), 1, 1, 1);
        }
        // own units
        // add all units
        MoveAnimation move = model.getCurrentMove();
        // -1 stands for no move in progress.
        int unitId = (move != null) ? move.getUnitId() : -1;
        for (Unit unit : intel.getOwnUnits()) {
            // The unit being animated is marked at its animation position rather than its stored
            // location.
            if (unit.getId() == unitId) {
                Location location = move.getCurrentLocation();
                highlightMatrix.spreadValue(location, 1, 1, 1);
            } else if (unit.getTransport() == null && unit.getCity() == null) {
                Location location = unit.getLocation();
                highlightMatrix.spreadValue(location, 1, 1, 1);
            }
        }
    }

    @Override
    protected void drawTile(Canvas canvas, MapGeometry geometry, int x, int y, int left, int top) {
        int index = worldInfo.indexOf(x, y);
        if (intel.getWorldMap().getTerrain(index) != Terrain.UNKNOWN) {
            // Zero means no city or unit marked this sector, so the known sector is dimmed.
            if (highlightMatrix.getValue(x, y) == 0) {
                canvas.drawRect(left, top, left + geometry.sectorWidth, top
                        + geometry.sectorHeight, hiddenPaint);
            }

            Unit unit = selection.getSelected();
            if (unit != null && unit.getLocation() != null && !model.hasAnimations()) {
                // E.g. a unit with 3 moves left gets markers on sectors at distance 1 to 3 whose
                // terrain cost is not Integer.MAX_VALUE; distance 0, its own sector, is excluded.
                int distance = unit.getLocation().distance(x, y);
                Terrain terrain = intel.getTerrainAt(x, y);
                if (distance > 0 && distance <= unit.getMovesLeft()
                        && unit.movementCost(terrain) != Integer.MAX_VALUE) {
                    // Centered in the sector; the paint's low alpha makes the marker faint.
                    canvas.drawBitmap(targetBitmap,
                            left + (geometry.sectorWidth - targetBitmap.getWidth()) / 2, top
                                    + (geometry.sectorHeight - targetBitmap.getHeight()) / 2,
                            reachablePaint);
                }
                // Independent of the reach test: a fuel-using unit tints red every known sector
                // farther away than its fuel left.
                if (unit.consumesFuel() && distance > unit.getFuelLeft()) {
                    canvas.drawRect(left, top, left + geometry.sectorWidth, top
                            + geometry.sectorHeight, movePaint);
                }
            }
        }
    }

    private void updateTargetBitmap(MapGeometry geometry) {
        Bitmap bitmap = bitmapCache.getBitmap(geometry, "target_potential");
        // E.g. a 64x64 cached bitmap gives a 32x32 marker.
        int w = bitmap.getWidth() / 2;
        int h = bitmap.getHeight() / 2;
        if (targetBitmap == null || targetBitmap.getWidth() != w || targetBitmap.getHeight() != h) {
            targetBitmap = Bitmap.createScaledBitmap(bitmap, w, h, false);
        }
    }
}
