/*
 * Red one-way segment that accepts two passes, each only from start to end, with an arrow icon two
 * radii from the start pointing toward the end. The constructor computes the arrow's angle and
 * position once. canPass counts the passes down and recolors the line: cyan after the first pass
 * and blue after the second.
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
 * 单向双次线
 * @Description 单向双次线是只能正向走的线，可以经过两次
 */
public class LineDireDouble extends LineBase {
    private Bitmap mArrowBmp = null;        // 方向图
    private int x;                          // 图标出现点x坐标
    private int y;                          // 图标出现点y坐标

    /**
     * 构造方法
     * @param start 起点
     * @param end 终点
     * @param context 上下文
     */
    public LineDireDouble(PointBase start, PointBase end, Context context) {
        super(start, end, context);
        // 设置能通过该线的次数
        mPassCount = 2;
        // 设置画笔颜色
        mPaint.setColor(Color.RED);
        int arrowPointDis = mStart.mRound * 2;
        Bitmap origBmp = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.arrow);
        // 角度值判断
        double degree;
        if (mEnd.mX == mStart.mX) {
            // 垂直线
            degree = mEnd.mY > mStart.mY ? 90 : 270;
            x = mStart.mX;
            y = mEnd.mY > mStart.mY ? mStart.mY + arrowPointDis : mStart.mY - arrowPointDis;
        } else if (mEnd.mY == mStart.mY) {
            // 水平线
            degree = mEnd.mX > mStart.mX ? 0 : 180;
            // Axis-aligned cases move the icon 2r along that axis toward the end.
            x = mEnd.mX > mStart.mX ? mStart.mX + arrowPointDis : mStart.mX - arrowPointDis;
            y = mStart.mY;
        } else {
            // 斜率计算
            float k = (float) (mEnd.mY - mStart.mY) / (mEnd.mX - mStart.mX);
            degree = Math.toDegrees(Math.atan(k));
            if (degree < 0 && mEnd.mY > mStart.mY) {
                // The end lies left of the start, so the icon moves left by 2r·cosθ and y follows
                // the line. Example: start (0,0), end (−30,30), r = 10 gives k = −1, θ = −45°, x =
                // (int)−14.14 = −14, y = 14 and an angle of 135°.
                x = (int)(mStart.mX - arrowPointDis * Math.cos(Math.toRadians(degree)));
                y = (int)((x - mStart.mX) * k + mStart.mY);
                degree += 180;
            } else if (degree > 0 && mEnd.mY < mStart.mY) {
                x = (int)(mStart.mX - arrowPointDis * Math.cos(Math.toRadians(degree)));
                y = (int)((x - mStart.mX) * k + mStart.mY);
                degree += 180;
            } else {
                // The remaining slanted cases all have the end to the right, so the icon moves
                // right of the start with no turn.
                x = (int)(mStart.mX + arrowPointDis * Math.cos(Math.toRadians(degree)));
                y = (int)((x - mStart.mX) * k + mStart.mY);
            }
        }
        // 方向计算
        Matrix matrix = new Matrix();
        matrix.postRotate((float) degree);
        mArrowBmp = Bitmap.createScaledBitmap(origBmp, mStart.mRound * 3, mStart.mRound * 3, true);
        // Scaled to a 3r square, then rotated so the icon follows the segment's direction.
        mArrowBmp = Bitmap.createBitmap(mArrowBmp, 0, 0, mArrowBmp.getWidth(), mArrowBmp.getHeight(), matrix, true);
    }

    /*
     * 判断是否能通过
     */
    @Override
    public int canPass(PointBase start, PointBase end) {
        int ret = CAN_NOT_PASS;
        // Only the stored start-to-end order is accepted. Reverse passes, and passes after the
        // count reaches 0, return CAN_NOT_PASS and change nothing.
        if (mStart == start && mEnd == end && mPassCount > 0) {
            -- mPassCount;
            // 通过一次颜色为蓝绿色，通过两次后颜色为蓝色
            if (mPassCount == 1) {
                mPaint.setColor(Color.CYAN);
            } else {
                mPaint.setColor(Color.BLUE);
            }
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
        super.draw(canvas);
        // 绘图箭头图
        canvas.drawBitmap(mArrowBmp, x - mArrowBmp.getWidth() / 2, y - mArrowBmp.getHeight() / 2, null);
    }
}
