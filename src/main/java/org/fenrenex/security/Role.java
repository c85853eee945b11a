package org.fenrenex.security;

/**
 * A role a principal can hold.
 */
public interface Role {

	String getName();
}
