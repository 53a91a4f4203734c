/*
 * Stand-in for the Google Mobile Ads SDK (v20 API), which this build cannot use: initialisation
 * completes, no ad ever loads (every load reports a failure to its callback) and a banner is an empty view.
 */
package com.google.android.gms.ads;

public class AdError {
    private final int code;
    private final String message;

    public AdError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
