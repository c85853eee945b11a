/*
 * Field serializer for any other object: the declared field class is the marker on write and the
 * fallback class on read, so "@c" appears only when the runtime class differs. A missing key and a
 * JSON null both read as null.
 */
package org.fenrenex.json;

import java.lang.reflect.Type;

import org.fenrenex.json.jsonorg.JSONException;
import org.fenrenex.json.jsonorg.JSONObject;

public class ObjectFieldSerializer implements FieldSerializer {

	private final JsonSerializer serializer;

	public ObjectFieldSerializer(JsonSerializer serializer) {
		this.serializer = serializer;
	}

	@Override
	public void write(JSONObject json, String fieldName, Class<?> fieldClass, Type type, Object value)
			throws JSONException {
		json.a(fieldName, serializer.toJsonObject(value, fieldClass));
	}

	@Override
	public Object read(JSONObject json, String fieldName, Class<?> fieldClass, Type type)
			throws JSONException {
		Object result;
		if (json.e(fieldName)) {
			Object child = json.a(fieldName);
			result = child == JSONObject.NULL ? null : serializer.fromJsonObject(
					(JSONObject) child, fieldClass);
		} else {
			result = null;
		}
		return result;
	}
}
