/*
 * Drives the profile and ODB screens as user S1001 and checks both what the screens show and what
 * the Backend object holds afterwards. setUp keeps the Backend that Host.backend returns so the
 * assertions can read its recorded calls and stored records. The two password tests fill the
 * change-password dialog and compare the stored EMP_PASSWORD and the call list. The ODB test
 * searches an area, drags the map marker, adds the missing ODB and then searches again.
 */
package com.rennetix.supercon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.rennetix.backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class ProfileAndOdbTest {

	Backend backend;
	MainActivity main;

	@Before
	public void setUp() throws Exception {
		backend = Host.backend();
		Host.device();
		main = Host.login("S1001");
	}

	@Test
	public void passwordIsChangedAndThenLogsIn() throws Exception {
		Fragment profile = Host.open(main, 15);
		View view = profile.getView();
		assertTrue(Host.texts(view).containsAll(java.util.Arrays.asList("Sami Salesman", "S1001")));
		// The dialog this click opens is read through getLatestAlertDialog, so no other dialog may
		// open between the click and the next line.
		view.findViewById(R.id.pasword).performClick();
		View form = ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView();
		((EditText) form.findViewById(R.id.curpawd)).setText("pass123");
		((EditText) form.findViewById(R.id.newpwd)).setText("secret9");
		((EditText) form.findViewById(R.id.conpwd)).setText("secret9");
		form.findViewById(R.id.update).performClick();
		// Backend handles requests on threads of its own pool, so the stored password is read only
		// after a Password call is recorded and the pasword view shows the success text.
		Host.waitFor(() -> backend.calls().contains("Password") && ((TextView) view.findViewById(R.id.pasword)).getText().toString().contains("sucessfully"));
		assertEquals("secret9", backend.user("S1001").getString("EMP_PASSWORD"));
		// Logging in again with secret9 shows that the value Login compares against is the changed
		// one.
		Host.login("S1001", "secret9");
	}

	@Test
	public void wrongCurrentPasswordIsCaughtLive() throws Exception {
		Host.open(main, 15).getView().findViewById(R.id.pasword).performClick();
		View form = ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView();
		((EditText) form.findViewById(R.id.curpawd)).setText("nope");
		((EditText) form.findViewById(R.id.newpwd)).setText("secret9");
		((EditText) form.findViewById(R.id.conpwd)).setText("secret9");
		form.findViewById(R.id.update).performClick();
		Host.idle();
		assertEquals("wrongly Entered current password.", ((TextView) form.findViewById(R.id.error)).getText().toString());
		// No Password call is recorded, so the wrong current password is refused before any
		// request leaves the device.
		assertTrue(!backend.calls().contains("Password"));
	}

	@Test
	public void missingOdbIsAddedAtTheMarkerAndThenFound() throws Exception {
		Fragment odb = Host.open(main, 14);
		View view = odb.getView();
		// Typing starts only after the screen's ODBMaster call has reached the backend.
		Host.waitFor(() -> backend.calls().contains("ODBMaster"));
		((EditText) view.findViewById(R.id.odbcity)).setText("RIYADH");
		((EditText) view.findViewById(R.id.odbdistrict)).setText("OLAYA");
		((EditText) view.findViewById(R.id.odbfdtid)).setText("RUH-OLY-F01");
		((EditText) view.findViewById(R.id.odbsearch)).setText("ODB07");
		view.findViewById(R.id.search).performClick();
		// The add button becoming visible marks ODB07 as not found in the searched area.
		Host.waitFor(() -> view.findViewById(R.id.add).getVisibility() == View.VISIBLE);

		GoogleMap map = ((MapView) view.findViewById(R.id.map)).getMap();
		// The first marker is dragged before adding, so the new ODB is placed at this point.
		map.drag(map.getMarkers().get(0), new LatLng(24.75, 46.70));
		view.findViewById(R.id.add).performClick();
		// addodb appends to the list, so with the single seeded ODB the new record lands at index
		// 1.
		Host.waitFor(() -> backend.odbs().length() == 2);
		JSONObject added = backend.odbs().getJSONObject(1);
		// The stored id joins the FDT id and the typed number with a hyphen: RUH-OLY-F01 and ODB07
		// give RUH-OLY-F01-ODB07.
		assertEquals("RUH-OLY-F01-ODB07", added.getString("SOA_ODB_ID"));

		view.findViewById(R.id.search).performClick();
		// The second search now finds the ODB, and the alert's message must equal the app string
		// oe.
		Host.waitFor(() -> main.getString(R.string.oe).equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
	}
}
