/*
 * A white filled panel behind the sliding menu whose right edge is shaped by the open fraction.
 * setFraction stores the fraction and redraws, and onDraw rebuilds one closed path each frame.
 */
package com.zalmebex.schoolcar.view.flowingdrawer_core;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * 侧滑菜单的背景：滑动途中右边缘向内弯曲，完全打开或关闭时是直边
 */
public class FlowingView extends View {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private final Path mPath = new Path();

    private float mFraction;

    public FlowingView(Context context) {
        this(context, null);
    }

    public FlowingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setColor(Color.WHITE);
        mPaint.setStyle(Paint.Style.FILL);
    }

    /**
     * @param fraction 抽屉打开的比例，0 关闭，1 打开
     */
    void setFraction(float fraction) {
        mFraction = fraction;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        // 弯曲程度在半开时最大；二次曲线最右点在 (edge + control) / 2 = w
        float bend = (float) Math.sin(Math.PI * mFraction) * w * 0.2f;
        // Example: w 500 and fraction 0.5 give bend 100, so the top and bottom corners sit at x
        // 400, the control point at x 600 and the middle of the curve at x 500. A fraction of 0 or
        // 1 gives sin 0 and a straight edge at w.
        mPath.reset();
        mPath.moveTo(0, 0);
        mPath.lineTo(w - bend, 0);
        mPath.quadTo(w + bend, h / 2f, w - bend, h);
        mPath.lineTo(0, h);
        mPath.close();
        canvas.drawPath(mPath, mPaint);
    }
}
