/*
 * Robolectric tests of the custom UIButton and of row deletion in WaveListAdapter, run with native
 * graphics so drawing into a Bitmap gives real pixels. Each test gets a fresh FragmentActivity,
 * and idle advances the main looper so layout and posted animation finish before the checks. The
 * button tests cover re-measuring after setText, measuring with a shape drawable as left icon, and
 * a cancelled touch undoing the pressed colour. The list test deletes a row and checks that the
 * remaining rows are visible and have height.
 */
package com.zalmebex.schoolcar.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.zalmebex.schoolcar.R;
import com.zalmebex.schoolcar.adapter.WaveListAdapter;
import com.zalmebex.schoolcar.model.LeaseCar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * 自绘按钮 UIButton，及车主待接订单列表的收缩删除
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ButtonAndListTest {

    private FragmentActivity activity;

    @Before
    public void setUp() {
        activity = Robolectric.setupActivity(FragmentActivity.class);
    }

    private void idle() {
        // One second of looper time lets layout passes and posted or animated work, such as the
        // row collapse, run to completion.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static void touch(View view, int action) {
        long now = SystemClock.uptimeMillis();
        // Builds a single-pointer event at (2, 2), inside the button, with equal down and event
        // times and no meta state.
        MotionEvent event = MotionEvent.obtain(now, now, action, 2, 2, 0);
        view.dispatchTouchEvent(event);
        // The event was obtained from MotionEvent's pool, so it is returned once dispatched.
        event.recycle();
    }

    /** The colour the button draws just inside its left edge, half way down. */
    private static int background(UIButton button) {
        Bitmap bitmap = Bitmap.createBitmap(button.getWidth(), button.getHeight(), Bitmap.Config.ARGB_8888);
        button.draw(new Canvas(bitmap));
        // x = 4 at half the height keeps the sample inside the background, clear of the top and
        // bottom edges.
        return bitmap.getPixel(4, button.getHeight() / 2);
    }

    @Test
    public void aButtonMadeInCodeTakesTheWidthOfItsNewText() {
        UIButton button = new UIButton(activity);
        FrameLayout frame = new FrameLayout(activity);
        // WRAP_CONTENT lets the width follow the text, so a change appears only if setText leads
        // to a new measure.
        frame.addView(button, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        activity.setContentView(frame);
        idle();
        // The width with no text is the baseline the new text's width must exceed.
        int empty = button.getWidth();

        button.setText("确认支付");
        idle();
        assertTrue(button.getWidth() > empty);
    }

    @Test
    public void aShapeIconDoesNotStopTheButtonBeingMeasured() {
        UIButton button = new UIButton(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.text, "充值").addAttribute(R.attr.drawable_normal_left, "@drawable/kuang").build());
        // UNSPECIFIED on both axes lets the button take whatever size its text and icon ask for. A
        // positive width shows that the drawable did not break measuring.
        button.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        assertTrue(button.getMeasuredWidth() > 0);
    }

    @Test
    public void aCancelledTouchRestoresTheNormalLook() {
        UIButton button = new UIButton(activity, Robolectric.buildAttributeSet().addAttribute(R.attr.text, "登录")
                .addAttribute(R.attr.background_normal_color, "#ffffffff").addAttribute(R.attr.background_pressed_color, "#ffff0000").build());
        activity.setContentView(button);
        idle();

        touch(button, MotionEvent.ACTION_DOWN);
        // "#ffff0000" equals Color.RED and "#ffffffff" equals Color.WHITE, so these assertions
        // compare the pressed and normal colours directly.
        assertEquals(Color.RED, background(button));
        // 外层滚动的父视图拦下这次触摸
        touch(button, MotionEvent.ACTION_CANCEL);
        assertEquals(Color.WHITE, background(button));
    }

    @Test
    public void aRowShownAfterACollapsedRowIsDeletedIsVisible() {
        List<LeaseCar> cars = new ArrayList<>();
        for (String add : new String[] {"南湖1栋", "南湖2栋", "南湖3栋"}) {
            LeaseCar car = new LeaseCar();
            car.setAdd(add);
            car.setTime("10分钟");
            cars.add(car);
        }
        ListView list = new ListView(activity);
        WaveListAdapter adapter = new WaveListAdapter(activity, cars);
        list.setAdapter(adapter);
        activity.setContentView(list);
        idle();

        // Deletes the first row at position 0. Once the collapse has run, the ListView should hold
        // the two remaining rows.
        adapter.deletePattern(list.getChildAt(0), 0);
        idle();
        assertEquals(2, list.getChildCount());
        // A recycled view of the collapsed row could keep a zero height or a hidden state, so
        // every remaining row is checked for both.
        for (int i = 0; i < list.getChildCount(); i++) {
            assertEquals(View.VISIBLE, list.getChildAt(i).getVisibility());
            assertTrue(list.getChildAt(i).getHeight() > 0);
        }
    }
}
