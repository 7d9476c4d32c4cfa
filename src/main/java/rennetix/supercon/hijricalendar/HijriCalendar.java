/*
 * Shows a Hijri calendar dialog and, once the user taps a day, stores that day as a Hijri
 * "MM-dd-yyyy" string in InstalationDetails.iedate and closes the activity. The Gregorian date
 * picked in the Caldroid fragment is converted by HijriCalendarDate.getDate, and the month name it
 * returns is mapped to a number by getMonth. Tapping the calendar header opens a month/year
 * dialog; its Go button uses Joda-Time to turn the first day of the chosen Hijri month into an ISO
 * date and moves the calendar there. The year spinner is filled from parallel Hijri and Gregorian
 * year lists built once in onCreate.
 */
package rennetix.supercon.hijricalendar;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;

import com.rennetix.supercon.InstalationDetails;
import com.rennetix.supercon.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import mad.rr.hijri.caldroid.CaldroidFragment;
import mad.rr.hijri.caldroid.CaldroidListener;
import mad.rr.hijricalendar.HijriCalendarDate;

import org.joda.time.LocalDate;
import org.joda.time.chrono.ISOChronology;
import org.joda.time.chrono.IslamicChronology;

@SuppressLint("SimpleDateFormat")
public class HijriCalendar extends FragmentActivity implements View.OnClickListener {
	/**
	 * The calendar dialog; the listener and movedate both drive it after it is shown.
	 */
	private CaldroidFragment dialogCaldroidFragment;
	SimpleDateFormat formatter;
	AlertDialog dialog;
	Spinner mspinner, yspinner;
	Bundle state = null;
	List<String> montharray = new ArrayList<String>();
	/**
	 * yeararray and yeararrayenglish are filled in step by getyear, so the same index holds the
	 * same offset from the current Hijri and Gregorian years.
	 */
	List<String> yeararray = new ArrayList<String>();
	List<String> yeararrayenglish = new ArrayList<String>();
	int monthselection, yearselection;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.showdialog);
		state = savedInstanceState;
		View v = LayoutInflater.from(this).inflate(R.layout.movetocalendar,
				(ViewGroup) null);
		mspinner = (Spinner) v.findViewById(R.id.month);
		yspinner = (Spinner) v.findViewById(R.id.year);
		Button mgo = (Button) v.findViewById(R.id.go);
		Button mcancel = (Button) v.findViewById(R.id.cancel);
		mgo.setOnClickListener(this);
		mcancel.setOnClickListener(this);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// The month/year dialog can only be closed with its Go or Cancel buttons.
		builder.setCancelable(false);
		builder.setView(v);
		dialog = builder.create();
		ArrayAdapter<String> yadapter = new ArrayAdapter<String>(this,
				R.layout.spinner, getyear());
		ArrayAdapter<String> madapter = new ArrayAdapter<String>(this,
				R.layout.spinner, getmonths());
		mspinner.setAdapter(madapter);
		yspinner.setAdapter(yadapter);

		dialogCaldroidFragment = new CaldroidFragment();

		dialogCaldroidFragment.setCancelable(false);
		// After a recreation, the calendar dialog's state is restored from the saved bundle, and
		// it is given an empty arguments bundle if none came back.
		if (state != null) {
			dialogCaldroidFragment.restoreDialogStatesFromKey(
					getSupportFragmentManager(), state,
					"DIALOG_CALDROID_SAVED_STATE", "CALDROID_DIALOG_FRAGMENT");
			Bundle args = dialogCaldroidFragment.getArguments();
			if (args == null) {
				args = new Bundle();
				dialogCaldroidFragment.setArguments(args);
			}
		} else {
			Bundle args = new Bundle();
			dialogCaldroidFragment.setArguments(args);
		}
		dialogCaldroidFragment.show(getSupportFragmentManager(),
				"CALDROID_DIALOG_FRAGMENT");
		// The pattern gives a zero-padded day, an unpadded month number and the year, separated by
		// spaces. For example, day 7 of March gives "07 3 yyyy", so dat[1] is "3", and subtracting
		// 1 gives Calendar's zero-based month 2.
		final SimpleDateFormat formatter = new SimpleDateFormat("dd M yyyy");
		final CaldroidListener listener = new CaldroidListener() {
			@Override
			public void onSelectDate(Date date, View view) {
				String d = formatter.format(date);
				String[] dat = d.split(" ");
				Calendar calendar = Calendar.getInstance();
				System.out.println("Current year is :" + calendar.getTime());
				calendar.set(Integer.parseInt(dat[2]),
						Integer.parseInt((dat[1])) - 1, Integer.parseInt(dat[0]));
				// The split below expects day-MonthName-year: for "5-Rajab-Y", the day is padded
				// to "05" and iedate becomes "07-05-Y".
				String date1 = HijriCalendarDate.getDate(calendar);
				String[] ddate = date1.split("-");
				if (ddate[0].length() == 1) {
					ddate[0] = "0" + ddate[0];
				}
				InstalationDetails.iedate = getMonth(ddate[1]) + "-" + ddate[0]
						+ "-" + ddate[2];
				// Picking any date ends the activity, because the calendar dialog itself cannot be
				// cancelled.
				finish();
			}

			@Override
			public void onChangeMonth(int month, int year) {

			}

			@Override
			public void onLongClickDate(Date date, View view) {

			}

			@Override
			public void onCaldroidViewCreated() {
				// With the arrows hidden, the header tap that opens the month/year dialog is the
				// only way to change month.
				dialogCaldroidFragment.getLeftArrowButton().setVisibility(
						View.GONE);
				dialogCaldroidFragment.getRightArrowButton().setVisibility(
						View.GONE);
				dialogCaldroidFragment.getheaderTitleTextView()
						.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.show();
					}
				});
			}
		};

		// Setup Caldroid
		dialogCaldroidFragment.setCaldroidListener(listener);

	}

	/**
	 * Returns an empty string for any name not listed, which would leave the month part of iedate
	 * empty.
	 */
	protected String getMonth(String month) {
		String number = "";
		switch (month) {
		case "Muharram":
			number = "01";
			break;
		case "Safar":
			number = "02";
			break;
		case "Rabiul Awwal":
			number = "03";
			break;
		case "Rabiul Akhir":
			number = "04";
			break;
		case "Jumadal Ula":
			number = "05";
			break;
		case "Jumadal Akhira":
			number = "06";
			break;
		case "Rajab":
			number = "07";
			break;
		case "Shaaban":
			number = "08";
			break;
		case "Ramadhan":
			number = "09";
			break;
		case "Shawwal":
			number = "10";
			break;
		case "Dhulqaada":
			number = "11";
			break;
		case "Dhulhijja":
			number = "12";
			break;
		}
		return number;

	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.cancel:
			dialog.cancel();
			break;
		case R.id.go:
			movedate();
			break;
		}
	}

	private void movedate() {
		// Spinner positions run 0 to 11 in the montharray order, which is why month + 1 is passed
		// as Joda's 1-based month.
		int month = mspinner.getSelectedItemPosition();
		int year = yspinner.getSelectedItemPosition();
		Calendar cal = Calendar.getInstance();
		cal.set(Integer.parseInt(yeararrayenglish.get(year)), month,
				cal.get(Calendar.DATE));
		ISOChronology isoChron = ISOChronology.getInstanceUTC();
		IslamicChronology hijriChron = IslamicChronology.getInstanceUTC();
		// Both chronologies are UTC. Day 1 of the chosen Hijri month and year is converted to the
		// matching ISO day, and the calendar moves to that day.
		LocalDate islamicDay = new LocalDate(Integer.parseInt(yeararray
				.get(year)), month + 1, 1, hijriChron);
		LocalDate isoLocal = new LocalDate(
				islamicDay.toDateTimeAtStartOfDay(), isoChron);
		System.out.println(isoLocal);
		dialogCaldroidFragment.moveToDate(isoLocal.toDate());
		dialog.cancel();
	}

	private List<String> getyear() {
		Calendar cal = Calendar.getInstance();
		int year = cal.get(Calendar.YEAR);
		String date = HijriCalendarDate.getDate(cal);
		String[] dat = date.split("-");
		// The third dash-separated part of getDate's result is taken as the current Hijri year.
		int loopyear = Integer.parseInt(dat[2]);
		int loopyearen = year;
		// The loop builds 92 years, from ten ahead of the current year down to 81 behind it, so
		// for a current Hijri year H the spinner runs from H+10 down to H-81.
		for (int i = 0; i < 92; i++) {
			yeararray.add(String.valueOf(loopyear + 10 - i));
			yeararrayenglish.add(String.valueOf(loopyearen + 10 - i));
		}

		return yeararray;

	}

	private List<String> getmonths() {
		montharray.add("Muharram");
		montharray.add("Safar");
		montharray.add("Rabiul Awwal");
		montharray.add("Rabiul Akhir");
		montharray.add("Jumadal Ula");
		montharray.add("Jumadal Akhira");
		montharray.add("Rajab");
		montharray.add("Shaaban");
		montharray.add("Ramadhan");
		montharray.add("Shawwal");
		montharray.add("Dhulqaada");
		montharray.add("Dhulhijja");
		return montharray;
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}
}
