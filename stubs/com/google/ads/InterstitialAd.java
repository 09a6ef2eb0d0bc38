/*
 * Stand-in for the old Google AdMob SDK's com.google.ads.InterstitialAd, which is not served
 * here. No ad is loaded, so show() shows nothing.
 */
package com.google.ads;

import android.app.Activity;

public class InterstitialAd {

	public InterstitialAd(Activity activity, String adUnitId) {
	}

	public void loadAd(AdRequest request) {
	}

	public void show() {
	}
}
