/*
 * A dialog with a title, a message and one confirm button, built on BaseDialog with dialog type 0.
 * Each setter returns the dialog so that calls can be chained.
 */
package com.zalmebex.schoolcar.view.colordialog;

import android.content.Context;
import android.view.View;

/**
 * 提示对话框: 标题, 内容, 一个按钮
 */
public class PromptDialog extends BaseDialog<PromptDialog> {

    public PromptDialog(Context context) {
        super(context);
        setDialogType(0);
    }

    public PromptDialog setTitleText(CharSequence text) {
        mTitleTv.setText(text);
        return this;
    }

    public PromptDialog setPositiveListener(CharSequence text, final OnPositiveListener listener) {
        setButton(mPositiveBtn, text, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The callback gets the dialog itself rather than the clicked view, so the
                // listener can read it or close it.
                listener.onClick(PromptDialog.this);
            }
        });
        return this;
    }

    public interface OnPositiveListener {
        void onClick(PromptDialog dialog);
    }
}
