/*
 * Tracks one open adapter position and applies it to the visible ExpandableLayoutItem rows after
 * each click and each layout pass.
 */
package com.zalmebex.schoolcar.view.library;

import android.content.Context;
import android.view.View;
import android.widget.ListView;

/**
 * 点击一项即展开它(再点收起), 同时只展开一项; 点击仍交给 OnItemClickListener.
 * 适配器原样保留, getAdapter() 返回的就是设置进来的那个.
 */
public class ExpandableLayoutListView extends ListView {

    /**
     * -1 means that no item is open.
     */
    private int openPosition = -1;

    public ExpandableLayoutListView(Context context) {
        super(context);
    }

    @Override
    public boolean performItemClick(View view, int position, long id) {
        // Clicking position 3 when 3 is open gives -1. When 5 is open it gives 3, which collapses
        // 5.
        openPosition = openPosition == position ? -1 : position;
        applyOpenState();
        return super.performItemClick(view, position, id);
    }

    @Override
    protected void layoutChildren() {
        super.layoutChildren();
        // 复用的项可能带着别的位置的展开状态, 改正后再排一次
        if (applyOpenState()) {
            // Posted rather than requested inside the layout pass. The next pass finds nothing to
            // change, so the loop stops.
            post(new Runnable() {
                @Override
                public void run() {
                    requestLayout();
                }
            });
        }
    }

    private boolean applyOpenState() {
        boolean changed = false;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof ExpandableLayoutItem) {
                ExpandableLayoutItem item = (ExpandableLayoutItem) child;
                // The child index is offset by the first visible position: a first visible
                // position of 10 and child 2 mean position 12.
                boolean open = getFirstVisiblePosition() + i == openPosition;
                if (item.isOpened() != open) {
                    item.setOpened(open);
                    changed = true;
                }
            }
        }
        return changed;
    }
}
