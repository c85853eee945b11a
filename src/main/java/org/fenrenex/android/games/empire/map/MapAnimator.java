/*
 * Draws the map's cities, units and selected unit each frame, and plays a queue of move and battle
 * animations one at a time on top of them. moveUnit, addBattle and addUnitAnimation put animations
 * on the queue. draw renders the head of the queue, drops it once it reports finished and requests
 * another frame, so the queue drains frame by frame. On the first frame that finds the queue
 * empty, draw runs the tasks deferred by runWhenIdle. A SparseArray of per-unit SpriteState
 * objects holds each unit's heading; it is shared with the queued animations, so a heading carries
 * from one move to the next until it is removed.
 */
package org.fenrenex.android.games.empire.map;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Point;
import android.os.Handler;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.fenrenex.android.games.empire.R;
import org.fenrenex.android.games.empire.UnitSelector;
import org.fenrenex.android.games.empire.unit.UnitRenderer;
import org.fenrenex.android.games.empire.util.SoundEffects;
import org.fenrenex.android.games.empire.util.SpriteAnimation;
import org.fenrenex.android.games.empire.util.UnitBitmapCache;
import org.fenrenex.games.empire.city.City;
import org.fenrenex.games.empire.city.CityIntel;
import org.fenrenex.games.empire.geometry.Location;
import org.fenrenex.games.empire.player.PlayerIntel;
import org.fenrenex.games.empire.unit.Unit;
import org.fenrenex.games.empire.unit.UnitIntel;
import org.fenrenex.games.empire.unit.UnitType;
import org.fenrenex.marked.MarkedLifecycle;
import org.fenrenex.util.predicate.Success;

/**
 * Handles animations of units and battles 
 */
public class MapAnimator implements MapLayer
{

    /**
     * Supplies cities, own units and unit intel; owner 0 is treated as the local player, whose
     * units and cities are read in full detail.
     */
    private final PlayerIntel playerIntel;

    /**
     * Source of the selected unit; its selection events reset the blink phase and trigger a
     * redraw.
     */
    private final UnitSelector gameState;

    private final UnitRenderer unitRenderer;

    /**
     * One sprite shared by every explosion; each BattleExplosion passes its own start time when
     * drawing it.
     */
    private final SpriteAnimation explosionSprite;

    private final MapView view;

    private final MarkedLifecycle listener;

    /**
     * Created with the no-argument constructor, so it posts to the looper of the thread that
     * builds the animator; used only for delayed blink redraws.
     */
    private final Handler handler;

    /**
     * Queue of animations. Only the head (index 0) is drawn and advanced; the rest wait their
     * turn. Each enqueue calls listener.increment() and each removal of a finished head calls
     * listener.decrement(), so the two calls stay paired.
     */
    private final List<BattleTarget> animations;

    /**
     * Tasks deferred by runWhenIdle. They are taken from the list and run by draw, on the first frame
     * that finds the queue empty.
     */
    private final List<Runnable> pendingTasks;

    private final SoundEffects soundPlayer;

    /**
     * Time of the last blink phase change; zeroing it makes the next frame's delta at least 400
     * ms, so the phase flips at once.
     */
    private long animationStart;

    /**
     * Current blink phase: while it is set, frames between flips hide the selected unit's image.
     */
    private boolean flashOn;

    /**
     * Turns blinking of the selected unit on and off; set by startAnimation and cleared by
     * stopAnimation.
     */
    private boolean animating;

    /**
     * Keyed by unit id; entries are created lazily by getSpriteState and dropped by
     * removeSpriteState.
     */
    private final SparseArray<SpriteState> spriteStates;

