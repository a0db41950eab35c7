/*
 * Result callback: onSuccess takes a result of any type, onFail a message.
 */
package com.zalmebex.schoolcar.utils.http;

public interface IRequestCallback {

	<T> void onSuccess(T object);

	void onFail(String message);
}
