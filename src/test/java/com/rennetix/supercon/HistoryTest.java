/*
 * Robolectric tests cover the order history search, drawer row 6, and the sale history search, row
 * 7, as user S1001 against a fresh backend. They cover listing under a day header, an empty
 * result, a date range the screen refuses, and a server that is down. Results are read from
 * Common.hashmap_history, which the tests poll with waitFor.
 */
package com.rennetix.supercon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import mhd.rr.xmlparser.Common;

@RunWith(RobolectricTestRunner.class)
public class HistoryTest {

	MainActivity main;
	Fragment history;
	View view;

	@Before
	public void setUp() throws Exception {
		Host.backend();
		Host.device();
		main = Host.login("S1001");
		history = Host.open(main, 6);
		view = history.getView();
	}

	@Test
	public void todaysOrdersAreListedByDayWithTheirCount() throws Exception {
		view.findViewById(R.id.search).performClick();
		// Four entries: one day header, marked "0" with recordcount 3, and the three orders under
		// it.
		Host.waitFor(() -> Common.hashmap_history.size() == 4);
		assertEquals("0", Common.hashmap_history.get(0).get("header"));
		assertEquals("3", Common.hashmap_history.get(0).get("recordcount"));
		assertEquals("3 " + main.getString(R.string.noofrecords), ((TextView) view.findViewById(R.id.noofrecords)).getText());
	}

	@Test
	public void emptyResultClearsTheListAndClosesTheDialog() throws Exception {
		view.findViewById(R.id.search).performClick();
		Host.waitFor(() -> Common.hashmap_history.size() == 4);
		((EditText) view.findViewById(R.id.custid)).setText("9999999999");
		// The customer ID is one expected to match no order.
		view.findViewById(R.id.search).performClick();
		// Waits for both the empty list and the re-enabled search button, so the search has
		// finished before the alert and dialogs are checked.
		Host.waitFor(() -> Common.hashmap_history.isEmpty() && view.findViewById(R.id.search).isEnabled());
		assertEquals(main.getString(R.string.ndf), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		Host.waitFor(() -> ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof android.app.ProgressDialog && d.isShowing()));
	}

	@Test
	public void fromDateAfterToDateIsRefused() throws Exception {
		view.findViewById(R.id.from).performClick();
		Host.idle();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// Month 0 is January, as DatePicker months count from 0; the field then shows 01-01-2099.
		picker.updateDate(2099, 0, 1);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.idle();
		assertEquals("01-01-2099", ((TextView) view.findViewById(R.id.from)).getText().toString());
		view.findViewById(R.id.search).performClick();
		Host.idle();
		assertEquals(main.getString(R.string.de), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		assertFalse(Host.backend.calls().contains("Dashboard") && Common.hashmap_history.size() > 0);
	}

	@Test
	public void saleHistoryShowsTheServerErrorAndClosesTheDialog() throws Exception {
		Fragment sales = Host.open(main, 7);
		// With the backend stopped the request fails, which must bring up the no-internet alert
		// and close the progress dialog.
		Host.backend.stop();
		sales.getView().findViewById(R.id.search).performClick();
		Host.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& Common.nointernet_title.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
		Host.waitFor(() -> ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof android.app.ProgressDialog && d.isShowing()));
	}
}
