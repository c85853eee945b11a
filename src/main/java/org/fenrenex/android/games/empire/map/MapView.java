package org.fenrenex.android.games.empire.map;

import android.annotation.SuppressLint;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import org.fenrenex.android.activity.FenreNexActivity;
import org.fenrenex.android.games.empire.EmpireApplication;
import org.fenrenex.android.games.empire.UnitSelector;
import org.fenrenex.android.games.empire.unit.UnitAction;
import org.fenrenex.android.games.empire.util.SoundEffects;
import org.fenrenex.android.games.empire.util.UnitBitmapCache;
import org.fenrenex.android.option.AppSettings;
import org.fenrenex.games.empire.geometry.Location;
import org.fenrenex.games.empire.geometry.planning.PlannedPath;
import org.fenrenex.games.empire.model.EmpireModel;
import org.fenrenex.games.empire.player.PlayerIntel;
import org.fenrenex.games.empire.unit.Unit;
import org.fenrenex.games.empire.unit.UnitIntel;
import org.fenrenex.games.empire.unit.UnitType;
import org.fenrenex.games.empire.world.WorldInfo;
import org.fenrenex.marked.MarkedLifecycle;

/**
 * An specialized widget for showing large, scrollable bitmap maps. Map tiles
 * are arranged in a {@link MapGeometry}, which determines how to convert
 * between screen and world coordinates during a paint operation. This
 * {@link View} contains a number of {@link MapLayer} for drawing terrain,
 * supply lines, highlights, etc.
 */
@SuppressLint("ViewConstructor")
public class MapView extends View implements UnitSelector.UnitSelectionListener {

	/**
	 * Sector image sizes in pixels as width/height pairs, ascending; updateZoom takes the first
	 * pair that reaches the needed size and scales up from there.
	 */
	private static final int[][] ZOOM_SIZES = { 
		{ 16, 12 },
		{ 32, 24 },
		{ 64, 48 },
		{ 128, 96 }, 
		{ 256, 192 } };
	private final ScaleGestureDetector scaleDetector;
	private final AppSettings options;
	private final PlayerIntel intel;
	private final WorldInfo worldInfo;
	private final MapGeometry geometry;
	private final List<MapLayer> layers;
	private final HighlightLayer unitLayer;
	private final MapAnimator battleLayer;
	private final PathLayer pathLayer;
	private final MapListener listener;
	private Location pressLocation;

	private int lastX;
	private int lastY;
	private int dragDistance;
	private Location pendingCenter;
	private boolean scrolling;

	public MapView(
			FenreNexActivity activity, 
			SoundEffects soundEffects,
			EmpireModel empireModel, 
			UnitSelector unitSelector, 
			MapListener listener) {
		super(activity);
		this.options = activity.getGameApplication().getOptionsStore();
		this.intel = empireModel.getPlayerIntel(0);
		this.listener = listener;
		this.worldInfo = this.intel.getWorldInfo();
		this.geometry = new MapGeometry(this.worldInfo);
		geometry.worldWidth = worldInfo.getWidth();
		geometry.worldHeight = worldInfo.getHeight();
		EmpireApplication app = (EmpireApplication) activity.getGameApplication();
		UnitBitmapCache unitBitmaps = app.getUnitBitmapCache();
		// List order is draw order: each layer paints over the earlier ones, so paths end up on
		// top.
		layers = new ArrayList<MapLayer>();
		layers.add(new TerrainLayer(this.intel, activity));
		layers.add(new SupplyLineLayer(this.intel, getResources()));
		MarkedLifecycle lifeCycle = (MarkedLifecycle) app.getGameRunner().getTaskQueue();
		battleLayer = new MapAnimator(this.intel, unitBitmaps, soundEffects, unitSelector, this, lifeCycle);
		// HighlightLayer takes battleLayer, so the animator is built first.
		unitLayer = new HighlightLayer(this.intel, battleLayer, unitSelector,
				unitBitmaps);
		layers.add(unitLayer);
		layers.add(battleLayer);
		pathLayer = new PathLayer(activity, this.intel, unitBitmaps);
		layers.add(pathLayer);
		scaleDetector = new ScaleGestureDetector(activity, new ZoomListener());
		unitSelector.subscribe(this);
	}

	public int getOption(int minValue, int maxValue) {
		return options.interpolateBySpeed(minValue, maxValue);
	}

