/*
 * Shows the last guide page. After 500 ms guide_jump_from_top plays on img_top, then guide_jump
 * plays on img_buttom, and when that ends the same jump plays once more; each step is gated on the
 * shared started flag that stopAnimation clears. The experience button ends the guide: it records
 * in shared preferences that the guide was seen, opens ChoiceActivity and ends the hosting
 * activity through ScreenManager. The button is wired in onCreateView and works whether or not the
 * animation has run.
 */
package com.zalmebex.schoolcar.frag;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.zalmebex.schoolcar.R;
import com.zalmebex.schoolcar.app.BaseApplication;
import com.zalmebex.schoolcar.ui.ChoiceActivity;
import com.zalmebex.schoolcar.utils.ScreenManager;

import mehdi.sakout.fancybuttons.FancyButton;

public class GuideThreeFragment extends LauncherBaseFragment{
	private ImageView img_top;
	private ImageView img_buttom;
	private FancyButton experience;
	private boolean started;
	private Animation topAnimation;
	private Animation buttomAnimation;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View rooView = inflater.inflate(R.layout.fragment_guide_three, null);
		img_top = (ImageView) rooView.findViewById(R.id.img_top);
		img_buttom = (ImageView) rooView.findViewById(R.id.img_buttom);
		experience = (FancyButton) rooView.findViewById(R.id.experience);
		img_top.setVisibility(View.INVISIBLE);
		img_buttom.setVisibility(View.INVISIBLE);
		initclick();
		return rooView;
	}

	private void initclick() {
		experience.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The flag is written before leaving, so it is stored even though the activity
				// ends right after; ChoiceActivity is started before the host is ended.
				setGuided();
				startActivity(new Intent(getActivity(),ChoiceActivity.class));
				ScreenManager.getInstance().endActivity(getActivity());
			}
		});
	}

	//再次启动将不再显示引导页
	private void setGuided(){
		// Uses the application context from BaseApplication, so the write does not depend on this
		// fragment still being attached.
		SharedPreferences preferences = BaseApplication.mContext.getSharedPreferences("first_pref", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean("isFirstIn", false);
		// commit writes synchronously and returns only after the value is stored, before the next
		// activity starts.
		editor.commit();
	}

	/**
	 * 停止动画
	 */
	@Override
	public void stopAnimation() {
		this.started = false;
		img_top.setVisibility(View.INVISIBLE);
		img_buttom.setVisibility(View.INVISIBLE);
		img_top.clearAnimation();
		img_buttom.clearAnimation();
	}

	/**
	 * 开始动画
	 */
	@Override
	public void startAnimation() {
		started = true;
		img_top.setVisibility(View.INVISIBLE);
		img_buttom.setVisibility(View.INVISIBLE);
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				if(started){
					top();
				}
			}
		},500);
	}

	/**
	 * 开启上面部分动画
	 */
	private void top(){
		img_top.setVisibility(View.VISIBLE);
		topAnimation = AnimationUtils.loadAnimation(getActivity(),R.anim.guide_jump_from_top);
		img_top.startAnimation(topAnimation);
		topAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				if (started) {
					buttom();
				}
			}
		});
	}

	/**
	 * 开启下面部分动画
	 */
	private void buttom(){
		img_buttom.setVisibility(View.VISIBLE);
		buttomAnimation = AnimationUtils.loadAnimation(getActivity(),R.anim.guide_jump);
		img_buttom.startAnimation(buttomAnimation);
		buttomAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				if (started) {
					btn();
				}
			}
		});
	}

	/**
	 * Replays the same guide_jump animation on the bottom image a second time; it has no listener,
	 * so the chain stops here.
	 */
	private void btn(){
		img_buttom.setVisibility(View.VISIBLE);
		buttomAnimation = AnimationUtils.loadAnimation(getActivity(),R.anim.guide_jump);
		img_buttom.startAnimation(buttomAnimation);

	}
}
