/*
 * The start command's runner: starts the backend stand-in on loopback, points the app's server
 * setting at it, does the host's part (permissions granted, a location provider with a fix) and
 * launches the app from its launcher activity, splashScreen, under Robolectric. It follows the
 * screens the app opens, prints the one it reaches (title and visible texts) and saves a
 * screenshot of it to target/screen.png. With -Dstart.user and -Dstart.password it also logs in.
 */
package com.rennetix.start;

import static org.robolectric.Shadows.shadowOf;

import java.io.FileOutputStream;
import java.time.Duration;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import com.rennetix.backend.Backend;
import com.rennetix.supercon.R;
import com.rennetix.supercon.splashScreen;

/**
 * Runs as a JUnit test under Robolectric, which simulates the activities, looper and system
 * services in the JVM; native graphics mode lets the decor view draw real pixels for the
 * screenshot.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Test
	public void start() throws Exception {
		// The port comes from the start.port system property, 0 when it is unset.
		Backend backend = Backend.start(Integer.getInteger("start.port", 0));
		// Set before splashScreen is built, so the setting is already in place when the app
		// starts.
		System.setProperty("supercon.server", backend.url());
		System.out.println("Backend stand-in at " + backend.url());
		host();
		Activity screen = Robolectric.buildActivity(splashScreen.class).setup().get();
		String user = System.getProperty("start.user");
		// Follows at most three hops from splashScreen. Each pass runs two seconds of simulated
		// main-looper time, so posted and delayed work, such as a splash timer, can start the next
		// activity.
		for (int step = 0; step < 3; step++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
			// Login is tried only on step 1, the screen reached from the splash, and only when
			// that screen has a login button.
			if (user != null && screen.findViewById(R.id.login) != null && step == 1) {
				((EditText) screen.findViewById(R.id.username)).setText(user);
				((EditText) screen.findViewById(R.id.pasword)).setText(System.getProperty("start.password", ""));
				screen.findViewById(R.id.login).performClick();
				// Polls up to 200 times at 20 ms, about four seconds of real time, idling the
				// looper until the screen finishes. This lets results posted back from background
				// work be handled.
				for (int i = 0; i < 200 && !screen.isFinishing(); i++) {
					Thread.sleep(20);
					shadowOf(Looper.getMainLooper()).idle();
				}
			}
			// Takes the intent the current screen started; null means the app stayed put, and this
			// screen is the one reported.
			Intent next = shadowOf(screen).getNextStartedActivity();
			if (next == null)
				break;
			screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
					.setup().get();
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		View root = screen.getWindow().getDecorView();
		System.out.println("Screen: " + screen.getClass().getSimpleName() + " - " + screen.getTitle());
		print(root);
		// Width and height are raised to at least 1 because createBitmap rejects zero sizes, which
		// a view that was never laid out would give.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: target/screen.png");
		backend.stop();
	}

	static void host() {
		Context app = RuntimeEnvironment.getApplication();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
				Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA);
		LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(24.7136);
		fix.setLongitude(46.6753);
		fix.setTime(System.currentTimeMillis());
		shadowOf(manager).simulateLocation(fix);
	}

	/**
	 * Walks the tree depth first. A view that is not visible is skipped along with all its
	 * children, and an empty TextView shows its hint in parentheses.
	 */
	static void print(View view) {
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			String shown = text.getText().length() > 0 ? text.getText().toString()
					: text.getHint() == null ? "" : "(" + text.getHint() + ")";
			if (shown.length() > 0)
				System.out.println("  " + view.getClass().getSimpleName() + ": " + shown);
		}
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i));
	}
}
