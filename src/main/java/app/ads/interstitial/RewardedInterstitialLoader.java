/*
 * Packages a context, ad unit id, load request and callback into a Runnable that starts a rewarded
 * interstitial load when run. run builds a jc0 from the context and ad unit id, then calls its d
 * with the request's data and the callback.
 */
package app.ads.interstitial;

import android.content.Context;

import adsdk.AdLoadRequest;

import com.google.android.gms.internal.ads.e90;
import com.google.android.gms.internal.ads.jc0;

/**
 * Loads a rewarded interstitial ad and reports it to the callback.
 */
public final class RewardedInterstitialLoader implements Runnable {

    public final Context context;

    public final String adUnitId;

    public final AdLoadRequest request;

    public final InterstitialCallback callback;

    public RewardedInterstitialLoader(Context context,
                                      String adUnitId,
                                      AdLoadRequest request,
                                      InterstitialCallback callback) {
        this.context = context;
        this.adUnitId = adUnitId;
        this.request = request;
        this.callback = callback;
    }


    @Override
    public final void run() {
        try {
            jc0 ad = new jc0(context, adUnitId);
            ad.d(request.getRequestData(), callback);
        } catch (IllegalStateException e) {
            // Only IllegalStateException is caught here and handed, with this tag, to e90; other
            // exceptions leave run.
            e90.c(context).a(e, "RewardedInterstitialAd.load");
        }
    }
}
