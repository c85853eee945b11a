/*
 * Event carrying a city's location and its new product queue as an array of unit types; accept
 * passes both to the visitor's onUnitsSeen. Array equality and hashing are element-wise through
 * java.util.Arrays, on top of LocationEvent's location check.
 */
package org.fenrenex.games.empire.event;

import java.util.Arrays;

import org.fenrenex.games.empire.geometry.Location;
import org.fenrenex.games.empire.unit.UnitType;

public class ProductQueueChange extends LocationEvent
{
    private static final long serialVersionUID = -4253513681582758543L;

    private UnitType[] productQueue;

    public ProductQueueChange(Location location, UnitType[] productQueue)
    {
        super(location);
        // Stores the caller's array reference as given, so later changes to that array show
        // through this event.
        this.productQueue = productQueue;
    }

    public ProductQueueChange()
    {
    }

    @Override
    public void accept(EventVisitor visitor)
    {
        visitor.onUnitsSeen(getLocation(), productQueue);
    }

    @Override
    public int[] getUnitIds()
    {
        return new int[0];
    }

    @Override
    public String toString()
    {
        // Arrays.toString prints "null" for a null array, so toString does not throw on one.
        return "productChanged(" + EventFormatter.formatCityLocation(getLocation()) + ",\"" + Arrays.toString(productQueue) + "\")";
    }

    @Override
    public int hashCode()
    {
        final int prime = 31;
        int result = super.hashCode();
        // Arrays.hashCode gives 0 for a null array and otherwise hashes the elements in order,
        // consistent with Arrays.equals below.
        result = prime * result + Arrays.hashCode(productQueue);
        return result;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
            return true;
        if (!super.equals(obj))
            return false;
        if (getClass() != obj.getClass())
            return false;
        final ProductQueueChange other = (ProductQueueChange) obj;
        if (!Arrays.equals(productQueue, other.productQueue))
            return false;
        return true;
    }
}
