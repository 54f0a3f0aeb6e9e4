// Stand-in for an internal message class of the Google Play Billing Library
// (com.google.android.gms.internal.play_billing), under the name the app uses, with only the members
// app.billing.BillingRequests calls. zzfj is a billing result entry: response code, debug message and
// result type; zzv() makes its builder, zzfh.
package com.google.android.gms.internal.play_billing;

public final class zzfj {
    final int responseCode;
    final String debugMessage;
    final int resultType;

    zzfj(int responseCode, String debugMessage, int resultType) {
        this.responseCode = responseCode;
        this.debugMessage = debugMessage;
        this.resultType = resultType;
    }

    public static zzfh zzv() {
        return new zzfh();
    }
}
