// Stand-in for the not-served Google Mobile Ads SDK, written for this project (mulang) from
// what its callers use. It makes no network calls and shows no ads.
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;

/** A full-screen ad; showing it only counts the call. */
public class InterstitialAd {
    /**
     * Stand-in test hook: how many times {@link #show} has been called on any interstitial in
     * this process. Tests may read it, or set it to 0.
     */
    public static int showCount;

    private final String adUnitId;

    protected InterstitialAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    /** Loads an ad: calls the callback's onAdLoaded synchronously with a new InterstitialAd. */
    public static void load(Context context, String adUnitId, AdRequest request,
                            InterstitialAdLoadCallback callback) {
        callback.onAdLoaded(new InterstitialAd(adUnitId));
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    /** Shows the ad: increments {@link #showCount}; displays nothing. */
    public void show(Activity activity) {
        showCount++;
    }
}
