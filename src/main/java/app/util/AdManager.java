package app.util;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowMetrics;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;

import java.util.concurrent.atomic.AtomicBoolean;

import s4.AppContext;

/**
 * All ad state is static and shared across activities.
 */
public abstract class AdManager {
    /**
     * Utility helper for ad-related operations.
     */

    private static ConsentInformation consentInformation;

    // Concurrent initialization protection
    private static final AtomicBoolean initStarted = new AtomicBoolean(false);

    /**
     * Set when an interstitial loads and cleared to null when a load fails or by
     * clearInterstitial.
     */
    public static InterstitialAd interstitialAd;

    // ========== Public Methods ==========

    /**
     * Process promotional code that may contain ad removal flag.
     * Returns result code and updates AppContext if valid.
     */
    public static String handleAdCode(String code, String result) {
        // Codes without the "ad-" prefix leave result as passed in.
        if (code.startsWith("ad-")) {
            if (Crypto.isExpired(code)) {
                AppContext.DebugFlags.adsRemoved = true;
                AppContext.DebugFlags.adsRemovedPref = true;
                // The flag is persisted, so checkRemovedAds restores it on a later start.
                Prefs.putBoolean("ads_removed", AppContext.DebugFlags.adsRemovedPref);
                Prefs.save();
                result = "OK" + " !";
            } else {
                result = "Invalid !";
            }
        }
        return result;
    }

    /**
     * Check if ads have been removed (stored in preferences).
     */
    public static void checkRemovedAds() {
        // adsRemoved is only ever set true here, never cleared.
        AppContext.DebugFlags.adsRemovedPref =  Prefs.getBoolean("ads_removed", AppContext.DebugFlags.adsRemovedPref);
        if (AppContext.DebugFlags.adsRemovedPref) {
            AppContext.DebugFlags.adsRemoved = true;
        }
    }

    /**
     * Clear stored interstitial ad reference.
     */
    public static void clearInterstitial() {
        interstitialAd = null;
    }

