/*
 * A round button view drawn by hand. onDraw fills a circle in the normal or the pressed colour,
 * chosen by the state that onTouchEvent sets on press and release, and centres the icon on top.
 * Colours and icon come from layout attributes, with the accent colour as the default, and the
 * setters replace them and redraw. show and hide change visibility with a 200 ms scale about the
 * centre.
 */
package com.zalmebex.schoolcar.view.shell.fab;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

import com.zalmebex.schoolcar.R;
import com.zalmebex.schoolcar.view.shell.uitools.resutils.color.ColorModifier;

/**
 * 圆形悬浮按钮：按下时换成按下的颜色，中间画一个图标，show/hide 带缩放动画
 * 布局属性：button_color、button_colorPressed（缺省为按钮色调暗）、image
 */
public class ActionButton extends View {

    public enum State {
        NORMAL, PRESSED
    }

    /**
     * Default size in dp, converted to pixels in onMeasure. resolveSize lets an exact or smaller
     * parent spec override it.
     */
    private static final int SIZE_DP = 56;

    private State state = State.NORMAL;

    private int buttonColor;

    private int buttonColorPressed;

    private Drawable image;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ActionButton(Context context) {
        this(context, null);
    }

    public ActionButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ActionButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ActionButton, defStyleAttr, 0);
        buttonColor = a.getColor(R.styleable.ActionButton_button_color, getResources().getColor(R.color.colorAccent));
        buttonColorPressed = a.getColor(R.styleable.ActionButton_button_colorPressed,
                ColorModifier.modifyExposure(buttonColor, 0.8f));
        image = a.getDrawable(R.styleable.ActionButton_image);
        a.recycle();
        // Being clickable makes the base onTouchEvent return true, so this view receives the
        // gesture up to ACTION_UP and the pressed colour gets cleared.
        setClickable(true);
    }

    State getState() {
        return state;
    }

    public void setButtonColor(int color) {
        buttonColor = color;
        invalidate();
    }

    public void setButtonColorPressed(int color) {
        buttonColorPressed = color;
        invalidate();
    }

    public void setImageResource(int resId) {
        image = getResources().getDrawable(resId);
        invalidate();
    }

    public boolean isHidden() {
        // True for both INVISIBLE and GONE.
        return getVisibility() != VISIBLE;
    }

    public void show() {
        // Always replays the grow animation, even when the button is already visible.
        setVisibility(VISIBLE);
        startAnimation(scale(0f, 1f));
    }

    public void hide() {
        if (getVisibility() == VISIBLE) {
            // 先设为不可见，动画期间父布局仍会画出正在缩小的按钮
            startAnimation(scale(1f, 0f));
            setVisibility(INVISIBLE);
        }
    }

    private Animation scale(float from, float to) {
        Animation animation = new ScaleAnimation(from, to, from, to,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(200);
        return animation;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only a clickable button changes colour; the event then goes to the base class, which
        // performs the click.
        if (isClickable()) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    state = State.PRESSED;
                    invalidate();
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    state = State.NORMAL;
                    invalidate();
                    break;
            }
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = (int) (SIZE_DP * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // The radius is half the smaller side, so a non-square view still gets a full circle.
        float radius = Math.min(cx, cy);
        paint.setColor(state == State.PRESSED ? buttonColorPressed : buttonColor);
        canvas.drawCircle(cx, cy, radius, paint);
        if (image != null) {
            // 图标最多占直径的一半，居中
            int half = (int) Math.min(radius / 2, Math.max(image.getIntrinsicWidth(), image.getIntrinsicHeight()) / 2f);
            // At 56 dp and density 2 the view is 112 px with radius 56, so half is capped at 28. A
            // 48 px icon gets half 24, a 48 px square. The bounds are square, so a non-square icon
            // is stretched to fit.
            image.setBounds((int) cx - half, (int) cy - half, (int) cx + half, (int) cy + half);
            image.draw(canvas);
        }
    }
}
