package org.fenrenex.json.builtin;

import java.lang.reflect.Type;

import org.fenrenex.json.FieldSerializer;
import org.fenrenex.json.JsonSerializer;
import org.fenrenex.json.jsonorg.JSONException;
import org.fenrenex.json.jsonorg.JSONObject;

/**
 * Writes an enum field as the constant's name. A field declared as Enum itself does not tell
 * the enum class, so there the value is written as an object with its class.
 */
public class EnumFieldSerializer implements FieldSerializer {

	private final JsonSerializer serializer;

	private final EnumConverter converter = new EnumConverter();

	public EnumFieldSerializer(JsonSerializer serializer) {
		this.serializer = serializer;
	}

	@Override
	public void write(JSONObject json, String fieldName, Class<?> fieldClass, Type type,
			Object value) throws JSONException {
		if (fieldClass == Enum.class) {
			json.a(fieldName, serializer.toJsonObject(value, fieldClass));
		} else {
			json.a(fieldName, converter.format(value));
		}
	}

	@Override
	public Object read(JSONObject json, String fieldName, Class<?> fieldClass, Type type)
			throws JSONException {
		Object jsonValue = json.e(fieldName) ? json.a(fieldName) : JSONObject.NULL;
		if (jsonValue == JSONObject.NULL) {
			return null;
		} else if (jsonValue instanceof JSONObject) {
			return serializer.fromJsonObject((JSONObject) jsonValue, fieldClass);
		}
		return converter.parse((String) jsonValue, fieldClass);
	}
}