    public MapAnimator(PlayerIntel playerIntel, UnitBitmapCache bitmapCache, SoundEffects soundPlayer,
            final UnitSelector gameState, final MapView view, MarkedLifecycle listener)
    {
        this.soundPlayer = soundPlayer;
        this.playerIntel = playerIntel;
        this.gameState = gameState;
        this.view = view;
        this.listener = listener;

        unitRenderer = new UnitRenderer(view.getResources(), bitmapCache);
        Bitmap explosionBitmap = BitmapFactory.decodeResource(view.getResources(), R.drawable.explosion);
        explosionSprite = new SpriteAnimation(explosionBitmap, 6, 4, 1000, 200);

        gameState.subscribe(new UnitSelector.UnitSelectionListener()
        {
            @Override
            public void unitSelected(Unit unit)
            {
                // After a new selection the first frame flips the phase: it draws the unit visible
                // and clears flashOn, so the unit stays shown for the first 400 ms.
                animationStart = 0L;
                flashOn = true;
                view.invalidate();
            }

            @Override
            public void unitDeselected(Unit unit)
            {
                view.invalidate();
            }
        });
        handler = new Handler();
        animations = new ArrayList<BattleTarget>();
        pendingTasks = new ArrayList<Runnable>();
        spriteStates = new SparseArray<MapAnimator.SpriteState>();
    }

    /**
     * Run the given task when all animations have finished. If there are
     * currently no animations in the queue, the task will be executed immediately.
     */
    public void runWhenIdle(Runnable runnable)
    {
        // Runs synchronously on the caller's thread when nothing is queued; otherwise the task
        // waits for a draw call that finds the queue empty.
        if (animations.isEmpty()){
            runnable.run();
        }
        else{
            pendingTasks.add(runnable);
        }
    }

    /**
     * @return the current move that is being shown on the screen, if any.
     */
    public MoveAnimation getCurrentMove()
    {
        final MoveAnimation result;

        if (animations.isEmpty())
            result = null;
        else
        {
            // Only the head counts, so a queued move behind a battle is not reported.
            BattleTarget animation = animations.get(0);
            if (animation == null || !(animation instanceof MoveAnimation))
                result = null;
            else
                result = (MoveAnimation) animation;
        }

        return result;
    }

    public boolean hasAnimations()
    {
        return !animations.isEmpty();
    }
    
    public void moveUnit(int unitId, UnitType type, int owner, Location from, Location to)
    {
        // the first move animation of this unit is extended only if it ends in <from>
        MoveAnimation animator = null;
        // Scans in queue order and stops at the first move of this unit. That move is reused only
        // if its path ends at from, so A to B followed by B to C becomes one path A, B, C, while a
        // move from elsewhere gets a new animation queued behind it.
        for (BattleTarget target : animations)
        {
            if (target instanceof MoveAnimation)
            {
                MoveAnimation candidate = (MoveAnimation) target;
                if (candidate.getUnitId() == unitId) {
                    if (candidate.getTargetLocation().equals(from)){
                        animator = candidate;
                    }
                    break;
                }
            }
        }

        if (animator == null)
        {
            // Other players' units get health -1 and zero rank and cargo. For owner 0, getOwnUnit
            // must return the unit, because its current stats are snapshotted here.
            int health = -1;
            int experience = 0;
            int ammo = 0;
            
            if (owner == 0)
            {
                Unit unit = playerIntel.getOwnUnit(unitId);
                health = unit.getHitpoints();
                experience = unit.getLevel();
                ammo = unit.getCargoCount();
            }
            
            int duration = view.getOption(200, 1500);
            animator = new MoveAnimation(soundPlayer, unitId, type, owner, health, experience, ammo, getSpriteState(unitId), duration);
            enqueue(animator);
        }
        // Cannot fail the continuity check in addStep: a new animation has an empty path, and a
        // reused one ends at from.
        animator.addStep(from, to);
        view.invalidate();
    }

    private void enqueue(BattleTarget target)
    {
        animations.add(target);
        // Paired with the decrement in draw when this animation leaves the queue head.
        listener.increment();
    }

