/*
 * Serializes an object field by field through reflection. fields() collects the instance fields
 * from the class up to Object. write and read then hand each field to the field serializer that
 * the JsonSerializer picks for the field's declared type.
 */
package org.fenrenex.json;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

import org.fenrenex.json.jsonorg.JSONException;
import org.fenrenex.json.jsonorg.JSONObject;

/**
 * Writes every non-static, non-transient field of an object and its superclasses; null
 * fields as JSON null. Reading needs a no-argument constructor, which may be private.
 */
public class ReflectiveObjectSerializer implements ObjectSerializer {

	private final JsonSerializer serializer;

	public ReflectiveObjectSerializer(JsonSerializer serializer) {
		this.serializer = serializer;
	}

	@Override
	public void write(Object object, JSONObject json) throws JSONException {
		try {
			for (Field field : fields(object.getClass())) {
				Object value = field.get(object);
				// Null is stored as JSONObject.NULL right here, so the field serializers are only
				// given non-null values to write.
				if (value == null) {
					json.a(field.getName(), JSONObject.NULL);
				} else {
					serializer.getFieldSerializer(field.getType()).write(json, field.getName(),
							field.getType(), field.getGenericType(), value);
				}
			}
		} catch (IllegalAccessException e) {
			throw new JSONException(e);
		}
	}

	@Override
	public Object read(JSONObject json, Class<?> objectClass) throws JSONException {
		try {
			// Without a no-argument constructor getDeclaredConstructor throws
			// NoSuchMethodException; that, and any failure of newInstance, comes out as a
			// JSONException.
			Constructor<?> constructor = objectClass.getDeclaredConstructor();
			constructor.setAccessible(true);
			Object result = constructor.newInstance();
			for (Field field : fields(objectClass)) {
				// Every collected field is set, so the field serializer's result, null included,
				// replaces whatever the constructor assigned.
				field.set(result, serializer.getFieldSerializer(field.getType()).read(json,
						field.getName(), field.getType(), field.getGenericType()));
			}
			return result;
		} catch (ReflectiveOperationException e) {
			throw new JSONException(e);
		}
	}

	private List<Field> fields(Class<?> objectClass) {
		List<Field> result = new ArrayList<Field>();
		// Walks from the class itself up through its superclasses, so a subclass's own fields come
		// before the inherited ones.
		for (Class<?> clazz = objectClass; clazz != Object.class; clazz = clazz.getSuperclass()) {
			for (Field field : clazz.getDeclaredFields()) {
				int modifiers = field.getModifiers();
				// Synthetic fields, such as an inner class's reference to its enclosing instance,
				// are skipped along with static and transient ones.
				if (!Modifier.isStatic(modifiers) && !Modifier.isTransient(modifiers)
						&& !field.isSynthetic()) {
					field.setAccessible(true);
					result.add(field);
				}
			}
		}
		return result;
	}
}
