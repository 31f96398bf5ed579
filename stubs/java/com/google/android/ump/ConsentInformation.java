// Stand-in for the not-served Google User Messaging Platform (consent) SDK, written for this
// project (mulang) from what its callers use. It makes no network calls and shows no form.
package com.google.android.ump;

import android.app.Activity;

/**
 * Consent state. In this stand-in consent is never required: the update succeeds at once, ads
 * may be requested, and the status is {@link #NOT_REQUIRED}.
 */
public final class ConsentInformation {
    public static final int UNKNOWN = 0;
    public static final int NOT_REQUIRED = 1;
    public static final int REQUIRED = 2;
    public static final int OBTAINED = 3;

    ConsentInformation() {
    }

    /** Told when the consent info update succeeded. */
    public interface OnConsentInfoUpdateSuccessListener {
        void onConsentInfoUpdateSuccess();
    }

    /** Told when the consent info update failed. */
    public interface OnConsentInfoUpdateFailureListener {
        void onConsentInfoUpdateFailure(FormError formError);
    }

    /** Updates consent info: calls the success listener synchronously. */
    public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
                                         OnConsentInfoUpdateSuccessListener onSuccess,
                                         OnConsentInfoUpdateFailureListener onFailure) {
        onSuccess.onConsentInfoUpdateSuccess();
    }

    /** Whether ads may be requested: always true. */
    public boolean canRequestAds() {
        return true;
    }

    /** The consent status: always {@link #NOT_REQUIRED} (1). */
    public int getConsentStatus() {
        return NOT_REQUIRED;
    }
}
