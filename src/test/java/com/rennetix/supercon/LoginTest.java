/*
 * Drives the Login screen against the Backend from Host.backend(), typing credentials and clicking
 * login, then checking where it leads: the main screen, field errors or an alert. Server traffic
 * is seen through backend.calls(), so a test can show that no call was made when a check on the
 * device stops the login. A fresh Login activity is built in each setUp, and backend seed values
 * or clock offsets changed inside a test apply to the submits that follow it.
 */
package com.rennetix.supercon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import com.rennetix.backend.Backend;

import mhd.rr.xmlparser.Common;
import rennetix.supercon.location.LocationService;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	Backend backend;
	Login login;

	@Before
	public void setUp() throws Exception {
		backend = Host.backend();
		Host.device();
		// setup() takes the activity through create, start and resume, so its views can be typed
		// into at once.
		login = Robolectric.buildActivity(Login.class).setup().get();
	}

	void submit(String user, String password) {
		((EditText) login.findViewById(R.id.username)).setText(user);
		((EditText) login.findViewById(R.id.pasword)).setText(password);
		login.findViewById(R.id.login).performClick();
	}

	/** Waits for the answer of the Login call and returns the alert it led to. */
	AlertDialog alertAfterLogin() throws Exception {
		// The wait needs the button to be enabled again as well as the Login call, so the answer
		// has been handled before the latest alert is read.
		Host.waitFor(() -> backend.calls().contains("Login") && login.findViewById(R.id.login).isEnabled());
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void seededUserLogsInAndReachesTheMainScreen() throws Exception {
		submit("S1001", "pass123");
		// A successful login finishes Login and starts MainActivity. It also leaves the user's
		// details in the static Common.hashmap_userdetails.
		Host.waitFor(() -> login.isFinishing());
		Intent next = shadowOf(login).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("Sami Salesman", Common.hashmap_userdetails.get("empname"));
	}

	@Test
	public void emptyFieldsShowTheirErrorsWithoutCallingTheServer() throws Exception {
		submit("", "pass123");
		assertEquals(login.getString(R.string.ue), ((EditText) login.findViewById(R.id.username)).getError().toString());
		submit("S1001", "");
		assertEquals(login.getString(R.string.pe), ((EditText) login.findViewById(R.id.pasword)).getError().toString());
		// Neither of the two refused submits reached the server.
		assertTrue(backend.calls().isEmpty());
	}

	@Test
	public void wrongPasswordShowsTheLoginError() throws Exception {
		submit("S1001", "wrong");
		AlertDialog alert = alertAfterLogin();
		assertEquals(login.getString(R.string.le), shadowOf(alert).getTitle());
		assertEquals(login.getString(R.string.upw), shadowOf(alert).getMessage());
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void gatesStopTheLogin() throws Exception {
		submit("S1002", "pass123");
		// User S1002 is stopped after the Login call with the closeshif message.
		assertEquals(login.getString(R.string.closeshif), shadowOf(alertAfterLogin()).getMessage());

		// With app_version 9.9.9 seeded, the same valid user ends at the eapv alert.
		backend.seed().put("app_version", "9.9.9");
		submit("S1001", "pass123");
		Host.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& login.getString(R.string.eapv).equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));

		backend.seed().put("app_version", "2.0.1");
		// Back on 2.0.1, a server clock ahead by 60 × 60 × 1000 = 3 600 000 ms, one hour, leads to
		// the warning alert, and no next screen is started.
		backend.clockOffsetMillis = 60 * 60 * 1000;
		submit("S1001", "pass123");
		Host.waitFor(() -> login.getString(R.string.warning).equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void loginNeedsALocationProviderAndStartsTheLocationService() throws Exception {
		LocationManager manager = (LocationManager) login.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		submit("S1001", "pass123");
		// With GPS disabled, the gpsnetwork alert shows at once and no Login call is made.
		assertEquals(login.getString(R.string.gpsnetwork), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertTrue(backend.calls().isEmpty());
		shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		submit("S1001", "pass123");
		// Once GPS is back on, the login is expected to start LocationService before Login
		// finishes.
		Host.startedService(LocationService.class);
		Host.waitFor(() -> login.isFinishing());
	}
}
