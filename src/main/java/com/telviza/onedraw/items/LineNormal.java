package com.telviza.onedraw.items;

import android.content.Context;
import android.graphics.Color;

/**
 * 普通单次线
 * @Description 普通单次线是只走一次的线，正反方向都可以走
 */
public class LineNormal extends LineBase {

    /**
     * 构造方法
     * @param start 起点
     * @param end 终点
     * @param context 上下文
     */
    public LineNormal(PointBase start, PointBase end, Context context) {
        super(start, end, context);
        // 只能通过一次
        mPassCount = 1;
        // 设置画笔颜色
        mPaint.setColor(Color.CYAN);
    }

    /**
     * 判断是否能通过
     * @param start 起点
     * @param end 终点
     * @return 是否能通过
     */
    @Override
    public int canPass(PointBase start, PointBase end) {
        int ret = CAN_NOT_PASS;
        // Either direction is accepted, matched by identity. After its single pass the line is
        // blue and refuses more.
        if ((mStart == start && mEnd == end && mPassCount > 0) ||
                (mStart == end && mEnd == start && mPassCount > 0)) {
            -- mPassCount;
            mPaint.setColor(Color.BLUE);
            ret = CAN_PASS;
        }
        return ret;
    }
}
