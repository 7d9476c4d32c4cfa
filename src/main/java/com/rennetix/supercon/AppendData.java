/*
 * Lets a field user add details and photos to an order already stored in the local database, then
 * queue it for upload. onCreate reads the order row by the id passed in the intent. If the static
 * lists are already filled, it goes straight to filling the status spinner; otherwise it loads the
 * ODB area list and the master lists from the server through chained AsyncTasks. Picking a city
 * narrows the districts, picking a district narrows the FDT ids, and picking an FDT asks the
 * server for ODB numbers. Photos are taken with the camera into files under
 * Common.image_commonpath and tracked by slot. Submit validates the form, requires the first ODB
 * photo, writes the fields and image list into the stored JSON, saves it and restarts the upload
 * service.
 */
package com.rennetix.supercon;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningServiceInfo;
import android.app.AlertDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.rennetix.barcode.ZBAr;
import com.rennetix.supercon.APIs.HelperClass;
import com.toptoche.searchablespinnerlibrary.SearchableSpinner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import rennetix.supercon.common.CommonL;
import rennetix.supercon.dbhelper.DBHelper;
import rennetix.supercon.location.GetLatLong;
import rennetix.supercon.service.uploaddatas;

import mhd.rr.xmlparser.Common;
import mhd.rr.xmlparser.Deprycate;
import mhd.rr.xmlparser.XMLParser;

import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own click and touch listener, so one onClick and one onTouch switch on the
 * view id to handle the buttons, the four photo images and the date and time fields.
 */
@SuppressLint({ "ClickableViewAccessibility", "HandlerLeak" })
public class AppendData extends Activity implements OnClickListener,OnTouchListener{
	// columnid is the local row id of the order; it is read back with getSelectedData_AppendImage
	// and parsed as an int when saving. custid becomes part of every photo file name, and city_id
	// is compared with InstalationDetails.master_work_no_cities.
	String bu="",columnid,custid,city_id;
	EditText work_number,form_no,remarks;
	// display_work_order_no is true while a work order number is required.
	// display_work_order_no_reason turns true once the user picks a reason instead. That forces
	// status "N" and adds the reason id to the order.
	boolean display_work_order_no=true,display_work_order_no_reason=false;
	TableRow work_number_header;
	
	EditText installationdate,installationtime;
	ImageView odb1,odb2,other1,other2;
	// These request codes are distinct from ZBAR_SCANNER_REQUEST (1), so onActivityResult can tell
	// each photo slot and the scanner apart.
	final int CAMERA_REQUEST_ODB1 = 4,CAMERA_REQUEST_ODB2 = 5,CAMERA_REQUEST_OTHER1 = 6,CAMERA_REQUEST_OTHER2 = 7;	
	Button scanner;
	private final static int ZBAR_SCANNER_REQUEST = 1;
	// Indexed by slot: 0 and 1 are the two ODB photos and 2 and 3 the other photos. The same
	// numbers are the keys of tempimages and sendimages.
	String[] imagenames={"odb1.png","odb2.png","other1.png","other2.png"};
	// tempimages holds the file name handed to the camera for each slot. The name is copied into
	// sendimages only after a capture succeeds and passes the size check. sendimages is what is
	// shown on restore and what goes into OrderImageList on submit.
	HashMap<Integer, String> tempimages,sendimages;
	List<String> ODBList=new ArrayList<String>();
	Spinner priority,odbstatus ;
	ArrayAdapter<String> statusadapter ;
	// odblist backs statusadapter. Index 0 holds a prompt, so the real status for position p is
	// entry p-1 of Common.hashmap_dashboard_odbstatus.
	List<String> prioritylist,odblist,send_images=new ArrayList<String>();
	
