package com.telviza.onedraw.items;

import android.content.Context;
import android.graphics.Color;

/**
 * 双线条
 * @Description 双线条是可以正反方向共经过两次的线
 */
public class LineDoubleNormal extends LineBase {

    /**
     * 构造方法
     * @param start 起点
     * @param end 终点
     * @param context 上下文
     */
    public LineDoubleNormal(PointBase start, PointBase end, Context context) {
        super(start, end, context);
        // 能通过次数
        mPassCount = 2;
        // 设置画笔颜色
        mPaint.setColor(Color.RED);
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
        // Either direction counts, and both share one count of 2. The line turns cyan after the
        // first pass and blue after the second.
        if ((mStart == start && mEnd == end && mPassCount > 0) || (mStart == end && mEnd == start && mPassCount > 0)) {
            -- mPassCount;
            if (mPassCount == 1) {
                mPaint.setColor(Color.CYAN);
            } else {
                mPaint.setColor(Color.BLUE);
            }
            ret = CAN_PASS;
        }
        return ret;
    }
}
