/*
 * Stand-in for the old Google AdMob SDK's banner view com.google.ads.AdView, which is not served
 * here. It is a plain grey strip of the banner's height; it loads and shows no ad.
 */
package com.google.ads;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

public class AdView extends View {

	public AdView(Activity activity, AdSize adSize, String adUnitId) {
		super(activity);
		setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				(int) (adSize.getHeight() * activity.getResources().getDisplayMetrics().density)));
		setBackgroundColor(Color.DKGRAY);
	}

	public void loadAd(AdRequest request) {
	}
}
