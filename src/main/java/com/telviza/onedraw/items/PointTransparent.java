package com.telviza.onedraw.items;

import android.graphics.Color;

/**
 * @class PointTransparent
 * 
 * @api public No open API
 */
public class PointTransparent extends PointBase {

	/**
	 * Constructor
	 * @param x
	 * @param y
	 * @param round 
	 */
	public PointTransparent(int x, int y, int round) {
		super(x, y, round);
		
		mPaint.setColor(Color.CYAN);
		// An alpha of 50 out of 255 draws the cyan at about a fifth opacity.
		mPaint.setAlpha(50);
	}
}
