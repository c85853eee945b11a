/*
 * Carries a failed load's status code and message.
 */
package com.inmobi.ads;

/**
 * Stand-in for the InMobi SDK: why a load failed.
 */
public final class InMobiAdRequestStatus {

    public enum StatusCode {
        NO_FILL, REQUEST_INVALID
    }

    private final StatusCode statusCode;
    private final String message;

    InMobiAdRequestStatus(StatusCode statusCode, String message) {
        this.statusCode = statusCode;
        this.message = message;
    }

    public StatusCode getStatusCode() {
        return statusCode;
    }

    public String getMessage() {
        return message;
    }
}
