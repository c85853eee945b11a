/*
 * Draws two path overlays onto the map canvas: the proposed path handed in through showPath, and
 * the path implied by the selected unit's standing orders. Each draw call first refreshes the
 * order path from the unit's current orders, then strokes each path segment by segment with
 * wrapped lines. Each path ends in a reticle bitmap chosen by its action and its ReticleType.
 * setUnit, showPath and clearPath only store state, so the caller has to invalidate the view to
 * see the change, as MapView does after showPath and clearPath.
 */
package org.fenrenex.android.games.empire.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.List;

import org.fenrenex.android.games.empire.unit.UnitAction;
import org.fenrenex.android.games.empire.util.UnitBitmapCache;
import org.fenrenex.android.support.ResourceHelper;
import org.fenrenex.games.empire.geometry.Location;
import org.fenrenex.games.empire.geometry.planning.PlannedPath;
import org.fenrenex.games.empire.orders.BoardOrders;
import org.fenrenex.games.empire.orders.MoveOrders;
import org.fenrenex.games.empire.orders.OrderPathHelper;
import org.fenrenex.games.empire.orders.Orders;
import org.fenrenex.games.empire.orders.PatrolOrders;
import org.fenrenex.games.empire.player.PlayerIntel;
import org.fenrenex.games.empire.unit.Unit;

/**
 * MapLayer implementation for rendering planned paths and their targets.
 */
public class PathLayer implements MapLayer {
	/**
	 * Picks the target bitmap: CONFIRMED for the order path, UNCONFIRMED for a proposed path, and
	 * WARNING when the warning flag is set.
	 */
	private enum ReticleType { CONFIRMED, UNCONFIRMED, WARNING };
	
	private final Paint paint;
	private final PlayerIntel intel;
	private final UnitBitmapCache reticles;
	
	private PlannedPath path;
	private UnitAction action;
	private int splitIndex;
	private boolean warning;
	private Unit unit;
	/**
	 * The last Orders instance seen, compared by identity, so the order path is replanned only
	 * when the unit holds a different Orders object.
	 */
	private Orders orders;
	private PlannedPath orderPath;
	private UnitAction orderAction;
	
	public PathLayer(Context context, PlayerIntel intel,
			UnitBitmapCache reticles) {
		this.intel = intel;
		this.reticles = reticles;
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(ResourceHelper.dipToPixels(context.getResources(), 4));
	}

	public void setUnit(Unit unit) {
		this.unit = unit;
	}

	/**
	 * Nulls the cached path when there is no unit or the unit has no orders. Move orders plan from
	 * the unit to the target, patrol orders plan between the two patrol ends by unit type, and
	 * board orders plan to the transport. Any other order type leaves no path.
	 */
	private void updateOrders() {
		if (unit == null) {
			orders = null;
			orderPath = null;
			orderAction = null;
		} else {
			Orders orders = unit.getOrders();
			if (orders == null) {
				this.orders = null;
				orderPath = null;
				orderAction = null;
			} else if (orders != this.orders) {
				this.orders = orders;
				orderPath = null;
				orderAction = null;
				if (this.orders instanceof MoveOrders) {
					Location to = ((MoveOrders) this.orders).getTo();
					orderPath = OrderPathHelper.planSectorPathForUnit(intel,
							unit, to, false, !unit.getUnitType().isLandOnly());
					orderAction = UnitAction.MOVE;
				} else if (this.orders instanceof PatrolOrders) {
					PatrolOrders patrol = (PatrolOrders) this.orders;
					Location from = patrol.getFrom();
					Location to = patrol.getTo();
					orderPath = OrderPathHelper.planSectorPath(intel, unit.getUnitType(),
							from, to, false, 0, false);
					orderAction = UnitAction.PATROL;
				} else if (this.orders instanceof BoardOrders) {
					Location location = ((BoardOrders) this.orders)
							.getTransport().getLocation();
					// A transport without a location yields no order path.
					if (location != null) {
						orderPath = OrderPathHelper.planSectorPathForUnit(
								intel, unit, location, true, false);
						// add the location that closes the gap
						if (orderPath != null && orderPath.size() > 0
								&& orderPath.getEnd().distance(location) == 1) {
							orderPath.addLocation(location);
						}
						orderAction = UnitAction.MOVE;
					}
				}
			}
		}
	}

