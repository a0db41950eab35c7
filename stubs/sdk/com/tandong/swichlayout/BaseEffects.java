// Stand-in for the SwitchLayout library's BaseEffects: interpolators for the switch animations.
package com.tandong.swichlayout;

import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

public class BaseEffects {

    public static Interpolator getLinearInterEffect() {
        return new LinearInterpolator();
    }
}
