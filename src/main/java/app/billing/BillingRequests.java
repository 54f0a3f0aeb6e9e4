/*
 * Static helpers that fill the billing library's message builders and return the built messages.
 * buildPurchaseRequest copies the result's response code and debug message plus resultType into a
 * nested builder, then attaches it to the outer builder along with successType;
 * buildHistoryRequest sets a single type.
 */
package app.billing;

import com.google.android.gms.internal.play_billing.zzfa;
import com.google.android.gms.internal.play_billing.zzfb;
import com.google.android.gms.internal.play_billing.zzfe;
import com.google.android.gms.internal.play_billing.zzff;
import com.google.android.gms.internal.play_billing.zzfh;
import com.google.android.gms.internal.play_billing.zzfj;

public abstract class BillingRequests {

	public static zzfb buildPurchaseRequest(int resultType, int successType, com.android.billingclient.api.BillingResult details) {
		zzfa requestBuilder = zzfb.zzv();
		zzfh paymentBuilder = zzfj.zzv();
		// details is read directly, so a null BillingResult throws NullPointerException.
		paymentBuilder.zzj(details.getResponseCode());
		paymentBuilder.zzi(details.getDebugMessage());
		paymentBuilder.zzk(resultType);
		requestBuilder.zzi(paymentBuilder);
		requestBuilder.zzj(successType);
		return (zzfb) requestBuilder.zzc();
	}

	public static zzff buildHistoryRequest(int type) {
		zzfe requestBuilder = zzff.zzv();
		requestBuilder.zzi(type);
		return (zzff) requestBuilder.zzc();
	}
}
