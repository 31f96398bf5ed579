// Stand-in for the not-served Google User Messaging Platform (consent) SDK, written for this
// project (mulang) from what its callers use. It makes no network calls and shows no form.
package com.google.android.ump;

/** Holds the form listener type; the stand-in has no form to show. */
public interface ConsentForm {

    /** Told when a consent form closes; formError is null when there was no error. */
    interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError formError);
    }
}
