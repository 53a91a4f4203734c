/*
 * Stand-in for the Google Mobile Ads SDK (v20 API), which this build cannot use: initialisation
 * completes, no ad ever loads (every load reports a failure to its callback) and a banner is an empty view.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {
    private String adUnitId;
    private AdSize adSize;

    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    /** An empty banner takes no room, so wrap_content containers don't fill the screen. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(0, 0);
    }

    /** No ad is served here: the banner stays empty. */
    public void loadAd(AdRequest request) {
    }
}
