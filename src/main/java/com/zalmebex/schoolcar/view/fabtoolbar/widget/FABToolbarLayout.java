/*
 * A RelativeLayout that turns a floating button into a toolbar. Any child that contains the view
 * with id fabtoolbar_fab is the button, and every other child is part of the bar. After inflation
 * the bar children are invisible, which matches isShow being false. show and hide both go through
 * switchTo, which records the state and runs a 250 ms scale on each child: one group shrinks while
 * the other grows.
 */
package com.zalmebex.schoolcar.view.fabtoolbar.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.RelativeLayout;

import com.zalmebex.schoolcar.R;

/**
 * 悬浮按钮展开成工具条：含有 fabtoolbar_fab 的子视图是按钮，其余子视图组成工具条
 * show 收起按钮、从按钮处横向展开工具条；hide 相反；isShow 表示工具条是否展开
 */
public class FABToolbarLayout extends RelativeLayout {

    public boolean isShow;

    public FABToolbarLayout(Context context) {
        super(context);
    }

    public FABToolbarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (!isFab(child)) {
                child.setVisibility(INVISIBLE);
            }
        }
    }

    /**
     * findViewById also checks the view itself, so the marked view can be the child or any
     * descendant of it.
     */
    private boolean isFab(View child) {
        return child.findViewById(R.id.fabtoolbar_fab) != null;
    }

    public void show() {
        switchTo(true);
    }

    public void hide() {
        switchTo(false);
    }

    private void switchTo(boolean show) {
        if (isShow == show) {
            return;
        }
        isShow = show;
        // Falls back to the layout's centre when no child is a button; if several are, the last
        // one found sets the pivot.
        float pivotX = getWidth() / 2f;
        for (int i = 0; i < getChildCount(); i++) {
            if (isFab(getChildAt(i))) {
                pivotX = getChildAt(i).getLeft() + getChildAt(i).getWidth() / 2f;
            }
        }
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            boolean fab = isFab(child);
            // With show true the button hides and the bar appears. from is 0 for a child that
            // becomes visible (scale 0 to 1) and 1 for one that disappears (1 to 0).
            boolean visible = fab != show;
            float from = visible ? 0 : 1;
            Animation animation;
            if (fab) {
                animation = new ScaleAnimation(from, 1 - from, from, 1 - from,
                        Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            } else {
                // 工具条以按钮中心为轴横向展开或收起
                animation = new ScaleAnimation(from, 1 - from, 1, 1,
                        Animation.ABSOLUTE, pivotX - child.getLeft(), Animation.RELATIVE_TO_SELF, 0.5f);
            }
            animation.setDuration(250);
            child.startAnimation(animation);
            // Visibility is set after the animation starts; a parent still draws an animating
            // child, so a child being hidden shows its shrinking frames.
            child.setVisibility(visible ? VISIBLE : INVISIBLE);
        }
    }
}
