/*
 * Paints known terrain, building land and sea transitions from quarter-sector tiles. The
 * constructor slices one strip bitmap into 64 tiles; each draw rescales them, plus full land and
 * sea textures, only when the sector size calls for a new tile size, then runs the shared tile
 * loop. drawTile examines the 3x3 neighbourhood of a sector, treating unknown neighbours as the
 * center's terrain, and draws solid land, solid sea, or four quarters whose tile index encodes the
 * corner, the center and the three neighbours touching that corner.
 */
package org.fenrenex.android.games.empire.map;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import org.fenrenex.android.games.empire.R;
import org.fenrenex.games.empire.player.PlayerIntel;
import org.fenrenex.games.empire.world.Terrain;

public class TerrainLayer extends BaseMapLayer {
    private final PlayerIntel intel;

    /**
     * 64 unscaled tiles, one per 6-bit index: bits 0-1 the corner, bit 2 center land, bits 3-5 the
     * three neighbours at that corner.
     */
    private final Bitmap[] terrainTiles;

    private final Bitmap landTexture;

    private final Bitmap seaTexture;

    /**
     * 1 where the neighbour at [dy + 1][dx + 1] counts as land (anything but SEA), refilled per
     * drawTile.
     */
    private final int[][] landMask;

    private final Paint fogPaint;

    private final Paint seaPaint;

    private final Rect srcRect;

    private final Rect dstRect;

    private final Paint bitmapPaint;

    /**
     * Unknown neighbours per corner: 0 top-left, 1 top-right, 2 bottom-left, 3 bottom-right.
     */
    private final int[] neighborCounts;

    /**
     * Tiles scaled to tileWidth x tileHeight, in a single row of 64.
     */
    private Bitmap[][] scaledTiles;

    /**
     * Size the scaled tiles were made at; 0 until the first draw, so that draw always builds them.
     */
    private int tileWidth;

    private int tileHeight;

    private Bitmap landBitmap;

    private Bitmap seaBitmap;

    public TerrainLayer(PlayerIntel world, Context backStore) {
        this.intel = world;

        Resources resources = backStore.getResources();

        Bitmap bitmap = BitmapFactory.decodeResource(resources, R.drawable.terrain);

        terrainTiles = new Bitmap[64];
        // Tiles sit side by side, each one sixty-fourth of the strip's width and its full height.
        int tileWidth = bitmap.getWidth() / 64;
        int tileHeight = bitmap.getHeight();
        for (int x = 0; x < terrainTiles.length; x++) {
            terrainTiles[x] = Bitmap.createBitmap(bitmap, x * tileWidth, 0, tileWidth, tileHeight);
        }

        landTexture = BitmapFactory.decodeResource(resources, R.drawable.terrain_land);

        seaTexture = BitmapFactory.decodeResource(resources, R.drawable.terrain_sea);

        landMask = new int[3][3];

        fogPaint = new Paint();
        fogPaint.setColor(0xff96e78c);
        fogPaint.setStyle(Paint.Style.FILL);

        seaPaint = new Paint();
        seaPaint.setColor(0xff2fbbff);
        seaPaint.setStyle(Paint.Style.FILL);

        bitmapPaint = new Paint();
        bitmapPaint.setFilterBitmap(true);
        bitmapPaint.setAntiAlias(true);

        srcRect = new Rect();
        dstRect = new Rect();

        neighborCounts = new int[4];
    }

    @Override
    @SuppressLint("NewApi")
    public void draw(Canvas canvas, MapGeometry geometry) {
        canvas.drawColor(0xff000000);

        // Tile size starts at 16x12 and doubles until both sides cover half a sector; e.g. a
        // 100x60 sector goes 16x12, 32x24, 64x48 and stops since 64 >= 50 and 48 >= 30.
        int width = 16;
        int height = 12;

        while (width < geometry.sectorWidth / 2 || height < geometry.sectorHeight / 2) {
            width *= 2;
            height *= 2;
        }

        if (width != tileWidth || height != tileHeight) {
            // Old scaled tiles are recycled before replacement to free their pixel memory.
            if (scaledTiles != null) {
                for (Bitmap[] tiles : scaledTiles) {
                    for (Bitmap tile : tiles) {
                        tile.recycle();
                    }
                }
            }

            scaledTiles = new Bitmap[1][64];

            for (int i = 0; i < 64; i++) {
                scaledTiles[0][i] = Bitmap.createScaledBitmap(terrainTiles[i], width, height, true);
            }

            // Textures are made twice the quarter size, which is full-sector scale.
            landBitmap = Bitmap.createScaledBitmap(landTexture, width * 2, height * 2, true);
            seaBitmap = Bitmap.createScaledBitmap(seaTexture, width * 2, height * 2, true);

            tileWidth = width;
            tileHeight = height;
        }

        super.draw(canvas, geometry);
    }

