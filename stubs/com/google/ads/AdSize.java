/*
 * Stand-in for the old Google AdMob SDK's com.google.ads.AdSize, which is not served here.
 * It only holds the banner's height in dp.
 */
package com.google.ads;

public class AdSize {
	public static final AdSize BANNER = new AdSize(50);

	private final int mHeight;

	private AdSize(int height) {
		mHeight = height;
	}

	public int getHeight() {
		return mHeight;
	}
}
