/*
 * STAND-IN for the Google Play in-app billing service: the outcome of a billing call made on
 * IabHelper's stand-in.
 */
package com.solsavio.hurricaneplannerfrgoog.googleiap;

public class IabResult {
    private final int response;
    private final String message;

    /**
     * The message is kept as given; the library's class appends the response code's description.
     */
    public IabResult(int response, String message) {
        this.response = response;
        this.message = message;
    }

    public boolean isSuccess() {
        return response == IabHelper.BILLING_RESPONSE_RESULT_OK;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    public String toString() {
        return "IabResult: " + message + " (response: " + response + ")";
    }
}
