// Stand-in for an internal message class of the Google Play Billing Library
// (com.google.android.gms.internal.play_billing), under the name the app uses, with only the members
// app.billing.BillingRequests calls. zzff is a history request entry holding a type; zzv() makes its
// builder, zzfe.
package com.google.android.gms.internal.play_billing;

public final class zzff {
    final int type;

    zzff(int type) {
        this.type = type;
    }

    public static zzfe zzv() {
        return new zzfe();
    }
}
