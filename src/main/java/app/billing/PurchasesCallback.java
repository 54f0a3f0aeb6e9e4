/*
 * Receives a BillingResult plus the purchases as a raw List.
 */
package app.billing;

import java.util.List;

public interface PurchasesCallback {
	void onPurchasesReceived(com.android.billingclient.api.BillingResult billingResult, List purchases);
}
