// Stand-in for com.android.billingclient.api.AcknowledgePurchaseResponseListener (Google Play Billing
// Library): hears the result of acknowledging a purchase.
package com.android.billingclient.api;

public interface AcknowledgePurchaseResponseListener {
    void onAcknowledgePurchaseResponse(BillingResult billingResult);
}
