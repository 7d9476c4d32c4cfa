/*
 * Robolectric tests cover the dashboard that opens after login: its first load of orders, the call
 * that a contact tap makes, and how later polls follow changes on the backend. poll waits until
 * the fragment's flag_thread clears, then moves the main looper's clock by 20 seconds, so work
 * posted with a delay up to that long runs.
 */
package com.rennetix.supercon;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.rennetix.backend.Backend;

import mhd.rr.xmlparser.Common;

@RunWith(RobolectricTestRunner.class)
public class DashboardTest {

	@Test
	public void serverOrdersOfTodayAreTransferredAndTheirCustomerCanBeCalled() throws Exception {
		Host.backend();
		Host.device();
		MainActivity main = Host.login("S1001");
		Host.waitFor(() -> Common.hashmap_dashboard.size() == 3);
		for (java.util.HashMap<String, String> row : Common.hashmap_dashboard)
			assertEquals("Transferred", row.get("ls"));
		DashboardFragment dashboard = (DashboardFragment) main.getFragmentManager().findFragmentById(R.id.frame_container);
		ListView list = (ListView) dashboard.getView().findViewById(R.id.listview_dashboard);
		int row = 0;
		// Rows are found by customer ID, as the order of the list is not relied on.
		while (!"1111111111".equals(Common.hashmap_dashboard.get(row).get("customerid")))
			row++;
		View item = list.getAdapter().getView(row, null, list);
		item.findViewById(R.id.contactno).performClick();
		Host.press(DialogInterface.BUTTON_POSITIVE);
		Intent call = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		// The number is trimmed, so spaces around it in the call URI do not affect the check.
		assertEquals("0511111111", call.getData().getSchemeSpecificPart().trim());
	}

	static void poll(DashboardFragment dashboard) throws Exception {
		Host.waitFor(() -> !dashboard.flag_thread);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
	}

	@Test
	public void pollingFollowsTheServerPastAnUnreadableReply() throws Exception {
		Backend backend = Host.backend();
		Host.device();
		MainActivity main = Host.login("S1001");
		Host.waitFor(() -> Common.hashmap_dashboard.size() == 3);
		DashboardFragment dashboard = (DashboardFragment) main.getFragmentManager().findFragmentById(R.id.frame_container);
		// same number of orders, one changed
		backend.order(101).put("SCOH_STATUS", "A");
		// The order count stays at three, so the list must follow a changed status, not only a
		// changed count.
		poll(dashboard);
		Host.waitFor(() -> Common.hashmap_dashboard.stream().anyMatch(row -> "A".equals(row.get("status"))));
		// a reply that is no JSON, then the server again
		String api = Common.CommonUrl;
		// Points the API base at a URL whose reply is not JSON; once the backend has seen that
		// call the base is restored, and the next poll must still pick up changes.
		Common.CommonUrl = backend.url() + "/SuperConnection/fileUpload.php?f=";
		poll(dashboard);
		Host.waitFor(() -> backend.calls().contains("fileUpload.php"));
		Common.CommonUrl = api;
		// the server has no orders any more
		for (int i = 0; i < backend.orders().length(); i++)
			backend.orders().getJSONObject(i).put("SCOH_CRE_BY", "S1002");
		// Moving every order to another creator leaves S1001 with none, which must empty the list
		// and show the no-data label.
		poll(dashboard);
		Host.waitFor(() -> Common.hashmap_dashboard.isEmpty());
		assertEquals(View.VISIBLE, dashboard.getView().findViewById(R.id.txtLabel_nodatafound).getVisibility());
	}
}
