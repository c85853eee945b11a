package org.fenrenex.json.jsonorg;

import java.io.IOException;
import java.io.Reader;

/**
 * Parses JSON text, handing on to the platform's org.json.
 */
public class JSONTokener {

	private final org.json.JSONTokener tokener;

	public JSONTokener(String text) {
		tokener = new org.json.JSONTokener(text);
	}

	public JSONTokener(Reader reader) throws IOException {
		this(readAll(reader));
	}

	private static String readAll(Reader reader) throws IOException {
		StringBuilder text = new StringBuilder();
		char[] buffer = new char[4096];
		int count;
		while ((count = reader.read(buffer)) != -1) {
			text.append(buffer, 0, count);
		}
		return text.toString();
	}

	/**
	 * Reads the next value: a JSONObject, JSONArray, String, Number, Boolean or JSONObject.NULL.
	 */
	public Object e() throws JSONException {
		try {
			return JSONObject.wrap(tokener.nextValue());
		} catch (org.json.JSONException e) {
			throw new JSONException(e);
		}
	}
}
