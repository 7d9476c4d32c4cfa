/*
 * Shows a searchable list of sales orders that can be edited, fetched from the server either by
 * date range or by customer id, and opens a detail screen for a chosen order. A search runs from
 * onClick through search and fetchdata, which start the getHistoryDetails task. The task posts a
 * JSON request, parses the reply into order rows and several lookup lists, and hands the rows to
 * the handler on the UI thread. The handler replaces the shared Common.hashmap_history list, sorts
 * it and inserts per-date header rows, and the adapter built on that same list redraws it. Errors
 * travel through Common.title and Common.message, which must be set before alertMessage runs.
 */
package com.rennetix.supercon;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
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
import android.widget.Toast;

import com.rennetix.supercon.APIs.HelperClass;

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

import rennetix.supercon.adapter.EditSaleListAdapter;
import rennetix.supercon.dbhelper.DBHelper;

import mhd.rr.xmlparser.Common;
import mhd.rr.xmlparser.Deprycate;
import mhd.rr.xmlparser.XMLParser;

import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint({ "Wakelock", "HandlerLeak", "SimpleDateFormat" })
public class EditSaleForm extends Fragment implements View.OnClickListener {
	// selectdate shows the range or customer id of the last search; from and to hold dates as
	// MM-dd-yyyy text, which fetchdata parses back and the request sends as is.
	TextView from, to,selectdate;
	private ProgressDialog progress_alert;
	EditSaleListAdapter adapter;
	TextView noofrecords;
	Calendar today;
	Button search;
	CheckBox sales, sdteam;
	// prevdate is grouping state used only inside noofrecords; type is set by the two checkboxes.
	String date, prevdate, type;
	EditText custid;
	Spinner status;
	ListView customerlist;
	// These three lists are appended to by the background task and cleared in onPreExecute before
	// each search, so repeated searches do not pile up duplicates; all three are passed to
	// EditSaleDetails.
	public ArrayList<String> work_no_cities = new ArrayList<String>();
	public ArrayList<HashMap<String, String>> hashmap_installation_type = new ArrayList<HashMap<String, String>>();
	public ArrayList<HashMap<String, String>> hashmap_work_resons = new ArrayList<HashMap<String, String>>();
	public static boolean visible = true;
	// Orders rows by their "date" value as plain strings, so the order is chronological only when
	// the date text sorts that way character by character.
	public Comparator<Map<String, String>> mapComparator = new Comparator<Map<String, String>>() {
		public int compare(Map<String, String> m1, Map<String, String> m2) {
			return m1.get("date").compareTo(m2.get("date"));
		}
	};
	// text says which field the next picked date goes to: 0 for from, 1 for to, 2 for neither;
	// flaghistory picks the search mode: 0 for date range, 1 for customer id.
	int text = 2, chk = 0, flaghistory = 0;
	// Lookup lists for city, nationality and order status; the background task clears and refills
	// them on each successful reply with orders, and they are passed to EditSaleDetails.
	ArrayList<HashMap<String, String>> hashmap_master_city = new ArrayList<HashMap<String, String>>();
	ArrayList<HashMap<String, String>> hashmap_master_nationality = new ArrayList<HashMap<String, String>>();
	ArrayList<HashMap<String, String>> hashmap_dashboard_odbstatus = new ArrayList<HashMap<String, String>>();
	// Writes the picked date into the field chosen by text, padding month and day to two digits.
	DatePickerDialog.OnDateSetListener ondate = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			// Calendar months start at zero, so monthOfYear 2 with dayOfMonth 5 becomes "03" and
			// "05", giving "03-05-" followed by the year.
			String month = String.valueOf(monthOfYear + 1);
			String day = String.valueOf(dayOfMonth);
			if (month.length() == 1) {
				month = "0" + month;
			}
			if (day.length() == 1) {
				day = "0" + day;
			}
			if (text == 0) {
				from.setText(month + "-" + day + "-" + String.valueOf(year));
			} else if (text == 1) {
				to.setText(month + "-" + day + "-" + String.valueOf(year));
			}
			// Resetting to 2 means a later date pick changes nothing until from or to is tapped
			// again.
			text = 2;
		}
	};
	// count and updatedata carry the running group size and the index of the current header row
	// through the loop in noofrecords.
	int count = 0, updatedata = 0;

	// Builds the search form, fills both date fields with today's date, and wires clicks; the list
	// adapter is given Common.hashmap_history itself, so later changes to that list appear after
	// notifyDataSetChanged.
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Replaces the process-wide handler for uncaught exceptions on every thread, not just for
		// this fragment.
		Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(
				getActivity()));
		View view = inflater.inflate(R.layout.fragment_history, container,
				false);
		setRetainInstance(true);
		MainActivity.flagthread = 0;
		MainActivity.falgthread_dash = 0;
		// The status filter and the sales/team checkboxes are hidden, so only the dates and the
		// customer id can drive a search.
		LinearLayout status_layout = (LinearLayout) view.findViewById(R.id.status_layout);
		status_layout.setVisibility(View.GONE);
		LinearLayout chk_layout = (LinearLayout) view.findViewById(R.id.chk_layout);
		chk_layout.setVisibility(View.GONE);
		selectdate = (TextView) view.findViewById(R.id.txtLabel_date);
		from = (TextView) view.findViewById(R.id.from);
		to = (TextView) view.findViewById(R.id.to);
		noofrecords = (TextView) view.findViewById(R.id.noofrecords);
		search = (Button) view.findViewById(R.id.search);
		custid = (EditText) view.findViewById(R.id.custid);
		status = (Spinner) view.findViewById(R.id.status);
		sales = (CheckBox) view.findViewById(R.id.sales);
		sdteam = (CheckBox) view.findViewById(R.id.sdteam);
		// Calendar to get date.
		today = Calendar.getInstance();
		progress_alert = new ProgressDialog(getActivity());
		progress_alert.setCancelable(false);
		String month = String.valueOf(today.get(Calendar.MONTH) + 1);
		if (month.length() == 1) {
			month = "0" + month;
		}
		String day = String.valueOf(today.get(Calendar.DAY_OF_MONTH));
		if (day.length() == 1) {
			day = "0" + day;
		}
		// Today as MM-dd-yyyy in both fields, so a search without picking dates covers the current
		// day only.
		from.setText(month + "-" + day + "-" + today.get(Calendar.YEAR));
		to.setText(month + "-" + day + "-" + today.get(Calendar.YEAR));
		search.setOnClickListener(this);
		from.setOnClickListener(this);
		to.setOnClickListener(this);
		sales.setOnClickListener(this);
		sdteam.setOnClickListener(this);
		customerlist = (ListView) view.findViewById(R.id.listview_history);
		// Clears rows left from earlier use, since the list is shared through Common and not owned
		// by this fragment.
		Common.hashmap_history.clear();
		adapter = new EditSaleListAdapter(this.getActivity(),
				Common.hashmap_history, "History");
		customerlist.setAdapter(adapter);
		customerlist.setSmoothScrollbarEnabled(true);
		// Only order rows react to a tap; group header rows added by noofrecords carry header "0"
		// and are ignored.
		customerlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Order rows get header "1" in doInBackground, header rows get "0" in noofrecords.
				if (Common.hashmap_history.get(position).get("header")
						.equals("1")) {
					DBHelper mh = new DBHelper(getActivity());
					Cursor getpending = mh.getData_Edit(Common.hashmap_history
							.get(position).get("transno"));
					
					// A non-empty result means the order already has a local edit record, so the
					// edit screen is not opened.
					int pendingcount = getpending.getCount();
					getpending.close();
					// check was set to "1" at fetch time when the local table had no record for
					// this transno; both the fetch-time and the current lookup must find none.
					if (pendingcount == 0
							&& Common.hashmap_history.get(position).get("check").equals("1")) {
						Intent next = new Intent(getActivity(),
								EditSaleDetails.class);
						next.putExtra("data", Common.hashmap_history
								.get(position));
						next.putExtra("city", hashmap_master_city);
						next.putExtra("SERVER_DATE",HelperClass.SERVER_DATE);
						next.putExtra("city_ids", work_no_cities);
						next.putExtra("installation_type",
								hashmap_installation_type);
						next.putExtra("work_reason", hashmap_work_resons);
						next.putExtra("nationality",
								hashmap_master_nationality);
						next.putExtra("odbstatus", hashmap_dashboard_odbstatus);
						next.putExtra("position", position);
						startActivity(next);
					} else {
						toast(getResources().getString(R.string.pwypgo));
					}
				}
			}
		});
		return view;
	}

	// Shows a short toast using the custom toast layout instead of the default look.
	private void toast(String toastmsg) {
		Toast toast = new Toast(getActivity());
		toast.setDuration(Toast.LENGTH_SHORT);
		LayoutInflater inflater = (LayoutInflater) getActivity()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View textEntryView = inflater.inflate(R.layout.toast, null);
		TextView text = (TextView) textEntryView.findViewById(R.id.toast);
		text.setText(toastmsg);
		toast.setView(textEntryView);
		toast.show();
	}

	// Runs the search for the mode in flaghistory; in date mode it first makes sure the from date
	// is not after the to date.
	public void fetchdata() {
		if (flaghistory == 0) {
			selectdate.setText(from.getText().toString()+" - "+ to.getText().toString());
			Date fromdate = null, todate = null;
			// The same MM-dd-yyyy pattern that onDateSet and onCreateView write into the fields.
			SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd-yyyy");
			try {
				fromdate = dateFormat.parse(from.getText().toString());
				todate = dateFormat.parse(to.getText().toString());
			} catch (ParseException e) {
				e.printStackTrace();
			}
			// A from date later than the to date shows an error naming the to date and re-enables
			// the search button, since no task will run to do so.
			if (fromdate.compareTo(todate) > 0) {
				search.setEnabled(true);
				Common.title = getResources().getString(R.string.de);
				Common.message = getResources()
						.getString(R.string.dem)
						+ " " + to.getText().toString();
				alertMessage();
			} else if (fromdate.compareTo(todate) < 0
					|| fromdate.compareTo(todate) == 0) {
				// The task builds its request from the current text of from, to and custid, not
				// from these arguments.
				new getHistoryDetails(getActivity()).execute(from.getText()
						.toString(), to.getText().toString());
			}
		} else {
			// Customer mode: the label shows the customer id, and the request still carries the
			// from and to text as well.
			selectdate.setText(custid.getText()
					.toString());
			new getHistoryDetails(getActivity()).execute(custid.getText()
					.toString());
		}
	}

	// Opens the date picker at today's date; the chosen date comes back through ondate.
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

	// Runs on the UI thread and applies the outcome of getHistoryDetails: 0 carries the order rows
	// in msg.obj, 1 is a failure that empties the list, 2 only shows the alert.
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// The shared list is replaced here and not in the background, so the adapter never
				// sees it change off the UI thread.
				Common.hashmap_history.clear();
				Common.hashmap_history.addAll((ArrayList<HashMap<String, String>>) msg.obj);
				Collections.sort(Common.hashmap_history, mapComparator);
				// The count is taken before noofrecords adds header rows, so it counts orders
				// only.
				noofrecords.setText(String.valueOf(Common.hashmap_history
						.size())
						+ " " + getResources().getString(R.string.noofrecords));
				// Must run after sorting, because grouping starts a new header whenever the date
				// differs from the previous row.
				noofrecords();
				adapter.notifyDataSetChanged();
				progress_alert.setProgress(0);
				progress_alert.dismiss();
				break;
			// The background task set Common.title and Common.message just before sending this.
			case 1:
				noofrecords.setText(String.valueOf(0) + " "
						+ getResources().getString(R.string.noofrecords));
				Common.hashmap_history.clear();
				adapter.notifyDataSetChanged();
				alertMessage();
				progress_alert.setProgress(0);
				progress_alert.dismiss();
				break;
			// Parse failures: the progress dialog is closed by onPostExecute instead.
			case 2:
				alertMessage();
				break;

			}
		}
	};

	// Shows a dialog with whatever Common.title and Common.message hold, so callers set both
	// first; the message view can only be found and styled after show.
	public void alertMessage() {
		try {
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
					getActivity());
			alertDialogBuilder.setTitle(Common.title);
			alertDialogBuilder.setMessage(Common.message);
			alertDialogBuilder.setCancelable(true);
			AlertDialog alertDialog = alertDialogBuilder.create();
			alertDialog.show();
			TextView message_alert = (TextView) alertDialog
					.findViewById(android.R.id.message);
			message_alert.setTextSize(15);
			message_alert.setTypeface(null, Typeface.BOLD_ITALIC);
		} catch (Exception e) {
			System.out.println(e);
		}
	}

	// Date fields set text before opening the picker so ondate knows where to write.
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.from:
			text = 0;
			showDatePicker();
			break;
		case R.id.to:
			text = 1;
			showDatePicker();
			break;
		case R.id.search:
			// Disabled until the search ends; each branch that does not start the task re-enables
			// it, and onPostExecute re-enables it otherwise.
			search.setEnabled(false);
			search();
			break;
		// Checking one box unchecks the other; unchecking a box leaves type as it was.
		case R.id.sales:
			if (((CheckBox) v).isChecked()) {
				type = "S";
				sdteam.setChecked(false);
			}
			break;
		case R.id.sdteam:
			if (((CheckBox) v).isChecked()) {
				type = "T";
				sales.setChecked(false);
			}
			break;
		}
	}

	// Picks the mode: customer id search only when an id is entered and both dates still show the
	// pickdate placeholder text; otherwise each missing date gets its own error, and two real
	// dates give a date-range search.
	private void search() {
		if (custid.getText().toString().length() > 0
				&& from.getText().toString()
						.equals(getResources().getString(R.string.pickdate))
				&& to.getText().toString()
						.equals(getResources().getString(R.string.pickdate))) {
			flaghistory = 1;
			fetchdata();
		} else if (from.getText().toString()
				.equals(getResources().getString(R.string.pickdate))) {
			search.setEnabled(true);
			Common.title = getResources().getString(R.string.de);
			Common.message = getResources().getString(
					R.string.psfd);
			alertMessage();
		} else if (to.getText().toString()
				.equals(getResources().getString(R.string.pickdate))) {
			search.setEnabled(true);
			Common.title = getResources().getString(R.string.de);
			Common.message = getResources().getString(
					R.string.pstd);
			alertMessage();
		} else {
			// Both dates are real here, so the search is by range even if a customer id was typed;
			// the id is still sent in the request.
			flaghistory = 0;
			fetchdata();
		}
	}

	/** Get No of Records **/
	private void noofrecords() {
		// Rebuilds the sorted list with a header row before each run of equal dates, holding that
		// run's size in recordcount. For dates A, A, B the result is header A (2), row, row,
		// header B (1), row.
		ArrayList<HashMap<String, String>> getrecords = new ArrayList<HashMap<String, String>>();
		for (int i = 0; i < Common.hashmap_history.size(); i++) {
			HashMap<String, String> map = new HashMap<String, String>();
			// The first row always opens a group; updatedata points at index 0, where its header
			// goes.
			if (i == 0) {
				updatedata = 0;
				prevdate = Common.hashmap_history.get(i).get("date");
				count = count + 1;
				map.put("header", "0");
				map.put("recordcount", String.valueOf(count));
				map.put("date", Common.hashmap_history.get(i).get("date"));
				getrecords.add(map);
				getrecords.add(Common.hashmap_history.get(i));
			} else if (!prevdate.equals(Common.hashmap_history.get(i).get(
					"date"))) {
				prevdate = Common.hashmap_history.get(i).get("date");
				// Closes the previous group, then updatedata becomes the index the new header is
				// about to take.
				getrecords.get(updatedata).put("recordcount",
						String.valueOf(count));
				updatedata = getrecords.size();
				count = 0;
				count = count + 1;
				map.put("header", "0");
				map.put("recordcount", String.valueOf(count));
				map.put("date", Common.hashmap_history.get(i).get("date"));
				getrecords.add(map);
				getrecords.add(Common.hashmap_history.get(i));
			} else {
				// Same date as the row before: grow the count and rewrite the current header's
				// recordcount.
				count = count + 1;
				getrecords.add(Common.hashmap_history.get(i));
				getrecords.get(updatedata).put("recordcount",
						String.valueOf(count));
			}
			// count is a field, so it is zeroed after the last row to make the next grouping start
			// from 0.
			if (i == Common.hashmap_history.size() - 1) {
				count = 0;
			}
		}
		Common.hashmap_history.clear();
		Common.hashmap_history.addAll(getrecords);
	}

	// Fetches the orders and lookup lists off the UI thread and reports the outcome through
	// handler; the context argument is not kept.
	private class getHistoryDetails extends
			AsyncTask<String, Integer, String> {
		public getHistoryDetails(Context context) {
		}

		/**
		 * Shows a non-cancelable spinner that the handler or onPostExecute closes.
		 */
		protected void onPreExecute() {
			progress_alert.setTitle(getResources().getString(R.string.retrivedata));
			progress_alert.setMessage(getResources().getString(R.string.pleasewait));
			progress_alert.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progress_alert.setIndeterminate(false);
			progress_alert.show();
			// Only these three lists are cleared here, because the background code only appends to
			// them; the other lookup lists are cleared there before refilling.
			work_no_cities.clear();
			hashmap_installation_type.clear();
			hashmap_work_resons.clear();
			super.onPreExecute();
		}

		protected void onProgressUpdate(Integer... progress) {
			super.onProgressUpdate(progress);
		}

		/**
		 * Sends one request and turns the reply into a handler message: the failure strings from
		 * the parser become message 1 with matching texts, a good reply with error_code 0 becomes
		 * message 0 with the rows, and any parse failure becomes message 2.
		 */
		protected String doInBackground(String... getdate) {
			// The endpoint address is resolved by Deprycate.function for the "EditSale" key.
			String url = Deprycate.function("EditSale");
			StringEntity entity = null;
			XMLParser parser = new XMLParser();
			try {
				JSONObject dataSet = new JSONObject();
				JSONObject data = new JSONObject();
				// The body is {"flag":0,"data":{...}}; whitespace is removed from the customer id,
				// so "12 34" is sent as "1234".
				dataSet.put("flag", 0);
				data.put("user_id", Common.hashmap_userdetails.get("userid"));
				data.put("start_date", from.getText().toString());
				data.put("end_date", to.getText().toString());
				data.put("customer_id", custid.getText().toString()
						.replaceAll("\\s+", ""));
				data.put("EMP_TYPE", "S");
				dataSet.put("data", data);
				entity = new StringEntity(dataSet.toString());
			} catch (Exception e) {
			}
			// The parser returns the body text, null, or one of the fixed strings checked below.
			String getresponse = parser.getXmlFromUrl(url, entity, "");
			if (getresponse == null) {
				Common.title = Common.servererror_title;
				Common.message = Common.timeout_msg;
				handler.sendEmptyMessage(1);
			} else if (getresponse.equals("TimeOut")) {
				Common.title = Common.timeout_title;
				Common.message = Common.timeout_msg;
				handler.sendEmptyMessage(1);
			} else if (getresponse.equals("NoInternet")) {
				Common.title = Common.nointernet_title;
				Common.message = Common.nointernet_msg;
				handler.sendEmptyMessage(1);
			} else if (getresponse.equals("ServerError")) {
				Common.title = Common.servererror_title;
				Common.message = Common.servererror_msg;
				handler.sendEmptyMessage(1);
			} else if (getresponse.equals("common")) {
				// No title or message is set here, so the dialog shows whatever Common.title and
				// Common.message already hold.
				handler.sendEmptyMessage(1);
			} else {

				try {
					JSONObject data = new JSONObject(getresponse);
					// error_code must be a JSON integer; any other type throws and is reported as
					// message 2.
					int errorcode = (Integer) data.get("error_code");
					if (errorcode == 0) {
						JSONObject data_array = data.getJSONObject("data");
						JSONArray jsonarray = data_array
								.getJSONArray("Orders");
						// Rows are collected here and the shared history list is replaced by the
						// handler, after a successful response. Error responses leave it to the handler.
						ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();
						// With an empty Orders array, nothing else is parsed and the handler
						// receives an empty list.
						if (jsonarray.length() > 0) {
							for (int i = 0; i < jsonarray.length(); i++) {
								HashMap<String, String> adddata = new HashMap<String, String>();
								JSONObject dbarraydata = jsonarray
										.getJSONObject(i);
								// Every field is read with getString or getInt, so a missing key
								// throws and aborts the whole reply, not just this order.
								adddata.put("transno",
										String.valueOf(dbarraydata
												.getInt("SCOH_TRANS_NO")));
								adddata.put("customername",
										dbarraydata.getString("SCOH_CUST_NAME"));
								adddata.put("customerid",
										dbarraydata.getString("SCOH_CUST_ID"));
								adddata.put("orderno", dbarraydata
										.getString("SCOH_SD_ORDER_NO"));
								adddata.put("expirydate", dbarraydata
										.getString("SCOH_EXPIRY_DATE"));
								adddata.put("mobile1",
										dbarraydata.getString("SCOH_MOBILE1"));
								adddata.put("odbno",
										dbarraydata.getString("SCOH_ODB_NO"));
								adddata.put("address", dbarraydata
										.getString("SCOH_ADDRESS1"));
								adddata.put("status", dbarraydata
										.getString("SCOH_STATUS"));
								adddata.put("dob",
										dbarraydata.getString("SCOH_DOB_DATE"));
								adddata.put("mobile2",
										dbarraydata.getString("SCOH_MOBILE2"));
								adddata.put("city",
										dbarraydata.getString("SCOH_CITY"));
								adddata.put("nationality", dbarraydata
										.getString("SCOH_NATIONALITY"));
								adddata.put("remarks", dbarraydata
										.getString("SCOH_REMARKS2"));
								
								adddata.put("odbstatus", dbarraydata
										.getString("SCOH_ODB_STATUS_ID"));
								// Only the text before "T" is kept, dropping any time part.
								adddata.put("prefdate", dbarraydata
										.getString("SCOH_REQ_DATE").split("T")[0]);
								
								adddata.put("preftime", dbarraydata
										.getString("SCOH_REQ_TIME"));
								adddata.put("ordermode", dbarraydata
										.getString("SCOH_ORDER_MODE"));
								adddata.put("order_no", dbarraydata
										.getString("SCOH_SD_ORDER_NO"));
								adddata.put("reason_id", dbarraydata
										.getString("SCOH_WORKORDER_REASON_ID"));
								adddata.put("form_no", dbarraydata.getString("SCOH_FORM_SERIAL"));
								// The shift date is the grouping and sorting key, cut at "T" when
								// it has one.
								String date = dbarraydata.getString("SCOH_SALES_SHIFT_DATE");
								if(date.contains("T")){
									date=date.split("T")[0];
								}
								adddata.put("date",date);
								adddata.put("header", "1");
								// check records whether this transno had no local edit record at
								// fetch time; the row click tests it again against the current
								// table.
								DBHelper checkdb = new DBHelper(
										getActivity());
								Cursor check = checkdb.getData_Edit(String.valueOf(dbarraydata
										.getInt("SCOH_TRANS_NO")));
								
								if (check.getCount() == 0) {
									adddata.put("check", "1");
								} else {
									adddata.put("check", "0");
								}
								check.close();
								rows.add(adddata);
							}
							// The lookup lists are parsed only when at least one order came back,
							// so an empty result keeps the previous lists.
							JSONArray master_city = data_array
									.getJSONArray("City");
							hashmap_master_city.clear();
							if (master_city.length() > 0) {
								for (int i = 0; i < master_city
										.length(); i++) {
									HashMap<String, String> adddata = new HashMap<String, String>();
									JSONObject dbarraydata = master_city
											.getJSONObject(i);
									adddata.put("id",
											dbarraydata.getString("ID"));
									adddata.put("city", dbarraydata
											.getString("TITLE_P"));
									hashmap_master_city.add(adddata);
								}
							}
							JSONArray master_nationality = data_array
									.getJSONArray("Nationality");
							hashmap_master_nationality.clear();
							if (master_nationality.length() > 0) {
								for (int i = 0; i < master_nationality
										.length(); i++) {
									HashMap<String, String> adddata = new HashMap<String, String>();
									JSONObject dbarraydata = master_nationality
											.getJSONObject(i);
									adddata.put("id",
											dbarraydata.getString("ID"));
									adddata.put("nationality",
											dbarraydata.getString("TITLE_P"));
									hashmap_master_nationality.add(adddata);
								}
							}
							JSONArray get_odbstatus = data_array
									.getJSONArray("Odb_status");
							hashmap_dashboard_odbstatus.clear();
							if (get_odbstatus.length() > 0) {
								for (int i = 0; i < get_odbstatus
										.length(); i++) {
									HashMap<String, String> odbstatus = new HashMap<String, String>();
									JSONObject odbstatusarray = get_odbstatus
											.getJSONObject(i);
									odbstatus.put("id",
											odbstatusarray
													.getString("SCOS_STATUS_ID"));
									odbstatus.put("item",
											odbstatusarray
													.getString("SCOS_DESC"));
									hashmap_dashboard_odbstatus.add(odbstatus);
								}
							}
							// work_resons and order_type rows keep the server keys ID, TITLE_E and
							// TITLE_A unchanged.
							JSONArray work_resons = data_array
									.getJSONArray("work_resons");
							if (work_resons.length() > 0) {
								for (int i = 0; i < work_resons
										.length(); i++) {
									HashMap<String, String> odbstatus = new HashMap<String, String>();
									JSONObject work_reasons_array = work_resons
											.getJSONObject(i);
									odbstatus.put("ID",
											work_reasons_array
													.getString("ID"));
									odbstatus.put("TITLE_E",
											work_reasons_array
													.getString("TITLE_E"));
									odbstatus.put("TITLE_A",
											work_reasons_array
													.getString("TITLE_A"));
									hashmap_work_resons.add(odbstatus);
								}
							}
							JSONArray order_type = data_array
									.getJSONArray("order_type");
							if (order_type.length() > 0) {
								for (int i = 0; i < order_type.length(); i++) {
									HashMap<String, String> odbstatus = new HashMap<String, String>();
									JSONObject order_type_array = order_type
											.getJSONObject(i);
									odbstatus.put("ID",
											order_type_array.getString("ID"));
									odbstatus.put(
											"TITLE_E",
											order_type_array
													.getString("TITLE_E"));
									odbstatus.put(
											"TITLE_A",
											order_type_array
													.getString("TITLE_A"));
									hashmap_installation_type.add(odbstatus);
								}
							}
							// Only the ID of each entry is kept, as a plain string list.
							JSONArray work_no_city_id = data_array
									.getJSONArray("work_no_city_id");
							if (work_no_city_id.length() > 0) {
								for (int i = 0; i < work_no_city_id
										.length(); i++) {
									HashMap<String, String> odbstatus = new HashMap<String, String>();
									JSONObject work_no_city_id_array = work_no_city_id
											.getJSONObject(i);
									work_no_cities.add(work_no_city_id_array
											.getString("ID"));
								}
							}
							// Only the first entry is used; its SERVER_DATE is read as MM/dd/yyyy
							// HH:mm:ss and stored in HelperClass.SERVER_DATE as the year, then the
							// English short month, with underscores, for example a March date
							// gives the year followed by "_Mar_".
							JSONArray server_date = data_array
									.getJSONArray("Server_Date");
							if (server_date.length() > 0) {
								HashMap<String, String> odbstatus = new HashMap<String, String>();
								JSONObject ource_date = server_date
										.getJSONObject(0);
								Date date = new SimpleDateFormat(
										"MM/dd/yyyy HH:mm:ss",Locale.ENGLISH)
										.parse(ource_date
												.getString("SERVER_DATE"));
								HelperClass.SERVER_DATE = (new SimpleDateFormat("yyyy_MMM", Locale.ENGLISH).format(date))+"_";
								// Against the fixed test address the prefix becomes the year
								// followed by "_Demo_", with no month.
								if (Common.CommonUrl
										.equals("http://203.0.113.10/superconnapptest/api/")) {
									HelperClass.SERVER_DATE = (new SimpleDateFormat("yyyy",Locale.ENGLISH).format(date))+"_Demo_";
								}
							}
						}
						// Sent even when Orders was empty, so the handler then shows zero records.
						handler.obtainMessage(0, rows).sendToTarget();
					} else {
						// The server's error text in "data" is shown with a note to contact the
						// admin.
						Common.title = "Error Load Data";
						Common.message =
								data.getString("data")
										+ " please contact Admin ";
						handler.sendEmptyMessage(1);

					}
				} catch (Exception e) {
					System.out.println(e);
					// Read from resources here; the handler shows it through message 2.
					Common.title = getResources()
							.getString(R.string.eretrivedata);
					Common.message = e.toString();
					// The dialog has to be shown on the UI thread
					handler.sendEmptyMessage(2);
				}
			}
			return null;
		}

		/**
		 * Runs after every outcome, so the search button is always usable again once the task
		 * ends.
		 */
		protected void onPostExecute(String result) {
			search.setEnabled(true);
			progress_alert.dismiss();
			super.onPostExecute(result);
		}
	}


}
