// Stand-in for an internal message class of the Google Play Billing Library
// (com.google.android.gms.internal.play_billing), under the name the app uses, with only the members
// app.billing.BillingRequests calls. zzfe builds a zzff: zzi() sets the type, zzc() builds.
package com.google.android.gms.internal.play_billing;

public final class zzfe {
    private int type;

    zzfe() {
    }

    public zzfe zzi(int type) {
        this.type = type;
        return this;
    }

    public zzff zzc() {
        return new zzff(type);
    }
}
