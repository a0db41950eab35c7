/*
 * Runs the countdown on a verification-code button. Each tick disables it, greys its background
 * and shows the seconds left, and finishing re-enables it with its usual color and label. Set the
 * view before start; views that are not a FancyButton are left untouched.
 */
package com.zalmebex.schoolcar.utils;

import android.os.CountDownTimer;
import android.view.View;

import com.zalmebex.schoolcar.R;
import com.zalmebex.schoolcar.app.BaseApplication;

import mehdi.sakout.fancybuttons.FancyButton;

/**
 * 单词验证码CountDownTimer
 */
public class AuthTimer extends CountDownTimer {

	/**
	 * Counts on its own rather than from millisUntilFinished; it is decremented before each
	 * display, so the first tick shows 59, and it is reset to 60 on finish so the timer can run
	 * again.
	 */
	private int number=60;
	private View mView;
	public AuthTimer(long millisInFuture, long countDownInterval) {
		super(millisInFuture, countDownInterval);
	}
	
	public View getmView() {
		return mView;
	}
	public void setmView(View mView) {
		this.mView = mView;
	}
	@Override
	public void onTick(long millisUntilFinished) {
			if(mView instanceof FancyButton){
				number--;
				((FancyButton) mView).setEnabled(false);
				((FancyButton) mView).setBackgroundColor(BaseApplication.mContext.getResources().getColor(R.color.fancybutton_nochick_bg));
				((FancyButton) mView).setText(number + "秒");
			}
	}
	@Override
	public void onFinish() {
		if(mView instanceof FancyButton){
			number=60;
			((FancyButton) mView).setEnabled(true);
			((FancyButton) mView).setBackgroundColor(BaseApplication.mContext.getResources().getColor(R.color.bg_color));
			((FancyButton) mView).setText("验证码");
		}
	}

}
