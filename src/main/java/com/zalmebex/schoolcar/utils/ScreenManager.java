/*
 * Keeps one shared list of open activities so they can be finished together. Each activity is
 * pushed once, and endActivity both drops an activity from the list and finishes it.
 */
package com.zalmebex.schoolcar.utils;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity栈管理
 */
public class ScreenManager {

	private static ScreenManager instance;
	private final List<Activity> activityStack = new ArrayList<Activity>();

	public static synchronized ScreenManager getInstance() {
		if (instance == null) {
			instance = new ScreenManager();
		}
		return instance;
	}

	public void pushActivity(Activity activity) {
		// Duplicates are ignored, so a single remove in endActivity takes the activity out
		// completely.
		if (!activityStack.contains(activity)) {
			activityStack.add(activity);
		}
	}

	/**
	 * 关闭并移除一个Activity，null或未入栈的也可以
	 */
	public void endActivity(Activity activity) {
		if (activity != null) {
			activityStack.remove(activity);
			activity.finish();
		}
	}

	public void finishAllActivity() {
		// Iterates over a copy, because endActivity removes entries from the list being walked.
		for (Activity activity : new ArrayList<Activity>(activityStack)) {
			endActivity(activity);
		}
	}

	/**
	 * 关闭除了cls之外的所有Activity
	 */
	public void popAllActivityExceptOne(Class<?> cls) {
		for (Activity activity : new ArrayList<Activity>(activityStack)) {
			// The class must match exactly, so an instance of a subclass of cls is still finished.
			if (!activity.getClass().equals(cls)) {
				endActivity(activity);
			}
		}
	}
}
