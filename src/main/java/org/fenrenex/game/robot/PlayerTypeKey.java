/*
 * Value key that identifies a player type by a single name; two keys are equal exactly when their
 * names are equal, and both may be null.
 */
package org.fenrenex.game.robot;

import org.fenrenex.game.player.PlayerType;

public class PlayerTypeKey implements PlayerType {

	private final String name;

	public PlayerTypeKey(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// The hash depends only on the name, matching equals; a null name hashes to 0, giving 31.
		result = prime * result + ((name == null) ? 0 : name.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Requires the exact same class, so a subclass instance never equals a plain key.
		if (getClass() != obj.getClass())
			return false;
		PlayerTypeKey other = (PlayerTypeKey) obj;
		if (name == null) {
			if (other.name != null)
				return false;
		} else if (!name.equals(other.name))
			return false;
		return true;
	}

}
