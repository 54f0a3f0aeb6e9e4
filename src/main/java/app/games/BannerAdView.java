/*
 * Shows one banner ad inside this frame and rotates it on a timer, working through a short
 * waterfall of ad unit ids taken from remote configuration. loadConfig reads timeouts, ids, the
 * rating and flags, then starts loadAd at slot 0. A failed load moves on to the next slot. A
 * successful one swaps the new view in and schedules refreshTask, which starts again from slot 0.
 * The pending and displayed views, the current slot and the retry delay are shared by these paths
 * under this object's monitor, and attach, visibility and resume hooks re-arm the timer with
 * whatever delay remains.
 */
package app.games;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.dalteno.threematch2.android.AndroidLauncher;

public class BannerAdView extends FrameLayout {

    /**
     * Host activity. The constructor casts the given context to it, so any other context type
     * throws ClassCastException; its paused flag and remote config strings steer loading.
     */
    private AndroidLauncher launcher;

    private AdSize adSize;

    /**
     * Up to three configured ids, or the single fixed default id; currentIndex is the slot of the
     * latest request, and the failure handler advances it.
     */
    private String [] adUnitIds;
    private int currentIndex;

    /**
     * Value 1 requests non-personalized ads and 2 allows personalized ones; any other value skips
     * loading and only re-arms the 30 second timer.
     */
    private int allowAdsType;

    /**
     * bannerView is the child currently attached; pendingView receives the latest request and is
     * the same object when the id has not changed.
     */
    private AdView bannerView;
    private AdView pendingView;

    /**
     * Uptime when the refresh was last posted, or 0 when nothing is queued; cancelRefresh uses it
     * to shrink retryDelayMs by the time already waited.
     */
    private long lastLoadTime;
    private long retryDelayMs;

    /**
     * All three are seconds read from configuration, with negative or unparsable values treated as
     * 0; a zero timeoutSeconds turns periodic refresh off.
     */
    private long timeoutSeconds;
    private long banner0Timeout;
    private long banner1Timeout;

    private String ratingFilter = null;
    private boolean strictRating = false;
    private boolean inHouseAd = false;
    private boolean inHouseConfig = false;

    private boolean hardwareAccel = false;

    /**
     * Created on the constructing thread, so refreshTask runs on that thread's looper.
     */
    private Handler handler = new Handler ();

    public BannerAdView (Context context) {
        super (context);

        this.launcher = (AndroidLauncher) context;
        this.listener = new BannerAdListener ();
    }

    private boolean usesDefaultAdUnit () {
        // True when the displayed banner uses the fixed default unit id, which loadAd substitutes
        // in in-house mode.
        return bannerView != null && "ca-app-pub-0000000000000000/0000000000".equals (bannerView.getAdUnitId ());
    }

    /**
     * Reloads from slot 0 when the timer fires. A zero lastLoadTime means cancelRefresh ran after
     * the post, so the run is dropped; while the app is paused or the view hidden nothing loads or
     * reschedules until a lifecycle hook re-arms the timer.
     */
    private Runnable refreshTask = new Runnable () {
        @Override
        public void run () {
            if (lastLoadTime == 0) {
                return;
            }

            if (!launcher.paused && isShown ()) {
                synchronized (BannerAdView.this) {
                    // A request still in flight is left alone rather than restarted.
                    if (pendingView == null || !pendingView.isLoading ()) {
                        loadAd (0);
                    }
                }
            }
        }
    };

