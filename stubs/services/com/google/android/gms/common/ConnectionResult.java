// Stand-in for com.google.android.gms.common.ConnectionResult (Google Play services base), with only
// the members the app calls.
package com.google.android.gms.common;

import android.app.Activity;
import android.content.IntentSender;

/**
 * Why a GoogleApiClient could not connect. The stand-in's results never carry a resolution.
 */
public class ConnectionResult {
    /**
     * Google Play services are not present.
     */
    public static final int SERVICE_MISSING = 1;

    private final int errorCode;

    public ConnectionResult(int errorCode) {
        this.errorCode = errorCode;
    }

    public boolean hasResolution() {
        return false;
    }

    /**
     * There is no resolution to start, so this always fails.
     */
    public void startResolutionForResult(Activity activity, int requestCode) throws IntentSender.SendIntentException {
        // Throws every time, whereas Play services' startResolutionForResult returns without doing
        // anything when there is no resolution.
        throw new IntentSender.SendIntentException("No resolution for error " + errorCode);
    }
}
