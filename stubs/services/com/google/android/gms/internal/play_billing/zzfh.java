// Stand-in for an internal message class of the Google Play Billing Library
// (com.google.android.gms.internal.play_billing), under the name the app uses, with only the members
// app.billing.BillingRequests calls. zzfh builds a zzfj: zzj() sets the response code, zzi() the debug
// message, zzk() the result type.
package com.google.android.gms.internal.play_billing;

public final class zzfh {
    private int responseCode;
    private String debugMessage;
    private int resultType;

    zzfh() {
    }

    public zzfh zzj(int responseCode) {
        this.responseCode = responseCode;
        return this;
    }

    public zzfh zzi(String debugMessage) {
        this.debugMessage = debugMessage;
        return this;
    }

    public zzfh zzk(int resultType) {
        this.resultType = resultType;
        return this;
    }

    zzfj build() {
        return new zzfj(responseCode, debugMessage, resultType);
    }
}
