package com.zalmebex.schoolcar.jpush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.zalmebex.schoolcar.app.CONST;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import cn.jpush.android.api.JPushInterface;

/**
 * 极光推送自定义消息经清单里注册的 PushReceiver 转发给前台界面（与 MainActivity 等一样用 registerReceiver 收听）
 */
@RunWith(RobolectricTestRunner.class)
public class PushReceiverTest {

	private static final String EXTRAS = "{\"content\":\"1\",\"order_id\":\"42\",\"shijian\":\"1小时\",\"feiyong\":\"5\"}";

	private final List<Intent> received = new ArrayList<Intent>();
	private final BroadcastReceiver screen = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			received.add(intent);
		}
	};
	private Context context;

	@Before
	public void setUp() {
		context = RuntimeEnvironment.getApplication();
		context.registerReceiver(screen, new IntentFilter(CONST.MESSAGE_RECEIVED_ACTION));
	}

	@After
	public void tearDown() {
		CONST.isForeground = false;
	}

	private void pushCustomMessage() {
		Intent push = new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED);
		push.putExtra(JPushInterface.EXTRA_MESSAGE, "sendrent");
		push.putExtra(JPushInterface.EXTRA_EXTRA, EXTRAS);
		context.sendBroadcast(push);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void foregroundScreenGetsMessageAndExtras() {
		CONST.isForeground = true;
		pushCustomMessage();
		assertEquals(1, received.size());
		assertEquals("sendrent", received.get(0).getStringExtra(CONST.KEY_MESSAGE));
		assertEquals(EXTRAS, received.get(0).getStringExtra(CONST.KEY_EXTRAS));
	}

	@Test
	public void nothingIsRelayedInTheBackground() {
		CONST.isForeground = false;
		pushCustomMessage();
		assertTrue(received.isEmpty());
	}
}
