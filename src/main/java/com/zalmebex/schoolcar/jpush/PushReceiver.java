/*
 * Drops every intent that is not a custom-message action, and drops all of them while
 * CONST.isForeground is false, so messages that arrive in the background are never relayed later.
 * The relayed intent carries the message and extras strings under CONST keys and stays inside the
 * process through LocalBroadcastManager.
 */
package com.zalmebex.schoolcar.jpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.zalmebex.schoolcar.app.CONST;

import cn.jpush.android.api.JPushInterface;

/**
 * 极光推送自定义消息接收者：应用在前台时，把消息转发为应用内的 MESSAGE_RECEIVED_ACTION 广播，
 * 由 MainActivity、JoinActivity、OwnerMainActivity 的 MessageReceiver 处理
 */
public class PushReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (!JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction()) || !CONST.isForeground) {
			return;
		}
		Intent msgIntent = new Intent(CONST.MESSAGE_RECEIVED_ACTION);
		msgIntent.putExtra(CONST.KEY_MESSAGE, intent.getStringExtra(JPushInterface.EXTRA_MESSAGE));
		msgIntent.putExtra(CONST.KEY_EXTRAS, intent.getStringExtra(JPushInterface.EXTRA_EXTRA));
		LocalBroadcastManager.getInstance(context).sendBroadcast(msgIntent);
	}
}
