// Stand-in for the SwitchLayout library's SwitchLayout: slides the activity's content view in from
// the left; with isEnd the activity is finished when the slide is over.
package com.tandong.swichlayout;

import android.app.Activity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.TranslateAnimation;

public class SwitchLayout {
    private static final long DURATION = 500;

    public static void getSlideFromLeft(final Activity activity, boolean isEnd, Interpolator interpolator) {
        View content = activity.findViewById(android.R.id.content);
        if (content == null) {
            return;
        }
        TranslateAnimation slide = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, -1f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f);
        slide.setDuration(DURATION);
        if (interpolator != null) {
            slide.setInterpolator(interpolator);
        }
        if (isEnd) {
            slide.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    activity.finish();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
        }
        content.startAnimation(slide);
    }
}
