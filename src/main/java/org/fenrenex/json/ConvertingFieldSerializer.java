/*
 * Field serializer for scalar types that delegates all formatting and parsing to one
 * ValueConverter and leaves out fields equal to the converter's default value.
 */
package org.fenrenex.json;

import java.lang.reflect.Type;

import org.fenrenex.json.jsonorg.JSONException;
import org.fenrenex.json.jsonorg.JSONObject;

/**
 * Implements {@link FieldSerializer} by delegating conversions to a registered
 * ValueConverter, wrapping values of immutable Java classes like String or the
 * primitive wrapper types.
 * 
 */
public class ConvertingFieldSerializer implements FieldSerializer {

	private final ValueConverter converter;

	public ConvertingFieldSerializer(ValueConverter converter) {
		this.converter = converter;
	}

	@Override
	public void write(JSONObject json, String fieldName, Class<?> fieldClass, Type type, Object value)
			throws JSONException {
		Object defaultValue = converter.defaultValue();
		// A value equal to the default is not written; read restores it from the same default when
		// the key is missing, so such fields round-trip by omission.
		if ((defaultValue == null) || !defaultValue.equals(value)) {
			json.a(fieldName, converter.format(value));
		}
	}

	@Override
	public Object read(JSONObject json, String fieldName, Class<?> fieldClass, Type type)
			throws JSONException {
		Object result;
		if (!json.e(fieldName)) {
			result = converter.defaultValue();
			// A missing key is accepted only when the converter supplies a default; an explicit
			// JSON null still reads as null.
			if (result == null) {
				throw new JSONException("Missing field '" + fieldName
						+ "' and no default value for " + fieldClass);
			}
		} else {
			Object jsonValue = json.a(fieldName);
			if (jsonValue == JSONObject.NULL) {
				result = null;
			} else {
				result = converter.parse((String) jsonValue, fieldClass);
			}
		}
		return result;
	}

}
