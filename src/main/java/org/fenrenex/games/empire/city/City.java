/*
 * Tracks one city's build state: a queue of unit types, a float progress counter and the turn of
 * the last finished product, along with the units inside it and three supply-line slots. Each
 * produce call adds weighted resources to progress and, once progress covers the build cost of the
 * head of the queue, deducts that cost. finishProduction then advances the queue. setProductQueue
 * and clearProductQueue decide whether accumulated progress survives a change of orders.
 */
package org.fenrenex.games.empire.city;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.fenrenex.games.empire.geometry.Location;
import org.fenrenex.games.empire.geometry.Locatable;
import org.fenrenex.games.empire.unit.Unit;
import org.fenrenex.games.empire.unit.UnitType;
import org.fenrenex.games.empire.unit.UnitWeight;

/**
 * Contains information about a city. The following information is kept:
 * <ul>
 * <li>Location</li>
 * <li>Port or City</li>
 * <li>Owner</li>
 * <li>Current production</li>
 * <li>Units in the city</li>
 * <li>Supply lines</li>
 * </ul>
 */
public class City implements Serializable, Locatable
{
    private static final long serialVersionUID = -8787948387060410208L;

    /**
     * Set only by finishProduction, from its argument.
     */
    private int lastProduced;

    /**
     * Work accumulated toward the head of productQueue; any surplus beyond a build cost carries
     * over to the next item.
     */
    private float progress;

    private Location location;

    // true for port, false for city
    private boolean port;

    private List<Unit> units;

    private int owner;

    private List<UnitType> productQueue;

    /**
     * Fixed at three slots by the main constructor; each slot is null until set.
     */
    private Location[] supplyLines;

    public City(Location location, boolean port)
    {
        this.location = location;
        this.port = port;
        this.units = new ArrayList<Unit>();
        // Owner starts at -1 until setOwner is called.
        this.owner = -1;
        this.productQueue = new ArrayList<UnitType>();
        this.supplyLines = new Location[3];
    }

    /**
     * Leaves every field at its default: the lists and the supply array are null and owner is 0
     * rather than -1, so methods that touch those fields throw NullPointerException until they are
     * filled.
     */
    public City()
    {
    }

    @Override
    public Location getLocation()
    {
        return location;
    }

    public boolean isPort()
    {
        return port;
    }

    public int getOwner()
    {
        return owner;
    }

    public void setOwner(int owner)
    {
        this.owner = owner;
    }

    /**
     * Adds productionWeight.valueOf(resources) to progress and, when the total reaches the head's
     * build cost, subtracts that cost. Example: progress 8, contribution 5 and cost 10 give 13,
     * then 3 remains. The product is returned, after finishProduction, only if instaProduct is
     * set; otherwise the cost is still deducted and null is returned. An empty queue leaves
     * progress unchanged and returns null.
     */
    public UnitType produce(int resources, UnitWeight productionWeight, boolean instaProduct)
    {
        if (productQueue.size()>0)
        {
            final float workContribution = productionWeight.valueOf(resources);
            progress += workContribution;
            UnitType product = productQueue.get(0);
            final int cost = product.getBuildCost();
            if (progress>=cost)
            {
                progress-=cost;
                if (instaProduct)
                {
                    finishProduction(resources);
                    return product;
                }
            }
        }
        return null;
    }

    /**
     * Records turn as lastProduced and drops the head only when another item follows it, so a
     * one-item queue keeps that type at the head for every later build.
     */
    public void finishProduction(int turn)
    {
        lastProduced = turn;
        if (productQueue.size()>1)
        {
            // remove the product just finished
            productQueue.remove(0);
        }
        // else keep repeating product        
    }

    public int getLastProduced()
    {
        return lastProduced;
    }

    /**
     * Also zeroes progress, so work done toward the old head is lost.
     */
    public void clearProductQueue()
    {
        productQueue.clear();
        progress = 0f;
    }

    /**
     * Keeps progress only when both the old and new queues are non-empty and their heads share a
     * type id. Example: [A,B] with progress 7 replaced by [A,C] keeps 7, but replaced by [B]
     * resets to 0. The contents are copied into the existing list, and a null list throws
     * NullPointerException.
     */
    public void setProductQueue(List<UnitType> products)
    {
        // The size checks come first so get(0) is never called on an empty list.
        if (productQueue.size()==0 || products.size()==0 || productQueue.get(0).getTypeId()!=products.get(0).getTypeId())
        {
            progress = 0f;
        }
        productQueue.clear();
        productQueue.addAll(products);
    }

    public int getProductQueueSize()
    {
        return productQueue.size();
    }

    public float getProgress()
    {
        return progress;
    }

    public void setProgress(float progress)
    {
        this.progress = progress;
    }

    /**
     * Read-only view: it reflects later changes to the queue and throws on any attempt to modify
     * it.
     */
    public List<UnitType> getProductQueue()
    {
        return Collections.unmodifiableList(productQueue);
    }

    /**
     * Returns null when the queue is empty.
     */
    public UnitType getCurrentProduct()
    {
        return productQueue.isEmpty() ? null : productQueue.get(0);
    }

    public void addUnit(Unit unit)
    {
        units.add(unit);
    }

    /**
     * Removes the first element equal to launchedUnit and does nothing if none is present.
     */
    public void removeUnit(Unit launchedUnit)
    {
        units.remove(launchedUnit);
    }

    public List<Unit> getUnits()
    {
        return Collections.unmodifiableList(units);
    }

    /**
     * idx must be 0 to 2; any other value throws ArrayIndexOutOfBoundsException.
     */
    public void setSupplyLine(int idx, Location target)
    {
        this.supplyLines[idx] = target;
    }

    public void clearSupplyLine(int idx)
    {
        this.supplyLines[idx] = null;
    }

    public Location getSupplyLine(int idx)
    {
        // Negative indexes yield null instead of throwing, but indexes above 2 still throw.
        return idx<0 ? null : this.supplyLines[idx];
    }

    @Override
    public String toString()
    {
        return "City[loc=" + location + ",owner=" + owner + ",products=" + productQueue + ",progress=" + progress + ",unitCount="
                + units.size() + "]";
    }

}
