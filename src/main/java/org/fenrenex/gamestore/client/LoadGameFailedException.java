package org.fenrenex.gamestore.client;

/**
 * A played game could not be loaded from the store. The code is the HTTP status, 200 for an error
 * reported in the reply, or -1 for a local failure.
 */
public class LoadGameFailedException extends Exception {
	private static final long serialVersionUID = -2870496640870213757L;

	private final int code;

	public LoadGameFailedException(String message, int code) {
		super(message);
		this.code = code;
	}

	public int getCode() {
		return code;
	}
}
