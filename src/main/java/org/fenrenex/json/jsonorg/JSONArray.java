package org.fenrenex.json.jsonorg;

/**
 * A JSON array, handing on to the platform's org.json.
 */
public class JSONArray {

	final org.json.JSONArray array;

	public JSONArray() {
		this(new org.json.JSONArray());
	}

	JSONArray(org.json.JSONArray array) {
		this.array = array;
	}

	public void put(Object value) {
		array.put(JSONObject.unwrap(value));
	}

	public int length() {
		return array.length();
	}

	/**
	 * Returns the value at an index.
	 */
	public Object a(int index) throws JSONException {
		try {
			return JSONObject.wrap(array.get(index));
		} catch (org.json.JSONException e) {
			throw new JSONException(e);
		}
	}
}
