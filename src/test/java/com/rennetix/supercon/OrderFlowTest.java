/*
 * Follows a sale form from saving to upload. fillValidOrder and submit save the order on the
 * device, the dashboard lists it as Incomplete, AppendData completes it with an ODB, a scanned
 * form number and a photo, and the uploaddatas service sends it. Each screen is reached only from
 * the click or result of the one before it, so the helpers must run in this order. The state they
 * share is the static Common lists and the backend. The barcode is drawn into a fake camera
 * preview frame, so the scanner's decoder reads a real image.
 */
package com.rennetix.supercon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.Code128Writer;
import com.rennetix.backend.Backend;
import com.rennetix.barcode.ScannerCamera;
import com.rennetix.barcode.ZBAr;

import mhd.rr.xmlparser.Common;
import rennetix.supercon.dbhelper.DBHelper;
import rennetix.supercon.service.uploaddatas;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OrderFlowTest extends SaleFormBase {

	/** The camera's part: a preview frame (greyscale) that shows a Code 128 barcode of text. */
	static byte[] barcodeFrame(String text, int width, int height) {
		// Asks for a Code 128 image of width−40 by height/2 pixels.
		BitMatrix code = new Code128Writer().encode(text, BarcodeFormat.CODE_128, width - 40, height / 2);
		// YUV 4:2:0 frame size: a width×height luminance plane plus half as many chroma bytes. For
		// 640×480 this gives 460 800 bytes.
		byte[] frame = new byte[width * height * 3 / 2];
		// All bytes start at 255, white, so only the bars are dark.
		java.util.Arrays.fill(frame, (byte) 255);
		for (int y = 0; y < code.getHeight(); y++)
			for (int x = 0; x < code.getWidth(); x++)
				if (code.get(x, y))
					frame[(y + height / 4) * width + x + 20] = 0;
		return frame;
	}

	static void select(Activity screen, int id, String item) {
		Spinner spinner = (Spinner) screen.findViewById(id);
		for (int i = 0; i < spinner.getCount(); i++)
			if (item.equals(spinner.getItemAtPosition(i))) {
				spinner.setSelection(i);
				// The idle lets the selection listener run, which loads the lists that depend on
				// this spinner.
				Host.idle();
				return;
			}
		// A missing item fails the test with its name instead of leaving the spinner where it was.
		throw new AssertionError(item + " not in the list");
	}

	/** Taps the dashboard's Incomplete row of customer and opens AppendData once its lists are in. */
	static AppendData openIncomplete(MainActivity main, String customer) throws Exception {
		DashboardFragment dashboard = (DashboardFragment) main.getFragmentManager().findFragmentById(R.id.frame_container);
		// The saved order only shows once the dashboard has reloaded, so the wait looks for the
		// Incomplete row of this customer.
		Host.waitFor(() -> Common.hashmap_dashboard.stream().anyMatch(row -> "Incomplete".equals(row.get("ls"))
				&& customer.equals(row.get("customerid"))));
		int row = 0;
		// The row is found again by index, because the ListView click needs its position.
		while (!"Incomplete".equals(Common.hashmap_dashboard.get(row).get("ls")) || !customer.equals(Common.hashmap_dashboard.get(row).get("customerid")))
			row++;
		ListView list = (ListView) dashboard.getView().findViewById(R.id.listview_dashboard);
		list.performItemClick(null, row, row);
		AppendData append = Host.follow(main, AppendData.class);
		// Waits until odbcity has entries and odbstatus has more than one. Only then have
		// AppendData's lookups answered and the spinners can be set.
		Host.waitFor(() -> ((Spinner) append.findViewById(R.id.odbcity)).getCount() > 0
				&& ((Spinner) append.findViewById(R.id.odbstatus)).getCount() > 1);
		return append;
	}

	/** Places the order at the seeded ODB, picking another FDT before the one that holds it. */
	static void placeAtOdb(AppendData append, String status) throws Exception {
		select(append, R.id.odbcity, "RIYADH");
		select(append, R.id.odbdistrict, "OLAYA");
		// Selecting F02 first makes F01 a real change of selection. Re-setting the same position
		// would not fire the listener that loads the ODB search list for F01.
		select(append, R.id.odbfdtid, "RUH-OLY-F02");
		select(append, R.id.odbfdtid, "RUH-OLY-F01");
		Host.waitFor(() -> ((Spinner) append.findViewById(R.id.odbsearch)).getCount() > 0);
		select(append, R.id.odbsearch, "RUH-OLY-F01-ODB01");
		select(append, R.id.priority, "Normal");
		select(append, R.id.odbstatus, status);
	}

	/** Takes the ODB photo, submits, and runs the upload service until no local row is left. */
	static void submitAndUpload(AppendData append) throws Exception {
		append.findViewById(R.id.odb1image).performClick();
		Intent capture = Host.startedForResult(append);
		Host.takePhoto(capture);
		// RESULT_OK tells AppendData that its ODB photo is taken. The submit after it then
		// finishes the screen.
		shadowOf(append).receiveResult(capture, Activity.RESULT_OK, null);
		append.findViewById(R.id.submit).performClick();
		Host.idle();
		assertTrue(append.isFinishing());
		Intent service = Host.startedService(uploaddatas.class);
		// The test builds and runs the service itself. It then waits until DBHelper has no rows
		// left, that is, until every saved row has been sent.
		Robolectric.buildService(uploaddatas.class, service).create().startCommand(0, 1);
		Host.waitFor(() -> new DBHelper(append).getAllData().getCount() == 0);
	}

	@Test
	public void savedOrderIsCompletedScannedAndUploaded() throws Exception {
		Backend backend = Host.backend;
		fillValidOrder();
		root.findViewById(R.id.submit).performClick();
		Host.idle();

		// the dashboard lists it as Incomplete; tapping it opens AppendData
		AppendData append = openIncomplete(main, "1234567890");
		placeAtOdb(append, "ODB NOT READY");
		((EditText) append.findViewById(R.id.work_number)).setText("WO12345678901234567");

		// the form number comes from the barcode screen
		shadowOf(append.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
		append.findViewById(R.id.scanner).performClick();
		Intent scan = Host.startedForResult(append);
		ZBAr scanner = Robolectric.buildActivity(ZBAr.class, scan).setup().get();
		Camera camera = ScannerCamera.of(scanner);
		Camera.Size preview = camera.getParameters().getPreviewSize();
		// The frame uses the camera's own preview size, so the scanner reads it with the
		// dimensions it expects. A successful decode finishes ZBAr at once.
		shadowOf(camera).invokePreviewCallback(barcodeFrame("12345678", preview.width, preview.height));
		assertTrue(scanner.isFinishing());
		// The scanner's result code and intent are passed on unchanged, and AppendData fills
		// form_no from them.
		shadowOf(append).receiveResult(scan, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
		assertEquals("12345678", ((EditText) append.findViewById(R.id.form_no)).getText().toString());

		// the upload service sends the order and its images
		submitAndUpload(append);
		// Three orders are seeded, so the uploaded one is the fourth, at index 3.
		assertEquals(4, backend.orders().length());
		JSONObject order = backend.orders().getJSONObject(3);
		assertEquals("Ahmed Ali", order.getString("SCOH_CUST_NAME"));
		assertEquals("RUH-OLY-F01-ODB01", order.getString("SCOH_ODB_NO"));
		// ODB NOT READY is expected to be sent as status id 2, and the scanned 12345678 as
		// 00012345678, padded to 11 digits.
		assertEquals("2", order.getString("SCOH_ODB_STATUS_ID"));
		assertEquals("00012345678", order.getString("SCOH_FORM_SERIAL"));
		JSONArray images = order.getJSONArray("OrderImageList");
		// Each of the four image entries must exist in uploads under its FILE_NAME with '/'
		// replaced by '_'.
		assertEquals(4, images.length());
		for (int i = 0; i < images.length(); i++)
			assertTrue(new File(backend.uploads(), images.getJSONObject(i).getString("FILE_NAME").replace('/', '_')).exists());

		// and the dashboard now has it from the server
		Host.open(main, 0);
		Host.waitFor(() -> Common.hashmap_dashboard.stream().anyMatch(server -> "Transferred".equals(server.get("ls"))
				&& "1234567890".equals(server.get("customerid"))));
	}
}
