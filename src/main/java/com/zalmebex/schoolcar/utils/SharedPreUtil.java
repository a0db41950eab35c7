/*
 * Writes and reads single string values in a named SharedPreferences file. commit writes
 * synchronously on the calling thread, and getString returns defValue when the key is absent.
 */
package com.zalmebex.schoolcar.utils;

import android.content.Context;

/**
 * SharedPreferences字符串存取
 */
public class SharedPreUtil {

	public static void saveString(Context ctx, String fileName, int mode, String key, String value) {
		ctx.getSharedPreferences(fileName, mode).edit().putString(key, value).commit();
	}

	public static String getString(Context ctx, String fileName, int mode, String key, String defValue) {
		return ctx.getSharedPreferences(fileName, mode).getString(key, defValue);
	}
}
