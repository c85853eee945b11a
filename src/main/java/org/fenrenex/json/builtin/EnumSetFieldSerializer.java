/*
 * Stores an EnumSet field as two entries. The field name holds an array of constant names, and the
 * name plus "@c" holds the enum's class name. read loads that class with Class.forName and
 * rebuilds the set from the names.
 */
package org.fenrenex.json.builtin;

import java.lang.reflect.Type;
import java.util.EnumSet;

import org.fenrenex.json.FieldSerializer;
import org.fenrenex.json.jsonorg.JSONArray;
import org.fenrenex.json.jsonorg.JSONException;
import org.fenrenex.json.jsonorg.JSONObject;

/**
 * Writes an enum set as an array of constant names, plus "&lt;field&gt;@c" with the enum class.
 */
public class EnumSetFieldSerializer implements FieldSerializer {

	@SuppressWarnings({ "unchecked", "rawtypes" })
	@Override
	public void write(JSONObject json, String fieldName, Class<?> fieldClass, Type type,
			Object value) throws JSONException {
		// For an enum with no constants the complement is empty as well, and next() throws
		// NoSuchElementException.
		EnumSet set = (EnumSet) value;
		// an empty set names no constant, but its complement does
		Enum first = (Enum) (set.isEmpty() ? EnumSet.complementOf(set) : set).iterator().next();
		// getDeclaringClass gives the enum itself even for a constant with a body, so
		// Class.forName later finds a class that EnumSet accepts.
		json.a(fieldName + "@c", first.getDeclaringClass().getName());
		JSONArray names = new JSONArray();
		for (Object element : set) {
			names.put(((Enum<?>) element).name());
		}
		json.a(fieldName, names);
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	@Override
	public Object read(JSONObject json, String fieldName, Class<?> fieldClass, Type type)
			throws JSONException {
		// A missing key or a JSON null reads as a null set.
		if (!json.e(fieldName) || json.a(fieldName) == JSONObject.NULL) {
			return null;
		}
		try {
			// An unknown class name comes out as a JSONException; a name that matches no constant
			// makes Enum.valueOf throw IllegalArgumentException.
			Class enumClass = Class.forName(json.d(fieldName + "@c"));
			EnumSet result = EnumSet.noneOf(enumClass);
			JSONArray names = (JSONArray) json.a(fieldName);
			for (int i = 0; i < names.length(); i++) {
				result.add(Enum.valueOf(enumClass, (String) names.a(i)));
			}
			return result;
		} catch (ClassNotFoundException e) {
			throw new JSONException(e);
		}
	}
}
