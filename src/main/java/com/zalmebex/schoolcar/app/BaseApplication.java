package com.zalmebex.schoolcar.app;

import android.app.Application;
import android.content.Context;

import com.zalmebex.schoolcar.utils.thread.ThreadPool;

/**
 * 应用入口：保存全局上下文，初始化线程池
 */
public class BaseApplication extends Application {

	public static Context mContext;

	@Override
	public void onCreate() {
		super.onCreate();
		mContext = getApplicationContext();
		ThreadPool.initThreadPool(5);
	}
}
