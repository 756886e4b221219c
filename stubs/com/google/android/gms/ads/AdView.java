/*
 * Stand-in for Google Mobile Ads' banner view (not served, and an ad service is not rebuilt here):
 * an empty view that loads nothing; it keeps the last request it was given.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

public final class AdView extends FrameLayout {
    private AdSize adSize;
    private String adUnitId;
    private AdRequest lastRequest;

    public AdView(Context context) {
        super(context);
    }

    public AdSize getAdSize() {
        return adSize;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void loadAd(AdRequest request) {
        lastRequest = request;
    }

    /**
     * Not a member of the Google Mobile Ads AdView.
     */
    public AdRequest getLastRequest() {
        return lastRequest;
    }

    public void destroy() {
        lastRequest = null;
    }
}
