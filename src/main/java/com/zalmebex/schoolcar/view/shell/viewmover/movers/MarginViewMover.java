/*
 * Moves a view by adding the deltas to its left and top margins and reapplying the layout params,
 * which requests a new layout.
 */
package com.zalmebex.schoolcar.view.shell.viewmover.movers;

import android.view.View;
import android.view.ViewGroup;

/**
 * 通过改变视图的左、上外边距移动
 */
class MarginViewMover extends ViewMover {

    MarginViewMover(View view) {
        super(view);
    }

    @Override
    public void move(float xAxisDelta, float yAxisDelta) {
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        // Each delta is truncated toward zero, so a move of 0.9 px changes nothing and fractions
        // are never carried over.
        params.leftMargin += (int) xAxisDelta;
        params.topMargin += (int) yAxisDelta;
        view.setLayoutParams(params);
    }
}
