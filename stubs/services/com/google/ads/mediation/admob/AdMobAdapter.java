// Stand-in for com.google.ads.mediation.admob.AdMobAdapter (Google Mobile Ads): the app only names its
// class, to key the AdMob network extras in an AdRequest.
package com.google.ads.mediation.admob;

public final class AdMobAdapter {

    private AdMobAdapter() {
    }
}