    /**
     * Starts a request for the given slot, reusing an AdView whose id already matches and
     * otherwise creating one on the application context. The new view is attached at once only for
     * the first banner or a one-id list; in the waterfall case the old banner stays on screen
     * until onAdLoaded swaps it.
     */
    private synchronized void loadAd (int unitIndex) {
        if (allowAdsType != 1 && allowAdsType != 2) {
            // Ads not permitted: check again in 30 seconds without loading.
            retryDelayMs = 30000L;
            scheduleRefresh ();
            return;
        }

        currentIndex = unitIndex;

        // true if only non-personalized ads are allowed
        boolean nonPersonalizedAdsFlag = allowAdsType == 1 ? true : false;

        // unitIndex must be in range.
        String adId = adUnitIds [unitIndex];

        // In-house mode without the in-house config flag always requests the fixed default id,
        // whatever the slot.
        if (inHouseAd && !inHouseConfig) {
            adId = "ca-app-pub-0000000000000000/0000000000";
        }

        // A pending view built for another id is discarded, but it is not destroyed while it is
        // the one on screen.
        if (pendingView != null && !pendingView.getAdUnitId ().equals (adId)) {
            if (pendingView != bannerView) {
                pendingView.destroy ();
            }

            pendingView = null;
        }

        if (pendingView == null) {
            if (bannerView != null && bannerView.getAdUnitId ().equals (adId)) {
                pendingView = bannerView;
            }
            else {
                pendingView = new AdView (launcher.getApplicationContext ());
                pendingView.setAdUnitId (adId);
                pendingView.setAdSize (adSize);
            }
        }

        // can set ratings
        String adRating = strictRating ? "G" : ratingFilter;
        AdRequest.Builder builder;

        // Strict rating overrides the configured filter with G. Example: strictRating false,
        // ratingFilter PG, allowAdsType 1 gives max_ad_content_rating=PG plus npa=1, while no
        // rating with type 2 sends a request with no extras.
        if (adRating != null) {
            Bundle extras = new Bundle ();
            extras.putString ("max_ad_content_rating", adRating);

            if (nonPersonalizedAdsFlag) {
                extras.putString ("npa", "1");
            }

            builder = new AdRequest.Builder ()
                    .addNetworkExtrasBundle (AdMobAdapter.class, extras);

        } else if (nonPersonalizedAdsFlag) {
            Bundle extras = new Bundle ();
            extras.putString ("npa", "1");

            builder = new AdRequest.Builder ()
                    .addNetworkExtrasBundle (AdMobAdapter.class, extras);

        } else {
            builder = new AdRequest.Builder ();
        }

        AdRequest adRequest = builder.build ();

        // when configured, the last banner of several is rendered on a software layer
        if (hardwareAccel &&  adUnitIds.length > 1 && unitIndex == adUnitIds.length - 1) {
            pendingView.setLayerType (View.LAYER_TYPE_SOFTWARE, null);
        }

        // The one shared listener reads currentIndex and pendingView when the callback arrives,
        // not per view.
        pendingView.setAdListener (listener);

        try {
            pendingView.loadAd (adRequest);
        } catch (Exception e) {
            // A load call that throws is retried from the timer after 30 seconds.
            retryDelayMs = 30000L;
            scheduleRefresh ();
        }

        if (bannerView == null || adUnitIds.length == 1) {
            showAdView ();
        }
    }

    /**
     * Replaces the child with pendingView: the old banner is removed and destroyed first, then the
     * new one is added at index 0, anchored top-left. When both fields already hold the same view
     * it returns early, so a reused view is never destroyed.
     */
    private synchronized void showAdView () {
        if (bannerView == pendingView) {
            return;
        }

        final int index = 0;

        if (bannerView != null) {
            removeAllViews ();
            bannerView.destroy ();
        }

        bannerView = pendingView;
        final LayoutParams layoutParams = new LayoutParams (ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.LEFT);
        addView (bannerView, index, layoutParams);
    }

    private AdListener listener;

    private class BannerAdListener extends AdListener {
        @Override
        public void onAdFailedToLoad (LoadAdError error) {
            // No further id to try: wait 30 seconds, after which refreshTask restarts at slot 0.
            // Example: with three ids a failure at index 2 lands here, while a failure at index 0
            // or 1 tries the next index.
            if  (adUnitIds.length <= 1 || currentIndex >= adUnitIds.length - 1) {
                retryDelayMs = 30000L;
                scheduleRefresh ();
                return;
            }

            // The next slot is tried only while the app runs and the view is visible; otherwise no
            // retry is queued here.
            if (!launcher.paused && isShown ()) {
                loadAd (currentIndex + 1);
            }
        }

