/*
 * Drives a multi-select dropdown where each row has a checkbox. The checked state lives in
 * InstalationDetails.checkSelected and multiple_addon, both indexed by row position. Each tap
 * flips that shared state and updates a running count. It then rewrites the summary TextView to a
 * fallback label, the first checked item, or the first item plus how many more. The summary string
 * is also stored in a static field that any code can read.
 */
package rennetix.supercon.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.rennetix.supercon.InstalationDetails;
import com.rennetix.supercon.R;

import java.util.ArrayList;

public class SpinnerDropDownListAdapter extends BaseAdapter {

	private ArrayList<String> mListItems;
	private LayoutInflater mInflater;
	private TextView mSelectedItems;
	/**
	 * selected, selectedCount and firstSelected are static, so every instance of this adapter
	 * shares and keeps them.
	 */
	private static String selected = "";
	private static int selectedCount = 0;
	private ViewHolder holder;
	private static String firstSelected = "";

	private class ViewHolder {
		TextView tv;
		CheckBox chkbox;
	}

	public SpinnerDropDownListAdapter(Context context,ArrayList<String> mListItems, TextView mSelectedItems) {
		// The items are copied, so later changes to the caller's list do not change these rows.
		this.mListItems = new ArrayList<String>();
		this.mListItems.addAll(mListItems);

		mInflater = LayoutInflater.from(context);
		this.mSelectedItems = mSelectedItems;
	}

	public static String getSelected() {
		return selected;
	}

	public void setSelected(String selected) {
		SpinnerDropDownListAdapter.selected = selected;
	}

	public int getCount() {
		return mListItems.size();
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {

		// Recycled rows keep their ViewHolder in the tag, which skips the findViewById lookups on
		// reuse.
		if (convertView == null) {

			convertView = mInflater.inflate(R.layout.drop_down_list_row, null);

			holder = new ViewHolder();

			holder.tv = (TextView) convertView.findViewById(R.id.DropDownList_SelectOption);
			holder.chkbox = (CheckBox) convertView.findViewById(R.id.DropDownList_checkbox);

			convertView.setTag(holder);
		} else
			holder = (ViewHolder) convertView.getTag();

		holder.tv.setText(mListItems.get(position));

		// The listener is set again on every bind so a recycled checkbox toggles the position it
		// now shows.
		holder.chkbox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				setText(position);
			}
		});

		// The checkbox state always comes from the shared array, so a recycled row never keeps a
		// stale check. checkSelected must be at least as long as the list.
		if (InstalationDetails.checkSelected[position]) {
			holder.chkbox.setChecked(true);
		} else {
			holder.chkbox.setChecked(false);
		}

		return convertView;
	}

	/**
	 * Toggles one position in the shared arrays and moves selectedCount up or down by one. It then
	 * rebuilds the summary text from the lowest checked index.
	 */
	private void setText(int position) {

		if (InstalationDetails.checkSelected[position]) {
			InstalationDetails.checkSelected[position] = false;
			InstalationDetails.multiple_addon.remove(Integer.valueOf(position));
			selectedCount--;
		} else {
			InstalationDetails.checkSelected[position] = true;
			selectedCount++;
			InstalationDetails.multiple_addon.add(position);
		}

		// With none checked, the summary falls back to the saservice string.
		if (selectedCount == 0) {
			mSelectedItems.setText(R.string.saservice);
		} else if (selectedCount == 1) {
			for (int i = 0; i < InstalationDetails.checkSelected.length; i++) {
				if (InstalationDetails.checkSelected[i]) {
					firstSelected = mListItems.get(i);
					break;
				}
			}
			mSelectedItems.setText(firstSelected);
			setSelected(firstSelected);
		} else if (selectedCount > 1) {
			for (int i = 0; i < InstalationDetails.checkSelected.length; i++) {
				if (InstalationDetails.checkSelected[i]) {
					firstSelected = mListItems.get(i);
					break;
				}
			}
			// For example, with three checked and "Wash" the lowest checked item, this shows "Wash
			// & 2 more".
			mSelectedItems.setText(firstSelected + " & " + (selectedCount - 1) + " more");
			setSelected(firstSelected + " & " + (selectedCount - 1) + " more");
		}
	}
}
