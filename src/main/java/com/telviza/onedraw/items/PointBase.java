package com.telviza.onedraw.items;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * 点基类
 * @Description 点是根据x, y坐标画出来的一个实心圆点
 * @Attention 画布的坐标原点在左上角，x轴的方向是向右为正，y轴的方向是向下为正
 */
public  abstract  class PointBase {

    public int mX = 0;              // 中心x坐标
    public int mY = 0;              // 中心y坐标
    public int mRound = 0;          // 圆的半径
    private boolean mIsStart = false;   // 是否为开始点
    protected Rect mRect = null;    // 判断用矩形
    protected Paint mPaint = null;  // 圆点画笔
    protected Paint mStartPaint = null;
    private int mStartX = 0;
    private int mStartY = 0;

    /**
     * 构造方法
     * @param x 中心x坐标
     * @param y 中心y坐标
     * @param round 圆点的半径
     */
    public PointBase(int x, int y, int round) {
        mX = x;
        mY = y;
        mRound = round;
        // The hit area is the square around the circle, not the circle itself. Rect.contains
        // excludes the right and bottom edges.
        mRect = new Rect(mX - mRound, mY - mRound, mX + mRound, mY + mRound);
        // With a round cap and stroke width 2*round, drawPoint paints a filled disc of radius
        // round.
        mPaint = new Paint();
        // 设置抗锯齿
        mPaint.setAntiAlias(true);
        // 设置空心
        mPaint.setStyle(Paint.Style.STROKE);
        // 设置设置圆点直径
        mPaint.setStrokeWidth(mRound * 2);
        // 设置圆点样式
        mPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    /**
     * 该点是否被touch
     * @param x px单位的实际x坐标
     * @param y px单位的实际y坐标
     * @return  是否touch
     */
    public boolean isTouched(int x, int y) {
        return mRect.contains(x, y);
    }

    /**
     * 设为开始点，绘制时显示S标记
     */
    public void setIsStart() {
        mStartPaint = new Paint();
        mStartPaint.setAntiAlias(true);
        mStartPaint.setStyle(Paint.Style.FILL);
        mStartPaint.setTextSize(mRound * 2);
        mStartPaint.setTextAlign(Paint.Align.CENTER);
        mStartPaint.setColor(Color.BLUE);
        mStartX = mRect.centerX();
        // The text is 2*round high and centred, with its baseline round/4 above the circle's
        // bottom. Example: round 20 gives 40px text with the baseline at mY+15.
        mStartY = mRect.bottom - mRound / 4;
        mIsStart = true;
    }

    /**
     * 画圆点
     * @param canvas 画图用的canvas
     */
    public void draw(Canvas canvas) {
        canvas.drawPoint(mX, mY, mPaint);
        if (mIsStart) {
            canvas.drawText("S", mStartX, mStartY, mStartPaint);
        }
    }
}
