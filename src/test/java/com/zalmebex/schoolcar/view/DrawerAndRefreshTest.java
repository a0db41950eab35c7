/*
 * Drives two custom views with synthetic touches inside a plain FragmentActivity under Robolectric
 * and checks their state after each gesture. The drawer test builds content plus a 200-pixel menu
 * and hooks up a menu fragment that counts callbacks. It then checks that a toggle, a tap beside
 * the menu and a drag from the edge each leave the menu open or closed with matching counts. The
 * refresh test pulls a WaveSwipeRefreshLayout a short way, a long way, and again while it is
 * refreshing, and counts how often its listener fires. Between steps, idle moves app time on so
 * the checks read settled animations.
 */
package com.zalmebex.schoolcar.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zalmebex.schoolcar.view.flowingdrawer_core.FlowingView;
import com.zalmebex.schoolcar.view.flowingdrawer_core.LeftDrawerLayout;
import com.zalmebex.schoolcar.view.flowingdrawer_core.MenuFragment;
import com.zalmebex.schoolcar.view.widget.WaveSwipeRefreshLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * 首页左侧抽屉的开关，及车主界面的下拉刷新
 */
@RunWith(RobolectricTestRunner.class)
public class DrawerAndRefreshTest {

    /**
     * Menu fragment that only counts the open and close callbacks the drawer sends, so each
     * gesture can be checked as a number.
     */
    public static class Menu extends MenuFragment {
        /**
         * Both counts start at zero in each test because each test makes its own Menu.
         */
        int opened, closed;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // The fragment's view is whatever setupReveal returns for a bare TextView; the test
            // reads only the counts, never the menu's content.
            return setupReveal(new TextView(getActivity()));
        }

        @Override
        public void onOpenMenu() {
            opened++;
        }

        @Override
        public void onCloseMenu() {
            closed++;
        }
    }

    /**
     * A fresh, fully set-up activity for each test, built in setUp, so views and fragments never
     * carry over between tests.
     */
    private FragmentActivity activity;

    @Before
    public void setUp() {
        activity = Robolectric.setupActivity(FragmentActivity.class);
    }

    /**
     * Moves the main looper's clock on by two seconds, running posted frames and delayed tasks, so
     * the checks that follow see the end of an animation rather than a frame in the middle.
     */
    private void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /**
     * Each call builds its own MotionEvent with downTime equal to eventTime and no meta state, and
     * recycles it once dispatchTouchEvent returns.
     */
    private void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void toggleOpensTheMenuAndATapBesideItClosesIt() {
        // 与 MainActivity 的布局同构：内容在前，菜单（背景 + 菜单 Fragment 的容器）在后
        LeftDrawerLayout drawer = new LeftDrawerLayout(activity);
        drawer.addView(new View(activity));
        FrameLayout menuView = new FrameLayout(activity);
        FlowingView flowing = new FlowingView(activity);
        menuView.addView(flowing);
        FrameLayout container = new FrameLayout(activity);
        // The container needs an id so the fragment transaction can place the menu into it.
        container.setId(View.generateViewId());
        menuView.addView(container);
        // The later checks depend on this 200-pixel width: when closed, the menu sits at
        // translationX -200, one full width to the left; x 250 is beside it; and a drag to 160
        // covers 80 percent of it.
        drawer.addView(menuView, new ViewGroup.MarginLayoutParams(200, ViewGroup.LayoutParams.MATCH_PARENT));
        activity.setContentView(drawer);
        Menu menu = new Menu();
        // commitNow runs the transaction at once, so the fragment is already added when it is
        // passed to setMenuFragment below.
        activity.getSupportFragmentManager().beginTransaction().add(container.getId(), menu).commitNow();
        drawer.setFluidView(flowing);
        drawer.setMenuFragment(menu);
        idle();
        assertEquals(View.INVISIBLE, menuView.getVisibility());

        drawer.toggle();
        idle();
        assertTrue(drawer.isShownMenu());
        assertEquals(View.VISIBLE, menuView.getVisibility());
        assertEquals(0f, menuView.getTranslationX(), 0.01f);
        assertEquals(1, menu.opened);

        // 点在菜单右侧的内容上：只关抽屉，内容收不到这次点击
        touch(drawer, MotionEvent.ACTION_DOWN, 250, 100);
        touch(drawer, MotionEvent.ACTION_UP, 250, 100);
        // Checked before idling: isShownMenu and onCloseMenu change at once, while hiding the menu
        // and sliding it to -200 happen only after the looper runs.
        assertFalse(drawer.isShownMenu());
        assertEquals(1, menu.closed);
        idle();
        assertEquals(View.INVISIBLE, menuView.getVisibility());
        assertEquals(-200f, menuView.getTranslationX(), 0.01f);

        // 从左边缘拖出过半后松手：抽屉打开
        touch(drawer, MotionEvent.ACTION_DOWN, 5, 100);
        // The down point at x 5 is at the left edge, and the finger moves to 40 and then to 160,
        // well past half of the 200-pixel menu.
        touch(drawer, MotionEvent.ACTION_MOVE, 40, 100);
        touch(drawer, MotionEvent.ACTION_MOVE, 160, 100);
        touch(drawer, MotionEvent.ACTION_UP, 160, 100);
        idle();
        assertTrue(drawer.isShownMenu());
        // The count is 2 because the same Menu also counted the toggle earlier in this test.
        assertEquals(2, menu.opened);
    }

    @Test
    public void pullingFarEnoughAtTheTopRefreshesOnce() {
        // An empty ListView cannot scroll, so every pull below starts from the list's top.
        WaveSwipeRefreshLayout swipe = new WaveSwipeRefreshLayout(activity);
        swipe.addView(new ListView(activity));
        activity.setContentView(swipe);
        // A one-element array lets the anonymous listener raise a count that the test can read.
        final int[] refreshes = {0};
        swipe.setOnRefreshListener(new WaveSwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshes[0]++;
            }
        });
        idle();

        // 拉得太短：弹回，不刷新
        touch(swipe, MotionEvent.ACTION_DOWN, 100, 10);
        // A 50-pixel pull, from y 10 to y 60, is too short, so the release makes no refresh.
        touch(swipe, MotionEvent.ACTION_MOVE, 100, 60);
        touch(swipe, MotionEvent.ACTION_UP, 100, 60);
        assertEquals(0, refreshes[0]);

        touch(swipe, MotionEvent.ACTION_DOWN, 100, 10);
        // Two moves take the finger to y 400, which is 390 pixels below the down point, so the
        // release fires onRefresh once and leaves the layout refreshing.
        touch(swipe, MotionEvent.ACTION_MOVE, 100, 100);
        touch(swipe, MotionEvent.ACTION_MOVE, 100, 400);
        touch(swipe, MotionEvent.ACTION_UP, 100, 400);
        assertEquals(1, refreshes[0]);
        assertTrue(swipe.isRefreshing());

        // 刷新中再拉不会重复请求；结束后可以再拉
        touch(swipe, MotionEvent.ACTION_DOWN, 100, 10);
        touch(swipe, MotionEvent.ACTION_MOVE, 100, 400);
        touch(swipe, MotionEvent.ACTION_UP, 100, 400);
        assertEquals(1, refreshes[0]);
        // Ending the refresh is up to the caller: setRefreshing(false) followed by idling brings
        // the layout back to rest.
        swipe.setRefreshing(false);
        idle();
        assertFalse(swipe.isRefreshing());
    }
}
