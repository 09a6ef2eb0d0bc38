package com.telviza.onedraw.items;

import android.graphics.Color;

/**
 * @class PointJump
 * 
 * @api public setOtherJumpPoint
 * @api public isTouched
 * @api public getOtherJumpPoint
 */
public class PointJump extends PointBase {
	// Data Member
	private PointJump mOtherOne = null;

	/**
	 * Constructor
	 * 
	 * @param x
	 * @param y
	 * @param round 
	 */
	public PointJump(int x, int y, int round) {
		// Sets up the point's bounds through the base class; the colour below is set after that.
		super(x, y, round);
		
		// Yellow marks jump points apart from the cyan and red kinds.
		mPaint.setColor(Color.YELLOW);
	}

	/**
	 * Set the other jump point API
	 * @param item
	 */
	public void setOtherJumpPoint(PointJump item) {
		// Links one way only; each point of a pair needs its own call to point at the other.
		mOtherOne = item;
	}

	/**
	 * Check whether touched API
	 * @param x
	 * @param y
	 * @return true if it is touched
	 */
	@Override
	public boolean isTouched(int x, int y) {
		// Tests only the bounding rectangle and changes no state.
		return mRect.contains(x, y);
	}

	/**
	 * Get the other jump point API
	 * @return
	 */
	public PointJump getOtherJumpPoint() {
		return mOtherOne;
	}
}
