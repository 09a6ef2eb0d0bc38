package com.telviza.onedraw.menuitem;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.telviza.onedraw.R;
import com.telviza.onedraw.util.SoundUtil;

/**
 * @class LevelItem
 * 
 * @api public setSize
 * @api public isTouched
 * @api public getLevelName
 * @api public draw
 */
public class LevelItem {
	// Data Member - Private
	private static Bitmap mLockBitmap = null;
	private String mLevelName = null;
	private RectF mRect = null;
	private boolean mVerified = true;
	private boolean mLocked = false;
	private int mWidth = 0;
	private int mHeight = 0;
	private Paint mPaintBackground = null;
	private Paint mPaintText = null;
	private int mBgColor = Color.CYAN;
	private Drawable mLockDrawable = null;

	/**
	 * Constructor
	 * @param levelName
	 */
	public LevelItem(String levelName) {
		mLevelName = levelName;
		
		mPaintBackground = new Paint();
		mPaintBackground.setAntiAlias(true);
		mPaintBackground.setStyle(Paint.Style.FILL);
		mPaintBackground.setColor(mBgColor);
	}
	
	/**
	 * Set Size API
	 * @param x
	 * @param y
	 * @param width
	 * @param height
	 */
	public void setSize(int x, int y, int width, int height) {
		mWidth = width;
		mHeight = height;
		mRect = new RectF(x, y, x + width, y + height);
		
		mPaintText = new Paint();
		mPaintText.setAntiAlias(true);
		mPaintText.setStyle(Paint.Style.FILL);
		mPaintText.setTextAlign(Paint.Align.CENTER);
		// Text is half the item width, e.g. width 80 gives 40 px text.
		mPaintText.setTextSize(mWidth / 2);
		mPaintText.setColor(Color.WHITE);
	}
	
	/**
	 * Set Verify Status API
	 * @param verified
	 */
	public void setVerified(boolean verified) {
		mVerified = verified;
		
		// Only a false value changes the colour; a later true leaves yellow in place.
		if (!mVerified) {
			mBgColor = Color.YELLOW;
			mPaintBackground.setColor(mBgColor);
		}
	}
	
	/**
	 * Set Lock Status API
	 * @param locked
	 * @param context
	 */
	public void setLocked(boolean locked, Context context) {
		mLocked = locked;
		
		// The lock bitmap is static, decoded once and shared by every item, so the context matters
		// only on the first call.
		if (mLockBitmap == null) {
			mLockBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.lock);
		}
		
		// Must follow setSize, since the lock bounds are copied from mRect.
		if (mLocked) {
			mLockDrawable = new BitmapDrawable(mLockBitmap);
			Rect rect = new Rect((int)mRect.left, (int)mRect.top, (int)mRect.right, (int)mRect.bottom);
			mLockDrawable.setBounds(rect);
		}
	}
	
	/**
	 * Get Lock Status API
	 * @return
	 */
	public boolean isLocked() {
		return mLocked;
	}
	
	/**
	 * Check Whether Touched API
	 * @param x
	 * @param y
	 * @return
	 */
	public boolean isTouched(int x, int y) {
		// A hit paints the background blue and plays a click; the next draw restores mBgColor, so
		// the highlight lasts one frame.
		boolean ret = mRect.contains(x, y);
		if (ret) {
			mPaintBackground.setColor(Color.BLUE);
			SoundUtil.playClick();
		}
		
		return ret;
	}
	
	/**
	 * Get Level Name API
	 * @return
	 */
	public String getLevelName() {
		return mLevelName;
	}
	
	/**
	 * Draw Current Level API
	 * @param canvas
	 */
	public void draw(Canvas canvas) {
		// Corner radii are a quarter of width and height.
		canvas.drawRoundRect(mRect, mWidth / 4.0f, mHeight / 4.0f, mPaintBackground);
		
		if (mLocked) {
			mLockDrawable.draw(canvas);
		}
		
		// The baseline sits width/4 below the centre, half the text size, e.g. width 80 puts it 20
		// px down for 40 px text.
		canvas.drawText(mLevelName, mRect.centerX(), mRect.centerY() + mWidth / 4, mPaintText);
		
		if (mPaintBackground.getColor() != mBgColor) {
			mPaintBackground.setColor(mBgColor);
		}
	}
}
