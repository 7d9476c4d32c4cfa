/*
 * Drives a technician's job screens end to end under Robolectric with native graphics, using the
 * Backend from Host.backend() and a main screen logged in as T2001. Each test opens a job through
 * openJob and clicks through the screens that job starts for result. Because those screens are not
 * launched by the test runner, each one is built from its request intent, and its answer is fed
 * back to the job screen with receiveResult. The job's state is read back from backend.order, so
 * each step waits with Host.waitFor until the backend shows the expected status. The tests wait on
 * the size of the static Common.hashmap_joblist, which the list fragment fills, and also index
 * into it.
 */
package com.rennetix.supercon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TableLayout;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import com.rennetix.backend.Backend;

import mhd.rr.xmlparser.Common;
import rennetix.supercon.service.FORIMAGES;

@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
public class JobTest {

	/**
	 * Used to read orders, calls, stock and uploads back. It is replaced in every setUp, so no
	 * state carries over between tests.
	 */
	Backend backend;
	MainActivity main;

	@Before
	public void setUp() throws Exception {
		backend = Host.backend();
		Host.device();
		// the device plays any sound it is given
		ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		// Every test starts from the main screen as T2001, whose two seeded jobs 201 and 202 and
		// whose stock are what the tests rely on.
		main = Host.login("T2001");
	}

	/** Opens the job list and then the job with transno. */
	CustmerDetails openJob(int transno) throws Exception {
		// Drawer row 6 gives the job list fragment for this user. It is kept so its ListView can
		// be clicked below.
		Fragment list = Host.open(main, 6);
		// the list task fills the shared list in the background: the screen is laid out after it
		for (int i = 0; i < 400 && Common.hashmap_joblist.size() != 2; i++)
			Thread.sleep(10);
		// The wait above gives up after 400 × 10 ms, about 4 s, without failing. The extra 100 ms
		// and Host.idle() give the adapter and layout time to catch up before the click.
		Thread.sleep(100);
		Host.idle();
		// The list stores transno as text, so 201 is compared as "201". If the transno is absent,
		// the scan runs past the end and get throws.
		int position = 0;
		while (!String.valueOf(transno).equals(Common.hashmap_joblist.get(position).get("transno")))
			position++;
		((ListView) list.getView().findViewById(R.id.listview_dashboard)).performItemClick(null, position, position);
		// The row click starts CustmerDetails, and Host.follow hands that screen back for the test
		// to drive.
		return Host.follow(main, CustmerDetails.class);
	}

	String status(int transno) {
		// optString returns "" when the field is missing, so the equals checks in the waits never
		// throw on a missing status.
		return backend.order(transno).optString("SCOH_STATUS");
	}

	static Intent started(Activity screen) throws Exception {
		// Returns the intent the screen last started for result. The caller either builds that
		// screen from it or answers it with receiveResult.
		return Host.startedForResult(screen);
	}

	/** Moves the job through its steps to Finish, which loads the items and asks for a photo. */
	void startToFinish(CustmerDetails job, int transno) throws Exception {
		// Each press must move the backend status one step, to S, then C, then P. The button must
		// also be enabled again before the next press, so every press starts from a settled step.
		Button start = (Button) job.findViewById(R.id.start);
		for (String next : new String[] { "S", "C", "P" }) {
			start.performClick();
			Host.waitFor(() -> status(transno).equals(next) && start.isEnabled());
		}
		// The fourth press is Finish. The test waits for the ItemList call, and the camera request
		// is the next activity started for result.
		start.performClick();
		Host.waitFor(() -> backend.calls().contains("ItemList"));
		Host.idle();
		Intent capture = started(job);
		// RESULT_OK tells the job screen its photo is in place, and it then starts the item list
		// that useItems answers.
		Host.takePhoto(capture);
		shadowOf(job).receiveResult(capture, Activity.RESULT_OK, null);
	}

	/** Uses 10 m of cable and the router with serial SN2001, and sends the finish. */
	void useItems(CustmerDetails job) throws Exception {
		// The request the job screen started after the photo. Its extras reach ItemList through
		// buildActivity.
		Intent itemsRequest = started(job);
		ItemList items = Robolectric.buildActivity(ItemList.class, itemsRequest).setup().get();
		TableLayout table = (TableLayout) items.findViewById(R.id.table);
		// The first table row's second child holds the quantity field as its third child. These
		// positions follow the rows ItemList builds, so they move if that layout changes.
		EditText cable = (EditText) ((ViewGroup) ((ViewGroup) table.getChildAt(0)).getChildAt(1)).getChildAt(2);
		Host.touch(cable);
		cable.setText("10");
		// This first submit does not close the screen. The router row still shows a serial button,
		// which is clicked next.
		items.findViewById(R.id.submit).performClick();
		Host.idle();
		// the router needs its serial
		Button serial = (Button) ((ViewGroup) table.getChildAt(0)).getChildAt(2);
		serial.performClick();
		Intent pick = started(items);
		SDSAuto serials = Robolectric.buildActivity(SDSAuto.class, pick).setup().get();
		((AutoCompleteTextView) serials.findViewById(R.id.filtertext)).setText("SN2001");
		serials.findViewById(R.id.submit).performClick();
		// After SN2001 is submitted in the picker, ItemList gets RESULT_CANCELED with no data. The
		// test still expects the second submit to close it.
		shadowOf(items).receiveResult(pick, Activity.RESULT_CANCELED, null);
		items.findViewById(R.id.submit).performClick();
		Host.waitFor(() -> items.isFinishing());
		// The job screen is answered with RESULT_CANCELED and is expected to finish right away.
		shadowOf(job).receiveResult(itemsRequest, Activity.RESULT_CANCELED, null);
		assertTrue(job.isFinishing());
	}

