/*
 * Shows a tip view next to an anchor view, inside a full-screen translucent Dialog. The setters
 * only store options. show opens the dialog and waits for its first layout; relocate then places
 * the tip from the on-screen positions of the root and the anchor, and the optional show animation
 * plays. dismiss closes the dialog either directly or when the dismiss animation ends.
 */
package com.zalmebex.schoolcar.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

/**
 * 依附在输入框上下的提示框. 包着一个全屏透明的Dialog: 外部为 outsideColor, 提示框放在所依附控件的下方(gravity 1)或上方.
 */
public class EasyDialog {

    private static final int GRAVITY_BOTTOM = 1;

    private final Dialog dialog;
    private final FrameLayout rootLayout;   // 提示框以外的区域
    private final FrameLayout tipLayout;    // 提示框
    private final GradientDrawable background;
    private View attachedView;
    private int gravity = GRAVITY_BOTTOM;
    private boolean touchOutsideDismiss = true;
    private boolean matchParent = true;
    private int marginLeft, marginRight;
    private ObjectAnimator showAnimator, dismissAnimator;

    public EasyDialog(Context context) {
        dialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar);
        rootLayout = new FrameLayout(context);
        rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (touchOutsideDismiss) {
                    dismiss();
                }
            }
        });
        tipLayout = new FrameLayout(context);
        // Clickable, so taps on the tip are consumed there instead of reaching rootLayout and
        // dismissing the dialog.
        tipLayout.setClickable(true);
        background = new GradientDrawable();
        // Rounded corners of 4 dp, converted to pixels. setBackgroundColor fills this same
        // drawable.
        background.setCornerRadius(4 * context.getResources().getDisplayMetrics().density);
        tipLayout.setBackgroundDrawable(background);
        rootLayout.addView(tipLayout, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        dialog.setContentView(rootLayout);
    }

    public EasyDialog setLayout(View layout) {
        // A view can have only one parent, so it is detached from its old parent first; otherwise
        // addView would throw.
        if (layout.getParent() != null) {
            ((ViewGroup) layout.getParent()).removeView(layout);
        }
        tipLayout.removeAllViews();
        tipLayout.addView(layout);
        return this;
    }

    /** 1: 所依附控件的下方, 其它: 上方 */
    public EasyDialog setGravity(int gravity) {
        this.gravity = gravity;
        return this;
    }

    public EasyDialog setBackgroundColor(int color) {
        background.setColor(color);
        return this;
    }

    public EasyDialog setOutsideColor(int color) {
        rootLayout.setBackgroundColor(color);
        return this;
    }

    public EasyDialog setTouchOutsideDismiss(boolean touchOutsideDismiss) {
        this.touchOutsideDismiss = touchOutsideDismiss;
        return this;
    }

    /** true: 提示框与屏幕同宽(除去左右边距) */
    public EasyDialog setMatchParent(boolean matchParent) {
        this.matchParent = matchParent;
        return this;
    }

    public EasyDialog setMarginLeftAndRight(int left, int right) {
        marginLeft = left;
        marginRight = right;
        return this;
    }

    /** direction 0: 水平平移, 1: 竖直平移 */
    public EasyDialog setAnimationTranslationShow(int direction, int duration, float... values) {
        showAnimator = translation(direction, duration, values);
        return this;
    }

    public EasyDialog setAnimationTranslationDismiss(int direction, int duration, float... values) {
        dismissAnimator = translation(direction, duration, values);
        return this;
    }

    private ObjectAnimator translation(int direction, int duration, float... values) {
        // The animators move tipLayout, not the whole window. Any direction other than 0 means
        // vertical.
        return ObjectAnimator.ofFloat(tipLayout, direction == 0 ? "translationX" : "translationY", values)
                .setDuration(duration);
    }

    public EasyDialog setLocationByAttachedView(View attachedView) {
        this.attachedView = attachedView;
        return this;
    }

    public void show() {
        if (dialog.isShowing()) {
            return;
        }
        // Kept hidden until relocate has placed it, so it never appears at its default top-left
        // position.
        tipLayout.setVisibility(View.INVISIBLE);
        rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removed first so the listener runs only once, on the first layout after show.
                rootLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                relocate();
                if (showAnimator != null) {
                    showAnimator.start();
                }
            }
        });
        dialog.show();
    }

    /** 窗口排好后才知道它在屏幕上的位置, 这时把提示框移到所依附控件旁 */
    private void relocate() {
        int[] root = new int[2];
        rootLayout.getLocationOnScreen(root);
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) tipLayout.getLayoutParams();
        // Without an anchor, only the width and right margin change, so the tip keeps its previous
        // top and left margins, which are 0 on the first show.
        if (attachedView != null) {
            int[] anchor = new int[2];
            attachedView.getLocationOnScreen(anchor);
            // Positions are taken relative to the root, because the margins are measured from it.
            // Example: an anchor top at 300, a root top at 50 and an anchor height of 80 give a
            // top margin of 330 below the anchor; above it, the margin is 250 minus the tip's
            // measured height.
            lp.topMargin = gravity == GRAVITY_BOTTOM ? anchor[1] - root[1] + attachedView.getHeight()
                    : anchor[1] - root[1] - tipLayout.getHeight();
            // In match-parent mode the tip keeps the given side margins; otherwise its left edge
            // lines up with the anchor's.
            lp.leftMargin = matchParent ? marginLeft : anchor[0] - root[0];
        }
        lp.width = matchParent ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT;
        lp.rightMargin = matchParent ? marginRight : 0;
        tipLayout.setLayoutParams(lp);
        tipLayout.setVisibility(View.VISIBLE);
    }

    public void dismiss() {
        if (!dialog.isShowing()) {
            return;
        }
        if (dismissAnimator == null) {
            dialog.dismiss();
            return;
        }
        // Clears listeners left from an earlier dismiss, so repeated calls don't stack end
        // handlers.
        dismissAnimator.removeAllListeners();
        dismissAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Checked again because the dialog may have been closed some other way while the
                // animation ran.
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });
        dismissAnimator.start();
    }
}
