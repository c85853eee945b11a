/*
 * Checked exception of the JSON layer, built from a message or wrapping a cause.
 */
package org.fenrenex.json.jsonorg;

public class JSONException extends Exception {

	public JSONException(String message) {
		super(message);
	}

	public JSONException(Throwable cause) {
		super(cause);
	}
}
