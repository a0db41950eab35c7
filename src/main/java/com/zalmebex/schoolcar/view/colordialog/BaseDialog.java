/*
 * Base of a family of dialogs that share one inflated layout: a colored title bar, up to two text
 * lines, a free body area and two buttons. Subclasses fill these through the protected views and
 * through setBody and setButton. The self type D lets the chained setters return the subclass.
 * When enabled, onStart plays a short pop-in animation.
 */
package com.zalmebex.schoolcar.view.colordialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zalmebex.schoolcar.R;

/**
 * 彩色头部的对话框: 头部标题(颜色随类型), 内容, 可放其它控件的主体, 按钮.
 * PromptDialog, ColorDialog, PayDialog, TimeListDialog, AddressDialog 都由它而来.
 */
public abstract class BaseDialog<D extends BaseDialog<D>> extends Dialog {

    /** 类型: 0 信息, 1 帮助, 2 错误, 3 成功, 4 警告 */
    private static final int[] TYPE_COLORS = {R.color.dialog_type_info, R.color.dialog_type_help,
            R.color.dialog_type_wrong, R.color.dialog_type_success, R.color.dialog_type_warning};

    /**
     * Root of the inflated layout; the pop-in animation runs on it.
     */
    private final View mDialogView;
    protected final TextView mTitleTv;
    protected final TextView mContentTv;
    protected final TextView mContentTv2;
    protected final Button mPositiveBtn;
    protected final Button mNegativeBtn;
    private final FrameLayout mBody;
    private boolean mAnimationEnable;

    protected BaseDialog(Context context) {
        super(context, R.style.color_dialog);
        mDialogView = LayoutInflater.from(context).inflate(R.layout.dialog_color, null);
        setContentView(mDialogView);
        mTitleTv = (TextView) mDialogView.findViewById(R.id.tv_dialog_title);
        mContentTv = (TextView) mDialogView.findViewById(R.id.tv_dialog_text);
        mContentTv2 = (TextView) mDialogView.findViewById(R.id.tv_dialog_text2);
        mBody = (FrameLayout) mDialogView.findViewById(R.id.fl_dialog_body);
        mPositiveBtn = (Button) mDialogView.findViewById(R.id.btn_dialog_positive);
        mNegativeBtn = (Button) mDialogView.findViewById(R.id.btn_dialog_negative);
    }

    @SuppressWarnings("unchecked")
    private D self() {
        // The unchecked cast holds as long as each subclass passes itself as D, as ColorDialog and
        // PayDialog do.
        return (D) this;
    }

    public D setDialogType(int type) {
        // type indexes TYPE_COLORS, so only 0 to 4 are valid; any other value throws
        // ArrayIndexOutOfBoundsException. Only the background of the title bar changes.
        mTitleTv.setBackgroundColor(getContext().getResources().getColor(TYPE_COLORS[type]));
        return self();
    }

    public D setAnimationEnable(boolean enable) {
        mAnimationEnable = enable;
        return self();
    }

    public D setContentText(CharSequence text) {
        mContentTv.setText(text);
        mContentTv.setVisibility(View.VISIBLE);
        return self();
    }

    /** 主体区域放入控件(评分条, 列表, 输入框) */
    protected void setBody(View view) {
        // Views are added on top of any already in the body, since a FrameLayout stacks its
        // children.
        mBody.addView(view);
    }

    protected void setButton(Button button, CharSequence text, View.OnClickListener listener) {
        button.setText(text);
        button.setOnClickListener(listener);
        // A click does not dismiss the dialog unless the listener does so.
        button.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (mAnimationEnable) {
            // 弹出时由小变大, 渐显
            AnimationSet set = new AnimationSet(true);
            // Scales from 60% to full size around the view's center while fading in, over 250 ms.
            // It runs on every start, not only the first show.
            set.addAnimation(new ScaleAnimation(0.6f, 1f, 0.6f, 1f,
                    Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f));
            set.addAnimation(new AlphaAnimation(0f, 1f));
            set.setDuration(250);
            mDialogView.startAnimation(set);
        }
    }
}
