/*
 * A vertical LinearLayout whose children after the first are shown or hidden together. It has only
 * an inflation constructor, and it is collapsed once inflated.
 */
package com.zalmebex.schoolcar.view.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * 可展开的列表项: 第一个子控件是头部, 其后的是展开后才显示的内容
 */
public class ExpandableLayoutItem extends LinearLayout {

    private boolean opened;

    public ExpandableLayoutItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        setOpened(false);
    }

    public boolean isOpened() {
        return opened;
    }

    public void setOpened(boolean opened) {
        this.opened = opened;
        for (int i = 1; i < getChildCount(); i++) {
            // GONE rather than INVISIBLE, so a collapsed item takes up only the header's height.
            getChildAt(i).setVisibility(opened ? View.VISIBLE : View.GONE);
        }
    }
}
