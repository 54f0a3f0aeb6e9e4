/*
 * Receives a billing result with a raw, untyped List.
 */
package app.billing;

import java.util.List;

public interface ListCallback {
	void onListReceived(com.android.billingclient.api.BillingResult billingResult, List list);
}