	@Test
	public void jobIsWorkedToItsEnd() throws Exception {
		CustmerDetails job = openJob(201);
		startToFinish(job, 201);
		useItems(job);
		assertEquals("F", status(201));
		// After 10 units of the first item are used it is expected at 90, the second item at 2,
		// and one serial entry is expected to remain.
		JSONObject stock = backend.stockOf("T2001");
		assertEquals(90, stock.getJSONArray("items").getJSONObject(0).getInt("STOCK_QTY"));
		assertEquals(2, stock.getJSONArray("items").getJSONObject(1).getInt("STOCK_QTY"));
		assertEquals(1, stock.getJSONArray("serials").length());

		// the photo of the work goes up with FORIMAGES
		Robolectric.buildService(FORIMAGES.class, Host.startedService(FORIMAGES.class)).create().startCommand(0, 1);
		// The photo arrives as a file in backend.uploads() with a name ending in _sdl.png. The
		// wait keeps re-reading that directory until it is there.
		Host.waitFor(() -> uploaded("_sdl.png"));
	}

	boolean uploaded(String suffix) {
		// Matching only the suffix keeps the check independent of the prefix the app puts on its
		// file names.
		return java.util.Arrays.stream(backend.uploads().list()).anyMatch(f -> f.endsWith(suffix));
	}

	@Test
	public void newJobIsNoticedByThePollAndRings() throws Exception {
		Host.open(main, 6);
		// Opening the job list first fills Common.hashmap_joblist with the two seeded jobs. That
		// count is the baseline the poll is checked against.
		Host.waitFor(() -> Common.hashmap_joblist.size() == 2);
		Host.open(main, 0);
		// Copies order 201 through its JSON text, so setting transno 203 leaves 201 unchanged. The
		// copy is then added as a third order.
		JSONObject another = new JSONObject(backend.order(201).toString()).put("SCOH_TRANS_NO", 203);
		backend.orders().put(another);
		// Moves the main looper two minutes forward in fake time, so a poll scheduled on it runs
		// without the test sleeping.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
		Host.waitFor(() -> Common.hashmap_joblist.size() == 3);
		// The static player of JobListFragment is expected to be playing once the third job is
		// found. The media info set in setUp gives every source 1000 ms.
		assertTrue(JobListFragment.mp.isPlaying());
		// The menu is rebuilt so newjob can show. Clicking it is expected to hide it again, read
		// through the static MainActivity.cmenu.
		main.invalidateOptionsMenu();
		Host.idle();
		assertTrue(MainActivity.cmenu.findItem(R.id.newjob).isVisible());
		shadowOf(main).clickMenuItem(R.id.newjob);
		assertFalse(MainActivity.cmenu.findItem(R.id.newjob).isVisible());
	}

	/** Taps the first reason of a Hold or Unsuccessful screen. */
	static void firstReason(Activity reasons) {
		TableLayout table = (TableLayout) reasons.findViewById(R.id.table);
		// In the first table row, child 0 is the first reason. Touching it selects that reason.
		Host.touch(((ViewGroup) table.getChildAt(0)).getChildAt(0));
	}

	@Test
	public void holdPutsTheJobOnHoldWithItsReason() throws Exception {
		CustmerDetails job = openJob(201);
		job.findViewById(R.id.putonhold).performClick();
		// Put on hold first asks in a dialog. The negative button is the one that leads on to the
		// Hold screen started for result.
		Host.press(android.content.DialogInterface.BUTTON_NEGATIVE);
		Intent request = started(job);
		Hold hold = Robolectric.buildActivity(Hold.class, request).setup().get();
		firstReason(hold);
		hold.findViewById(R.id.approve).performClick();
		// Approve asks for confirmation. The OK result passed to the job screen then lets it send
		// the hold.
		Host.press(android.content.DialogInterface.BUTTON_POSITIVE);
		shadowOf(job).receiveResult(request, Activity.RESULT_OK, null);
		Host.waitFor(() -> status(201).equals("O"));
		// With the first reason chosen, the order is expected to record O as its status, T as its
		// last status and U1 as its reason.
		assertEquals("T", backend.order(201).getString("SCOH_LAST_STATUS"));
		assertEquals("U1", backend.order(201).getString("Reason_Id"));
	}

