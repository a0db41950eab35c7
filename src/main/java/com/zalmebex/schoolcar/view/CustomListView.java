/*
 * Measures a ListView tall enough for all of its rows, so every item is laid out at once and
 * scrolling is left to whatever contains it.
 */
package com.zalmebex.schoolcar.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 嵌在列表项里的ListView: 按全部行的高度展开, 自己不滚动
 */
public class CustomListView extends ListView {

    public CustomListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // An AT_MOST spec with a huge bound makes ListView measure every row. The value is shifted
        // right by two because MeasureSpec keeps its mode in the top two bits, so the size must
        // fit below them.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }
}
