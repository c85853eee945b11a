/*
 * Predicate that accepts a city when the Emma model has no fighter assigned to guard it.
 */
package org.fenrenex.games.empire.robot.emma;

import org.fenrenex.games.empire.city.City;
import org.fenrenex.util.predicate.Predicate;

public class CityWithoutFighter implements Predicate<City>
{
   private final EmmaModel model;

   public CityWithoutFighter(EmmaModel model)
   {
      this.model = model;
   }

   @Override
   public boolean test(City city)
   {
      return model.getCityFighter(city) == null;
   }
}
