// Stand-in for the not-served Google Mobile Ads SDK, written for this project (mulang) from
// what its callers use. It makes no network calls and shows no ads.
package com.google.android.gms.internal.ads;

import android.content.Context;
import android.util.Log;

/** The SDK's error reporter; here it only writes the error to the log. */
public final class e90 {
    private static final e90 INSTANCE = new e90();

    private e90() {
    }

    /** The reporter for a context (callers: the rewarded loaders). */
    public static e90 c(Context context) {
        return INSTANCE;
    }

    /** Reports an error that happened in the named operation: logs it under the tag "Ads". */
    public void a(Throwable error, String where) {
        Log.w("Ads", where, error);
    }
}
