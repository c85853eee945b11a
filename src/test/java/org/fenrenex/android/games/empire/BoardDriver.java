package org.fenrenex.android.games.empire;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.media.SoundPool;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import org.fenrenex.android.AppHarness;
import org.fenrenex.android.games.empire.map.MapAnimator;
import org.fenrenex.android.games.empire.map.MapGeometry;
import org.fenrenex.android.games.empire.map.MapView;
import org.fenrenex.android.option.InterfaceSettingsDialog;
import org.fenrenex.android.view.GameAlertDialog;
import org.fenrenex.games.empire.geometry.Direction;
import org.fenrenex.games.empire.geometry.Location;
import org.fenrenex.games.empire.model.EmpireModel;
import org.fenrenex.games.empire.player.PlayerIntel;
import org.fenrenex.games.empire.unit.Unit;
import org.fenrenex.games.empire.world.Terrain;
import org.fenrenex.marked.MarkedScheduler;
import org.robolectric.shadows.ShadowSoundPool;

/**
 * Drives the Empire board of a started app as a player does: touches on the map at a world square,
 * clicks on the board's buttons and dialogs, whole turns.
 */
public class BoardDriver {

	public final AppHarness app;

	public BoardDriver(AppHarness app) {
		this.app = app;
		app.run(500);
	}

	/** A new match against the robot, from the splash. */
	public static BoardDriver newGame() {
		return new BoardDriver(fastest(new AppHarness().toSplash()).newGame());
	}

	/**
	 * Sets the fastest animations in the splash's options: the map's animations run by the wall
	 * clock, so a test waits for them in earnest.
	 */
	public static AppHarness fastest(AppHarness app) {
		AppHarness.click(AppHarness.showing(EmpireSplashDialog.class).findViewById(R.id.options));
		InterfaceSettingsDialog options = AppHarness.showing(InterfaceSettingsDialog.class);
		((SeekBar) options.findViewById(org.fenrenex.android.R.id.g4a_animSpeedBar)).setProgress(9);
		AppHarness.click(options.findViewById(org.fenrenex.android.R.id.g4a_acceptButton));
		return app;
	}

	/**
	 * The tutorial, from the splash: own city 2,1, neutral port 5,2, the enemy's city 10,4 and
	 * its army at 8,4.
	 */
	public static BoardDriver tutorial() {
		AppHarness app = fastest(new AppHarness().toSplash());
		AppHarness.click(AppHarness.showing(EmpireSplashDialog.class).findViewById(R.id.startTutorial));
		return new BoardDriver(app);
	}

	public EmpireBoard board() {
		return ((EmpireGame) app.activity.getScreen()).getGameView();
	}

	public EmpireModel model() {
		return (EmpireModel) app.activity.getGameApplication().getGameModel();
	}

	public PlayerIntel intel() {
		return model().getPlayerIntel(0);
	}

	public Location at(int x, int y) {
		return new Location(intel().getWorldInfo(), x, y);
	}

	public Unit selected() {
		return board().getUnitSelector().getSelected();
	}

	public MapView map() {
		return get(board(), "mapView");
	}

	public MapGeometry geometry() {
		return get(map(), "geometry");
	}

	/** One of the board's own views by its field name (endTurnButton, delayButton, dayLabel ...). */
	public <T extends View> T view(String name) {
		return get(board(), name);
	}

	public String day() {
		return this.<TextView>view("dayLabel").getText().toString();
	}

	public void click(String buttonField) {
		AppHarness.click(view(buttonField));
		settle();
	}

