/*
 * Packages a context, ad unit id, request and RewardedCallback into a Runnable; run creates a zb0
 * for the context and ad unit id and calls its d with the request data and the callback.
 */
package app.ads.rewarded;

import android.content.Context;

import adsdk.AdLoadRequest;

import com.google.android.gms.internal.ads.e90;
import com.google.android.gms.internal.ads.zb0;

/**
 * Loads a rewarded ad and reports it to the callback.
 */
public final class RewardedAdLoader implements Runnable {
    public final Context context;
    public final String adUnitId;
    public final AdLoadRequest request;
    public final RewardedCallback callback;

    public RewardedAdLoader(Context context, String adUnitId, AdLoadRequest request, RewardedCallback callback) {
        this.context = context;
        this.adUnitId = adUnitId;
        this.request = request;
        this.callback = callback;
    }

    @Override
    public final void run() {
        try {
            zb0 ad = new zb0(context, adUnitId);
            ad.d(request.getRequestData(), callback);
        } catch (IllegalStateException e) {
            // An IllegalStateException from construction or d is reported under this tag instead
            // of leaving run.
            e90.c(context).a(e, "RewardedAd.load");
        }
    }
}
