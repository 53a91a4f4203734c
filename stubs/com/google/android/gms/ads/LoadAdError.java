/*
 * Stand-in for the Google Mobile Ads SDK (v20 API), which this build cannot use: initialisation
 * completes, no ad ever loads (every load reports a failure to its callback) and a banner is an empty view.
 */
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
    /** The only answer a load gets here. */
    static final LoadAdError NO_FILL = new LoadAdError(3, "No ad config.");

    public LoadAdError(int code, String message) {
        super(code, message);
    }
}
