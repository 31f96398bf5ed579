// Stand-in for the not-served Google Mobile Ads SDK, written for this project (mulang) from
// what its callers use. It makes no network calls and shows no ads.
package com.google.android.gms.ads;

import android.content.Context;

/** SDK start-up; nothing to start in this stand-in. */
public final class MobileAds {
    private MobileAds() {
    }

    /** Initialises the SDK (caller: AdManager.initAds). Does nothing. */
    public static void initialize(Context context) {
    }
}
