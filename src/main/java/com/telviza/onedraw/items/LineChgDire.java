/*
 * Green segment that can be passed once, only from its current start to its current end, with an
 * arrow icon at the midpoint showing that direction. The constructor derives the arrow angle from
 * the endpoints. changeDirection swaps the endpoints and turns the arrow by 180° while the pass is
 * unused; after the pass, the direction stays fixed and canPass refuses both orders.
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
 * 方向改变线
 * @Description 方向改变线可以改变线的方向，图标是箭头
 */
public class LineChgDire extends LineBase {

    private Bitmap mArrowBmp = null;            // 箭头图
    private Bitmap mOrigBmp = null;             // 原始图
    double mDegree = 0;                         // 角度
    private int x;                              // 图标出现点x坐标
    private int y;                              // 图标出现点y坐标

    /**
     * 构造方法
     * @param start 起点
     * @param end 终点
     * @param context 上下文
     */
    public LineChgDire(PointBase start, PointBase end, Context context) {
        super(start, end, context);
        // 设置能通过该线的次数
        mPassCount = 1;
        // 设置画笔颜色
        mPaint.setColor(Color.GREEN);
        // 设置图标位置
        x = (mStart.mX + mEnd.mX) / 2;
        // The midpoint uses integer division: (0,0) to (5,3) gives (2,1).
        y = (mStart.mY + mEnd.mY) / 2;
        // 获取原始图
        mOrigBmp = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.arrow);
        // 角度值判断
        if (mEnd.mX == mStart.mX) {
            // 垂直线
            mDegree = mEnd.mY > mStart.mY ? 90 : 270;
        } else if (mEnd.mY == mStart.mY) {
            // 水平线
            mDegree = mEnd.mX > mStart.mX ? 0 : 180;
        } else {
            // 斜率计算
            mDegree = Math.toDegrees(Math.atan((float) (mEnd.mY - mStart.mY) / (mEnd.mX - mStart.mX)));
            // atan only returns −90° to 90°, so segments heading left get 180° added. For example,
            // start (0,0) and end (−10,10) give −45°, then 135°, pointing left and down with y
            // growing downward.
            if (mDegree < 0 && mEnd.mY > mStart.mY) {
                mDegree += 180;
            } else if (mDegree > 0 && mEnd.mY < mStart.mY) {
                mDegree += 180;
            }
        }
        // 方向计算
        Matrix matrix = new Matrix();
        matrix.postRotate((float) mDegree);
        mArrowBmp = Bitmap.createScaledBitmap(mOrigBmp, mStart.mRound * 3, mStart.mRound * 3, true);
        // The icon is scaled to a 3r square and then rotated into a new bitmap, whose bounds grow
        // for angles that are not multiples of 90°.
        mArrowBmp = Bitmap.createBitmap(mArrowBmp, 0, 0, mArrowBmp.getWidth(), mArrowBmp.getHeight(), matrix, true);
    }

    /**
     * 改变方向
     */
    public void changeDirection() {
        if (mPassCount > 0) {
            // Swapping the endpoints keeps the base hit-test data valid, because the slope, the
            // padded box and the band lines don't depend on which end is the start.
            PointBase pb = mStart;
            mStart = mEnd;
            mEnd = pb;
            // 设置方向回转
            mDegree = (mDegree + 180) % 360;
            // 设置原始图像方向为相反方向
            Matrix matrix = new Matrix();
            matrix.postRotate((float) mDegree);
            mArrowBmp = Bitmap.createScaledBitmap(mOrigBmp, mStart.mRound * 3, mStart.mRound * 3, true);
            mArrowBmp = Bitmap.createBitmap(mArrowBmp, 0, 0, mArrowBmp.getWidth(), mArrowBmp.getHeight(), matrix, true);
        }
    }

    /*
     * 判断是否能通过
     */
    @Override
    public int canPass(PointBase start, PointBase end) {
        int ret = CAN_NOT_PASS;
        // Identity comparison in the stored order, so a pass in reverse is refused.
        if (mStart == start && mEnd == end && mPassCount > 0) {
            -- mPassCount;
            // 通过后颜色为蓝色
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
        canvas.drawBitmap(mArrowBmp, x - mArrowBmp.getWidth() / 2, y - mArrowBmp.getWidth() / 2, null);
    }
}
