// Stand-in for com.google.android.gms.ads.AdListener (Google Mobile Ads), with only the members the
// app overrides.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(LoadAdError error) {
    }
}
