/*
 * Lets a ValueConverter stand for a whole object: write stores the converter's text under the
 * single key "value", and read gives that text and the wanted class back to the converter.
 */
package org.fenrenex.json;

import org.fenrenex.json.jsonorg.JSONException;
import org.fenrenex.json.jsonorg.JSONObject;

/**
 * Writes an object of a converted type as the string "value".
 */
public class ConvertingObjectSerializer implements ObjectSerializer {

	private final ValueConverter converter;

	public ConvertingObjectSerializer(ValueConverter converter) {
		this.converter = converter;
	}

	@Override
	public void write(Object object, JSONObject json) throws JSONException {
		json.a("value", converter.format(object));
	}

	@Override
	public Object read(JSONObject json, Class<?> objectClass) throws JSONException {
		// A missing or non-string "value" makes d throw a JSONException.
		return converter.parse(json.d("value"), objectClass);
	}
}
