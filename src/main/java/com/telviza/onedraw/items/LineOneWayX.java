/*
 * Segment that can never be passed, drawn light gray with an X icon at its midpoint rotated to the
 * start-to-end direction. setPoint updates the base geometry and then repeats the constructor's
 * icon setup; it also runs from the base constructor, before this class's field initializers.
 * setDisappear hides the line and icon from draw. isTouched is inherited unchanged, so a hidden
 * line still reports touches.
 */
package com.telviza.onedraw.items;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;

import com.telviza.onedraw.R;

/**
 * X标记线
 * @Description 带X图标的线，不能通过，可设置为消失
 */
public class LineOneWayX extends LineBase {
    private Bitmap mXBmp = null;            // 图标图
    private boolean mIsDisappear = false;   // 是否已消失
    private int x;                          // 图标出现点x坐标
    private int y;                          // 图标出现点y坐标

    /**
     * 构造方法
     * @param start 起点
     * @param end 终点
     * @param context 上下文
     */
    public LineOneWayX(PointBase start, PointBase end, Context context) {
        super(start, end, context);
        // 设置能通过该线的次数
        mPassCount = 0;
        // 设置画笔颜色
        mPaint.setColor(Color.LTGRAY);
        // 设置位置
        x = (mStart.mX + mEnd.mX) / 2;
        y = (mStart.mY + mEnd.mY) / 2;
        // 获取图标图
        Bitmap origXBmp = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.way_x);
        // 角度判断
        double degree;
        if (mEnd.mX == mStart.mX) {
            // 垂直线
            degree = mEnd.mY > mStart.mY ? 90 : 270;
        } else if (mEnd.mY == mStart.mY) {
            // 水平线
            degree = mEnd.mX > mStart.mX ? 0 : 180;
        } else {
            // 角度计算
            degree = Math.toDegrees(Math.atan((float) (mEnd.mY - mStart.mY) / (mEnd.mX - mStart.mX)));
            // Same 180° turn as the arrow lines: start (10,10) and end (0,20) give −45°, then
            // 135°.
            if (degree < 0 && mEnd.mY > mStart.mY) {
                degree += 180;
            } else if (degree > 0 && mEnd.mY < mStart.mY) {
                degree += 180;
            }
        }
        Matrix matrix = new Matrix();
        matrix.postRotate((float) degree);
        mXBmp = Bitmap.createScaledBitmap(origXBmp, mStart.mRound * 3, mStart.mRound * 3, true);
        // Scaled to a 3r square, then rotated; draw centres the resulting bitmap on (x, y).
        mXBmp = Bitmap.createBitmap(mXBmp, 0, 0, mXBmp.getWidth(), mXBmp.getHeight(), matrix, true);
    }

    /*
     * 判断是否能通过
     */
    @Override
    public int canPass(PointBase start, PointBase end) {
        return CAN_NOT_PASS;
    }

    /**
     * 设置两点
     * @param start 起点
     * @param end 终点
     */
    @Override
    public void setPoint(PointBase start, PointBase end) {
        super.setPoint(start, end);
        // This is null during the base constructor's call. Later calls recycle the previous icon
        // before decoding a new one.
        if (mXBmp != null) {
            mXBmp.recycle();
        }
        x = (mStart.mX + mEnd.mX) / 2;
        y = (mStart.mY + mEnd.mY) / 2;
        Bitmap origXBmp = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.way_x);
        double degree;
        if (mEnd.mX == mStart.mX) {
            degree = mEnd.mY > mStart.mY ? 90 : 270;
        } else if (mEnd.mY == mStart.mY) {
            degree = mEnd.mX > mStart.mX ? 0 : 180;
        } else {
            // Float division happens before atan. The adjustments point the angle from start
            // toward end; segments going up and to the right keep a negative angle such as −45°.
            degree = Math.toDegrees(Math.atan((float) (mEnd.mY - mStart.mY) / (mEnd.mX - mStart.mX)));
            if (degree < 0 && mEnd.mY > mStart.mY) {
                degree += 180;
            } else if (degree > 0 && mEnd.mY < mStart.mY) {
                degree += 180;
            }
        }
        Matrix matrix = new Matrix();
        matrix.postRotate((float) degree);
        mXBmp = Bitmap.createScaledBitmap(origXBmp, mStart.mRound * 3, mStart.mRound * 3, true);
        mXBmp = Bitmap.createBitmap(mXBmp, 0, 0, mXBmp.getWidth(), mXBmp.getHeight(), matrix, true);
    }

    /**
     * 设置消失
     */
    public void setDisappear() {
        // Only hides drawing, and no code here ever clears the flag.
        mIsDisappear = true;
    }

    /**
     * 是否消失
     * @return 是否消失
     */
    public boolean getDisappear() {
        return mIsDisappear;
    }
    /**
     * 绘图
     * @param canvas 画布
     */
    @Override
    public void draw(Canvas canvas) {
        // When hidden, neither the line nor the icon is drawn.
        if (!mIsDisappear) {
            super.draw(canvas);
            canvas.drawBitmap(mXBmp, x - mXBmp.getWidth() / 2, y - mXBmp.getHeight() / 2, null);
        }
    }
}
