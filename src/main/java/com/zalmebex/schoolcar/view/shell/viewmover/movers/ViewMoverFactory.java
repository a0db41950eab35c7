/*
 * Picks how a view gets moved, based on the API level, and logs which mover it picked.
 */
package com.zalmebex.schoolcar.view.shell.viewmover.movers;

import android.os.Build;
import android.view.View;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class ViewMoverFactory {

    private static final Logger LOGGER = LoggerFactory.getLogger(ViewMoverFactory.class);

    public static ViewMover createInstance(final View view) {
        ViewMover viewMover;
        // Position movers serve Jelly Bean and later, except KitKat: SDK 19 gets MarginViewMover,
        // and SDK 21 gets PositionViewMover.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && Build.VERSION.SDK_INT != Build.VERSION_CODES.KITKAT) {
            viewMover = new PositionViewMover(view);
        } else {
            viewMover = new MarginViewMover(view);
        }
        LOGGER.trace("Build version code is: {}. {} will be returned", Build.VERSION.SDK_INT, viewMover.getClass().getSimpleName());
        return viewMover;
    }
}