	/**
	 * Lets the screen run until the map's animations are over and the game's queue is empty and
	 * running. The animations go by the wall clock, so this waits up to ten seconds of it.
	 */
	public void settle() {
		Object queue = get(app.activity, "executor");
		MapAnimator animator = get(map(), "battleLayer");
		long end = System.nanoTime() + 10_000_000_000L;
		for (int quiet = 0; quiet < 3 && System.nanoTime() < end;) {
			app.run(100);
			boolean idle = (Integer) get(queue, "pauseDepth") == 0 && ((MarkedScheduler) get(queue, "taskQueue")).isEmpty();
			quiet = !animator.hasAnimations() && !map().isAnimating() && idle ? quiet + 1 : 0;
		}
	}

	/** Presses End turn, ends anyway when idle units are reported, and waits for the next day. */
	public void endTurn() {
		String day = day();
		click("endTurnButton");
		GameAlertDialog warning = AppHarness.showing(GameAlertDialog.class);
		if (warning != null)
			press(warning, 0);
		for (int i = 0; i < 20 && day.equals(day()); i++)
			app.run(300);
		settle();
	}

	/** Ends turns until the board selects a unit that waits for orders. */
	public Unit endTurnsUntilSelected() {
		for (int i = 0; i < 12 && selected() == null; i++)
			endTurn();
		assertNotNull(selected());
		return selected();
	}

	public void touch(int action, float x, float y, long down, long at) {
		MotionEvent event = MotionEvent.obtain(down, at, action, x, y, 0);
		map().dispatchTouchEvent(event);
		event.recycle();
	}

	/** Screen x of the middle of a square in view. */
	public int x(Location location) {
		return geometry().toScreenX(location.getX()) + geometry().sectorWidth / 2;
	}

	public int y(Location location) {
		return geometry().toScreenY(location.getY()) + geometry().sectorHeight / 2;
	}

	/** Drags the map when the square is not well in view, to bring it to the middle. */
	public void show(Location location) {
		app.draw();
		int w = map().getWidth(), h = map().getHeight();
		MapGeometry g = geometry();
		int x = x(location), y = y(location);
		if (x < g.sectorWidth || x > w - g.sectorWidth || y < g.sectorHeight || y > h - g.sectorHeight)
			drag(w / 2, h / 2, w / 2 - x, h / 2 - y);
	}

	public void tap(Location location) {
		show(location);
		long now = SystemClock.uptimeMillis();
		touch(MotionEvent.ACTION_DOWN, x(location), y(location), now, now);
		touch(MotionEvent.ACTION_UP, x(location), y(location), now, now + 50);
		app.run(300);
	}

	/** Held without leaving the square: the map sees the press as long on a move after 500 ms. */
	public void longPress(Location location) {
		show(location);
		long now = SystemClock.uptimeMillis();
		touch(MotionEvent.ACTION_DOWN, x(location), y(location), now, now);
		touch(MotionEvent.ACTION_MOVE, x(location) + 1, y(location), now, now + 600);
		touch(MotionEvent.ACTION_UP, x(location) + 1, y(location), now, now + 650);
		app.run(300);
	}

	/** One finger from x, y by dx, dy. */
	public void drag(int x, int y, int dx, int dy) {
		long now = SystemClock.uptimeMillis();
		touch(MotionEvent.ACTION_DOWN, x, y, now, now);
		for (int i = 0; i <= 10; i++)
			touch(MotionEvent.ACTION_MOVE, x + dx * i / 10, y + dy * i / 10, now, now + 20 * i);
		touch(MotionEvent.ACTION_UP, x + dx, y + dy, now, now + 250);
		app.run(200);
	}

	/** Two fingers about the map's middle, moved from one spread apart to another. */
	public void pinch(float from, float to) {
		float cx = map().getWidth() / 2f, cy = map().getHeight() / 2f;
		long now = SystemClock.uptimeMillis();
		int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
		fingers(MotionEvent.ACTION_DOWN, 1, cx, cy, from, now, now);
		fingers(MotionEvent.ACTION_POINTER_DOWN | second, 2, cx, cy, from, now, now);
		for (int i = 1; i <= 10; i++)
			fingers(MotionEvent.ACTION_MOVE, 2, cx, cy, from + (to - from) * i / 10, now, now + 20 * i);
		fingers(MotionEvent.ACTION_POINTER_UP | second, 2, cx, cy, to, now, now + 250);
		fingers(MotionEvent.ACTION_UP, 1, cx, cy, to, now, now + 260);
		app.run(200);
	}

