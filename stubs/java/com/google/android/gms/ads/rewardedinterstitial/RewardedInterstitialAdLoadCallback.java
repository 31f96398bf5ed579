// Stand-in for the not-served Google Mobile Ads SDK, written for this project (mulang) from
// what its callers use. It makes no network calls and shows no ads.
package com.google.android.gms.ads.rewardedinterstitial;

import com.google.android.gms.ads.LoadAdError;

/**
 * Result of a rewarded interstitial load (jc0.d). app.ads.interstitial.InterstitialCallback
 * extends this.
 */
public abstract class RewardedInterstitialAdLoadCallback {
    public void onAdLoaded(RewardedInterstitialAd ad) {
    }

    public void onAdFailedToLoad(LoadAdError error) {
    }
}
