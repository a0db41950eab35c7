/*
 * A horizontal row of five star ImageViews built in code. setStar shows a rating by setting each
 * star to empty, half or full. When the bar is clickable, tapping a star shows that many whole
 * stars and reports the count to the listener.
 */
package com.zalmebex.schoolcar.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zalmebex.schoolcar.R;

/**
 * 五星评分条, 支持半星. 可点击时点第几颗星即评几星;
 * 布局里写 android:clickable="false" 或调用 setmClickable(false) 的只做展示.
 */
public class RatingBar extends LinearLayout {

    private static final int STAR_COUNT = 5;

    private boolean mClickable;
    private OnRatingChangeListener onRatingChangeListener;

    public RatingBar(Context context) {
        this(context, null);
    }

    public RatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        // A bar created from code (attrs null) is clickable. One inflated from XML reads the
        // android clickable attribute, which defaults to true.
        mClickable = attrs == null || attrs.getAttributeBooleanValue(
                "http://schemas.android.com/apk/res/android", "clickable", true);
        // Each star is 24 dp square, with a quarter of that as the gap to its right.
        int size = (int) (getResources().getDisplayMetrics().density * 24);
        for (int i = 0; i < STAR_COUNT; i++) {
            ImageView star = new ImageView(context);
            LayoutParams lp = new LayoutParams(size, size);
            lp.rightMargin = size / 4;
            star.setImageResource(R.mipmap.star_empty);
            // Captured per star, so a click on star i rates i+1.
            final int count = i + 1;
            star.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mClickable) {
                        setStar(count);
                        if (onRatingChangeListener != null) {
                            onRatingChangeListener.onRatingChange(count);
                        }
                    }
                }
            });
            addView(star, lp);
        }
    }

    public void setmClickable(boolean clickable) {
        mClickable = clickable;
    }

    public void setOnRatingChangeListener(OnRatingChangeListener onRatingChangeListener) {
        this.onRatingChangeListener = onRatingChangeListener;
    }

    /**
     * 显示星级, 取到半星: 如 4.5 为四颗整星加半星
     */
    public void setStar(float star) {
        // Rounds to the nearest half: 3.7 becomes 3.5 (three full stars and one half), 3.8 becomes
        // 4.0, and 3.25 rounds up to 3.5. Values of 5 or more fill every star; 0 or less leaves
        // them all empty.
        float rounded = Math.round(star * 2) / 2f;
        for (int i = 0; i < STAR_COUNT; i++) {
            int res = R.mipmap.star_empty;
            if (i + 1 <= rounded) {
                res = R.mipmap.star_full;
            } else if (i + 0.5f == rounded) {
                res = R.mipmap.star_half;
            }
            ((ImageView) getChildAt(i)).setImageResource(res);
        }
    }

    public interface OnRatingChangeListener {
        void onRatingChange(int RatingCount);
    }
}
