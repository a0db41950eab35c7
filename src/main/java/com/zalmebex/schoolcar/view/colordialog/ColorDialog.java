/*
 * A two-button dialog built on BaseDialog that starts with the info color. Its setters fill the
 * title, the main text and a smaller second line. Each button listener receives the dialog itself,
 * so it can dismiss or read it.
 */
package com.zalmebex.schoolcar.view.colordialog;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;

/**
 * 两个按钮的对话框: 标题, 内容, 第二行小字内容
 */
public class ColorDialog extends BaseDialog<ColorDialog> {

    public ColorDialog(Context context) {
        super(context);
        setDialogType(0);
    }

    @Override
    public void setTitle(CharSequence title) {
        mTitleTv.setText(title);
    }

    public void setContentText2(CharSequence text) {
        mContentTv2.setText(text);
        mContentTv2.setVisibility(View.VISIBLE);
    }

    public void setContentTv2Size(int size) {
        // The size is in scaled pixels, so it follows the user's font scale.
        mContentTv2.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
    }

    public ColorDialog setPositiveListener(CharSequence text, final OnPositiveListener listener) {
        setButton(mPositiveBtn, text, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(ColorDialog.this);
            }
        });
        return this;
    }

    public ColorDialog setNegativeListener(CharSequence text, final OnNegativeListener listener) {
        setButton(mNegativeBtn, text, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(ColorDialog.this);
            }
        });
        return this;
    }

    public interface OnPositiveListener {
        void onClick(ColorDialog dialog);
    }

    public interface OnNegativeListener {
        void onClick(ColorDialog dialog);
    }
}
