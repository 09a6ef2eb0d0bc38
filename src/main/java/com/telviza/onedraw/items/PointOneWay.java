package com.telviza.onedraw.items;

import android.graphics.Color;

/**
 * @class PointOneWay
 * 
 * @api public No open API
 */
public class PointOneWay extends PointBase {

	/**
	 * Constructor
	 * @param x
	 * @param y
	 * @param round 
	 */
	public PointOneWay(int x, int y, int round) {
		super(x, y, round);
		
		// Red marks one-way points apart from normal and jump points.
		mPaint.setColor(Color.RED);
	}
}
