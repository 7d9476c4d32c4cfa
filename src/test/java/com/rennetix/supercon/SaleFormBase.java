/*
 * Holds the shared setup and steps for tests of the InstalationDetails sale form. setUp logs S1001
 * in, opens the form, waits for the city master list in Common, then sets the SIM state to ready
 * and turns automatic time on. type and pick change one field and run Host.idle so the form's
 * listeners fire. photo, sign and fromCalendar each start a child activity for a result, play it
 * and hand its result back to main. fillValidOrder chains them into one complete order and keeps
 * the two calendar dates in expiry and dob.
 */
package com.rennetix.supercon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.robolectric.Robolectric;

import mhd.rr.xmlparser.Common;
import rennetix.supercon.hijricalendar.HijriCalendar;
import rennetix.superconn.esign.Signature;

public abstract class SaleFormBase {

	MainActivity main;
	InstalationDetails form;
	View root;

	@Before
	public void setUp() throws Exception {
		Host.backend();
		Host.device();
		main = Host.login("S1001");
		form = (InstalationDetails) Host.open(main, 2);
		// The spinner positions that the tests pick assume the city list has loaded into the
		// shared Common.hashmap_master_city.
		Host.waitFor(() -> Common.hashmap_master_city.size() > 0);
		root = form.getView();
		shadowOf((TelephonyManager) main.getSystemService(Context.TELEPHONY_SERVICE)).setSimState(TelephonyManager.SIM_STATE_READY);
		Settings.System.putInt(main.getContentResolver(), Settings.System.AUTO_TIME, 1);
	}

	protected void type(int id, String text) {
		((TextView) root.findViewById(id)).setText(text);
		Host.idle();
	}

	protected void pick(int id, int position) {
		((Spinner) root.findViewById(id)).setSelection(position);
		Host.idle();
	}

	/** The request of the activity the form started for a result, after the host did its part. */
	protected Intent started() throws Exception {
		return Host.startedForResult(main);
	}

	protected void photo(int id) throws Exception {
		root.findViewById(id).performClick();
		Intent capture = started();
		Host.takePhoto(capture);
		// The result is delivered through main, the activity that holds the form.
		shadowOf(main).receiveResult(capture, Activity.RESULT_OK, null);
		Host.idle();
	}

	protected void sign() throws Exception {
		root.findViewById(R.id.signature).performClick();
		Intent request = started();
		// The started activity must be the signature pad, which is then built from that very
		// intent.
		assertEquals(Signature.class.getName(), request.getComponent().getClassName());
		Signature pad = Robolectric.buildActivity(Signature.class, request).setup().get();
		Host.draw(pad);
		pad.findViewById(R.id.getsign).performClick();
		// The pad's own result code and intent are passed back unchanged.
		shadowOf(main).receiveResult(request, shadowOf(pad).getResultCode(), shadowOf(pad).getResultIntent());
		Host.idle();
	}

	/** Picks the 15th of the month the Hijri calendar shows, from the Next key of field; answers the picked date. */
	protected String fromCalendar(int field) throws Exception {
		((EditText) root.findViewById(field)).onEditorAction(EditorInfo.IME_ACTION_NEXT);
		Intent request = started();
		HijriCalendar calendar = Robolectric.buildActivity(HijriCalendar.class, request).setup().get();
		Host.idle();
		GridView days = (GridView) calendar.getSupportFragmentManager().findFragmentByTag("CALDROID_DIALOG_FRAGMENT")
				.getView().findViewById(R.id.calendar_gridview);
		// Grid cells before the first of the month hold null, so the first non-null position is
		// day 1 and position + 14 is day 15: if day 1 sits at 3, the click goes to 17.
		int position = 0;
		while (days.getItemAtPosition(position) == null)
			position++;
		days.performItemClick(null, position + 14, 0);
		assertTrue(calendar.isFinishing());
		// RESULT_CANCELED comes back with no data; the picked date is then read from the static
		// InstalationDetails.iedate, which the click must have set.
		shadowOf(main).receiveResult(request, Activity.RESULT_CANCELED, null);
		Host.idle();
		return InstalationDetails.iedate;
	}

	/** The dates the calendar gave: ID expiry and date of birth. */
	protected String expiry, dob;

	protected void fillValidOrder() throws Exception {
		type(R.id.custname, "Ahmed Ali");
		type(R.id.custid, "1234567890");
		type(R.id.contactno, "0501234567");
		pick(R.id.installation_type, 1);
		pick(R.id.city, 1);
		pick(R.id.nationality, 1);
		pick(R.id.subescribtion, 1);
		// The expiry date is picked from the Next key of custid, and the birth date from the Next
		// key of address before the address is typed.
		expiry = fromCalendar(R.id.custid);
		dob = fromCalendar(R.id.address);
		type(R.id.address, "OLAYA STREET 5");
		photo(R.id.custidimage);
		photo(R.id.form);
		sign();
	}

}
