/*
 * Broadcast receiver that, on every broadcast it gets, creates a WeChat API object from the
 * receiving context and registers the app's ID with it.
 */
package com.zalmebex.schoolcar.weixin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 微信支付的广播接收者
 */
public class AppRegister extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {

        IWXAPI api = WXAPIFactory.createWXAPI(context, null);

		api.registerApp("YOUR_WECHAT_APP_ID");

	}
}
