package org.fenrenex.json.jsonorg;

import java.io.IOException;
import java.io.Writer;
import java.util.Iterator;

/**
 * A JSON object, handing on to the platform's org.json.
 */
public class JSONObject implements Report {

	public static final Object NULL = org.json.JSONObject.NULL;

	final org.json.JSONObject json;

	public JSONObject() {
		this(new org.json.JSONObject());
	}

	JSONObject(org.json.JSONObject json) {
		this.json = json;
	}

	/**
	 * Puts a value under a key.
	 */
	public void a(String key, Object value) throws JSONException {
		try {
			json.put(key, unwrap(value));
		} catch (org.json.JSONException e) {
			throw new JSONException(e);
		}
	}

	/**
	 * Returns the value under a key, which must exist.
	 */
	public Object a(String key) throws JSONException {
		try {
			return wrap(json.get(key));
		} catch (org.json.JSONException e) {
			throw new JSONException(e);
		}
	}

	/**
	 * Returns the keys.
	 */
	public Iterator<String> a() {
		return json.keys();
	}

	/**
	 * Returns the object under a key.
	 */
	public JSONObject b(String key) throws JSONException {
		try {
			return new JSONObject(json.getJSONObject(key));
		} catch (org.json.JSONException e) {
			throw new JSONException(e);
		}
	}

	/**
	 * Returns the string under a key.
	 */
	public String d(String key) throws JSONException {
		try {
			return json.getString(key);
		} catch (org.json.JSONException e) {
			throw new JSONException(e);
		}
	}

	/**
	 * Tells whether there is a value under a key.
	 */
	public boolean e(String key) {
		return json.has(key);
	}

	public void write(Writer writer) throws IOException {
		writer.write(json.toString());
	}

	@Override
	public String toString() {
		return json.toString();
	}

	static Object wrap(Object value) {
		if (value instanceof org.json.JSONObject) {
			return new JSONObject((org.json.JSONObject) value);
		} else if (value instanceof org.json.JSONArray) {
			return new JSONArray((org.json.JSONArray) value);
		}
		return value;
	}

	static Object unwrap(Object value) {
		if (value instanceof JSONObject) {
			return ((JSONObject) value).json;
		} else if (value instanceof JSONArray) {
			return ((JSONArray) value).array;
		}
		return value;
	}
}