    public void addBattle(UnitIntel attackingUnit, UnitIntel defendingUnit, int attackStrength, int defendStrength, boolean success)
    {
        SpriteState attackSpriteState = getSpriteState(attackingUnit.getId());
        SpriteState defenseSpriteState = getSpriteState(defendingUnit.getId());
        
        int scale1, scale2;
        
        // The side whose explosion gets scale 100 fills the whole sector; the other side's
        // explosion is sized by barLength of the opposing strength.
        if (success){
            scale1 = barLength(attackingUnit.getUnitType(), defendStrength);
            scale2 = 100;
        }
        else{
            scale1 = 100;
            scale2 = barLength(defendingUnit.getUnitType(), attackStrength);
        }
        
        BattleExplosion explosion1 = new BattleExplosion(attackingUnit, attackSpriteState, explosionSprite, scale1, !success);
        BattleExplosion explosion2 = new BattleExplosion(defendingUnit, defenseSpriteState, explosionSprite, scale2, success);
        BattleAnimation animation = new BattleAnimation(explosion1, explosion2);

        soundPlayer.playExplosion();
        enqueue(animation);
        
        view.invalidate();
    }

    private int barLength(UnitType unitType, int hitpoints)
    {
        // Maps a strength onto an explosion scale of 10 to 50 when it lies between 0 and the
        // type's hitpoints. For example, 5 of 10 hitpoints gives 10 + 200 / 10 = 30. The type's
        // hitpoints must be nonzero.
        return 10 + hitpoints * 40 / unitType.getHitpoints();
    }

    public void startAnimation()
    {
        animating = true;
        // After this call the first frame is inside the 400 ms window with flashOn set, so the
        // selected unit starts out hidden.
        animationStart = System.currentTimeMillis();
        flashOn = true;
        view.invalidate();
    }

    public void stopAnimation()
    {
        animating = false;
    }

    @Override
    public void draw(Canvas canvas, MapGeometry geometry)
    {
        // Layer order: static units and cities first, the selected unit over them, then the
        // animated head on top.
        drawUnitsAndCities(canvas, geometry);

        drawSelectedUnit(canvas, geometry);

        if (!animations.isEmpty())
        {
            BattleTarget target = animations.get(0);
            // While the view reports it is still animating toward this location, moves stay at
            // their start point and battles cannot finish.
            view.animateTo(target.getLocation());

            if (target instanceof MoveAnimation)
                drawMove(canvas, geometry, (MoveAnimation) target, view.isAnimating());
            else if (target instanceof BattleAnimation)
                drawBattle(canvas, geometry, (BattleAnimation) target);

            // Checked after drawing, so the final frame of each animation is still shown.
            if (target.isFinished())
            {
                animations.remove(0);
                listener.decrement();
            }

            // Requested even after the last removal, so one more frame runs and reaches the
            // pending-task branch.
            view.invalidate();
        }
        else if (!pendingTasks.isEmpty()){
            // Copied and cleared before running, so tasks that enqueue animations or defer further
            // tasks do not modify the list being iterated.
            List<Runnable> tasks = new ArrayList<Runnable>(pendingTasks);
            pendingTasks.clear();
            for (Runnable runnable : tasks){
                runnable.run();
            }
        }
    }

    private void drawSelectedUnit(Canvas canvas, MapGeometry geometry)
    {
        Unit unit = gameState.getSelected();
        // Left to the animation while the head of the queue involves this unit.
        if (unit != null && unit.getLocation() != null && !isAnimatingUnit(unit.getId()))
        {
            if (animating)
            {
                long now = System.currentTimeMillis();
                long delta = now - animationStart;

                // Every 400 ms the image is drawn when flashOn is set and skipped when it is
                // clear. flashOn flips only when the unit is on screen; frames in between repeat
                // the last phase.
                if (delta >= 400L)
                {
                    // drawUnitAt returns false for an off-screen unit, so the phase only advances
                    // while the unit can be seen. The new phase is drawn in the same frame that
                    // flips it.
                    if (drawUnitAt(canvas, geometry, unit, !flashOn))
                        flashOn = !flashOn;
                    animationStart = now;
                    delta = 0L;
                }
                else
                    drawUnitAt(canvas, geometry, unit, flashOn);

                // Scheduled on every blinking frame, for the next phase boundary; right after a
                // flip the delay is a full 400 ms.
                handler.postDelayed(new Runnable(){
                    @Override
                    public void run()
                    {
                        view.invalidate();
                    }}, 400L - delta);
            }
            else
                drawUnitAt(canvas, geometry, unit, false);
        }
    }