    @Override
    protected void drawTile(Canvas canvas, MapGeometry geometry, int x, int y, int left, int top) {
        Terrain terrain = intel.getTerrainAt(x, y);
        if (terrain != Terrain.UNKNOWN) {
            // count unknown neighbours per corner and build the land mask
            for (int i = 0; i < 4; i++) {
                neighborCounts[i] = 0;
            }

            int landQuad = 1;
            int hasLand = 0;
            for (int dy = -1; dy <= 1; dy++) {
                for (int dx = -1; dx <= 1; dx++) {
                    // Adding the world size first keeps the wrapped coordinate non-negative when
                    // dx or dy is -1.
                    int xx = (x + dx + geometry.worldWidth) % geometry.worldWidth;
                    int yy = (y + dy + geometry.worldHeight) % geometry.worldHeight;
                    Terrain t2 = intel.getTerrainAt(xx, yy);
                    if (t2 == Terrain.UNKNOWN) {
                        countNeighbor(dx, dy);
                        // Unknown neighbours take the center's terrain, so they add no transition.
                        t2 = terrain;
                    }
                    int amIlandHere = (t2 != Terrain.SEA) ? 1 : 0;
                    landMask[dy + 1][dx + 1] = amIlandHere;
                    // landQuad ends at 1 only if all nine cells are land; hasLand ends at 1 if any
                    // is.
                    landQuad &= amIlandHere;
                    hasLand |= amIlandHere;
                }
            }

            if (landQuad == 1) {
                drawFullTile(canvas, geometry, left, top, landBitmap);
            } else if (hasLand == 0) {
                drawFullTile(canvas, geometry, left, top, seaBitmap);
            } else {

                // E.g. a land center with sea above-left and land above and to the left gives
                // top-left index 4 | 0 << 5 | 1 << 4 | 1 << 3 = 28.
                int base = landMask[1][1] << 2;

                drawCorner(canvas,
                        geometry,
                        x,
                        y,
                        0,
                        base | 0 | landMask[0][0] << 5 | landMask[0][1] << 4 | landMask[1][0] << 3,
                        left + geometry.sectorWidth * 0 / 2,
                        top + geometry.sectorHeight * 0 / 2);
                drawCorner(canvas,
                        geometry,
                        x,
                        y,
                        1,
                        base | 1 | landMask[0][1] << 5 | landMask[0][2] << 4 | landMask[1][2] << 3,
                        left + geometry.sectorWidth * 1 / 2,
                        top + geometry.sectorHeight * 0 / 2);
                drawCorner(canvas,
                        geometry,
                        x,
                        y,
                        2,
                        base | 2 | landMask[1][0] << 5 | landMask[2][0] << 4 | landMask[2][1] << 3,
                        left + geometry.sectorWidth * 0 / 2,
                        top + geometry.sectorHeight * 1 / 2);
                drawCorner(canvas,
                        geometry,
                        x,
                        y,
                        3,
                        base | 3 | landMask[1][2] << 5 | landMask[2][1] << 4 | landMask[2][2] << 3,
                        left + geometry.sectorWidth * 1 / 2,
                        top + geometry.sectorHeight * 1 / 2);
            }
        }
    }

    private void countNeighbor(int dx, int dy) {
        // A neighbour touches a corner when it lies on that corner's side: the upper-left cell
        // counts for corner 0 only, the cell above for corners 0 and 1, and the center cell (dx 0,
        // dy 0) for none.
        if (dy == -1) {
            if (dx != 1)
                neighborCounts[0]++;
            if (dx != -1)
                neighborCounts[1]++;
        } else if (dy == 0) {
            if (dx == -1) {
                neighborCounts[0]++;
                neighborCounts[2]++;
            } else if (dx == 1) {
                neighborCounts[1]++;
                neighborCounts[3]++;
            }
        } else if (dy == 1) {
            if (dx != 1)
                neighborCounts[2]++;
            if (dx != -1)
                neighborCounts[3]++;
        }
    }

    private void drawCorner(Canvas canvas, MapGeometry geometry, int x, int y, int corner,
            int index, int left, int top) {
        drawHalfTile(canvas, geometry, left, top, scaledTiles[0][index]);
    }

    private void drawHalfTile(Canvas canvas, MapGeometry geometry, int left, int top,
            Bitmap bitmap) {
        dstRect.left = left;
        dstRect.top = top;
        // The extra pixel covers the gap integer halving leaves: a 33-pixel sector gives quarters
        // 17 wide at left and left + 16, overlapping by one.
        dstRect.right = left + geometry.sectorWidth / 2 + 1;
        dstRect.bottom = top + geometry.sectorHeight / 2 + 1;

        srcRect.left = 0;
        srcRect.top = 0;
        srcRect.right = bitmap.getWidth();
        srcRect.bottom = bitmap.getHeight();

        canvas.drawBitmap(bitmap, srcRect, dstRect, bitmapPaint);
    }

    private void drawFullTile(Canvas canvas, MapGeometry geometry, int left, int top, Bitmap bitmap) {
        dstRect.left = left;
        dstRect.top = top;
        // The same stretch over the whole sector, used for all-land and all-sea sectors.
        dstRect.right = left + geometry.sectorWidth;
        dstRect.bottom = top + geometry.sectorHeight;

        srcRect.left = 0;
        srcRect.top = 0;
        srcRect.right = bitmap.getWidth();
        srcRect.bottom = bitmap.getHeight();

        canvas.drawBitmap(bitmap, srcRect, dstRect, bitmapPaint);
    }
}
