/*
 * Runs the sale form with native graphics on the SaleFormBase setup. One test saves a complete
 * order in the local DBHelper table and waits for it to show as Incomplete on the dashboard.
 * Another submits again and again, fixing one field each time, to see each validation message in
 * turn. The rest cover the prepaid payment screen, the device serial pick and the add-on service
 * list.
 */
package com.rennetix.supercon;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;

import org.json.JSONObject;
import org.junit.Test;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import org.robolectric.Robolectric;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import mhd.rr.xmlparser.Common;
import rennetix.supercon.dbhelper.DBHelper;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SaleFormTest extends SaleFormBase {

	@Test
	public void orderIsSavedLocallyAndShowsOnTheDashboardAsIncomplete() throws Exception {
		fillValidOrder();
		root.findViewById(R.id.submit).performClick();
		Host.idle();
		// The dsl toast and one local row for S1001 show the order was kept on the device.
		assertEquals(main.getString(R.string.dsl), Host.toast());
		Cursor saved = new DBHelper(main).getDatawithcondition("S1001");
		assertEquals(1, saved.getCount());
		saved.moveToFirst();
		// The row's data column holds JSON nested as data then Order_Details, whose dates must be
		// those fromCalendar returned.
		JSONObject details = new JSONObject(saved.getString(saved.getColumnIndex("data"))).getJSONObject("data").getJSONObject("Order_Details");
		assertEquals(expiry, details.getString("SCOH_EXPIRY_DATE"));
		assertEquals(dob, details.getString("SCOH_DOB_DATE"));
		// The dashboard list in Common is filled asynchronously; a row marked Incomplete with this
		// customer id must appear.
		Host.waitFor(() -> Common.hashmap_dashboard.stream().anyMatch(row -> "Incomplete".equals(row.get("ls"))
				&& "1234567890".equals(row.get("customerid"))));
	}

	void submit() {
		root.findViewById(R.id.submit).performClick();
		Host.idle();
	}

	String error(int id) {
		CharSequence error = ((TextView) root.findViewById(id)).getError();
		return error == null ? null : error.toString();
	}

	@Test
	public void eachMissingFieldGetsItsMessage() throws Exception {
		// With nothing filled, the spinners are checked first, in this order: type, city,
		// nationality, then pay mode, each alert starting with ": ".
		submit();
		assertEquals(": " + main.getString(R.string.installation_type_promt), Host.alert());
		pick(R.id.installation_type, 1);
		submit();
		assertEquals(": " + main.getString(R.string.city_promt), Host.alert());
		pick(R.id.city, 1);
		submit();
		assertEquals(": " + main.getString(R.string.nationality_promt), Host.alert());
		pick(R.id.nationality, 1);
		// prepaid needs a pay mode
		submit();
		assertEquals(": " + main.getString(R.string.cpaymode), Host.alert());
		pick(R.id.subescribtion, 1);
		submit();
		assertEquals(main.getString(R.string.errorname), error(R.id.custname));
		type(R.id.custname, "Ahmed Ali");
		// Nine digits get the ecid error; ten pass.
		type(R.id.custid, "123456789");
		submit();
		assertEquals(main.getString(R.string.ecid), error(R.id.custid));
		type(R.id.custid, "1234567890");
		submit();
		assertEquals(main.getString(R.string.ecmo), error(R.id.contactno));
		type(R.id.contactno, "0501234567");
		submit();
		// The missing date is reported as a pmsdmy toast, not as a field error; month, year and
		// day are set next.
		assertEquals(main.getString(R.string.pmsdmy), Host.toast());
		pick(R.id.month, 3);
		type(R.id.year, "1450");
		pick(R.id.date, 4);
		submit();
		assertEquals(main.getString(R.string.eac), error(R.id.address));
		type(R.id.address, "OLAYA STREET 5");
		submit();
		// The last message joins eupload and egs in one alert.
		assertEquals(main.getString(R.string.eupload) + ": " + main.getString(R.string.egs), Host.alert());
		// None of the refused submits stored a row.
		assertEquals(0, new DBHelper(main).getDatawithcondition("S1001").getCount());
	}

	@Test
	public void prepaidPaymentsMustAddUpToThePrice() throws Exception {
		pick(R.id.subescribtion, 0);
		// Position 0 of subescribtion sets the price to 300.
		assertEquals("300", ((TextView) root.findViewById(R.id.price)).getText().toString());
		root.findViewById(R.id.paymode).performClick();
		Intent request = started();
		PayMode pay = Robolectric.buildActivity(PayMode.class, request).setup().get();
		android.widget.TableLayout table = (android.widget.TableLayout) pay.findViewById(R.id.table);
		// The amount fields are child 1 of table rows 0 and 2.
		EditText cash = (EditText) ((android.view.ViewGroup) table.getChildAt(0)).getChildAt(1);
		EditText card = (EditText) ((android.view.ViewGroup) table.getChildAt(2)).getChildAt(1);
		Host.touch(cash);
		cash.setText("200");
		Host.touch(card);
		card.setText("50");
		pay.findViewById(R.id.submit).performClick();
		// 200 + 50 = 250.0 is short of 300, so the alert shows the total and the screen stays
		// open.
		assertTrue(Host.alert().contains("250.0"));
		assertTrue(!pay.isFinishing());
		// With card at 100 the total is 300, the price, so this submit closes the screen.
		card.setText("100");
		pay.findViewById(R.id.submit).performClick();
		assertTrue(pay.isFinishing());
		shadowOf(main).receiveResult(request, Activity.RESULT_OK, null);
		Host.idle();
		assertEquals(2, Common.paymode.size());
		// The field shows the first mode and the count of others: two payments give "Cash &  1 "
		// and the more string.
		assertEquals("Cash &  1 " + main.getString(R.string.more), ((TextView) root.findViewById(R.id.paymode)).getText().toString());
		// a wrong total on the reopened screen, then cancel, keeps the saved payments
		PayMode again = Robolectric.buildActivity(PayMode.class, request).setup().get();
		card = (EditText) ((android.view.ViewGroup) ((android.widget.TableLayout) again.findViewById(R.id.table)).getChildAt(2)).getChildAt(1);
		Host.touch(card);
		card.setText("50");
		again.findViewById(R.id.submit).performClick();
		again.findViewById(R.id.cancel).performClick();
		assertEquals(2, Common.paymode.size());
		// Both Common.paymode and InstalationDetails.forpaymode still hold the two earlier entries
		// after the cancel.
		assertEquals(2, InstalationDetails.forpaymode.length());
	}

	@Test
	public void devicePickOpensTheSerialScreenOnlyForDevicesInStock() throws Exception {
		((android.widget.CheckBox) root.findViewById(R.id.ckbox_deviceissued)).performClick();
		Host.idle();
		pick(R.id.deviceitem, 2);
		// Device item 2 has none in stock and gives the no_device_available toast without opening
		// a screen.
		assertTrue(Host.toast().startsWith(main.getString(R.string.no_device_available)));
		pick(R.id.deviceitem, 1);
		// Item 1 has stock, so picking it starts SDSAuto.
		Intent serials = shadowOf(main).getNextStartedActivity();
		assertEquals(SDSAuto.class.getName(), serials.getComponent().getClassName());
		SDSAuto pickSerial = Robolectric.buildActivity(SDSAuto.class, serials).setup().get();
		((android.widget.AutoCompleteTextView) pickSerial.findViewById(R.id.filtertext)).setText("SN1001");
		pickSerial.findViewById(R.id.submit).performClick();
		// The serial typed in SDSAuto ends up in the shared Common.sdsvalue.
		assertEquals("SN1001", Common.sdsvalue);
	}

	@Test
	public void addOnsArePickedFromTheList() throws Exception {
		((android.widget.CheckBox) root.findViewById(R.id.ckbox_addonservices)).performClick();
		root.findViewById(R.id.services).performClick();
		Host.idle();
		// The service list opens in a popup, found as the application's latest popup window.
		android.widget.PopupWindow popup = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		android.widget.ListView list = (android.widget.ListView) popup.getContentView().findViewById(R.id.dropDownList);
		// Row 1 is built from the adapter directly, and clicking its checkbox puts its title into
		// the services field.
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("TV PACKAGE", ((TextView) row.findViewById(R.id.DropDownList_SelectOption)).getText().toString());
		row.findViewById(R.id.DropDownList_checkbox).performClick();
		assertEquals("TV PACKAGE", ((TextView) root.findViewById(R.id.services)).getText().toString());
	}
}
