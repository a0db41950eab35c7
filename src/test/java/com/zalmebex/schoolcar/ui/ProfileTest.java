package com.zalmebex.schoolcar.ui;

import static com.zalmebex.schoolcar.TestApp.next;
import static com.zalmebex.schoolcar.TestApp.register;
import static com.zalmebex.schoolcar.TestApp.show;
import static com.zalmebex.schoolcar.TestApp.tap;
import static com.zalmebex.schoolcar.TestApp.text;
import static com.zalmebex.schoolcar.TestApp.toast;
import static com.zalmebex.schoolcar.TestApp.type;
import static com.zalmebex.schoolcar.TestApp.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.zalmebex.schoolcar.R;
import com.zalmebex.schoolcar.TestApp;
import com.zalmebex.schoolcar.app.CONST;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/** C7: each role edits its profile from the side menu, and the menu header shows the change. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

	@Before
	public void setUp() throws Exception {
		TestApp.api();
	}

	/** Logs in through the login screen and opens the home screen the app goes to. */
	private static Activity home(int role, String phone, String password) throws Exception {
		CONST.ChoiceWhat = role;
		Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.et_userphone, phone);
		type(login, R.id.et_password, password);
		tap(login, R.id.login);
		return show(next());
	}

	/** Opens the menu's profile row, renames, saves, and hands the result back to the home screen. */
	private static void rename(Activity home, String from, String to) throws Exception {
		assertEquals(from, text(home, R.id.menu_nickname));
		tap(home, R.id.menu_rl_info);
		IntentForResult started = shadowOf(home).getNextStartedActivityForResult();
		Activity info = show(started.intent);
		assertEquals("个人信息", text(info, R.id.top_tv));
		assertEquals(from, text(info, R.id.et_name));

		type(info, R.id.et_name, " ");
		tap(info, R.id.save);
		assertEquals("姓名不能为空", toast());
		assertFalse(info.isFinishing());

		type(info, R.id.et_name, to);
		tap(info, R.id.save);
		until("the saved profile", info::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(info).getResultCode());
		shadowOf(home).receiveResult(started.intent, shadowOf(info).getResultCode(), shadowOf(info).getResultIntent());
		assertEquals(to, text(home, R.id.menu_nickname));
	}

	@Test
	public void passengerRenamesAndTheMenuHeaderShowsIt() throws Exception {
		register(false, "13800000011", "mima11", "林同学");
		Activity main = home(2, "13800000011", "mima11");
		rename(main, "林同学", "林小米");
		assertEquals("林小米", CONST.getUserInfo().getName());
	}

	@Test
	public void ownerRenamesAndTheMenuHeaderShowsIt() throws Exception {
		Activity ownerMain = home(1, "13900000002", "123456");
		rename(ownerMain, "李师傅", "李大师傅");
		assertEquals("李大师傅", CONST.getOwnerInfo().getName());
	}
}
