package org.fenrenex.json;

import org.fenrenex.json.jsonorg.JSONException;

/**
 * Thrown by strict serialization for a class outside the serializer's package.
 */
public class SerializeOutsidePackageException extends JSONException {

	public SerializeOutsidePackageException(String message) {
		super(message);
	}
}
