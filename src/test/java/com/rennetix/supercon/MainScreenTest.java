/*
 * Checks the main screen's drawer, crash handler and logout for a technician, T2001, and a
 * salesman, S1001. Each test logs in through Host.login after setUp has prepared the backend and
 * the device.
 */
package com.rennetix.supercon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ExpandableListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

	@Before
	public void setUp() throws Exception {
		Host.backend();
		Host.device();
	}

	@Test
	public void drawerRowOpensItsScreen() throws Exception {
		MainActivity main = Host.login("T2001");
		ExpandableListView drawer = (ExpandableListView) main.findViewById(R.id.list_slidermenu);
		// T2001 sees 19 drawer groups and S1001 sees 18. History is row 7 for the technician but
		// row 6 for the salesman, whose row 7 is sale history.
		assertEquals(19, drawer.getExpandableListAdapter().getGroupCount());
		assertEquals(HistoryFragment.class, Host.open(main, 7).getClass());
		assertEquals("History", main.getActionBar().getTitle());
	}

	@Test
	public void salesmanHasNoJobListAndReachesSaleHistory() throws Exception {
		MainActivity main = Host.login("S1001");
		ExpandableListView drawer = (ExpandableListView) main.findViewById(R.id.list_slidermenu);
		assertEquals(18, drawer.getExpandableListAdapter().getGroupCount());
		assertEquals(HistoryFragment.class, Host.open(main, 6).getClass());
		assertEquals(SalesHistoryFragment.class, Host.open(main, 7).getClass());
	}

	@Test
	public void crashIsReportedAndHandedOn() throws Exception {
		Throwable[] handedOn = new Throwable[1];
		// The handler set before login is expected to be kept as the next in line. After login,
		// the default handler writes crash.txt and then passes the same throwable on to it.
		Thread.setDefaultUncaughtExceptionHandler((thread, error) -> handedOn[0] = error);
		MainActivity main = Host.login("S1001");
		RuntimeException boom = new RuntimeException("boom");
		Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), boom);
		assertEquals(boom, handedOn[0]);
		// The report is read from the app's files directory, and readAllBytes throws if it was
		// never written.
		String report = new String(java.nio.file.Files.readAllBytes(new java.io.File(main.getFilesDir(), "crash.txt").toPath()));
		assertTrue(report.contains("boom"));
	}

	@Test
	public void logoutMenuItemLeavesForLogin() throws Exception {
		MainActivity main = Host.login("S1001");
		// Logout is expected to finish the main screen and start Login.
		shadowOf(main).clickMenuItem(R.id.logout);
		Host.idle();
		assertTrue(main.isFinishing());
		assertEquals(Login.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}
}
