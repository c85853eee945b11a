package org.fenrenex.game.robot;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.fenrenex.game.handler.Factory;
import org.fenrenex.game.player.PlayerType;
import org.fenrenex.game.model.GameModel;
import org.fenrenex.game.option.GameOptions;
import org.fenrenex.util.predicate.Predicate;

/**
 * Holds robot player types by name, each with a factory, an optional game-options filter and a
 * default flag. register must be called for a type before it is looked up. listAvailable and
 * findDefault both walk the filter map, so registration order decides which enabled type becomes
 * the default.
 */
public class RobotFactoryRegistry<Model extends GameModel<?, ?, ?>> {

	private final Map<String, Factory<Model>> factories = new HashMap<String, Factory<Model>>();

	/**
	 * Linked map, so listAvailable returns types in the order they were first registered.
	 */
	private final Map<String, Predicate<GameOptions>> options = new LinkedHashMap<String, Predicate<GameOptions>>();

	private final Map<String, Boolean> enabled = new HashMap<String, Boolean>();

	public void register(String type,
			Predicate<GameOptions> optionFilter, Factory<Model> factory,
			boolean enabled) {
		factories.put(type, factory);
		options.put(type, optionFilter);
		this.enabled.put(type, enabled);
	}

	public Factory<Model> getFactory(PlayerType playerType1) {
		// Only PlayerTypeKey is accepted; any other PlayerType fails the cast. Returns null for an
		// unknown name.
		PlayerTypeKey playerType = (PlayerTypeKey) playerType1;
		return factories.get(playerType.getName());
	}

	public List<String> listAvailable(GameOptions gameOptions) {
		List<String> result = new ArrayList<String>();

		for (Map.Entry<String, Predicate<GameOptions>> entry : options
				.entrySet()) {
			Predicate<GameOptions> filter = entry.getValue();
			// A null filter means the type is offered for every set of options.
			if (filter == null || filter.test(gameOptions)) {
				result.add(entry.getKey());
			}
		}

		return result;
	}

	private boolean isEnabled(String type) {
		// Unboxes the stored flag; register stores one for each type it also puts in options.
		return enabled.get(type);
	}

	public String findDefault(GameOptions gameOptions) {
		for (String type : listAvailable(gameOptions)) {
			if (isEnabled(type)) {
				return type;
			}
		}
		// Null when no available type is enabled, including when nothing is registered.
		return null;
	}

}
