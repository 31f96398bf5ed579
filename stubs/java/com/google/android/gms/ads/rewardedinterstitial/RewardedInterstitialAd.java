// Stand-in for the not-served Google Mobile Ads SDK, written for this project (mulang) from
// what its callers use. It makes no network calls and shows no ads.
package com.google.android.gms.ads.rewardedinterstitial;

/** A rewarded interstitial ad (the stand-in loader com.google.android.gms.internal.ads.jc0 is one). */
public abstract class RewardedInterstitialAd {
}
