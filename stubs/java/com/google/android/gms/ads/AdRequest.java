// Stand-in for the not-served Google Mobile Ads SDK, written for this project (mulang) from
// what its callers use. It makes no network calls and shows no ads.
package com.google.android.gms.ads;

/** An ad request; carries nothing in this stand-in. */
public class AdRequest {

    protected AdRequest() {
    }

    /** Builds an {@link AdRequest}. */
    public static class Builder {
        public Builder() {
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
