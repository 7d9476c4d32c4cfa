package com.rennetix.supercon;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.widget.TextView;
import android.widget.Toast;
import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.RuntimeEnvironment;

import com.rennetix.backend.Backend;

import rennetix.superconn.esign.Signature;

/** The host's part in the tests: the backend stand-in, permissions, a location fix, and waiting. */
public class Host {

	static Backend backend;

	/** Starts a fresh backend stand-in and points the app's server setting at it. */
	public static Backend backend() throws Exception {
		if (backend != null)
			backend.stop();
		backend = Backend.start(0);
		System.setProperty("supercon.server", backend.url());
		return backend;
	}

	/** Grants the permissions the app asks for and gives it a location fix in Riyadh. */
	public static void device() throws Exception {
		// A new process: the file provider forgets the storage of the test before.
		Field cache = FileProvider.class.getDeclaredField("sCache");
		cache.setAccessible(true);
		((java.util.Map<?, ?>) cache.get(null)).clear();
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
				Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA,
				Manifest.permission.CALL_PHONE, Manifest.permission.READ_PHONE_STATE,
				Manifest.permission.WRITE_EXTERNAL_STORAGE);
		LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(24.7136);
		fix.setLongitude(46.6753);
		fix.setTime(System.currentTimeMillis());
		fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		shadowOf(manager).simulateLocation(fix);
	}

	/** Logs in as user through the Login screen and opens the main screen it leads to. */
	public static MainActivity login(String user) throws Exception {
		return login(user, "pass123");
	}

	public static MainActivity login(String user, String password) throws Exception {
		final Login login = Robolectric.buildActivity(Login.class).setup().get();
		((EditText) login.findViewById(R.id.username)).setText(user);
		((EditText) login.findViewById(R.id.pasword)).setText(password);
		login.findViewById(R.id.login).performClick();
		waitFor(() -> login.isFinishing());
		Intent next = shadowOf(login).getNextStartedActivity();
		return Robolectric.buildActivity(MainActivity.class, next).setup().get();
	}

	/** Taps drawer row group (0 is Dashboard) and answers the screen shown in the frame. */
	public static Fragment open(MainActivity main, int group) throws Exception {
		ExpandableListView drawer = (ExpandableListView) main.findViewById(R.id.list_slidermenu);
		drawer.performItemClick(null, group + drawer.getHeaderViewsCount(), group);
		shadowOf(Looper.getMainLooper()).idle();
		return main.getFragmentManager().findFragmentById(R.id.frame_container);
	}

	/** Starts the activity the given one started last, as the system would. */
	public static <T extends Activity> T follow(Activity from, Class<T> type) {
		Intent next = shadowOf(from).getNextStartedActivity();
		if (next == null || !next.getComponent().getClassName().equals(type.getName()))
			fail("expected " + type.getSimpleName() + " but got " + next);
		return Robolectric.buildActivity(type, next).setup().get();
	}

	/** The next activity started for a result (plain starts, request code -1, are passed over). */
	public static Intent startedForResult(Activity from) throws Exception {
		Intent[] found = new Intent[1];
		waitFor(() -> {
			for (ShadowActivity.IntentForResult next; (next = shadowOf(from).getNextStartedActivityForResult()) != null;)
				if (next.requestCode >= 0) {
					found[0] = next.intent;
					return true;
				}
			return false;
		});
		return found[0];
	}

	/** The latest start request of the given service, as the system received it. */
	public static Intent startedService(Class<?> service) {
		Intent found = null;
		for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null;)
			if (next.getComponent().getClassName().equals(service.getName()))
				found = next;
		if (found == null)
			fail(service.getSimpleName() + " was not started");
		return found;
	}

	/** The camera's part: writes a photo where the capture request asked for it. */
	public static void takePhoto(Intent capture) throws Exception {
		Uri uri = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		File file = new File(Environment.getExternalStorageDirectory(),
				uri.getPath().replaceFirst("^/external_files/", ""));
		file.getParentFile().mkdirs();
		BufferedImage image = new BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB);
		Random random = new Random(file.getName().hashCode());
		for (int y = 0; y < 240; y++)
			for (int x = 0; x < 320; x++)
				image.setRGB(x, y, random.nextInt());
		ImageIO.write(image, "jpg", file);
	}

	/** The text of the latest toast, also of one the app built from its toast layout. */
	public static String toast() {
		Toast toast = ShadowToast.getLatestToast();
		if (toast == null)
			return null;
		if (toast.getView() != null && toast.getView().findViewById(R.id.toast) != null)
			return ((TextView) toast.getView().findViewById(R.id.toast)).getText().toString();
		return ShadowToast.getTextOfLatestToast();
	}

	/** The title and message of the latest alert, or null. */
	public static String alert() {
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		return alert == null ? null : shadowOf(alert).getTitle() + ": " + shadowOf(alert).getMessage();
	}

	/** A finger tap on view (down and up), as the touch listeners see it. */
	public static void touch(View view) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, 1, 1, 0));
		idle();
	}

	/** A finger held on the centre of view past the long-press timeout, given to the window as the screen does. */
	public static void hold(View view) {
		int[] at = new int[2];
		view.getLocationInWindow(at);
		float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
		View window = view.getRootView();
		long t = SystemClock.uptimeMillis();
		window.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 200));
		window.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
		idle();
	}

	/** The customer's finger: a zigzag stroke across the signature pad. */
	public static void draw(Signature pad) {
		View drawing = ((LinearLayout) pad.findViewById(R.id.linearLayout)).getChildAt(0);
		long t = SystemClock.uptimeMillis();
		drawing.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 20, 0));
		for (int i = 1; i < 20; i++)
			drawing.dispatchTouchEvent(MotionEvent.obtain(t, t + i, MotionEvent.ACTION_MOVE, 20 + i * 12, 20 + (i % 5) * 15, 0));
	}

	/** Every text the view tree shows, in order. */
	public static List<String> texts(View view) {
		List<String> texts = new ArrayList<String>();
		if (view instanceof TextView && view.getVisibility() == View.VISIBLE)
			texts.add(((TextView) view).getText().toString());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
		return texts;
	}

	/** Presses the given button of the latest alert. */
	public static void press(int which) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
		idle();
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until condition holds (background tasks run on their own threads). */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call())
				return;
			Thread.sleep(20);
		}
		fail("timed out waiting");
	}
}
