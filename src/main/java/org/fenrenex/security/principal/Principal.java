package org.fenrenex.security.principal;

/**
 * The identity of a user account.
 */
public interface Principal {

	int getId();

	String getName();

	String getEmail();
}
