/*
 * Cyan one-way segment that accepts a single pass from start to end and then turns blue; an arrow
 * icon two radii from the start shows the allowed direction. The angle and icon position are
 * computed once in the constructor, with the same steps as the two-pass one-way line. A later base
 * setPoint call therefore updates the hit-test data but does not move or turn the icon.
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
 * 单向单次线
 * @Description 是蓝绿色表示可正向走一次的线
 */
public class LineDireNormal extends LineBase {
    private Context mContext = null;            // 上下文
    private Bitmap mArrowBmp = null;            // 箭头图
    private int x;                              // 图标出现点x坐标
    private int y;                              // 图标出现点y坐标

    /**
     * 构造方法
     * @param start 起点
     * @param end 终点
     * @param context 上下文
     */
    public LineDireNormal(PointBase start, PointBase end, Context context) {
        super(start, end, context);
        mContext = context;
        // 设置能通过该线的次数
        mPassCount = 1;
        // 设置画笔颜色
        mPaint.setColor(Color.CYAN);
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
            // Horizontal example: start (100,50), end (20,50), r = 8 gives an angle of 180° and an
            // icon at (84,50).
            x = mEnd.mX > mStart.mX ? mStart.mX + arrowPointDis : mStart.mX - arrowPointDis;
            y = mStart.mY;
        } else {
            // 斜率计算
            float k = (float) (mEnd.mY - mStart.mY) / (mEnd.mX - mStart.mX);
            degree = Math.toDegrees(Math.atan(k));
            if (degree < 0 && mEnd.mY > mStart.mY) {
                // End below and to the left: θ is negative, so the icon steps left by 2r·cosθ and
                // the angle gains 180°. Example: start (0,0), end (−20,40), r = 5 gives k = −2, θ
                // ≈ −63.43°, x = (int)−4.47 = −4, y = 8 and an angle of ≈ 116.57°.
                x = (int)(mStart.mX - arrowPointDis * Math.cos(Math.toRadians(degree)));
                y = (int)((x - mStart.mX) * k + mStart.mY);
                degree += 180;
            } else if (degree > 0 && mEnd.mY < mStart.mY) {
                // End above and to the left: θ is positive, and the case is handled the same way.
                x = (int)(mStart.mX - arrowPointDis * Math.cos(Math.toRadians(degree)));
                y = (int)((x - mStart.mX) * k + mStart.mY);
                degree += 180;
            } else {
                x = (int)(mStart.mX + arrowPointDis * Math.cos(Math.toRadians(degree)));
                y = (int)((x - mStart.mX) * k + mStart.mY);
            }
        }
        // 方向计算
        Matrix matrix = new Matrix();
        matrix.postRotate((float) degree);
        mArrowBmp = Bitmap.createScaledBitmap(origBmp, mStart.mRound * 3, mStart.mRound * 3, true);
        // Rotated copy of the 3r-square icon, later drawn centred on (x, y).
        mArrowBmp = Bitmap.createBitmap(mArrowBmp, 0, 0, mArrowBmp.getWidth(), mArrowBmp.getHeight(), matrix, true);
    }

    /**
     * 判断是否能通过
     * @param start 起点
     * @param end 终点
     * @return 是否可以通过
     */
    @Override
    public int canPass(PointBase start ,PointBase end) {
        int ret = CAN_NOT_PASS;
        // Identity checks in the stored order. After the single pass the count is 0, and later
        // calls are refused.
        if (mStart == start && mEnd == end && mPassCount > 0) {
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
        super.draw(canvas);
        // 绘图箭头图
        canvas.drawBitmap(mArrowBmp, x - mArrowBmp.getWidth() / 2, y - mArrowBmp.getHeight() / 2, null);
    }
}
