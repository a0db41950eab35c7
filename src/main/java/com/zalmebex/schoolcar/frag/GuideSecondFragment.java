/*
 * Runs the second guide page in two steps. After a 500 ms delay, guide_jump plays on img_top, and
 * when that ends guide_jump_from_buttom plays on img_buttom. The started flag links the steps, so
 * a stopAnimation between them prevents the next step; stopAnimation also hides and clears both
 * images. The views stay hidden after onCreateView until a caller invokes startAnimation.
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

public class GuideSecondFragment extends LauncherBaseFragment{
	private ImageView img_top;
	private ImageView img_buttom;
	private boolean started;
	private Animation topAnimation;
	private Animation buttomAnimation;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View rooView = inflater.inflate(R.layout.fragment_guide_second, null);
		img_top = (ImageView) rooView.findViewById(R.id.img_top);
		img_buttom = (ImageView) rooView.findViewById(R.id.img_buttom);
		img_top.setVisibility(View.INVISIBLE);
		img_buttom.setVisibility(View.INVISIBLE);
		return rooView;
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
		// The delayed run checks started when it fires, so a stop within the 500 ms keeps the top
		// image hidden.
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
		topAnimation = AnimationUtils.loadAnimation(getActivity(),R.anim.guide_jump);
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
				// The end of the top animation leads to the bottom step only if no stop came in
				// meanwhile.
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
		buttomAnimation = AnimationUtils.loadAnimation(getActivity(),R.anim.guide_jump_from_buttom);
		img_buttom.startAnimation(buttomAnimation);

	}
}
