package org.fenrenex.security;

/**
 * The roles and features of a user.
 */
public interface FeatureSet {

	int getId();

	boolean hasRole(Role role);

	String getDisplayName();

	int getSeatCount();
}
