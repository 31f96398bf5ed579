// Stand-in for the not-served Google Mobile Ads SDK, written for this project (mulang) from
// what its callers use. It makes no network calls and shows no ads.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A banner view: a real, empty FrameLayout, so it can be added to layouts and shown or hidden.
 * {@link #loadAd} only counts the request and tells the listener, if one is set, that it loaded.
 */
public class AdView extends FrameLayout {
    private String adUnitId;
    private AdSize adSize;
    private AdListener adListener;
    private int loadCount;
    private boolean paused;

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

    public AdListener getAdListener() {
        return adListener;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /** Records the request and calls the listener's onAdLoaded synchronously. */
    public void loadAd(AdRequest request) {
        loadCount++;
        if (adListener != null) {
            adListener.onAdLoaded();
        }
    }

    /** How many times {@link #loadAd} was called on this view. */
    public int getLoadCount() {
        return loadCount;
    }

    /** Pauses the banner (callers: AdManager.hideBanner, loadAdsIfAllowed). */
    public void c() {
        paused = true;
    }

    /** Resumes the banner (caller: AdManager.showBanner). */
    public void d() {
        paused = false;
    }

    /** Whether {@link #c()} was called after the last {@link #d()}. */
    public boolean isPaused() {
        return paused;
    }
}
