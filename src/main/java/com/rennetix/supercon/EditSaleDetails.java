/*
 * Lets a user edit a stored sale record on Android and queue the edited record for upload.
 * onCreate reads the record and its lookup lists from the intent extras, fills the form, and
 * builds spinners whose positions line up with those lists. Photos and a signature are saved under
 * names built by createfilename: tempimages holds the name for a capture in progress and
 * sendimages the names of captures that succeeded. Submit runs valid_input, then a confirm dialog,
 * then callasyntask, which turns the form into JSON with createjson, stores it through DBHelper
 * and restarts the upload service. Static values in Common and HelperClass are shared with other
 * screens and are saved across recreation.
 */
package com.rennetix.supercon;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.MultiAutoCompleteTextView;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.rennetix.supercon.APIs.HelperClass;

import java.io.File;
import java.io.FileOutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import mad.rr.encode.EncodeClass;
import mad.rr.forceclose.ExceptionHandler;

import rennetix.supercon.common.CommonL;
import rennetix.supercon.dbhelper.DBHelper;
import rennetix.supercon.service.uploaddatas_Edit;
import rennetix.superconn.esign.Signature;

import mhd.rr.xmlparser.Common;
import mhd.rr.xmlparser.Deprycate;

import org.joda.time.LocalDate;
import org.joda.time.chrono.ISOChronology;
import org.joda.time.chrono.IslamicChronology;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own touch and click listener: onTouch serves the two date and time fields, and
 * onClick serves the image views, submit and cancel, each told apart by view id.
 */