	private void fingers(int action, int count, float cx, float cy, float spread, long down, long at) {
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
		for (int i = 0; i < count; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = i;
			properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = cx + (i == 0 ? -spread : spread) / 2;
			coords[i].y = cy;
			coords[i].pressure = 1;
			coords[i].size = 1;
		}
		MotionEvent event = MotionEvent.obtain(down, at, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
		map().dispatchTouchEvent(event);
		event.recycle();
	}

	/** Plans and confirms a path: a tap shows it, a tap on its end sends the unit. */
	public void moveTo(Location location) {
		tap(location);
		assertNotNull("no path to " + location, map().getPath());
		tap(location);
		settle();
	}

	/** The selected unit walks square by square over known ground, around cities, towards target. */
	public Unit walk(Location target) {
		Unit unit = selected();
		for (int step = 0; step < 20 && !unit.getLocation().equals(target); step++) {
			Location next = null;
			for (Direction direction : Direction.values()) {
				Location candidate = unit.getLocation().neighbor(direction);
				if (intel().getTerrain(candidate) != Terrain.UNKNOWN && intel().getCityIntel(candidate) == null
						&& (next == null || candidate.distance(target) < next.distance(target)))
					next = candidate;
			}
			moveTo(next);
		}
		return unit;
	}

	/** Lets the tutorial's panel type out what it has to say, and returns its text. */
	public String said() {
		Object panel = ((EmpireApplication) app.activity.getGameApplication()).getMessagePanel();
		for (int i = 0; i < 120; i++) {
			if (get(panel, "currentText") == null && ((java.util.List<?>) get(panel, "queue")).isEmpty())
				break;
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		}
		return ((TextView) get(panel, "textView")).getText().toString();
	}

	public static void press(GameAlertDialog dialog, int button) {
		Button[] buttons = get(dialog, "buttons");
		AppHarness.click(buttons[button]);
	}

	/** The clickable view in a dialog that carries this tag (a unit type's name, for example). */
	public static View tagged(Dialog dialog, String tag) {
		View view = tagged(dialog.getWindow().getDecorView(), tag);
		assertNotNull(tag, view);
		return view;
	}

	public static View tagged(View view, String tag) {
		if (view.getTag() != null && tag.equals(String.valueOf(view.getTag())) && view.hasOnClickListeners())
			return view;
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = tagged(((ViewGroup) view).getChildAt(i), tag);
				if (found != null)
					return found;
			}
		return null;
	}

	public ShadowSoundPool sounds() {
		EmpireApplication application = (EmpireApplication) app.activity.getGameApplication();
		SoundPool soundPool = get(application.getSoundEffects(), "soundPool");
		return shadowOf(soundPool);
	}

	/** Writes the screen as a PNG into the build directory, the one that holds test-classes. */
	public File save(String name) throws IOException {
		File file = new File(new File(BoardDriver.class.getResource("/").getPath()).getParentFile(), name);
		try (FileOutputStream out = new FileOutputStream(file)) {
			app.draw().compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}

	/** A private field of the app's own objects, as the screen holds it. */
	@SuppressWarnings("unchecked")
	public static <T> T get(Object owner, String name) {
		try {
			for (Class<?> c = owner.getClass(); c != null; c = c.getSuperclass()) {
				for (Field field : c.getDeclaredFields()) {
					if (field.getName().equals(name)) {
						field.setAccessible(true);
						return (T) field.get(owner);
					}
				}
			}
		} catch (IllegalAccessException e) {
			throw new AssertionError(e);
		}
		throw new AssertionError("no field " + name);
	}
}
