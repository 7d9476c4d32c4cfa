/*
 * Shows a user's sales invoices for a chosen date range, grouped by day. The from and to fields
 * are filled by a date picker, and search checks them before starting getHistoryDetails. That task
 * posts a JSON request, turns the SALES_HISTORY array into row maps and passes them to the Handler
 * on the main thread. The Handler sorts the rows, inserts per-day header rows and refreshes the
 * adapter, which wraps the shared Common.hashmap_history list. Every error path first puts a title
 * and message in Common, then asks the Handler to show them. Tapping a row opens Invoicedetails
 * with that row's invoice number.
 */
package com.rennetix.supercon;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import mad.rr.forceclose.ExceptionHandler;

import rennetix.supercon.adapter.SaleHistoryAdapter;

import mhd.rr.xmlparser.Common;
import mhd.rr.xmlparser.Deprycate;
import mhd.rr.xmlparser.XMLParser;

import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint({ "Wakelock", "HandlerLeak", "SimpleDateFormat" })
public class SalesHistoryFragment extends Fragment implements View.OnClickListener {

	Spinner status;
	Calendar today;
	TextView from, to, selectdate, noofrecords;
	CheckBox sales, sdteam;
	Button search;
	public static boolean visible = true;
	private ProgressDialog progress_alert;
	EditText custid;
	ListView customerlist;
	SaleHistoryAdapter adapter;
	String date, type, prevdate;
	
	// Compares the "date" strings as plain text, so rows come out in calendar order only if the
	// date text sorts that way; a row with no "date" key throws NullPointerException.
	public Comparator<Map<String, String>> mapComparator = new Comparator<Map<String, String>>() {
		public int compare(Map<String, String> m1, Map<String, String> m2) {
			return m1.get("date").compareTo(m2.get("date"));
		}
	};
	// The English locale gives a '.' decimal point and ',' grouping, and onCreateView fixes two
	// fraction digits, so 1234.5 is shown as "1,234.50".
	NumberFormat nf = NumberFormat.getInstance(Locale.ENGLISH);
	// Tells ondate which field to fill: 0 means from, 1 means to, 2 means neither; onClick sets it
	// before opening the picker.
	int text = 2;
	int chk = 0;
	// 0 means search by date range, 1 means search by customer id; search() sets it before calling
	// fetchdata().
	int flaghistory = 0;

