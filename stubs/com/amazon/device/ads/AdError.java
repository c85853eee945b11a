package com.amazon.device.ads;

/**
 * Stand-in for the Amazon Mobile Ads SDK: why a load failed.
 */
public final class AdError {

    public enum ErrorCode {
        NO_FILL, REQUEST_ERROR
    }

    private final ErrorCode code;
    private final String message;

    AdError(ErrorCode code, String message) {
        this.code = code;
        this.message = message;
    }

    public ErrorCode getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return code + ": " + message;
    }
}