        @Override
        public void onAdLoaded () {
            // Drops any queued refresh before the swap; retryDelayMs is reassigned below whenever
            // timeoutSeconds is positive.
            cancelRefresh ();

            super.onAdLoaded ();

            synchronized (BannerAdView.this) {
                if (pendingView == null) {
                    return;
                }

                // Errors from the swap or layout are ignored so the refresh timer is still set.
                try {
                    showAdView ();
                    bannerView.requestLayout ();
                } catch (Exception ex) {
                }

                if (timeoutSeconds <= 0) {
                    return;
                }

                // Example: timeoutSeconds 60, three ids, banner0Timeout 20, banner1Timeout 40. A
                // banner from index 2, the last, refreshes in 20 s, index 1 in 40 s and index 0 in
                // 60 s; an override counts only when it is positive and shorter than the base.
                retryDelayMs = timeoutSeconds * 1000;

                if (adUnitIds != null && currentIndex > 0) {
                    if (currentIndex == adUnitIds.length - 1 && banner0Timeout > 0 && banner0Timeout < timeoutSeconds) {
                        retryDelayMs = banner0Timeout * 1000;
                    }
                    else if (currentIndex == adUnitIds.length - 2 && banner1Timeout > 0 && banner1Timeout < timeoutSeconds) {
                        retryDelayMs = banner1Timeout * 1000;
                    }

                    // In-house mode showing the default unit refreshes every 60 seconds instead,
                    // but only for slots above 0.
                    if (inHouseAd && !inHouseConfig && usesDefaultAdUnit ()) {
                        retryDelayMs = 60000L;
                    }
                }

                scheduleRefresh ();
            }
        }
    };

    /**
     * Records when the timer was armed and replaces any queued run, so at most one refresh is
     * pending; a negative delay posts immediately.
     */
    private void scheduleRefresh () {
        lastLoadTime = SystemClock.uptimeMillis ();

        handler.removeCallbacks (refreshTask);
        handler.postDelayed (refreshTask, Math.max (0, retryDelayMs));
    }

    /**
     * Stops the timer and keeps the unused part of the delay. Example: 60000 ms armed and
     * cancelled 45000 ms later leaves 15000, so the next scheduleRefresh waits 15 s; past the
     * delay the value turns negative and the next post runs at once. Zeroing lastLoadTime stops a
     * second cancel from subtracting again.
     */
    private void cancelRefresh () {
        handler.removeCallbacks (refreshTask);

        if (lastLoadTime > 0) {
            retryDelayMs -= Math.max (0, SystemClock.uptimeMillis () - lastLoadTime);
        }

        lastLoadTime = 0;
    }

    @Override
    public synchronized void onAttachedToWindow () {
        super.onAttachedToWindow ();

        // Re-arms only when a banner exists and refresh is enabled, using the delay left over from
        // the last cancel.
        if (bannerView != null && timeoutSeconds > 0) {
            scheduleRefresh ();
        }
    }

    @Override
    public void onDetachedFromWindow () {
        super.onDetachedFromWindow ();
        // The timer stops while detached; the remaining delay is kept for the next attach.
        cancelRefresh ();
    }

    @Override
    public synchronized void onVisibilityChanged(View changedView, int visibility) {
        if (visibility == View.VISIBLE && bannerView != null && timeoutSeconds > 0) {
            scheduleRefresh ();
        }
    }

    /**
     * Releases both views. Listeners are cleared before destroy so no late callback starts a
     * reload, and a pending view that is also the displayed one is destroyed only once.
     */
    public synchronized void destroyAds () {
        cancelRefresh ();

        if (bannerView != null) {
            bannerView.setAdListener (null);
            bannerView.destroy ();

            if (bannerView == pendingView) {
                pendingView = null;
            }

            bannerView = null;
        }

        if (pendingView != null) {
            pendingView.setAdListener (null);
            pendingView.destroy ();
            pendingView = null;
        }

        removeAllViews ();
    }

