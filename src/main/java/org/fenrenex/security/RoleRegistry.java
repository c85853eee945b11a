package org.fenrenex.security;

import java.util.HashMap;
import java.util.Map;

/**
 * Known roles by name.
 */
public class RoleRegistry {

	private final Map<String, Role> roles = new HashMap<String, Role>();

	public void add(Role role) {
		roles.put(role.getName(), role);
	}

	/**
	 * Returns the role registered under the name, or null if there is none.
	 */
	public Role lookup(String name) {
		return roles.get(name);
	}
}
