/*
 * Pairs a billing response code with a readable message, and only code 0 counts as success.
 */
package com.jalralin.billing;

public final class IabResult {
    int response;
    String message;

    public IabResult(int response, String message) {
        this.response = response;
        // A blank message becomes just the code's description. Otherwise the description is
        // appended: code 3 with "Billing service unavailable on device." becomes that text plus "
        // (response: ...)". A null message throws at trim.
        if (message.trim().length() == 0) {
            this.message = IabHelper.getResponseDesc(response);
            return;
        }
        this.message = message + " (response: " + IabHelper.getResponseDesc(response) + ")";
    }

    public final boolean isSuccess() {
        return response == 0;
    }

    @Override
    public final String toString() {
        return "IabResult: " + message;
    }
}
