package com.rennetix.supercon;

import static org.junit.Assert.assertEquals;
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

	/** Logs in as user through the Login screen and opens the main screen it leads to. */
	static MainActivity login(String user) throws Exception {
		final Login login = Robolectric.buildActivity(Login.class).setup().get();
		((EditText) login.findViewById(R.id.username)).setText(user);
		((EditText) login.findViewById(R.id.pasword)).setText("pass123");
		login.findViewById(R.id.login).performClick();
		Host.waitFor(() -> login.isFinishing());
		Intent next = shadowOf(login).getNextStartedActivity();
		return Robolectric.buildActivity(MainActivity.class, next).setup().get();
	}

	/** Taps drawer row group (0 is Dashboard) and answers the screen shown in the frame. */
	static Object open(MainActivity main, int group) throws Exception {
		ExpandableListView drawer = (ExpandableListView) main.findViewById(R.id.list_slidermenu);
		drawer.performItemClick(null, group + drawer.getHeaderViewsCount(), group);
		Host.waitFor(() -> true);
		return main.getFragmentManager().findFragmentById(R.id.frame_container);
	}

	@Test
	public void drawerRowOpensItsScreen() throws Exception {
		MainActivity main = login("T2001");
		ExpandableListView drawer = (ExpandableListView) main.findViewById(R.id.list_slidermenu);
		assertEquals(19, drawer.getExpandableListAdapter().getGroupCount());
		assertEquals(HistoryFragment.class, open(main, 7).getClass());
		assertEquals("History", main.getActionBar().getTitle());
	}

	@Test
	public void salesmanHasNoJobListAndReachesSaleHistory() throws Exception {
		MainActivity main = login("S1001");
		ExpandableListView drawer = (ExpandableListView) main.findViewById(R.id.list_slidermenu);
		assertEquals(18, drawer.getExpandableListAdapter().getGroupCount());
		assertEquals(HistoryFragment.class, open(main, 6).getClass());
		assertEquals(SalesHistoryFragment.class, open(main, 7).getClass());
	}
}
