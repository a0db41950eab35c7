package com.zalmebex.schoolcar.ui;

import static com.zalmebex.schoolcar.TestApp.api;
import static com.zalmebex.schoolcar.TestApp.show;
import static com.zalmebex.schoolcar.TestApp.tap;
import static com.zalmebex.schoolcar.TestApp.toast;
import static com.zalmebex.schoolcar.TestApp.until;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.view.View;

import com.google.gson.Gson;
import com.zalmebex.schoolcar.R;
import com.zalmebex.schoolcar.TestApp;
import com.zalmebex.schoolcar.api.State;
import com.zalmebex.schoolcar.app.CONST;
import com.zalmebex.schoolcar.model.User;
import com.zalmebex.schoolcar.model.response.UserResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;

/** 租客：地图、租车到用车、实名认证、还车支付、推送（P1–P3、P7、C10） */
@RunWith(RobolectricTestRunner.class)
public class RentingTest {

	/** A passenger registered on the API replacement and logged in as LoginActivity leaves it. */
	static User passenger(String phone, boolean approved) throws Exception {
		TestApp.register(false, phone, "123456", "张三");
		if (approved) {
			api().state().approveUser(phone);
		}
		User user = new Gson().fromJson(TestApp.post("User.login", "{\"phone\":\"" + phone + "\",\"password\":\"123456\"}"),
				UserResponse.class).getContent();
		CONST.saveUserInfo(user);
		CONST.setUserIsLogin(true);
		return user;
	}

	static State.Account account(User user) throws Exception {
		return api().state().userByPhone(user.getPhone());
	}

	/** Waits until the screen's loading dialog is gone (the app has its answer). */
	static void answered() throws Exception {
		until("the answer", () -> !ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void certificationUploadsSixPhotosThenShowsTheReview() throws Exception {
		User user = passenger("13600000003", false);
		Activity screen = show(new Intent(RuntimeEnvironment.getApplication(), CertificationActivity.class));
		answered();
		tap(screen, R.id.authentication);
		assertEquals("请选择身份证正面照片", toast());

		int[] rows = {R.id.rl_idNumber_zhengmian, R.id.rl_idNumber_beimian, R.id.rl_idNumber_renzheng,
				R.id.rl_studentId_zhengmian, R.id.rl_studentId_beimian, R.id.rl_studentId_renzheng};
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File picked = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
		try (FileOutputStream photo = new FileOutputStream(picked)) {
			Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, photo);
		}
		for (int row : rows) {
			tap(screen, row);
			tap(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.more_window_photo));
			shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
					new Intent().setData(Uri.fromFile(picked)));
		}
		for (String name : new String[] {"sfzzm", "sfzbm", "rsfzhy", "xszzm", "xszbm", "rxszhy"}) {
			until(name, () -> new File(CONST.infoPath + name + ".png").length() > 0);
		}
		tap(screen, R.id.authentication);
		until("the upload", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& "0".equals(account(user).renzheng));
		assertEquals(6, account(user).auth.size());

		Activity again = show(new Intent(RuntimeEnvironment.getApplication(), CertificationActivity.class));
		until("the review status", () -> again.findViewById(R.id.ll_zhuangtai).getVisibility() == View.VISIBLE);
		assertEquals("审核中", TestApp.text(again, R.id.tv_zhaungtai));
		assertEquals(View.GONE, again.findViewById(R.id.authentication).getVisibility());
	}
}
