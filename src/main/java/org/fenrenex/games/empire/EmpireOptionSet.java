/*
 * Presents the Empire settings as three choices in the "basic" group (world size, difficulty and
 * view mode) and copies them to and from an EmpireOptions holder. applyTo writes the current
 * choices into the holder, and readFrom loads a holder's values back into the choices. Both
 * methods cast the holder to EmpireOptions, so any other OptionsHolder fails.
 */
package org.fenrenex.games.empire;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.fenrenex.game.option.ChoiceSetting;
import org.fenrenex.game.option.ChoiceSettingImpl;
import org.fenrenex.game.option.Named;
import org.fenrenex.game.option.OptionsHolder;
import org.fenrenex.game.option.VariantSpec;

/**
 * Set of options for Empire.
 * 
 *
 */
public class EmpireOptionSet implements VariantSpec {

	private final List<Named> options = new ArrayList<>();

	private final ChoiceSetting<Integer> sizeOption;

	private final ChoiceSetting<EmpireDifficulty> difficultyOption;

	private final ChoiceSetting<ViewMode> viewModeOption;

	public EmpireOptionSet(boolean logEnabled) {

		List<Integer> sizes = Arrays.asList(30, 40, 50);
		// The offered sizes are 30, 40 and 50, the same sizes EmpireVariant.of accepts;
		// sizes.get(1) makes 40 the default.
		sizeOption = new ChoiceSettingImpl<>("basic", "size", sizes, sizes.get(1));
		options.add(sizeOption);

		List<EmpireDifficulty> difficulties = Arrays.asList(EmpireDifficulty.values());
		// The default is the second constant in EmpireDifficulty's declaration order.
		difficultyOption = new ChoiceSettingImpl<EmpireDifficulty>("basic", "difficulty", difficulties,
				difficulties.get(1));
		options.add(difficultyOption);

		List<ViewMode> viewModes = new ArrayList<>();
		viewModes.add(ViewMode.NORMAL);
		viewModes.add(ViewMode.REVEAL);
		// OMNISCIENT is offered only when the constructor flag is set; otherwise the choices are
		// NORMAL and REVEAL.
		if (logEnabled) {
			viewModes.add(ViewMode.OMNISCIENT);
		}
		viewModeOption = new ChoiceSettingImpl<ViewMode>("basic", "viewMode", viewModes, ViewMode.NORMAL);
		options.add(viewModeOption);

	}

	@Override
	public OptionsHolder createOptions() {
		return new EmpireOptions();
	}

	@Override
	public List<Named> getSettings() {
		// Returns the same list instance the constructor filled, so changes made by a caller alter
		// this set's settings.
		return options;
	}

	@Override
	public void applyTo(OptionsHolder options) {
		EmpireOptions impl = (EmpireOptions) options;
		impl.setWorldSize(sizeOption.getValue());
		impl.setDifficulty(difficultyOption.getValue());
		impl.setViewMode(viewModeOption.getValue());
	}

	@Override
	public void readFrom(OptionsHolder options) {
		EmpireOptions impl = (EmpireOptions) options;
		sizeOption.setValue(impl.getWorldSize());
		difficultyOption.setValue(impl.getDifficulty());
		viewModeOption.setValue(impl.getViewMode());
	}

}
