/*
 * Logs in as user T2001 and checks the stock screens against the Backend state. The current stock
 * screen must list each item with its quantity. A stock request must go to the warehouse picked in
 * a dialog and land in backend.requests, and an empty or too large request must be blocked.
 * Approving a received group must add its quantities to the stock.
 */
package com.rennetix.supercon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TableLayout;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import com.rennetix.backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class StockTest {

	Backend backend;
	MainActivity main;

	@Before
	public void setUp() throws Exception {
		backend = Host.backend();
		Host.device();
		main = Host.login("T2001");
	}

	/** The quantity field of row i of the request table. */
	static EditText wanted(Fragment screen, int i) {
		TableLayout table = (TableLayout) screen.getView().findViewById(R.id.table);
		// Item rows are every second child of the table, so row i is child 2i, and the quantity
		// field is the row's third cell: row 1 is child 2.
		return (EditText) ((ViewGroup) table.getChildAt(2 * i)).getChildAt(2);
	}

	@Test
	public void currentStockListsEachItemWithItsQuantity() throws Exception {
		Fragment screen = Host.open(main, 10);
		// Four table children mean two item rows.
		Host.waitFor(() -> ((TableLayout) screen.getView().findViewById(R.id.table)).getChildCount() == 4);
		assertTrue(Host.texts(screen.getView()).containsAll(java.util.Arrays.asList("FIBER CABLE (M)", "100", "ROUTER AX3000", "3")));
	}

	@Test
	public void requestIsSentToTheChosenWarehouse() throws Exception {
		Fragment screen = Host.open(main, 11);
		Host.waitFor(() -> ((TableLayout) screen.getView().findViewById(R.id.table)).getChildCount() == 4);
		Host.touch(wanted(screen, 1));
		wanted(screen, 1).setText("4");
		screen.getView().findViewById(R.id.submit).performClick();
		Host.idle();
		// no warehouse yet: the picker asks for one
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		// Choosing item 0 and pressing OK sets the warehouse; submit is clicked again because the
		// first click only asked for one.
		Host.press(DialogInterface.BUTTON_POSITIVE);
		screen.getView().findViewById(R.id.submit).performClick();
		Host.waitFor(() -> backend.requests().length() == 1);
		JSONObject request = backend.requests().getJSONObject(0);
		// Item 0 of the picker is unit U99, which the request must name.
		assertEquals("U99", request.getString("RQSTH_FROM_UNIT"));
		JSONObject line = request.getJSONArray("StockList").getJSONObject(0);
		assertEquals("D1", line.getString("RQSTL_ITEM"));
		assertEquals(4, line.getInt("RQSTL_QTY"));
		Host.waitFor(() -> main.getString(R.string.ris).equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
		Host.press(DialogInterface.BUTTON_POSITIVE);
		// Accepting the ris alert returns to DashboardFragment in frame_container.
		assertTrue(main.getFragmentManager().findFragmentById(R.id.frame_container) instanceof DashboardFragment);
	}

	@Test
	public void requestLimits() throws Exception {
		Fragment screen = Host.open(main, 11);
		Host.waitFor(() -> ((TableLayout) screen.getView().findViewById(R.id.table)).getChildCount() == 4);
		// nothing entered
		screen.getView().findViewById(R.id.submit).performClick();
		Host.idle();
		assertEquals(main.getString(R.string.peaoi), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		// the router may reach 10 with 3 in stock: 8 is over the limit
		Host.touch(wanted(screen, 1));
		wanted(screen, 1).setText("8");
		screen.getView().findViewById(R.id.submit).performClick();
		Host.idle();
		// With 3 in stock, 8 more gives 11, past the limit of 10, so the error names the limit as
		// the tq string and " 10".
		assertEquals(main.getString(R.string.tq) + " 10", wanted(screen, 1).getError().toString());
		// The refused submits reached no request in the backend.
		assertEquals(0, backend.requests().length());
	}

	@Test
	public void receivedGroupIsApprovedAndLeavesTheList() throws Exception {
		Fragment screen = Host.open(main, 12);
		ListView groups = (ListView) screen.getView().findViewById(R.id.listview_dashboard);
		// The list adapter is set asynchronously; the test waits for two groups.
		Host.waitFor(() -> groups.getAdapter() != null && groups.getAdapter().getCount() == 2);
		groups.performItemClick(null, 0, 0);
		GroupByNo group = Host.follow(main, GroupByNo.class);
		assertTrue(Host.texts(group.getWindow().getDecorView()).contains("FIBER CABLE (M)"));
		group.findViewById(R.id.approve).performClick();
		// approvel removes the approved invoice from received, which leaves one.
		Host.waitFor(() -> backend.stockOf("T2001").getJSONArray("received").length() == 1);
		JSONArray items = backend.stockOf("T2001").getJSONArray("items");
		// approvel adds each line's INVL_QTY to the matching STOCK_QTY, so item 0 must reach 150.
		assertEquals(150, items.getJSONObject(0).getInt("STOCK_QTY"));
	}
}
