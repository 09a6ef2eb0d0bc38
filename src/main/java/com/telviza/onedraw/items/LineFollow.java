package com.telviza.onedraw.items;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

/**
 * 跟随手指线
 * @Description 线是由两个点连接而成
 */
public class LineFollow extends LineBase {
    private static LineFollow instance = null;  // 单例
    private Paint mPointPaint = null;           // 点画笔

    /**
     * 获取对象
     * @param start 起点
     * @param end 终点
     * @param context 上下文
     * @return 对象
     */
    public static LineFollow getInstance(PointBase start, PointBase end, Context context) {
        // A null endpoint returns null and leaves the shared instance as it was.
        if (start == null || end == null) {
            return null;
        }
        // There is one shared preview line. Later calls only move its endpoints, and their context
        // is ignored.
        if (instance == null) {
            instance = new LineFollow(start, end, context);
        } else {
            instance.setPoint(start, end);
        }
        return instance;
    }

    /**
     * 构造函数
     * @param start 起点
     * @param end 终点
     * @param context 上下文
     */
    private LineFollow(PointBase start, PointBase end, Context context) {
        super(start, end, context);
        // 设置画笔颜色
        mPaint.setColor(Color.BLUE);
        // 设置线透明度
        mPaint.setAlpha(128);
        // 画笔设置
        mPointPaint = new Paint();
        // 设置抗锯齿
        mPaint.setAntiAlias(true);
        // 设置空心
        mPointPaint.setStyle(Paint.Style.STROKE);
        // 设置设置圆点直径
        mPointPaint.setStrokeWidth(mStart.mRound * 2);
        // 设置圆点样式
        mPointPaint.setStrokeCap(Paint.Cap.ROUND);
        // 设置画笔点颜色
        mPointPaint.setColor(Color.BLUE);
        // 点透明度
        mPointPaint.setAlpha(128);
    }

    /**
     * 线是否被点击到
     * @param x  x坐标
     * @param y  y坐标
     * @return  是否被点击到
     */
    @Override
    public boolean isTouched(int x, int y) {
        // The preview never takes touches, so the rect and slope from LineBase are never needed.
        return false;
    }

    /**
     * 设置两点
     * @param start 起点
     * @param end 终点
     */
    @Override
    public void setPoint(PointBase start, PointBase end) {
        // Also runs from the LineBase constructor. It leaves mRect null, which holds up only
        // because isTouched is overridden.
        mStart = start;
        mEnd = end;
    }

    @Override
    public int canPass(PointBase start, PointBase end) {
        return CAN_NOT_PASS;
    }

    /**
     * 绘图
     * @param canvas 画布
     */
    @Override
    public void draw(Canvas canvas) {
        canvas.drawLine(mStart.mX, mStart.mY, mEnd.mX, mEnd.mY, mPaint);
        // A round cap with width 2*round draws a disc of radius round at the finger end.
        canvas.drawPoint(mEnd.mX, mEnd.mY, mPointPaint);
    }
}
