package org.fenrenex.json;

import org.fenrenex.json.jsonorg.JSONException;
import org.fenrenex.json.jsonorg.JSONObject;

/**
 * Writes the content of an object into a JSON object and reads it back.
 */
public interface ObjectSerializer {

	void write(Object object, JSONObject json) throws JSONException;

	Object read(JSONObject json, Class<?> objectClass) throws JSONException;
}