	private ProgressDialog progress_alert;
	private Tracker mTracker;
	SearchableSpinner citact, distact,fdtact,odbsearch;
	// These static lists live for the whole process and are shared by every instance of this
	// screen. getODBMaster fills them, and onCreate skips that request while they are all
	// non-empty.
	public static List<String> city_district_area = new ArrayList<String>();
	public static List<String> city = new ArrayList<String>();
	// district holds maps with keys "city" and "dist"; fdt holds maps with keys "dist" and
	// "fdtid".
	public static ArrayList<HashMap<String, String>> district = new ArrayList<HashMap<String, String>>();
	public static ArrayList<HashMap<String, String>> fdt  = new ArrayList<HashMap<String, String>>();
	List<String> filterdist=new ArrayList<String>();
	List<String> filterfdt=new ArrayList<String>();
	// Each entry has keys ID, TITLE_E and TITLE_A. work_reason is an index into this list.
	public static ArrayList<HashMap<String, String>> hashmap_master_work_resons = new ArrayList<HashMap<String, String>>();
	// ad names the key that mapComparator compares on, so it has to be set just before each
	// Collections.sort that uses the comparator.
	String ad="";
	public Comparator<Map<String, String>> mapComparator = new Comparator<Map<String, String>>() {
		public int compare(Map<String, String> m1, Map<String, String> m2) {
			return m1.get(ad).compareTo(m2.get(ad));
		}
	};
	// Each adapter is built on one of the lists above. ArrayAdapter keeps that list as its backing
	// store, so adapter.clear() and add() change the list itself.
	ArrayAdapter<String> cityadapter = null ;
	ArrayAdapter<String> distadapter = null ;
	ArrayAdapter<String> fdtadapter = null ;
	ArrayAdapter<String> odbAdapter = null ;	
	// Defaults to 0, so the first reason is preselected when the reasons dialog first opens.
	int work_reason;
	String sale_type="",prevdate=null;
	// Stay 0 until an ODB1 capture finds a location; they are sent as strings such as "0.0".
	double longitude=0,latitude=0;
	// Stays 1 until the first ODB photo is accepted or restored. Only the value 0 lets submit go
	// on.
	int flagodb=1;
	
	
	// Wires the views, restores saved state, reads the stored order, attaches the cascading
	// spinner listeners and then either starts the master download or fills the status list at
	// once.
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.appenddata);
		
		// Keeps the keyboard closed when the screen opens, since the first fields are spinners and
		// pickers.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		
		tempimages=new HashMap<Integer, String>();
		sendimages=new HashMap<Integer, String>();
		
		// The intent has to carry "id", "customerid", "city_id" and "sale_type"; the state restore
		// below can replace the first three.
		Bundle bun=getIntent().getExtras();
		columnid=bun.getString("id");
		custid = bun.getString("customerid");
		city_id = bun.getString("city_id");
		sale_type = bun.getString("sale_type");			
		
		progress_alert = new ProgressDialog(this);
		progress_alert.setCancelable(false);
		
		shake = AnimationUtils.loadAnimation(this, R.anim.shake);
		odb1=(ImageView)findViewById(R.id.odb1image);
		odb2=(ImageView)findViewById(R.id.odb2image);
		other1=(ImageView) findViewById(R.id.otherimage1);
		other2=(ImageView) findViewById(R.id.otherimage2);
		Button submit=(Button)findViewById(R.id.submit);
		
		scanner=(Button)findViewById(R.id.scanner);
		scanner.setOnClickListener(this);
		
		form_no=(EditText) findViewById(R.id.form_no);
		remarks=(EditText) findViewById(R.id.remarks);
		work_number=(EditText) findViewById(R.id.work_number);	
		work_number_header=(TableRow) findViewById(R.id.work_number_header);

		Button cancel=(Button)findViewById(R.id.cancel);

		
		// The saved state also carries the static master lists and the paths in Common, so a
		// screen rebuilt in a fresh process has them again.
		if (savedInstanceState != null) {
			
			sendimages=(HashMap<Integer, String>) savedInstanceState.getSerializable("sendimages");
			tempimages=(HashMap<Integer, String>) savedInstanceState.getSerializable("tempimages");
			columnid=savedInstanceState.getString("columnid");
			custid=savedInstanceState.getString("custid");			
			city_id=savedInstanceState.getString("city_id");
			remarks.setText(savedInstanceState.getString("remarks"));
			double[] doublelist=savedInstanceState.getDoubleArray("latlong");
			// Index 0 is latitude and index 1 is longitude, the same order onSaveInstanceState
			// uses.
			latitude=doublelist[0];longitude=doublelist[1];
			
			Common.image_commonpath = savedInstanceState.getString("imagepath");
			Common.CommonUrl = savedInstanceState.getString("url");
			
			// Reloads each accepted photo from disk into its ImageView; a slot whose file is
			// missing or empty stays blank.
			for (Integer temp : sendimages.keySet()) {
			    File f=new File(Common.image_commonpath+sendimages.get(temp));
			    
			        switch ((int)temp) {
					case 0:
						// Only slot 0 clears flagodb, because the first ODB photo is the one
						// submit insists on.
						if (f.exists()&&(f.length()>0)) {
							odb1.setImageBitmap(BitmapFactory.decodeFile(f.getAbsolutePath()));
							flagodb=0;
						}
						break;
					case 1:
						if (f.exists()&&(f.length()>0)) {
							odb2.setImageBitmap(BitmapFactory.decodeFile(f.getAbsolutePath()));
						}
						break;
					case 2:
						if (f.exists()&&(f.length()>0)) {
							other1.setImageBitmap(BitmapFactory.decodeFile(f.getAbsolutePath()));
						}
	
						break;
					case 3:
						if (f.exists()&&(f.length()>0)) {
							other2.setImageBitmap(BitmapFactory.decodeFile(f.getAbsolutePath()));
						}
	
						break;						
	
					default:
						break;
					}		    	    
			   
			}
			Common.hashmap_master_subscribtion =(ArrayList<HashMap<String, String>>) savedInstanceState.getSerializable("subs");
			Common.hashmap_master_services=(ArrayList<HashMap<String, String>>) savedInstanceState.getSerializable("sers");
			Common.hashmap_master_deviecs=(ArrayList<HashMap<String, String>>) savedInstanceState.getSerializable("devs");
			Common.hashmap_master_addon=(ArrayList<HashMap<String, String>>) savedInstanceState.getSerializable("addon");
			Common.hashmap_master_packages=(ArrayList<HashMap<String, String>>) savedInstanceState.getSerializable("pakg");
			Common.hashmap_master_city=(ArrayList<HashMap<String, String>>) savedInstanceState.getSerializable("city");
			Common.hashmap_master_nationality=(ArrayList<HashMap<String, String>>) savedInstanceState.getSerializable("nati");
			Common.hashmap_dashboard_odbstatus=(ArrayList<HashMap<String, String>>) savedInstanceState.getSerializable("odbstatus");
			Common.hashmap_sds=(ArrayList<HashMap<String, String>>) savedInstanceState.getSerializable("sds");
			Common.hashmap_paymenttype=(ArrayList<HashMap<String, String>>) savedInstanceState.getSerializable("pay");
		}
		
		priority=(Spinner) findViewById(R.id.priority);
		odbstatus=(Spinner) findViewById(R.id.odbstatus);
		prioritylist=new ArrayList<String>();
		odblist=new ArrayList<String>();
				
		// The prompt string sits at position 0, so valid_input rejects an order whose priority was
		// never chosen.
		prioritylist.add(getResources().getString(R.string.plevel));	
		prioritylist.add("Normal");
		prioritylist.add("Express");
		
		installationdate=(EditText)findViewById(R.id.installationdate);
		installationtime=(EditText)findViewById(R.id.installationtime);
		// The date field stays disabled until a priority is picked; the priority listener enables
		// it and fills a default date.
		installationdate.setEnabled(false);
		
		
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,prioritylist);		
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);		
		priority.setAdapter(adapter);
		
		 // odblist is empty here; setodbstatusvalue fills it once the master data is available.
		 statusadapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,odblist);
		statusadapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		odbstatus.setAdapter(statusadapter);
		
		// Reset so the listener below ignores the call the spinner makes when its adapter is first
		// attached.
		checkspinner=1;
		priority.setOnItemSelectedListener(new OnItemSelectedListener(){

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
			
				// the first selection fires while the spinner is being set up
				if (checkspinner>1) {
					
					// "Normal" fills in tomorrow's date and "Express" fills in today's. Going back
					// to the prompt clears the date and disables it again.
					if (priority.getSelectedItem().toString().equals("Normal")) {
						
						normallevel();
						
					} else	if (priority.getSelectedItem().toString().equals("Express")){
						
						expresslevel();
					} else {
						
						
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

		

		odb1.setOnClickListener(this);
		odb2.setOnClickListener(this);
		other1.setOnClickListener(this);
		other2.setOnClickListener(this);
		submit.setOnClickListener(this);
		cancel.setOnClickListener(this);
		
		// Both fields get a touch listener rather than a click listener, so a picker opens on the
		// first tap even when the field is not focused.
		installationdate.setOnTouchListener(this);
		installationtime.setOnTouchListener(this);
		
		citact = (SearchableSpinner) findViewById(R.id.odbcity);
		distact = (SearchableSpinner) findViewById(R.id.odbdistrict);
		fdtact=(SearchableSpinner) findViewById(R.id.odbfdtid);
		odbsearch=(SearchableSpinner) findViewById(R.id.odbsearch);
			
		citact.setTitle(getResources().getString(R.string.select_city));
		distact.setTitle(getResources().getString(R.string.select_dist));
		fdtact.setTitle(getResources().getString(R.string.select_area));
		odbsearch.setTitle(getResources().getString(R.string.select_odb_no));
		

		cityadapter = new ArrayAdapter<String>(this, R.layout.sdsadapter, city);
		distadapter = new ArrayAdapter<String>(this, R.layout.sdsadapter, filterdist);
		fdtadapter = new ArrayAdapter<String>(this, R.layout.sdsadapter,filterfdt);
		odbAdapter = new ArrayAdapter<String>(this, R.layout.sdsadapter,ODBList);
						
					citact.setAdapter(cityadapter);
					distact.setAdapter(distadapter);
					fdtact.setAdapter(fdtadapter);
					odbsearch.setAdapter(odbAdapter);
					
					
					// Reads the stored order once, only to check that it has an Order_Details
					// object before filling the districts. getJSONObject throws when the key is
					// absent, which skips filterdistrict, and any error here is swallowed.
					DBHelper dh = null;
					Cursor cur = null;
					try {
						dh = new DBHelper(this);
						cur=dh.getSelectedData_AppendImage(columnid);
						
						if (cur.moveToFirst()) {
							
							String text=cur.getString(cur.getColumnIndex("data"));
							JSONObject jsonObject=new JSONObject(text);
							JSONObject subObject=jsonObject.getJSONObject("data");
							subObject.getJSONObject("Order_Details");
							
							prevdate="";
							filterdist.clear();
							filterdistrict();
						}
						
						
					} catch (Exception ex) {
						Log.i("", "");
					} finally {
						if (cur!=null)
							cur.close();
						if (dh!=null)
							dh.close();
					}
			
					
					// City, district and FDT selection form a cascade. Each level clears and
					// refills the list below it, and the FDT level fetches the matching ODB
					// numbers.
					citact.setOnItemSelectedListener(new OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
					filterdist.clear();
					
					filterdistrict();
				}

				@Override
				public void onNothingSelected(AdapterView<?> arg0) {
					
				}
			
			});
			
			
			distact.setOnItemSelectedListener(new OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
					filterfdt.clear();
					
					filterfdt();
				}

				@Override
				public void onNothingSelected(AdapterView<?> arg0) {
					
				}
			
			});
			
			
			fdtact.setOnItemSelectedListener(new OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
					filterODB();
				
				}

				@Override
				public void onNothingSelected(AdapterView<?> arg0) {
					
					
				}
			
			});
			odbsearch.setOnItemSelectedListener(new OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> arg0, View arg1,
						int arg2, long arg3) {
					
				}

				@Override
				public void onNothingSelected(AdapterView<?> arg0) {
					
				}
			});
		
			// If any master or area list is empty, getODBMaster starts. Its onPostExecute then
			// calls setodbstatusvalue or, if master lists are still missing, getMasterDetails.
			// When all lists are filled, the status list is built straight away.
			if (Common.hashmap_dashboard_odbstatus.size() == 0 || city.size()==0 || district.size()==0 || fdt.size()==0 
					||hashmap_master_work_resons.size()==0 || InstalationDetails.master_work_no_cities.size()==0
					|| Common.hashmap_master_subscribtion.size() == 0 || Common.hashmap_master_services.size() == 0 || Common.hashmap_master_deviecs.size() == 0 
					|| Common.hashmap_master_addon.size() == 0 || Common.hashmap_master_packages.size() == 0 || Common.hashmap_master_city.size() == 0 
					|| Common.hashmap_master_nationality.size() == 0 || Common.hashmap_paymenttype.size() == 0) {					
				
				new getODBMaster().execute("");
			}else
				setodbstatusvalue();			
			}
	// The scan result comes back to onActivityResult under ZBAR_SCANNER_REQUEST and is written
	// into form_no.
	public void launchScanner(View v) {
		if (isCameraAvailable()) {
			Intent intent = new Intent(this, ZBAr.class);
			startActivityForResult(intent, ZBAR_SCANNER_REQUEST);
		} else {
			Toast.makeText(this, "Rear Facing Camera Unavailable", Toast.LENGTH_SHORT).show();
		}
	}

	// FEATURE_CAMERA reports a back-facing camera, which is why the toast above speaks of the rear
	// camera.
	public boolean isCameraAvailable() {
		PackageManager pm = getPackageManager();
		return pm.hasSystemFeature(PackageManager.FEATURE_CAMERA);
	}
	// Rebuilds the district list for the selected city. A district is added only when it differs
	// from the one added just before, so repeats are dropped only when they are next to each other
	// in the list. For rows (A,X),(A,X),(A,Y), the result is X,Y.
	protected void filterdistrict()
	{
		String dist="";
distadapter.clear();
		
		for(int i=0;i<district.size();i++)
		{
			if (citact.getSelectedItem().equals(district.get(i).get("city")))
			{
				if (!dist.equals(district.get(i).get("dist")))
				{
					dist=district.get(i).get("dist");
					distadapter.add(dist);
				}
			}
		
		}
	}
	// Works like filterdistrict one level down: it adds the FDT ids whose "dist" equals the
	// selected district and skips an id equal to the one added just before.
	protected void filterfdt()
	{
		String temp_fdtid="";
		
               fdtadapter.clear();
		
		for(int i=0;i<fdt.size();i++)
		{
			if (distact.getSelectedItem().equals(fdt.get(i).get("dist")))
			{
				if (!temp_fdtid.equals(fdt.get(i).get("fdtid")))
				{
					temp_fdtid=fdt.get(i).get("fdtid");
					fdtadapter.add(temp_fdtid);
				}
			}
		
		}
	}
	// The ODB list is cleared first, so an earlier area's numbers never stay visible. The request
	// is sent only when city, district and FDT are all non-empty.
	protected void filterODB()
	{
	
		odbAdapter.clear();

		if (!citact.getSelectedItem().equals("")&&!distact.getSelectedItem().equals("")&&!fdtact.getSelectedItem().equals(""))
		{
			new getODBList().execute("");
		}

	}
	
	// Returns "A" only when no reason was chosen, the sale type is not "FTTB" and a work number is
	// entered. In every other case it returns "N". For example, sale type "FTTH" with a
	// 19-character work number gives "A".
	private String getStatus(){
		
		String status="N";
		
		if (!display_work_order_no_reason&&!sale_type.equals("FTTB")) {
			if (!work_number.getText().toString().equals(""))
				status="A";
		}
		
		return status;
	}
	
	// Fills the status spinner from the master list with the prompt at index 0. It then decides
	// whether the work number is needed and builds the reason titles in the device language.
	// Because it resets the flags first, a reason chosen earlier is dropped each time this runs.
	private void setodbstatusvalue(){	
		odblist.clear();
		for (int i = 0; i < Common.hashmap_dashboard_odbstatus.size(); i++)
			odblist.add(Common.hashmap_dashboard_odbstatus.get(i).get("item"));
		odblist.add(0,getResources().getString(R.string.odb_status_promt));
		statusadapter.notifyDataSetChanged();
		
		
		work_number_header.setVisibility(View.VISIBLE);
		display_work_order_no=true;
		display_work_order_no_reason=false;
		
		// The FTTB test sits inside this loop, so it only applies when master_work_no_cities has
		// at least one entry. A match hides the work number row, clears its text and stops asking
		// for it.
		for(int i=0;i<InstalationDetails.master_work_no_cities.size();i++){
			if ((city_id.equals(InstalationDetails.master_work_no_cities.get(i))&&!city_id.equals(""))||sale_type.equals("FTTB")) {
				work_number_header.setVisibility(View.GONE);
				work_number.setText("");
				display_work_order_no=false;
				break;
			}				
		}
		
		work_no_list=new ArrayList<String>();
		for(int i=0;i<hashmap_master_work_resons.size();i++)
		{
			// Arabic titles are used when the default locale's language is "ar"; any other
			// language gets the English titles.
			if (Locale.getDefault().getLanguage().equals("ar"))
				work_no_list.add(hashmap_master_work_resons.get(i).get("TITLE_A"));
			else
				work_no_list.add(hashmap_master_work_resons.get(i).get("TITLE_E"));
		}
	}
	// Sets today's date as MM-dd-yyyy. Calendar.MONTH is 0-based, hence the +1. Month index 2 and
	// day 5 give "03-05-" followed by the year.
	protected void expresslevel() {
		installationdate.setEnabled(true);
		Calendar calendar = Calendar.getInstance();
		
		int month=calendar.get(Calendar.MONTH)+1;
		String dailyslot=String.valueOf(calendar.get(Calendar.DAY_OF_MONTH));
		String monthlyslot=String.valueOf(month);
		
		if (monthlyslot.length()==1)
			monthlyslot="0"+monthlyslot;
		if (dailyslot.length()==1)
			dailyslot="0"+dailyslot;
		
		installationdate.setText(monthlyslot+"-"+dailyslot+"-"+calendar.get(Calendar.YEAR));		
		
	}
	// Like expresslevel but for tomorrow. Calendar.add rolls the month and year over, so the last
	// day of December gives "01-01-" and the next year.
	protected void normallevel() {
		
		installationdate.setEnabled(true);
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE,1);
		int month=calendar.get(Calendar.MONTH);
		String dailyslot=String.valueOf(calendar.get(Calendar.DAY_OF_MONTH));
		String monthlyslot=String.valueOf(month+1);
		
		if (monthlyslot.length()==1)
			monthlyslot="0"+monthlyslot;
		if (dailyslot.length()==1)
			dailyslot="0"+dailyslot;
				
		installationdate.setText(monthlyslot+"-"+dailyslot+"-"+calendar.get(Calendar.YEAR));	
		
	}	

	
	// Builds h:mm AM/PM text from the current time. AM_PM is read before the date is shifted.
	// Calendar.HOUR runs 0 to 11, so half past noon shows "0:30 PM".
	private void settime()
	{
		Calendar calendar = Calendar.getInstance();
		int perio=calendar.get(Calendar.AM_PM);
        calendar.add(Calendar.DATE,1);
		calendar.add(Calendar.MONTH,1);

		String per="",min="";
		
		if (perio==0)
			per="AM";
		else
			per="PM";
		
		min=String.valueOf(calendar.get(Calendar.MINUTE));
		if (min.length()==1)
			min="0"+min;
		

		installationtime.setText(calendar.get(Calendar.HOUR)+":"+min+" "+per);	
		
	}

		
	

	// Every photo slot except the first only needs the status master list. The first ODB photo
	// also needs the location setting to be on, because its capture records latitude and
	// longitude.
	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
			case R.id.cancel:
				finish();
				break;
			case R.id.odb1image:
			
				// A GetLatLong is created before MainActivity.location is read. When that flag is
				// false, the location settings dialog is shown and no photo is taken.
				new GetLatLong(getApplicationContext());
				if (MainActivity.location) {
					if (Common.hashmap_dashboard_odbstatus.size()>0)
						callodbcamera();
				} else {
					
					showalertdialog();
				}
				break;
			case R.id.scanner:
				launchScanner(v);
				break;
			case R.id.odb2image:
				if (Common.hashmap_dashboard_odbstatus.size()>0) {
					// The file name is stored in tempimages before the camera starts, so
					// onActivityResult knows which file the camera wrote.
					String str=createfilename(1);
					if (str.length()>0) {
					tempimages.put(1, str);
					callcameraIntent(str,CAMERA_REQUEST_ODB2);
					}
				}
				break;
			case R.id.otherimage1:
				if (Common.hashmap_dashboard_odbstatus.size()>0) {
					String str=createfilename(2);
					if (str.length()>0) {
					tempimages.put(2, str);
					callcameraIntent(str,CAMERA_REQUEST_OTHER1);
				}
			}
				
				break;
			case R.id.otherimage2:
				if (Common.hashmap_dashboard_odbstatus.size()>0) {
					String str=createfilename(3);
					if (str.length()>0) {
					 	tempimages.put(3, str);
					 	callcameraIntent(str,CAMERA_REQUEST_OTHER2);
					}
				}
				break;
			// valid_input runs all form checks, and validateimages checks the first ODB photo once
			// more before the order is written.
			case R.id.submit:
				if (valid_input()) {					
					validateimages();
				}
				break;
		}
		
		
	}
	
	// Returning false lets the EditText keep handling the touch. The picker opens only on
	// ACTION_UP, so one tap opens one dialog and not one for the down event as well.
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		switch (v.getId()) {
			case R.id.installationdate:
				imm.showSoftInput(installationdate, 0);
				if (event.getAction() == MotionEvent.ACTION_UP)
					showDatePicker();
				break;
			case R.id.installationtime:
				imm.showSoftInput(installationtime, 0);
				if (event.getAction() == MotionEvent.ACTION_UP)
					showTimePicker();
				break;
		}
		return false;
	}

	// Starts the picker at today's date; the month passed in is Calendar's 0-based value.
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
	// Writes the picked date as MM-dd-yyyy, the same form expresslevel and normallevel use.
	// monthOfYear is 0-based: index 0 and day 9 give "01-09-" and the year.
	OnDateSetListener ondate = new OnDateSetListener() {
		public void onDateSet(DatePicker view, int year, int monthOfYear,int dayOfMonth) {

			String month_s = String.valueOf((monthOfYear + 1));
			String day_s = String.valueOf(dayOfMonth);

			if (month_s.length() == 1) {
				month_s = "0" + month_s;
			}
			if (day_s.length() == 1) {
				day_s = "0" + day_s;
			}

			installationdate.setText(month_s+ "-" + day_s + "-" + String.valueOf(year)+"");
			

		}
	};

	// The callback ontime turns the picked 24-hour time into the 12-hour text stored in
	// installationtime.
	private void showTimePicker() {
		TimePickerFragment time = new TimePickerFragment();
		Calendar calender = Calendar.getInstance();
		Bundle args = new Bundle();
		// Passes the hour of the day (0-23) to the 24-hour dialog.
		args.putInt("hour", calender.get(Calendar.HOUR_OF_DAY));
		args.putInt("minute", calender.get(Calendar.MINUTE));
		time.setArguments(args);
		time.setCallBack(ontime);
		time.show(getFragmentManager(), "Time Picker");
	}

	// Converts to 12-hour text: 13:05 gives "1:05 PM", 12:30 gives "12:30 PM", 0:15 gives "0:15
	// AM".
	TimePickerDialog.OnTimeSetListener ontime = new TimePickerDialog.OnTimeSetListener() {

		@SuppressWarnings("unused")
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			System.out.println(hourOfDay+minute);
			String str = "", str1 = "";
			if (hourOfDay > 11) {
				str = "PM";
			}else{
				str = "AM";
			}

			if (hourOfDay > 12) {
				hourOfDay = hourOfDay - 12;
			}
			if (String.valueOf(minute).length() == 1) {
				str1 = "0" + String.valueOf(minute);
			} else {
				str1 = String.valueOf(minute);
			}
			installationtime.setText(String.valueOf((hourOfDay + ":" + str1 + " " + str + "")));
		}
	};

	// Uses the location CommonL returns. When it returns null, the coordinates keep their earlier
	// values, which are 0 on a fresh screen. Then the slot 0 file name is made and the camera
	// opened.
	private void callodbcamera()  {
		 	
			Location loc = CommonL.getLocation(this);			
			if (loc != null) {
				latitude = loc.getLatitude();
				longitude = loc.getLongitude();
			}	
			
			
				
			String str=createfilename(0);
			if (str.length()>0) {
				tempimages.put(0, str);
				callcameraIntent(str, CAMERA_REQUEST_ODB1);
			}
			
		
		
	}
	
	// A second check of the first ODB photo: 0 means it is present and the order is written,
	// otherwise the dialog offers to open the camera.
	private void validateimages(){
		if (flagodb==0)
			getselecteddata();
		else 
			alertdialog();
		
	}

	
	// Loads the stored order JSON, fills Order_Details from the form, appends one OrderImageList
	// entry per accepted photo and passes the whole JSON to updaterflag. JSON and other errors are
	// shown in an alert, and the row is left as it was.
	private void getselecteddata(){
		DBHelper dh = null;
		Cursor cur = null;
		JSONObject jsonObject;		
		
		try {
			
			dh = new DBHelper(this);
			cur=dh.getSelectedData_AppendImage(columnid);
			
			if (cur.moveToFirst()) {
				
				String text=cur.getString(cur.getColumnIndex("data"));
				jsonObject=new JSONObject(text);
				
				JSONObject subObject=jsonObject.getJSONObject("data");
				JSONObject subOrderDetails=subObject.getJSONObject("Order_Details");
				subOrderDetails.put("SCOH_ODB_NO",odbsearch.getSelectedItem());
				subOrderDetails.put("SCOH_REMARKS1", remarks.getText().toString());
				subOrderDetails.put("SCOH_LATITUDE", latitude+"");
				subOrderDetails.put("SCOH_LONGITUDE", longitude+"");				
				// Position 0 of the status spinner is the prompt, so the master entry for position
				// p is p-1. valid_input has already rejected position 0.
				subOrderDetails.put("SCOH_ODB_STATUS_ID", Common.hashmap_dashboard_odbstatus.size()>0? Common.hashmap_dashboard_odbstatus.get(odbstatus.getSelectedItemPosition()-1).get("id") : "");	
				
				// The priority is stored as a code: "Normal" becomes "N" and "Express" becomes
				// "U". Any other text stays "N".
				String prioritylevel="N";
				if (priority.getSelectedItem().toString().equals("Normal")) {
					prioritylevel="N";
				} else if (priority.getSelectedItem().toString().equals("Express")) {
					prioritylevel="U";
				}
				subOrderDetails.put("SCOH_ORDER_MODE", prioritylevel);
				subOrderDetails.put("SCOH_REQ_DATE", installationdate.getText().toString());
				subOrderDetails.put("SCOH_REQ_TIME", installationtime.getText().toString());
				// All whitespace is removed and the letters upper-cased, so " ab12 cd" is sent as
				// "AB12CD".
				subOrderDetails.put("SCOH_SD_ORDER_NO", work_number.getText().toString().replaceAll("\\s","").replaceAll(" ","").toUpperCase());
				
				// The reason id is looked up by the dialog's chosen index only when a reason was
				// picked; otherwise an empty string is sent.
				if (display_work_order_no_reason) {
					subOrderDetails.put("SCOH_WORKORDER_REASON_ID", hashmap_master_work_resons.get(work_reason).get("ID"));
				}else{
					subOrderDetails.put("SCOH_WORKORDER_REASON_ID", "");
				}
				// The same padded 11-digit form number is written to both the serial and the
				// number field.
				subOrderDetails.put("SCOH_FORM_SERIAL", form_no.getText().toString());
				subOrderDetails.put("SCOH_FORM_NO", form_no.getText().toString());				
				
				subOrderDetails.put("SCOH_STATUS",getStatus());
							
				// Only an order with status "A" gets the user id as back office and controller id.
				if (getStatus().equals("A")) {
					subOrderDetails.put("SCOH_BACKOFFICE_ID",Common.hashmap_userdetails.get("userid"));
					subOrderDetails.put("SCOH_CONTROLLER_ID",Common.hashmap_userdetails.get("userid"));	
				
				}
				
				subOrderDetails.put("SCOH_MOBILE_SALES_UNIT", Common.hashmap_userdetails.get("SCOH_MOBILE_SALES_UNIT"));
				
				
				// getJSONArray throws when the stored order has no OrderImageList, which ends the
				// save through the catch below. New entries are added after those already in the
				// array.
				JSONArray orderImageList=subOrderDetails.getJSONArray("OrderImageList");
				JSONObject[] orderimage=new JSONObject[sendimages.size()];
				
				send_images=new ArrayList<String>(sendimages.values());
				
					for(int i=0;i<send_images.size();i++){
					orderimage[i]=new JSONObject();
					orderimage[i].put("SCOI_TRANS_NO",0);
					orderimage[i].put("SCOI_TRANS_LN",(i+3));
					
					// file names start with "<year>_<month>_", which become the month path
					String str=send_images.get(i).toString().replaceFirst("_", "/").replaceFirst("_", "/");				
					
				
					String[] split=str.split("/");

					// With SERVER_DATE "<year>_<mon>_", the name
					// "<year>_<mon>_u1_c9_<secs>_odb1.png" becomes
					// "<year>/<mon>/u1_c9_<secs>_odb1.png". That splits into the file name
					// "u1_c9_<secs>_odb1.png" and the month path "<year>\<mon>\".
					orderimage[i].put("SCOI_IMAGE_FILE_NAME",split[2]);
					orderimage[i].put("SCOI_MONTH_PATH",split[0]+"\\"+split[1]+"\\");
					orderimage[i].put("FILE_NAME",str);
					orderimage[i].put("SCOI_CRE_BY",Common.hashmap_userdetails.get("userid"));
					orderimage[i].put("SCOI_CRE_DATE","");
					orderimage[i].put("SCOI_NOTES","");
					orderImageList.put(orderimage[i]);	
				}	
					System.out.println(orderImageList.toString());
					subOrderDetails.put("OrderImageList",orderImageList);
				
					subObject.put("Order_Details", subOrderDetails);
					jsonObject.put("data", subObject);
					dh.close();
					cur.close();
					// The database handles are closed before updaterflag opens its own DBHelper on
					// the same data.
					updaterflag(jsonObject.toString());
			}
			
								
		} catch (JSONException e) {
			e.printStackTrace();
			alertMessage(getResources().getString(R.string.perror), e.toString());
		} catch (Exception e) {
			alertMessage(getResources().getString(R.string.perror), e.toString());
			Log.i("Exception", e.getLocalizedMessage());
		} finally {
			if (cur!=null)
				cur.close();
			if (dh!=null)
				dh.close();
		}
		
	}
	
	// Saves the finished JSON into the row and reports the result. Only a successful save logs the
	// analytics event, restarts the upload service and closes the screen.
	private void updaterflag(String data){
		Boolean flag=false;
		
		DBHelper dh=new DBHelper(this);
		// A failed update is reported to the user, who can submit again.
		flag=dh.updatedata_rflag(Integer.parseInt(columnid), data);
		dh.close();
		
		if (flag) {
			toast(getResources().getString(R.string.dul));
			// The tracker comes from the application object, so the app's Application class has to
			// be ForFont for this cast to work.
			mTracker = ((ForFont)getApplication()).getDefaultTracker();			
			mTracker.setScreenName("Home Sale (FTTH) Append");
			
			Calendar c = Calendar.getInstance(); 
			Date resultdate = new Date(c.getTimeInMillis());
			// The event carries today's date as text such as "05-Mar-" and the year. The format
			// uses the default locale, so month names follow the device language.
			SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy");
			String date2 = sdf.format(resultdate);			
		      
			mTracker.send(new HitBuilders.EventBuilder()
		    .setAction("Order sent from local")
		    .setLabel(Common.hashmap_userdetails.get("userid"))
		    .set("Time", date2)
		    .build());			
			
			
			callservice();
			
			finish();
		}else
			alertMessage("Error", "Unable to save the order, please try again.");
	}
	
	// A running upload service is stopped and a new one started, so the service starts over after
	// the row is saved.
	private void callservice(){
		if (isMyServiceRunning(uploaddatas.class)) {
			stopService(new Intent(getBaseContext(), uploaddatas.class));
			
		}
		startService(new Intent(getBaseContext(), uploaddatas.class));
	}
	// Matches on class name against every running service the system reports.
	private boolean isMyServiceRunning(Class<?> serviceClass) {
	    ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
	    for (RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
	        if (serviceClass.getName().equals(service.service.getClassName())) {
	            return true;
	        }
	    }
	    return false;
	}
	// Shows the message in the app's own toast layout with a long duration.
	private void toast(String msg){
		
		Toast toast = new Toast(AppendData.this);
		toast.setDuration(Toast.LENGTH_LONG);
		LayoutInflater mInflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View mView = mInflater.inflate(R.layout.toast, null);
		TextView mTextView = (TextView) mView.findViewById(R.id.toast);
		mTextView.setText(msg);
		toast.setView(mView);
		
		toast.show();
		
	}
	// Kept as a field so the button handlers of the dialog built below can dismiss it.
	AlertDialog alert=null;
	protected void alertdialog() {
		
		AlertDialog.Builder builder = new AlertDialog.Builder(AppendData.this);
		builder.setTitle(getResources().getString(R.string.eupload));
		builder.setMessage(getResources().getString(R.string.top));
        
        // Opening the camera follows the same location rule as tapping the first ODB photo.
        builder.setPositiveButton(getResources().getString(R.string.opencamera),new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            	alert.dismiss();
            	new GetLatLong(getApplicationContext());
				if (MainActivity.location) {
					callodbcamera();
				}else
					showalertdialog();
            }
        });
        builder.setNegativeButton(getResources().getString(R.string.cancel),new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
    		alert.dismiss();

            }
        });
         
        alert = builder.create();
        alert.show();
		
        // The message view only exists after show(), so the size and style are set after the
        // dialog is on screen.
        TextView textView = (TextView) alert.findViewById(android.R.id.message);
	    textView.setTextSize(15);
	    textView.setTypeface(null,Typeface.BOLD_ITALIC);
	}
	



	// Starts a full-size capture into Common.image_commonpath + str after creating the folder if
	// needed. Both camera and storage permission must already be granted. Otherwise the app's
	// settings page opens and no photo is taken.
	protected void callcameraIntent(String str,int requestid) {
		
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)== PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)== PackageManager.PERMISSION_GRANTED) {
			// Camera
			Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			File folder = new File(Common.image_commonpath);
			File file = new File(Common.image_commonpath + str);
			if (!folder.exists()){
				folder.mkdirs();
			}
			
			// Above API 23 the file goes out as a content URI. The authority getPackageName() +
			// ".fileprovider" has to match the FileProvider the app declares.
			if(Build.VERSION.SDK_INT>23) {
				cameraIntent.putExtra (MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile (this,  getPackageName() + ".fileprovider", file));
			} else {
				cameraIntent.putExtra (MediaStore.EXTRA_OUTPUT, Uri.fromFile (file));
			}
			startActivityForResult(cameraIntent, requestid);
		} else {
			toast(getResources().getString(R.string.tosendmediaallow));
			Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
			intent.setData(Uri.fromParts("package",getPackageName(), null));
			startActivity(intent);

		}

	}

	// Builds the photo name from the server-date prefix, the stored user id, the customer id, the
	// time in whole seconds and the slot name. For example, user u1, customer c9, slot 0 gives
	// "<prefix>u1_c9_<secs>_odb1.png".
	private String createfilename(int val) {
		
		Long tsLong = System.currentTimeMillis() / 1000;

		SharedPreferences spuerconmeezaurl = getApplicationContext().getSharedPreferences("spuerconmeezaurl", 0);
		String userid = spuerconmeezaurl.getString("userid", null);
		
		return HelperClass.SERVER_DATE+userid + "_" + custid + "_"	+ tsLong.toString() + "_" + imagenames[val];
	}

	// quality works only as the loop flag for whichever branch runs; 1 means keep shrinking.
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		int quality=1;
		
		switch (requestCode) {
		case CAMERA_REQUEST_ODB1:
			if (requestCode == CAMERA_REQUEST_ODB1 && resultCode == RESULT_OK) {
				File f = new File(Common.image_commonpath + tempimages.get(0));				
				long sizeInKb = (f.length() / 1024);
				// A file under 1024 bytes, including a missing one, gives 0 KB and is rejected
				// with a toast. The slot stays as it was, and for slot 0 flagodb does not change.
				if (Integer.parseInt(String.valueOf(sizeInKb)) > 0) {
					// Each pass halves the width and height and re-encodes, until the file is at
					// most 300 KB. The loop ends when the size drops to that limit or a pass does
					// not shrink the file; quality is just the exit flag.
					while (quality != 0) {
						// Integer division sets the limit: 308,224 bytes is 301 KB and gets
						// another pass, while 307,199 bytes is 299 KB and is kept. If a pass fails
						// or leaves the length unchanged, the loop stops.
						long sizeInKbodb = (f.length() / 1024);
						if (sizeInKbodb>300) {
							long before = f.length();
							compressimage(f,0);
							if (f.length() >= before)
								quality = 0;
						} else {
							quality = 0;
						}
					}
					
					odb1.setImageBitmap(BitmapFactory.decodeFile(f.getAbsolutePath()));
					flagodb=0;
					// deletefile reads the old name from sendimages, so it has to run before the
					// entry is replaced; otherwise the earlier photo file would stay on disk.
					if (sendimages.containsKey(0)) {
						deletefile(0);
						sendimages.remove(0);
						sendimages.put(0, tempimages.get(0));
					} else {
						sendimages.put(0, tempimages.get(0));
					}
					
					
				}else {
					toast(getResources().getString(R.string.prp));
				}
			}

			break;
		case CAMERA_REQUEST_ODB2:
			
			if (requestCode == CAMERA_REQUEST_ODB2 && resultCode == RESULT_OK) {
				File f = new File(Common.image_commonpath + tempimages.get(1));				
				long sizeInKb = (f.length() / 1024);
				if (Integer.parseInt(String.valueOf(sizeInKb)) > 0) {
					while (quality != 0) {
						long sizeInKbodb2 = (f.length() / 1024);
						if (sizeInKbodb2>300) {
							long before = f.length();
							compressimage(f,0);
							if (f.length() >= before)
								quality = 0;
						} else {
							quality = 0;
						}
					}
										
					odb2.setImageBitmap(BitmapFactory.decodeFile(f.getAbsolutePath()));
					
					if (sendimages.containsKey(1)) {
						deletefile(1);
						sendimages.remove(1);
						sendimages.put(1, tempimages.get(1));
					} else {
						sendimages.put(1, tempimages.get(1));
					}
					
					
				}else {
					toast(getResources().getString(R.string.prp));
				}
			}
			
			break;
		case CAMERA_REQUEST_OTHER1:
			if (requestCode == CAMERA_REQUEST_OTHER1 && resultCode == RESULT_OK) {
				File f = new File(Common.image_commonpath + tempimages.get(2));				
				long sizeInKb = (f.length() / 1024);
				if (Integer.parseInt(String.valueOf(sizeInKb)) > 0) {
					while (quality != 0) {
						long sizeInKbother = (f.length() / 1024);
						if (sizeInKbother>300) {
							long before = f.length();
							compressimage(f,0);
							if (f.length() >= before)
								quality = 0;
						} else {
							quality = 0;
						}
					}
					
					other1.setImageBitmap(BitmapFactory.decodeFile(f.getAbsolutePath()));
					
					if (sendimages.containsKey(2)) {
						deletefile(2);
						sendimages.remove(2);
						sendimages.put(2, tempimages.get(2));
					} else {
						sendimages.put(2, tempimages.get(2));
					}
					
					
				}else {
					toast(getResources().getString(R.string.prp));
				}

			}
			
			break;
		case CAMERA_REQUEST_OTHER2:
			if (requestCode == CAMERA_REQUEST_OTHER2 && resultCode == RESULT_OK) {
				File f = new File(Common.image_commonpath + tempimages.get(3));				
				long sizeInKb = (f.length() / 1024);
				if (Integer.parseInt(String.valueOf(sizeInKb)) > 0) {
					while (quality != 0) {
						long sizeInKbother = (f.length() / 1024);
						if (sizeInKbother>300) {
							long before = f.length();
							compressimage(f,0);
							if (f.length() >= before)
								quality = 0;
						} else {
							quality = 0;
						}
					}
					
					other2.setImageBitmap(BitmapFactory.decodeFile(f.getAbsolutePath()));
					
					if (sendimages.containsKey(3)) {
						deletefile(3);
						sendimages.remove(3);
						sendimages.put(3, tempimages.get(3));
					} else {
						sendimages.put(3, tempimages.get(3));
					}
					
					
				}else {
					toast(getResources().getString(R.string.prp));
				}
			}
			
			break;
		
	// The scanned text replaces the form number, and the field is then disabled so the scanned
	// value cannot be edited by hand.
	case ZBAR_SCANNER_REQUEST:
		if (resultCode == RESULT_OK) {			
			form_no.setText("");
			form_no.setText(intent.getStringExtra("SCAN_RESULT"));
			form_no.setEnabled(false);
		}
	
		break;		
		}
	
	}
		
	
	
	// Decodes the file at half width and half height and writes it back over the same file as JPEG
	// at quality 60. flag gives the same sample size either way. Exceptions are printed and not
	// rethrown, so the caller sees only whether the length changed.
	public void compressimage(File f,int flag){
		
		try{
			Uri uri = Uri.fromFile(f);
			BitmapFactory.Options options = new BitmapFactory.Options();
			if (flag==0) {
				options.inSampleSize=2;
				
			} else {
				options.inSampleSize=2;
				
			}
			InputStream inputStream = getContentResolver().openInputStream(uri);
			Bitmap bitmap;
			try {
				bitmap = BitmapFactory.decodeStream(inputStream, null, options);
			} finally {
				inputStream.close();
			}
			// The file is opened for writing only after the input stream is closed, since both use
			// the same path.
			FileOutputStream fileOutputStream = new FileOutputStream(f);
			try {
				bitmap.compress(Bitmap.CompressFormat.JPEG, 60, fileOutputStream);
				bitmap.recycle();
			} finally {
				fileOutputStream.close();
			}
				
		
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	// Deletes the accepted photo file for the slot; it must run while sendimages still holds the
	// old name.
	private void deletefile(int position) {
		try {
			String tempimghandel=Common.image_commonpath+"/" + sendimages.get(position);			
			File file = new File(tempimghandel);
			file.delete();
			
		} catch (Exception e) {
			System.out.println(e);
		}
	}	
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}	
	
	// Saves the photo maps, ids, coordinates and remarks. It also saves the shared paths and
	// master lists in Common, which onCreate puts back. Errors while saving are ignored.
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		try {
			double [] doublelist={latitude,longitude};
			// The base class state is saved first; the app's own keys are added to the same bundle
			// after it.
			super.onSaveInstanceState(outState);			
			outState.putString("imagepath", Common.image_commonpath);
			outState.putString("url", Common.CommonUrl);			
			outState.putSerializable("sendimages", sendimages);
			outState.putSerializable("tempimages", tempimages);
			outState.putString("columnid", columnid);
			outState.putString("custid", custid);	
			outState.putString("city_id", city_id);
			outState.putDoubleArray("latlong", doublelist);
			outState.putString("remarks", remarks.getText().toString());
			outState.putSerializable("subs", Common.hashmap_master_subscribtion);
			outState.putSerializable("sers", Common.hashmap_master_services);
			outState.putSerializable("devs", Common.hashmap_master_deviecs);
			outState.putSerializable("addon", Common.hashmap_master_addon);
			outState.putSerializable("pakg", Common.hashmap_master_packages);
			outState.putSerializable("city", Common.hashmap_master_city);
			outState.putSerializable("nati", Common.hashmap_master_nationality);
			outState.putSerializable("odbstatus", Common.hashmap_dashboard_odbstatus);
			outState.putSerializable("sds", Common.hashmap_sds);
			outState.putSerializable("pay", Common.hashmap_paymenttype);
		} catch (Exception e) {
		}
		
	}
	
	// Filled by setodbstatusvalue in the device language; its order matches
	// hashmap_master_work_resons, so an index in one fits the other.
	List<String> work_no_list;
	public void alertMessageReasons(String title, String message) {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		alertDialogBuilder.setTitle(message);
		// Tapping an item only records its index. Nothing takes effect until the positive button
		// is pressed.
		alertDialogBuilder.setSingleChoiceItems(work_no_list.toArray(new CharSequence[work_no_list.size()]),work_reason, new DialogInterface.OnClickListener() {
			    public void onClick(DialogInterface dialog, int item) {
			    	work_reason=item;
			    }
			});
		
		alertDialogBuilder.setNegativeButton(getResources().getString(R.string.cancel),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				});
		
		// Confirming a reason hides the work number, clears it and marks the order as using a
		// reason. The order is saved only when submit is pressed again.
		alertDialogBuilder.setPositiveButton(getResources().getString(R.string.submit),
				new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						work_number_header.setVisibility(View.GONE);
						work_number.setText("");
						display_work_order_no=false;
						display_work_order_no_reason=true;

						// The return value is not used here. The re-check shows the next message
						// the form needs, now that no work number is asked for.
						valid_input();
					}
				});
		
		alertDialogBuilder.show();
	}
	Animation shake;
	
	 // A cancelable plain message dialog; the message is styled after show() because its TextView
	 // exists only then.
	 public void alertMessage(String title, String message) {
	        AlertDialog.Builder alert_box = new AlertDialog.Builder(this);
	        alert_box.setTitle(title);
	        alert_box.setMessage(message);            
	        alert_box.setCancelable(true);
	        AlertDialog alert1 = alert_box.create();
	        alert1.show();
	        TextView textView = (TextView) alert1.findViewById(android.R.id.message);
		    textView.setTextSize(15);
		    textView.setTypeface(null,Typeface.BOLD_ITALIC);
	    }
	 
		// Shows Common.title and Common.message, which the background task sets before sending
		// message 1. The dialog cannot be cancelled, and its only button runs the master download
		// again.
		public void alertMessage() {
	        android.app.AlertDialog.Builder alert_box = new android.app.AlertDialog.Builder(this);
	        alert_box.setTitle(Common.title);
	        alert_box.setMessage(Common.message);            
	        alert_box.setCancelable(false);
	      
	        alert_box.setPositiveButton(getResources().getString(R.string.retrivedata),new DialogInterface.OnClickListener() {		             
	            public void onClick(DialogInterface dialog, int which) {
	            	new getMasterDetails(AppendData.this).execute("");
	            	dialog.cancel();
	            }
	        });
	         
	        android.app.AlertDialog alert1 = alert_box.create();
	        alert1.show(); 
	        
	        TextView textView = (TextView) alert1.findViewById(android.R.id.message);
		    textView.setTextSize(15);
		    textView.setTypeface(null,Typeface.BOLD_ITALIC);
		   
	    }

	// One ProgressDialog is shared by every task on this screen; each task's onPostExecute
	// dismisses it.
	public void progress() {
		progress_alert.setMessage(getResources().getString(R.string.pleasewait));
		progress_alert.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progress_alert.setProgress(0);
		progress_alert.show();
	}

	// Counts priority spinner callbacks; the listener ignores the call made while the count is 1.
	int checkspinner=1;
	// Created as a field when the activity is built on the main thread, so background tasks use it
	// to reach the UI. Message 0 fills the status list and message 1 shows the retry dialog.
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				
				setodbstatusvalue();
				break;
			case 1:
				alertMessage();
				break;				
			}
		}
	};
	
	
	// Downloads all master lists for the user's sales unit and replaces the shared copies. On
	// success it sends message 0; on a network, server or parse error it sends message 1 with the
	// title and message already set.
	private class getMasterDetails extends AsyncTask<String, Integer, String> 
	{

		public getMasterDetails(Context appenddata) {
		}
		
        protected void onPreExecute() {
        	progress();

    		super.onPreExecute();
        }
        
        protected String doInBackground(String... params) {
        	JSONObject jsonObject;
        	
        	String URL = Deprycate.function("Master");
        	XMLParser parser = new XMLParser();
    		StringEntity entity = null;    	
    		
    		try {
    			jsonObject = new JSONObject();
    			JSONObject jsonObject1 = new JSONObject();
    			

    			jsonObject.put("flag", 0);
    			jsonObject1.put("Sales_Unit", Common.hashmap_userdetails.get("unit"));    			
    			jsonObject.put("data", jsonObject1);
    			entity = new StringEntity(jsonObject.toString());
    		} catch (Exception e) 
    		{
    			
    		}
    		
    		// The parser's sentinel strings stand for failures. Each one sets the retry dialog
    		// text and ends the task before any list is touched.
    		String xml = parser.getXmlFromUrl(URL, entity,"");
    		
    		if (xml == null) {
				Common.title = Common.servererror_title;
				Common.message = Common.timeout_msg;
				handler.sendEmptyMessage(1);
				return null;
			} else if (xml.equals("TimeOut")) {
				Common.title = Common.timeout_title;
				Common.message = Common.timeout_msg;
				handler.sendEmptyMessage(1);
				return null;
			} else if (xml.equals("NoInternet")) {
				Common.title = Common.nointernet_title;
				Common.message = Common.nointernet_msg;
				handler.sendEmptyMessage(1);
				return null;
			} else if (xml.equals("ServerError")) {
				Common.title = Common.servererror_title;
				Common.message = Common.servererror_msg;
				handler.sendEmptyMessage(1);
				return null;
			} else if (xml.equals("common")) {
				handler.sendEmptyMessage(1);
				return null;
			}

    		
    		try {
    			JSONObject subObjects = new JSONObject(xml);
    			
    			// error_code has to be a JSON integer; any other type throws and is reported
    			// through the catch below.
    			int errorcode = (Integer) subObjects.get("error_code");
    			 if (errorcode == 0) {
    				  subObjects = subObjects.getJSONObject("data");
    				  
    				  JSONArray subscriptiontypeJson = subObjects.getJSONArray("Subscription_Type");
  				  	  // The lists are cleared and reloaded only when Subscription_Type has
  				  	  // entries. If it is empty, nothing changes and no handler message is sent,
  				  	  // so only the progress dialog goes away.
  				  	  if (subscriptiontypeJson.length() > 0) {
  				  		
  				  		hashmap_master_work_resons.clear(); 
  				  		InstalationDetails.hashmap_master_installation_type.clear();
  				  		InstalationDetails.master_work_no_cities.clear();
  				  		
  				  		Common.hashmap_master_subscribtion.clear();
				        Common.hashmap_master_services.clear();
				        Common.hashmap_master_deviecs.clear();
				        Common.hashmap_master_addon.clear();
				        Common.hashmap_master_packages.clear();
				        Common.hashmap_master_city.clear();
				        Common.hashmap_master_nationality.clear();
				        Common.hashmap_paymenttype.clear();
				        Common.hashmap_dashboard_odbstatus.clear();  				
				        Common.hashmap_sds.clear();
  				  		  
  				  		
  				  		
  				  			for (int i = 0; i < subscriptiontypeJson.length(); i++) {
  				  				HashMap<String, String> temp = new HashMap<String, String>();
  				  				JSONObject subJsonObject = subscriptiontypeJson.getJSONObject(i);
  				  				temp.put("id", subJsonObject.getString("ID"));
  				  				temp.put("value", subJsonObject.getString("TITLE_P"));
  				  				Common.hashmap_master_subscribtion.add(temp);
  				  			}
  				  		
  				  			// Each later section is read with getJSONArray, so a missing key
  				  			// throws and the catch reports it as a processing error.
  				  			JSONArray work_resons = subObjects.getJSONArray("work_resons");
  						  	  if (work_resons.length() > 0) {
  						  		  			for (int i = 0; i < work_resons.length(); i++) {
  						  		  				HashMap<String, String> temp = new HashMap<String, String>();
  						  		  				JSONObject subJsonObjectwork_resons = work_resons.getJSONObject(i);
  						  		  				temp.put("ID", subJsonObjectwork_resons.getString("ID"));
  						  		  				temp.put("TITLE_E", subJsonObjectwork_resons.getString("TITLE_E"));
  						  		  				temp.put("TITLE_A", subJsonObjectwork_resons.getString("TITLE_A"));
  						  		  				hashmap_master_work_resons.add(temp);
  						  		        }
  						  	  }
  						  	  
  						  	JSONArray order_type = subObjects.getJSONArray("order_type");
					  	  if (order_type.length() > 0) {
					  		  			for (int i = 0; i < order_type.length(); i++) {
					  		  				HashMap<String, String> temp = new HashMap<String, String>();
					  		  				JSONObject subJsonObjectwork_resons = order_type.getJSONObject(i);
					  		  				temp.put("ID", subJsonObjectwork_resons.getString("ID"));
					  		  				temp.put("TITLE_E", subJsonObjectwork_resons.getString("TITLE_E"));
					  		  				temp.put("TITLE_A", subJsonObjectwork_resons.getString("TITLE_A"));
					  		  				
					  		  				InstalationDetails.hashmap_master_installation_type.add(temp);
					  		        }
					  	         }
  						  	  
					  	// Only the IDs are kept, as strings, because setodbstatusvalue compares
					  	// them with city_id.
					  	JSONArray work_no_city_id = subObjects.getJSONArray("work_no_city_id");
						  	  if (work_no_city_id.length() > 0) {
						  		  			for (int i = 0; i < work_no_city_id.length(); i++) {
						  		  				HashMap<String, String> temp = new HashMap<String, String>();
						  		  				JSONObject subJsonObjectwork_no = work_no_city_id.getJSONObject(i);
						  		  				
						  		  				InstalationDetails.master_work_no_cities.add(subJsonObjectwork_no.getString("ID"));
						  		  				
						  		        }
						  	  }
  				  		
  				  		
  				  			JSONArray eliferService = subObjects.getJSONArray("Elife_Service");
  						  	  if (eliferService.length() > 0) {
  						  		  			for (int i = 0; i < eliferService.length(); i++) {
  						  		  				HashMap<String, String> temp = new HashMap<String, String>();
  						  		  				JSONObject subJsonObjectservice = eliferService.getJSONObject(i);
  						  		  				temp.put("id", subJsonObjectservice.getString("ID"));
  						  		  				temp.put("value", subJsonObjectservice.getString("TITLE_P"));
  						  		  				Common.hashmap_master_services.add(temp);
  						  		        }
  						  	  }
  						  	JSONArray devices = subObjects.getJSONArray("Devices");
  						  	  if (devices.length() > 0) {
  						  		  			for (int i = 0; i < devices.length(); i++) {
  						  		  				HashMap<String, String> temp = new HashMap<String, String>();
  						  		  				JSONObject subJsonObjectdevices = devices.getJSONObject(i);
  						  		  				
  						  		  				temp.put("id", subJsonObjectdevices.getString("ID"));
  						  		  				temp.put("value", subJsonObjectdevices.getString("TITLE_P"));
  						  		  				temp.put("qty", subJsonObjectdevices.getString("STOCK_QTY"));
  						  		  				Common.hashmap_master_deviecs.add(temp);
  						  		        }
  						  	  }
  			  		
						  	 JSONArray addon = subObjects.getJSONArray("Addon_Service");
					  	  		if (addon.length() > 0) {
					  	  			for (int i = 0; i < addon.length(); i++) {
					  	  				HashMap<String, String> temp = new HashMap<String, String>();
					  	  				JSONObject subJsonObjectaddon = addon.getJSONObject(i);
					  	  				
					  	  				temp.put("id", subJsonObjectaddon.getString("ID"));
					  	  				temp.put("value", subJsonObjectaddon.getString("TITLE_P"));
					  	  				Common.hashmap_master_addon.add(temp);
					  	        }
					  	  		}
		  	                 	  
		  	                 	 JSONArray packages = subObjects.getJSONArray("Price");
			  	  		if (packages.length() > 0) {
			  	  			for (int i = 0; i < packages.length(); i++) {
			  	  				HashMap<String, String> temp = new HashMap<String, String>();
			  	  				JSONObject subJsonObjectpack = packages.getJSONObject(i);
			  	  				temp.put("price", subJsonObjectpack.getString("ISO_PRICE"));
			  	  				temp.put("item", subJsonObjectpack.getString("SSITEM_ITEM"));
			  	  				temp.put("subid", subJsonObjectpack.getString("SSITEM_SUBS_TYPE"));
			  	  				temp.put("serid", subJsonObjectpack.getString("SSITEM_SERVICE_ID"));
			  	  				temp.put("desc", subJsonObjectpack.getString("DESC1"));
			  	  				Common.hashmap_master_packages.add(temp);
			  	        }
			  		}
		  	  		
		  	 JSONArray citylist = subObjects.getJSONArray("City");
  	  		if (citylist.length() > 0) {
  	  			for (int i = 0; i < citylist.length(); i++) {
  	  				HashMap<String, String> temp = new HashMap<String, String>();
  	  				JSONObject subJsonObjectcity = citylist.getJSONObject(i);
  	  				temp.put("id", subJsonObjectcity.getString("ID"));
  	  				temp.put("city", subJsonObjectcity.getString("TITLE_P"));
  	  				Common.hashmap_master_city.add(temp);
  	        }
  		}
  		
 JSONArray nationality = subObjects.getJSONArray("Nationality");
	  	  		if (nationality.length() > 0) {
	  	  			for (int i = 0; i < nationality.length(); i++) {
	  	  				HashMap<String, String> temp = new HashMap<String, String>();
	  	  				JSONObject subJsonObjectNationality = nationality.getJSONObject(i);
	  	  				temp.put("id", subJsonObjectNationality.getString("ID"));
	  	  				temp.put("nationality", subJsonObjectNationality.getString("TITLE_P"));
	  	  				Common.hashmap_master_nationality.add(temp);
	  	        }
	  		}  	
	  		
	  	 JSONArray paymenttype = subObjects.getJSONArray("Payment_Type");
  	  		if (paymenttype.length() > 0) {
  	  			for (int i = 0; i < paymenttype.length(); i++) {
  	  				HashMap<String, String> temp = new HashMap<String, String>();
  	  				JSONObject subJsonObjectpayment = paymenttype.getJSONObject(i);
  	  				temp.put("id", subJsonObjectpayment.getString("SCPT_PAY_TYPE"));
  	  				temp.put("desc", subJsonObjectpayment.getString("SCPT_DESC1"));
  	  				temp.put("charge", subJsonObjectpayment.getString("SCPT_CHARGES"));
  	  				Common.hashmap_paymenttype.add(temp);
  	        }
  		} 
	  		
	  	JSONArray odbstatus = subObjects.getJSONArray("Odb_status");
  	  		if (odbstatus.length() > 0) {
  	  			for (int i = 0; i < odbstatus.length(); i++) {
  	  				HashMap<String, String> temp = new HashMap<String, String>();
  	  				JSONObject subJsonObject = odbstatus.getJSONObject(i);
	  				temp.put("id", subJsonObject.getString("SCOS_STATUS_ID"));
	  				temp.put("item", subJsonObject.getString("SCOS_DESC"));
	  				Common.hashmap_dashboard_odbstatus.add(temp);
  	        }
  		}
  	  		
  	  		
  	  	JSONArray allsdsJson = subObjects.getJSONArray("SerialList");
		  	  if (allsdsJson.length() > 0) {
		  		  			for (int i = 0; i < allsdsJson.length(); i++) {
		  		  				HashMap<String, String> temp = new HashMap<String, String>();
		  		  				JSONObject subJsonObjectsds = allsdsJson.getJSONObject(i);
		  		  				
		  		  				temp.put("id", subJsonObjectsds.getString("MSTD_SERIAL_START"));
		  		  				temp.put("item", subJsonObjectsds.getString("MSTD_ITEM"));		  		  				
		  		  				Common.hashmap_sds.add(temp);
		  		        }
		  	  }
		  	  
		  	// Only the first Server_Date entry is read. Its "MM/dd/yyyy HH:mm:ss" value becomes
		  	// the file-name prefix "<year>_<Mon>_", with the month as an English short name.
		  	JSONArray serverdate = subObjects.getJSONArray("Server_Date");
		  	  if (serverdate.length() > 0) {
		  		  				HashMap<String, String> temp = new HashMap<String, String>();
		  		  				JSONObject subJsonObjectsdate = serverdate.getJSONObject(0);
		  		  				
		  		  				Date date2 = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss", Locale.ENGLISH).parse(subJsonObjectsdate.getString("SERVER_DATE"));
		  		  				SimpleDateFormat format = new SimpleDateFormat("yyyy_MMM", Locale.ENGLISH);
		  		  				HelperClass.SERVER_DATE=format.format(date2)+"_";
		  		  				
		  		  				// When the common URL equals this fixed value, the prefix is the
		  		  				// year followed by "_Demo_". createfilename and the month-path
		  		  				// split then use "<year>" and "Demo".
		  		  				if (Common.CommonUrl.equals("http://203.0.113.10/superconnapptest/api/")) {
				  		  				SimpleDateFormat format1 = new SimpleDateFormat("yyyy", Locale.ENGLISH);
				  		  				HelperClass.SERVER_DATE=format1.format(date2)+"_Demo_";
		  		  				}
		  	  }
  		  	
				  		  	// Sent only after every section loaded, so setodbstatusvalue runs with
				  		  	// the new lists.
				  		  	handler.sendEmptyMessage(0);			  		  		
				 }
				  		  	
    		} else {
    			 	// A non-zero error_code shows the server's "data" text with the contact-admin
    			 	// string added.
    			 	Common.title=getResources().getString(R.string.eretrivedata); 					  			
    			 	Common.message=subObjects.getString("data") +" "+ getResources().getString(R.string.cadmin); 					  			
    			 	handler.sendEmptyMessage(1);
    				
    		    }
    		} catch (Exception e) {
    			System.out.println(e);
        		Common.title=getResources().getString(R.string.perror); 					  			
        		Common.message=e.toString(); 					  			
        		handler.sendEmptyMessage(1);
    		}
    		return null;
        }
        
        /**
         * Runs on the main thread after every path, including the early returns, so the progress
         * dialog always closes.
         */
        protected void onPostExecute(String result) {
        	progress_alert.dismiss();	
        	super.onPostExecute(result);
        }
	}
	
	// Builds the request body {"flag":0,"data":{}}, the body odbmaster is sent with.
	public JSONObject createjson() throws JSONException{
		JSONObject json=new JSONObject();
		JSONObject data=new JSONObject();
		
		json.put("flag", 0);
		json.put("data", data);
		return json;
	}

	// Downloads the ODB area codes and splits each into city, district and FDT for the cascading
	// spinners. Afterwards it either fills the status list or starts the master download when any
	// master list is empty.
	private class getODBMaster extends AsyncTask<String, Integer, String> 
	{

		public getODBMaster() {
		
		}
		
        protected void onPreExecute() {
        	progress();
    		super.onPreExecute();
        }
        
        @Override
    	protected void onCancelled() {
    		super.onCancelled();
    	}

        protected String doInBackground(String... params) {
        	JSONObject jsonObject;
        	
        	String URL = Common.CommonUrl + "odbmaster";
        	XMLParser parser = new XMLParser();
    		StringEntity entity = null;    	
    		
    		try {
    			jsonObject = createjson();
    			entity = new StringEntity(jsonObject.toString());
    		} catch (Exception e) 
    		{
    			return null;
    		}
    		
    		// Every failure sentinel returns "Error" without a message. onPostExecute does not
    		// read the result and goes on to the same master check either way.
    		String xml = parser.getXmlFromUrl(URL, entity,"");
    		
    		if (xml == null) {
				return "Error";
			} else if (xml.equals("TimeOut")) {
				return "Error";
			} else if (xml.equals("NoInternet")) {
				return "Error";
			} else if (xml.equals("ServerError")) {
				return "Error";
			} else if (xml.equals("common")) {
				return "Error";
			}

    		
    		try {
    			JSONObject subObjects = new JSONObject(xml);
    			
    			int errorcode = (Integer) subObjects.get("error_code");
    			 if (errorcode == 0) {
    				  subObjects = subObjects.getJSONObject("data");
    				  
    				  JSONArray subscriptiontypeJson = subObjects.getJSONArray("AREA");
  				  	  if (subscriptiontypeJson.length() > 0) {
  				  			for (int i = 0; i < subscriptiontypeJson.length(); i++) {
  				  				JSONObject subJsonObject = subscriptiontypeJson.getJSONObject(i);
  				  				if (!subJsonObject.isNull("ODB")) {
  				  					String xx=subJsonObject.getString("ODB");
  				  					// An entry is kept only when it has no space, has a hyphen and
  				  					// is longer than 14 characters.
  				  					if (!xx.contains("\\S")&&!xx.contains(" ")) {
	  				  					if (xx.contains("-")&&xx.length()>14) {  							
	  				  						
	  				  						city_district_area.add(xx);
	  				  						// city-district-fdt
	  				  						String[] result = xx.split("-",3);
	  				  						
	  				  						// split with limit 3 keeps any further hyphens in the
	  				  						// FDT part. "AAA-BBB-CC-0001" gives city "AAA",
	  				  						// district "BBB" and FDT "CC-0001".
	  				  						if(!city.contains(result[0]))
	  				  						city.add(result[0]);           //added to arraylist city
	  				  						
	  				  						HashMap<String, String> temp2 = new HashMap<String, String>();
	  				  						temp2.put("city", result[0]);
	  				  						temp2.put("dist", result[1]);
	  				  						// HashMap equality compares contents, so the same city
	  				  						// and district pair is stored once even when many ODB
	  				  						// codes share it.
	  				  						if(!district.contains(temp2))
	  				  						district.add(temp2);//added to arraylist district
	  				  						
	  				  						HashMap<String, String> temp3 = new HashMap<String, String>();
	  				  						temp3.put("dist", result[1]);
	  				  						temp3.put("fdtid", result[2]);
	  				  						if(!fdt.contains(temp3))
	  				  						fdt.add(temp3); // added to Arraylist fdt
	  				  						
	  				  					}
  				  					}
  				  				}
  				  			}
  				  		
  				  			
  				        // Collections.sort is stable, so districts are grouped by city and FDT ids
  				        // by district, with each group in download order. The filter methods drop
  				        // adjacent repeats within those groups.
  				        ad="city";
  				        Collections.sort(district, mapComparator);
  				        ad="dist";
						Collections.sort(fdt, mapComparator);
  				  	
  				  	}  				  	
				 } else {
    			 		Common.title="Error Load Data"; 					  			
    			 		Common.message=subObjects.getString("data") +" please contact Admin "; 					  			
    			 		handler.sendEmptyMessage(1);
    				
    		    }
    		} catch (Exception e) {
    			System.out.println(e);
        		Common.title="Error Fetch ODB Data ..."; 					  			
        		Common.message=e.toString(); 					  			
        		handler.sendEmptyMessage(1);
    		}
    		return "sucess";
        }
        
        protected void onPostExecute(String result) {
        	
        	
        	if (progress_alert.isShowing())
        		progress_alert.dismiss();
        	// The city list was filled in the background; the spinner learns of it here.
        	cityadapter.notifyDataSetChanged();
        	
        	// Same test as in onCreate but without the area lists, which this task has just
        	// filled.
        	if (Common.hashmap_dashboard_odbstatus.size() != 0 
					&& hashmap_master_work_resons.size()!=0 && InstalationDetails.master_work_no_cities.size()!=0
					&& Common.hashmap_master_subscribtion.size() != 0
					&& Common.hashmap_master_services.size() != 0
					&& Common.hashmap_master_deviecs.size() != 0
					&& Common.hashmap_master_addon.size() != 0
					&& Common.hashmap_master_packages.size() != 0
					&& Common.hashmap_master_city.size() != 0
					&& Common.hashmap_master_nationality.size() != 0
					&& Common.hashmap_paymenttype.size() != 0) {
        		
        		setodbstatusvalue();
        		
			} else {
				new getMasterDetails(AppendData.this).execute("");
			}
        	
        	
        	super.onPostExecute(result);
        }
	}
		
	
	// Fetches the ODB numbers for the selected city, district and FDT. It collects them in the
	// background and swaps them into ODBList on the main thread.
	private class getODBList extends AsyncTask<String, Integer, String> 
	{

		/**
		 * Filled only in doInBackground and read only in onPostExecute, so the adapter's list is
		 * never changed off the main thread.
		 */
		private final List<String> odbs = new ArrayList<String>();

		public getODBList() {
		}
		
        protected void onPreExecute() {
        	progress();

    		super.onPreExecute();
        }
        
        @Override
    	protected void onCancelled() {
    		super.onCancelled();
    	}

        protected String doInBackground(String... params) {
        	JSONObject jsonObject;
        	
        	String URL = Common.CommonUrl + "odblist";
        	XMLParser parser = new XMLParser();
    		StringEntity entity = null;    	
    		
    		try {
    			jsonObject = new JSONObject();
    			JSONObject jsonObject1 = new JSONObject();
    			jsonObject.put("flag", 0);
    			// The area key is rebuilt as "city-district-fdt", the same form in which
    			// getODBMaster received it.
    			jsonObject1.put("AREA", citact.getSelectedItem()+"-"+distact.getSelectedItem()+"-"+fdtact.getSelectedItem());
                
    			jsonObject.put("data", jsonObject1);
    			entity = new StringEntity(jsonObject.toString());
    		} catch (Exception e) 
    		{
    			return null;
    		}
    		
    		String xml = parser.getXmlFromUrl(URL, entity,"");
    		
    		if (xml == null) {
				return "Error";
			} else if (xml.equals("TimeOut")) {
				return "Error";
			} else if (xml.equals("NoInternet")) {
				return "Error";
			} else if (xml.equals("ServerError")) {
				return "Error";
			} else if (xml.equals("common")) {
				return "Error";
			}

    		
    		try {
    			JSONObject subObjects = new JSONObject(xml);
    			
    			int errorcode = (Integer) subObjects.get("error_code");
    			 if (errorcode == 0) {
    				  subObjects = subObjects.getJSONObject("data");
    				  
    				  JSONArray subscriptiontypeJson = subObjects.getJSONArray("odb_list");
  				  	  if (subscriptiontypeJson.length() > 0) {
  				  		
  				  			for (int i = 0; i < subscriptiontypeJson.length(); i++) {
  				  				
  				  				JSONObject subJsonObject = subscriptiontypeJson.getJSONObject(i);
  				  				if (!subJsonObject.isNull("SOA_ODB_ID")) {
  				  					String xx=subJsonObject.getString("SOA_ODB_ID");
  				  					if (!xx.contains("\\S")&&!xx.contains(" ")) {
  				  						// Numbers are kept only when they have no space, contain a
  				  						// hyphen and are longer than 16 characters.
  				  						if (xx.contains("-")&&xx.length()>16) {  				  						  				  					
  				  						
  				  						
  				  						odbs.add(xx);
	  				  					}
  				  					}
  				  				}  				 
  				  				
  				  				}
  				  	
  				  	}	  				  	
				 } else {
    			 		Common.title="Error Load ODB List Data"; 			
    			 		Common.message=subObjects.getString("data") +" please contact Admin "; 					  			
    				
    		    }
    		} catch (Exception e) {
    			System.out.println(e);
        		Common.title="Error Fetch ODB List Data ..."; 					  			
        		Common.message=e.toString(); 					  			
    		}
    		return "sucess";
        }
        
        protected void onPostExecute(String result) {
        	
        	
        	if (progress_alert.isShowing())
        		progress_alert.dismiss();
        	// The ODB numbers were collected in the background and are added here on the main thread.
        	ODBList.clear();
        	ODBList.addAll(odbs);
        	odbAdapter.notifyDataSetChanged();
        	
        	// Picking an FDT can also rebuild the status list this way. That resets the work
        	// number flags, so a reason chosen earlier has to be chosen again.
        	if (Common.hashmap_dashboard_odbstatus.size() != 0 
					&& hashmap_master_work_resons.size()!=0 && InstalationDetails.master_work_no_cities.size()!=0
					&& Common.hashmap_master_subscribtion.size() != 0
					&& Common.hashmap_master_services.size() != 0
					&& Common.hashmap_master_deviecs.size() != 0
					&& Common.hashmap_master_addon.size() != 0
					&& Common.hashmap_master_packages.size() != 0
					&& Common.hashmap_master_city.size() != 0
					&& Common.hashmap_master_nationality.size() != 0
					&& Common.hashmap_paymenttype.size() != 0) {
        		
        		setodbstatusvalue();
        		
			} else {
				new getMasterDetails(AppendData.this).execute("");
			}
        	
        	
        	super.onPostExecute(result);
        }
	}
	
	// Runs the checks in order and stops at the first failure, showing its message. Form number,
	// priority, ODB status, work number format, ODB selection, whether a work number is required,
	// and the first ODB photo. Any exception counts as a failed check and shows the pick-ODB
	// message.
	private Boolean valid_input() {
		try {
			// Spaces and line breaks are removed first, so a scanned or typed value such as "12
			// 34" is checked as "1234".
			form_no.setText(form_no.getText().toString().replaceAll(" ", "").replaceAll("\n", ""));
			
			// A value that does not parse as a number is cleared, so it then fails the minimum
			// length check below.
			try {
				Double.parseDouble(form_no.getText().toString());
			} catch (NumberFormatException e) {
			     form_no.setText("");
			}
			
			
			// Only 4 to 11 characters pass: "123" fails here and a 12-digit value fails the next
			// check.
			if (form_no.getText().length() <4) {
				form_no.startAnimation(shake);
				form_no.requestFocus();
				form_no.setError(getResources().getString(R.string.form_no));
	
				return false;	
			}
			
			if (form_no.getText().length() >11) {
				form_no.startAnimation(shake);
				form_no.requestFocus();
				form_no.setError(getResources().getString(R.string.form_no));
				return false;
			}
			
			// left-pad the form number with zeros to 11 digits
			if (form_no.getText().length() != 11) {
				// "1234" becomes "00000000000" + "1234", 15 characters. substring(4) keeps the
				// last 11, "00000001234".
				form_no.setText(("00000000000" + form_no.getText().toString()).substring(form_no.getText().length()));
			}
			
			if (form_no.getText().length()!=11) {
				form_no.startAnimation(shake);
				form_no.requestFocus();
				form_no.setError(getResources().getString(R.string.form_no));
				return false;	
			}
			
			
			 // Position 0 of each spinner is the prompt, so it counts as no choice made.
			 if(priority.getSelectedItemPosition() == 0) {
				 alertMessage("", getResources().getString(R.string.priority_promt));
				return false;
			}
			
			if (odbstatus.getSelectedItemPosition() == 0) {
				 alertMessage("", getResources().getString(R.string.odb_status_promt));
				 return false;
			}
			
			// An entered work number must be exactly 19 characters after removing whitespace and
			// upper-casing; an empty one passes here and is handled below.
			String temp_wo=work_number.getText().toString().replaceAll(" ", "").replaceAll("\\s","").toUpperCase();
			work_number.setText(temp_wo);
			
			
			if (work_number.getText().toString().length() > 0){
			
			       if(work_number.getText().toString().replaceAll(" ", "").replaceAll("\\s","").length() != 19) {
				         work_number.setText(temp_wo);
				         work_number.startAnimation(shake);
				         work_number.requestFocus();
				         work_number.setError(getResources().getString(R.string.work_order_no_19));
				
				return false;
			    }
			}

			// When nothing is selected, getSelectedItem returns null. The first equals then
			// throws, and the catch shows the same pick-ODB message.
			if (odbsearch.getSelectedItem().equals("") || odbsearch.getSelectedItem().equals("\\S") || odbsearch.getSelectedItem().equals(null)) {
				toast(getResources().getString(R.string.pmodb));
				return false;
			}
			
			// A required but empty work number opens the reasons dialog instead. Confirming a
			// reason there turns off this requirement.
			if (display_work_order_no) {
				if (work_number.getText().toString().isEmpty()) {
					alertMessageReasons("", getResources().getString(R.string.work_order_no));
					return false;
				}
			}

			// The first ODB photo is required; without it the dialog offers to open the camera and
			// submit stops.
			if (flagodb!=0) {
				
				alertdialog();
				return false;
			}
			
		} catch (Exception e) {
			toast(getResources().getString(R.string.pmodb));
			return false;
		}

		return true;

	}
	
	// The dialog cannot be cancelled and has a single button that opens the system location
	// settings, so the user can turn location on before taking the first ODB photo.
	private void showalertdialog() {

		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(AppendData.this);

		alertDialogBuilder
				.setTitle(getResources().getString(R.string.gpsnetwork1) + " "+ getResources().getString(R.string.settings));

		// set dialog message
		alertDialogBuilder
				.setMessage(getResources().getString(R.string.gpsnetwork))
				.setCancelable(false)
				.setPositiveButton(getResources().getString(R.string.settings),new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,int id) {
								Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
								startActivity(intent);
							}
						});
		

		AlertDialog alertDialog = alertDialogBuilder.create();

		// show alert
		alertDialog.show();
		
		 TextView textView = (TextView) alertDialog.findViewById(android.R.id.message);
		    textView.setTextSize(15);
		    textView.setTypeface(null,Typeface.BOLD_ITALIC);
	}
	
}
