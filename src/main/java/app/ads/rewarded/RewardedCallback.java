package app.ads.rewarded;

import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

/** What RewardedAdLoader reports a load to; callers override the SDK's callbacks. */
public class RewardedCallback extends RewardedAdLoadCallback {
}
