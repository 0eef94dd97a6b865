/*
 * Stand-in for the Google Mobile Ads SDK (not served by any registry here; an ad service is not
 * rebuilt): no ad ever fills, every load reports a failure. Called members only.
 */
package com.google.android.gms.ads;

import android.content.Context;

public final class InterstitialAd {

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void loadAd(AdRequest request) {
    }

    /**
     * Never true: no interstitial ever fills.
     */
    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}
