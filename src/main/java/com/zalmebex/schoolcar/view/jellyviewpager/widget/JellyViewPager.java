/*
 * A ViewPager that adds a way to reach the current page's view through its fragment adapter.
 */
package com.zalmebex.schoolcar.view.jellyviewpager.widget;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * 车辆卡片的 ViewPager，页面由 Fragment 适配器（JellyFragPagerAdapter）提供
 */
public class JellyViewPager extends ViewPager {

    public JellyViewPager(Context context) {
        super(context);
    }

    public JellyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 当前页的视图。已建好的页面 instantiateItem 直接返回该 Fragment
     */
    public View getCurrentView() {
        // Assumes an adapter is set and its items are Fragments. getView is null if the fragment's
        // view hasn't been created yet.
        Fragment fragment = (Fragment) getAdapter().instantiateItem(this, getCurrentItem());
        return fragment.getView();
    }
}
