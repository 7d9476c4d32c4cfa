/*
 * Robolectric tests fill the company installation form, drawer row 4, as user S1001. One checks
 * that a completed order reaches the backend with the chosen ID types, and one walks the
 * validation rules. The form's view is root; type, pick and photo act on it and each idles the
 * main looper, so the form's listeners run before the next step.
 */
package com.rennetix.supercon;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


@RunWith(RobolectricTestRunner.class)
public class CompaniesSaleTest {

	MainActivity main;
	View root;

	@Before
	public void setUp() throws Exception {
		Host.backend();
		Host.device();
		main = Host.login("S1001");
		InstalationDetailsCompanies form = (InstalationDetailsCompanies) Host.open(main, 4);
		root = form.getView();
		// The package spinner fills after the form opens, so setup waits until its adapter has an
		// entry.
		Host.waitFor(() -> ((Spinner) root.findViewById(R.id.packagedetails)).getAdapter().getCount() > 0);
		// Gives the device a ready SIM and automatic time before any test acts on the form.
		shadowOf((TelephonyManager) main.getSystemService(Context.TELEPHONY_SERVICE)).setSimState(TelephonyManager.SIM_STATE_READY);
		Settings.System.putInt(main.getContentResolver(), Settings.System.AUTO_TIME, 1);
	}

	void type(int id, String text) {
		((TextView) root.findViewById(id)).setText(text);
		Host.idle();
	}

	void pick(int id, int position) {
		((Spinner) root.findViewById(id)).setSelection(position);
		Host.idle();
	}

	void photo(int id) throws Exception {
		root.findViewById(id).performClick();
		// Takes the capture intent the tap started for a result, writes a photo where it asks, and
		// delivers RESULT_OK with no data to main.
		Intent capture = Host.startedForResult(main);
		Host.takePhoto(capture);
		shadowOf(main).receiveResult(capture, Activity.RESULT_OK, null);
		Host.idle();
	}

	void fillCompany() throws Exception {
		type(R.id.comp_name, "GULF TRADING CO");
		type(R.id.comp_cr_no, "7001234567");
		type(R.id.comp_nit_no, "NIT55");
		pick(R.id.comp_cr_expiry_month, 3);
		type(R.id.comp_cr_expiry_year, "1450");
		pick(R.id.comp_cr_expiry_date, 10);
		type(R.id.comp_address, "KING ROAD 1");
		pick(R.id.comp_cr_issue_month, 2);
		type(R.id.comp_cr_issue_year, "1440");
		pick(R.id.comp_cr_issue_date, 5);
		pick(R.id.city, 1);
		pick(R.id.installation_type, 1);
		type(R.id.auth_full_name, "Omar Manager");
		type(R.id.auth_phone_no, "0550000001");
		type(R.id.tech_full_name, "Ali IT");
		type(R.id.tech_phone_no, "0550000002");
	}

	@Test
	public void completedCompanyOrderReachesTheServerWithBothIdTypes() throws Exception {
		fillCompany();
		assertEquals("900", ((TextView) root.findViewById(R.id.price)).getText().toString());
		root.findViewById(R.id.auth).performClick();
		root.findViewById(R.id.auth_resident).performClick();
		root.findViewById(R.id.tech).performClick();
		root.findViewById(R.id.tech_national).performClick();
		photo(R.id.signature);
		photo(R.id.custidimage);
		photo(R.id.form);
		root.findViewById(R.id.submit).performClick();
		Host.idle();
		assertEquals(main.getString(R.string.dsl), Host.toast());
		// The saved order is reopened by its CR number, completed through OrderFlowTest's steps
		// with form number 12345678, and uploaded.
		AppendData append = OrderFlowTest.openIncomplete(main, "7001234567");
		OrderFlowTest.placeAtOdb(append, "ODB READY");
		((EditText) append.findViewById(R.id.form_no)).setText("12345678");
		OrderFlowTest.submitAndUpload(append);
		// Index 3 is the order this test sent, after the orders the backend already holds; R and N
		// match the resident and national buttons tapped above.
		JSONObject contacts = Host.backend.orders().getJSONObject(3).getJSONArray("CustomerContactDetails").getJSONObject(0);
		assertEquals("R", contacts.getString("SCOCD_AUTH_ID_TYPE"));
		assertEquals("N", contacts.getString("SCOCD_TECH_ID_TYPE"));
	}

	@Test
	public void validationRules() throws Exception {
		// Each step restores the field the previous one broke, so each submit meets one broken
		// field: a five-digit CR number, an expiry year of 1439, then an empty authorised name.
		fillCompany();
		type(R.id.comp_cr_no, "70012");
		root.findViewById(R.id.submit).performClick();
		assertEquals(main.getString(R.string.mandatory), ((EditText) root.findViewById(R.id.comp_cr_no)).getError().toString());
		type(R.id.comp_cr_no, "7001234567");
		type(R.id.comp_cr_expiry_year, "1439");
		root.findViewById(R.id.submit).performClick();
		assertEquals(main.getString(R.string.mandatory), ((EditText) root.findViewById(R.id.comp_cr_expiry_year)).getError().toString());
		type(R.id.comp_cr_expiry_year, "1450");
		type(R.id.auth_full_name, "");
		root.findViewById(R.id.submit).performClick();
		// The authorised-person section must be open so that its field's error can be seen.
		assertEquals(View.VISIBLE, root.findViewById(R.id.ll_auth).getVisibility());
		assertEquals(main.getString(R.string.mandatory), ((EditText) root.findViewById(R.id.auth_full_name)).getError().toString());
		type(R.id.auth_full_name, "Omar Manager");
		root.findViewById(R.id.submit).performClick();
		// With every field valid, the submit stops at the media check, since no photo or signature
		// was taken.
		assertEquals(main.getString(R.string.eupload) + ": " + main.getString(R.string.alert_po_media), Host.alert());
	}
}
