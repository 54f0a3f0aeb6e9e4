/*
 * Receives a billing result together with a purchase token string.
 */
package app.billing;

public interface TokenCallback {
	void onTokenReceived(com.android.billingclient.api.BillingResult billingResult, String purchasesToken);
}
