/*
 * Builds the seven classic unit types once per JVM into static fields and an array indexed by type
 * id. It then wires, between pairs of types, attack or defense combat rules using one of two
 * shared calculators, plus load costs for carried units. Every instance shares these statics, so a
 * constructor call must come before any static field or getUnitTypeArray is used; deserializing an
 * instance does not run the constructor. It also caps unit counts by map area and reports only
 * port or city terrain as accessible.
 */
package org.fenrenex.games.empire;

import java.util.Arrays;
import java.util.List;

import org.fenrenex.games.empire.unit.LinearDamageCalculator;
import org.fenrenex.games.empire.unit.SimpleDamageCalculator;
import org.fenrenex.games.empire.unit.UnitClass;
import org.fenrenex.games.empire.unit.UnitCombatRule;
import org.fenrenex.games.empire.unit.UnitType;
import org.fenrenex.games.empire.world.Terrain;
import org.fenrenex.games.empire.world.WorldInfo;

/**
 * The units used in the traditional game of empire.
 */
public class ClassicEmpire implements EmpireConfiguration {

    /**
     * Public static and null until the first instance is constructed; each is also registered by
     * id in unitTypesById.
     */
    public static UnitType army;
    public static UnitType fighter;
    public static UnitType transport;
    public static UnitType submarine;
    public static UnitType destroyer;
    public static UnitType carrier;
    public static UnitType battleship;

    /**
     * Index equals each type's id, 0 for army through 6 for battleship; the array stays null until
     * the constructor fills it.
     */
    private static UnitType[] unitTypesById;

    private static final long serialVersionUID = 3876676884741593028L;

    /**
     * Shared by every weak pairing below; built with 1 where the strong rule uses 3.
     */
    private static UnitCombatRule weakDamageCalculator = new SimpleDamageCalculator(1);

    private static UnitCombatRule strongDamageCalculator = new SimpleDamageCalculator(3);

