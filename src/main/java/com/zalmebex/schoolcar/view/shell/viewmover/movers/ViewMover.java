/*
 * Base for movers that hold one view, fixed at construction, which subclasses shift by pixel
 * deltas in move.
 */
package com.zalmebex.schoolcar.view.shell.viewmover.movers;

import android.view.View;

/**
 * 移动一个视图，具体方式由子类按系统版本决定（见 ViewMoverFactory）
 */
public abstract class ViewMover {

    protected final View view;

    ViewMover(View view) {
        this.view = view;
    }

    /**
     * 把视图沿 x、y 方向移动给定的像素
     */
    public abstract void move(float xAxisDelta, float yAxisDelta);
}
