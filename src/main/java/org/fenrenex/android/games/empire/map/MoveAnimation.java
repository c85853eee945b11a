/*
 * Holds one unit's queued move as a chain of map locations, and turns the time since its first
 * position query into the unit's screen point and heading. addStep grows the path; getPositionAt
 * starts the clock and a looping sound on its first call, then interpolates along one step at a
 * time, turns the shared SpriteState toward each step's direction, and stops the sound and marks
 * itself finished once the last step has elapsed. Screen results come back in one reused Point, so
 * each call overwrites the previous result.
 */
package org.fenrenex.android.games.empire.map;

import android.graphics.Point;

import java.util.ArrayList;
import java.util.List;

import org.fenrenex.android.games.empire.util.SoundEffects;
import org.fenrenex.games.empire.geometry.Location;
import org.fenrenex.games.empire.unit.UnitType;

public class MoveAnimation implements BattleTarget
{
    private final int unitId;

    private final UnitType unitType;

    private final int player;

    /**
     * Health, rank and cargo are snapshots taken when the move was queued and are not updated.
     */
    private final int health;

    private final int experience;

    private final int ammo;

    /**
     * Empty until the first addStep, then at least two entries; the position methods need it
     * non-empty.
     */
    private final List<Location> path;

    private final Point point = new Point();

    private final MapAnimator.SpriteState sprite;

    private final int duration;

    private final SoundEffects sounds;

    private Location currentLocation;

    /**
     * -1 until getPositionAt first runs, and it is never reset.
     */
    private long startTime;

    private boolean finished;

    public MoveAnimation(SoundEffects sounds, int unitId, UnitType unitType, int player, int health, int experience, int ammo, 
            MapAnimator.SpriteState sprite, int duration)
    {
        this.sounds = sounds;
        this.unitId = unitId;
        this.unitType = unitType;
        this.player = player;
        this.health = health;
        this.ammo = ammo;
        this.experience = experience;
        this.sprite = sprite;
        this.duration = duration;
        path = new ArrayList<Location>();
        startTime = -1L;
    }

    public int getUnitId()
    {
        return unitId;
    }

    public UnitType getUnitType()
    {
        return unitType;
    }

    public int getPlayer()
    {
        return player;
    }

    public int getHealth()
    {
        return health;
    }

    public int getAmmo()
    {
        return ammo;
    }

    public int getExperience()
    {
        return experience;
    }

    public MapAnimator.SpriteState getSprite()
    {
        return sprite;
    }

    public void addStep(Location from, Location to)
    {
        // The first step records both ends; each later step must start where the path ends, or a
        // RuntimeException is thrown.
        if (path.isEmpty()){
            path.add(from);
            path.add(to);
        }
        else
        {
            Location last = path.get(path.size() - 1);
            if (last.equals(from))
                path.add(to);
            else
                throw new RuntimeException("inconsistent animation");
        }
    }

    public Point getStartPoint(MapGeometry geometry)
    {
        Location location = path.get(0);
        point.x = geometry.toScreenX(location.getX());
        point.y = geometry.toScreenY(location.getY());

        return point;
    }

    public Location getCurrentLocation()
    {
        // Before playback starts this is the path origin; later it is the start of the step in
        // progress.
        return currentLocation == null ? path.get(0) : currentLocation;
    }

    public Point getPositionAt(MapGeometry geometry)
    {
        final Point result;

        if (startTime == -1L)
        {
            startTime = System.currentTimeMillis();
            // The looping sound is picked by unit type id, with the boat loop as the fallback for
            // any other id.
            if (unitType.getTypeId() == 1)
                sounds.startPlane();
            else if (unitType.getTypeId() == 0)
                sounds.startTankLoop();
            else if (unitType.getTypeId() == 3)
                sounds.startSubLoop();
            else
                sounds.startBoatLoop();
        }

        long t = System.currentTimeMillis() - startTime;

        long totalDuration;
        int count = path.size() - 1;
        // Short paths are sped up. With duration 1500 and one step, the total is 750 + 750 / 19 =
        // 789 ms. It reaches the full 1500 at 19 steps and stays there for 20 or more. Each step
        // then gets an equal share of the total.
        if (count < 20)
            totalDuration = duration / 2 + duration / 2 / (20 - count);
        else
            totalDuration = duration;
        long stepDuration = totalDuration / count;
        int step = (int) (t / stepDuration);
        int stepT = (int) (t % stepDuration);

        // Once elapsed time passes the last step, the point is clamped to the destination and
        // finished is set for MapAnimator to remove this move.
        if (step >= count)
        {
            // animation is done
            finished = true;

            if (unitType.getTypeId() == 1)
                sounds.stopPlane();
            else if (unitType.getTypeId() == 0)
                sounds.stopTank();
            else if (unitType.getTypeId() == 3)
                sounds.stopSub();
            else
                sounds.stopBoat();

            Location location = path.get(count);
            point.x = geometry.toScreenX(location.getX());
            point.y = geometry.toScreenY(location.getY());
            result = point;
        }
        else
        {
            Location location = path.get(step);
            currentLocation = location;

            Location nextLocation = path.get(step + 1);

            int currentX = geometry.toScreenX(location.getX());
            int currentY = geometry.toScreenY(location.getY());
            int nextX = geometry.toScreenX(nextLocation.getX());
            int nextY = geometry.toScreenY(nextLocation.getY());

            // Linear interpolation between the step's two sector corners, by the fraction stepT /
            // stepDuration.
            point.x = (int) (currentX + (nextX - currentX) * stepT / stepDuration);
            point.y = (int) (currentY + (nextY - currentY) * stepT / stepDuration);

            int targetRotation = location.directionTo(nextLocation).getAngle();
            if (stepT >= stepDuration / 2)
            {
                sprite.setRotation(targetRotation);
            }
            else
            {
                // turn towards the target direction during the first half of the step
                int currentRotation = sprite.getRotation();
                // Picks the shorter turn. From 350 to 10 degrees, (10 - 350 + 360) % 360 = 20, so
                // +20; from 10 to 350, 340 becomes -20. Each frame applies the elapsed fraction of
                // the half-step to the remaining difference, and the second half snaps to the
                // target.
                int delta = (targetRotation - currentRotation + 360) % 360;
                if (delta > 180)
                    delta = delta - 360;
                delta = (int) (delta * stepT / (stepDuration / 2));
                currentRotation = currentRotation + delta;
                if (currentRotation >= 360)
                    currentRotation = currentRotation - 360;
                else if (currentRotation < 0)
                    currentRotation = currentRotation + 360;
                sprite.setRotation(currentRotation);
            }

            result = point;
        }

        return result;
    }

    @Override
    public Location getLocation()
    {
        // Used by MapAnimator to point the view at the move's destination.
        return path.get(path.size() - 1);
    }

    @Override
    public boolean isFinished()
    {
        return finished;
    }

    @Override
    public boolean involvesUnit(int unitId)
    {
        return this.unitId == unitId;
    }

    public Location getTargetLocation()
    {
        return path.get(path.size() - 1);
    }
}
