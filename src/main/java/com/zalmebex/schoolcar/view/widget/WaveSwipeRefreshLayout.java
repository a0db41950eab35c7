/*
 * Wraps a child list and draws a wave over its top when the user pulls down while the first child
 * is already at its top. Touch handling sets the wave height from the drag. On release it either
 * starts refreshing or animates the wave back to zero. All drawing happens in dispatchDraw from
 * shared fields (wave height, bounce, rotation), which the touch code and one ValueAnimator
 * update. A release past the trigger also calls the listener; setRefreshing called from outside
 * only changes the display.
 */
package com.zalmebex.schoolcar.view.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * 水波纹下拉刷新：包住一个列表，列表在顶部时下拉出一道波浪，拉够松手即刷新
 * 刷新时波浪收成一条，下面有一个弹跳的水滴，setRefreshing(false) 后收起
 */
public class WaveSwipeRefreshLayout extends FrameLayout {

    public interface OnRefreshListener {
        void onRefresh();
    }

    private OnRefreshListener mListener;

    private boolean mRefreshing;

    private final Paint mWavePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private final Paint mArcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private final Path mPath = new Path();

    private final RectF mArcRect = new RectF();

    /**
     * Pixels a downward move must exceed before the pull is taken from the child.
     */
    private final int mTouchSlop;

    /** 松手即刷新的下拉距离 */
    private final float mTriggerHeight;

    /** 刷新时波浪的高度，也是水滴的半径 */
    private final float mRestHeight;

    /**
     * Wave depth in pixels at the middle; zero means nothing is drawn. It is written by touch
     * moves and by whichever animator is running.
     */
    private float mWaveHeight;

    /** 水滴弹跳的高度比例（DropBounceInterpolator），及进度环的角度 */
    private float mBounce, mRotation;

    /**
     * Y of the last ACTION_DOWN, used by both intercept and touch handling as the origin of the
     * pull.
     */
    private float mDownY;

    /**
     * Set once the pull passes the slop; returning it from onInterceptTouchEvent takes the gesture
     * from the child.
     */
    private boolean mBeingDragged;

    /**
     * The current animation. Starting another cancels it, so two animators never write mWaveHeight
     * at once.
     */
    private ValueAnimator mAnimator;

    public WaveSwipeRefreshLayout(Context context) {
        this(context, null);
    }

