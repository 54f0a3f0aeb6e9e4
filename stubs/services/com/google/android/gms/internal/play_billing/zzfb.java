// Stand-in for an internal message class of the Google Play Billing Library
// (com.google.android.gms.internal.play_billing), under the name the app uses, with only the members
// app.billing.BillingRequests calls. zzfb is a purchase request entry: a billing result (zzfj) and a
// type; zzv() makes its builder, zzfa.
package com.google.android.gms.internal.play_billing;

public final class zzfb {
    final zzfj result;
    final int type;

    zzfb(zzfj result, int type) {
        this.result = result;
        this.type = type;
    }

    public static zzfa zzv() {
        return new zzfa();
    }
}
