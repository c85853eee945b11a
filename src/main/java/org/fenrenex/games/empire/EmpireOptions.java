/*
 * Empire game options built on a variant that carries world size and difficulty; setters swap in a
 * derived variant. The class adds a view mode, included in the key, and a test flag, with both
 * counted in equality and hash, and derives per-seat productivity from difficulty and world size.
 */
package org.fenrenex.games.empire;

import org.fenrenex.game.option.VariantOptions;
import org.fenrenex.games.empire.unit.ConstantProductivity;
import org.fenrenex.games.empire.unit.LinearProductivity;
import org.fenrenex.games.empire.unit.UnitWeight;
import org.fenrenex.games.empire.world.WorldInfo;

public class EmpireOptions extends VariantOptions<EmpireVariant> {

    private static final long serialVersionUID = -9844624405192693l;

    private ViewMode viewMode;

    private boolean testMode;

    public EmpireOptions() {
        EmpireVariant defaultSize = EmpireVariant.EMPIRE_BEGINNER_40;
        setVariant(defaultSize);
        viewMode = ViewMode.NORMAL;
    }

    public void setWorldSize(int worldSize) {
        EmpireVariant newVariant = getVariant().withWorldSize(worldSize);
        setVariant(newVariant);
    }

    public int getWorldSize() {
        return getVariant().getWorldSize();
    }

    /**
     * The world is square: width and height both come from getWorldSize().
     */
    public WorldInfo getWorldInfo() {
        int size = getWorldSize();
        return new WorldInfo(size, size);
    }

    public void setDifficulty(EmpireDifficulty difficulty) {
        EmpireVariant newVariant = getVariant().withDifficulty(difficulty);
        setVariant(newVariant);
    }

    public EmpireDifficulty getDifficulty() {
        return getVariant().getDifficulty();
    }

    public UnitWeight createProductivity(int seat) {
        // Seat 0 keeps identity productivity unless testMode is set, and every other seat is
        // scaled by difficulty and world size. Example: robot level 25 and world size 40 give
        // difficulty2 = 35 + 20 = 55, coeff1 = 0.55 + 0.165 = 0.715 and coeff2 = 0.55 + 0.2875 -
        // 0.05 = 0.7875.
        UnitWeight productivity;
        if (seat != 0 || testMode) {
            int robotLevel = getDifficulty().getRobotLevel();

            int worldSize = getVariant().getWorldSize();
            // Integer division, so an odd size rounds down: 41 gives 35 + 20 = 55.
            int difficulty2 = 35 + worldSize / 2;

            float coeff1 = .55f + .66f * robotLevel / 100f;
            // The world size term is zero at size 50, negative below it and positive above it.
            float coeff2 = .55f + 1.15f * robotLevel / 100f + (worldSize - 50) / 200f;

            productivity = new LinearProductivity(coeff1, coeff2, difficulty2);
        } else {
            productivity = ConstantProductivity.IDENTITY;
        }
        return productivity;
    }

    @Override
    public boolean isValid() {
        // Only the tutorial variant is rejected.
        return getVariant() != EmpireVariant.TUTORIAL;
    }

    public ViewMode getViewMode() {
        return viewMode;
    }

    public void setViewMode(ViewMode viewMode) {
        this.viewMode = viewMode;
    }

    @Override
    public String getTypeName() {
        return "empire";
    }

    @Override
    public String getKey() {
        // Options that differ only in view mode yield different keys; testMode is not part of the
        // key.
        return super.getKey() + "-" + viewMode;
    }

    @Override
    public String toString() {
        return "EmpireOptions[variant=" + getVariant() + ", viewMode=" +
                viewMode + "]";
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = super.hashCode();
        // 1231 and 1237 are the values Boolean.hashCode uses for true and false.
        result = prime * result + (testMode ? 1231 : 1237);
        result = prime * result + ((viewMode == null) ? 0 : viewMode.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (!super.equals(obj))
            return false;
        if (getClass() != obj.getClass())
            return false;
        EmpireOptions other = (EmpireOptions) obj;
        if (testMode != other.testMode)
            return false;
        if (viewMode != other.viewMode)
            return false;
        return true;
    }

}
