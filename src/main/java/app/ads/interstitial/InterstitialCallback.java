package app.ads.interstitial;

import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAdLoadCallback;

/** What RewardedInterstitialLoader reports a load to; callers override the SDK's callbacks. */
public class InterstitialCallback extends RewardedInterstitialAdLoadCallback {
}
