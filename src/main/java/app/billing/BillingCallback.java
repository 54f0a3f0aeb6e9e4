/*
 * Two-hook listener: one takes a BillingResult, the other takes nothing.
 */
package app.billing;

public interface BillingCallback {
	void onBillingResult(com.android.billingclient.api.BillingResult billingResult);

	void onFinished();
}