    public ClassicEmpire() {
        // Locking the class makes the null check and the whole setup one step, so concurrent first
        // constructions build the tables only once.
        synchronized (ClassicEmpire.class) {
            if (unitTypesById == null) {
                // Seven slots for ids 0 to 6; registering a type with a higher id would throw.
                unitTypesById = new UnitType[7];

                army = createArmy();
                fighter = createFighter();
                transport = createTransport();
                submarine = createSubmarine();
                destroyer = createDestroyer();
                carrier = createCarrier();
                battleship = createBattleship();

                // Every type is created before any pairing below, since each pairing call names
                // both a subject and a target type.
                registerUnitType(army);
                registerUnitType(fighter);
                registerUnitType(transport);
                registerUnitType(submarine);
                registerUnitType(destroyer);
                registerUnitType(carrier);
                registerUnitType(battleship);

                // Armies have rules only against armies and fighters, attacking and defending with
                // the weak calculator.
                army.setAttackDamage(army, weakDamageCalculator);
                army.setDefenseDamage(army, weakDamageCalculator);

                army.setAttackDamage(fighter, weakDamageCalculator);
                army.setDefenseDamage(fighter, weakDamageCalculator);

                // Transports carry armies at cost 1; the transport itself gets no attack or
                // defense rule of its own.
                transport.setLoadCost(army, 1);

                // Submarines attack every ship type with the strong calculator but defend with the
                // weak one, and have no defense rule against transports.
                submarine.setAttackDamage(transport, strongDamageCalculator);
                submarine.setAttackDamage(submarine, strongDamageCalculator);
                submarine.setDefenseDamage(submarine, weakDamageCalculator);
                submarine.setAttackDamage(destroyer, strongDamageCalculator);
                submarine.setDefenseDamage(destroyer, weakDamageCalculator);
                submarine.setAttackDamage(carrier, strongDamageCalculator);
                submarine.setDefenseDamage(carrier, weakDamageCalculator);
                submarine.setAttackDamage(battleship, strongDamageCalculator);
                submarine.setDefenseDamage(battleship, weakDamageCalculator);

                // Destroyers use the weak calculator everywhere except when attacking submarines,
                // where the strong one applies; like every type with a rule against transports,
                // they have only an attack rule there.
                destroyer.setAttackDamage(fighter, weakDamageCalculator);
                destroyer.setDefenseDamage(fighter, weakDamageCalculator);
                destroyer.setAttackDamage(transport, weakDamageCalculator);
                destroyer.setAttackDamage(destroyer, weakDamageCalculator);
                destroyer.setDefenseDamage(destroyer, weakDamageCalculator);
                destroyer.setAttackDamage(submarine, strongDamageCalculator);
                destroyer.setDefenseDamage(submarine, weakDamageCalculator);
                destroyer.setAttackDamage(carrier, weakDamageCalculator);
                destroyer.setDefenseDamage(carrier, weakDamageCalculator);
                destroyer.setAttackDamage(battleship, weakDamageCalculator);
                destroyer.setDefenseDamage(battleship, weakDamageCalculator);

                // Fighters pair with every type, all with the weak calculator, and have only an
                // attack rule against transports.
                fighter.setAttackDamage(army, weakDamageCalculator);
                fighter.setDefenseDamage(army, weakDamageCalculator);
                fighter.setAttackDamage(fighter, weakDamageCalculator);
                fighter.setDefenseDamage(fighter, weakDamageCalculator);
                fighter.setAttackDamage(transport, weakDamageCalculator);
                fighter.setAttackDamage(submarine, weakDamageCalculator);
                fighter.setDefenseDamage(submarine, weakDamageCalculator);
                fighter.setAttackDamage(destroyer, weakDamageCalculator);
                fighter.setDefenseDamage(destroyer, weakDamageCalculator);
                fighter.setAttackDamage(carrier, weakDamageCalculator);
                fighter.setDefenseDamage(carrier, weakDamageCalculator);
                fighter.setAttackDamage(battleship, weakDamageCalculator);
                fighter.setDefenseDamage(battleship, weakDamageCalculator);

                // Carriers have no rule against armies; every pairing they do have uses the weak
                // calculator.
                carrier.setAttackDamage(transport, weakDamageCalculator);
                carrier.setAttackDamage(submarine, weakDamageCalculator);
                carrier.setDefenseDamage(submarine, weakDamageCalculator);
                carrier.setAttackDamage(destroyer, weakDamageCalculator);
                carrier.setDefenseDamage(destroyer, weakDamageCalculator);
                carrier.setAttackDamage(fighter, weakDamageCalculator);
                carrier.setDefenseDamage(fighter, weakDamageCalculator);
                carrier.setAttackDamage(carrier, weakDamageCalculator);
                carrier.setDefenseDamage(carrier, weakDamageCalculator);
                carrier.setAttackDamage(battleship, weakDamageCalculator);
                carrier.setDefenseDamage(battleship, weakDamageCalculator);

                carrier.setLoadCost(fighter, 1);

                // Battleships pair with armies as well as fighters and every ship, all with the
                // weak calculator.
                battleship.setAttackDamage(army, weakDamageCalculator);
                battleship.setDefenseDamage(army, weakDamageCalculator);
                battleship.setAttackDamage(transport, weakDamageCalculator);
                battleship.setAttackDamage(submarine, weakDamageCalculator);
                battleship.setDefenseDamage(submarine, weakDamageCalculator);
                battleship.setAttackDamage(destroyer, weakDamageCalculator);
                battleship.setDefenseDamage(destroyer, weakDamageCalculator);
                battleship.setAttackDamage(fighter, weakDamageCalculator);
                battleship.setDefenseDamage(fighter, weakDamageCalculator);
                battleship.setAttackDamage(carrier, weakDamageCalculator);
                battleship.setDefenseDamage(carrier, weakDamageCalculator);
                battleship.setAttackDamage(battleship, weakDamageCalculator);
                battleship.setDefenseDamage(battleship, weakDamageCalculator);
            }
        }
    }

    @Override
    public int getMaxUnitCount(WorldInfo worldInfo) {
        // Area of the map. Examples: 30 x 30 = 900 gives 100, 40 x 40 = 1600 gives 250, 60 x 60 =
        // 3600 gives 400; exactly 1000 still gives 100.
        int localSize = worldInfo.getWidth() * worldInfo.getHeight();
        if (localSize <= 1000) {
            return 100;
        } else if (localSize <= 2500) {
            return 250;
        } else {
            return 400;
        }
    }

    private void registerUnitType(UnitType unitType) {
        // Only checked with assertions enabled; otherwise a duplicate id quietly replaces the
        // earlier type.
        assert unitTypesById[unitType.getTypeId()] == null;
        unitTypesById[unitType.getTypeId()] = unitType;
    }

    @Override
    public List<UnitType> getUnitTypes() {
        // A fixed-size list view backed by the static array, so setting an element changes the
        // shared table.
        return Arrays.asList(unitTypesById);
    }

    @Override
    public UnitType[] getUnitTypeArray() {
        // Returns the shared static array itself, not a copy, so writes reach every instance.
        return unitTypesById;
    }

