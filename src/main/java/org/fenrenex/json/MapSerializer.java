package org.fenrenex.json;

import java.lang.reflect.Modifier;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.fenrenex.json.jsonorg.JSONException;
import org.fenrenex.json.jsonorg.JSONObject;

public class MapSerializer implements FieldSerializer {

	private final JsonSerializer serializer;

	public MapSerializer(JsonSerializer serializer) {
		this.serializer = serializer;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void write(JSONObject json, String fieldName, Class<?> fieldClass, Type type, Object value)
			throws JSONException {
		Class<?> objectClass = value.getClass();
		JSONObject mapJson = new JSONObject();
		// don't store for standard Map implementation
		if (objectClass != HashMap.class) {
			mapJson.a("@c", objectClass.getName());
		}
		int count = 0;
		for (Map.Entry<Object, Object> entry : ((Map<Object, Object>) value).entrySet()) {
			Object key = entry.getKey();
			JSONObject jsonValue = serializer.toJsonObject(entry.getValue(), null);
			JSONObject container;
			String tag;
			// first check if the key can be expressed in a compact string form
			Class<?> keyClass = key.getClass();
			ValueConverter converter = serializer.getConverter(keyClass);
			if(converter == null) {
				// otherwise tag the entry by its index and store the full key
				tag = String.valueOf(count);
				container = jsonValue;
				jsonValue.a("@key", serializer.toJsonObject(key, null));
			} else {
				tag = converter.format(key);
				container = jsonValue;
				container.a("@k", keyClass.getName());
			}
			mapJson.a(tag, container);
			count++;
		}
		json.a(fieldName, mapJson);
	}

	@SuppressWarnings("unchecked")
	@Override
	public Object read(JSONObject json, String fieldName, Class<?> fieldClass,
			Type type) throws JSONException {
		Object result = null;
		Object jsonValue = json.a(fieldName);
		if (jsonValue != JSONObject.NULL) {
			JSONObject mapJson = (JSONObject) jsonValue;
			try {
				Class<?> actualClass;
				if (mapJson.e("@c")) {
					String className = mapJson.d("@c");
					actualClass = serializer.resolveClass(className);
				} else {
					// is the field class abstract (e.g. an interface)?
					if ((fieldClass.getModifiers() & Modifier.ABSTRACT) != 0) {
						// then substitute with default implementation
						actualClass = HashMap.class;
					} else {
						// otherwise assume it is concrete
						actualClass = fieldClass;
					}
				}
				Map map = (Map) actualClass.newInstance();
				result = map;
				for (Iterator iterator = mapJson.a(); iterator.hasNext();) {
					String fieldTag = (String) iterator.next();
					if (!fieldTag.equals("@c")) {
						JSONObject valueObject = (JSONObject) mapJson.a(fieldTag);
						Object value = serializer.fromJsonObject(valueObject, null);
						// the object had an extra slot to indicate key
						// i.e. converted key data or full serialized key object
						Object key;
						if (valueObject.e("@key")) {
							JSONObject jsonKey = valueObject.b("@key");
							key = serializer.fromJsonObject(jsonKey, null);
						} else {
							String keyClassName = valueObject.d("@k");
							Class<?> keyClass = serializer.resolveClass(keyClassName);
							key = serializer.getConverter(keyClass).parse(fieldTag, keyClass);
						}
						map.put(key, value);
					}
				}
			} catch (ClassNotFoundException e) {
				throw new JSONException(e);
			} catch (InstantiationException e) {
				throw new JSONException(e);
			} catch (IllegalAccessException e) {
				throw new JSONException(e);
			}
		}
		return result;
	}

}
