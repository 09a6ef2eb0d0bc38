package com.telviza.onedraw.items;

import android.graphics.Color;

/**
 * @class PointNormal
 * 
 * @api public No open API
 */
public class PointNormal extends PointBase {
	/**
	 * Constructor
	 * @param x
	 * @param y
	 * @param round 
	 */
	public PointNormal(int x, int y, int round) {
		super(x, y, round);
		
		// Cyan, the same colour PointTransparent uses at low alpha.
		mPaint.setColor(Color.CYAN);
	}
}
