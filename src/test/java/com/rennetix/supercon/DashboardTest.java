package com.rennetix.supercon;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
		while (!"1111111111".equals(Common.hashmap_dashboard.get(row).get("customerid")))
			row++;
		View item = list.getAdapter().getView(row, null, list);
		item.findViewById(R.id.contactno).performClick();
		Host.press(DialogInterface.BUTTON_POSITIVE);
		Intent call = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("0511111111", call.getData().getSchemeSpecificPart().trim());
	}
}
