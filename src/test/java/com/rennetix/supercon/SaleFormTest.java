package com.rennetix.supercon;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;

import org.junit.Test;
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
		assertEquals(main.getString(R.string.dsl), Host.toast());
		Cursor saved = new DBHelper(main).getDatawithcondition("S1001");
		assertEquals(1, saved.getCount());
		Host.waitFor(() -> Common.hashmap_dashboard.stream().anyMatch(row -> "Incomplete".equals(row.get("ls"))
				&& "1234567890".equals(row.get("customerid"))));
	}
}
