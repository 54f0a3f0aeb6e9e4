/*
 * Receives a billing result together with a raw list of purchases.
 */
package app.billing;

import java.util.List;

public interface HistoryCallback {
	void onHistoryReceived(com.android.billingclient.api.BillingResult billingResult, List purchases);
}
