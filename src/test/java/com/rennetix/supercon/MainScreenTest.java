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

	@Test
	public void drawerRowOpensItsScreen() throws Exception {
		MainActivity main = Host.login("T2001");
		ExpandableListView drawer = (ExpandableListView) main.findViewById(R.id.list_slidermenu);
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
}