    /**
     * Get appropriate ad size for current screen width.
     */
    public static AdSize getAdSize(Activity activity, AdView adView) {
        AdSize adSize;
        int adWidth;
        adSize = null;
        // Uses the parent's width when laid out, falling back to the window width while the parent
        // still reports 0. The parent must be a FrameLayout or the cast throws.
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R) {
            WindowMetrics windowMetrics = activity.getWindowManager().getCurrentWindowMetrics();
            Rect bounds = windowMetrics.getBounds();
            FrameLayout adViewParent = (FrameLayout) adView.getParent();
            float widthPixels = adViewParent.getWidth();
            if (widthPixels == 0) {
                widthPixels = bounds.width();
            }
            float density = activity.getResources().getDisplayMetrics().density;
            // Pixels are converted to dp, e.g. 1080 px at density 2.75 gives 392.
            adWidth = (int) (widthPixels / density);
            adSize = AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(activity, adWidth);
        } else {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            float density = displayMetrics.density;
            float adWidthPixels = displayMetrics.widthPixels;
            adWidth = (int) (adWidthPixels / density);
            adSize = AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(activity, adWidth);
        }
        return adSize;
    }

    /**
     * Use Google test ad units when in debug mode.
     */
    public static void setTestAdUnits(Activity activity) {
        // Unit ids are read when banner and interstitial loads start, so this has to run before
        // them.
        if (AppContext.DebugFlags.adsRemoved) { return; }
        if (AppContext.DebugFlags.testAds) {
            AppContext.AdSettings.bannerUnitId = "ca-app-pub-3940256099942544/6300978111";
            AppContext.AdSettings.secondaryUnitId = "ca-app-pub-3940256099942544/6300978111";
            AppContext.AdSettings.interstitialUnitId = "ca-app-pub-3940256099942544/1033173712";
        }
    }

    /**
     * Load the ads if user has accepted the necessary consent.
     */
    private static void initAds(Activity activity, AdView adView) {
        // Reachable from both requestConsent and the consent form callback. getAndSet lets only
        // the first call through for each consent request, so each new banner view is loaded.
        if (initStarted.getAndSet(true)) {
            return;
        }

        // Needs consentInformation, which requestConsent assigns. consentRequired is only ever set
        // true here.
        int consentStatus = consentInformation.getConsentStatus();
        if (consentStatus == ConsentInformation.REQUIRED) {
            AppContext.AdSettings.consentRequired = true;
        }
        if (consentStatus == ConsentInformation.OBTAINED) {
            AppContext.AdSettings.consentRequired = true;
        }

        MobileAds.initialize(activity);
        loadBannerAd(activity, adView);
        loadInterstitial(activity);
    }

    /**
     * Handle consent result callback.
     */
    private static void onConsentResult(FormError formError) {
    }

    /**
     * Handle consent form completion - load ads if allowed.
     */
    private static void onConsentFormComplete(Activity activity, AdView adView, FormError loadAndShowError) {
        // A form error is only logged; the check below still decides whether ads load.
        if (loadAndShowError != null) {
            Log.w("aerror", String.format("%s: %s", loadAndShowError.getErrorCode(), loadAndShowError.getMessage()));
        }

        if (consentInformation.canRequestAds()) {
            initAds(activity, adView);
        }
    }

    /**
     * Request and show the consent form.
     */
    private static void requestConsentForm(Activity activity, AdView adView) {
        UserMessagingPlatform.loadAndShowConsentFormIfRequired(activity, loadAndShowError -> onConsentFormComplete(activity, adView, loadAndShowError));
    }

    /**
     * Handle consent information update error.
     */
    private static void logConsentError(FormError requestConsentError) {
        Log.w("aerror", String.format("%s: %s", requestConsentError.getErrorCode(), requestConsentError.getMessage()));
    }

    /**
     * Load ads after confirming there is no ad removal.
     */
    public static void loadAdsIfAllowed(Activity activity, AdView adView) {
        // Either flag suppresses ads. The banner is hidden in that case instead of requesting
        // consent.
        if (!AppContext.DebugFlags.adsRemovedPref && !AppContext.DebugFlags.adsRemoved) {
            requestConsent(activity, adView);
        } else {
            adView.pause();
            adView.setVisibility(View.GONE);
        }

    }

    /**
     * Load interstitial ad.
     */
    public static void loadInterstitial(Activity activity) {
        // Each call starts a fresh load. The stored ad is replaced on success and cleared on
        // failure.
        AdRequest adRequest = new AdRequest.Builder().build();

        // Interstitial ad callback
        InterstitialAdLoadCallback interstitialAdLoadCallback =
            new InterstitialAdLoadCallback() {
                // The method is called when an interstitial Ad is ready to be shown.
                @Override
                public void onAdLoaded(InterstitialAd ad) {
                    storeAd(ad);
                }

                public void storeAd(InterstitialAd ad) {
                    interstitialAd = ad;
                    Log.i("TAG", "onAdLoaded");
                }

                // Called when the interstitial Ad fails to load; logs the error message.
                @Override
                public void onAdFailedToLoad(LoadAdError loadError) {
                    Log.i("TAG", loadError.getMessage());
                    interstitialAd = null;
                }
            };

        // Load the interstitial ad
        InterstitialAd.load(activity, AppContext.AdSettings.interstitialUnitId, adRequest, interstitialAdLoadCallback);
    }

    /**
     * Show stored interstitial ad.
     */
    public static void showInterstitial(Activity c) {
        showInterstitialAd(c, interstitialAd);
    }

    /**
     * Show an interstitial ad.
     */
    public static void showInterstitialAd(Activity activity, InterstitialAd ad) {
        // Does nothing once ads are removed or no ad is loaded. Errors from show are printed, not
        // thrown.
        if (AppContext.DebugFlags.adsRemoved) { return; }

        if (ad != null) {
            // Display the interstitial ad
            try {
                ad.show(activity);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Counter for maybe show.
     */
    public static void maybeShowInterstitial(Activity c) {
        // With a countdown of 3, three calls are skipped and the fourth shows. The count stays at
        // 0, so every later call tries to show.
        if (AppContext.AdSettings.interstitialCountdown > 0) {
            AppContext.AdSettings.interstitialCountdown -= 1;
            return;
        }
        showInterstitial(c);
    }

    /**
     * Show the consent options form and pass its result to onConsentResult.
     */
    public static void checkConsentStatus(Activity activity, AdView adView) {
        // onConsentResult does nothing, so the form's outcome is not acted on here.
        UserMessagingPlatform.showPrivacyOptionsForm(activity, formError -> onConsentResult(formError));
    }

    //Acquire the Consent Information object here to be used throughout the app.
    public static void requestConsent(Activity activity, AdView adView) {
        // consentInformation is assigned here, and initAds and onConsentFormComplete depend on it,
        // so this must run before either.
        ConsentRequestParameters params = new ConsentRequestParameters.Builder().build();
        initStarted.set(false);

        // Acquire a consent information object.
        consentInformation = UserMessagingPlatform.getConsentInformation(activity);

        // Request the latest consent status
        consentInformation.requestConsentInfoUpdate(activity, params,
            () -> requestConsentForm(activity, adView),
            requestConsentError -> logConsentError(requestConsentError)
        );

        // Checked right after the update is requested, without waiting for its callback. The guard
        // in initAds absorbs a second call from the form path.
        if (consentInformation.canRequestAds()) {
            // Even if we don't have to ask for consent, initialize the ad loading here.
            initAds(activity, adView);
        }
    }

    /**
     * Load the banner ad after confirming there is no ad removal.
     */
    public static void loadBannerAd(Activity activity, AdView adView) {
        if (AppContext.DebugFlags.adsRemoved) { return; }
        if (adView == null) { return; }

        // A null or empty unit id is both replaced with bannerUnitId.
        if (adView.getAdUnitId() == null) {
            adView.setAdUnitId(AppContext.AdSettings.bannerUnitId);
        }

        if (adView.getAdUnitId().isEmpty()) {
            adView.setAdUnitId(AppContext.AdSettings.bannerUnitId);
        }

        // The size is set only once; getAdSize needs the view already attached to a FrameLayout.
        if (adView.getAdSize() == null) {
            adView.setAdSize(getAdSize(activity, adView));
        }

        AdRequest adRequest = new AdRequest.Builder().build();

        // Start loading the ad in the background.
        adView.loadAd(adRequest);
    }

    public static void hideBanner(AdView bannerAdView) {
        // Does nothing once ads are removed, or when the view is null.
        if (AppContext.DebugFlags.adsRemoved) { return; }
        if (bannerAdView == null) { return; }
        bannerAdView.setVisibility(View.GONE);
        bannerAdView.pause();
    }

    public static void showBanner(AdView bannerAdView) {
        if (AppContext.DebugFlags.adsRemoved) { return; }
        if (bannerAdView == null) { return; }
        bannerAdView.setVisibility(View.VISIBLE);
        bannerAdView.resume();
    }
}
