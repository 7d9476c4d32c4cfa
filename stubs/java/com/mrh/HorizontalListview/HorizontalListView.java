/*
 * Stand-in for the HorizontalListView library (com.mrh.HorizontalListview), which no registry
 * serves: it lays every item of its adapter side by side in a row that scrolls sideways; the
 * items' views keep their own click handling.
 */
package com.mrh.HorizontalListview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

public class HorizontalListView extends HorizontalScrollView {

	private final LinearLayout row;
	private ListAdapter adapter;
	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			fill();
		}

		@Override
		public void onInvalidated() {
			fill();
		}
	};

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		row = new LinearLayout(context);
		row.setOrientation(LinearLayout.HORIZONTAL);
		addView(row);
	}

	public void setAdapter(ListAdapter adapter) {
		if (this.adapter != null)
			this.adapter.unregisterDataSetObserver(observer);
		this.adapter = adapter;
		adapter.registerDataSetObserver(observer);
		fill();
	}

	public ListAdapter getAdapter() {
		return adapter;
	}

	private void fill() {
		row.removeAllViews();
		for (int position = 0; position < adapter.getCount(); position++)
			row.addView(adapter.getView(position, null, row));
	}
}
