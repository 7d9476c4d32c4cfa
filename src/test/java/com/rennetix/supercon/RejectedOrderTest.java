/*
 * Opens the rejected-orders screen as S1001, searches, and follows the second listed order into
 * EditSaleDetails, which each test then works on. One test corrects the address and work order
 * number, takes two id photos, submits, runs the uploaddatas_Edit service the activity started by
 * hand and checks that order 101 in the backend left status R with its dates stored month first.
 * The other test checks the field rules that block a submit and that no updateorder call is made.
 */
package com.rennetix.supercon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.rennetix.backend.Backend;

import mhd.rr.xmlparser.Common;
import rennetix.supercon.service.uploaddatas_Edit;

@RunWith(RobolectricTestRunner.class)
public class RejectedOrderTest {

	Backend backend;
	MainActivity main;
	EditSaleDetails details;

	@Before
	public void setUp() throws Exception {
		backend = Host.backend();
		Host.device();
		main = Host.login("S1001");
		Fragment rejected = Host.open(main, 13);
		rejected.getView().findViewById(R.id.search).performClick();
		// The search is done once the shared Common.hashmap_history holds two rows; the item click
		// that follows picks position 1, the second row.
		Host.waitFor(() -> Common.hashmap_history.size() == 2);
		((ListView) rejected.getView().findViewById(R.id.listview_history)).performItemClick(null, 1, 1);
		details = Host.follow(main, EditSaleDetails.class);
	}

	String text(int id) {
		return ((TextView) details.findViewById(id)).getText().toString();
	}

	@Test
	public void correctedOrderIsStoredAndSentToUpdateorder() throws Exception {
		assertEquals("REJECTED CUSTOMER", text(R.id.custname));
		assertEquals("1111111111", text(R.id.custid));
		assertEquals("1450", text(R.id.year));
		assertEquals("1400", text(R.id.dobyear));
		// The installation date is shown day first; the assertions below show it stored month
		// first.
		assertEquals("20-12-2026", text(R.id.installationdate));
		((EditText) details.findViewById(R.id.address)).setText("KING FAHD ROAD 9");
		((EditText) details.findViewById(R.id.work_number)).setText("WO98765432109876543");
		// a second id photo comes under the same name and is kept
		for (int shot = 0; shot < 2; shot++) {
			details.findViewById(R.id.custidimage).performClick();
			// Host.startedForResult gives the capture request the activity made; receiveResult
			// then hands back RESULT_OK for it.
			Intent capture = Host.startedForResult(details);
			Host.takePhoto(capture);
			shadowOf(details).receiveResult(capture, Activity.RESULT_OK, null);
		}
		// The first name in sendimages must name a file that exists under Common.image_commonpath.
		assertTrue(new File(Common.image_commonpath, details.sendimages.get(0)).exists());
		details.findViewById(R.id.submit).performClick();
		Host.press(DialogInterface.BUTTON_POSITIVE);
		// The activity finishes after the confirm; only then is the service it started looked up.
		Host.waitFor(() -> details.isFinishing());
		// Robolectric only records a started service, so it is built from the recorded intent and
		// run here with startCommand.
		Robolectric.buildService(uploaddatas_Edit.class, Host.startedService(uploaddatas_Edit.class)).create().startCommand(0, 1);
		// updateorder copies every sent key except SCOH_TRANS_NO onto the order, so the status
		// leaves R only once the corrected order has arrived.
		Host.waitFor(() -> !"R".equals(backend.order(101).optString("SCOH_STATUS")));
		JSONObject order = backend.order(101);
		assertEquals("KING FAHD ROAD 9", order.getString("SCOH_ADDRESS1"));
		// The screen's 20-12-2026 is stored month first as 12-20-2026.
		assertEquals("12-20-2026", order.getString("SCOH_REQ_DATE"));
		// Like the other dates, the Hijri expiry and birth dates are stored with the year last.
		assertEquals("05-12-1450", order.getString("SCOH_EXPIRY_DATE"));
		assertEquals("01-07-1400", order.getString("SCOH_DOB_DATE"));
		assertTrue(backend.calls().contains("updateorder"));
	}

	@Test
	public void validationRules() throws Exception {
		EditText id = (EditText) details.findViewById(R.id.custid);
		// Ten digits are needed: 12345 gets the mandatory message, while 1111111111 passes.
		id.setText("12345");
		details.findViewById(R.id.submit).performClick();
		assertEquals(main.getString(R.string.mandatory), id.getError().toString());
		// Each bad field is set right before the next submit, so the next rule is the one that
		// fires.
		id.setText("1111111111");
		EditText address = (EditText) details.findViewById(R.id.address);
		// This address has 39 characters and is refused, while SHORT ST passes.
		address.setText("A VERY LONG ADDRESS THAT IS OVER THIRTY");
		details.findViewById(R.id.submit).performClick();
		assertEquals(main.getString(R.string.mandatory), address.getError().toString());
		address.setText("SHORT ST");
		EditText work = (EditText) details.findViewById(R.id.work_number);
		// The work number accepted in the other test has 19 characters; WO123 has 5 and gets the
		// work_order_no_19 message.
		work.setText("WO123");
		details.findViewById(R.id.submit).performClick();
		assertEquals(main.getString(R.string.work_order_no_19), work.getError().toString());
		// None of the refused submits reached the backend.
		assertTrue(!backend.calls().contains("updateorder"));
	}
}