    /**
     * atStart holds the unit at its path origin while the view is still moving toward the
     * animation.
     */
    private void drawMove(Canvas canvas, MapGeometry geometry, MoveAnimation animation, boolean atStart)
    {
        Point point;
        if (atStart)
            point = animation.getStartPoint(geometry);
        else
            point = animation.getPositionAt(geometry);

        // The image is always drawn; the health bar and rank are shown only for the local player's
        // units, using the stats captured when the move was queued.
        drawUnitImage(canvas, geometry, animation.getUnitId(), animation.getUnitType(), animation.getPlayer(), 
                animation.getHealth(), animation.getExperience(), true, animation.getPlayer() == 0, animation.getSprite(),
                point.x, point.y, 255);

        if (animation.getAmmo() > 0)
        {
            drawBadge(canvas, geometry, point.x, point.y, animation.getAmmo());
        }
    }

    private void drawBattle(Canvas canvas, MapGeometry geometry, BattleAnimation animation)
    {
        // The side's draw is called before the && so it always runs, even once the other side is
        // done; the battle ends only when every side's sprite has finished.
        boolean finished = drawBattleSide(canvas, geometry, animation.getAttackExplosion());
        // Null when addUnitAnimation queued a single explosion.
        if (animation.getDefenseExplosion() != null)
            finished = drawBattleSide(canvas, geometry, animation.getDefenseExplosion()) && finished;
        animation.setFinished(finished);
    }

    private boolean drawBattleSide(Canvas canvas, MapGeometry geometry, BattleExplosion explosion)
    {
        long startTime = explosion.getStartTime();
        UnitIntel unit = explosion.getUnit();
        Location location = unit.getLocation();

        // Insets the explosion rectangle so that its size is scale percent of the sector. Example:
        // scale 30 on a 64-pixel sector gives 70 * 64 / 2 / 100 = 22 pixels per side, a 20-pixel
        // square.
        int deltaX = (100 - explosion.getScale()) * geometry.sectorWidth / 2 / 100;
        int deltaY = (100 - explosion.getScale()) * geometry.sectorHeight / 2 / 100;
        int startX = geometry.toScreenX(location.getX());
        int startY = geometry.toScreenY(location.getY());
        int left = startX + deltaX;
        int top = startY + deltaY;
        int right = startX + geometry.sectorWidth - deltaX;
        int bottom = startY + geometry.sectorHeight - deltaY;
        SpriteAnimation sprite = explosion.getSprite();

        // The unit is drawn under its explosion, except on a side flagged as attacker, whose unit
        // vanishes once two thirds of the sprite have played.
        if (!explosion.isAttacker() || sprite.getPercent(startTime) < 66)
            drawUnitSprite(canvas, geometry, unit.getUnitType(), unit.getOwner(), unit.getId(), 0, 0, location, true, false, false, 0);

        boolean finished;
        if (view.isAnimating())
            finished = false;
        else
            finished = sprite.draw(canvas, startTime, left, top, right, bottom);

        return finished;
    }

