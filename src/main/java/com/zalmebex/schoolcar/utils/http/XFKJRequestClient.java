/*
 * Sends a POST through AppClient to the address chosen by target. Each reply ends in exactly one
 * of two callbacks: onSuccess with the parsed object, or onFail with a string.
 */
package com.zalmebex.schoolcar.utils.http;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.zalmebex.schoolcar.utils.AppClient;
import com.zalmebex.schoolcar.utils.GsonUtils;

import java.net.URI;

import cz.msebera.android.httpclient.Header;

/**
 * 所有接口请求的入口：POST，结果用Gson解析为responseClass。
 * 解析成功回调onSuccess；服务器有返回但解析失败时把原始内容交给onFail；网络失败时onFail给出说明。
 * 系统属性 schoolcar.api 设置后（如 http://127.0.0.1:8080），每个地址的路径和参数发往该地址。
 */
public class XFKJRequestClient {

	public static final String API_PROPERTY = "schoolcar.api";

	public static void xfkjPost(String url, RequestParams params, final Class<?> responseClass,
			final IRequestCallback callback) {
		AppClient.post(target(url), params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				// A null body becomes the empty string, which Gson parses to null, so that case
				// ends in onFail with an empty string. The bytes are decoded with the platform
				// default charset.
				String body = responseBody == null ? "" : new String(responseBody);
				Object object;
				try {
					object = GsonUtils.getGson().fromJson(body, responseClass);
				} catch (RuntimeException e) {
					object = null;
				}
				if (object != null) {
					callback.onSuccess(object);
				} else {
					callback.onFail(body);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				callback.onFail(responseBody != null && responseBody.length > 0 ? new String(responseBody)
						: "网络请求失败，请检查网络");
			}
		});
	}

	/**
	 * 设置了API地址时，把url的路径和参数换到该地址上
	 */
	public static String target(String url) {
		String base = System.getProperty(API_PROPERTY);
		if (base == null || base.length() == 0 || url == null) {
			return url;
		}
		// The url is only parsed when a base is set. A url that is not a valid URI throws
		// IllegalArgumentException here.
		URI uri = URI.create(url);
		// Only the path and query are kept; the scheme, host and port come from the base. For
		// example, a url with path /a/b and query x=1 becomes the base followed by /a/b?x=1. One
		// trailing slash is dropped from the base first.
		String rest = uri.getRawPath() + (uri.getRawQuery() == null ? "" : "?" + uri.getRawQuery());
		return (base.endsWith("/") ? base.substring(0, base.length() - 1) : base) + rest;
	}
}
