package com.zalmebex.schoolcar.view.pickerview.lib;

/**
 * Wheel scrolling listener interface.
 * <p>The onScrollingStarted() method is called when a wheel view starts
 * to be scrolled.
 * <p>The onScrollingFinished() method is called when a wheel view finishes
 * scrolling
 */
public interface OnWheelScrollListener {
	/**
	 * Callback method to be invoked when scrolling started.
	 * @param wheel the wheel view whose state has changed.
	 */
	void onScrollingStarted(WheelView wheel);
	
	/**
	 * Callback method to be invoked when scrolling ended.
	 * @param wheel the wheel view whose state has changed.
	 */
	void onScrollingFinished(WheelView wheel);
}
