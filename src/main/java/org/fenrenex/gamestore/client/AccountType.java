package org.fenrenex.gamestore.client;

import org.fenrenex.security.PrincipalImpl;

/**
 * The kind of account a principal logs in with. The name is sent to the store as "type".
 */
public enum AccountType {
	FENRENEX, GOOGLEPLUS, FACEBOOK;

	/**
	 * A password login carries no token. A token comes from a social login, and Google accounts
	 * are named by their e-mail address.
	 */
	public static AccountType fromPrincipal(PrincipalImpl user) {
		String token = user.getNotes();
		if (token == null || token.equals("")) {
			return FENRENEX;
		}
		return user.getName().contains("@") ? GOOGLEPLUS : FACEBOOK;
	}
}
