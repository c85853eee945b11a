package org.fenrenex.android.billing3;

/**
 * Part of the stand-in for the store's in-app billing service (see {@link BillingHelper}): the
 * outcome of a billing operation, with the service's response code.
 */
public class BillingResult {

    static final int OK = 0;
    static final int USER_CANCELED = 1;

    private final int response;
    private final String message;

    BillingResult(int response, String message) {
        this.response = response;
        this.message = message;
    }

    public boolean isSuccess() {
        return response == OK;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    @Override
    public String toString() {
        return "BillingResult: " + message + " (response: " + response + ")";
    }
}
