// Stand-in for the not-served Google Mobile Ads SDK, written for this project (mulang) from
// what its callers use. It makes no network calls and shows no ads.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A banner view: a real, empty FrameLayout, so it can be added to layouts and shown or hidden.
 * {@link #loadAd} only counts the request.
 */
public class AdView extends FrameLayout {
    private String adUnitId;
    private AdSize adSize;
    private int loadCount;

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public AdSize getAdSize() {
        return adSize;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    /** Records the request; the banner stays empty. */
    public void loadAd(AdRequest request) {
        loadCount++;
    }

    /** How many times {@link #loadAd} was called on this view. */
    public int getLoadCount() {
        return loadCount;
    }

    /** Pauses the banner (callers: AdManager.hideBanner, loadAdsIfAllowed); nothing runs here. */
    public void pause() {
    }

    /** Resumes the banner (caller: AdManager.showBanner); nothing runs here. */
    public void resume() {
    }
}
