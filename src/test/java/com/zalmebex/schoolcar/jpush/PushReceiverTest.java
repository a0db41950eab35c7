/*
 * Checks that a custom JPush message broadcast while the app is marked as in the background causes
 * no local broadcast of CONST.MESSAGE_RECEIVED_ACTION. A local receiver records every relayed
 * intent. The system broadcast is sent, the main looper is idled so delivery runs, and the list
 * must stay empty.
 */
package com.zalmebex.schoolcar.jpush;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.zalmebex.schoolcar.app.CONST;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import cn.jpush.android.api.JPushInterface;

/**
 * 应用在后台时，极光推送自定义消息不经清单里注册的 PushReceiver 转发（前台的转发由界面测试经推送走过）
 */
@RunWith(RobolectricTestRunner.class)
public class PushReceiverTest {

	@Test
	public void nothingIsRelayedInTheBackground() {
		final List<Intent> received = new ArrayList<Intent>();
		Context context = RuntimeEnvironment.getApplication();
		LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				received.add(intent);
			}
		}, new IntentFilter(CONST.MESSAGE_RECEIVED_ACTION));
		// The static foreground flag is set to false directly; this is what marks the app as in
		// the background here.
		CONST.isForeground = false;
		context.sendBroadcast(new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED).putExtra(JPushInterface.EXTRA_MESSAGE, "sendrent")
				.putExtra(JPushInterface.EXTRA_EXTRA, "{\"content\":\"1\",\"order_id\":\"42\",\"shijian\":\"1小时\",\"feiyong\":\"5\"}"));
		// Broadcasts are delivered on the main looper, so idling it runs both receivers before the
		// assertion.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(received.isEmpty());
	}
}
