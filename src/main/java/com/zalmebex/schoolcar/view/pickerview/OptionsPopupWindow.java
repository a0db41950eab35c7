/*
 * A full-width popup that holds one WheelView and two buttons. setPicker gives the wheel its items
 * and setSelectOptions moves it. onClick reports the wheel's position only for the submit button,
 * and both buttons dismiss the popup.
 */
package com.zalmebex.schoolcar.view.pickerview;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.zalmebex.schoolcar.R;
import com.zalmebex.schoolcar.view.pickerview.lib.WheelAdapter;
import com.zalmebex.schoolcar.view.pickerview.lib.WheelView;

import java.util.ArrayList;

/**
 * 从底部弹出的单列选项选择器: 滚轮选中一项, 点"确定"把它的位置交给监听
 */
public class OptionsPopupWindow extends PopupWindow implements View.OnClickListener {

    private final WheelView wheel;
    private OnOptionsSelectListener optionsSelectListener;

    public OptionsPopupWindow(Context context) {
        super(context);
        View view = LayoutInflater.from(context).inflate(R.layout.pw_options, null);
        wheel = (WheelView) view.findViewById(R.id.options_wheel);
        view.findViewById(R.id.options_submit).setOnClickListener(this);
        view.findViewById(R.id.options_cancel).setOnClickListener(this);
        setContentView(view);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable so that the popup receives key events such as Back.
        setFocusable(true);
        // Colour 0 is fully transparent, so the popup has a background without drawing one.
        setBackgroundDrawable(new ColorDrawable(0));
    }

    public void setPicker(final ArrayList<String> items) {
        // The adapter holds the list itself, so later changes to the list reach the wheel.
        wheel.setAdapter(new WheelAdapter() {
            @Override
            public int getItemsCount() {
                return items.size();
            }

            @Override
            public String getItem(int index) {
                return items.get(index);
            }

            @Override
            public int getMaximumLength() {
                // Length of the longest item in characters; WheelView multiplies it by the text
                // size to estimate its width. An empty list gives 0.
                int max = 0;
                for (String item : items) {
                    max = Math.max(max, item.length());
                }
                return max;
            }
        });
    }

    /**
     * Call this after setPicker, because setting an adapter resets the wheel to item 0.
     * Out-of-range indexes are clamped.
     */
    public void setSelectOptions(int option1) {
        wheel.setCurrentItem(option1);
    }

    public void setOnoptionsSelectListener(OnOptionsSelectListener optionsSelectListener) {
        this.optionsSelectListener = optionsSelectListener;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.options_submit && optionsSelectListener != null) {
            // 只有一列, 后两级的位置为0
            optionsSelectListener.onOptionsSelect(wheel.getCurrentItem(), 0, 0);
        }
        dismiss();
    }

    public interface OnOptionsSelectListener {
        void onOptionsSelect(int options1, int option2, int options3);
    }
}