@SuppressLint("UseSparseArrays")
public class EditSaleDetails extends Activity implements View.OnTouchListener,
		View.OnClickListener {
	/**
	 * Request codes for startActivityForResult, which onActivityResult switches on. Each camera
	 * code pairs with one slot key in tempimages and sendimages (CUSTID 0, FORM 1, ODB1 2, ODB2 3,
	 * OTHER1 4, OTHER2 5), and the signature uses slot 6.
	 */
	final int SIGNATURE_ACTIVITY = 1, CAMERA_REQUEST_CUSTID = 2,
			CAMERA_REQUEST_FORM = 3, CAMERA_REQUEST_ODB1 = 4,
			CAMERA_REQUEST_ODB2 = 5, CAMERA_REQUEST_OTHER1 = 6,
			CAMERA_REQUEST_OTHER2 = 7;

	EditText custname, custid, contactno, contactno2, odbno,
			address, form_no, remarks, work_number;
	/**
	 * Years are typed with suggestions, not picked from a spinner, so only the typed text counts
	 * in valid_input and createjson.
	 */
	MultiAutoCompleteTextView iyear, dobyear;
	Spinner imonths, dobmonths, city, priority, nationality, idates, dobdates,
			odbstatus;
	TableRow work_number_header;
	EditText idexpiry;
	ImageView custidimage, odb1, odb2, other1, other2, getsign, formimageview;
	Button submit;
	EditText installationdate, installationtime;
	Animation shake;
	int hposition;
	/**
	 * Indexed by slot key: createfilename appends imagenames[i] to the file name, so slot 0 ends
	 * in cust.png and slot 6 ends in sign.png.
	 */
	String[] imagenames = { "cust.png", "form.png", "odb1.png", "odb2.png",
			"other1.png", "other2.png", "sign.png" };
	/**
	 * Ids of cities where the work number may stay empty, filled from the "city_ids" extra.
	 */
	public ArrayList<String> work_no_cities = new ArrayList<>();
	/**
	 * Seconds since the epoch, taken once when the activity object is made. Every file name built
	 * by this instance carries it, so retaking a photo for the same slot and customer id gives the
	 * same name and overwrites the earlier file.
	 */
	Long timpstamp = System.currentTimeMillis() / 1000;

	// Writes the picked date as dd-MM-yyyy, the form the screen loads and createjson reads
	DatePickerDialog.OnDateSetListener ondate = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			// monthOfYear is zero-based, so month index 2 with day 5 becomes "05-03-" followed by
			// the year.
			String month = String.valueOf(monthOfYear + 1);
			String day = String.valueOf(dayOfMonth);
			if (month.length() == 1)
				month = "0" + month;
			if (day.length() == 1)
				day = "0" + day;
			installationdate.setText(day + "-" + month + "-"
					+ String.valueOf(year));
		}
	};

	// Writes the picked time as h:mm AM/PM
	TimePickerDialog.OnTimeSetListener ontime = new TimePickerDialog.OnTimeSetListener() {
		@Override
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			System.out.println(hourOfDay + minute);
			// Converts the 24-hour value for display, so 14:05 becomes "2:05 PM" and 9:30 becomes
			// "9:30 AM". Only the minutes are zero-padded.
			String am_pm = hourOfDay > 11 ? "PM" : "AM";
			int hour = hourOfDay > 11 ? hourOfDay - 12 : hourOfDay;
			String min = String.valueOf(minute);
			if (min.length() == 1)
				min = "0" + min;
			installationtime.setText(String.valueOf(hour + ":" + min + " "
					+ am_pm));
		}
	};

	/**
	 * Each map goes from slot key to file name. tempimages holds the name for the capture in
	 * progress, sendimages the names whose capture succeeded, and createimagefilename a copy of
	 * sendimages that callasyntask takes for createjson.
	 */
	HashMap<Integer, String> tempimages, createimagefilename, sendimages;
	List<String> citylist, nationalitylist, idateslist, dobdateslist,
			prioritylist, work_no_list, odblist;
	ArrayAdapter<String> cityadapter, statusadapter, nationalityadapter,
			idatesadapter, dobdatesadapter, dobmonthadapter;
	public ArrayList<HashMap<String, String>> hashmap_installation_type = new ArrayList<>();
	public ArrayList<HashMap<String, String>> hashmap_work_resons = new ArrayList<>();
	/**
	 * Index into hashmap_work_resons and work_no_list, set by the reasons dialog. Both lists share
	 * one order, so this index also selects the reason id that createjson sends.
	 */
	int work_reason = 0;
	/**
	 * display_work_order_no marks the work number as required, and display_work_order_no_reason
	 * marks that a reason was chosen instead. The city listener and setspinneradaptervalue reset
	 * both flags, and alertMessageReasons flips them.
	 */
	boolean display_work_order_no = true,
            display_work_order_no_reason = false;

    /**
     * The record being edited, taken from the "data" extra. Most keys are read with equals or
     * length on the value, so each of those keys must be present. Empty fields arrive as the text
     * "null".
     */
    HashMap<String, String> data = new HashMap<String, String>();
	ArrayList<HashMap<String, String>> hashmap_master_city = new ArrayList<>(), hashmap_master_nationality = new ArrayList<>(),
			hashmap_dashboard_odbstatus = new ArrayList<>();

	/**
	 * Starts at 1 and grows with each priority callback, so the priority listener acts only from
	 * its second call on.
	 */
	int checkspinner = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Installed before any other setup so that a crash during setup also reaches
		// ExceptionHandler.
		Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));
		setContentView(R.layout.editsalefor);

		// The shake animation marks the field that failed validation.
		shake = AnimationUtils.loadAnimation(this, R.anim.shake);

		Bundle bundle = getIntent().getExtras();
		data = (HashMap<String, String>) bundle.getSerializable("data");
		hashmap_master_city = (ArrayList<HashMap<String, String>>) bundle
				.getSerializable("city");
		hashmap_work_resons = (ArrayList<HashMap<String, String>>) bundle
				.getSerializable("work_reason");
		work_no_cities = (ArrayList<String>) bundle
				.getSerializable("city_ids");
		hashmap_master_nationality = (ArrayList<HashMap<String, String>>) bundle
				.getSerializable("nationality");
		hashmap_dashboard_odbstatus = (ArrayList<HashMap<String, String>>) bundle
				.getSerializable("odbstatus");
		// hposition is the row of this record in Common.hashmap_history, which callasyntask marks
		// after a successful save.
		hposition = bundle.getInt("position");
		// createfilename puts this value at the start of every image name, so it must be set
		// before any capture.
		HelperClass.SERVER_DATE = bundle.getString("SERVER_DATE");

		custname = (EditText) findViewById(R.id.custname);
		custid = (EditText) findViewById(R.id.custid);
		iyear = (MultiAutoCompleteTextView) findViewById(R.id.year);
		dobyear = (MultiAutoCompleteTextView) findViewById(R.id.dobyear);

		idexpiry = (EditText) findViewById(R.id.custidexpiry);

		contactno = (EditText) findViewById(R.id.contactno);
		contactno2 = (EditText) findViewById(R.id.contactno2);
		odbno = (EditText) findViewById(R.id.odbno);
		// The ODB number and form number are shown but cannot be edited here. valid_input still
		// checks both.
		odbno.setEnabled(false);
		address = (EditText) findViewById(R.id.address);
		remarks = (EditText) findViewById(R.id.remarks);
		form_no = (EditText) findViewById(R.id.form_no);
		form_no.setEnabled(false);
		work_number = (EditText) findViewById(R.id.work_number);
		dobmonths = (Spinner) findViewById(R.id.dobmonth);
		imonths = (Spinner) findViewById(R.id.month);
		idates = (Spinner) findViewById(R.id.date);
		city = (Spinner) findViewById(R.id.city);
		nationality = (Spinner) findViewById(R.id.nationality);
		priority = (Spinner) findViewById(R.id.priority);
		odbstatus = (Spinner) findViewById(R.id.odbstatus);
		dobdates = (Spinner) findViewById(R.id.dobdate);
		getsign = (ImageView) findViewById(R.id.signature);
		custidimage = (ImageView) findViewById(R.id.custidimage);
		formimageview = (ImageView) findViewById(R.id.form);
		odb1 = (ImageView) findViewById(R.id.odb1image);
		odb2 = (ImageView) findViewById(R.id.odb2image);
		other1 = (ImageView) findViewById(R.id.otherimage1);
		other2 = (ImageView) findViewById(R.id.otherimage2);
		installationdate = (EditText) findViewById(R.id.installationdate);
		installationtime = (EditText) findViewById(R.id.installationtime);
		submit = (Button) findViewById(R.id.submit);
		submit.setOnClickListener(this);
		((Button) findViewById(R.id.cancel)).setOnClickListener(this);

		// Android calls a touch listener only on enabled views. The pickers therefore stay shut
		// until a stored date or time, or a priority choice, enables these fields.
		installationdate.setEnabled(false);
		installationtime.setEnabled(false);
		installationdate.setOnTouchListener(this);
		installationtime.setOnTouchListener(this);
		getsign.setOnClickListener(this);
		custidimage.setOnClickListener(this);
		formimageview.setOnClickListener(this);
		odb1.setOnClickListener(this);
		odb2.setOnClickListener(this);
		other1.setOnClickListener(this);
		other2.setOnClickListener(this);

		citylist = new ArrayList<>();
		nationalitylist = new ArrayList<>();
		idateslist = new ArrayList<>();
		dobdateslist = new ArrayList<>();

		// These adapters wrap lists that start empty. setspinneradaptervalue fills the lists and
		// then calls notifyDataSetChanged.
		cityadapter = new ArrayAdapter<>(this,
				android.R.layout.simple_spinner_item, citylist);
		cityadapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		city.setAdapter(cityadapter);
		nationalityadapter = new ArrayAdapter<>(
				this, android.R.layout.simple_spinner_item,
                nationalitylist);
		nationalityadapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		nationality.setAdapter(nationalityadapter);

		idatesadapter = new ArrayAdapter<>(this,
				android.R.layout.simple_spinner_item, idateslist);
		idatesadapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		idates.setAdapter(idatesadapter);

		// Birth days are fixed at 1 to 31 whatever the month. The expiry day list is instead sized
		// to the Islamic month in setspinneradaptervalue.
		for (int i = 0; i < 31; i++)
			dobdateslist.add(String.valueOf(i + 1));

		dobdatesadapter = new ArrayAdapter<>(this,
				android.R.layout.simple_spinner_item, dobdateslist);
		dobdatesadapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		dobdates.setAdapter(dobdatesadapter);

		// Each field is filled only when the stored value is not the text "null".
		if (!data.get("customername").equals("null"))
			custname.setText(data.get("customername"));
		if (!data.get("customerid").equals("null"))
			custid.setText(data.get("customerid"));
		if (!data.get("mobile1").equals("null"))
			contactno.setText(data.get("mobile1"));
		if (!data.get("odbno").equals("null"))
			odbno.setText(data.get("odbno"));
		if (!data.get("address").equals("null"))
			address.setText(data.get("address"));

		if (!data.get("mobile2").equals("null"))
			contactno2.setText(data.get("mobile2"));

		if (!data.get("preftime").equals("null")) {
			installationtime.setEnabled(true);
			installationtime.setText(String.valueOf(data.get("preftime")));
		}
		if (!data.get("order_no").equals("null"))
			work_number.setText(String.valueOf(data.get("order_no")));
		if (!data.get("form_no").equals("null"))
			form_no.setText(String.valueOf(data.get("form_no")));
		if (!data.get("prefdate").equals("null")) {
			// The date is stored as yyyy-MM-dd but shown as dd-MM-yyyy, the form that ondate
			// writes and createjson parses. An unparseable value is shown unchanged.
			SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy",
					Locale.ENGLISH);
			SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd",
					Locale.ENGLISH);
			try {
				Date date = sdf1.parse(data.get("prefdate"));
				installationdate.setText(sdf.format(date).toString());
			} catch (ParseException e) {
				installationdate.setText(data.get("prefdate"));
				e.printStackTrace();
			}
			installationdate.setEnabled(true);
		}

		prioritylist = new ArrayList<>();
		odblist = new ArrayList<>();
		prioritylist.add("Normal");
		prioritylist.add("Express");
		// Moves the stored mode to the top so it becomes the first selection. "N" puts Normal
		// first, any other non-empty value puts Express first, and an empty value keeps Normal
		// first.
		if (data.get("ordermode").length() > 0) {
			String list = data.get("ordermode").equals("N") ? "Normal"
					: "Express";
			if (prioritylist.contains(list)) {
				prioritylist.remove(list);
				prioritylist.add(0, list);
			}
		}

		ArrayAdapter<String> priorityadapter = new ArrayAdapter<>(this,
				android.R.layout.simple_spinner_item, prioritylist);
		priorityadapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		priority.setAdapter(priorityadapter);
		statusadapter = new ArrayAdapter<>(this,
				android.R.layout.simple_spinner_item, odblist);
		statusadapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		odbstatus.setAdapter(statusadapter);
		// Must run after the lists and adapters above exist, because it fills citylist,
		// nationalitylist and odblist through them.
		setspinneradaptervalue();

		priority.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				// the first call comes from the initial layout, not from the user
				if (checkspinner > 1) {
					// Normal proposes tomorrow's date and Express proposes today's date. Either
					// choice also enables the date and time fields.
					if (priority.getSelectedItem().toString().equals("Normal"))
						normallevel();
					else if (priority.getSelectedItem().toString()
							.equals("Express"))
						expresslevel();
					else {
						// Reached only if the list held some other text; prioritylist holds just
						// the two entries.
						installationdate.setText("");
						installationdate.setEnabled(false);
					}
				}
				checkspinner++;
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});

		// Created here, before any capture can start. setvalueforall may replace them with saved
		// copies.
		tempimages = new HashMap<>();
		sendimages = new HashMap<>();
		createimagefilename = new HashMap<>();

		// Selection positions line up with hashmap_master_city because setspinneradaptervalue
		// builds citylist in the same order. A city whose id is in work_no_cities clears the work
		// number and makes it optional. Any other city makes the work number required again and
		// drops a chosen reason.
		city.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
				display_work_order_no = true;
				display_work_order_no_reason = false;
				for (int i = 0; i < work_no_cities.size(); i++) {
					if (hashmap_master_city.get(position).get("id")
							.equals(work_no_cities.get(i))) {
						work_number.setText("");
						display_work_order_no = false;
						break;
					}
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		// Restores the images and the shared static state after the activity is recreated. It runs
		// last so every view it draws into already exists.
		if (savedInstanceState != null) {
			setvalueforall(savedInstanceState);
		}
	}

	/**
	 * Fills the city, nationality and ODB status spinners from the lookup lists and selects the
	 * entry whose id matches the record. It then sets up the Hijri year suggestions, the stored
	 * expiry and birth dates, the work-number rule for the preselected city, and the reason
	 * titles. When no id matches, a spinner keeps its first entry.
	 */
	protected void setspinneradaptervalue() {
		int intposition = -1;
		for (int i = 0; i < hashmap_master_city.size(); i++) {
			citylist.add(hashmap_master_city.get(i).get("city"));
			if (data.get("city").equals(hashmap_master_city.get(i).get("id")))
				intposition = i;
		}
		cityadapter.notifyDataSetChanged();
		// -1 means no lookup entry matched the record's id.
		if (intposition != -1)
			city.setSelection(intposition);

		int intposition1 = -1;
		for (int i = 0; i < hashmap_master_nationality.size(); i++) {
			nationalitylist.add(hashmap_master_nationality.get(i).get(
					"nationality"));
			if (data.get("nationality").equals(
					hashmap_master_nationality.get(i).get("id")))
				intposition1 = i;
		}
		nationalityadapter.notifyDataSetChanged();
		if (intposition1 != -1)
			nationality.setSelection(intposition1);

		int intposition_odb_status = -1;
		for (int i = 0; i < hashmap_dashboard_odbstatus.size(); i++) {
			odblist.add(hashmap_dashboard_odbstatus.get(i).get("item"));
			if (data.get("odbstatus").equals(
					hashmap_dashboard_odbstatus.get(i).get("id")))
				intposition_odb_status = i;
		}

		statusadapter.notifyDataSetChanged();
		if (intposition_odb_status != -1)
			odbstatus.setSelection(intposition_odb_status);

		// year suggestions start at the current Hijri year
		Calendar calender = Calendar.getInstance();
		// Calendar months are zero-based, hence the +1 before today's Gregorian date is converted.
		LocalDate todaydate = gethijriyear(calender.get(Calendar.YEAR),
				calender.get(Calendar.MONTH) + 1,
				calender.get(Calendar.DAY_OF_MONTH));
		ArrayList<String> list = new ArrayList<>();
		ArrayList<String> dobyearlist = new ArrayList<>();
		// A LocalDate prints as year-month-day in its own chronology, so the first part is the
		// Hijri year. The expiry list gets that year plus the next 20 (21 entries), and the birth
		// list gets that year plus the next 99 (100 entries).
		String[] year = String.valueOf(todaydate).split("-");
		int islamicyear = 0;
		for (int i = 0; i < 100; i++) {
			if (i == 0) {
				list.add(String.valueOf(year[0]));
				dobyearlist.add(String.valueOf(year[0]));
				islamicyear = Integer.parseInt(year[0]);
			} else {
				islamicyear++;
				if (i <= 20)
					list.add(String.valueOf(islamicyear));
				dobyearlist.add(String.valueOf(islamicyear));
			}
		}

		ArrayAdapter<String> adapter = new ArrayAdapter<>(this,
				android.R.layout.simple_list_item_1, list);
		iyear.setAdapter(adapter);
		iyear.setThreshold(1);
		// The comma tokenizer with threshold 1 shows suggestions after one typed character.
		// valid_input later strips whitespace and requires exactly four characters.
		iyear.setTokenizer(new MultiAutoCompleteTextView.CommaTokenizer());
		if (data.get("expirydate") != null
				&& !data.get("expirydate").equals("null")
				&& data.get("expirydate").length() > 0) {
			// expirydate is split on '/' as month/day/year. The day list is sized to that Islamic
			// month, and the stored day is looked up as text. A padded "07" is therefore not found
			// among the unpadded day numbers, and the first day is chosen.
			String[] split = data.get("expirydate").split("\\/");
			iyear.setText(split[2]);
			imonths.setSelection(monthposition(Integer.parseInt(split[0])));
			int year_max = gethijriyear_maxmonth(Integer.parseInt(split[2]),
					Integer.parseInt(split[0]), 1);
			for (int k = 0; k < year_max; k++)
				idateslist.add(String.valueOf(k + 1));
			idatesadapter.notifyDataSetChanged();
			int position = idatesadapter.getPosition(split[1]);
			if (position != -1)
				idates.setSelection(position);
			else
				idates.setSelection(0);
		}

		ArrayAdapter<String> adapter1 = new ArrayAdapter<>(this,
				android.R.layout.simple_list_item_1, dobyearlist);
		dobyear.setAdapter(adapter1);
		dobyear.setThreshold(1);
		dobyear.setTokenizer(new MultiAutoCompleteTextView.CommaTokenizer());

		if (data.get("dob") != null && !data.get("dob").equals("null")
				&& data.get("dob").length() > 0) {
			// dob is split on '-' as year-month-day. The day is looked up in the unpadded 1 to 31
			// list.
			String[] split = data.get("dob").split("\\-");
			dobyear.setText(split[0]);
			dobmonths.setSelection(monthposition(Integer.parseInt(split[1])));
			int position = dobdatesadapter.getPosition(split[2]);
			if (position != -1)
				dobdates.setSelection(position);
			else
				dobdates.setSelection(0);
		}

		display_work_order_no = true;
		display_work_order_no_reason = false;
		// Repeats the city listener's check for the city preselected above, so the work-number
		// rule holds before the listener fires. The loop is skipped when the record's city matched
		// no entry.
		for (int i = 0; intposition != -1 && i < work_no_cities.size(); i++) {
			if (hashmap_master_city.get(intposition).get("id")
					.equals(work_no_cities.get(i))) {
				work_number.setText("");
				display_work_order_no = false;
				break;
			}
		}

		work_no_list = new ArrayList<>();
		// Titles come from TITLE_A when the device language is Arabic and from TITLE_E otherwise.
		// They keep the order of hashmap_work_resons, so dialog indexes map back to reason ids.
		for (int i = 0; i < hashmap_work_resons.size(); i++)
			if (Locale.getDefault().getLanguage().equals("ar"))
				work_no_list.add(hashmap_work_resons.get(i).get("TITLE_A"));
			else
				work_no_list.add(hashmap_work_resons.get(i).get("TITLE_E"));
	}

	/**
	 * Converts a Gregorian year, month (1 to 12) and day to the same instant in Joda's Islamic
	 * chronology, both in UTC. The result is a LocalDate whose fields are Hijri.
	 */
	private LocalDate gethijriyear(int init, int month, int date) {
		ISOChronology isoChronology = ISOChronology.getInstanceUTC();
		IslamicChronology islamicChronology = IslamicChronology.getInstanceUTC();
		LocalDate isoDate = new LocalDate(init, month, date, isoChronology);
		return new LocalDate(isoDate.toDateTimeAtStartOfDay(), islamicChronology);
	}

	/**
	 * Sets the status sent with the order. It is "N" once a reason was chosen instead of a work
	 * number, "A" when a work number is filled in, and "N" when neither holds.
	 */
	private String getStatus() {
		String value = "N";
		if (display_work_order_no_reason) {

			value = "N";
		} else {
			if (!work_number.getText().toString().equals("")) {
				value = "A";

			}
		}
		return value;
	}

	/**
	 * Writes today's date as dd-MM-yyyy and unlocks both fields. The time is left as it was.
	 */
	protected void expresslevel() {
		installationdate.setEnabled(true);
		installationtime.setEnabled(true);
		Calendar calender = Calendar.getInstance();

		String mprayer = String.valueOf(calender.get(Calendar.MONTH) + 1);
		if (mprayer.length() == 1)
			mprayer = "0" + mprayer;
		String dprayer = String.valueOf(calender.get(Calendar.DAY_OF_MONTH));
		if (dprayer.length() == 1)
			dprayer = "0" + dprayer;
		installationdate.setText(dprayer + "-" + mprayer + "-"
				+ calender.get(Calendar.YEAR));
	}

	/**
	 * Works like expresslevel but one day ahead. Calendar.add rolls over the month and year, so
	 * the last day of a month yields the first day of the next.
	 */
	protected void normallevel() {
		installationdate.setEnabled(true);
		installationtime.setEnabled(true);

		Calendar calender = Calendar.getInstance();
		calender.add(Calendar.DAY_OF_MONTH, 1);

		int mminprayer = calender.get(Calendar.MONTH);
		int dminprayer = calender.get(Calendar.DAY_OF_MONTH);
		String dprayer = String.valueOf(dminprayer);
		String mprayer = String.valueOf(mminprayer + 1);
		if (mprayer.length() == 1)
			mprayer = "0" + mprayer;
		if (dprayer.length() == 1)
			dprayer = "0" + dprayer;
		installationdate.setText(dprayer + "-" + mprayer + "-"
				+ calender.get(Calendar.YEAR));

	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		switch (v.getId()) {
		case R.id.installationdate:

			imm.showSoftInput(installationdate, 0);
			if (event.getAction() == MotionEvent.ACTION_UP) {
				showDatePicker();
			}
			break;
		case R.id.installationtime:
			imm.showSoftInput(installationtime, 0);
			if (event.getAction() == MotionEvent.ACTION_UP) {
				showTimePicker();
			}
			break;
		}
		return false;
	}

	/**
	 * Opens on today's date. The ondate callback writes the chosen date back into
	 * installationdate.
	 */
	private void showDatePicker() {
		DatePickerFragment date = new DatePickerFragment();
		Calendar calender = Calendar.getInstance();
		Bundle args = new Bundle();
		args.putInt("year", calender.get(Calendar.YEAR));
		args.putInt("month", calender.get(Calendar.MONTH));
		args.putInt("day", calender.get(Calendar.DAY_OF_MONTH));
		date.setArguments(args);
		date.setCallBack(ondate);
		date.show(getFragmentManager(), "Date Picker");
	}

	/**
	 * Opens on the current hour and minute. The ontime callback writes the chosen time back.
	 */
	private void showTimePicker() {
		TimePickerFragment time = new TimePickerFragment();
		Calendar calender = Calendar.getInstance();
		Bundle args = new Bundle();
		args.putInt("hour", calender.get(Calendar.HOUR_OF_DAY));
		args.putInt("minute", calender.get(Calendar.MINUTE));
		time.setArguments(args);
		time.setCallBack(ontime);
		time.show(getFragmentManager(), "Time Picker");
	}

	/**
	 * Returns the number of days in the given Islamic month, using Joda's Islamic chronology.
	 * Callers pass day 1, which is valid in every month.
	 */
	private int gethijriyear_maxmonth(int init, int month, int date) {
		IslamicChronology islamicChronology = IslamicChronology.getInstanceUTC();
		LocalDate localDate = new LocalDate(init, month, date, islamicChronology);
		return localDate.dayOfMonth().getMaximumValue();
	}

	@Override
	public void onClick(View v) {
		// Each image view builds its file name first. createfilename returns an empty string when
		// the customer id is not ten characters, and then no capture starts. The name is stored in
		// tempimages before launch so onActivityResult can find the file.
		switch (v.getId()) {
		case R.id.cancel:
			finish();
			break;
		case R.id.signature:
			String imgsign = createfilename(6);
			if (imgsign.length() > 0) {
				Intent i = new Intent(EditSaleDetails.this, Signature.class);
				i.putExtra("visible", false);
				// The target file reaches Signature through the static Common.image_signature
				// rather than through the intent.
				Common.image_signature = new File(Common.image_commonpath,
						imgsign);
				tempimages.put(6, imgsign);
				startActivityForResult(i, SIGNATURE_ACTIVITY);
			}
			break;
		case R.id.custidimage:
			String imgcust = createfilename(0);
			if (imgcust.length() > 0) {
				tempimages.put(0, imgcust);
				callcameraIntent(imgcust, CAMERA_REQUEST_CUSTID);
			}
			break;
		case R.id.form:
			String imgform = createfilename(1);
			if (imgform.length() > 0) {
				tempimages.put(1, imgform);
				callcameraIntent(imgform, CAMERA_REQUEST_FORM);
			}
			break;
		case R.id.odb1image:
			String imgodb1 = createfilename(2);
			if (imgodb1.length() > 0) {
				tempimages.put(2, imgodb1);
				callcameraIntent(imgodb1, CAMERA_REQUEST_ODB1);
			}
			break;
		case R.id.odb2image:
			String imgodb2 = createfilename(3);
			if (imgodb2.length() > 0) {
				tempimages.put(3, imgodb2);
				callcameraIntent(imgodb2, CAMERA_REQUEST_ODB2);
			}
			break;
		case R.id.otherimage1:
			String imgother1 = createfilename(4);
			if (imgother1.length() > 0) {
				tempimages.put(4, imgother1);
				callcameraIntent(imgother1, CAMERA_REQUEST_OTHER1);
			}
			break;
		case R.id.otherimage2:
			String imgother2 = createfilename(5);
			if (imgother2.length() > 0) {
				tempimages.put(5, imgother2);
				callcameraIntent(imgother2, CAMERA_REQUEST_OTHER2);
			}
			break;
		case R.id.submit:
			// The button is disabled while validating and re-enabled right after. The confirm
			// dialog opened by alertMessagewithbutton does not block this method.
			submit.setEnabled(false);
			if (valid_input())
				alertMessagewithbutton();
			submit.setEnabled(true);
			break;
		}
	}

	/**
	 * Shows a cancelable dialog with a bold italic 15sp message. The message view is looked up
	 * after show, since the dialog's views exist only then.
	 */
	public void alertMessage(String title, String mymessage) {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(title);
		builder.setMessage(mymessage);
		builder.setCancelable(true);
		AlertDialog alert = builder.create();
		alert.show();
		TextView messageText = (TextView) alert.findViewById(android.R.id.message);
		messageText.setTextSize(15);
		messageText.setTypeface(null, Typeface.BOLD_ITALIC);

	}

	/**
	 * Checks fields in a fixed order, stops at the first failure, marks that field and returns
	 * false. The rules are: name not empty; customer id exactly 10 characters; expiry day list
	 * filled and year four characters once whitespace is removed; ODB number not empty; address 1
	 * to 30 characters; any typed birth year four characters; form number at most 15 characters.
	 * Any exception also yields false.
	 */
	private Boolean valid_input() {
		try {
			if (custname.getText().toString().length() == 0) {
				custname.startAnimation(shake);
				custname.requestFocus();
				custname.setError(getResources().getString(R.string.mandatory));
				return false;
			} else if (custid.getText().toString().length() != 10) {
				custid.startAnimation(shake);
				custid.requestFocus();
				custid.setError(getResources().getString(R.string.mandatory));
				return false;
			} else if (contactno.getText().toString().length() == 0) {
				contactno.startAnimation(shake);
				contactno.requestFocus();
				contactno.setError(getResources().getString(R.string.mandatory));
				return false;
			} else if ((idateslist.size() == 0 || iyear.getText().toString()
					.replaceAll("\\s", "").length() != 4)) {
				idexpiry.requestFocus();
				idexpiry.startAnimation(shake);
				toast(getResources().getString(R.string.pmsdmy));
				return false;
			} else if (odbno.getText().toString().length() == 0) {
				odbno.startAnimation(shake);
				odbno.requestFocus();
				odbno.setError(getResources().getString(R.string.mandatory));
				return false;
			} else if (address.getText().toString().length() == 0
					|| address.getText().toString().length() > 30) {
				address.startAnimation(shake);
				address.requestFocus();
				address.setError(getResources().getString(R.string.mandatory));
				return false;
			} else if (dobdateslist.size() > 0
					&& (dobyear.getText().toString().length() > 0)
					&& dobyear.getText().toString().replaceAll("\\s", "")
							.length() != 4) {
				submit.setEnabled(true);
				toast(getResources().getString(R.string.pmsdobmy));
				return false;
			} else if (!(form_no.getText().toString().length() <= 15)) {
				form_no.startAnimation(shake);
				form_no.requestFocus();
				form_no.setError(getResources()
						.getString(R.string.form_no));
				return false;
			} else {
				// Whitespace is removed and letters are upper-cased in the field itself, so the
				// user sees the value that will be sent.
				work_number.setText(work_number.getText().toString()
						.replaceAll(" ", "").replaceAll("\\s", "")
						.toUpperCase());

				// A filled work number must have exactly 19 characters after the cleanup above. An
				// empty one passes this test.
				if ((work_number.getText().toString().length() > 0)
						&& (!(work_number.getText().toString()
								.replaceAll(" ", "").replaceAll("\\s", "")
								.length() == 19))) {

					work_number.setText(work_number.getText().toString()
							.replaceAll(" ", "").toUpperCase());
					work_number.startAnimation(shake);
					work_number.requestFocus();
					work_number.setError(getResources().getString(
							R.string.work_order_no_19));
					return false;
				} else if ((display_work_order_no)
						&& (work_number.getText().toString().isEmpty())
						) {

					alertMessageReasons("",getResources().getString(R.string.work_order_no));
					return false;
				}
			}

		} catch (Exception e) {
			return false;
		}
		return true;
	}

	/**
	 * Copies sendimages into createimagefilename first, because createjson lists its images from
	 * that map. The hmac string is stored with the row and also feeds SCOH_SIGNATURE. Only when
	 * the insert reports success does it mark the history row, restart the upload service and
	 * close the screen. Otherwise the form stays open for another try.
	 */
	private void callasyntask() {
		createimagefilename.clear();
		createimagefilename.putAll(sendimages);
		String sec_value = EncodeClass.hmac(Deprycate.function("SaleForm"),
				Common.hashmap_userdetails.get("clientid"),
				Common.hashmap_userdetails.get("apikey"));
		boolean row = new DBHelper(getApplicationContext()).insert_EditData(
				createjson(sec_value).toString(), sec_value,
				Common.hashmap_userdetails.get("userid"), data.get("transno"));
		if (row) {
			toast(getResources().getString(R.string.dsl));
			// Sets the "check" flag to "0" for this record's entry in Common.hashmap_history.
			Common.hashmap_history.get(hposition).put("check", "0");
			callservice();
			finish();

		} else {
			toast(getResources().getString(R.string.pleasewait));

		}
	}

	/**
	 * Stops a running instance before starting the service, so the service always gets a fresh
	 * start after the insert.
	 */
	private void callservice() {
		if (isMyServiceRunning(uploaddatas_Edit.class))
			stopService(new Intent(getBaseContext(),
                    uploaddatas_Edit.class));
		startService(new Intent(getBaseContext(),
                uploaddatas_Edit.class));
	}

	/**
	 * Scans every running service and matches it by fully qualified class name.
	 */
	private boolean isMyServiceRunning(Class<?> serviceClass) {
		ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningServiceInfo service : manager
				.getRunningServices(Integer.MAX_VALUE)) {
			if (serviceClass.getName().equals(service.service.getClassName())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Builds {"flag":0,"data":{"Order_Details":{...}}} from the form. Spinner positions are turned
	 * back into ids through the lookup lists, dates are re-formatted as MM-dd-yyyy, and image
	 * entries come from createimagefilename. A JSONException is printed, and the object built so
	 * far is returned.
	 */
	public JSONObject createjson(String sec_value) {
		// The expiry is rebuilt from spinner positions. Month position 2, day position 6 and year
		// text T give "03-07-" followed by T.
		String idate = String.valueOf(imonths.getSelectedItemPosition() + 1);
		if (idate.length() == 1)
			idate = "0" + idate;
		String iday = String.valueOf(idates.getSelectedItemPosition() + 1);
		if (iday.length() == 1)
			iday = "0" + iday;
		String idate_final = idate + "-" + iday + "-" + iyear.getText().toString();

		// Stays empty unless a four-character birth year was entered, which matches the optional
		// check in valid_input.
		String dobdate_final = "";
		if (dobdateslist.size() > 0
				&& dobyear.getText().toString().replaceAll("\\s", "")
						.length() == 4) {
			String dobdate = String.valueOf(dobmonths
					.getSelectedItemPosition() + 1);
			if (dobdate.length() == 1)
				dobdate = "0" + dobdate;
			String dobday = String.valueOf(dobdates.getSelectedItemPosition() + 1);
			if (dobday.length() == 1)
				dobday = "0" + dobday;
			dobdate_final = dobdate + "-" + dobday + "-" + dobyear.getText().toString();
		}

		JSONObject jsonfinal = new JSONObject();
		JSONObject jsondata, jsonOrder_Details;
		try {
			jsonfinal.put("flag", 0);

			String transno = data.get("transno");

			jsondata = new JSONObject();
			jsonOrder_Details = new JSONObject();
			jsonOrder_Details.put("SCOH_TRANS_NO", transno);
			jsonOrder_Details.put("SCOH_CUST_NAME", custname.getText()
					.toString());
			jsonOrder_Details.put("SCOH_CUST_ID", custid.getText().toString());
			jsonOrder_Details.put("SCOH_EXPIRY_DATE", idate_final.toString());
			jsonOrder_Details.put("SCOH_DOB_DATE", dobdate_final.toString());
			// The nationality and city ids are read from the lookup list at the spinner's
			// position. Each is sent as empty when its list is empty.
			jsonOrder_Details
					.put("SCOH_NATIONALITY",
							hashmap_master_nationality.size() > 0 ? hashmap_master_nationality
									.get(nationality.getSelectedItemPosition())
									.get("id") : "");
			jsonOrder_Details.put("SCOH_MOBILE1", contactno.getText()
					.toString());
			jsonOrder_Details
					.put("SCOH_MOBILE2", contactno2.getText().toString());
			jsonOrder_Details.put("SCOH_CITY",
					hashmap_master_city.size() > 0 ? hashmap_master_city.get(
							city.getSelectedItemPosition()).get("id") : "");
			jsonOrder_Details.put("SCOH_ADDRESS1", address.getText().toString());
			jsonOrder_Details.put("SCOH_ADDRESS2", "");
			jsonOrder_Details.put("SCOH_ODB_NO", odbno.getText().toString());
			// JSONObject.put replaces this value with getStatus() further down.
			jsonOrder_Details.put("SCOH_STATUS", "N");
			jsonOrder_Details.put("SCOH_REMARKS1", remarks.getText().toString());
			jsonOrder_Details.put("SCOH_CRE_BY", Common.hashmap_userdetails.get("userid"));
			jsonOrder_Details.put("SCOH_SALES_TEAM", Common.hashmap_userdetails.get("salesunit"));
			jsonOrder_Details.put("DEVICE_INFO",
					CommonL.getAccounts(EditSaleDetails.this) + " * "
							+ CommonL.deviceinformation(EditSaleDetails.this));
			// Normal is sent as "N" and Express as "U".
			String order_mode = "";
			if (priority.getSelectedItem().toString().equals("Normal"))
				order_mode = "N";
			else if (priority.getSelectedItem().toString().equals("Express"))
				order_mode = "U";
			jsonOrder_Details.put("SCOH_ORDER_MODE", order_mode);
			SimpleDateFormat sdate = new SimpleDateFormat("MM-dd-yyyy",
					Locale.ENGLISH);
			SimpleDateFormat sdate1 = new SimpleDateFormat("dd-MM-yyyy",
					Locale.ENGLISH);
			// installationdate holds dd-MM-yyyy. An empty or malformed field sends an empty
			// SCOH_REQ_DATE.
			try {
				Date date = sdate1.parse(installationdate.getText().toString());
				jsonOrder_Details
						.put("SCOH_REQ_DATE",
								String.valueOf(sdate.format(date)).toString());
			} catch (ParseException e) {
				jsonOrder_Details.put("SCOH_REQ_DATE", "");
				e.printStackTrace();
			}
			jsonOrder_Details.put("SCOH_REQ_TIME", installationtime.getText()
					.toString());
			jsonOrder_Details.put("SCOH_ODB_STATUS_ID",
					hashmap_dashboard_odbstatus
							.get((odbstatus.getSelectedItemPosition())).get(
									"id"));
			// Sends the second ':'-separated field of the hmac string.
			jsonOrder_Details.put("SCOH_SIGNATURE", sec_value.split("\\:")[1]);

			JSONObject[] fileobjectimage = new JSONObject[createimagefilename
					.size()];
			createimagefilename.keySet().toArray();
			JSONArray orderimgobj = new JSONArray();
			// Values come in the map's iteration order, one JSON entry per image whose capture
			// succeeded.
			List<String> imgarray = new ArrayList<>(createimagefilename.values());
			for (int i = 0; i < imgarray.size(); i++) {
				fileobjectimage[i] = new JSONObject();
				// the first two '_' separate the folder parts from the file name
				String arrayimgname = imgarray.get(i).toString();
				arrayimgname = arrayimgname.replaceFirst("_", "/");
				arrayimgname = arrayimgname.replaceFirst("_", "/");
				String[] splitimg = arrayimgname.split("/");

				// With a name X_Y_Z_cust.png, the split gives SCOI_MONTH_PATH "X\Y\",
				// SCOI_IMAGE_FILE_NAME "Z_cust.png" and FILE_NAME "X/Y/Z_cust.png".
				fileobjectimage[i].put("SCOI_IMAGE_FILE_NAME", splitimg[2]);
				fileobjectimage[i].put("SCOI_MONTH_PATH", splitimg[0] + "\\"
						+ splitimg[1] + "\\");
				fileobjectimage[i].put("FILE_NAME", arrayimgname);
				fileobjectimage[i].put("SCOI_CRE_BY", Common.hashmap_userdetails.get("userid"));
				fileobjectimage[i].put("SCOI_NOTES", "");
				orderimgobj.put(fileobjectimage[i]);
			}
			jsonOrder_Details.put("OrderImageList", orderimgobj);
			// Sent with whitespace removed and upper-cased, the same cleanup valid_input applied
			// to the field.
			jsonOrder_Details.put("SCOH_SD_ORDER_NO", work_number.getText()
					.toString().replaceAll("\\s", "").replaceAll(" ", "")
					.toUpperCase());

			// The reason id is sent only after the reasons dialog was confirmed; otherwise this
			// field is empty.
			if (display_work_order_no_reason) {
				jsonOrder_Details.put("SCOH_WORKORDER_REASON_ID",
						hashmap_work_resons.get(work_reason).get("ID"));
			} else
				jsonOrder_Details.put("SCOH_WORKORDER_REASON_ID", "");

			jsonOrder_Details.put("SCOH_FORM_NO", form_no.getText().toString());
			jsonOrder_Details.put("SCOH_FORM_SERIAL", form_no.getText()
					.toString());

			jsonOrder_Details.put("SCOH_STATUS", getStatus());
			// When the status is "A", both the back-office id and the controller id are set to the
			// current user.
			if ((getStatus().equals("T") || getStatus().equals("A"))) {
				jsonOrder_Details.put("SCOH_BACKOFFICE_ID",
						Common.hashmap_userdetails.get("userid"));
				jsonOrder_Details.put("SCOH_CONTROLLER_ID",
						Common.hashmap_userdetails.get("userid"));
				if (getStatus().equals("T")) {
					jsonOrder_Details.put("SCOH_SD_TEAM",
							Common.hashmap_userdetails.get("salesunit"));
					jsonOrder_Details.put("SCOH_TECH_EMP_ID",
							Common.hashmap_userdetails.get("userid"));
					jsonOrder_Details.put("SCOH_TECH_UNIT",
							Common.hashmap_userdetails.get("unit"));
					jsonOrder_Details.put("SCOH_TECH_WHSE",
							Common.hashmap_userdetails.get("ware_house"));
				}
			}
			jsonOrder_Details.put("SCOH_MOBILE_SALES_UNIT", Common.hashmap_userdetails.get("SCOH_MOBILE_SALES_UNIT"));
			jsondata.put("Order_Details", jsonOrder_Details);
			jsonfinal.put("data", jsondata);
			System.out.println("");
		} catch (JSONException je) {
			System.out.print(je.toString());
			je.printStackTrace();
		}
		return jsonfinal;
	}

	/**
	 * Builds SERVER_DATE + userid + "_" + customer id + "_" + timpstamp + "_" + imagenames[i].
	 * Only a 10-character customer id is accepted. Otherwise the field shows an error and "" is
	 * returned, which callers treat as "do not capture".
	 */
	private String createfilename(int i) {
		String imagefileName = "";
		String ccid = custid.getText().toString();
		if (ccid.length() > 0 && ccid.length() == 10)
			imagefileName = HelperClass.SERVER_DATE
					+ Common.hashmap_userdetails.get("userid") + "_" + ccid + "_"
					+ timpstamp.toString() + "_" + imagenames[i];
		else {
			custid.requestFocus();
			custid.setError(getResources().getString(R.string.pmcid));
		}
		return imagefileName;
	}

	/**
	 * Needs both camera and storage permission. Without them it opens this app's settings page
	 * instead of asking. The camera writes to image_commonpath + pic_name, and the folder is
	 * created first if missing. From API 24 on, the file is shared through this package's
	 * FileProvider, because Android rejects plain file Uris passed to other apps on those
	 * versions.
	 */
	protected void callcameraIntent(String pic_name, int CODE) {
		if (ContextCompat.checkSelfPermission(getApplicationContext(),
				Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
				&& ContextCompat.checkSelfPermission(getApplicationContext(),
						Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			File dirs = new File(Common.image_commonpath);
			File file = new File(Common.image_commonpath + pic_name);
			if (!dirs.exists())
				dirs.mkdirs();
			intent.putExtra(
					MediaStore.EXTRA_OUTPUT,
					(Build.VERSION.SDK_INT > 23) ? FileProvider
							.getUriForFile(
									getApplicationContext(),
									getApplicationContext().getPackageName() + ".fileprovider",
									file) : Uri
							.fromFile(file));

			startActivityForResult(intent, CODE);
		} else {
			toast(getResources().getString(R.string.tosendmediaallow));
			Intent intent = new Intent(
					Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
			Uri uri = Uri.fromParts("package", getApplicationContext()
					.getPackageName(), null);
			intent.setData(uri);
			startActivity(intent);
		}
	}

	/**
	 * Each camera case checks that the file reached at least 1 KB. It then shrinks the file until
	 * it is 300 KB or less or stops shrinking, shows it, and records its name in sendimages. A
	 * signature uses a 200 KB limit instead. A cancelled capture changes nothing.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		File myImage;
		boolean is = false;
		switch (requestCode) {
		case SIGNATURE_ACTIVITY:
			if (resultCode == RESULT_OK) {
				Bundle bundle = data.getExtras();
				String status = bundle.getString("status");
				// Signature reports its outcome in the "status" extra, and only "done" (in any
				// case) is handled.
				if (status.equalsIgnoreCase("done")) {
					toast(getResources().getString(R.string.scs));
					// A file of 900 bytes gives 900/1024 = 0 and is rejected as empty, while one
					// of 1500 bytes gives 1 and is kept.
					if (Common.image_signature.length() > 0) {
						if (Integer.parseInt(String
								.valueOf(Common.image_signature.length() / 1024)) > 0) {
							is = true;
							// Each compressimage pass halves both dimensions. The loop ends once a
							// pass brings the file under the limit, or a pass does not shrink it.
							while (is) {
								// Signature files are held to 200 KB instead of the 300 KB used
								// for photos.
								if (Common.image_signature.length() / 1024 > 200) {
									long before = Common.image_signature.length();
									compressimage(Common.image_signature, 0);
									is = Common.image_signature.length() < before;
								} else
									is = false;
							}
							Bitmap myBitmap = BitmapFactory
									.decodeFile(Common.image_signature
											.getAbsolutePath());
							getsign.setImageBitmap(myBitmap);
							// When the slot already had an accepted image, deletefile removes the
							// old file unless it has the same name as the new one.
							if (sendimages.containsKey(6)) {
								deletefile(6);
								sendimages.remove(6);
								sendimages.put(6, tempimages.get(6));
							} else
								sendimages.put(6, tempimages.get(6));
						} else
							toast(getResources().getString(R.string.prs));
					} else
						toast(getResources().getString(R.string.prs));
				}
			}
			break;
		case CAMERA_REQUEST_CUSTID:
			if (requestCode == CAMERA_REQUEST_CUSTID) {
				if (resultCode == RESULT_OK) {
					// The file name comes from tempimages because the camera writes to the path
					// chosen in onClick and returns no name.
					myImage = new File(Common.image_commonpath
							+ tempimages.get(0));
					// Example: a 1,250 KB photo is over 300 KB, so it is decoded at half width and
					// height and saved as JPEG quality 60. This repeats until the file is 300 KB
					// or less, or a pass fails to make it smaller.
					if (Integer.parseInt(String
							.valueOf(myImage.length() / 1024)) > 0) {
						is = true;
						while (is) {
							if (myImage.length() / 1024 > 300) {
								long before = myImage.length();
								compressimage(myImage, 0);
								is = myImage.length() < before;
							} else
								is = false;
						}
						Bitmap myBitmap = BitmapFactory.decodeFile(myImage
								.getAbsolutePath());
						custidimage.setImageBitmap(myBitmap);
						if (sendimages.containsKey(0)) {
							deletefile(0);
							sendimages.remove(0);
							sendimages.put(0, tempimages.get(0));
						} else
							sendimages.put(0, tempimages.get(0));
					} else
						toast(getResources().getString(R.string.prp));
				}
			}
			break;
		case CAMERA_REQUEST_FORM:
			if (requestCode == CAMERA_REQUEST_FORM) {
				if (resultCode == RESULT_OK) {
					myImage = new File(Common.image_commonpath
							+ tempimages.get(1));
					if (Integer.parseInt(String
							.valueOf(myImage.length() / 1024)) > 0) {
						is = true;
						while (is) {
							if (myImage.length() / 1024 > 300) {
								long before = myImage.length();
								compressimage(myImage, 0);
								is = myImage.length() < before;
							} else
								is = false;
						}
						Bitmap myBitmap = BitmapFactory.decodeFile(myImage
								.getAbsolutePath());
						formimageview.setImageBitmap(myBitmap);
						if (sendimages.containsKey(1)) {
							deletefile(1);
							sendimages.remove(1);
							sendimages.put(1, tempimages.get(1));
						} else
							sendimages.put(1, tempimages.get(1));
					} else
						toast(getResources().getString(R.string.prp));
				}
			}
			break;
		case CAMERA_REQUEST_ODB1:
			if (requestCode == CAMERA_REQUEST_ODB1) {
				if (resultCode == RESULT_OK) {
					myImage = new File(Common.image_commonpath
							+ tempimages.get(2));
					if (Integer.parseInt(String
							.valueOf(myImage.length() / 1024)) > 0) {
						is = true;
						while (is) {
							if (myImage.length() / 1024 > 300) {
								long before = myImage.length();
								compressimage(myImage, 0);
								is = myImage.length() < before;
							} else
								is = false;
						}
						Bitmap myBitmap = BitmapFactory.decodeFile(myImage
								.getAbsolutePath());
						odb1.setImageBitmap(myBitmap);
						if (sendimages.containsKey(2)) {
							deletefile(2);
							sendimages.remove(2);
							sendimages.put(2, tempimages.get(2));
						} else
							sendimages.put(2, tempimages.get(2));
					} else
						toast(getResources().getString(R.string.prp));
				}
			}
			break;
		case CAMERA_REQUEST_ODB2:
			if (requestCode == CAMERA_REQUEST_ODB2) {
				if (resultCode == RESULT_OK) {
					myImage = new File(Common.image_commonpath
							+ tempimages.get(3));
					if (Integer.parseInt(String
							.valueOf(myImage.length() / 1024)) > 0) {
						is = true;
						while (is) {
							if (myImage.length() / 1024 > 300) {
								long before = myImage.length();
								compressimage(myImage, 0);
								is = myImage.length() < before;
							} else
								is = false;
						}
						Bitmap myBitmap = BitmapFactory.decodeFile(myImage
								.getAbsolutePath());
						odb2.setImageBitmap(myBitmap);
						if (sendimages.containsKey(3)) {
							deletefile(3);
							sendimages.remove(3);
							sendimages.put(3, tempimages.get(3));
						} else
							sendimages.put(3, tempimages.get(3));
					} else
						toast(getResources().getString(R.string.prp));
				}
			}
			break;
		case CAMERA_REQUEST_OTHER1:
			if (requestCode == CAMERA_REQUEST_OTHER1) {
				if (resultCode == RESULT_OK) {
					myImage = new File(Common.image_commonpath
							+ tempimages.get(4));
					if (Integer.parseInt(String
							.valueOf(myImage.length() / 1024)) > 0) {
						is = true;
						while (is) {
							if (myImage.length() / 1024 > 300) {
								long before = myImage.length();
								compressimage(myImage, 0);
								is = myImage.length() < before;
							} else
								is = false;
						}
						Bitmap myBitmap = BitmapFactory.decodeFile(myImage
								.getAbsolutePath());
						other1.setImageBitmap(myBitmap);
						if (sendimages.containsKey(4)) {
							deletefile(4);
							sendimages.remove(4);
							sendimages.put(4, tempimages.get(4));
						} else
							sendimages.put(4, tempimages.get(4));
					} else
						toast(getResources().getString(R.string.prp));
				}
			}
			break;
		case CAMERA_REQUEST_OTHER2:
			if (requestCode == CAMERA_REQUEST_OTHER2) {
				if (resultCode == RESULT_OK) {
					myImage = new File(Common.image_commonpath
							+ tempimages.get(5));
					if (Integer.parseInt(String
							.valueOf(myImage.length() / 1024)) > 0) {
						is = true;
						while (is) {
							if (myImage.length() / 1024 > 300) {
								long before = myImage.length();
								compressimage(myImage, 0);
								is = myImage.length() < before;
							} else
								is = false;
						}
						Bitmap myBitmap = BitmapFactory.decodeFile(myImage
								.getAbsolutePath());
						other2.setImageBitmap(myBitmap);
						if (sendimages.containsKey(5)) {
							deletefile(5);
							sendimages.remove(5);
							sendimages.put(5, tempimages.get(5));
						} else
							sendimages.put(5, tempimages.get(5));
					} else
						toast(getResources().getString(R.string.prp));
				}
			}
			break;
		}
	}

	/**
	 * Shows the message in the app's own toast layout rather than the default toast view.
	 */
	private void toast(String message) {
		Toast toast = new Toast(EditSaleDetails.this);
		toast.setDuration(Toast.LENGTH_SHORT);
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.toast, null);
		TextView txtview = (TextView) view.findViewById(R.id.toast);
		txtview.setText(message);
		toast.setView(view);
		toast.show();
	}

	/**
	 * Decodes with inSampleSize 2, which halves each side and quarters the pixel count, then
	 * overwrites the same file as JPEG quality 60. Any failure is only printed.
	 */
	public void compressimage(File filePath, int i) {
		try {
			Uri uri = Uri.fromFile(filePath);
			BitmapFactory.Options bmOptions = new BitmapFactory.Options();
			if (i == 0)
				bmOptions.inSampleSize = 2;
			else
				bmOptions.inSampleSize = 2;
			Bitmap bmp = BitmapFactory.decodeStream(getContentResolver()
					.openInputStream(uri), null, bmOptions);

			FileOutputStream fos = new FileOutputStream(filePath);
			bmp.compress(Bitmap.CompressFormat.JPEG, 60, fos);
			bmp.recycle();
			fos.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * A "/" is inserted between path and name. A name that the new shot reuses is the new photo
	 * and is kept. Failures are only printed.
	 */
	private void deletefile(int urlpost) {
		try {
			if (sendimages.get(urlpost).equals(tempimages.get(urlpost)))
				return;
			File file = new File(Common.image_commonpath + "/"
					+ sendimages.get(urlpost));
			file.delete();
		} catch (Exception e) {
			System.out.println(e);
		}
	}

	/**
	 * Static values do not survive a process restart, so they go into the bundle along with both
	 * image maps. The signature path is saved as text, and as empty when none was set.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("url", Common.CommonUrl);
		outState.putString("imagepath", Common.image_commonpath);
		outState.putSerializable("userdetails", Common.hashmap_userdetails);
		outState.putSerializable("tempimages", tempimages);
		outState.putSerializable("SERVER_DATE", HelperClass.SERVER_DATE);
		outState.putSerializable("sendimages", sendimages);
		outState.putString("imagepath", Common.image_commonpath);

		if (Common.image_signature == null)
			outState.putString("sigpath", "");
		else
			outState.putString("sigpath", Common.image_signature.toString());
	}

	/**
	 * Reverses onSaveInstanceState, then for each image whose capture succeeded repeats the 300 KB
	 * shrink loop and redraws its view by slot key. A file that is missing or empty after restore
	 * leaves its view unchanged. The signature slot also uses the 300 KB limit here.
	 */
	private void setvalueforall(Bundle savedInstanceState) {
		Common.image_commonpath = savedInstanceState.getString("imagepath");
		Common.CommonUrl = savedInstanceState.getString("url");
		Common.hashmap_userdetails = (HashMap<String, String>) savedInstanceState
				.getSerializable("userdetails");
		tempimages = (HashMap<Integer, String>) savedInstanceState
				.getSerializable("tempimages");
		HelperClass.SERVER_DATE = (String) savedInstanceState
				.getSerializable("SERVER_DATE");
		sendimages = (HashMap<Integer, String>) savedInstanceState
				.getSerializable("sendimages");
		Common.image_commonpath = savedInstanceState.getString("imagepath");
		Common.image_signature = new File(
				savedInstanceState.getString("sigpath"));

		boolean is;
		File myImage;
		// Paths here join image_commonpath and the name directly, the same way onActivityResult
		// does.
		for (Integer url : sendimages.keySet()) {
			myImage = new File(Common.image_commonpath
					+ sendimages.get(url));
			if (Integer.parseInt(String.valueOf(myImage.length() / 1024)) > 0) {
				is = true;
				while (is) {
					if (myImage.length() / 1024 > 300) {
						long before = myImage.length();
						compressimage(myImage, 0);
						is = myImage.length() < before;
					} else
						is = false;
				}
			}
			Bitmap myBitmap;
			switch (url) {
			case 0:
				if (myImage.exists() && myImage.length() > 0) {
					myBitmap = BitmapFactory.decodeFile(myImage
							.getAbsolutePath());
					custidimage.setImageBitmap(myBitmap);
				}
				break;
			case 1:
				if (myImage.exists() && myImage.length() > 0) {
					myBitmap = BitmapFactory.decodeFile(myImage
							.getAbsolutePath());
					formimageview.setImageBitmap(myBitmap);
				}
				break;
			case 2:
				if (myImage.exists() && myImage.length() > 0) {
					myBitmap = BitmapFactory.decodeFile(myImage
							.getAbsolutePath());
					odb1.setImageBitmap(myBitmap);
				}
				break;
			case 3:
				if (myImage.exists() && myImage.length() > 0) {
					myBitmap = BitmapFactory.decodeFile(myImage
							.getAbsolutePath());
					odb2.setImageBitmap(myBitmap);
				}
				break;
			case 4:
				if (myImage.exists() && myImage.length() > 0) {
					myBitmap = BitmapFactory.decodeFile(myImage
							.getAbsolutePath());
					other1.setImageBitmap(myBitmap);
				}
				break;
			case 5:
				if (myImage.exists() && myImage.length() > 0) {
					myBitmap = BitmapFactory.decodeFile(myImage
							.getAbsolutePath());
					other2.setImageBitmap(myBitmap);
				}
				break;
			case 6:
				if (myImage.exists() && myImage.length() > 0) {
					myBitmap = BitmapFactory.decodeFile(myImage
							.getAbsolutePath());
					getsign.setImageBitmap(myBitmap);
				}
				break;
			}
		}
	}

	/**
	 * Asks for confirmation before saving and shows the expiry date and, when entered, the birth
	 * date from getdates. Only Yes saves, through callasyntask. Back and outside taps cannot
	 * dismiss the dialog, and Cancel re-enables submit. Errors are only printed.
	 */
	public void alertMessagewithbutton() {
		try {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(getResources().getString(R.string.cm));
			String[] dates = getdates();
			builder.setMessage(dates.length == 2 ? Html
					.fromHtml("<font color="
							+ getResources().getColor(android.R.color.black)
							+ "><b>"
							+ getResources().getString(R.string.ide)
							+ "</b><font color="
							+ getResources().getColor(R.color.blue) + "> "
							+ dates[0]
							+ " <br> <font color="
							+ getResources()
									.getColor(android.R.color.black) + "><b>"
							+ getResources().getString(R.string.dob)
							+ "</b><font color="
							+ getResources().getColor(R.color.blue) + "> "
							+ dates[1])
					: dates.length == 1 ? Html
							.fromHtml("<font color="
									+ getResources().getColor(
											android.R.color.black)
									+ "><b>"
									+ getResources().getString(R.string.ide)
									+ "</b><font color="
									+ getResources().getColor(R.color.blue)
									+ "> " + dates[0])
							: Html.fromHtml("<font color="
									+ getResources().getColor(
											android.R.color.black)
									+ "><b>"
									+ getResources().getString(R.string.cmm)
									+ "</b>"));
			builder.setCancelable(false);
			builder.setPositiveButton(getResources().getString(R.string.yes),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							callasyntask();
						}
					});
			builder.setNegativeButton(getResources().getString(R.string.cancel),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
							submit.setEnabled(true);
						}
					});
			AlertDialog alertDialog = builder.create();
			alertDialog.show();
			TextView messageText = (TextView) alertDialog
					.findViewById(android.R.id.message);
			messageText.setTextSize(15);
			messageText.setTypeface(null, Typeface.BOLD_ITALIC);
		} catch (Exception e) {
			System.out.println(e);
		}
	}

	/**
	 * Returns the expiry as dd-MM-yyyy for display, while createjson sends MM-dd-yyyy. The birth
	 * date is formatted the same way, or left as "" when no four-character birth year was entered.
	 * The array always has two entries.
	 */
	private String[] getdates() {
		String[] dates = new String[2];
		String idate = String.valueOf(imonths.getSelectedItemPosition() + 1);
		if (idate.length() == 1)
			idate = "0" + idate;
		String iday = String.valueOf(idates.getSelectedItemPosition() + 1);
		if (iday.length() == 1)
			iday = "0" + iday;
		dates[0] = iday + "-" + idate + "-"
				+ iyear.getText().toString();

		if (dobdateslist.size() > 0
				&& dobyear.getText().toString().replaceAll("\\s", "").length() > 0
				&& dobyear.getText().toString().replaceAll("\\s", "").length() == 4) {
			String dobdate = String.valueOf(dobmonths
					.getSelectedItemPosition() + 1);
			if (dobdate.length() == 1)
				dobdate = "0" + dobdate;
			String dobday = String.valueOf(dobdates.getSelectedItemPosition() + 1);
			if (dobday.length() == 1)
				dobday = "0" + dobday;
			dates[1] = dobday + "-" + dobdate + "-"
					+ dobyear.getText().toString();
		} else
			dates[1] = "";
		return dates;

	}

	/**
	 * Lists the reason titles with the current work_reason checked. Each tap updates work_reason
	 * at once, even if the dialog is then cancelled. Submit clears the work number, switches from
	 * the work-number rule to the reason rule and runs valid_input again. The user then taps
	 * submit once more to reach the confirm dialog.
	 */
	public void alertMessageReasons(String message, String title) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(title);
		builder.setSingleChoiceItems(work_no_list.toArray(
				new CharSequence[work_no_list.size()]), work_reason,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						work_reason = which;
					}
				});
		builder.setNegativeButton(getResources().getString(R.string.cancel),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				});
		builder.setPositiveButton(getResources().getString(R.string.submit),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						work_number.setText("");
						display_work_order_no = false;
						display_work_order_no_reason = true;
						valid_input();
					}
				});
		builder.show();
	}

	/**
	 * Maps a month number from 1 to 12 to its spinner position from 0 to 11. Any other value, and
	 * 1, gives 0.
	 */
	private int monthposition(int value) {
		int position = 0;
		switch (value) {
		case 2:
			position = 1;
			break;
		case 3:
			position = 2;
			break;
		case 4:
			position = 3;
			break;
		case 5:
			position = 4;
			break;
		case 6:
			position = 5;
			break;
		case 7:
			position = 6;
			break;
		case 8:
			position = 7;
			break;
		case 9:
			position = 8;
			break;
		case 10:
			position = 9;
			break;
		case 11:
			position = 10;
			break;
		case 12:
			position = 11;
			break;
		}
		return position;
	}
}
