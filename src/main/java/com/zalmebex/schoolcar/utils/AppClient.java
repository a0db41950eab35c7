/*
 * Sends every GET, POST and image download through one shared AsyncHttpClient. The static block
 * sets it up once with a keep-alive header and a fixed user agent, and callers get results only
 * through the handler they pass.
 */
package com.zalmebex.schoolcar.utils;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.BinaryHttpResponseHandler;
import com.loopj.android.http.RequestParams;

public class AppClient{
	private static AsyncHttpClient mHttpClient = new AsyncHttpClient();
	static {
		mHttpClient.addHeader("Connection", "Keep-Alive");
		mHttpClient.setUserAgent("laidian-waimai-android-app");
	}

	public static void post(String url, AsyncHttpResponseHandler responseHandler) {
		// Passes null params, so only the URL and the handler reach the client.
		post(url, null, responseHandler);
	}

	public static void post(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
		mHttpClient.post(url, params, responseHandler);
	}

	public static void get(String url, AsyncHttpResponseHandler responseHandler) {
		get(url, null, responseHandler);
	}

	public static void get(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
		mHttpClient.get(url, params, responseHandler);
	}
	/**
	 * 下载图片的二进制类容
	 */
	public static void downLoadPic(String url,BinaryHttpResponseHandler responseHandler){
		// Uses the client's get without params; the binary handler receives the raw response
		// bytes.
		mHttpClient.get(url,responseHandler);
		
	}

}
