// Stand-in for an internal message class of the Google Play Billing Library
// (com.google.android.gms.internal.play_billing), under the name the app uses, with only the members
// app.billing.BillingRequests calls. zzfa builds a zzfb: zzi() sets the billing result from its builder,
// zzj() the type, zzc() builds.
package com.google.android.gms.internal.play_billing;

public final class zzfa {
    private zzfj result;
    private int type;

    zzfa() {
    }

    public zzfa zzi(zzfh resultBuilder) {
        this.result = resultBuilder.build();
        return this;
    }

    public zzfa zzj(int type) {
        this.type = type;
        return this;
    }

    public zzfb zzc() {
        return new zzfb(result, type);
    }
}
