/*
 * Base class for the drawer's menu content. A subclass wraps its layout with setupReveal.
 * LeftDrawerLayout calls openMenu after the drawer finishes opening and closeMenu when it starts
 * closing. Each of these drives the circular reveal, if one was set up, and then calls the
 * matching abstract hook.
 */
package com.zalmebex.schoolcar.view.flowingdrawer_core;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.FrameLayout;

/**
 * 侧滑菜单的内容，抽屉打开后以圆形展开的方式显示，关闭时收起
 */
public abstract class MenuFragment extends Fragment {

    /**
     * Null until setupReveal runs; without it, openMenu and closeMenu still call the hooks.
     */
    private RevealLayout mRevealLayout;

    /**
     * 把菜单布局包进展开层，返回值作为 Fragment 的视图
     */
    public View setupReveal(View view) {
        mRevealLayout = new RevealLayout(view.getContext());
        mRevealLayout.addView(view);
        return mRevealLayout;
    }

    /**
     * 抽屉完全打开后由 LeftDrawerLayout 调用
     */
    void openMenu() {
        if (mRevealLayout != null) {
            mRevealLayout.reveal();
        }
        onOpenMenu();
    }

    /**
     * 抽屉开始关闭时由 LeftDrawerLayout 调用
     */
    void closeMenu() {
        if (mRevealLayout != null) {
            mRevealLayout.hide();
        }
        onCloseMenu();
    }

    public abstract void onOpenMenu();

    public abstract void onCloseMenu();

    /**
     * 只绘制以左上角为圆心、半径为 radius 的部分
     */
    static class RevealLayout extends FrameLayout {

        private final Path mPath = new Path();

        /**
         * Starts at 0, so the wrapped menu draws nothing until the first reveal.
         */
        private float mFraction;

        private ValueAnimator mAnimator;

        RevealLayout(Context context) {
            super(context);
        }

        void reveal() {
            if (mAnimator != null) {
                mAnimator.cancel();
            }
            // Starts from the current fraction, so a reveal cut off at 0.4 resumes from there,
            // though it always runs 400 ms.
            mAnimator = ValueAnimator.ofFloat(mFraction, 1f).setDuration(400);
            mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    mFraction = (Float) animation.getAnimatedValue();
                    invalidate();
                }
            });
            mAnimator.start();
        }

        void hide() {
            if (mAnimator != null) {
                mAnimator.cancel();
            }
            // Collapses at once, with no animation.
            mFraction = 0;
            invalidate();
        }

        @Override
        protected void dispatchDraw(Canvas canvas) {
            if (mFraction >= 1f) {
                super.dispatchDraw(canvas);
                return;
            }
            // The top-left corner is the centre, so a radius equal to the full diagonal reaches
            // the far corner. At a fraction of 1 the clip is skipped entirely.
            float radius = (float) Math.hypot(getWidth(), getHeight()) * mFraction;
            mPath.reset();
            mPath.addCircle(0, 0, radius, Path.Direction.CW);
            canvas.save();
            canvas.clipPath(mPath);
            super.dispatchDraw(canvas);
            canvas.restore();
        }
    }
}
