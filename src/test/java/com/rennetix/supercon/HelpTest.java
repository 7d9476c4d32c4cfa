/*
 * Robolectric tests cover screens opened from drawer row 16 and the app's restarts: upload now,
 * form cancel and book request, device info, font choice, the boot broadcast and a locale change.
 * Native graphics mode makes text widths come from real fonts. restartsThroughSplash blocks
 * System.exit with a SecurityManager, then checks that the next alarm relaunches splashScreen;
 * SaleFormBase supplies main, root and fillValidOrder.
 */
package com.rennetix.supercon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.security.Permission;

import android.app.AlarmManager;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.SystemClock;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;

import rennetix.supercon.broadcast.DataUpload;
import rennetix.supercon.dbhelper.DBHelper;
import rennetix.supercon.service.uploaddatas;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HelpTest extends SaleFormBase {

	/** Runs action, which ends the process (the host stops the exit), and checks the relaunch. */
	void restartsThroughSplash(Runnable action) {
		SecurityManager before = System.getSecurityManager();
		// checkExit turns the exit into an exception that the test catches; checkPermission is
		// empty, so every other check passes, including putting back the old manager in finally.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}

			@Override
			public void checkPermission(Permission perm) {
			}
		});
		try {
			action.run();
		} catch (SecurityException exit) {
			assertEquals("exit 0", exit.getMessage());
		} finally {
			System.setSecurityManager(before);
		}
		ShadowAlarmManager alarms = shadowOf((AlarmManager) main.getSystemService(Context.ALARM_SERVICE));
		// The relaunch must be an alarm whose PendingIntent targets splashScreen; an action that
		// never exits still reaches this check.
		Intent restart = shadowOf(alarms.getNextScheduledAlarm().operation).getSavedIntent();
		assertEquals(splashScreen.class.getName(), restart.getComponent().getClassName());
	}

	Fragment help() throws Exception {
		return Host.open(main, 16);
	}

	/** The text is drawn in the asset font: it measures as that font does, not as the system's. */
	static void drawnIn(String font, TextView text) {
		String shown = text.getText().toString();
		Paint paint = new Paint(text.getPaint());
		paint.setTypeface(Typeface.createFromAsset(text.getContext().getAssets(), "fonts/" + font));
		// A copy of the view's paint set to the asset font must measure within 0.01 of it, and
		// with the default face it must differ by more than 0.5, so the check tells the two fonts
		// apart.
		assertEquals(paint.measureText(shown), text.getPaint().measureText(shown), 0.01f);
		paint.setTypeface(Typeface.DEFAULT);
		assertNotEquals(paint.measureText(shown), text.getPaint().measureText(shown), 0.5f);
	}

	@Test
	public void drawerTapSettlesAndItsTextsShowTheFont() throws Exception {
		MainActivity technician = Host.login("T2001");
		long before = SystemClock.uptimeMillis();
		View view = Host.open(technician, 16).getView(); // Profile
		// Robolectric's SystemClock follows the paused main looper, so this bounds the looper time
		// the tap waits through, not wall time.
		assertTrue(SystemClock.uptimeMillis() - before < 3000);
		drawnIn("Titillium.otf", (TextView) technician.findViewById(R.id.list_slidermenu).findViewById(R.id.title));
		drawnIn("Titillium.otf", (TextView) view.findViewById(R.id.pasword));
	}

	@Test
	public void uploadNowCountsThePendingOrderAndStartsTheUpload() throws Exception {
		fillValidOrder();
		root.findViewById(R.id.submit).performClick();
		Host.idle();
		View view = help().getView();
		view.findViewById(R.id.upload).performClick();
		// Waits for the rimages text to show :1, then expects :3 in the same text; the upload
		// button is disabled once it has started.
		Host.waitFor(() -> ((TextView) view.findViewById(R.id.rimages)).getText().toString().contains(":1"));
		assertTrue(((TextView) view.findViewById(R.id.rimages)).getText().toString().contains(":3"));
		assertFalse(view.findViewById(R.id.upload).isEnabled());
		Host.startedService(uploaddatas.class);
	}

	@Test
	public void formIsCanceledAndABookRequested() throws Exception {
		View view = help().getView();
		view.findViewById(R.id.cancel_form).performClick();
		CancelForm cancel = Host.follow(main, CancelForm.class);
		((EditText) cancel.findViewById(R.id.form_no)).setText("4711");
		cancel.findViewById(R.id.submit).performClick();
		Host.waitFor(() -> cancel.isFinishing());
		// The serial is left-padded with zeros to eleven digits: 4711 has four, so seven zeros
		// come before it.
		assertEquals("00000004711", Host.backend.contracts().getJSONObject(0).getString("SCICF_FROM_SERIAL"));
		// a refused serial can be corrected, and a scanned line end is not sent
		view.findViewById(R.id.cancel_form).performClick();
		CancelForm again = Host.follow(main, CancelForm.class);
		EditText serial = (EditText) again.findViewById(R.id.form_no);
		serial.setText("4711");
		again.findViewById(R.id.submit).performClick();
		// A refused submit is over once submit is enabled again while the activity is still open.
		Host.waitFor(() -> again.findViewById(R.id.submit).isEnabled());
		assertNotEquals(InputType.TYPE_NULL, serial.getInputType());
		serial.setText("4712\n");
		again.findViewById(R.id.submit).performClick();
		Host.waitFor(() -> again.isFinishing());
		assertEquals("00000004712", Host.backend.contracts().getJSONObject(1).getString("SCICF_FROM_SERIAL"));

		view.findViewById(R.id.request_book).performClick();
		Host.press(DialogInterface.BUTTON_POSITIVE);
		Host.waitFor(() -> Host.backend.contracts().length() == 3);
		// The confirmed book request is the third contract, with transaction type I.
		assertEquals("I", Host.backend.contracts().getJSONObject(2).getString("SCICF_TRANS_TYPE"));
	}

	@Test
	public void deviceInfoIsShown() throws Exception {
		View view = help().getView();
		view.findViewById(R.id.deviceinfo).performClick();
		assertTrue(((TextView) view.findViewById(R.id.di)).getText().toString().contains("DEVICE INFORMATION"));
	}

	/** The width of the Login button's text on a fresh Login screen. */
	static float loginWidth() {
		TextView button = (TextView) Robolectric.buildActivity(Login.class).setup().get().findViewById(R.id.login);
		// Measured on a freshly built Login, so the width reflects the font the application
		// applies at that moment.
		return button.getPaint().measureText(button.getText().toString());
	}

	@Test
	public void chosenFontShowsAfterTheRestart() throws Exception {
		float before = loginWidth();
		View view = help().getView();
		Spinner fonts = (Spinner) view.findViewById(R.id.fonts);
		assertEquals("Titillium", ((TextView) view.findViewById(R.id.curfont)).getText().toString());
		fonts.setSelection(1);
		Host.idle();
		// Choosing position 1 stores GreatVibes.otf before the restart dialog is confirmed.
		assertEquals("GreatVibes.otf", main.getSharedPreferences("Font", Context.MODE_PRIVATE).getString("font", null));
		restartsThroughSplash(() -> Host.press(DialogInterface.BUTTON_POSITIVE));
		// the relaunched process starts the application again, without the old one's callbacks
		ForFont app = (ForFont) main.getApplication();
		// app is removed as its own lifecycle listener before onCreate runs again, so only one
		// registration is left, as a new process would have.
		app.unregisterActivityLifecycleCallbacks(app);
		app.onCreate();
		// The Login text must measure more than 0.5 wider or narrower than before the restart.
		assertNotEquals(before, loginWidth(), 0.5f);
	}

	@Test
	public void bootStartsTheUploadWhenOrdersWait() throws Exception {
		fillValidOrder();
		root.findViewById(R.id.submit).performClick();
		Host.idle();
		// completed as AppendData does: the row is flagged ready for upload
		DBHelper db = new DBHelper(main);
		Cursor saved = db.getDatawithcondition("S1001");
		saved.moveToFirst();
		db.updatedata_rflag(saved.getInt(saved.getColumnIndex("id")), saved.getString(saved.getColumnIndex("data")));
		// Drains the queue of started services, so startedService below sees only the starts the
		// broadcast caused.
		while (shadowOf(main.getApplication()).getNextStartedService() != null)
			;
		main.sendBroadcast(new Intent("android.intent.action.BOOT_COMPLETED"));
		Host.idle();
		Host.startedService(uploaddatas.class);
	}

	@Test
	public void localeChangeRestartsTheApp() throws Exception {
		// DataUpload is handed LOCALE_CHANGED directly and must exit and schedule the splash
		// relaunch.
		restartsThroughSplash(() -> new DataUpload().onReceive(main, new Intent("android.intent.action.LOCALE_CHANGED")));
	}
}
