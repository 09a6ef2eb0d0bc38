/*
 * Models a drawable, tappable segment between two points, leaving the traversal rules to
 * subclasses through canPass and the pass count they set. The constructor stores the context and
 * then calls setPoint, which records both endpoints and precomputes the hit-test data that
 * isTouched reads: a padded rectangle, the slope and two band intercepts. The paint comes last
 * because its stroke width reads the start point's radius. setPoint is overridable, so a subclass
 * override runs from here before that subclass's own field initializers.
 */
package com.telviza.onedraw.items;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * 线基类
 * @Description 线是由两个点连接而成
 * @Attention 画布的坐标原点在左上角，x轴的方向是向右为正，y轴的方向是向下为正
 */
public abstract class LineBase {
    // 可以通过的线状态
    public static int CAN_PASS = 0;
    // 不可以通过的线状态
    public static int CAN_NOT_PASS = 1;

    protected PointBase mStart = null;      // 起点
    protected PointBase mEnd = null;        // 终点
    protected Context mContext = null;      // 上下文
    protected Paint mPaint = null;          // 画笔
    protected int mPassCount = 0;           // 能通过的次数

    /**
     * Intercepts are in y − slope·x terms: two lines parallel to the segment, one on each side at
     * a perpendicular distance of 2r. They are only set for slanted segments.
     */
    private double intercept1 = 0;        // 边界线截距1
    private double intercept2 = 0;        // 边界线截距2
    /**
     * Double.MAX_VALUE marks a vertical segment and 0 a horizontal one, and isTouched tests for
     * both markers.
     */
    private double slope = 0;             // 斜率
    private Rect mRect = null;            // 判断用矩形

    /**
     * 构造方法
     * @param start 起点
     * @param end 终点
     * @param context 上下文
     */
    public LineBase(PointBase start, PointBase end, Context context) {
        mContext = context;
        setPoint(start, end);
        mPaint = new Paint();
        // 设置抗锯齿
        mPaint.setAntiAlias(true);
        // 设置空心
        mPaint.setStyle(Paint.Style.STROKE);
        // 设置线宽
        mPaint.setStrokeWidth(mStart.mRound / 2);
    }

    /**
     * 设置两点
     * @param start 起点
     * @param end 终点
     */
    public void setPoint(PointBase start, PointBase end) {
        mStart = start;
        mEnd = end;
        int round = mStart.mRound;

        mRect = new Rect();
        // 是否为竖线
        if (mEnd.mX == mStart.mX) {
            slope = Double.MAX_VALUE;
            mRect.set(mStart.mX - round, Math.min(mEnd.mY, mStart.mY) - round, mStart.mX + round, Math.max(mEnd.mY, mStart.mY) + round);
        }
        // 是否为横线
        else if (mEnd.mY == mStart.mY) {
            slope = 0;
            mRect.set(Math.min(mStart.mX, mEnd.mX) - round, mStart.mY - round, Math.max(mStart.mX, mEnd.mX) + round, mStart.mY + round);
        }
        // 计算线
        else {
            // The cast avoids integer division: a rise of 3 over a run of 2 gives 1.5, not 1.
            slope = (double) (mEnd.mY - mStart.mY) / (mEnd.mX - mStart.mX);
            mRect.set(Math.min(mStart.mX, mEnd.mX) - round, Math.min(mEnd.mY, mStart.mY) - round,
                    Math.max(mStart.mX, mEnd.mX) + round, Math.max(mEnd.mY, mStart.mY) + round);
            if (slope > 0) {
                // With θ = atan(slope), (−y2, x2) is a vector of length 2r perpendicular to the
                // segment; moving the start point by it and by its negation gives the two band
                // lines. Example: start (0,0), end (100,100), r = 10 gives slope 1, x2 = y2 ≈
                // 14.14, intercept1 ≈ 28.28 and intercept2 ≈ −28.28.
                double y2 = round * 2 * Math.sin(Math.atan(slope));
                double x2 = round * 2 * Math.cos(Math.atan(slope));
                intercept1 = mStart.mY + x2 - slope * (mStart.mX - y2);
                intercept2 = mStart.mY - x2 - slope * (mStart.mX + y2);
            } else {
                double y2 = round * 2 * Math.sin(Math.atan(slope));
                // For negative slopes the flipped sign only swaps which side becomes intercept1.
                // isTouched uses min and max, so the order doesn't matter.
                double x2 = -(round * 2) * Math.cos(Math.atan(slope));
                intercept1 = mStart.mY + x2 - slope * (mStart.mX + y2);
                intercept2 = mStart.mY - x2 - slope * (mStart.mX - y2);
            }
        }
    }

    /**
     * 获取起始点
     * @return 起始点
     */
    public PointBase getStartPoint() {
        return mStart;
    }

    /**
     * 获取终点点
     * @return 终点
     */
    public PointBase getEndPoint() {
        return mEnd;
    }

    /**
     * 返回能通过的次数
     * @return 能通过的次数
     */
    public int getPassCount() {
        return mPassCount;
    }

    /**
     * 是否能通过
     * @param start 起点
     * @param end 终点
     * @return 返回能否通过
     */
    public abstract int canPass(PointBase start, PointBase end);

    /**
     * 线是否被点击到
     * @param x  x坐标
     * @param y  y坐标
     * @return  是否被点击到
     */
    public boolean isTouched(int x, int y) {
        boolean ret = false;
        if (slope == 0 || slope == Double.MAX_VALUE) {
            ret = mRect.contains(x, y);
        } else {
            // yy is the intercept of the same-slope line through the touch, and the touch is
            // inside the band when yy lies strictly between the intercepts. The rectangle trims
            // the band to the segment's length. In the example above, a touch at (50,60) gives yy
            // = 10, which is inside.
            double yy = y - slope * x;
            if (yy < Math.max(intercept1, intercept2) && yy > Math.min(intercept1, intercept2) && mRect.contains(x, y))
                ret = true;
        }
        return ret;
    }

    /**
     * 绘图
     * @param canvas 画布
     */
    public void draw(Canvas canvas) {
        canvas.drawLine(mStart.mX, mStart.mY, mEnd.mX, mEnd.mY, mPaint);
    }
}
