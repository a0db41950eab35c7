package com.zalmebex.schoolcar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.zalmebex.schoolcar.api.ApiServer;
import com.zalmebex.schoolcar.utils.http.XFKJRequestClient;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.Scanner;

/** Shared by the screen tests: the API replacement, idling until the app has answered, following started screens. */
public final class TestApp {

	private static ApiServer api;

	private TestApp() {
	}

	/** The API replacement (one per test JVM), with the app pointed at it; endless animations are bounded; the SD card is in. */
	public static ApiServer api() throws Exception {
		if (api == null) {
			api = ApiServer.start(0);
		}
		System.setProperty(XFKJRequestClient.API_PROPERTY, api.base());
		ShadowChoreographer.setPaused(true);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		return api;
	}

	/** Runs the main looper (100 ms of app time per step) until the condition holds; fails after 20 s. */
	public static void until(String what, Condition condition) throws Exception {
		long deadline = System.currentTimeMillis() + 20000;
		while (!condition.holds()) {
			if (System.currentTimeMillis() > deadline) {
				fail("timed out waiting for " + what);
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(5);
		}
	}

	/** Waits for the app to start a screen, then builds and shows it. */
	public static Activity follow() throws Exception {
		return show(next());
	}

	/** Waits for the app to start a screen and returns its intent. */
	public static Intent next() throws Exception {
		final Intent[] next = new Intent[1];
		until("a new screen", () -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		return next[0];
	}

	/** The name of the next screen the app starts. */
	public static String nextScreen() throws Exception {
		return next().getComponent().getShortClassName().replaceFirst(".*\\.", "");
	}

	/** Taps the view with this id in the latest dialog shown. */
	public static void tapDialog(int id) {
		tap(ShadowDialog.getLatestDialog().findViewById(id));
	}

	/** The text of the view with this id in the latest dialog shown. */
	public static String dialogText(int id) {
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
	}

	public static Activity show(Intent intent) throws Exception {
		Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	/** Starts the app as its launcher does: the splash loads the catalogue (car types, rental times, the ad), then opens the next screen. */
	public static Intent splash() throws Exception {
		Robolectric.buildActivity(com.zalmebex.schoolcar.ui.SplashActivity.class).setup();
		return next();
	}

	/** A tap: UIButton only reacts to a touch, the other views to a click. */
	public static void tap(View view) {
		if (view instanceof com.zalmebex.schoolcar.view.UIButton) {
			long t = SystemClock.uptimeMillis();
			view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
		} else {
			view.performClick();
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static void tap(Activity activity, int id) {
		tap(activity.findViewById(id));
	}

	public static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	public static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** The text of the latest MyToast (null if none). */
	public static String toast() {
		Toast toast = ShadowToast.getLatestToast();
		return toast == null ? null : ((TextView) toast.getView().findViewById(R.id.tips_msg)).getText().toString();
	}

	/** Taps the screen's "验证码" button and returns the code the SMS stand-in then sends to the phone. */
	public static String smsCode(Activity activity, String phone) throws Exception {
		String before = api().smsCode(phone);
		tap(activity, R.id.validate);
		until("the SMS code", () -> api().smsCode(phone) != null && !api().smsCode(phone).equals(before));
		return api().smsCode(phone);
	}

	/** Calls the API replacement directly, as the app does (form field msg = {"data":{...}}); returns the reply. */
	public static String post(String controllerAction, String data) throws Exception {
		String[] ca = controllerAction.split("\\.");
		return page(api().base() + "/index.php?m=Api&c=" + ca[0] + "&a=" + ca[1],
				"msg=" + URLEncoder.encode("{\"data\":" + data + "}", "UTF-8"));
	}

	/** A web page of the API replacement: GET, or with form fields (a=b&c=d, encoded) a form POST. */
	public static String page(String url, String form) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		if (form != null) {
			c.setDoOutput(true);
			try (OutputStream out = c.getOutputStream()) {
				out.write(form.getBytes("UTF-8"));
			}
		}
		assertEquals(200, c.getResponseCode());
		try (Scanner in = new Scanner(c.getInputStream(), "UTF-8")) {
			return in.useDelimiter("\\A").next();
		}
	}

	/** A new account of the role (typeid 1 owner, 2 passenger) at school 1. */
	public static void register(boolean owner, String phone, String password, String name) throws Exception {
		post("Sms.GetCode", "{\"phone\":\"" + phone + "\",\"type\":\"reg\",\"typeid\":\"" + (owner ? 1 : 2) + "\"}");
		String reply = post(owner ? "Owner.reg" : "User.reg", "{\"phone\":\"" + phone + "\",\"code\":\"" + api().smsCode(phone)
				+ "\",\"password\":" + JSONObject.quote(password) + ",\"name\":\"" + name + "\",\"idcard\":\"420100200001010000\",\"stdno\":\"2020001\",\"sid\":\"1\"}");
		if (!reply.contains("\"success\"")) {
			fail(reply);
		}
	}

	public interface Condition {
		boolean holds() throws Exception;
	}
}