	@Test
	public void unsuccessfulNeedsAReasonAndRemarks() throws Exception {
		CustmerDetails job = openJob(201);
		job.findViewById(R.id.unsucessful).performClick();
		Host.press(android.content.DialogInterface.BUTTON_NEGATIVE);
		Intent request = started(job);
		Unsuccessful unsuccessful = Robolectric.buildActivity(Unsuccessful.class, request).setup().get();
		firstReason(unsuccessful);
		unsuccessful.findViewById(R.id.approve).performClick();
		// Approve without remarks is refused with the remarks toast, and the screen stays open for
		// a second try.
		assertEquals(main.getString(R.string.remarks), Host.toast());
		((EditText) unsuccessful.findViewById(R.id.remarks)).setText("Customer moved away");
		unsuccessful.findViewById(R.id.approve).performClick();
		Host.press(android.content.DialogInterface.BUTTON_POSITIVE);
		shadowOf(job).receiveResult(request, Activity.RESULT_OK, null);
		Host.waitFor(() -> status(201).equals("U"));
		assertEquals("Customer moved away", backend.order(201).getString("SCOH_REMARKS3"));

		// the next job's first step carries no remarks of this one
		CustmerDetails next = openJob(202);
		next.findViewById(R.id.start).performClick();
		Host.waitFor(() -> status(202).equals("S"));
		// optString gives "" both for an empty field and for no field, so either one passes.
		assertEquals("", backend.order(202).optString("SCOH_REMARKS3"));
	}

	@Test
	public void skipClosesTheJobWithTheCustomerReason() throws Exception {
		CustmerDetails job = openJob(201);
		// Skip goes straight to CustomerReason, without the confirm dialog that hold and
		// unsuccessful show first.
		job.findViewById(R.id.skip).performClick();
		Intent request = started(job);
		CustomerReason reason = Robolectric.buildActivity(CustomerReason.class, request).setup().get();
		((EditText) reason.findViewById(R.id.remarks)).setText("Nothing to install");
		reason.findViewById(R.id.approve).performClick();
		Host.press(android.content.DialogInterface.BUTTON_POSITIVE);
		shadowOf(job).receiveResult(request, Activity.RESULT_OK, null);
		Host.waitFor(() -> status(201).equals("F"));
		// The order records TR1 as its tech reason, and the job screen then closes on its own.
		assertEquals("TR1", backend.order(201).getString("SCOH_TECH_REASON"));
		Host.waitFor(() -> job.isFinishing());
	}

	@Test
	public void maintenanceJobAsksTheReasonAndTheSignatureBeforeTheItems() throws Exception {
		// Job 202 follows the longer path. After the Finish photo it asks for the customer reason
		// and a signature before the item list.
		CustmerDetails job = openJob(202);
		startToFinish(job, 202);
		Intent reasonRequest = started(job);
		CustomerReason reason = Robolectric.buildActivity(CustomerReason.class, reasonRequest).setup().get();
		// Approve is tapped with no remarks typed here, and CustomerReason still moves on after
		// the confirmation.
		reason.findViewById(R.id.approve).performClick();
		Host.press(android.content.DialogInterface.BUTTON_POSITIVE);
		shadowOf(job).receiveResult(reasonRequest, Activity.RESULT_OK, null);
		Intent signRequest = started(job);
		rennetix.superconn.esign.Signature pad = Robolectric.buildActivity(rennetix.superconn.esign.Signature.class, signRequest).setup().get();
		// The pad needs a drawing, the yes choice and remarks before getsign gives a result.
		Host.draw(pad);
		((android.widget.RadioButton) pad.findViewById(R.id.yes1)).setChecked(true);
		((EditText) pad.findViewById(R.id.remarks)).setText("Router replaced");
		pad.findViewById(R.id.getsign).performClick();
		// The pad's own result code and intent are handed to the job screen unchanged, so whatever
		// the pad returns goes with them.
		shadowOf(job).receiveResult(signRequest, shadowOf(pad).getResultCode(), shadowOf(pad).getResultIntent());
		useItems(job);
		assertEquals("F", status(202));
		assertTrue(backend.order(202).getString("SCOH_CUST_SIGNATURE_FILE").endsWith("_signature.jpeg"));
		assertEquals("Router replaced", backend.order(202).getString("SCOH_REMARKS3"));
		// the photo and the customer's signature go up with FORIMAGES
		Robolectric.buildService(FORIMAGES.class, Host.startedService(FORIMAGES.class)).create().startCommand(0, 1);
		// Both files must arrive, so one wait covers the photo and the signature together.
		Host.waitFor(() -> uploaded("_sdl.png") && uploaded("_signature.jpeg"));
	}
}
