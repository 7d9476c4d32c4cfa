/*
 * Lets the user look up order history either by a date range or by a customer id, filtered by a
 * status spinner and a team type, and shows the results as a list grouped by date. A search click
 * checks the inputs, then fetchdata starts getHistoryDetails, which posts a JSON request built
 * from the current view contents, parses the "Orders" array into string maps and hands them to the
 * handler. The handler, running on the thread that created the fragment, replaces the shared
 * Common.hashmap_history list that the adapter was built on, sorts it, inserts date header rows
 * and refreshes the ListView. Error paths put a title and message into Common.title and
 * Common.message before asking the handler to show them, so those two fields must be set before
 * alertMessage runs.
 */
package com.rennetix.supercon;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mad.rr.forceclose.ExceptionHandler;

import rennetix.supercon.adapter.HistoryCheckListAdapter;

import mhd.rr.xmlparser.Common;
import mhd.rr.xmlparser.Deprycate;
import mhd.rr.xmlparser.XMLParser;

import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint({ "Wakelock", "HandlerLeak", "SimpleDateFormat" })
public class HistoryFragment extends Fragment implements View.OnClickListener{

	// View references found in onCreateView; every other method assumes that method has already
	// run.
	TextView selectdate,from,to,noofrecords;
	Button search;
	ListView customerlist;
	EditText custid;
	HistoryCheckListAdapter adapter;
	private ProgressDialog progress_alert;
	Calendar today;
	// type is "T" or "S" and is sent as EMP_TYPE; it also chooses which shift date field becomes
	// each row's "date".
	String date,type;
	Spinner  status;
	CheckBox sales,sdteam;
	// Date of the group being built; only noofrecords reads or writes it.
	String prevdate;
	//Comparator
	public Comparator<Map<String,String>> mapComparator = new Comparator<Map<String,String>>() {
	    // Compares plain "date" strings with String.compareTo, so rows sort by text order, not by
	    // parsed calendar value.
	    public int compare(Map<String, String> m1, Map<String, String> m2) {
	    	 return m1.get("date").compareTo(m2.get("date"));
	    }
	};
	// Which date field the next picked date fills: 0 is "from", 1 is "to", 2 is neither; onDateSet
	// resets it to 2.
	int text = 2;
	int chk=0;
	// 0 searches by date range and 1 searches by customer id; search sets it just before calling
	// fetchdata.
	int flaghistory =0;
	public static boolean  visible=true;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(getActivity()));
		View hisfrag = inflater.inflate(R.layout.fragment_history, container, false);
		this.setRetainInstance(true);
		
		MainActivity.flagthread = 0;
		MainActivity.falgthread_dash = 0;
		
		selectdate = (TextView) hisfrag.findViewById(R.id.txtLabel_date);
		from = (TextView) hisfrag.findViewById(R.id.from);
		to = (TextView) hisfrag.findViewById(R.id.to);
		noofrecords = (TextView) hisfrag.findViewById(R.id.noofrecords);
		search = (Button) hisfrag.findViewById(R.id.search);
		custid = (EditText) hisfrag.findViewById(R.id.custid);
		status = (Spinner) hisfrag.findViewById(R.id.status);
		sales = (CheckBox) hisfrag.findViewById(R.id.sales);
		sdteam = (CheckBox) hisfrag.findViewById(R.id.sdteam);
		// A user of type "T" starts with the sdteam box ticked and type "T"; any other user starts
		// with sales ticked and type "S".
		if(Common.hashmap_userdetails.get("type").equals("T")){
			sdteam.setChecked(true);
			type="T";
		}else{
			type="S";
			sales.setChecked(true);
		}
		//Default both dates to today (MM-dd-yyyy)
		today = Calendar.getInstance();

		progress_alert = new ProgressDialog(getActivity());
		progress_alert.setCancelable(false);
		// Calendar months count from zero, hence the +1; single digits get a leading zero, so
		// month index 2 becomes "03".
		String m = String.valueOf(today.get(Calendar.MONTH)+1);
		if(m.length()==1){
			m =	"0"+m;
		}
		String d = String.valueOf(today.get(Calendar.DATE));
		if(d.length()==1){
			d =	"0"+d;
		}
		from.setText(m+"-"+d+"-"+today.get(Calendar.YEAR));
		to.setText(m+"-"+d+"-"+today.get(Calendar.YEAR));

		search.setOnClickListener(this);
		from.setOnClickListener(this);
		to.setOnClickListener(this);
		sales.setOnClickListener(this);
		sdteam.setOnClickListener(this);
		
		customerlist = (ListView) hisfrag.findViewById(R.id.listview_history);
		// The adapter is built on this shared list, and the handler later changes the same list in
		// place and calls notifyDataSetChanged, so the list must not be replaced with a new
		// object.
		Common.hashmap_history.clear();
		adapter = new HistoryCheckListAdapter(getActivity(), Common.hashmap_history,"History");
		customerlist.setAdapter(adapter);
		customerlist.setSmoothScrollbarEnabled(true);

		return hisfrag;
	}
	//Fetch Data
	public void fetchdata(){

		// In date mode the dates are parsed as MM-dd-yyyy so they compare by calendar value;
		// "from" later than "to" gives c > 0, shows an alert and turns search back on.
		if(flaghistory == 0){
			selectdate.setText(from.getText().toString()+" - "+to.getText().toString());
			SimpleDateFormat df = new SimpleDateFormat("MM-dd-yyyy");
			Date fromdate = null,todate = null;
			try {
				fromdate = df.parse(from.getText().toString());
				todate = df.parse(to.getText().toString());
			} catch (ParseException e) {
				e.printStackTrace();
			} 

			int c = fromdate.compareTo(todate);
			if(c>0){
				search.setEnabled(true);
				Common.title = getResources().getString(R.string.de); 
				Common.message =  getResources().getString(R.string.dem) +" "+ to.getText().toString(); 
				alertMessage();	
			}else if(c<0 || c==0){
				// The execute arguments are not read; doInBackground takes the dates, customer id,
				// type and status straight from the views.
				new getHistoryDetails(getActivity()).execute(from.getText().toString(),to.getText().toString());
			}
		}else{
			// In customer-id mode the label shows the typed id instead of a date range.
			selectdate.setText(custid.getText().toString());
			new getHistoryDetails(getActivity()).execute(custid.getText().toString());
		}

	}
	//Date set listener
	DatePickerDialog.OnDateSetListener ondate = new DatePickerDialog.OnDateSetListener() {
		// Puts the picked date into whichever field "text" selects, in the same zero-padded
		// MM-dd-yyyy form that fetchdata parses.
		public void onDateSet(DatePicker view, int year, int month, int day) {
			String m = String.valueOf(month+1);
			String d = String.valueOf(day);
			if(m.length()==1){
				m =	"0"+m;
			}
			if(d.length()==1){
				d =	"0"+d;
			}
			if(text==0){
				from.setText(m+"-"+d+"-"+String.valueOf(year));
			}else if(text==1){
				to.setText(m+"-"+d+"-"+String.valueOf(year));
			}
			text=2;
		}
	};
	private void showDatePicker() {
		DatePickerFragment date = new DatePickerFragment();
		/**
		 * Set Up Current Date Into dialog
		 */
		Calendar calender = Calendar.getInstance();
		Bundle args = new Bundle();
		args.putInt("year", calender.get(Calendar.YEAR));
		args.putInt("month", calender.get(Calendar.MONTH));
		args.putInt("day", calender.get(Calendar.DAY_OF_MONTH));
		date.setArguments(args);
		/**
		 * Set Call back to capture selected date
		 */
		date.setCallBack(ondate);
		date.show(getFragmentManager(), "Date Picker");
	}
	//Alert Message Display 
	public void alertMessage(){
		try {
			AlertDialog.Builder alert_error = new AlertDialog.Builder( getActivity());
			alert_error.setTitle(Common.title);
			alert_error.setMessage(Common.message);
			alert_error.setCancelable(true);
			AlertDialog alert = alert_error.create();
			alert.show();
			TextView  messageText = (TextView)alert.findViewById(android.R.id.message);
			messageText.setTextSize(15);
			messageText.setTypeface(null, Typeface.BOLD_ITALIC);
		} catch (Exception e) {
			System.out.println(e);
		}
	}
	//Handler
	int count = 0,updatedata=0;
	private Handler handler = new Handler() { 
		public void handleMessage(Message msg) { 
			// what 0 carries the parsed rows in obj; what 1 clears the list and shows the stored
			// error; what 2 only shows the stored alert.
			switch (msg.what) {
			case 0:	
				@SuppressWarnings("unchecked")
				List<HashMap<String, String>> rows = (List<HashMap<String, String>>) msg.obj;
				Common.hashmap_history.clear();
				Common.hashmap_history.addAll(rows);
				Collections.sort(Common.hashmap_history, mapComparator);
				// The record count comes from the list size before noofrecords adds header rows,
				// so it counts orders only.
				noofrecords.setText(String.valueOf(Common.hashmap_history.size())+" "+getResources().getString(R.string.noofrecords));
				noofrecords();
				adapter.notifyDataSetChanged();
				progress_alert.setProgress(0);
				progress_alert.dismiss();
				break;
			case 1:
				// Any failure or empty result removes the previous results from the screen before
				// the alert appears.
				noofrecords.setText(String.valueOf(0)+" "+getResources().getString(R.string.noofrecords));
				Common.hashmap_history.clear();
				adapter.notifyDataSetChanged();
				alertMessage();
				progress_alert.setProgress(0);
				progress_alert.dismiss();
				break;
			case 2:
				alertMessage();

				break;
			default:
				break;
			}
		}
	};

	//Get History Details
	private class getHistoryDetails  extends AsyncTask<String, Integer, String> {
		public getHistoryDetails(Context activity) {
		}
		@Override
		protected void onPreExecute()
		{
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

		/**
		 * Runs off the UI thread, and every exit ends in a handler message; onPostExecute turns
		 * search back on afterwards.
		 */
		@Override
		protected String doInBackground(String... params)
		{
			String url = Deprycate.function("Dashboard");
			XMLParser parser = new XMLParser();
			StringEntity se = null;
			try
			{
				// Request shape: {"flag":0,"data":{...}}, with spaces removed from the customer id
				// and the status letter from getStatuscode. If building it throws, se stays null
				// and is still passed to the parser.
				JSONObject jsonrequest = new JSONObject();
				JSONObject db = new JSONObject();
				jsonrequest.put("flag",0);
				db.put("user_id", Common.hashmap_userdetails.get("userid"));
				db.put("start_date", from.getText().toString());
				db.put("end_date",to.getText().toString());
				db.put("customer_id",custid.getText().toString().replaceAll("\\s+",""));
				db.put("EMP_TYPE",type);
				db.put("key","H");
				db.put("Status",getStatuscode());
				jsonrequest.put("data", db);
				se = new StringEntity(jsonrequest.toString());
			}
			catch (Exception e) {

			}
			String xml = parser.getXmlFromUrl(url,se,"");
			// The parser can return null or a marker string instead of a body; each case picks its
			// own title and message, while "common" reuses whatever Common.title and
			// Common.message already hold.
			if(xml == null){
				Common.title = Common.servererror_title;
				Common.message = Common.timeout_msg;
				handler.sendEmptyMessage(1);
				return null;
			}
			if(xml.equals("TimeOut")){
				Common.title = Common.timeout_title;
				Common.message = Common.timeout_msg;
				handler.sendEmptyMessage(1);
				return null;
			}
			if(xml.equals("NoInternet")){
				Common.title = Common.nointernet_title;
				Common.message = Common.nointernet_msg;
				handler.sendEmptyMessage(1);
				return null;
			}
			if(xml.equals("ServerError")){
				Common.title = Common.servererror_title;
				Common.message = Common.servererror_msg;
				handler.sendEmptyMessage(1);
				return null;
			}
			if(xml.equals("common")){
				handler.sendEmptyMessage(1);
				return null;
			}
			JSONObject json;
			try {
				json = new JSONObject(xml);
				// error_code must be an Integer and 0 for success; otherwise "data" is read as the
				// error text.
				if((Integer)json.get("error_code") ==0){
					JSONArray array_orders = json.getJSONObject("data").getJSONArray("Orders");
					if(array_orders.length() > 0 ){
						List<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();
						for (int dt = 0; dt < array_orders.length(); dt++) {
							HashMap<String,String> data = new HashMap<String, String>();
							JSONObject orders = array_orders.getJSONObject(dt);
							data.put("customername",orders.getString("SCOH_CUST_NAME"));
							data.put("customerid",orders.getString("SCOH_CUST_ID"));
							data.put("orderno",orders.getString("SCOH_SD_ORDER_NO"));
							data.put("odbno",orders.getString("SCOH_ODB_NO"));
							data.put("status",orders.getString("SCOH_STATUS"));
							// Timestamps of the form Y-M-DTh:m:s become D-M-Y h:m, so the fields
							// are reordered and the seconds are dropped.
							if(orders.getString("SCOH_ACCEPT_DATE").contains("T")){
								String[] assigndate = orders.getString("SCOH_ACCEPT_DATE").split("T");
								String[] ad = assigndate[0].split("\\-");
								String[] adt = assigndate[1].split("\\:");
								String adate = ad[2]+"-"+ad[1]+"-"+ad[0]+" "+adt[0]+":"+adt[1];
								data.put("assigndate",adate);
							}else{
								data.put("assigndate",orders.getString("SCOH_ACCEPT_DATE"));
							}
							data.put("dstatus",orders.getString("SCOH_DEPOSIT_STATUS"));
							data.put("price",orders.getString("SCOH_PRICE_AMT"));
							data.put("remarks",orders.getString("SCOH_REMARKS2"));
							data.put("reason",orders.getString("SCOH_REASON"));
							data.put("contactno",orders.getString("MOBILE"));

							// Keeps the date part of REQUEST_DATE before any "T" and joins
							// REQUEST_TIME to it after a space.
							String preferdate = orders.getString("REQUEST_DATE").split("T")[0]+" "+orders.getString("REQUEST_TIME");

							data.put("prefdate",preferdate);

							String d="";
							// The grouping date comes from the shift date of the selected team,
							// with any time part after "T" removed.
							if(type.equals("T")){
								d = orders.getString("SCOH_SD_SHIFT_DATE");
							}else{
								d = orders.getString("SCOH_SALES_SHIFT_DATE");
							}
							if(d.contains("T")){
								d = d.split("T")[0];
							}
							data.put("date",d);
							// "1" marks an order row, and noofrecords adds rows marked "0" as date
							// headers; the adapter receives both kinds in one list.
							data.put("header","1");
							/**Write Data**/
							rows.add(data);
							int imageId = (int)(((dt/array_orders.length())) * 100); 
							publishProgress(imageId);
						}
						// The rows are built privately and passed in the message, so the shared
						// list is only changed on the handler's thread.
						handler.obtainMessage(0, rows).sendToTarget();
					}else{
						// No orders: the old list goes and the dialog closes.
						Common.title = getResources().getString(R.string.dnf);
						Common.message = getResources().getString(R.string.ndf);
						handler.sendEmptyMessage(1);
					}

				}else{
					Common.title = "Error Load Data" ;
					Common.message = json.getString("data")+ " please contact Admin "; 
					handler.sendEmptyMessage(1);
				}
			} catch (Exception e) {
				System.out.println(e);
				Common.title = getResources().getString(R.string.eretrivedata) ;
				Common.message = e.toString();
				handler.sendEmptyMessage(1);
			}
			return null;	
		}
		protected void onPostExecute(String result)
		{	
			search.setEnabled(true);
			super.onPostExecute(result);
		}
	}
	// Position 0, and any position past 11, sends an empty status; positions 1 to 11 each send a
	// single letter.
	public String getStatuscode(){
		String status_cde="";
		switch (status.getSelectedItemPosition()) {
		case 0:
			status_cde = "";
			break;
		case 1:
			status_cde = "N";
			break;
		case 2:
			status_cde = "R";
			break;
		case 3:
			status_cde = "A";
			break;
		case 4:
			status_cde = "L";
			break;
		case 5:
			status_cde = "T";
			break;
		case 6:
			status_cde = "S";
			break;
		case 7:
			status_cde = "C";
			break;
		case 8:
			status_cde = "P";
			break;
		case 9:
			status_cde = "F";
			break;
		case 10:
			status_cde = "O";
			break;
		case 11:
			status_cde = "U";
			break;
		default:
			break;
		}
		return status_cde;	
	}

	@Override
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
			// Search stays disabled until a path turns it back on: an input alert, or
			// onPostExecute once the task finishes.
			search.setEnabled(false);
			search();
			break;
		case R.id.sales:
			// The two boxes act like radio buttons when ticked; unticking one leaves type as it
			// was.
			boolean checked = ((CheckBox) v).isChecked();
			if (checked){
				type = "S";
				sdteam.setChecked(false);
			}
			break;
		case R.id.sdteam:
			boolean checked2 = ((CheckBox) v).isChecked();
			if (checked2){
				type = "T";
				sales.setChecked(false);
			}
			break;
		default:
			break;
		}
	}
	//Search
	private void search(){
		// Customer-id search needs a non-empty id with both date fields still showing the pickdate
		// text; otherwise both dates must be picked, and a missing one gives its own alert.
		if(custid.getText().toString().length() > 0 && from.getText().toString().equals(getResources().getString(R.string.pickdate)) && to.getText().toString().equals(getResources().getString(R.string.pickdate))){
			flaghistory =1;
			fetchdata();

		}else if(!from.getText().toString().equals(getResources().getString(R.string.pickdate))){
			if(!to.getText().toString().equals(getResources().getString(R.string.pickdate))){
				flaghistory =0;
				fetchdata();

			}else{
				search.setEnabled(true);
				Common.title = getResources().getString(R.string.de); 
				Common.message = getResources().getString(R.string.pstd);
				alertMessage();
			}
		}else {
			search.setEnabled(true);
			Common.title = getResources().getString(R.string.de); 
			Common.message = getResources().getString(R.string.psfd); 
			alertMessage();
		}
	}
	//Group records by date, inserting a header row with its record count before each group
	private void noofrecords(){
		List<HashMap<String, String>> temp = new ArrayList<HashMap<String, String>>();
		for (int i = 0; i < Common.hashmap_history.size(); i++) {
			HashMap<String, String> s = new HashMap<String, String>();
			// The first row always opens a group, and count starts at zero here only because it
			// was reset at the last row of the previous call.
			if(i == 0){
				updatedata = 0;
				prevdate = Common.hashmap_history.get(i).get("date");
				count = count+1;
				s.put("header","0");
				s.put("recordcount",String.valueOf(count));
				s.put("date",Common.hashmap_history.get(i).get("date"));
				temp.add(s);
				temp.add(Common.hashmap_history.get(i));
			}else{
				if(!prevdate.equals(Common.hashmap_history.get(i).get("date"))){
					prevdate = Common.hashmap_history.get(i).get("date");
					// Before a new group starts, the previous header gets its final count, and the
					// new header's index is the current end of temp.
					temp.get(updatedata).put("recordcount",String.valueOf(count));
					updatedata = temp.size();
					count=0;
					count = count+1;
					s.put("header","0");
					s.put("recordcount",String.valueOf(count));
					s.put("date",Common.hashmap_history.get(i).get("date"));
					temp.add(s);
					temp.add(Common.hashmap_history.get(i));
				}else{
					count = count+1;
					temp.add(Common.hashmap_history.get(i));
					temp.get(updatedata).put("recordcount",String.valueOf(count));
				}
			}
			// Resetting at the last row gets count ready for the next call; with an empty list the
			// loop never runs and count keeps its value.
			if(i == Common.hashmap_history.size()-1){
				count=0;
			}
		}
		// Refilling the same list object, not assigning a new one, keeps the adapter pointing at
		// the grouped rows.
		Common.hashmap_history.clear();
		Common.hashmap_history.addAll(temp);
	}
}
