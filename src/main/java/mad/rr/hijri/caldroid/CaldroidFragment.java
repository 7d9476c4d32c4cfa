/*
 * Shows one month at a time, taken from the Calendar field month. refreshView rebuilds the header
 * and the day grid from it, and both arrows shift it by a month and go through moveToDate, which
 * refreshes the view and tells the listener. The views exist only after onCreateView, so a
 * moveToDate call before then just moves month, and the first refresh runs when the view is made.
 * Taps and long presses on a day pass its Date to the listener; blank cells hold null and are
 * ignored.
 */
package mad.rr.hijri.caldroid;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.rennetix.supercon.R;

/**
 * A month calendar shown as a dialog: the month and year in the header, arrows for the months
 * before and after, and a grid of the month's days; a tap on a day goes to the listener.
 */
public class CaldroidFragment extends DialogFragment {

	private CaldroidListener caldroidListener;
	private Button leftArrowButton, rightArrowButton;
	private TextView headerTitleTextView;
	private GridView dateGridView;
	/**
	 * Starts at the current time; only its month and year decide which grid is shown.
	 */
	private final Calendar month = Calendar.getInstance();

	public void setCaldroidListener(CaldroidListener caldroidListener) {
		this.caldroidListener = caldroidListener;
	}

	public Button getLeftArrowButton() {
		return leftArrowButton;
	}

	public Button getRightArrowButton() {
		return rightArrowButton;
	}

	public TextView getheaderTitleTextView() {
		return headerTitleTextView;
	}

	/** Puts back the month saved under key, and closes the dialog left under dialogTag. */
	public void restoreDialogStatesFromKey(FragmentManager manager, Bundle savedInstanceState,
			String key, String dialogTag) {
		// savedInstanceState must not be null here, since getBundle is called on it directly.
		Bundle saved = savedInstanceState.getBundle(key);
		if (saved != null)
			setArguments(saved);
		Fragment old = manager.findFragmentByTag(dialogTag);
		// dismissAllowingStateLoss is used because this can run while the manager's state is
		// already saved, where a plain dismiss would throw.
		if (old instanceof DialogFragment)
			((DialogFragment) old).dismissAllowingStateLoss();
	}

	/** Shows the month that holds date. */
	public void moveToDate(Date date) {
		month.setTime(date);
		refreshView();
		// The listener gets a 1-based month, so March arrives as 3 with the year alongside.
		if (caldroidListener != null)
			caldroidListener.onChangeMonth(month.get(Calendar.MONTH) + 1, month.get(Calendar.YEAR));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.calendar_view, container, false);
		leftArrowButton = (Button) view.findViewById(R.id.calendar_left_arrow);
		rightArrowButton = (Button) view.findViewById(R.id.calendar_right_arrow);
		headerTitleTextView = (TextView) view.findViewById(R.id.calendar_month_year_textview);
		dateGridView = (GridView) view.findViewById(R.id.calendar_gridview);
		GridView weekdays = (GridView) view.findViewById(R.id.weekday_gridview);
		weekdays.setAdapter(new ArrayAdapter<String>(getActivity(), R.layout.weekday_textview,
				new String[] { "SUN", "MON", "TUE", "WED", "THU", "FRI", "SAT" }));
		leftArrowButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// month moves first, then moveToDate sets the same time again, refreshes and
				// reports the new month.
				month.add(Calendar.MONTH, -1);
				moveToDate(month.getTime());
			}
		});
		rightArrowButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				month.add(Calendar.MONTH, 1);
				moveToDate(month.getTime());
			}
		});
		dateGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View cell, int position, long id) {
				// Leading blank cells hold null, so a tap on one does nothing.
				Date date = (Date) parent.getItemAtPosition(position);
				if (date != null && caldroidListener != null)
					caldroidListener.onSelectDate(date, cell);
			}
		});
		dateGridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View cell, int position, long id) {
				Date date = (Date) parent.getItemAtPosition(position);
				if (date != null && caldroidListener != null)
					caldroidListener.onLongClickDate(date, cell);
				// Blank cells return false, leaving the long press unhandled.
				return date != null;
			}
		});
		// The first fill of the grid; earlier moveToDate calls only moved month.
		refreshView();
		if (caldroidListener != null)
			caldroidListener.onCaldroidViewCreated();
		return view;
	}

	private void refreshView() {
		// Before onCreateView there is no grid to fill.
		if (dateGridView == null)
			return;
		headerTitleTextView.setText(new SimpleDateFormat("MMMM yyyy", Locale.ENGLISH)
				.format(month.getTime()));
		// A copy, so month keeps its own day of month.
		Calendar day = (Calendar) month.clone();
		day.set(Calendar.DAY_OF_MONTH, 1);
		final List<Date> days = new ArrayList<Date>();
		// Adds one null per weekday before the 1st. DAY_OF_WEEK runs from SUNDAY (1) to SATURDAY
		// (7), so a month starting on a Wednesday (4) gets three blanks, lining up under the
		// SUN-first header.
		for (int blank = Calendar.SUNDAY; blank < day.get(Calendar.DAY_OF_WEEK); blank++)
			days.add(null);
		// The month's real length, 28 to 31, e.g. 29 for February in a leap year.
		int last = day.getActualMaximum(Calendar.DAY_OF_MONTH);
		for (int d = 1; d <= last; d++) {
			// Only the day changes, so each Date keeps month's time of day.
			day.set(Calendar.DAY_OF_MONTH, d);
			days.add(day.getTime());
		}
		final SimpleDateFormat dayOfMonth = new SimpleDateFormat("d", Locale.ENGLISH);
		dateGridView.setAdapter(new ArrayAdapter<Date>(getActivity(), R.layout.normal_date_cell, days) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// A recycled cell has its text reset every time, so it never shows an old day.
				TextView cell = (TextView) (convertView != null ? convertView
						: LayoutInflater.from(getContext()).inflate(R.layout.normal_date_cell, parent, false));
				Date date = days.get(position);
				cell.setText(date == null ? "" : dayOfMonth.format(date));
				return cell;
			}
		});
	}
}
