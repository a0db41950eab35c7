/*
 * Base class for the parts that draw an ActionButton effect. Subclasses paint in draw and can use
 * isPressed to find out whether the button is currently PRESSED.
 */
package com.zalmebex.schoolcar.view.shell.fab;

import android.graphics.Canvas;

abstract class EffectDrawer {

    private ActionButton actionButton;

    EffectDrawer(final ActionButton actionButton) {
        this.actionButton = actionButton;
    }

    ActionButton getActionButton() {
        return actionButton;
    }
    abstract void draw(Canvas canvas);

    boolean isPressed() {
        return actionButton.getState() == ActionButton.State.PRESSED;
    }

}
