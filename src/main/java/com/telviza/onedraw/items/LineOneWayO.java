/*
 * Light-gray segment with an unrotated O icon at its midpoint; it accepts one pass in either
 * direction and then turns blue. The icon is built in the constructor and rebuilt in setPoint.
 * setPoint also runs from the base constructor, before this class's field initializers, so the
 * constructor builds the icon again afterwards.
 */
package com.telviza.onedraw.items;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;

import com.telviza.onedraw.R;

/**
 * O标记线
 * @Description 带O图标的线，正反方向都可以通过一次
 */
public class LineOneWayO extends LineBase {
    private Bitmap mOBmp = null;                // 图标图
    private int x;                              // 图标出现点x坐标
    private int y;                              // 图标出现点y坐标

    /**
     * 构造方法
     * @param start 起点
     * @param end 终点
     * @param context 上下文
     */
    public LineOneWayO(PointBase start, PointBase end, Context context) {
        super(start, end, context);
        mPassCount = 1;
        mPaint.setColor(Color.LTGRAY);
        x = (mStart.mX + mEnd.mX) / 2;
        y = (mStart.mY + mEnd.mY) / 2;
        Bitmap origOBmp = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.way_o);
        mOBmp = Bitmap.createScaledBitmap(origOBmp, mStart.mRound * 3, mStart.mRound * 3, true);
        // No matrix is given, so the icon keeps its upright orientation whatever the slope.
        mOBmp = Bitmap.createBitmap(mOBmp, 0, 0, mOBmp.getWidth(), mOBmp.getHeight(), null, true);
    }

    /**
     * 设置两点
     * @param start 起点
     * @param end 终点
     */
    @Override
    public void setPoint(PointBase start, PointBase end) {
        super.setPoint(start, end);
        // This is null when the method runs during the base constructor, so there is nothing to
        // recycle.
        if (mOBmp != null) {
            // Releases the old icon's pixels before a new one replaces it.
            mOBmp.recycle();
        }
        x = (mStart.mX + mEnd.mX) / 2;
        y = (mStart.mY + mEnd.mY) / 2;
        Bitmap origOBmp = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.way_o);
        mOBmp = Bitmap.createScaledBitmap(origOBmp, mStart.mRound * 3, mStart.mRound * 3, true);
        mOBmp = Bitmap.createBitmap(mOBmp, 0, 0, mOBmp.getWidth(), mOBmp.getHeight(), null, true);
    }

    /*
     * 判断是否能通过
     */
    @Override
    public int canPass(PointBase start, PointBase end) {
        int ret = CAN_NOT_PASS;
        // Either endpoint order matches, so one pass in either direction uses up the line.
        if ((mStart == start && mEnd == end && mPassCount > 0) ||
                (mStart == end && mEnd == start && mPassCount > 0)) {
            -- mPassCount;
            mPaint.setColor(Color.BLUE);
            ret = CAN_PASS;
        }
        return ret;
    }

    /**
     * 绘图
     * @param canvas 画布
     */
    @Override
    public void draw(Canvas canvas) {
        // The icon is drawn over the line, centred on the midpoint.
        super.draw(canvas);
        // 绘制图标
        canvas.drawBitmap(mOBmp, x - mOBmp.getWidth() / 2, y - mOBmp.getHeight() / 2, null);
    }
}
