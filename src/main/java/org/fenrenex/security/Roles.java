/*
 * Defines five standard named roles and builds one shared registry holding them the first time
 * getRegistry is called.
 */
package org.fenrenex.security;

public class Roles {
	private static RoleRegistry registry;
	
	public static final Role PLAYER = new NamedRole("Player");
	
	public static final Role ONLINE = new NamedRole("Online");

	public static final Role TESTER = new NamedRole("Tester");
	
	public static final Role DEVELOPER = new NamedRole("Developer");
	
	public static final Role ADMIN = new NamedRole("Admin");
	
	public static RoleRegistry getRegistry() {
		// Built on first request, so the registry always holds the five constants declared above.
		if (registry == null) {
			registry = new RoleRegistry();
			registry.add(PLAYER);
			registry.add(ONLINE);
			registry.add(TESTER);
			registry.add(DEVELOPER);
			registry.add(ADMIN);
		}
		return registry;
	}
}
