// Stand-in for the not-served Google User Messaging Platform (consent) SDK, written for this
// project (mulang) from what its callers use. It makes no network calls and shows no form.
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;

/** Entry point of the consent SDK. */
public final class UserMessagingPlatform {
    private static final ConsentInformation CONSENT_INFORMATION = new ConsentInformation();

    private UserMessagingPlatform() {
    }

    /** The process-wide consent information. */
    public static ConsentInformation getConsentInformation(Context context) {
        return CONSENT_INFORMATION;
    }

    /**
     * Loads and shows the consent form if required (caller: AdManager.requestConsentForm).
     * Never required here: calls the listener synchronously with a null error.
     */
    public static void loadAndShowConsentFormIfRequired(Activity activity, ConsentForm.OnConsentFormDismissedListener listener) {
        listener.onConsentFormDismissed(null);
    }

    /** How many times the privacy options form was asked for. */
    public static int privacyOptionsFormsShown;

    /**
     * Shows the privacy options form (caller: AdManager.checkConsentStatus). Counts the request
     * and calls the listener synchronously with a null error.
     */
    public static void showPrivacyOptionsForm(Activity activity, ConsentForm.OnConsentFormDismissedListener listener) {
        privacyOptionsFormsShown++;
        listener.onConsentFormDismissed(null);
    }
}