    private void drawUnitsAndCities(Canvas canvas, MapGeometry geometry)
    {
        // cities
        for (CityIntel cityIntel : playerIntel.getCityIntels(new Success<CityIntel>()))
        {
            int badge = 0;

            // Only the local player's cities carry a unit count; others get badge 0.
            if (cityIntel.getOwner() == 0)
            {
                City city = playerIntel.getCity(cityIntel.getLocation());

                Location location = city.getLocation();
                for (Unit unit : city.getUnits())
                {
                    boolean inAnimation = false;
                    // The result does not depend on the unit: any queued move ending at this city
                    // hides the whole count until it leaves the queue.
                    for (BattleTarget target : animations)
                    {
                        if (target instanceof MoveAnimation && ((MoveAnimation) target).getTargetLocation().equals(location))
                        {
                            inAnimation = true;
                        }
                    }
                    
                    if (!inAnimation)
                    {
                        // while no move ends in this city, each unit in it
                        // increases the badge count by one
                        badge++;

                        // each cargo unit counts as 1
                        badge += unit.getCargoCount();
                    }
                }
            }

            drawCityMarker(canvas, geometry, cityIntel.getLocation(), cityIntel.getOwner(), badge);
        }

        // own units
        for (Unit unit : playerIntel.getOwnUnits())
        {
            if (unit.isOnMap() && !isAnimatingUnit(unit.getId()))
            {
                // The selected unit is skipped here and drawn later by drawSelectedUnit, so it
                // sits above the others.
                if (unit != gameState.getSelected())
                    drawUnit(canvas, geometry, unit);
            }
        }

        // enemy units
        for (UnitIntel unitIntel : playerIntel.getAllUnitIntels())
        {
            if (!isAnimatingUnit(unitIntel.getId())){
                // Drawn with no health bar or badge and full opacity.
                drawUnitSprite(canvas, geometry, unitIntel.getUnitType(), unitIntel.getOwner(), unitIntel.getId(), 0, 0, unitIntel.getLocation(), true, false, false,
                        0);
            }
        }

        // other known units, drawn translucent
        Collection<UnitIntel> cloakedUnits = playerIntel.getVisibleUnitIntels();
        if (!cloakedUnits.isEmpty())
        {
            for (UnitIntel unitIntel : cloakedUnits)
            {
                if (!isAnimatingUnit(unitIntel.getId()))
                {
                    // The last flag draws these units with alpha 112 instead of 255.
                    drawUnitSprite(canvas, geometry, unitIntel.getUnitType(), unitIntel.getOwner(), unitIntel.getId(), 0, 0, unitIntel.getLocation(), true, false,
                            true, 0);
                }
            }

        }
    }

    private boolean isAnimatingUnit(int unitId)
    {
        // Only the head animation hides a unit's static drawing; units in later queue entries are
        // still drawn statically.
        return !animations.isEmpty() && animations.get(0).involvesUnit(unitId);
    }

    private BattleTarget findAnimation(int unitId)
    {
        final int count = animations.size();
        for (int i = 0; i < count; i++)
        {
            BattleTarget target = animations.get(i);
            if (target.involvesUnit(unitId))
                return target;
        }
        return null;
    }

    private void drawUnit(Canvas canvas, MapGeometry geometry, Unit unit)
    {
        if (unit != gameState.getSelected())
            drawUnitAt(canvas, geometry, unit, false);
    }

    private boolean drawUnitAt(Canvas canvas, MapGeometry geometry, Unit unit, boolean transparent)
    {
        Location location = unit.getLocation();
        // transparent only clears the image flag; the health bar and rank icon are still drawn,
        // and the return value reports whether the unit was on screen.
        return drawUnitSprite(canvas, geometry, unit.getUnitType(), unit.getOwner(), unit.getId(), unit.getHitpoints(), unit.getLevel(), location, !transparent,
                true, false, unit.getCargoCount());
    }

    private boolean drawUnitSprite(Canvas canvas, MapGeometry geometry, UnitType unitType, int owner, int unitId, int health, int experience, Location location,
            boolean glow, boolean healthBar, boolean cloaked, int badge)
    {
        SpriteState spriteState = getSpriteState(unitId);
        boolean result;

        BattleTarget target = findAnimation(unitId);
        int x, y;

        // A unit with any queued move, not only the head, is pinned to that move's start point, so
        // it stays where it was until its move plays.
        if (target != null && target instanceof MoveAnimation)
        {
            MoveAnimation animation = (MoveAnimation) target;
            Point point = animation.getStartPoint(geometry);
            x = point.x;
            y = point.y;
        }
        else
        {
            x = geometry.toScreenX(location.getX());
            y = geometry.toScreenY(location.getY());
        }

        // A sector is drawn if any part of it can overlap the screen, from minus one sector size
        // up to the screen size; otherwise the result is false and nothing is drawn.
        if (x < -geometry.sectorWidth || y < -geometry.sectorHeight || x > geometry.screenWidth || y > geometry.screenHeight)
            result = false;
        else
        {
            drawUnitImage(canvas, geometry, unitId, unitType, owner, health, experience, glow, healthBar, spriteState, x, y, cloaked ? 112 : 255);
            if (badge > 0)
                drawBadge(canvas, geometry, x, y, badge);
            result = true;
        }

        return result;
    }

