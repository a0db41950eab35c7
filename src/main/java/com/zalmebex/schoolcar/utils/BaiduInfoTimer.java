package com.zalmebex.schoolcar.utils;

import android.os.CountDownTimer;

import com.baidu.mapapi.map.BaiduMap;

/**
 * 计时结束后隐藏百度InfoWindow的CountDownTimer
 *
 */
public class BaiduInfoTimer extends CountDownTimer{

	private  BaiduMap mBaiduMap;
	public BaiduInfoTimer(long millisInFuture, long countDownInterval) {
		super(millisInFuture, countDownInterval);
	}
	
	public BaiduMap getmBaiduMap() {
		return mBaiduMap;
	}
	public void setmBaiduMap(BaiduMap mBaiduMap) {
		this.mBaiduMap = mBaiduMap;
	}
	@Override
	public void onTick(long millisUntilFinished) {
		
	}
	@Override
	public void onFinish() {
		// mBaiduMap is only assigned through setmBaiduMap, which must be called before the timer
		// finishes.
		mBaiduMap.hideInfoWindow();
	}

}
