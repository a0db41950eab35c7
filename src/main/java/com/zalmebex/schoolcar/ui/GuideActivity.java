/*
 * Guide pager for first use, holding three guide fragments in a fixed list and driving their
 * animations by hand. The adapter serves the same fragment instances stored in the list. The page
 * listener stops the page being left and starts the page being entered, tracking the visible index
 * in current. The activity is registered with ScreenManager so the last page can end it.
 */
package com.zalmebex.schoolcar.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;

import com.zalmebex.schoolcar.R;
import com.zalmebex.schoolcar.frag.GuideFirstFragment;
import com.zalmebex.schoolcar.frag.GuideSecondFragment;
import com.zalmebex.schoolcar.frag.GuideThreeFragment;
import com.zalmebex.schoolcar.frag.LauncherBaseFragment;
import com.zalmebex.schoolcar.utils.ScreenManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 第一次使用的引导页：三页，翻页时停止离开页的动画、开始进入页的动画。
 * 最后一页的"立即体验"进入身份选择并结束本页。
 */
public class GuideActivity extends AppCompatActivity {

    private ViewPager viewPager;
    /**
     * Holds the very instances the adapter shows, so stopAnimation and startAnimation reach the
     * visible fragments.
     */
    private List<LauncherBaseFragment> fragments = new ArrayList<LauncherBaseFragment>();
    /**
     * Starts at 0 to match the pager's first page, whose fragment starts its own animation.
     */
    private int current = 0;//当前页

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        initView();
        initDatas();
    }

    private void initView() {
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        //将Act压入栈中，第三页的按钮通过ScreenManager结束本页
        ScreenManager.getInstance().pushActivity(this);
    }

    private void initDatas() {
        //第一页在创建视图时自己开始动画
        fragments.add(new GuideFirstFragment());
        fragments.add(new GuideSecondFragment());
        fragments.add(new GuideThreeFragment());

        // A limit of 3 with three pages means no page is ever destroyed off-screen, so each
        // fragment keeps its animation state across swipes.
        viewPager.setOffscreenPageLimit(fragments.size());
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }

            @Override
            public int getCount() {
                return fragments.size();
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Read current before overwriting it. Swiping from page 0 to 1 stops fragment 0,
                // starts fragment 1, then sets current to 1.
                fragments.get(current).stopAnimation();
                fragments.get(position).startAnimation();
                current = position;
            }
        });
    }
}
