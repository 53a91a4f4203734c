/*
 * Stand-in for the Google Mobile Ads SDK (v20 API), which this build cannot use: initialisation
 * completes, no ad ever loads (every load reports a failure to its callback) and a banner is an empty view.
 */
package com.google.android.gms.ads;

public abstract class AdLoadCallback<AdT> {
    public void onAdLoaded(AdT ad) {
    }

    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }

    /** Every load ends here: no ad is served. */
    public static void failLater(final AdLoadCallback<?> callback) {
        // Never loads an ad, unlike the SDK.
        new android.os.Handler(android.os.Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onAdFailedToLoad(LoadAdError.NO_FILL);
            }
        });
    }
}
