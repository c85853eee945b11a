package org.fenrenex.json;

import java.lang.reflect.Type;

import org.fenrenex.json.jsonorg.JSONException;
import org.fenrenex.json.jsonorg.JSONObject;

/**
 * Writes and reads one field of a JSON object.
 */
public interface FieldSerializer {

	void write(JSONObject json, String fieldName, Class<?> fieldClass, Type type, Object value)
			throws JSONException;

	Object read(JSONObject json, String fieldName, Class<?> fieldClass, Type type)
			throws JSONException;
}
