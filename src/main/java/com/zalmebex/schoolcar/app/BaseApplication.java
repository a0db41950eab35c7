/*
 * Runs once per process before any activity. It publishes the application context in mContext,
 * sizes the shared ThreadPool at five, and starts the push SDK with debug logging off.
 */
package com.zalmebex.schoolcar.app;

import android.app.Application;
import android.content.Context;

import com.zalmebex.schoolcar.utils.thread.ThreadPool;

import cn.jpush.android.api.JPushInterface;

/**
 * 应用入口：保存全局上下文，初始化线程池和极光推送
 */
public class BaseApplication extends Application {

	public static Context mContext;

	@Override
	public void onCreate() {
		super.onCreate();
		mContext = getApplicationContext();
		ThreadPool.initThreadPool(5);
		JPushInterface.setDebugMode(false);
		JPushInterface.init(this);
	}
}
