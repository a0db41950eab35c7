/*
 * End-of-trip dialog with a fixed title, a RatingBar centered in the body and one positive button.
 * The button's listener receives the dialog, from which the caller can read or watch the rating
 * through getRatingbar.
 */
package com.zalmebex.schoolcar.view.colordialog;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.zalmebex.schoolcar.view.RatingBar;

/**
 * 行程结束: 用时与租金, 给车主评分, 支付
 */
public class PayDialog extends BaseDialog<PayDialog> {

    private final RatingBar mRatingBar;

    public PayDialog(Context context) {
        super(context);
        mTitleTv.setText("行程结束,请评分");
        // Built from code with no attributes, so the bar is clickable and the user can tap a
        // rating.
        mRatingBar = new RatingBar(context);
        mRatingBar.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        setBody(mRatingBar);
    }

    public PayDialog setRatingStar(float star) {
        // RatingBar.setStar rounds the shown rating to half stars. Only the display changes; the
        // rating-change listener is not called.
        mRatingBar.setStar(star);
        return this;
    }

    public RatingBar getRatingbar() {
        return mRatingBar;
    }

    public PayDialog setPositiveListener(CharSequence text, final OnPositiveListener listener) {
        setButton(mPositiveBtn, text, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(PayDialog.this);
            }
        });
        return this;
    }

    public interface OnPositiveListener {
        void onClick(PayDialog dialog);
    }
}
