package org.fenrenex.json.jsonorg;

/**
 * A report sent to the game store; its text is its toString().
 */
public interface Report {
}
