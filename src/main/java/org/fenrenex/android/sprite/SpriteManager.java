/*
 * Keeps a list of sprites and a queue of timed animations, and advances and draws them on each
 * draw call. It also turns touch events into drag and click callbacks for subscribed listeners.
 * Each scheduled action increments the renderer counter, and completing it or calling clearActions
 * decrements it. draw keeps asking listeners for redraws while actions or pending tasks remain.
 */
package org.fenrenex.android.sprite;

import android.graphics.Canvas;
import android.graphics.Point;
import android.view.MotionEvent;

import org.fenrenex.android.support.Tooltip;
import org.fenrenex.event.Handle;
import org.fenrenex.event.PriorityListenerList;
import org.fenrenex.util.ActivityCounter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SpriteManager {

	/**
	 * Any enabled sprite whose default value is this object is logged to standard error each time
	 * it is painted.
	 */
	public static Object lock = new Object();

	/**
	 * Compares explicitly, because subtracting could overflow for extreme z-orders. Ascending
	 * order means a higher z is drawn later, on top.
	 */
	private static final Comparator<Sprite> zOrderComparator = new Comparator<Sprite>() {
		public int compare(Sprite object1, Sprite object2) {
			int oz1 = object1.getZOrder();
			int oz2 = object2.getZOrder();
			return oz1 < oz2 ? -1 : oz1 > oz2 ? 1 : 0;
		};
	};

	private class ScheduledAction {
		private final long time;
		private final Animation action;
		private final Runnable callback;

		public ScheduledAction(Animation action, Runnable callback, long time) {
			super();
			this.time = time;
			this.action = action;
			this.callback = callback;
		}

		public Animation getAction() {
			return action;
		}

		public Runnable getCallback() {
			return callback;
		}

		public long getTime() {
			return time;
		}

	}

	private final ActivityCounter renderer;

	private final List<Sprite> sprites;

	private final List<ScheduledAction> timedActions;

	private final List<ScheduledAction> expiredActions;

	private final List<Runnable> pendingTasks;

	private final PriorityListenerList<SpriteListener> listeners;

	private Sprite draggedSprite;

	private Sprite pressedSprite;

	private final Point dragOffset;

	private final List<Sprite> dragGroup;

	private boolean dragWhenAnimating;

	private boolean dragStarted;

	public SpriteManager(ActivityCounter renderer) {
		this.renderer = renderer;
		sprites = new ArrayList<Sprite>();
		timedActions = new ArrayList<ScheduledAction>();
		expiredActions = new ArrayList<ScheduledAction>();
		listeners = new PriorityListenerList<SpriteListener>(SpriteListener.class);
		dragOffset = new Point();
		dragGroup = new ArrayList<Sprite>();
		pendingTasks = new ArrayList<Runnable>();
		dragWhenAnimating = true;
	}

	public Handle addListener(SpriteListener listener) {
		return listeners.subscribe(listener);
	}

	public void addSprite(Sprite sprite) {

		sprites.add(sprite);

	}

	public void removeSprite(Sprite sprite) {
		sprites.remove(sprite);
	}

	/**
	 * A wait of 0 means now, a wait under 60000 is a delay from now, and any larger wait is taken
	 * as an absolute time in milliseconds. For example, 500 becomes now + 500.
	 */
	public void scheduleAction(Animation effect, Runnable callback, long wait) {

		long t = wait == 0 ? System.currentTimeMillis() : wait < 60000 ? System.currentTimeMillis() + wait : wait;

		timedActions.add(new ScheduledAction(effect, callback, t));

		renderer.increment();

		listeners.getProxy().onSpritesChanged();
	}

	/**
	 * Runs the callback and decrements the counter only if the action was still queued, so a
	 * second completion, or one after clearActions, does nothing.
	 */
	private void completeAction(ScheduledAction a) {
		if (timedActions.remove(a)) {

			Runnable callback = a.getCallback();

			if (callback != null) {

				callback.run();
			}

			renderer.decrement();
		}
	}

	public void draw(Canvas canvas) {

		long ct = System.currentTimeMillis();

		// Pending tasks run one per frame, and only while no timed action is queued.
		if (timedActions.isEmpty()) {

			if (!pendingTasks.isEmpty()) {

				pendingTasks.remove(0).run();

				renderer.decrement();
			}

		} else {

			for (ScheduledAction a : timedActions) {

				if (ct >= a.getTime()) {

					Animation action = a.getAction();

					action.update(canvas, ct);
				}
			}

			// Iterating over a copy lets completeAction remove entries from timedActions, and lets
			// callbacks schedule new actions, without a ConcurrentModificationException.
			expiredActions.clear();
			expiredActions.addAll(timedActions);

			for (ScheduledAction a : expiredActions) {

				Animation action = a.getAction();

				if (action.isFinished(ct)) {

					completeAction(a);
				}
			}
		}

		Collections.sort(sprites, zOrderComparator);

		for (Sprite sprite : sprites) {
			if (sprite.isEnabled()) {
				if (sprite.getDefaultValue() == lock)
					System.err.println("Painting sprite " + sprite + "/" + System.identityHashCode(sprite) + " at "
							+ sprite.getPosition());
				sprite.draw(canvas);
			}
		}

		if (!timedActions.isEmpty() || !pendingTasks.isEmpty())

			listeners.getProxy().onSpritesChanged();
	}

	/**
	 * Handle a touch event: start, continue or end a drag, or report a click on
	 * a sprite that cannot be dragged.
	 */
	public boolean onTouchEvent(MotionEvent event) {

		boolean r = false;

		switch (event.getAction()) {

		case MotionEvent.ACTION_DOWN:

			int px = (int) event.getX();

			int py = (int) event.getY();

			pressedSprite = null;

			Sprite movable = findSpriteAt(px, py);

			// A press on a draggable sprite starts a drag unless actions are running and
			// dragWhenAnimating is off. A press on a non-draggable sprite marks it as a click
			// candidate. Any hit counts as handled.
			if (movable != null) {

				if (movable.isDraggable()) {

					if (dragWhenAnimating || !hasScheduledActions()) {

						startDrag(movable, px, py);

						dragStarted = true;
					}

				} else {

					pressedSprite = movable;
				}

				r |= true;
			}

			break;

		case MotionEvent.ACTION_MOVE:

			if (draggedSprite != null) {

				// Once the sprite is more than 10 pixels from its previous position, the
				// long-press abort on release no longer applies.
				if (draggedSprite.getDragDistance() > 10) {

					dragStarted = false;
				}

				r |= true;

				continueDrag(event, dragOffset.x + (int) event.getX(), dragOffset.y + (int) event.getY());

			}

			break;

		case MotionEvent.ACTION_UP:

			if (draggedSprite != null) {

				// A release more than 1500 ms after the press, from a gesture that moved at most
				// 10 pixels, over a sprite with a drop target, aborts the drag and reports the
				// drop. Any other release ends the drag normally.
				if (event.getEventTime() - event.getDownTime() > 1500 && dragStarted
						&& draggedSprite.getDropTarget() != null) {

					abortDrag();

				} else {

					endDrag();
				}

				r |= true;

			} else {

				if (pressedSprite != null) {

					// A click needs the release to land on the same non-draggable sprite that was
					// pressed.
					movable = findDraggableSpriteAt((int) event.getX(), (int) event.getY());

					if (movable != null) {

						if (movable == pressedSprite) {

							listeners.getProxy().onSpriteClicked(pressedSprite);

							pressedSprite = null;

							r |= true;
						}
					}
				}
			}

			break;

		case MotionEvent.ACTION_CANCEL:

			if (draggedSprite != null) {

				endDrag();

				r |= true;
			}

			pressedSprite = null;

			break;
		}

		return r;
	}

	/**
	 * Find the active sprite with the highest z-order that contains the given
	 * point.
	 */
	private Sprite findSpriteAt(int x, int y) {

		Sprite found = null;

		int z = Integer.MIN_VALUE;

		int N = sprites.size();

		// Scanning backwards with a strict comparison lets the later sprite in the list win ties.
		// After the sort in draw, that is the sprite drawn on top.
		for (int i = N - 1; i >= 0; i--) {

			Sprite sprite = sprites.get(i);

			if (sprite.isActive() && sprite.contains(x, y) && (found == null || z < sprite.getZOrder())) {

				found = sprite;

				z = sprite.getZOrder();
			}
		}
		return found;
	}

	/**
	 * Returns the highest-z active sprite at the point that is not draggable; because the scan
	 * runs forward, the earlier sprite wins ties.
	 */
	private Sprite findDraggableSpriteAt(int x, int y) {
		Sprite found = null;
		int z = Integer.MIN_VALUE;
		for (Sprite sprite : sprites) {
			if (sprite.isActive()) {
				if (!sprite.isDraggable()) {
					if (sprite.contains(x, y)) {
						if (found == null || z < sprite.getZOrder()) {
							found = sprite;
							z = sprite.getZOrder();
						}
					}
				}
			}
		}
		return found;
	}

	private void startDrag(Sprite sprite, int x, int y) {

		draggedSprite = sprite;
		dragGroup.clear();

		sprite.setDragging(true);

		Point position = sprite.getPosition();
		// For example, a sprite at (40,60) pressed at (50,70) gives an offset of (-10,-10), so a
		// move to (80,90) places it at (70,80).
		dragOffset.set(position.x - x, position.y - y);

		SpriteListener proxy = listeners.getProxy();
		proxy.onSpritePressed(sprite);
		proxy.onSpritesChanged();

	}

	private void continueDrag(MotionEvent event, int x, int y) {

		draggedSprite.setPosition(x, y);

		Point position = draggedSprite.getPreviousPosition();

		int N = dragGroup.size();

		for (int i = 0; i < N; i++) {

			Sprite sprite = dragGroup.get(i);

			Point p0 = sprite.getPreviousPosition();

			// Each group member moves by the dragged sprite's displacement from its previous
			// position. If that sprite was at (100,100) and is now at (130,90), a member moves
			// from (150,100) to (180,90).
			int x0 = p0.x - position.x + x;
			int y0 = p0.y - position.y + y;

			sprite.setPosition(x0, y0);
		}

		SpriteListener proxy = listeners.getProxy();
		proxy.onSpriteDragged(draggedSprite, (int) event.getX(), (int) event.getY());
		proxy.onSpritesChanged();

	}

	private void endDrag() {

		draggedSprite.setDragging(false);

		SpriteListener proxy = listeners.getProxy();
		proxy.onSpriteReleased(draggedSprite);
		draggedSprite = null;
		proxy.onSpritesChanged();
	}

	private void abortDrag() {

		Tooltip dropTarget = draggedSprite.getDropTarget();

		if (dropTarget != null) {
			draggedSprite.setDragging(false);

			SpriteListener proxy = listeners.getProxy();

			System.err.println("calling dragAborted");
			proxy.onDragAborted(draggedSprite);
			draggedSprite = null;
			proxy.onSpritesChanged();
			proxy.onDropped(dropTarget);
		}
	}

	/**
	 * Clear the action queue.
	 */
	public void clearActions() {

		int N = timedActions.size() + pendingTasks.size();

		for (int i = 0; i < N; i++) {

			renderer.decrement();
		}

		timedActions.clear();

		pendingTasks.clear();
	}

	public boolean hasScheduledActions() {

		return !timedActions.isEmpty();
	}

}
