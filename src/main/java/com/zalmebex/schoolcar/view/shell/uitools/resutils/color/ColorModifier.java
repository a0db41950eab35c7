package com.zalmebex.schoolcar.view.shell.uitools.resutils.color;

import android.graphics.Color;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ColorModifier {

    private static final Logger LOGGER = LoggerFactory.getLogger(ColorModifier.class);

    private ColorModifier() {

    }

    /**
     * Modify exposure of the specified <code>color</code> according to <code>factor</code>.
     *
     * @param color  color to modify
     * @param factor modifying factor
     * @return modified color
     */
    public static int modifyExposure(final int color, final float factor) {
        // Negative factors fall back to 1, which leaves the color's value unchanged.
        final float usedFactor = factor >= 0 ? factor : 1;
        LOGGER.trace("Changing color exposure with factor: {}", usedFactor);

        final float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        // Only the HSV value is scaled: factor 0.5 turns value 0.8 into 0.4. HSVToColor returns a
        // fully opaque color, so alpha is lost.
        hsv[2] *= usedFactor;
        return Color.HSVToColor(hsv);
    }

}