    public WaveSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // With density 2, the trigger is 200 px and the rest height 40 px.
        mTriggerHeight = 100 * density;
        mRestHeight = 20 * density;
        mWavePaint.setColor(Color.rgb(172, 206, 34));
        mArcPaint.setColor(Color.WHITE);
        mArcPaint.setStyle(Paint.Style.STROKE);
        mArcPaint.setStrokeWidth(3 * density);
        setWillNotDraw(false);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        mListener = listener;
    }

    public void setWaveColor(int color) {
        mWavePaint.setColor(color);
        invalidate();
    }

    /**
     * 进度环用第一个颜色
     */
    public void setColorSchemeColors(int... colors) {
        if (colors.length > 0) {
            mArcPaint.setColor(colors[0]);
            invalidate();
        }
    }

    public boolean isRefreshing() {
        return mRefreshing;
    }

    /**
     * 只改变显示状态，不回调 onRefresh
     */
    public void setRefreshing(boolean refreshing) {
        // A call with the current state is ignored, so a running drop or collapse animation is not
        // restarted.
        if (mRefreshing == refreshing) {
            return;
        }
        mRefreshing = refreshing;
        if (refreshing) {
            startDrop();
        } else {
            // The collapse starts from the current height, so the wave shrinks from wherever it
            // stands.
            animate(mWaveHeight, 0, 300, null);
        }
    }

    private void startDrop() {
        animate(0, 1, 1000, new ValueAnimator.AnimatorUpdateListener() {
            private final DropBounceInterpolator bounce = new DropBounceInterpolator();
            // Captured once when the listener is built, before the animator starts, so it holds
            // the height at release.
            private final float from = mWaveHeight;

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float t = animation.getAnimatedFraction();
                // The height moves linearly from its release value to mRestHeight over the first
                // quarter of the run, then holds. At t = 0.1 with from = 200 and rest = 40, it is
                // 40 + 160 × 0.6 = 136.
                mWaveHeight = mRestHeight + (from - mRestHeight) * Math.max(0, 1 - 4 * t);
                mBounce = bounce.getInterpolation(t);
                // One full turn of the arc over the 1000 ms run.
                mRotation = 360 * t;
                invalidate();
            }
        });
    }

    private void animate(float from, float to, long duration, ValueAnimator.AnimatorUpdateListener listener) {
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        mAnimator = ValueAnimator.ofFloat(from, to).setDuration(duration);
        // Without a custom listener, the animated value itself becomes the wave height, as in the
        // collapse to 0.
        mAnimator.addUpdateListener(listener != null ? listener : new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mWaveHeight = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        mAnimator.start();
    }

    private boolean canChildScrollUp() {
        View child = getChildAt(0);
        // canScrollVertically(-1) is true while the child can still scroll toward its top; the
        // pull then belongs to the child.
        return child != null && child.canScrollVertically(-1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // When the layout is disabled, refreshing, or the child is not at its top, every touch
        // goes to the child.
        if (!isEnabled() || mRefreshing || canChildScrollUp()) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                mBeingDragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Only downward movement past the slop counts, so an upward swipe never starts a
                // pull.
                if (ev.getY() - mDownY > mTouchSlop) {
                    mBeingDragged = true;
                }
                break;
        }
        return mBeingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // During a refresh the layout consumes no touches.
        if (mRefreshing) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                // Claiming the DOWN makes the rest of a gesture that no child took come here.
                return true;
            // A 150 px drag gives a 75 px wave. With density 2 the cap is 300 px, reached after
            // 600 px of finger travel.
            case MotionEvent.ACTION_MOVE:
                // 阻尼：手指移动一半的距离，最多拉到触发高度的 1.5 倍
                mWaveHeight = Math.min(Math.max(0, (ev.getY() - mDownY) / 2), mTriggerHeight * 1.5f);
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mBeingDragged = false;
                // Only a lift past the trigger refreshes; a cancel at any height, or a short pull,
                // springs back. With density 2 the finger must travel at least 400 px.
                if (mWaveHeight >= mTriggerHeight && ev.getActionMasked() == MotionEvent.ACTION_UP) {
                    // The state is set before onRefresh, so a listener that calls
                    // setRefreshing(true) again is ignored, and the drop starts from the released
                    // height.
                    setRefreshing(true);
                    if (mListener != null) {
                        mListener.onRefresh();
                    }
                } else {
                    animate(mWaveHeight, 0, 300, null);
                }
                return true;
        }
        return false;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // At rest there is nothing to draw, so only the child shows.
        if (mWaveHeight <= 0) {
            return;
        }
        int w = getWidth();
        // 两边高 edge，中间最低点正好在 mWaveHeight
        float edge = Math.min(mWaveHeight, mRestHeight);
        mPath.reset();
        mPath.moveTo(0, 0);
        mPath.lineTo(w, 0);
        mPath.lineTo(w, edge);
        // A quadratic's midpoint is (edge + 2 × control + edge) / 4, so a control at 2h − edge
        // lands it exactly at h. With h = 100 and edge = 40, the control is at 160.
        mPath.quadTo(w / 2f, 2 * mWaveHeight - edge, 0, edge);
        mPath.close();
        canvas.drawPath(mPath, mWavePaint);
        if (mRefreshing) {
            // The drop has radius 0.8 × rest height, and its centre sits one radius below the rest
            // line, pushed down by mBounce × 2 × rest. With rest 40 px, r = 32 and cy = 72 + 80 ×
            // mBounce.
            float r = mRestHeight * 0.8f;
            float cy = mRestHeight + r + mBounce * 2 * mRestHeight;
            canvas.drawCircle(w / 2f, cy, r, mWavePaint);
            // The arc's box is half the drop's size, so the ring sits inside the drop. It sweeps
            // 270° from mRotation, leaving a gap that turns.
            mArcRect.set(w / 2f - r / 2, cy - r / 2, w / 2f + r / 2, cy + r / 2);
            canvas.drawArc(mArcRect, mRotation, 270, false, mArcPaint);
        }
    }
}