	public void showPath(PlannedPath path, UnitAction action, 
			int split, boolean warning) {
		pathLayer.showPath(path, action, split, warning);
		invalidate();
	}

	public void clearPath() {
		pathLayer.clearPath();
		invalidate();
	}

	public PlannedPath getPath() {
		return pathLayer.getPath();
	}

	public UnitAction getPathAction() {
		return pathLayer.getAction();
	}
	
	public void runOnGameThread(Runnable r) {
		battleLayer.runWhenIdle(r);
	}
	
	private void stopAnimation() {
		// -1 means no scroll animation; isAnimating and onDraw test it.
		animStart = -1;
		battleLayer.startAnimation();
	}

	private int scrollTargetX;

	private int scrollTargetY;

	@Override
	protected void onDraw(Canvas canvas) {
		// advance the scroll animation
		if (animStart > 0) {
			long now = System.currentTimeMillis();

			// Each frame restarts from the sectors saved at animation start and lets wrapOffsets
			// turn the interpolated offset into whole sectors, so the position is recomputed
			// rather than accumulated.
			geometry.sectorBounds.setX(animStartX);
			geometry.sectorBounds.setY(animStartY);

			// The last frame snaps to the target and stops requesting redraws.
			if (now >= animEnd) {
				geometry.offsetX = scrollTargetX;
				geometry.offsetY = scrollTargetY;
				wrapOffsets();
				stopAnimation();
			} else {
				long elapsed = now - animStart;
				long total = animEnd - animStart;
				geometry.offsetX = interpolate(animFromX,
						scrollTargetX, elapsed, total);
				geometry.offsetY = interpolate(animFromY,
						scrollTargetY, elapsed, total);

				wrapOffsets();
				// Keeps onDraw running until animEnd.
				invalidate();
			}
		}

		// draw all layers
		for (MapLayer layer : layers) {
			long t0 = System.currentTimeMillis();
			layer.draw(canvas, geometry);
			long t1 = System.currentTimeMillis() - t0;
			// Diagnostic only: reports any layer taking over 100 ms to paint.
			if (t1 > 100) {
				System.err.println("paint of " + layer.getClass() + " took " + t1 + " ms.");
			}
		}
	}

	/**
	 * Ease-in-out: the factor runs from 0 to 1 with zero slope at both ends. Example: a quarter of
	 * the time gives sin(-π/4)/2 + 0.5 ≈ 0.146, so a move from 0 to 200 is at 29.
	 */
	private int interpolate(int start, int end, long now, long total) {
		double f = (double) now / total;
		return (int) ((Math.sin((f - 0.5) * Math.PI) / 2 + 0.5) * (end - start)) + start;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		int w = right - left;
		int h = bottom - top;
		geometry.screenWidth = w;
		geometry.screenHeight = h;
		// Recomputes scale from scratch, so a layout pass discards any pinch zoom.
		updateZoom();

		// A centerOn that came before sector sizes were known is replayed now.
		if (pendingCenter != null) {
			Location center = pendingCenter;
			pendingCenter = null;
			centerOn(center);
		}
	}

