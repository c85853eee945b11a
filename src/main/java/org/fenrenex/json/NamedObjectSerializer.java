package org.fenrenex.json;

import org.fenrenex.json.jsonorg.JSONException;
import org.fenrenex.json.jsonorg.JSONObject;

/**
 * Writes a whole object as a single field of the given name, using a field serializer.
 */
public class NamedObjectSerializer implements ObjectSerializer {

	private final FieldSerializer fieldSerializer;

	private final String name;

	public NamedObjectSerializer(FieldSerializer fieldSerializer, String name) {
		this.fieldSerializer = fieldSerializer;
		this.name = name;
	}

	@Override
	public void write(Object object, JSONObject json) throws JSONException {
		fieldSerializer.write(json, name, object.getClass(), null, object);
	}

	@Override
	public Object read(JSONObject json, Class<?> objectClass) throws JSONException {
		return fieldSerializer.read(json, name, objectClass, null);
	}
}
