// Stand-in for the not-served Google User Messaging Platform (consent) SDK, written for this
// project (mulang) from what its callers use. It makes no network calls and shows no form.
package com.google.android.ump;

/** A consent error. The stand-in never produces one; the class exists for the listeners. */
public class FormError {
    private final int errorCode;
    private final String message;

    public FormError(int errorCode, String message) {
        this.errorCode = errorCode;
        this.message = message;
    }

    /** The error code. */
    public int getErrorCode() {
        return errorCode;
    }

    /** The error message. */
    public String getMessage() {
        return message;
    }
}
