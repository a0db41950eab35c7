/*
 * Robolectric tests in which a passenger and an owner log in, open their profile from the side
 * menu, get an empty name refused, save a new name and see it in the menu header and the stored
 * user. The helpers chain together: home logs in and shows the home screen. edit opens the profile
 * screen for a result and passes that result back to home by hand. For the passenger, pickAvatar
 * walks the chooser, the gallery result and the crop result, and picture writes a real PNG
 * wherever a result uri points. One test calls Utils.savePicToSD directly with no user stored.
 */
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
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.zalmebex.schoolcar.R;
import com.zalmebex.schoolcar.TestApp;
import com.zalmebex.schoolcar.app.CONST;
import com.zalmebex.schoolcar.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/** Each role edits its profile from the side menu (the passenger also takes a new avatar), and the menu header shows the change. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

	@Before
	public void setUp() throws Exception {
		// Gets the test API ready before any helper posts requests or logs in.
		TestApp.api();
	}

	/** After the splash, logs in through the login screen and opens the home screen the app goes to. */
	private static Activity home(int role, String phone, String password) throws Exception {
		TestApp.splash();
		// The tests pass 1 for the owner and 2 for the passenger.
		CONST.ChoiceWhat = role;
		Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.et_userphone, phone);
		type(login, R.id.et_password, password);
		tap(login, R.id.login);
		// The login tap starts the home screen, and next() takes that intent so show can start it.
		return show(next());
	}

	/** The camera or the crop app writes its picture to the uri it was given. */
	private static void picture(Uri uri) throws Exception {
		// Writes a 60 by 60 red PNG to the uri's path, so the uri must be a file uri.
		Bitmap bitmap = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.RED);
		try (OutputStream out = new FileOutputStream(uri.getPath())) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	/** A new avatar: 相册 in the chooser, then the square crop. */
	private static void pickAvatar(Activity info) throws Exception {
		tap(info, R.id.rl_avatar);
		tap(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.more_window_photo));
		IntentForResult gallery = shadowOf(info).getNextStartedActivityForResult();
		// The chooser's photo option starts the gallery with request code 129.
		assertEquals(129, gallery.requestCode);
		File picked = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
		picture(Uri.fromFile(picked));
		// The gallery answers with the picked file, and the screen then starts a crop of that same
		// file with request code 127.
		shadowOf(info).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		IntentForResult crop = shadowOf(info).getNextStartedActivityForResult();
		assertEquals(127, crop.requestCode);
		assertEquals(Uri.fromFile(picked), crop.intent.getData());
		// The crop's picture is written to the EXTRA_OUTPUT uri the screen chose, before the crop
		// result is delivered.
		picture((Uri) crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
		shadowOf(info).receiveResult(crop.intent, Activity.RESULT_OK, null);
		// After the crop result the avatar is stored as head.png under CONST.headPath.
		assertTrue(new File(CONST.headPath, "head.png").exists());
	}

	/** Opens the menu's profile row, renames (and takes a new avatar), saves, and hands the result back to the home screen. */
	private static void edit(Activity home, String from, String to, boolean avatar) throws Exception {
		assertEquals(from, text(home, R.id.menu_nickname));
		tap(home, R.id.menu_rl_info);
		IntentForResult started = shadowOf(home).getNextStartedActivityForResult();
		Activity info = show(started.intent);
		assertEquals("个人信息", text(info, R.id.top_tv));
		assertEquals(from, text(info, R.id.et_name));

		// A single space is refused like an empty name, and the screen stays open.
		type(info, R.id.et_name, " ");
		tap(info, R.id.save);
		assertEquals("姓名不能为空", toast());
		assertFalse(info.isFinishing());

		if (avatar) {
			pickAvatar(info);
		}
		type(info, R.id.et_name, to);
		tap(info, R.id.save);
		// Saving waits on the server, so the test waits for the screen to finish.
		until("the saved profile", info::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(info).getResultCode());
		// Robolectric does not deliver results between activities, so the result is passed to home
		// by hand.
		shadowOf(home).receiveResult(started.intent, shadowOf(info).getResultCode(), shadowOf(info).getResultIntent());
		assertEquals(to, text(home, R.id.menu_nickname));
		if (avatar) {
			ImageView photo = (ImageView) home.findViewById(R.id.userphoto);
			// The header loads the new avatar from the server, which takes time, and a
			// BitmapDrawable marks it as loaded.
			until("the new avatar from the server", () -> photo.getDrawable() instanceof BitmapDrawable);
		}
	}

	@Test
	public void passengerRenamesAndTheMenuHeaderShowsIt() throws Exception {
		register(false, "13800000011", "mima11", "林同学");
		Activity main = home(2, "13800000011", "mima11");
		edit(main, "林同学", "林小米", true);
		// The stored avatar is a server address under /upload/.
		assertTrue(CONST.getUserInfo().getAvatar().startsWith(TestApp.api().base() + "/upload/"));
		assertEquals("林小米", CONST.getUserInfo().getName());
	}

	@Test
	public void aPictureSavedAsTheAvatarWithNoOwnerStoredIsWritten() throws Exception {
		File picked = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
		picture(Uri.fromFile(picked));
		// The old file is deleted first, so its existence afterwards proves this call wrote it.
		new File(CONST.headPath, "head.png").delete();
		Utils.savePicToSD(picked.getPath(), CONST.headPath, "head.png");
		assertTrue(new File(CONST.headPath, "head.png").exists());
	}

	@Test
	public void ownerRenamesAndTheMenuHeaderShowsIt() throws Exception {
		// A seeded owner account, whose name the menu shows before the edit.
		Activity ownerMain = home(1, "13900000002", "123456");
		edit(ownerMain, "李师傅", "李大师傅", false);
		assertEquals("李大师傅", CONST.getOwnerInfo().getName());
	}
}
