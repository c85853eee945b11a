/*
 * Converts Java arrays, including primitive and nested ones, to JSONArray values and back;
 * JsonSerializer hands this serializer every array class. The runtime component class name is kept
 * under fieldName + "@c" only when the declared field type cannot supply it, and read takes the
 * component class from that key, else from the declared array type, else Object. Elements go
 * through the owning JsonSerializer: converters for scalars, toJsonObject/fromJsonObject for
 * objects, recursion for inner arrays.
 */
package org.fenrenex.json;

import java.lang.reflect.Array;
import java.lang.reflect.GenericArrayType;
import java.lang.reflect.Type;

import org.fenrenex.json.jsonorg.JSONArray;
import org.fenrenex.json.jsonorg.JSONException;
import org.fenrenex.json.jsonorg.JSONObject;

public class ArraySerializer implements FieldSerializer {

	private final JsonSerializer serializer;

	public ArraySerializer(JsonSerializer serializer) {
		this.serializer = serializer;
	}

	@Override
	public void write(JSONObject json, String fieldName,
			Class<?> fieldClass, Type type, Object value) throws JSONException {
		Class<?> componentClass = value.getClass().getComponentType();

		boolean needType = true;

		// The marker is left out only when the declared field is an array of exactly the runtime
		// component class; e.g. a String[] in a String[] field needs none, but in an Object or
		// Object[] field it gets "java.lang.String", since read would otherwise build an Object[].
		if (fieldClass.isArray()) {
			if (fieldClass.getComponentType() == componentClass) {
				needType = false;
			}
		}

		if (needType) {
			json.a(fieldName + "@c", componentClass.getName());
		}

		json.a(fieldName, toJsonArray(value, componentTypeOf(value, type)));
	}

	/**
	 * Returns the component type of an array. In case of a generic array type,
	 * returns the generic component type, otherwise the raw component class.
	 */
	private Type componentTypeOf(Object array, Type type) {
		return type instanceof GenericArrayType ? 
				((GenericArrayType) type).getGenericComponentType()
				: array.getClass().getComponentType();
	}

	private JSONArray toJsonArray(Object array, Type componentType)
			throws JSONException {
		JSONArray result = new JSONArray();
		int length = Array.getLength(array);
		for (int i = 0; i < length; i++) {
			Object element = Array.get(array, i);
			
			if (element == null) {
				result.put(JSONObject.NULL);
			} else if (element.getClass().isArray()) {
				result.put(toJsonArray(element, componentTypeOf(element, componentType )));
			} else {
				Class componentClass = array.getClass().getComponentType();
				ValueConverter converter = serializer.getConverter(componentClass);
				// A converter is used only when one exists for the array's runtime component class
				// and the element is that class or its wrapper; e.g. an Integer in an Object[] or
				// a Date subclass in a Date[] goes through toJsonObject, which adds "@c" as the
				// class differs from the marker.
				if ((converter == null) || !serializer.matchesPrimitive(element.getClass(), componentClass)) {
					result.put(serializer.toJsonObject(element, componentClass));
				} else {
					result.put(converter.format(element));
				}
			}
		}
		return result;
	}

	@SuppressWarnings("unchecked")
	@Override
	public Object read(JSONObject json, String fieldName,
			Class<?> fieldClass, Type type) throws JSONException {
		try {
			Class componentClass;

			String fieldTypeName = fieldName + "@c";
			if (json.e(fieldTypeName)) {
				String componentClassName = json.d(fieldTypeName);
				componentClass = serializer.resolveClass(componentClassName);
			} else {
				componentClass = fieldClass.isArray() ? fieldClass
						.getComponentType() : Object.class;
			}

			Object jsonValue = json.a(fieldName);
			return jsonValue == JSONObject.NULL ? null : toJavaArray((JSONArray) jsonValue, componentClass);
		} catch (ClassNotFoundException e) {
			throw new JSONException(e);
		}

	}


	private Object toJavaArray(JSONArray json, Class<?> componentClass) throws JSONException {
		int length = json.length();
		Object result = Array.newInstance(componentClass, length);
		for (int i = 0; i < length; i++) {
			Object jsonValue = json.a(i);
			// The JSON element kind picks the path: strings are parsed by the component class's
			// converter, inner JSONArrays recurse with the next component type, and other values
			// are read as objects with componentClass as the fallback class.
			Object javaValue = jsonValue == JSONObject.NULL ? null
					: jsonValue instanceof String ? serializer
							.getConverter(componentClass).parse(
									(String) jsonValue, componentClass)
							: jsonValue instanceof JSONArray ? toJavaArray((JSONArray) jsonValue,
									componentClass.getComponentType())
									: serializer.fromJsonObject((JSONObject) jsonValue,
											componentClass);

			Array.set(result, i, javaValue);
		}
		return result;
	}

}
