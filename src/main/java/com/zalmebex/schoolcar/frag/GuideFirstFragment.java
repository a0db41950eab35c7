/*
 * Plays the first guide page's sequence: 500 ms after startAnimation, guide_roll_from_left runs on
 * img_car; when it ends, guide_jump runs on img_middle; when that ends, guide_jump_from_top runs
 * on img_top. Each step shows its image only as its animation begins. The started flag is shared
 * by all steps and checked before each one, so stopAnimation halts the chain at the next step and
 * also hides and clears all three images. Unlike the other guide pages, onCreateView starts the
 * sequence itself once the views are found.
 */
package com.zalmebex.schoolcar.frag;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.zalmebex.schoolcar.R;

public class GuideFirstFragment extends LauncherBaseFragment{
	private ImageView img_car;
	private ImageView img_top;
	private ImageView img_middle;
	private boolean started;
	private Animation carAnimation;
	private Animation topAnimation;
	private Animation middleAnimation;
	/**
	 * One handler per fragment, so startAnimation can cancel its own pending delayed start before
	 * posting a new one.
	 */
	private Handler handler = new Handler();
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View rooView = inflater.inflate(R.layout.fragment_guide_first, null);
		img_car = (ImageView) rooView.findViewById(R.id.img_car);
		img_top = (ImageView) rooView.findViewById(R.id.img_top);
		img_middle = (ImageView) rooView.findViewById(R.id.img_middle);
		// All three start hidden and each becomes visible only when its own step begins, so no
		// image shows before its animation.
		img_car.setVisibility(View.INVISIBLE);
		img_top.setVisibility(View.INVISIBLE);
		img_middle.setVisibility(View.INVISIBLE);
		startAnimation();
		return rooView;
	}

	/**
	 * 停止动画
	 */
	@Override
	public void stopAnimation() {
		this.started = false;
		img_car.setVisibility(View.INVISIBLE);
		img_top.setVisibility(View.INVISIBLE);
		img_middle.setVisibility(View.INVISIBLE);
		img_car.clearAnimation();
		img_top.clearAnimation();
		img_middle.clearAnimation();

	}

	/**
	 * 开始动画
	 */
	@Override
	public void startAnimation() {
		started = true;
		img_car.setVisibility(View.INVISIBLE);
		img_top.setVisibility(View.INVISIBLE);
		img_middle.setVisibility(View.INVISIBLE);
		// Runs on the main looper after 500 ms, in place of a start still pending; nothing happens
		// if stopAnimation cleared the flag in the meantime.
		handler.removeCallbacksAndMessages(null);
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if(started){
					carAnimation();
				}
			}
		},500);
	}

	/**
	 * 车
	 */
	private void carAnimation() {
		img_car.setVisibility(View.VISIBLE);
		carAnimation = AnimationUtils.loadAnimation(getActivity(),R.anim.guide_roll_from_left);
		img_car.startAnimation(carAnimation);
		// The listener is attached after startAnimation and still sees the end, because the
		// animation only advances when the view is next drawn, after this method returns.
		carAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				if (started) {
					middle();
				}
			}
		});
	}

	/**
	 * 中间部分动画
	 */
	private void middle(){
		img_middle.setVisibility(View.VISIBLE);
		middleAnimation = AnimationUtils.loadAnimation(getActivity(),R.anim.guide_jump);
		img_middle.startAnimation(middleAnimation);
		middleAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				if (started) {
					top();
				}
			}
		});
	}

	/**
	 * 上面部分动画
	 */
	private void top(){
		img_top.setVisibility(View.VISIBLE);
		topAnimation = AnimationUtils.loadAnimation(getActivity(),R.anim.guide_jump_from_top);
		img_top.startAnimation(topAnimation);

	}
}
