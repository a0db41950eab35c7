/*
 * Builds a Toast whose view is the inflated view_tips layout, with the text placed in tips_msg and
 * the toast centered on screen with no offset.
 */
package com.zalmebex.schoolcar.view;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.zalmebex.schoolcar.R;

/**
 * 自定义文本Toast
 */
public class MyToast extends Toast {

    public MyToast(Context context) {
        super(context);
    }

    public static MyToast makeTextToast(Context context, CharSequence text, int duration) {
        MyToast result = new MyToast(context);
        LayoutInflater inflate = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent, so the layout_ attributes on the layout's root element are not
        // applied.
        View v = inflate.inflate(R.layout.view_tips, null);
        TextView tv = (TextView) v.findViewById(R.id.tips_msg);
        tv.setText(text);
        result.setView(v);
        result.setGravity(Gravity.CENTER, 0, 0);
        result.setDuration(duration);
        return result;
    }
}
