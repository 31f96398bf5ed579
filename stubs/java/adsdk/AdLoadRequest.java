// Stand-in for the not-served Google Mobile Ads SDK, written for this project (mulang) from
// what its callers use. It makes no network calls and shows no ads.
package adsdk;

import com.google.android.gms.ads.AdRequest;

/** The request the rewarded loaders pass on: wraps an {@link AdRequest}. */
public final class AdLoadRequest {
    private final AdRequest requestData;

    /** A request built from an empty {@link AdRequest.Builder}. */
    public AdLoadRequest() {
        this(new AdRequest.Builder().build());
    }

    public AdLoadRequest(AdRequest requestData) {
        this.requestData = requestData;
    }

    public AdRequest getRequestData() {
        return requestData;
    }
}
