/*
 * A base point whose dot is painted green; its position, radius, hit box and stroke come from the
 * base constructor.
 */
package com.telviza.onedraw.items;

import android.graphics.Color;

/**
 * 改变方向点
 * @Description 改变方向点是绿色的圆点
 */
public class PointChgDire extends PointBase {
    public PointChgDire(int x, int y, int round) {
        super(x , y, round);
        mPaint.setColor(Color.GREEN);
    }
}
