// Stand-in for the Play Services measurement client that Firebase Analytics starts with zza(...);
// zzb() is its AppMeasurementSdk. AnalyticsImpl passes null for the three strings.
package com.google.android.gms.internal.measurement;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.measurement.api.AppMeasurementSdk;

public class zzbs {
    private final AppMeasurementSdk sdk = new AppMeasurementSdk();

    public static zzbs zza(Context context, String first, String second, String third, Bundle params) {
        return new zzbs();
    }

    public AppMeasurementSdk zzb() {
        return sdk;
    }
}
