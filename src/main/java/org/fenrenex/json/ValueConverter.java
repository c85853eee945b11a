package org.fenrenex.json;

import org.fenrenex.json.jsonorg.JSONException;

/**
 * Converts basic java types like String to a string to be used in JSON.
 * 
 */
public interface ValueConverter {

	Object defaultValue();

	Object parse(String value, Class<?> valueType) throws JSONException;

	String format(Object value);
}
