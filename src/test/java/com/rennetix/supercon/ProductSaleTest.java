/*
 * Drives a salesman's product sale. setUp logs in S1001, opens drawer row 3 and waits for its two
 * category rows. The tests pick a customer, add tiles to a cart, pay and print, then check the
 * invoice, stock and history the backend holds. Tiles are reached by position in the views the
 * fragment builds (category table, HorizontalListView, tile), and dialogs through the latest
 * AlertDialog's decor view. If the fragment's layout changes, these helpers land on other views.
 * The customer tests upload a photo for each document and read back the customer and file counts.
 */
package com.rennetix.supercon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TableLayout;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import com.mrh.HorizontalListview.HorizontalListView;
import com.rennetix.backend.Backend;

import rennetix.supercon.service.ProductSaledatas;

@RunWith(RobolectricTestRunner.class)
public class ProductSaleTest {

	Backend backend;
	MainActivity main;
	Fragment sale;

	@Before
	public void setUp() throws Exception {
		backend = Host.backend();
		Host.device();
		// A ready SIM and automatic time are set on the application before login, so the sale
		// screens see them from the start.
		shadowOf((TelephonyManager) org.robolectric.RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE)).setSimState(TelephonyManager.SIM_STATE_READY);
		Settings.System.putInt(org.robolectric.RuntimeEnvironment.getApplication().getContentResolver(), Settings.System.AUTO_TIME, 1);
		main = Host.login("S1001");
		sale = Host.open(main, 3);
		// Waits until both category rows exist, because tile() reads them by index.
		Host.waitFor(() -> ((LinearLayout) sale.getView().findViewById(R.id.dynamicdata)).getChildCount() == 2);
	}

	/** The tile of row (category) and position. */
	View tile(int row, int position) {
		TableLayout category = (TableLayout) ((LinearLayout) sale.getView().findViewById(R.id.dynamicdata)).getChildAt(row);
		// Child 1 of a category table is its HorizontalListView. The tiles sit in that list's
		// first child, counted from 0.
		HorizontalListView items = (HorizontalListView) category.getChildAt(1);
		return ((ViewGroup) items.getChildAt(0)).getChildAt(position);
	}

	/** Picks the customer with id through the customer screen's search. */
	void pickCustomer(String id) throws Exception {
		sale.getView().findViewById(R.id.addnew).performClick();
		ProductSaleCustomers customers = Host.follow(main, ProductSaleCustomers.class);
		((RadioButton) customers.findViewById(R.id.customsearch)).setChecked(true);
		((EditText) customers.findViewById(R.id.customerid)).setText(id);
		customers.findViewById(R.id.search).performClick();
		// The search result comes as a dialog with a list. The wait needs both the dialog and its
		// list before row 0 is clicked.
		Host.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView().findViewById(R.id.listview) != null);
		ListView found = (ListView) ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView().findViewById(R.id.listview);
		found.performItemClick(null, 0, 0);
		customers.findViewById(R.id.finish).performClick();
		// Finish closes the customer screen, and the chosen customer then shows on the sale
		// screen's addnew view.
		assertTrue(customers.isFinishing());
	}

	/** Long-presses a tile and adds qty of it with a discount. */
	void add(View tile, String qty, String discount) {
		// The long press opens the dialog that qty and discount are typed into. Add then adds the
		// line.
		Host.hold(tile);
		View dialog = ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView();
		((EditText) dialog.findViewById(R.id.qty)).setText(qty);
		((EditText) dialog.findViewById(R.id.discount)).setText(discount);
		dialog.findViewById(R.id.add).performClick();
		Host.idle();
	}

	@Test
	public void saleIsPaidPrintedAndShownInTheSaleHistory() throws Exception {
		pickCustomer("1000000001");
		assertEquals("AL NOOR TRADING", ((TextView) sale.getView().findViewById(R.id.addnew)).getText().toString());
		add(tile(0, 0), "2", "0");
		// count counts lines, not units, so 2 units of one tile show as 1.
		assertEquals("1", ((TextView) sale.getView().findViewById(R.id.count)).getText().toString());
		sale.getView().findViewById(R.id.cart).performClick();
		Cart cart = Host.follow(main, Cart.class);
		assertEquals("230.00 SAR", ((TextView) cart.findViewById(R.id.netamount)).getText().toString());
		// Print stays disabled until the payments match the net amount.
		assertFalse(cart.findViewById(R.id.print).isEnabled());
		cart.findViewById(R.id.payment).performClick();
		View pay = ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView();
		EditText cash = (EditText) ((ViewGroup) ((TableLayout) pay.findViewById(R.id.items)).getChildAt(0)).getChildAt(1);
		cash.setText("230");
		pay.findViewById(R.id.add).performClick();
		assertTrue(cart.findViewById(R.id.print).isEnabled());
		cart.findViewById(R.id.print).performClick();
		// Print sends the invoice and closes the cart, so the wait covers both.
		Host.waitFor(() -> backend.sales().length() == 1 && cart.isFinishing());
		JSONObject invoice = backend.sales().getJSONObject(0);
		assertEquals("1000000001", invoice.getString("CUST_ID"));
		assertEquals("230.00", invoice.getString("AMT"));
		// The first seeded item is expected at IQTY 8 after the 2 sold.
		assertEquals(8, backend.seed().getJSONObject("mpos").getJSONArray("items").getJSONObject(0).getInt("IQTY"));
		assertEquals("300123456705001", ((TextView) sale.getView().findViewById(R.id.transno)).getText().toString());

		// Sale History lists it; its invoice shows the line
		Fragment history = Host.open(main, 7);
		history.getView().findViewById(R.id.search).performClick();
		Host.waitFor(() -> mhd.rr.xmlparser.Common.hashmap_history.size() == 2);
		// The history holds two rows, and row 1 is this sale at 230.00.
		assertEquals("230.00", mhd.rr.xmlparser.Common.hashmap_history.get(1).get("price"));
		((ListView) history.getView().findViewById(R.id.listview_history)).performItemClick(null, 1, 1);
		Invoicedetails details = Host.follow(main, Invoicedetails.class);
		Host.waitFor(() -> ((ListView) details.findViewById(R.id.items)).getAdapter().getCount() == 1);
		assertTrue(Host.texts(details.getWindow().getDecorView()).containsAll(java.util.Arrays.asList("HOME ROUTER", "230.00 SAR")));
	}

	@Test
	public void quantityAboveTheStockIsRefused() throws Exception {
		pickCustomer("1000000001");
		add(tile(0, 1), "5", "0");
		// Five of tile 1 in row 0 is more than its stock. The add is refused with the
		// pdenterqtygreater alert, and no line is counted.
		assertEquals(main.getString(R.string.pdenterqtygreater), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertEquals("0", ((TextView) sale.getView().findViewById(R.id.count)).getText().toString());
	}

	@Test
	public void paymentsMustMatchTheNetAmount() throws Exception {
		pickCustomer("1000000002");
		add(tile(1, 0), "3", "0");
		sale.getView().findViewById(R.id.cart).performClick();
		Cart cart = Host.follow(main, Cart.class);
		// a tax-exempt customer pays no VAT
		assertEquals("30.00 SAR", ((TextView) cart.findViewById(R.id.netamount)).getText().toString());
		// A payment of 20 is short of 30.00, so print stays off.
		pay(cart, "20");
		assertFalse(cart.findViewById(R.id.print).isEnabled());
		// a payment of 1000 or more comes back as "1,000.00" and is taken again
		pay(cart, "1000");
		pay(cart, null);
		// The retaken 1,000.00 does not match 30.00, so print stays off.
		assertFalse(cart.findViewById(R.id.print).isEnabled());
		pay(cart, "30");
		// A payment of exactly 30 matches the net amount and turns print on.
		assertTrue(cart.findViewById(R.id.print).isEnabled());
		// a cleared payment counts as none
		pay(cart, "");
		assertFalse(cart.findViewById(R.id.print).isEnabled());
	}

	/** Opens the payment dialog, types cash as the first payment unless it is null, and taps Add. */
	static void pay(Cart cart, String cash) {
		cart.findViewById(R.id.payment).performClick();
		View pay = ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView();
		// With null, the field keeps whatever the dialog shows from the last payment.
		if (cash != null)
			((EditText) ((ViewGroup) ((TableLayout) pay.findViewById(R.id.items)).getChildAt(0)).getChildAt(1)).setText(cash);
		pay.findViewById(R.id.add).performClick();
	}

	@Test
	public void newCustomerIsSavedAndSent() throws Exception {
		sale.getView().findViewById(R.id.addnew).performClick();
		ProductSaleCustomers customers = Host.follow(main, ProductSaleCustomers.class);
		((RadioButton) customers.findViewById(R.id.addnew)).setChecked(true);
		((EditText) customers.findViewById(R.id.customerid)).setText("1000000099");
		((EditText) customers.findViewById(R.id.customername)).setText("NEW SHOP");
		((EditText) customers.findViewById(R.id.phoneno)).setText("0509999999");
		((EditText) customers.findViewById(R.id.address)).setText("MARKET ST 4");
		customers.findViewById(R.id.search).performClick();
		View docs = ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView();
		// Each of the five document buttons starts a camera request, which is answered with a
		// photo and RESULT_OK.
		for (int id : new int[] { R.id.custidimage, R.id.soid, R.id.contract1, R.id.contract2, R.id.custreg }) {
			docs.findViewById(id).performClick();
			Intent capture = Host.startedForResult(customers);
			Host.takePhoto(capture);
			shadowOf(customers).receiveResult(capture, Activity.RESULT_OK, null);
		}
		docs.findViewById(R.id.submit).performClick();
		assertTrue(customers.isFinishing());
		// The service is run by the test. Three customers are seeded, so the new one is at index
		// 3.
		Robolectric.buildService(ProductSaledatas.class, Host.startedService(ProductSaledatas.class)).create().startCommand(0, 1);
		Host.waitFor(() -> backend.customers().length() == 4);
		JSONObject added = backend.customers().getJSONObject(3);
		assertEquals("NEW SHOP", added.getString("MCUST_NAME1"));
		assertEquals(5, added.getJSONArray("CustomerImageList").length());
		// All five document photos are expected as files in the uploads directory.
		Host.waitFor(() -> backend.uploads().list().length == 5);
	}

	@Test
	public void discountStaysWithinTheItemsRule() throws Exception {
		pickCustomer("1000000001");
		Host.hold(tile(0, 0));
		View dialog = ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView();
		TextView amount = (TextView) dialog.findViewById(R.id.discountamount);
		((EditText) dialog.findViewById(R.id.discount)).setText("15");
		// A discount of 15 leaves the amount at 0.0, while 5 is accepted and shown as 5.0. The
		// amount follows the typed text, before Add is pressed.
		assertEquals("0.0", amount.getText().toString());
		((EditText) dialog.findViewById(R.id.discount)).setText("5");
		assertEquals("5.0", amount.getText().toString());
	}
}
