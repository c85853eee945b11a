package org.fenrenex.gamestore.client;

/**
 * A new match could not be fetched from the store. The code is the HTTP status, 200 for an error
 * reported in the reply, or -1 for a local failure.
 */
public class LoadMatchFailedException extends Exception {
	private static final long serialVersionUID = 6118409207215330513L;

	private final int code;

	public LoadMatchFailedException(String message, int code) {
		super(message);
		this.code = code;
	}

	public int getCode() {
		return code;
	}
}
