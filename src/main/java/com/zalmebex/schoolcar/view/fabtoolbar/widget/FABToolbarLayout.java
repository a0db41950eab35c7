package com.zalmebex.schoolcar.view.fabtoolbar.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.RelativeLayout;

import com.zalmebex.schoolcar.R;

/**
 * 悬浮按钮展开成工具条：子视图 fabtoolbar_fab 是按钮，其余子视图组成工具条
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
            if (child.getId() != R.id.fabtoolbar_fab) {
                child.setVisibility(INVISIBLE);
            }
        }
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
        View fab = findViewById(R.id.fabtoolbar_fab);
        float pivotX = fab == null ? getWidth() / 2f : fab.getLeft() + fab.getWidth() / 2f;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            boolean visible = (child == fab) != show;
            Animation animation;
            if (child == fab) {
                animation = new ScaleAnimation(visible ? 0 : 1, visible ? 1 : 0, visible ? 0 : 1, visible ? 1 : 0,
                        Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            } else {
                // 工具条以按钮中心为轴横向展开或收起
                animation = new ScaleAnimation(visible ? 0 : 1, visible ? 1 : 0, 1, 1,
                        Animation.ABSOLUTE, pivotX - child.getLeft(), Animation.RELATIVE_TO_SELF, 0.5f);
            }
            animation.setDuration(250);
            child.startAnimation(animation);
            child.setVisibility(visible ? VISIBLE : INVISIBLE);
        }
    }
}
