package com.facebook.ads;

/**
 * Stand-in for the Facebook Audience Network SDK: why a load failed.
 */
public class AdError {

    public static final int NO_FILL_ERROR_CODE = 1001;
    public static final int INTERNAL_ERROR_CODE = 2001;

    private final int errorCode;
    private final String errorMessage;

    AdError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    /**
     * The error of a load for this placement, or null when it succeeds.
     */
    static AdError check(String placementId) {
        return placementId == null || placementId.length() == 0 ? new AdError(INTERNAL_ERROR_CODE, "no placement id") : null;
    }
}
