/*
 * Builds custom toasts from the push_view_tips layout: one with a message and two labelled totals,
 * one with an icon and a message, and one with only an icon. Each factory inflates a fresh view,
 * makes visible only the parts it fills, centres the toast and sets its duration. It then returns
 * the toast unshown, so the caller must call show().
 */
package com.zalmebex.schoolcar.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalmebex.schoolcar.R;

/**
 * Toast拓展类
 *
 */
public class PushToast extends Toast {

    public PushToast(Context context) {
        super(context);
    }

    /**
     * 文本显示toast
     *
     * @param context 上下文
     * @param text 信息
     * @param dong 累计用车时间
     * @param dongci 累计用车费用
     * @param type 显示时长
     * @return
     */
    public static PushToast makeTextToast(Context context, CharSequence text,
                                          CharSequence dong, CharSequence dongci, int type) {
        // Each call makes a new toast and a new view, so nothing is shared between toasts.
        PushToast result = new PushToast(context);
        LayoutInflater inflate = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent, so the layout's root params are not applied against a
        // container.
        View v = inflate.inflate(R.layout.push_view_tips, null);
        TextView tv = (TextView) v.findViewById(R.id.tips_msg);
        // Set visible explicitly so this part shows whatever visibility the layout gives it.
        tv.setVisibility(View.VISIBLE);
        tv.setText(text);
        TextView tvdong = (TextView) v.findViewById(R.id.tips_yongshi);
        tvdong.setVisibility(View.VISIBLE);
        // Only the value is passed in and the label is added here, so passing "2小时" shows "累计用车时间
        // : 2小时".
        tvdong.setText("累计用车时间 : "+dong);
        TextView tvdongci = (TextView) v.findViewById(R.id.tips_money);
        tvdongci.setVisibility(View.VISIBLE);
        // The unit 元 is appended after the value, so "15" shows as "累计用车费用 : 15元".
        tvdongci.setText("累计用车费用 : "+dongci+"元");
        result.setView(v);
        result.setGravity(Gravity.CENTER, 0, 0);
        // type is used as the duration, typically Toast.LENGTH_SHORT or Toast.LENGTH_LONG.
        result.setDuration(type);
        return result;
    }

    /**
     *
     * 文本加图片显示
     * @param context  上下文
     * @param drawable       图片
     * @param text       文本
     * @param duration 显示时长
     * @return
     */
    public static PushToast makeImgAndTextToast(Context context,
                                                Drawable drawable, CharSequence text, int duration) {
        PushToast result = new PushToast(context);
        LayoutInflater inflate = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflate.inflate(R.layout.push_view_tips, null);
        ImageView tv_icon = (ImageView) v.findViewById(R.id.tips_icon);
        // Set as the background rather than the image source, so the drawable stretches to the
        // icon view's bounds.
        tv_icon.setBackgroundDrawable(drawable);
        tv_icon.setVisibility(View.VISIBLE);
        TextView tv_text = (TextView) v.findViewById(R.id.tips_msg);
        tv_text.setText(text);
        tv_text.setVisibility(View.VISIBLE);
        result.setView(v);
        result.setGravity(Gravity.CENTER, 0, 0);
        result.setDuration(duration);
        return result;
    }

    /**
     * 图片显示
     *
     * @param context 　上下文
     * @param drawable 　图片
     * @param duration 　显示时长
     * @return
     */
    public static PushToast makeImgToast(Context context, Drawable drawable,
                                         int duration) {
        PushToast result = new PushToast(context);
        LayoutInflater inflate = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflate.inflate(R.layout.push_view_tips, null);
        // Only the icon is made visible; the message view keeps whatever visibility the layout
        // gives it.
        ImageView tv_icon = (ImageView) v.findViewById(R.id.tips_icon);
        tv_icon.setBackgroundDrawable(drawable);
        tv_icon.setVisibility(View.VISIBLE);
        result.setView(v);
        result.setGravity(Gravity.CENTER, 0, 0);
        result.setDuration(duration);
        return result;
    }
}
