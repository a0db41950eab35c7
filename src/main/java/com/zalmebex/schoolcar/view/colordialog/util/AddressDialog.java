/*
 * A dialog that asks the user to confirm the address where the car is needed. Its body is an
 * editable text field that shows a hint, and the confirm callback gets the dialog so the entered
 * text can be read through getEt_address.
 */
package com.zalmebex.schoolcar.view.colordialog.util;

import android.content.Context;
import android.view.View;
import android.widget.EditText;

import com.zalmebex.schoolcar.view.colordialog.BaseDialog;

/**
 * 确认用车地址, 可修改
 */
public class AddressDialog extends BaseDialog<AddressDialog> {

    private final EditText et_address;

    public AddressDialog(Context context) {
        super(context);
        mTitleTv.setText("请确认用车地址");
        et_address = new EditText(context);
        et_address.setHint("请输入用车地址");
        setBody(et_address);
    }

    /**
     * Only a hint is set, so a field the user never touched yields empty text.
     */
    public EditText getEt_address() {
        return et_address;
    }

    public AddressDialog setPositiveListener(CharSequence text, final OnPositiveListener listener) {
        setButton(mPositiveBtn, text, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(AddressDialog.this);
            }
        });
        return this;
    }

    public interface OnPositiveListener {
        void onClick(AddressDialog dialog);
    }
}
