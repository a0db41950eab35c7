/*
 * Checks that a slow upward drag of two rows on the options wheel, followed by the confirm button,
 * hands index 2 to the listener and closes the popup.
 */
package com.zalmebex.schoolcar.view.pickerview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;

import com.zalmebex.schoolcar.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class OptionsPopupWindowTest {

    @Test
    public void dragTwoRowsUpThenConfirmHandsBackThatIndex() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        OptionsPopupWindow pw = new OptionsPopupWindow(activity);
        pw.setPicker(new ArrayList<String>(Arrays.asList("北京大学", "清华大学", "复旦大学", "浙江大学")));
        // The wheel starts at index 0, so moving up two rows should land on index 2.
        pw.setSelectOptions(0);
        final int[] chosen = {-1};
        pw.setOnoptionsSelectListener(new OptionsPopupWindow.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3) {
                chosen[0] = options1;
            }
        });
        pw.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();

        View wheel = pw.getContentView().findViewById(R.id.options_wheel);
        // The test treats one fifth of the wheel's height as one row; if the wheel shows a
        // different number of rows, this value and the expected index shift with it.
        int row = wheel.getHeight() / 5;
        // slow drag (no fling): finger moves up by two rows
        long t = SystemClock.uptimeMillis();
        float y = wheel.getHeight() / 2f;
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, y, 0));
        // The steps are a second apart, so the release has almost no speed and no fling scrolls
        // extra rows.
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_MOVE, 50, y - row, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_MOVE, 50, y - 2 * row, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 3000, MotionEvent.ACTION_UP, 50, y - 2 * row, 0));

        pw.getContentView().findViewById(R.id.options_submit).performClick();
        // Only options1 is recorded, because a single list fills only the first wheel.
        assertEquals(2, chosen[0]);
        assertFalse(pw.isShowing());
    }
}
