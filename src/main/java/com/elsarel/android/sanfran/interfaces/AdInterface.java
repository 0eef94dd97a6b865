/*
 * Declares one callback that implementers use to show an interstitial ad.
 */
package com.elsarel.android.sanfran.interfaces;

public interface AdInterface {
	void showInterstitialAd();
}