    /**
     * Army: the only type given setTakeCity(true); its city attack and defense both use a linear
     * calculator built with 1 and 2.
     */
    private UnitType createArmy() {
        UnitType unitType = new UnitType("army", 0, UnitClass.LAND);

        unitType.setBuildCost(4);
        unitType.setHitpoints(2);

        unitType.setMovement(2);

        unitType.setVisualRange(1);

        unitType.setAttacks(1);
        unitType.setAttacks(1);
        unitType.setMinAttackRange(1);
        unitType.setMaxAttackRange(1);
        unitType.setTakeCity(true);
        unitType.setCityAttackDamage(new LinearDamageCalculator(1, 2));
        unitType.setCityDefenseDamage(new LinearDamageCalculator(1, 2));

        return unitType;
    }

    /**
     * Fighter: fuel equal to its 16 movement, one fuel lost when inactive, and destroyed once out
     * of fuel.
     */
    private UnitType createFighter() {
        UnitType unitType = new UnitType("fighter", 1, UnitClass.AIR);

        unitType.setBuildCost(6);
        unitType.setHitpoints(1);

        unitType.setMovement(16);

        unitType.setFuel(16);
        unitType.setFuelLossOnInactivity(1);
        unitType.setDestroyOnOutOfFuel(true);

        unitType.setVisualRange(1);

        unitType.setAttacks(2);
        unitType.setMinAttackRange(1);
        unitType.setMaxAttackRange(1);

        unitType.setCityAttackDamage(new LinearDamageCalculator(1, 2));
        unitType.setCityDefenseDamage(new LinearDamageCalculator(1, 2));

        return unitType;
    }

    /**
     * Transport: no attack count, range or city calculators are set, only hit points, movement and
     * a load capacity of 6.
     */
    private UnitType createTransport() {
        UnitType unitType = new UnitType("transport", 2, UnitClass.WATER);

        unitType.setBuildCost(8);
        unitType.setHitpoints(3);

        unitType.setMovement(3);

        unitType.setVisualRange(1);

        unitType.setLoadCapacity(6);

        return unitType;
    }

    /**
     * Submarine: submerged, and given a city defense calculator but no city attack one.
     */
    private UnitType createSubmarine() {
        UnitType unitType = new UnitType("submarine", 3, UnitClass.WATER);

        unitType.setBuildCost(8);
        unitType.setHitpoints(2);

        unitType.setMovement(3);

        unitType.setVisualRange(1);

        unitType.setSubmerged(true);

        unitType.setAttacks(2);
        unitType.setMinAttackRange(1);
        unitType.setMaxAttackRange(1);
        unitType.setCityDefenseDamage(new LinearDamageCalculator(1, 2));

        return unitType;
    }

    /**
     * Destroyer: the only type with a sonar range, here 1.
     */
    private UnitType createDestroyer() {
        UnitType unitType = new UnitType("destroyer", 4, UnitClass.WATER);

        unitType.setBuildCost(8);
        unitType.setHitpoints(3);

        unitType.setMovement(4);

        unitType.setVisualRange(1);

        unitType.setSonarRange(1);

        unitType.setAttacks(2);
        unitType.setMinAttackRange(1);
        unitType.setMaxAttackRange(1);
        unitType.setCityAttackDamage(new LinearDamageCalculator(1, 3));
        unitType.setCityDefenseDamage(new LinearDamageCalculator(1, 3));

        return unitType;
    }

    /**
     * Carrier: 12 hit points and load capacity 8; its city calculators are built with 1 and 5.
     */
    private UnitType createCarrier() {
        UnitType unitType = new UnitType("carrier", 5, UnitClass.WATER);

        unitType.setBuildCost(10);
        unitType.setHitpoints(12);

        unitType.setMovement(3);

        unitType.setVisualRange(1);

        unitType.setAttacks(2);
        unitType.setMinAttackRange(1);
        unitType.setMaxAttackRange(1);

        unitType.setLoadCapacity(8);
        unitType.setCityAttackDamage(new LinearDamageCalculator(1, 5));
        unitType.setCityDefenseDamage(new LinearDamageCalculator(1, 5));

        return unitType;
    }

    /**
     * Battleship: the costliest at 15 and toughest at 18 hit points, with city calculators built
     * with 1 and 7.
     */
    private UnitType createBattleship() {
        UnitType unitType = new UnitType("battleship", 6, UnitClass.WATER);

        unitType.setBuildCost(15);
        unitType.setHitpoints(18);

        unitType.setMovement(3);

        unitType.setVisualRange(1);

        unitType.setAttacks(2);
        unitType.setMinAttackRange(1);
        unitType.setMaxAttackRange(1);

        unitType.setCityAttackDamage(new LinearDamageCalculator(1, 7));
        unitType.setCityDefenseDamage(new LinearDamageCalculator(1, 7));
        return unitType;
    }


    @Override
    public boolean isAccessible(Terrain terrain) {
        // Accessibility here depends only on whether the terrain is a port or city.
        return terrain.isPortOrCity();
    }

}
