/*
 * Moves a view by adding the deltas to its X and Y. Fractional pixels are kept and the layout
 * params are left untouched.
 */
package com.zalmebex.schoolcar.view.shell.viewmover.movers;

import android.view.View;

/**
 * 通过改变视图的 X/Y 坐标移动
 */
class PositionViewMover extends ViewMover {

    PositionViewMover(View view) {
        super(view);
    }

    @Override
    public void move(float xAxisDelta, float yAxisDelta) {
        view.setX(view.getX() + xAxisDelta);
        view.setY(view.getY() + yAxisDelta);
    }
}
