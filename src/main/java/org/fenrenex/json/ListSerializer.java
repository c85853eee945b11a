/*
 * Field serializer for List values: elements become a JSONArray, and the list class name goes
 * under fieldName + "-class" unless it is ArrayList. The field's generic argument, when it is a
 * plain class, picks either one converter for all elements or the class used as marker and
 * fallback class for toJsonObject/fromJsonObject. listToJson and fillList are the hooks a subclass
 * overrides to change only the element encoding.
 */
package org.fenrenex.json;

import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.fenrenex.json.jsonorg.JSONArray;
import org.fenrenex.json.jsonorg.JSONException;
import org.fenrenex.json.jsonorg.JSONObject;

/**
 * A field serializer for lists.
 * 
 */
public class ListSerializer implements FieldSerializer {

	private final JsonSerializer serializer;

	public ListSerializer(JsonSerializer serializer) {
		this.serializer = serializer;
	}

	@Override
	public void write(JSONObject json, String fieldName, Class<?> fieldClass,
			Type type, Object value) throws JSONException {
		Class<?> objectClass = value.getClass();
		// don't store for standard List implementation
		if (objectClass != ArrayList.class) {
			json.a(fieldName + "-class", serializer.typeName(objectClass));
		}
		// only store components
		json.a(fieldName, listToJson((List<?>) value, type));
	}

	protected Object listToJson(List<?> list, Type type)
			throws JSONException {
		Class elementClass = elementClass(type);

		ValueConverter converter = null;
		if (elementClass != null) {
			converter = serializer.getConverter(elementClass);
		}
		JSONArray jsonArray = new JSONArray();
		for (Object element : list) {

			if (element == null) {
				jsonArray.put(JSONObject.NULL);
			} else if (converter != null) {
				jsonArray.put(converter.format(element));
			} else {
				jsonArray.put(serializer.toJsonObject(element, elementClass));
			}

		}
		return jsonArray;
	}
	
	/**
	 * Try to derive the element class from the parameter type of the list's field.
	 */
	private Class elementClass(Type type) {
		Class elementClass = null;
		if(type != null && type instanceof ParameterizedType) {
			Type[] typeArguments = ((ParameterizedType) type).getActualTypeArguments();
			// Only a single type argument that is a plain Class counts; e.g. List<String> gives
			// String, while a raw List, List<? extends X> or List<List<String>> give null.
			if(typeArguments.length == 1 && typeArguments[0] instanceof Class) {
				elementClass = (Class) typeArguments[0];
			}
		}
		return elementClass;
	}

	@SuppressWarnings("unchecked")
	@Override
	public Object read(JSONObject json, String fieldName, Class<?> fieldClass,
			Type type) throws JSONException {
		try {
			Object result = null;
			if (json.e(fieldName)) {
				Object jsonValue = json.a(fieldName);
				if (jsonValue != JSONObject.NULL) {
					Class<?> listClass;
					String typeName = fieldName + "-class";
					if (json.e(typeName)) {
						String className = json.d(typeName);
						listClass = serializer.resolveClass(className);
					} else {
						// is the field class abstract (e.g. an interface)?
						if ((fieldClass.getModifiers() & Modifier.ABSTRACT) != 0) {
							// then substitute with default implementation
							listClass = ArrayList.class;
						} else {
							// otherwise assume it is concrete
							listClass = fieldClass;
						}
					}
					List list = (List) listClass.newInstance();
					fillList(jsonValue, list, type);
					result = list;
				}
			}
			return result;
		} catch (ClassNotFoundException e) {
			throw new JSONException(e);
		} catch (InstantiationException e) {
			throw new JSONException(e);
		} catch (IllegalAccessException e) {
			throw new JSONException(e);
		}
	}

	protected void fillList(Object jsonValue, List list, Type type)
			throws JSONException {
		Class elementClass = elementClass(type);		

		ValueConverter converter = null;
		if (elementClass != null) {
			converter = serializer.getConverter(elementClass);
		}
		
		JSONArray jsonArray = (JSONArray) jsonValue;
		int length = jsonArray.length();
		for (int i = 0; i < length; i++) {
			Object jsonElement = jsonArray.a(i);
			// Converter elements are parsed from their toString form; other elements are read as
			// objects, falling back to elementClass when they carry no "@c".
			Object javaElement = jsonElement == JSONObject.NULL ? null
					:	converter == null ? 
							serializer.fromJsonObject((JSONObject) jsonElement, elementClass)
							:  converter.parse(jsonElement.toString(), elementClass);
			list.add(javaElement);
		}

	}
}
