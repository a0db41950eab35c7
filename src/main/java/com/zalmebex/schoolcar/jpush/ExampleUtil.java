/*
 * Static helpers: one checks a push alias or tag against the allowed characters, and the other
 * reports whether the device has a connected active network.
 */
package com.zalmebex.schoolcar.jpush;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.regex.Pattern;

/**
 * 极光推送辅助方法：别名/标签格式校验、网络是否连接
 */
public class ExampleUtil {

	// 极光推送允许的别名/标签字符：字母、数字、下划线、汉字及 !@#$&*+=.|
	private static final Pattern TAG_ALIAS = Pattern.compile("^[\u4E00-\u9FA50-9a-zA-Z_!@#$&*+=.|]+$");

	public static boolean isValidTagAndAlias(String s) {
		// Null and the empty string both fail, because the pattern needs at least one character.
		return s != null && TAG_ALIAS.matcher(s).matches();
	}

	public static boolean isConnected(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