	/**
	 * Segments ending at an index up to splitIndex use the first color. For example, with
	 * splitIndex 2, segments 0→1 and 1→2 use the first color, and 2→3 onward use the second.
	 */
	public void showPath(PlannedPath path, UnitAction action, int splitIndex, boolean warning) {
		this.path = path;
		this.action = action;
		this.splitIndex = splitIndex;
		this.warning = warning;
	}

	public boolean isWarning() {
		return warning;
	}
	
	/**
	 * Leaves splitIndex and warning untouched, so isWarning keeps reporting the last value given
	 * to showPath.
	 */
	public void clearPath() {
		path = null;
		action = null;
	}

	public PlannedPath getPath() {
		return path;
	}
	
	public UnitAction getAction() {
		return action;
	}

	@Override
	public void draw(Canvas canvas, MapGeometry geometry) {
		if (path != null) {
			ReticleType rt = ReticleType.UNCONFIRMED;
			int before = 0xffff6a00;
			int after = 0xffffb27f;
			// Both halves get the same color, so the split is not visible on a warning path.
			if (warning) {
				rt = ReticleType.WARNING;
				before = 0xffff0000;
				after = 0xffff0000;
			}
			drawPath(canvas, geometry, path, action,
					before, after, rt);
		}
		// Running on every draw makes order changes appear on the next repaint without any
		// notification.
		updateOrders();
		if (orderPath != null) {
			int before = 0xa040e0d0;
			drawPath(canvas, geometry, orderPath, orderAction,
					before, before, ReticleType.CONFIRMED);
		}
	}

	/**
	 * Draw an entire planned path.
	 */
	private void drawPath(Canvas canvas, MapGeometry geometry, PlannedPath p,
			UnitAction action, int before, int after, ReticleType rt) {
		// draw path
		Location prev = null;
		List<Location> locations = p.getLocations();
		int count = locations.size();

		paint.setColor(before);
		for (int i = 0; i < count; i++) {
			// switch color after the split index
			if (i == splitIndex + 1) {
				paint.setColor(after);
			}

			// draw line from previous to current location
			Location next = locations.get(i);
			if (prev != null) {
				BaseMapLayer.drawWrappedLine(canvas, geometry, prev, next, paint,
						0, false);
			}
			prev = next;
		}

		// draw target
		switch (action) {
		case MOVE:
		case ATTACK:
		case BOARD:
			drawTarget(canvas, geometry, locations.get(count - 1), rt);
			break;
		case PATROL:
			drawPatrolTargets(canvas, geometry, locations.get(0),
					locations.get(count - 1), rt);
		}
	}

	private void drawTarget(Canvas canvas, MapGeometry geometry,
			Location location, ReticleType rt) {
		String ref;
		switch (rt) {
		case CONFIRMED:
			ref = "target_confirmed";
			break;
		case UNCONFIRMED:
			ref = "target_potential";
			break;
		case WARNING:
			ref = "reticle_warning";
			break;
		default:
			throw new RuntimeException(String.valueOf(rt));
		}
		Bitmap b = reticles.getBitmap(geometry, ref);
		int screenX = geometry.toScreenX(location.getX());
		int screenY = geometry.toScreenY(location.getY());
		BaseMapLayer.drawTileBitmap(canvas, geometry, b, screenX, screenY, paint);
	}

	private void drawPatrolTargets(Canvas canvas, MapGeometry geometry,
			Location locA, Location locB, ReticleType rt) {
		// WARNING and UNCONFIRMED share the same patrol bitmap.
		String ref = rt == ReticleType.CONFIRMED ? "patrol_confirmed"
				: "patrol_potential";
		Bitmap b = reticles.getBitmap(geometry, ref);
		// draw targets
		BaseMapLayer.drawTileBitmap(canvas, geometry, b, geometry.toScreenX(locA.getX()),
				geometry.toScreenY(locA.getY()), paint);
		BaseMapLayer.drawTileBitmap(canvas, geometry, b, geometry.toScreenX(locB.getX()),
				geometry.toScreenY(locB.getY()), paint);
	}
}