    public void setAdSize (AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAllowAdsType (int allowAdsType) {
        this.allowAdsType = allowAdsType;
    }

    /**
     * Leaving in-house mode while the default unit is on screen and refresh is off schedules one
     * reload in 5 seconds; the check reads the old flag, so it must precede the assignment.
     */
    public void setInHouseAd (boolean inHouse) {
        if (this.inHouseAd && !inHouse && timeoutSeconds == 0 && usesDefaultAdUnit ()) {
            retryDelayMs = 5000L;
            scheduleRefresh ();
        }

        this.inHouseAd = inHouse;
    }

    public void setStrictRating (boolean strictRating) {
        this.strictRating = strictRating;
    }

    /**
     * Reads the remote settings, then starts loading at slot 0. adUnitIds is assigned only here,
     * and loadAd indexes it.
     */
    public void loadConfig () {
        String adTimeout = launcher.getRemoteConfigString ("adTimeout");

        timeoutSeconds = 0;

        try {
            timeoutSeconds = Long.parseLong (adTimeout);
        } catch (Exception ex) {
        }

        if (timeoutSeconds < 0) {
            timeoutSeconds = 0;
        }

        adTimeout = launcher.getRemoteConfigString ("adBanner0Timeout");

        banner0Timeout = 0;

        try {
            banner0Timeout = Long.parseLong (adTimeout);
        } catch (Exception ex) {
        }

        if (banner0Timeout < 0) {
            banner0Timeout = 0;
        }

        adTimeout = launcher.getRemoteConfigString ("adBanner1Timeout");
        banner1Timeout = 0;

        try {
            banner1Timeout = Long.parseLong (adTimeout);
        } catch (Exception ex) {
        }

        if (banner1Timeout < 0) {
            banner1Timeout = 0;
        }

        String bannerAdIds = launcher.getRemoteConfigString ("adBannerIDs");
        String [] tmpIds = null;

        try {
            tmpIds = bannerAdIds.split (";");
        } catch (Exception ex) {
        }

        // Refresh off or no ids: fall back to the one default id and force timeoutSeconds to 0 so
        // the banner is never rotated. A null string makes split throw, leaving tmpIds null and
        // landing here.
        if (timeoutSeconds <= 0 || tmpIds == null || tmpIds.length <= 0) {
            timeoutSeconds = 0;
            adUnitIds = new String [1];
            adUnitIds [0] = "ca-app-pub-0000000000000000/0000000000";
        }
        else {
            // keep only the last three configured banner ids
            if (tmpIds.length > 3) {
                // Example: ids a;b;c;d;e give adUnitIds c, d, e, so slot 0 is c.
                adUnitIds = new String [3];
                for (int i = 0; i < 3; ++i) {
                    adUnitIds [i] = tmpIds [tmpIds.length - 3 + i];
                }
            }
            else {
                adUnitIds = tmpIds;
            }
        }

        ratingFilter = null;

        String adRating = launcher.getRemoteConfigString ("adRating");
        // Only these four ratings are accepted; any other value leaves no rating filter.
        if ("G".equals (adRating) || "PG".equals (adRating) || "T".equals (adRating) || "MA".equals (adRating)) {
            ratingFilter = adRating;
        }

        String inHouse = launcher.getRemoteConfigString ("inHouse");
        inHouseConfig = inHouse != null && "1".equals (inHouse);

        String hAccel = launcher.getRemoteConfigString ("hAccel");
        hardwareAccel = hAccel != null && "1".equals (hAccel);

        loadAd (0);
    }

    public synchronized void pauseAds () {
        if (bannerView != null) {
            bannerView.pause ();
        }
    }

    /**
     * Resuming re-arms the timer with the remaining delay when a banner exists and refresh is
     * enabled.
     */
    public synchronized void resumeAds () {
        if (bannerView != null) {
            bannerView.resume ();
        }

        if (bannerView != null && timeoutSeconds > 0) {
            scheduleRefresh ();
        }
    }
}