	private void updateZoom() {
		// get zoom factor that "fits" screen width/height
		int wndWidth = geometry.screenWidth / worldInfo.getWidth();
		int wndHeight = geometry.screenHeight / worldInfo.getHeight();
		int size = Math.max(wndWidth, wndHeight);
		// dont make things smaller that one a normal display
		size = Math.max(getResources().getDisplayMetrics().densityDpi / 6,
				size);
		// find the first image that reaches size in one dimension
		int idx = 0;
		// Stops at the first pair where either side reaches size. Example: size 40 skips 16x12 and
		// 32x24 and takes 64x48; a size above 256 runs off the end and is clamped to the largest.
		while (idx < ZOOM_SIZES.length
				&& (size > ZOOM_SIZES[idx][0] && size > ZOOM_SIZES[idx][1])) {
			idx++;
		}
		if (idx >= ZOOM_SIZES.length) {
			idx = ZOOM_SIZES.length - 1;
		}
		geometry.sectorWidth = ZOOM_SIZES[idx][0];
		geometry.sectorHeight = ZOOM_SIZES[idx][1];
		geometry.imageWidth = geometry.sectorWidth;
		geometry.imageHeight = geometry.sectorHeight;
		geometry.scale = 1f;

		// upscale the selected image until it is larger than required
		while (geometry.sectorWidth < size || geometry.sectorHeight < size) {
			// Example: size 200 takes 256x192; the height falls short, so scale becomes 2 and
			// sectors 512x384.
			geometry.scale *= 2f;
			geometry.sectorWidth = (int) (geometry.imageWidth * geometry.scale);
			geometry.sectorHeight = (int) (geometry.imageHeight * geometry.scale);
		}

		// determine number of sectors
		geometry.sectorBounds.setWidth(geometry.screenWidth / geometry.sectorWidth + 1);
		// One extra column and row cover the partly visible sectors at the right and bottom edges.
		geometry.sectorBounds.setHeight(geometry.screenHeight
				/ geometry.sectorHeight + 1);

		// also calculate minimal scaling
		float scaleX = ((float) geometry.screenWidth) / worldInfo.getWidth()
				/ geometry.imageWidth;
		float scaleY = ((float) geometry.screenHeight) / worldInfo.getHeight()
				/ geometry.imageHeight;
		// At minScale the world just fills the screen along the tighter axis, so zooming out stops
		// before the world gets smaller than the screen.
		geometry.minScale = Math.max(scaleX, scaleY);
		// Allows zooming in to at least four times the fitted scale.
		geometry.maxScale = Math.max(geometry.minScale * 4f, geometry.scale * 4f);
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
    public boolean onTouchEvent(MotionEvent ev) {
		// handle scaling
		scaleDetector.onTouchEvent(ev);

		// While pinching, any drag is dropped and taps and long presses are not checked.
		if (scaleDetector.isInProgress()) {
			scrolling = false;
		} else {
			int x = (int) ev.getX();
			int y = (int) ev.getY();
			int wx = geometry.toWorldX(x);
			int wy = geometry.toWorldY(y);
			Location location = new Location(worldInfo, wx, wy);
			switch (ev.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				pressLocation = location;
				break;
			case MotionEvent.ACTION_UP:
				// check that it is a tap and not a drag
				if (!scrolling || dragDistance < geometry.sectorHeight) {
					// A release counts as a tap only if any drag stayed under one sector height
					// and ended on the pressed sector.
					if (pressLocation != null && location.equals(pressLocation)) {
						notifyTap(location);
					}
				}
				scrolling = false;
				break;
			// A gesture the system cancels ends any drag, as a release does.
			case MotionEvent.ACTION_CANCEL:
				scrolling = false;
				break;
			// The first move only records the starting point; later moves scroll. Leaving the
			// pressed sector cancels both tap and long press.
			case MotionEvent.ACTION_MOVE:
				handleDrag(x, y);
							// check for long pressLocation
				if (!location.equals(pressLocation)) {
					pressLocation = null;
				}
							if (pressLocation != null) {
								long dt = ev.getEventTime() - ev.getDownTime();
								// A long press fires only from a move event at least 500 ms after
								// the press, still on the pressed sector.
								if (dt >= 500) {
									notifyLongPress(location);
									// Cleared so the long press fires once and the release is not
									// also a tap.
									pressLocation = null;
					}
				}
				break;
			}
		}
		return true;
	}

	private void handleDrag(int x, int y) {
		if (scrolling) {
			dragBy(x, y);
		} else {
			scrolling = true;
			dragDistance = 0;
			lastX = x;
			lastY = y;
		}
	}

	private void dragBy(int x, int y) {
		int dx = x - lastX;
		int dy = y - lastY;

		// Sums the larger axis of each step, so moving back and forth still adds up.
		dragDistance += Math.max(Math.abs(dx), Math.abs(dy));

		geometry.offsetX += dx;
		geometry.offsetY += dy;
		wrapOffsets();
		lastX = x;
		lastY = y;
		invalidate();
	}

	void wrapOffsets() {
		// Folds whole sectors out of the pixel offset into sectorBounds, leaving offsets within
		// one sector of zero (Java % keeps the sign). Example: sectorWidth 64, offsetX 150 gives
		// dx 2, offsetX 22, and the left sector moves two columns back, wrapping past 0.
		int dx = geometry.offsetX / geometry.sectorWidth;
		int dy = geometry.offsetY / geometry.sectorHeight;
		geometry.offsetX = geometry.offsetX % geometry.sectorWidth;
		geometry.offsetY = geometry.offsetY % geometry.sectorHeight;

		// Adding worldWidth once keeps the result non-negative only while dx exceeds getX() by at
		// most one world width.
		geometry.sectorBounds.setX((geometry.sectorBounds.getX() - dx + geometry.worldWidth) % geometry.worldWidth);
		geometry.sectorBounds.setY((geometry.sectorBounds.getY() - dy + geometry.worldHeight) % geometry.worldHeight);
	}

	private void notifyLongPress(Location position) {
		listener.onLongPress(position);
	}

	private void notifyTap(Location position) {
		listener.onTap(position);
	}

	public void centerOn(Location location) {
		// Zero sizes mean no layout yet; only the latest request is kept, and onLayout replays it.
		if (geometry.worldWidth == 0 || geometry.worldHeight == 0
				|| geometry.sectorWidth == 0 || geometry.sectorHeight == 0) {
			pendingCenter = location;
			return;
		}

		// adjust sector so that the given location is at the center of the
		// screen
		int x = location.getX();
		int y = location.getY();
		// Whole sectors from the left edge to the screen centre; offsets are kept, so centring is
		// to sector precision.
		int dx = geometry.screenWidth / 2 / geometry.sectorWidth;
		int dy = geometry.screenHeight / 2 / geometry.sectorHeight;
		x = (x - dx + geometry.worldWidth) % geometry.worldWidth;
		y = (y - dy + geometry.worldHeight) % geometry.worldHeight;
		geometry.sectorBounds.setX(x);
		geometry.sectorBounds.setY(y);
		// no need to do an invalidate -- this happens automatically on window
		// resize/creation
	}

	public boolean isAnimating() {
		return animStart != -1;
	}

	/* animate centering on location */
	private long animStart = -1;

	private long animEnd;

	private int animStartX;

	private int animStartY;

	private int animFromX;

	private int animFromY;

	private int lastTargetY;

	private int lastTargetX;

	/**
	 * Animate to a given position. The animation state consists of start and
	 * end state and timestamp. The position of the scroll offsets and reference
	 * sectors is computed in such a way that the map is smoothly scrolled and
	 * "extra" sectors are fetched from the opposite side when the world is
	 * wrapped.
	 * 
	 * @param pos
	 *            target position
	 * @return true if no scrolling was necessary, false otherwise
	 */
	public boolean animateTo(Location pos) {
		battleLayer.stopAnimation();

		// A repeat call for the target already being animated leaves that animation running and
		// returns false.
		if (animStart == -1 || lastTargetX != pos.getX() || lastTargetY != pos.getY()) {
			// determine what sector offsets need to be traversed moved
			int dx = (geometry.sectorBounds.centerX() - pos.getX() + geometry.worldWidth)
					% geometry.worldWidth;
			// dx is how many columns the view centre lies right of pos, modulo the world width.
			// Within two columns either way this axis does not scroll.
			int sx;
			if (dx < 2 || (geometry.worldWidth - dx) < 2) {
				sx = 0;
			} else if (dx >= geometry.worldWidth / 2) {
				// Past half the world, going the other way round is shorter, giving a negative
				// offset; both stop two sectors short. Example: worldWidth 100, sectorWidth 64: dx
				// 30 gives 28 * 64 = 1792, dx 80 gives -18 * 64 = -1152.
				sx = (dx - geometry.worldWidth + 2) * geometry.sectorWidth;
			} else {
				sx = (dx - 2) * geometry.sectorWidth;
			}
			// determine what height offsets need to be traversed
			int dy = (geometry.sectorBounds.centerY() - pos.getY() + geometry.worldHeight)
					% geometry.worldHeight;
			int sy;
			// Same rule along rows.
			if (dy < 2 || (geometry.worldHeight - dy) < 2) {
				sy = 0;
			} else if (dy >= geometry.worldHeight / 2) {
				sy = (dy - geometry.worldHeight + 2) * geometry.sectorHeight;
			} else {
				sy = (dy - 2) * geometry.sectorHeight;
			}

			// determine length and time for animation
			if (sx == 0 && sy == 0) {
				// no scrolling necessary
				stopAnimation();
				return true;
			} else {

				lastTargetX = pos.getX();
				lastTargetY = pos.getY();
				
				// get desired animation length
				animStart = System.currentTimeMillis();
				// Base duration from the speed setting, 50 to 1500 ms.
				int time = options.interpolateBySpeed(50, 1500);
				// Adds time divided by half the larger world side minus the longest scroll in columns
				// (both offsets measured in sectorWidth), so longer scrolls last longer. Example:
				// time 1000, worldWidth 100, sx 1792 at sectorWidth 64 is 28 columns, adding 1000
				// / 22 = 45 ms.
				animEnd = animStart + time
						+ time
						/ (Math.max(geometry.worldWidth, geometry.worldHeight) / 2 - Math.max(Math.abs(sx), Math.abs(sy))
								/ geometry.sectorWidth);

				animStartX = geometry.sectorBounds.getX();
				animStartY = geometry.sectorBounds.getY();
				animFromX = geometry.offsetX;
				animFromY = geometry.offsetY;
				// An axis that needs no scroll keeps its current offset as target.
				if (sx == 0) {
					scrollTargetX = animFromX;
				} else {
					scrollTargetX = sx;
				}
				if (sy == 0) {
					scrollTargetY = animFromY;
				} else {
					scrollTargetY = sy;
				}

				invalidate();
			}
		}
		return false;
	}

	@Override
	public void unitSelected(Unit unit) {
		pathLayer.setUnit(unit);
		// A new selection drops any proposed path; the order path is rebuilt for the new unit on
		// the next draw.
		pathLayer.clearPath();

		// Runs on the game thread once the animator is idle; the unit may be gone by then, hence
		// the hasUnit check.
		runOnGameThread(new Runnable() {			
			@Override
			public void run() {
				if (intel.hasUnit(unit)) {
					animateTo(unit.getLocation());
				}
			}
		});
	}

	@Override
	public void unitDeselected(Unit unit) {
		pathLayer.setUnit(null);
		pathLayer.clearPath();
	}

	/**
	 * Interface to be implemented by an owning activity to receive various
	 * map related notifications.
	 */
	public interface MapListener {

		/**
		 * Called when a long click happens on the given position.
		 * 
		 * @param location
		 *            long clicked location
		 */
		public void onLongPress(Location location);

		/**
		 * Called when a tap happens on the given position.
		 * 
		 * @param location
		 *            clicked location
		 */
		public void onTap(Location location);
	}

	private class ZoomListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
		@Override
		public boolean onScale(ScaleGestureDetector detector) {
			if (detector.isInProgress()) {
				// get sector that is currently under focusPoint
				int focusX = (int) detector.getFocusX();
				int focusY = (int) detector.getFocusY();

				int sx = geometry.toWorldX(focusX);
				int sy = geometry.toWorldY(focusY);
				// get current screen position of this sector
				int x0 = geometry.toScreenX(sx) + geometry.sectorWidth / 2;
				int y0 = geometry.toScreenY(sy) + geometry.sectorHeight / 2;

				// apply new scale factor
				geometry.scale *= detector.getScaleFactor();
				// Clamped into the range set by updateZoom.
				geometry.scale = Math.max(geometry.minScale, Math.min(geometry.scale,
						geometry.maxScale));
				geometry.sectorWidth = (int) (geometry.imageWidth * geometry.scale);
				geometry.sectorHeight = (int) (geometry.imageHeight * geometry.scale);
				// One extra column and row for partly visible edge sectors, as in updateZoom.
				geometry.sectorBounds.setWidth(geometry.screenWidth / geometry.sectorWidth + 1);
				geometry.sectorBounds.setHeight(geometry.screenHeight / geometry.sectorHeight + 1);

				int x1 = geometry.toScreenX(sx) + geometry.sectorWidth / 2;
				int y1 = geometry.toScreenY(sy) + geometry.sectorHeight / 2;
				geometry.offsetX += x0 - x1;
				geometry.offsetY += y0 - y1;
				wrapOffsets();

				invalidate();
			}
			return true;
		}
	}

	public void moveUnit(int unitId, UnitType unitType, int owner, Location from, Location to) {
		battleLayer.moveUnit(unitId, unitType, owner, from, to);
	}
	
	public void removeSpriteState(int unitId) {
		battleLayer.removeSpriteState(unitId);
	}

	public void resetSpriteState(int unitId, boolean retreat) {
		battleLayer.resetSpriteState(unitId, retreat);
	}

	public void discardSpriteState(int unitId) {
		battleLayer.discardSpriteState(unitId);
	}

	public void addBattle(UnitIntel a, UnitIntel d, int da, int dd, boolean silent) {
		battleLayer.addBattle(a, d, da, dd, silent);
	}

	public void addUnitAnimation(UnitIntel unit, Location loc, boolean appear) {
		battleLayer.addUnitAnimation(unit, loc, appear);
	}

	public boolean hasWarning() {
		return pathLayer.isWarning();
	}
}