	DatePickerDialog.OnDateSetListener ondate = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int month, int day) {
			// DatePicker months start at zero, hence the +1; both parts are zero-padded into
			// MM-dd-yyyy, e.g. day 5 of month index 2 gives "03-05-…", the same pattern fetchdata
			// parses.
			String smonth = String.valueOf(month + 1);
			String sday = String.valueOf(day);
			if (smonth.length() == 1) {
				smonth = "0" + smonth;
			}
			if (sday.length() == 1) {
				sday = "0" + sday;
			}
			if (text == 0) {
				from.setText(smonth + "-" + sday + "-" + String.valueOf(year));
			} else if (text == 1) {
				to.setText(smonth + "-" + sday + "-" + String.valueOf(year));
			}
			// Resetting here means a later callback with no field selected changes neither date.
			text = 2;
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(getActivity()));
		View rootView = inflater.inflate(R.layout.fragment_history, container, false);
		nf.setMaximumFractionDigits(2);
		nf.setMinimumFractionDigits(2);
		LinearLayout l1 = (LinearLayout) rootView.findViewById(R.id.ll);
		l1.setVisibility(View.GONE);
		LinearLayout l2 = (LinearLayout) rootView.findViewById(R.id.chk_layout);
		l2.setVisibility(View.GONE);
		// -1 and -2 are MATCH_PARENT and WRAP_CONTENT; these params give the search button a
		// 20-pixel top margin.
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, -2);
		layoutParams.setMargins(0, 20, 0, 0);
		LinearLayout l3 = (LinearLayout) rootView.findViewById(R.id.status_layout);
		l3.setVisibility(View.GONE);
		// Keeps this fragment instance, and its fields, across configuration changes such as
		// rotation.
		setRetainInstance(true);
		MainActivity.flagthread = 0;
		MainActivity.falgthread_dash = 0;
		selectdate = (TextView) rootView.findViewById(R.id.txtLabel_date);
		from = (TextView) rootView.findViewById(R.id.from);
		to = (TextView) rootView.findViewById(R.id.to);
		noofrecords = (TextView) rootView.findViewById(R.id.noofrecords);
		search = (Button) rootView.findViewById(R.id.search);
		search.setLayoutParams(layoutParams);
		custid = (EditText) rootView.findViewById(R.id.custid);
		status = (Spinner) rootView.findViewById(R.id.status);
		sales = (CheckBox) rootView.findViewById(R.id.sales);
		sdteam = (CheckBox) rootView.findViewById(R.id.sdteam);
		// The starting type comes from the logged-in user's "type": "T" ticks sdteam, any other
		// value ticks sales.
		if (Common.hashmap_userdetails.get("type").equals("T")) {
			sdteam.setChecked(true);
			type = "T";
		} else {
			type = "S";
			sales.setChecked(true);
		}

		today = Calendar.getInstance();
		progress_alert = new ProgressDialog(getActivity());
		progress_alert.setCancelable(false);
		String m = String.valueOf(today.get(Calendar.MONTH) + 1);
		if (m.length() == 1) {
			m = "0" + m;
		}
		String d = String.valueOf(today.get(Calendar.DAY_OF_MONTH));
		if (d.length() == 1) {
			d = "0" + d;
		}
		// Both fields start on today's date, so a search works without picking any dates.
		from.setText(m + "-" + d + "-" + today.get(Calendar.YEAR));
		to.setText(m + "-" + d + "-" + today.get(Calendar.YEAR));

		search.setOnClickListener(this);
		from.setOnClickListener(this);
		to.setOnClickListener(this);
		sales.setOnClickListener(this);
		sdteam.setOnClickListener(this);

		customerlist = (ListView) rootView.findViewById(R.id.listview_history);
		// The adapter wraps this same list object, so later code changes it in place and calls
		// notifyDataSetChanged instead of replacing it.
		Common.hashmap_history.clear();
		adapter = new SaleHistoryAdapter(getActivity(), Common.hashmap_history, "History");
		customerlist.setAdapter(adapter);
		customerlist.setSmoothScrollbarEnabled(true);
		customerlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent i = new Intent(getActivity(), Invoicedetails.class);
				i.putExtra("invoiceno", Common.hashmap_history.get(position).get("invoiceno"));
				startActivity(i);
			}
		});
		return rootView;
	}

	// In date mode it shows the range, parses both fields and starts the task only if from is not
	// after to. In customer mode it shows the customer id instead.
	public void fetchdata() {
		if (flaghistory == 0) {
			selectdate.setText(from.getText().toString() + " - " + to.getText().toString());
			Date d = null, d1 = null;
			SimpleDateFormat format = new SimpleDateFormat("MM-dd-yyyy");
			try {
				d = format.parse(from.getText().toString());
				d1 = format.parse(to.getText().toString());
			} catch (ParseException e1) {
				e1.printStackTrace();
			}
			// If from is after to, the search button that onClick disabled is enabled again and an
			// alert names the end date.
			if (d.compareTo(d1) > 0) {
				search.setEnabled(true);
				Common.title = getResources().getString(R.string.de);
				Common.message = getResources().getString(R.string.dem) + " " + to.getText().toString();
				alertMessage();
			} else {
				// Equal dates are accepted, which searches a single day.
				if (d.compareTo(d1) < 0 || d.compareTo(d1) == 0) {
					new getHistoryDetails(getActivity()).execute(from.getText().toString(), to.getText().toString());
				}
			}
		} else {
			selectdate.setText(custid.getText().toString());
			new getHistoryDetails(getActivity()).execute(custid.getText().toString());
		}
	}

	// The picker always opens on today's date, not on the date already in the field; ondate
	// receives the result.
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

	// Takes its title and message from Common, so callers set those first. The message view is
	// styled only after show(), because it is looked up from the shown dialog. Any exception is
	// printed and swallowed.
	public void alertMessage() {
		try {
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
			alertDialogBuilder.setTitle(Common.title);
			alertDialogBuilder.setMessage(Common.message);
			alertDialogBuilder.setCancelable(true);
			AlertDialog alertDialog = alertDialogBuilder.create();
			alertDialog.show();
			TextView textView = (TextView) alertDialog.findViewById(android.R.id.message);
			textView.setTextSize(15);
			textView.setTypeface(null, Typeface.BOLD_ITALIC);
		} catch (Exception e) {
			System.out.println(e);
		}
	}

	// Turns the status spinner position into a one-letter code; position 0, or any position
	// outside 1–11, gives an empty string.
	public String getStatuscode() {
		String code = "";
		switch (status.getSelectedItemPosition()) {
		case 0:
			code = "";
			break;
		case 1:
			code = "N";
			break;
		case 2:
			code = "R";
			break;
		case 3:
			code = "A";
			break;
		case 4:
			code = "L";
			break;
		case 5:
			code = "T";
			break;
		case 6:
			code = "S";
			break;
		case 7:
			code = "C";
			break;
		case 8:
			code = "P";
			break;
		case 9:
			code = "F";
			break;
		case 10:
			code = "O";
			break;
		case 11:
			code = "U";
			break;
		}
		return code;
	}

	@Override
	public void onClick(View v) {
		// Search disables the button so a second tap can't start a parallel task; validation
		// alerts or onPostExecute enable it again.
		switch (v.getId()) {
		case R.id.search:
			search.setEnabled(false);
			search();
			break;
		case R.id.from:
			text = 0;
			showDatePicker();
			break;
		case R.id.to:
			text = 1;
			showDatePicker();
			break;
		// The two checkboxes act as a radio pair: checking one sets type and unchecks the other,
		// while unchecking leaves type as it was.
		case R.id.sales:
			boolean checked = ((CheckBox) v).isChecked();
			if (checked) {
				type = "S";
				sdteam.setChecked(false);
			}
			break;
		case R.id.sdteam:
			boolean list = ((CheckBox) v).isChecked();
			if (list) {
				type = "T";
				sales.setChecked(false);
			}
			break;
		}
	}

	private void search() {
		// Customer-id mode needs a non-empty id and both date fields still showing the pickdate
		// placeholder. Otherwise both dates must be set; a missing from date is reported before a
		// missing to date.
		if (custid.getText().toString().length() > 0 && from.getText().toString().equals(getResources().getString(R.string.pickdate)) && to.getText().toString().equals(getResources().getString(R.string.pickdate))) {
			flaghistory = 1;
			fetchdata();
		} else {
			if (!from.getText().toString().equals(getResources().getString(R.string.pickdate))) {
				if (!to.getText().toString().equals(getResources().getString(R.string.pickdate))) {
					flaghistory = 0;
					fetchdata();
				} else {
					search.setEnabled(true);
					Common.title = getResources().getString(R.string.de);
					Common.message = getResources().getString(R.string.pstd);
					alertMessage();
				}
			} else {
				search.setEnabled(true);
				Common.title = getResources().getString(R.string.de);
				Common.message = getResources().getString(R.string.psfd);
				alertMessage();
			}
		}
	}

	// Running state for noofrecords: count and total cover the current day's group, and updatedata
	// is the index of that group's header row in the output list.
	int count = 0;
	int updatedata = 0;
	double total = 0;

	// Inserts a header row (record count and day total) before each group of invoices sharing a date
	private void noofrecords() {
		// Example: sorted rows dated A, A, B with prices 10, 5 and 2 give [header A (recordcount
		// 2, total 15.00), row, row, header B (recordcount 1, total 2.00), row]. Headers carry
		// "header" = "0" and invoice rows carry "1".
		ArrayList<HashMap<String, String>> data = new ArrayList<>();
		total= 0;
		for (int j = 0; j < Common.hashmap_history.size(); j++) {
			HashMap<String, String> hashtemp = new HashMap<>();
			if (j == 0) {
				updatedata = 0;
				prevdate = Common.hashmap_history.get(j).get("date");
				count++;
				// Double.parseDouble throws NumberFormatException on a non-numeric "price", and
				// nothing here catches it.
				total += Double.parseDouble(Common.hashmap_history.get(j).get("price"));
				hashtemp.put("header", "0");
				hashtemp.put("recordcount", String.valueOf(count));
				hashtemp.put("total", String.valueOf(nf.format(total)));
				hashtemp.put("date", Common.hashmap_history.get(j).get("date"));
				data.add(hashtemp);
				data.add((HashMap<String, String>) Common.hashmap_history.get(j));
			} else if (!prevdate.equals(Common.hashmap_history.get(j).get("date"))) {
				prevdate = Common.hashmap_history.get(j).get("date");
				// Before a new group starts, the finished group's header gets its final count;
				// updatedata = data.size() then points at the header appended just below.
				data.get(updatedata).put("recordcount", String.valueOf(count));
				updatedata = data.size();
				count = 0;
				total = 0.0;
				count++;
				total += Double.parseDouble(Common.hashmap_history.get(j).get("price"));
				hashtemp.put("header", "0");
				hashtemp.put("recordcount", String.valueOf(count));
				hashtemp.put("date", Common.hashmap_history.get(j).get("date"));
				hashtemp.put("total", String.valueOf(nf.format(total)));
				data.add(hashtemp);
				data.add((HashMap<String, String>) Common.hashmap_history.get(j));
			} else {
				count++;
				total += Double.parseDouble(Common.hashmap_history.get(j).get("price"));
				data.add((HashMap<String, String>) Common.hashmap_history.get(j));
				// Each further row on the same date updates the open header's count and running
				// total in place.
				data.get(updatedata).put("recordcount", String.valueOf(count));
				data.get(updatedata).put("total", String.valueOf(nf.format(total)));
			}
			// count goes back to zero after the last row, so the next call starts fresh; total is
			// reset at the top of the method.
			if (j == Common.hashmap_history.size() - 1) {
				count = 0;
			}
		}
		Common.hashmap_history.clear();
		Common.hashmap_history.addAll(data);
	}

	// Runs on the main thread. What 0 carries the new rows in obj; 1 clears the list and shows the
	// error already placed in Common; 2 only shows that alert.
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				Common.hashmap_history.clear();
				Common.hashmap_history.addAll((ArrayList<HashMap<String, String>>) msg.obj);
				// Sorting must come before noofrecords(), because grouping merges only adjacent
				// rows with equal dates.
				Collections.sort(Common.hashmap_history, mapComparator);
				// The count is taken before header rows are inserted, so it counts invoices only.
				noofrecords.setText(String.valueOf(Common.hashmap_history.size()) + " " + getResources().getString(R.string.invoice));
				noofrecords();
				adapter.notifyDataSetChanged();
				progress_alert.setProgress(0);
				progress_alert.dismiss();
				break;
			case 1:
				noofrecords.setText(String.valueOf(0) + " " + getResources().getString(R.string.invoice));
				Common.hashmap_history.clear();
				adapter.notifyDataSetChanged();
				alertMessage();
				progress_alert.setProgress(0);
				progress_alert.dismiss();
				break;
			case 2:
				alertMessage();
				break;
			}
		}
	};

	@SuppressWarnings("unused")
	private class getHistoryDetails extends AsyncTask<String, Integer, String> {

		public getHistoryDetails(Context a) {
		}

		@Override
		protected void onPreExecute() {
			progress_alert.setTitle(getResources().getString(R.string.retrivedata));
			progress_alert.setMessage(getResources().getString(R.string.pleasewait));
			progress_alert.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progress_alert.setIndeterminate(false);
			progress_alert.show();
			super.onPreExecute();
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
		}

		@Override
		protected String doInBackground(String... params) {
			int kk = 0;
			String URL = Deprycate.function("MposSalesHistory");
			XMLParser parser = new XMLParser();
			String xml = null;
			StringEntity s = null;
			JSONObject json = null;
			try {
				// The body is {"flag":0,"data":{user_id, start_date, end_date, bus_unit}}, with
				// the dates read from the from and to fields. If building it throws, the error is
				// swallowed and s stays null.
				JSONObject main = new JSONObject();
				JSONObject data = new JSONObject();
				main.put("flag", 0);
				data.put("user_id", Common.hashmap_userdetails.get("userid"));
				data.put("start_date", from.getText().toString());
				data.put("end_date", to.getText().toString());
				data.put("bus_unit", Common.hashmap_userdetails.get("bunit"));
				main.put("data", data);
				s = new StringEntity(main.toString());
			} catch (Exception e) {
			}
			// getXmlFromUrl returns null or one of the markers TimeOut, NoInternet, ServerError or
			// common. Each leads to message 1; the common case sets no new title or message, so
			// the alert shows whatever Common already holds.
			xml = parser.getXmlFromUrl(URL, s, "");
			if (xml == null) {
				Common.title = Common.servererror_title;
				Common.message = Common.timeout_msg;
				handler.sendEmptyMessage(1);
				return null;
			} else {
				if (xml.equals("TimeOut")) {
					Common.title = Common.timeout_title;
					Common.message = Common.timeout_msg;
					handler.sendEmptyMessage(1);
					return null;
				} else if (xml.equals("NoInternet")) {
					Common.title = Common.nointernet_title;
					Common.message = Common.nointernet_msg;
					handler.sendEmptyMessage(1);
					return null;
				} else if(xml.equals("ServerError")) {
					Common.title = Common.servererror_title;
					Common.message = Common.servererror_msg;
					handler.sendEmptyMessage(1);
					return null;
				} else if(xml.equals("common")){
					handler.sendEmptyMessage(1);
					return null;
				} else {
					try {
						json = new JSONObject(xml);
						// error_code is cast to Integer; a value of another type throws
						// ClassCastException, which the catch below reports as a retrieval error.
						int status_code = (Integer) json.get("error_code");
						if (status_code == 0) {
							JSONObject jsonObject = json.getJSONObject("data");
							JSONArray jsonarray = jsonObject.getJSONArray("SALES_HISTORY");
							String d = null;
							if (jsonarray.length() > 0) {
								ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();
								for (int i = 0; i < jsonarray.length(); i++) {
									HashMap<String, String> hashtemp = new HashMap<String, String>();
									JSONObject jsonObject1 = jsonarray.getJSONObject(i);
									hashtemp.put("customername", jsonObject1.getString("CUST_NAME"));
									hashtemp.put("customerid", jsonObject1.getString("CUST_ID"));
									hashtemp.put("invoiceno", jsonObject1.getString("INV_NO"));
									hashtemp.put("dstatus", jsonObject1.getString("DEP_STATUS"));
									hashtemp.put("price", jsonObject1.getString("AMT"));
									hashtemp.put("total", "0.0");
									d = jsonObject1.getString("INV_DATE");
									// Only the part of INV_DATE before "T" is kept, so
									// "<day>T<time>" becomes "<day>" and rows group by day.
									if (d.contains("T")) {
										String x[] = d.split("T");
										d = x[0];
									}
									hashtemp.put("date", d);
									hashtemp.put("header", "1");
									rows.add(hashtemp);
									kk = (int) (100 / jsonarray.length() * 0L);
									publishProgress(kk);
								}
								// The rows go to the main thread through the handler, so
								// Common.hashmap_history is changed only there.
								handler.obtainMessage(0, rows).sendToTarget();
							} else {
								// No invoices: the old list goes and the dialog closes.
								Common.title = getResources().getString(R.string.dnf);
								Common.message = getResources().getString(R.string.ndf);
								handler.sendEmptyMessage(1);
							}
						} else {
							// For a non-zero error_code, the server's "data" string becomes the
							// alert text.
							Common.title = "Error Load Data";
							Common.message = json.getString("data") + " please contact Admin ";
							handler.sendEmptyMessage(1);
						}
					} catch (Exception m) {
						System.out.println(m);
						Common.title = getResources().getString(R.string.eretrivedata);
						Common.message = m.toString();
						handler.sendEmptyMessage(1);
					}
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			// Runs after doInBackground returns on every path, enabling the search button again.
			search.setEnabled(true);
			super.onPostExecute(result);
		}
	}
}
