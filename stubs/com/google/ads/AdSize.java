/*
 * Stand-in for the old Google AdMob SDK's com.google.ads.AdSize, which is not served here.
 * It only holds the banner's size in dp.
 */
package com.google.ads;

public class AdSize {
	public static final AdSize BANNER = new AdSize(320, 50);

	private final int mWidth;
	private final int mHeight;

	public AdSize(int width, int height) {
		mWidth = width;
		mHeight = height;
	}

	public int getHeight() {
		return mHeight;
	}
}
