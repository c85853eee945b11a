package net.valberix.exchange.model;

/**
 * An error from the exchange, or from reaching it. Code 1 means no ad to fill the request; code 4
 * means the request or its reply failed on the way.
 */
public class ErrorResponse extends Response {

    private final int errorCode;
    private final String message;

    public ErrorResponse(int errorCode, String message) {
        this.errorCode = errorCode;
        this.message = message;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public boolean isError() {
        return true;
    }
}
