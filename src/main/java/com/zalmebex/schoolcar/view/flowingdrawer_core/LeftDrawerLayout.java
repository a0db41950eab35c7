/*
 * A two-child ViewGroup that slides a menu over the content from the left, driven by one value,
 * mOffset. setOffset applies that value: it translates the menu and passes the value on to the
 * FlowingView. A drag moves mOffset directly and then snaps through openDrawer or closeDrawer,
 * which animate it. The MenuFragment reveals only after an open animation completes, and it hides
 * as soon as a close begins.
 */
package com.zalmebex.schoolcar.view.flowingdrawer_core;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * 左侧抽屉：第一个子视图是内容，第二个是菜单（宽度取其 layout_width）
 * 从左边缘拖出或调用 toggle 打开；点菜单外面、向左拖或 closeDrawer 关闭
 */
public class LeftDrawerLayout extends ViewGroup {

    /**
     * Width of the left strip where a drag can open a closed drawer; it also sets the default menu
     * width.
     */
    private static final int EDGE_DP = 20;

    private FlowingView mFlowingView;

    private MenuFragment mMenuFragment;

    /** 0 关闭，1 完全打开 */
    private float mOffset;

    /**
     * Set as soon as an open or close starts, so during an animation it can differ from mOffset.
     */
    private boolean mShown;

    private ValueAnimator mAnimator;

    private final int mTouchSlop;

    private final int mEdgeSize;

    private float mDownX, mLastX;

    private boolean mDragging;

    public LeftDrawerLayout(Context context) {
        this(context, null);
    }

    public LeftDrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mEdgeSize = (int) (EDGE_DP * context.getResources().getDisplayMetrics().density);
    }

    public void setFluidView(FlowingView flowingView) {
        mFlowingView = flowingView;
    }

    public void setMenuFragment(MenuFragment menuFragment) {
        mMenuFragment = menuFragment;
    }

    public boolean isShownMenu() {
        return mShown;
    }

    public void toggle() {
        if (mShown) {
            closeDrawer();
        } else {
            openDrawer();
        }
    }

    public void openDrawer() {
        mShown = true;
        animateTo(1f);
    }

    public void closeDrawer() {
        // closeMenu runs only when the drawer was meant to be open, so repeated closes don't call
        // it again.
        boolean wasShown = mShown;
        mShown = false;
        if (wasShown && mMenuFragment != null) {
            mMenuFragment.closeMenu();
        }
        animateTo(0f);
    }

    private void animateTo(final float target) {
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        mAnimator = ValueAnimator.ofFloat(mOffset, target);
        // Duration scales with distance: going from 0.25 to 1 takes 300 × 0.75 + 1 = 226 ms. The
        // extra 1 keeps the duration above zero when the offset is already at the target.
        mAnimator.setDuration((long) (300 * Math.abs(target - mOffset)) + 1);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setOffset((Float) animation.getAnimatedValue());
            }
        });
        mAnimator.addListener(new AnimatorListenerAdapter() {
            // An Animator reports its end after a cancel as well, so this flag stops an
            // interrupted open from revealing the menu.
            private boolean mCanceled;

            @Override
            public void onAnimationCancel(Animator animation) {
                mCanceled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Reveals only for an open that ran to completion while the drawer was still meant
                // to be shown.
                if (!mCanceled && target == 1f && mShown && mMenuFragment != null) {
                    mMenuFragment.openMenu();
                }
            }
        });
        mAnimator.start();
    }

    private void setOffset(float offset) {
        mOffset = Math.max(0f, Math.min(1f, offset));
        View menu = getChildAt(1);
        if (menu != null) {
            // A width of 400 and an offset of 0.25 give a translation of -300, which leaves the
            // menu's right 100 px on screen.
            menu.setTranslationX(-menu.getWidth() * (1f - mOffset));
            menu.setVisibility(mOffset > 0f ? VISIBLE : INVISIBLE);
        }
        if (mFlowingView != null) {
            mFlowingView.setFraction(mOffset);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        int exactHeight = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        getChildAt(0).measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), exactHeight);
        // MATCH_PARENT and WRAP_CONTENT are negative, so both fall back to the parent width minus
        // four edge strips. At density 2 that is 1080 - 160 = 920 px.
        int menuWidth = getChildAt(1).getLayoutParams().width;
        menuWidth = menuWidth >= 0 ? Math.min(menuWidth, width) : width - 4 * mEdgeSize;
        getChildAt(1).measure(MeasureSpec.makeMeasureSpec(menuWidth, MeasureSpec.EXACTLY), exactHeight);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < 2; i++) {
            View child = getChildAt(i);
            child.layout(0, 0, child.getMeasuredWidth(), child.getMeasuredHeight());
        }
        // Reapplied because the translation depends on the menu width, which this layout pass may
        // have changed.
        setOffset(mOffset);
    }

    private float menuRight() {
        return getChildAt(1).getWidth() * mOffset;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        float x = ev.getX();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = mLastX = x;
                mDragging = false;
                // 打开时接住菜单以外的按下
                return mShown && x > menuRight();
            case MotionEvent.ACTION_MOVE:
                // 关闭时从左边缘向右拖，或菜单里向左拖，改为拖动抽屉；单纯的点击仍交给子视图
                if (mShown ? mDownX - x > mTouchSlop : mDownX < mEdgeSize && x - mDownX > mTouchSlop) {
                    mDragging = true;
                    // Resets the drag origin so that the slop distance isn't applied as a jump
                    // when onTouchEvent takes over.
                    mLastX = x;
                    return true;
                }
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        float x = ev.getX();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = mLastX = x;
                mDragging = false;
                // Claims the gesture only when the drawer is open or the touch starts in the edge
                // strip; otherwise later events skip this view.
                return mShown || x < mEdgeSize;
            case MotionEvent.ACTION_MOVE:
                if (!mDragging && Math.abs(x - mDownX) > mTouchSlop) {
                    mDragging = true;
                }
                int menuWidth = getChildAt(1).getWidth();
                if (mDragging && menuWidth > 0) {
                    if (mAnimator != null) {
                        mAnimator.cancel();
                    }
                    // Example: with a menu 400 px wide, a 100 px move to the right adds 0.25. Any
                    // running animation is cancelled first so it can't overwrite the finger.
                    setOffset(mOffset + (x - mLastX) / menuWidth);
                }
                mLastX = x;
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mDragging) {
                    mDragging = false;
                    // Releasing past halfway finishes the open, otherwise the drawer closes; this
                    // is how a partial edge drag sets mShown.
                    if (mOffset > 0.5f) {
                        openDrawer();
                    } else {
                        closeDrawer();
                    }
                } else if (mShown && x > menuRight()) {
                    // A tap outside the menu, with no drag, closes an open drawer.
                    closeDrawer();
                }
                return true;
        }
        return false;
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p) {
        return new MarginLayoutParams(p);
    }

    @Override
    protected boolean checkLayoutParams(LayoutParams p) {
        return p instanceof MarginLayoutParams;
    }
}
