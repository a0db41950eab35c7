/*
 * A vertical picker that draws the adapter's items around a highlighted centre row. Its state is
 * currentItem plus scrollingOffset. Drags and flings go through doScroll, which moves currentItem
 * by whole rows and keeps the remainder as the offset. Flings and snaps run on a Scroller whose
 * positions computeScroll feeds back into doScroll. When motion stops, justify scrolls to the
 * nearest row and, once it settles, tells the scroll listeners.
 */
package com.zalmebex.schoolcar.view.pickerview.lib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮: 竖直排列 WheelAdapter 的各项, 中间一行为当前项. 拖动或快速滑动后停在最近的一项上.
 */
public class WheelView extends View {

    /**
     * Sets the measured height to five rows. onDraw paints one extra row above and below so that
     * rows sliding in are visible.
     */
    private static final int VISIBLE_ITEMS = 5;

    private WheelAdapter adapter;
    private int currentItem;
    /** 各项向下偏移的像素, 绝对值小于一行 */
    private int scrollingOffset;
    private boolean isScrollingPerformed;
    private int lastScrollY;

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint centerPaint = new Paint();
    private final int itemHeight;
    private final Scroller scroller;
    private final GestureDetector gestureDetector;
    private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
    private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18,
                getResources().getDisplayMetrics()));
        textPaint.setTextAlign(Paint.Align.CENTER);
        centerPaint.setColor(0xFFF2F2F2);
        // At 18 sp and density 2 the text is 36 px, so a row is 79 px.
        itemHeight = (int) (textPaint.getTextSize() * 2.2f);
        scroller = new Scroller(context);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                scroller.forceFinished(true);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                startScrolling();
                // distanceY is the previous y minus the current y, so its negation is positive
                // when the finger moves down.
                doScroll((int) -distanceY);
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                startScrolling();
                lastScrollY = 0;
                // The bounds are wide enough that the fling stops only by friction; doScroll
                // enforces the ends.
                scroller.fling(0, 0, 0, (int) velocityY, 0, 0, -0x3FFFFFFF, 0x3FFFFFFF);
                invalidate();
                return true;
            }
        });
    }

    public void setAdapter(WheelAdapter adapter) {
        this.adapter = adapter;
        currentItem = 0;
        scrollingOffset = 0;
        requestLayout();
        invalidate();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int index) {
        if (adapter == null || adapter.getItemsCount() == 0) {
            return;
        }
        // Clamps, so 99 on a 10-item list selects 9, and listeners fire only when the index
        // changes. It also clears the offset, so doScroll sets the offset after calling it.
        index = Math.max(0, Math.min(index, adapter.getItemsCount() - 1));
        scrollingOffset = 0;
        if (index != currentItem) {
            int old = currentItem;
            currentItem = index;
            for (OnWheelChangedListener listener : changingListeners) {
                listener.onChanged(this, old, currentItem);
            }
        }
        invalidate();
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        scrollingListeners.add(listener);
    }

    private void startScrolling() {
        if (!isScrollingPerformed) {
            isScrollingPerformed = true;
            for (OnWheelScrollListener listener : scrollingListeners) {
                listener.onScrollingStarted(this);
            }
        }
    }

    /** 移动 delta 像素(向下为正), 每移过一整行换一次当前项; 不能越过首项和末项 */
    private void doScroll(int delta) {
        int n = adapter == null ? 0 : adapter.getItemsCount();
        if (n == 0) {
            return;
        }
        int offset = scrollingOffset + delta;
        // Integer division truncates toward zero. With a row of 80, current item 5, offset 30 and
        // delta 100, the offset 130 gives count 1, item 4 and a remainder of 50. An offset of -130
        // gives item 6 and a remainder of -50.
        int count = offset / itemHeight;
        int pos = currentItem - count;
        // Past either end the move stops at the first or last item. For example, current item 1
        // and offset 200 give item 0, and the leftover shift is zeroed below.
        if (pos < 0) {
            count = currentItem;
            pos = 0;
        } else if (pos >= n) {
            count = currentItem - n + 1;
            pos = n - 1;
        }
        setCurrentItem(pos);
        scrollingOffset = offset - count * itemHeight;
        // No shift is kept beyond the ends, so the first item can't be pulled down and the last
        // can't be pulled up.
        if (pos == 0 && scrollingOffset > 0 || pos == n - 1 && scrollingOffset < 0) {
            scrollingOffset = 0;
        }
        invalidate();
    }

    /** 停在最近的一项上 */
    private void justify() {
        int d = -scrollingOffset;
        // With a row of 80, an offset of 50 is past half, so d is 30 and finishes the move into
        // the previous item. An offset of 20 gives d -20, back to the current item.
        if (scrollingOffset > itemHeight / 2) {
            d = itemHeight - scrollingOffset;
        } else if (scrollingOffset < -itemHeight / 2) {
            d = -itemHeight - scrollingOffset;
        }
        if (d != 0) {
            lastScrollY = 0;
            scroller.startScroll(0, 0, 0, d, 200);
            invalidate();
        } else if (isScrollingPerformed) {
            // Reached only with nothing left to move, usually on the second call, made when the
            // snap's Scroller ends.
            isScrollingPerformed = false;
            for (OnWheelScrollListener listener : scrollingListeners) {
                listener.onScrollingFinished(this);
            }
        }
    }

    @Override
    public void computeScroll() {
        if (!scroller.computeScrollOffset()) {
            return;
        }
        int y = scroller.getCurrY();
        doScroll(y - lastScrollY);
        lastScrollY = y;
        if (scroller.isFinished()) {
            justify();
        } else {
            invalidate();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (adapter == null) {
            return true;
        }
        // A fling consumes ACTION_UP, and its Scroller snaps when it finishes. For a plain drag
        // release the detector returns false, so the snap happens here.
        if (!gestureDetector.onTouchEvent(event) && event.getAction() == MotionEvent.ACTION_UP) {
            justify();
        }
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width estimate is the longest item length times the text size, plus one row height
        // of padding.
        int width = adapter == null ? 0 : (int) (adapter.getMaximumLength() * textPaint.getTextSize()) + itemHeight;
        setMeasuredDimension(resolveSize(width, widthMeasureSpec),
                resolveSize(itemHeight * VISIBLE_ITEMS, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int centerY = getHeight() / 2;
        canvas.drawRect(0, centerY - itemHeight / 2, getWidth(), centerY + itemHeight / 2, centerPaint);
        if (adapter == null) {
            return;
        }
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        float textOffset = -(fm.ascent + fm.descent) / 2;
        for (int i = -VISIBLE_ITEMS / 2 - 1; i <= VISIBLE_ITEMS / 2 + 1; i++) {
            int index = currentItem + i;
            if (index < 0 || index >= adapter.getItemsCount()) {
                continue;
            }
            textPaint.setColor(i == 0 ? 0xFF333333 : 0xFF9E9E9E);
            canvas.drawText(adapter.getItem(index), getWidth() / 2f,
                    centerY + i * itemHeight + scrollingOffset + textOffset, textPaint);
        }
    }
}
