// Stand-in for the not-served Google Mobile Ads SDK, written for this project (mulang) from
// what its callers use. It makes no network calls and shows no ads.
package com.google.android.gms.internal.ads;

import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

/** A rewarded ad for one ad unit (caller: app.ads.rewarded.RewardedAdLoader). */
public final class zb0 extends RewardedAd {
    private final Context context;
    private final String adUnitId;

    public zb0(Context context, String adUnitId) {
        this.context = context;
        this.adUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    /** Loads this ad: calls the callback's onAdLoaded(this) synchronously. */
    public void d(AdRequest request, RewardedAdLoadCallback callback) {
        callback.onAdLoaded(this);
    }
}
