package org.fenrenex.match;

/**
 * State of a match.
 */
public enum MatchState {
	NEW
}
