// Stand-in for the not-served Google User Messaging Platform (consent) SDK, written for this
// project (mulang) from what its callers use. It makes no network calls and shows no form.
package com.google.android.ump;

/** Parameters of a consent info update; carries nothing in this stand-in. */
public class ConsentRequestParameters {

    protected ConsentRequestParameters() {
    }

    public static class Builder {
        public Builder() {
        }

        public ConsentRequestParameters build() {
            return new ConsentRequestParameters();
        }
    }
}
