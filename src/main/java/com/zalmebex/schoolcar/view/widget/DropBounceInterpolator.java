/*
 * Interpolator that maps animation progress to two parabolic bumps, a tall one and then one half
 * as high, with zero output between and after them.
 */
package com.zalmebex.schoolcar.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Interpolator;

public class DropBounceInterpolator implements Interpolator {

    public DropBounceInterpolator() {
    }

    public DropBounceInterpolator(Context context, AttributeSet attrs) {

    }

    @Override
    public float getInterpolation(float t) {
        // For t in [0, 0.25) the parabola rises from 0 to a peak of 0.6 at t = 0.125 and falls
        // back to 0. For t in [0.5, 0.75) it peaks at 0.3 at t = 0.625. At t = 0.5, for example,
        // the result is -19.2 * 0.015625 + 0.3 = 0.
        if (t < 0.25f) {
            return -38.4f * (float) Math.pow(t - 0.125, 2) + 0.6f;
        } else if (t >= 0.5 && t < 0.75) {
            return -19.2f * (float) Math.pow(t - 0.625, 2) + 0.3f;
        } else {
            return 0.0f;
        }
    }
}
