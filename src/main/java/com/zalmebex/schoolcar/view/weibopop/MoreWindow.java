/*
 * Bottom popup offering album, camera and cancel choices. The constructor sets no content, so
 * callers must call init before showMoreWindow places the popup at the bottom of the anchor's
 * window. A tap on any choice first dismisses the popup, then forwards photo or camera taps to the
 * registered listener; cancel only closes it. destroy closes a showing popup and drops the
 * listener.
 */
package com.zalmebex.schoolcar.view.weibopop;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.zalmebex.schoolcar.R;

/**
 * 从底部弹出的选择框: 相册 / 拍照 / 取消
 */
public class MoreWindow extends PopupWindow implements View.OnClickListener {

    private final Activity mContext;
    private OnClickLister lis;

    public MoreWindow(Activity context) {
        super(context);
        mContext = context;
    }

    public void init() {
        View view = LayoutInflater.from(mContext).inflate(R.layout.more_window, null);
        view.findViewById(R.id.more_window_photo).setOnClickListener(this);
        view.findViewById(R.id.more_window_camera).setOnClickListener(this);
        view.findViewById(R.id.more_window_cancel).setOnClickListener(this);
        setContentView(view);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        // Sets a transparent background, color 0. PopupWindow needs a background drawable for
        // outside touches to close it on older platform versions.
        setBackgroundDrawable(new ColorDrawable(0));
    }

    public void setLis(OnClickLister lis) {
        this.lis = lis;
    }

    /**
     * @param anchor       所在界面的任一控件
     * @param bottomMargin 离屏幕底部的距离
     */
    public void showMoreWindow(View anchor, int bottomMargin) {
        showAtLocation(anchor, Gravity.BOTTOM, 0, bottomMargin);
    }

    @Override
    public void onClick(View v) {
        // Dismissing before the null check means cancel, or any tap made while no listener is set,
        // still closes the window.
        dismiss();
        if (lis == null) {
            return;
        }
        if (v.getId() == R.id.more_window_photo) {
            lis.onPhotoClick(v);
        } else if (v.getId() == R.id.more_window_camera) {
            lis.onCameraClick(v);
        }
    }

    public void destroy() {
        if (isShowing()) {
            dismiss();
        }
        lis = null;
    }

    public interface OnClickLister {
        void onPhotoClick(View v);

        void onCameraClick(View v);
    }
}