    private void drawUnitImage(Canvas canvas, MapGeometry geometry, int unitId, UnitType unitType, int owner, int health, int experience, boolean glow,
            boolean healthBar, SpriteState spriteState, int x, int y, int alpha)
    {
        final int w = geometry.sectorWidth;
        final int h = geometry.sectorHeight;
        // The heading left by this unit's last move animation, or 0 for a fresh state.
        int rotation = spriteState.getRotation();
        if (glow)
            unitRenderer.drawUnitImage(canvas, unitType, owner, x, y, w, h, rotation, alpha);

        if (healthBar)
        {
            unitRenderer.drawBar(canvas, health, unitType.getHitpoints(), x, y, w, h);
            unitRenderer.drawRankIcon(canvas, experience, x, y, w, h);
        }
    }

    private SpriteState getSpriteState(int unitId)
    {
        // A missing entry is created with rotation 0 and kept, so later moves and explosions of
        // the same unit share one object.
        SpriteState spriteState = spriteStates.get(unitId);
        if (spriteState == null)
        {
            spriteState = new SpriteState();
            spriteStates.put(unitId, spriteState);
        }
        return spriteState;
    }

    private void drawCityMarker(Canvas canvas, MapGeometry geometry, Location location, int player, int badge)
    {
        int x = geometry.toScreenX(location.getX());
        int y = geometry.toScreenY(location.getY());
        unitRenderer.drawCityImage(canvas, player, x, y, geometry.sectorWidth, geometry.sectorHeight);
        if (badge > 0){
            Unit selected = gameState.getSelected();
            // no count on when a carrier is selected
            if (selected == null || !location.equals(selected.getLocation()) || !selected.getUnitType().canCarryUnits())
                drawBadge(canvas, geometry, x, y, badge);
        }
    }

    private void drawBadge(Canvas canvas, MapGeometry geometry, int x, int y, int badge)
    {
        unitRenderer.drawCount(canvas, badge, x, y, geometry.sectorWidth, geometry.sectorHeight);
    }

    public void removeSpriteState(int unitId)
    {
        // The next getSpriteState for this id starts again at rotation 0.
        spriteStates.remove(unitId);
    }

    /**
     * Discards the sprite state of the unit unless it has moved.
     */
    public void resetSpriteState(int unitId, boolean moved)
    {
        // A unit that moved keeps its heading; otherwise it reverts to rotation 0.
        if (!moved)
            removeSpriteState(unitId);
    }

    public void discardSpriteState(int unitId)
    {
        removeSpriteState(unitId);
    }

    /**
     * Mutable heading shared between the animator and a unit's animations. MoveAnimation keeps it
     * in 0 to 359 degrees; the setter itself does not check this range.
     */
    static class SpriteState
    {
        private int rotation;

        public SpriteState()
        {
        }

        public int getRotation()
        {
            return rotation;
        }

        public void setRotation(int rotation)
        {
            this.rotation = rotation;
        }

        @Override
        public String toString()
        {
            return "SpriteState[rotation=" + rotation + "]";
        }
    }

    public void addUnitAnimation(UnitIntel unit, Location location, boolean visible)
    {
        // A visible unit is animated from its known location to the new one; otherwise a lone
        // full-size explosion is queued at its known location.
        if (visible){
            moveUnit(unit.getId(), unit.getUnitType(), unit.getOwner(), unit.getLocation(), location);
        }
        else {
            soundPlayer.playExplosion();
            SpriteState spriteState = getSpriteState(unit.getId());
            BattleExplosion explosion1 = new BattleExplosion(unit, spriteState, explosionSprite, 100, true);
            enqueue(new BattleAnimation(explosion1, null));
            view.invalidate();
        }
    }
}
