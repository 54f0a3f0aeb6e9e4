// Stand-in for com.android.billingclient.api.BillingResult (Google Play Billing Library), with the
// members the app calls under the letters it uses: a() = debug message, b() = response code.
package com.android.billingclient.api;

public final class BillingResult {
    private final int responseCode;
    private final String debugMessage;

    public BillingResult(int responseCode, String debugMessage) {
        this.responseCode = responseCode;
        this.debugMessage = debugMessage;
    }

    public String a() {
        return debugMessage;
    }

    public int b() {
        return responseCode;
    }
}
