/*
 * Shows one job from the shared job list and moves it through its work states with a single start
 * button, plus hold, unsuccessful and skip actions. Each state change reads the device location,
 * turns it into an area name in getLatLong, and posts the job to the server in updatestatus.
 * Results come back to handler as message codes, and the handler advances flag_work and the job's
 * status letters. Photo, signature, reason, hold and item screens are chained through
 * startActivityForResult and sorted by request code in onActivityResult. State is shared through
 * static Common fields, so position must be found again by transno before the job is touched.
 */
package com.rennetix.supercon;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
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
import android.graphics.Color;
import android.graphics.Typeface;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import mad.rr.encode.EncodeClass;
import mad.rr.forceclose.ExceptionHandler;

import rennetix.supercon.common.CommonL;
import rennetix.supercon.dbhelper.DBHelper;
import rennetix.supercon.service.FORIMAGES;
import rennetix.superconn.esign.Signature;

import mhd.rr.xmlparser.Common;
import mhd.rr.xmlparser.Deprycate;
import mhd.rr.xmlparser.XMLParser;

import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One onClick method serves every button on the screen, choosing its branch by view id.
 */
@SuppressLint({ "Wakelock", "UseValueOf", "HandlerLeak" })
public class CustmerDetails extends FragmentActivity implements
		View.OnClickListener {
	
	// Holds the flag_work value from before a hold begins. It is restored when the hold fails or
	// no location is available, and it is passed to updateprevlaststatus so the job can resume
	// from that state.
	int prev_flag;
	/************************
	 * LOCATION
	 *****************************************/
	LocationManager locationManager;
	String provider;
	// Static index of the current job in Common.hashmap_joblist. It starts from the intent extra
	// and is recomputed by findvalueposition, because entries can be removed from the shared list
	// while the screen is open.
	public static int position;
	Spinner installation_type;
	// Spinner titles, kept in the same order as hashmap_installation_type, so a spinner position
	// selects the matching map entry.
	List<String> installation_type_list;
	ArrayAdapter<String> installation_type_adapter;
	LinearLayout ll_installation_type;
	/************ Progress ******************* */
	public static ProgressDialog progress;
	private GoogleMap googleMap;
	double latitude;
	double longitude;
	/***************************************** IMAGE ******************************************************/
	String filename;
	String techarea;
	Button sdlphoto;
	// Request codes that tell onActivityResult which screen has returned: ItemList, the reason
	// screen in the finish flow, hold, unsuccessful, skip and signature. Photo captures use the
	// literal codes 111, 222, 333 and 444 instead.
	final int Finish_Activity = 1;
	final int Finish_CustomerActivity = 2;
	final int Finish_HoldActivity = 3;
	final int Finish_UnSucessfullActivity = 4;
	final int Finish_Skip = 5;
	final int ReqCode = 999;
	final int USCode = 998;
	final int SIGNATURE_ACTIVITY = 6;
	String signame;

	// Master installation types whose PRIORITY is at least the job's own.
	// setInstallation_type_spinner rebuilds this list each time it runs.
	ArrayList<HashMap<String, String>> hashmap_installation_type=new ArrayList<HashMap<String,String>>();
	// PRIORITY of the job's current activation type. Only types at or above this value are
	// offered.
	int priority=0;
	// Chosen activation type ID. It is sent as SCOH_ACTIVATION_TYPE, passed to ItemList, and
	// written back into the job once a status update succeeds.
	String acttype="";
	/*********************** Stored Values **********************/
	static String transno = "";
    // Work-state code for the start button. 4, 5, 6 and 7 follow status T, S, C and P; 8 marks a
    // hold being sent, 9 a job on hold, and 10 an unsuccessful job being sent. The value is also
    // posted as "flag" in updatestatus.
    int flag_work = 0;
	// Set to 0 before ItemList opens, and kept across recreation through onSaveInstanceState.
	int flag = 1;
	TextView contactno1;
	// Static remark sent as SCOH_REMARKS3. onCreate clears it when the screen is opened fresh.
	static String remarks3 = "";
	Button skip, start,hold,unsuccessful;
	// True while a hold or unsuccessful action is running. After a successful update the handler
	// then calls updateflag to mark the stored images and start the upload service.
	boolean uflag=false;
	/************ Thread ********************/
	public static Thread thread_progress;
	// Built during activity construction on the main thread, so background tasks post message
	// codes here and all UI work runs on the main thread. Every message first checks that the job
	// still exists. If it is gone, toast shows the not-found text and closes the screen.
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if(findvalueposition()){
			switch (msg.what) {
			// Message 0 means the server accepted a status update. Each branch moves flag_work one
			// step and mirrors the new status into the job map. For example, flag_work 4 becomes
			// 5, the button shows the atc label, and status becomes "S".
			case 0: {
				// Rebuilt first, because updatestatus has just stored the chosen acttype in the
				// job, which raises the priority floor for the list.
				setInstallation_type_spinner();
				if (flag_work == 4) {
					start.setText(getResources().getString(R.string.atc));
					start.setBackgroundColor(Color.parseColor("#FCFC64"));
					flag_work = 5;
					updatestatus(4);
				} else if (flag_work == 5) {
					start.setText(getResources().getString(R.string.progress));
					start.setBackgroundColor(Color.parseColor("#89FF5A"));
					flag_work = 6;
					updatestatus(5);
				} else if (flag_work == 6) {
					sdlphoto.setVisibility(View.VISIBLE);
					start.setText(getResources().getString(R.string.finish));
					start.setBackgroundColor(Color.RED);
					flag_work = 7;
					updatestatus(6);
					Common.hashmap_joblist.get(position).get("transtype").equals("00003");
				} else if (flag_work == 8) {
					start.setText(getResources().getString(R.string.resume));
					start.setBackgroundColor(Color.RED);
					flag_work = 9;
					updateprevlaststatus(prev_flag);
					updatestatus(8);
					if(findvalueposition()){
					Common.hashmap_joblist.remove(position);
					}
					if(JobListFragment.adapter==null){
						revoke();
					}else{
					JobListFragment.adapter.notifyDataSetChanged();
					}
					finish();
				} else if (flag_work == 9) {
					prevstatus();
				} else if (flag_work == 10) {
					if (findvalueposition()) {
						Common.hashmap_joblist.remove(position);
					}
					if(JobListFragment.adapter==null){
						revoke();
					}else{
					JobListFragment.adapter.notifyDataSetChanged();
					}
					finish();
				}
				
				//UPDATE FLAG
				if(uflag){
					updateflag();
				}

				// Shows the Common.title and Common.message that the finished task left behind.
				alertMessage();
			}
				break;
			// Message 1 means a request failed. A hold in progress (8) falls back to prev_flag,
			// and the start button is enabled again so the user can retry.
			case 1:
				uflag=false;
				if (flag_work == 8) flag_work = prev_flag;
				start.setEnabled(true);
				alertMessage();
				break;
			// Message 2 means the item list has loaded for finishing. With no stored image row,
			// the finish photo is taken first (request 111). Otherwise the flow goes straight to
			// the reason screen for maintenance jobs, or to ItemList for other jobs.
			case 2: {
				Cursor cursor = dbh.getImageData(transno);
				if (cursor.getCount() == 0) {
					filename = createfilename("_sdl.png");
					if (filename.length() > 0) {
						callcameraIntent(filename, 111);
					}
				} else {
					Common.issusesReason = "";
					progressbar();
					if (Common.hashmap_joblist.get(position).get("transtype")
							.equals("00003")) { // maintenance
						Intent i = new Intent(CustmerDetails.this,
								CustomerReason.class);
						i.putExtra("transno", transno);
						startActivityForResult(i, Finish_CustomerActivity);
					} else {
						flag = 0;
						Intent i = new Intent(CustmerDetails.this, ItemList.class);
						i.putExtra("transno", transno);
						i.putExtra("enable", false);
						i.putExtra("remarks", "");
						i.putExtra("acttype", acttype);
						startActivityForResult(i, Finish_Activity);
					}
				}
				cursor.close();
			}
				break;
			// Message 3 prompts the user to open the location settings.
			case 3:
				showSettingsAlert(getResources().getString(R.string.network));
				break;
			// Message 4 means a skip was accepted. The job is removed, and either the list adapter
			// is refreshed or MainActivity is opened when no adapter exists.
			case 4:
				if(findvalueposition()){
				Common.hashmap_joblist.remove(position);}
				if(JobListFragment.adapter==null){
					revoke();
				}else{
				JobListFragment.adapter.notifyDataSetChanged();
				}
				finish();
				break;
			}}else{
				toast(getResources().getString(R.string.jnf));
			}
		}
	};

	public CustmerDetails() {

	}
	
	
// Reschedule date and time chosen for a hold, in the forms MM-DD-YYYY and h:mm AM/PM, sent as
// SCOH_REQ_DATE and SCOH_REQ_TIME. They are static, so they keep their values between screens
// until they are set again or cleared.
static String udate="",utime="";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			// Uncaught exceptions on any thread go to ExceptionHandler from here on.
			Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));
			dbh=new DBHelper(CustmerDetails.this);
			uflag=false;
			// Each job opened starts without the reason and remarks of the job before.
			if (savedInstanceState == null)
				JobListFragment.scohReason = remarks3 = "";
			// After process death the static Common data is gone, so it is rebuilt from the saved
			// bundle before any view code reads the job list. The keys must match those written in
			// onSaveInstanceState.
			if (savedInstanceState != null) {
				Common.hashmap_userdetails = (HashMap<String, String>) savedInstanceState
						.getSerializable("userdetails");
				// The references are compared. When the saved list is a different object, the
				// current shared list is cleared before the reference is replaced.
				if (savedInstanceState.getSerializable("joblist") != Common.hashmap_joblist)
					Common.hashmap_joblist.clear();
				Common.hashmap_joblist = (ArrayList<HashMap<String, String>>) savedInstanceState
						.getSerializable("joblist");
				flag = savedInstanceState.getInt("flag");
				filename = savedInstanceState.getString("filename");
				// The signature path is restored as a File so the signature step can find its
				// output after recreation.
				try{
				signame=savedInstanceState.getString("signame");
				if(signame!=null){
				Common.image_signature=new File(signame);
				}}catch(Exception e){
					System.out.println(e);
				}
				
				/** Images **/
				Common.image_commonpath = savedInstanceState
						.getString("imagepath");
				Common.hashmap_items_one = (ArrayList<HashMap<String, String>>) savedInstanceState
						.getSerializable("itemsone");
				Common.hashmap_items_two = (ArrayList<HashMap<String, String>>) savedInstanceState
						.getSerializable("itemstwo");
				Common.hashmap_items_three = (ArrayList<HashMap<String, String>>) savedInstanceState
						.getSerializable("itemsthree");
				Common.hashmap_sds = (ArrayList<HashMap<String, String>>) savedInstanceState
						.getSerializable("sdl");
				/** UNIT FACTOR **/
				Common.screendesity = savedInstanceState
						.getInt("screendensity");

				Common.CommonUrl = savedInstanceState.getString("url");

				Common.hashmap_reasons=(ArrayList<HashMap<String, String>>) savedInstanceState.getSerializable("hashmap_reasons");
				Common.unsucessfulreasons=(ArrayList<HashMap<String, String>>) savedInstanceState.getSerializable("unsucessfulreasons");
				// The same list is saved under both "itemsthree" and "hashmap_items_three". This
				// later read is the value that stays.
				Common.hashmap_items_three=(ArrayList<HashMap<String, String>>) savedInstanceState.getSerializable("hashmap_items_three");
				Common.custreason=savedInstanceState.getStringArrayList("custreason");
				Common.techreason=savedInstanceState.getStringArrayList("techreason");
				Common.techfeedback=savedInstanceState.getStringArrayList("techfeedback");
			}

			/** Layout Settings **/
			setContentView(R.layout.custmoerdetails);
			sdlphoto = (Button) findViewById(R.id.takesdlphoto);
			sdlphoto.setOnClickListener(this);

			/** Intent **/
			Bundle bundle_job = getIntent().getExtras();
			// The position extra arrives as a string. A missing or non-numeric value throws, and
			// the outer catch then shows an error dialog.
			position = Integer.parseInt(bundle_job.getString("position"));
			transno = bundle_job.getString("transno");

			/** Buttons **/
			skip = (Button) findViewById(R.id.skip);
			skip.setOnClickListener(this);

			start = (Button) findViewById(R.id.start);
			hold = (Button) findViewById(R.id.putonhold);
			unsuccessful = (Button) findViewById(R.id.unsucessful);

			progress = new ProgressDialog(this);
			
			// Corrects position by transno before putflagwork reads the job's status.
			findvalueposition();
			putflagwork();

			/** LOCATION **/
			locationManager = (LocationManager) CustmerDetails.this
					.getSystemService(Context.LOCATION_SERVICE);
			Criteria criteria = new Criteria();
			provider = locationManager.getBestProvider(criteria, false);
			// The Finish_Activity result closes this screen only when Common.finish has become 0,
			// so each opening starts it at 1.
			Common.finish = 1;
			start.setOnClickListener(this);
			hold.setOnClickListener(this);
			unsuccessful.setOnClickListener(this);
			// Map setup failures, such as unparsable "lat" or "lon" text, are only printed, and
			// the rest of the screen is still filled in.
			try {
				/** Start Map **/
				googleMap = ((SupportMapFragment) getSupportFragmentManager()
						.findFragmentById(R.id.map)).getMap();
				LatLng p = new LatLng(Double.parseDouble(Common.hashmap_joblist
						.get(position).get("lat")), Double
						.parseDouble(Common.hashmap_joblist.get(position)
								.get("lon")));
				MarkerOptions markerOptions = new MarkerOptions().position(p)
						.title("Destination");
				MarkerOptions markerOptions1 = new MarkerOptions().position(p)
						.title("Destination");
				// Each call replaces the previous map type, so the terrain type is the one that
				// shows.
				googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
				googleMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
				googleMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
				googleMap.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
				googleMap
						.moveCamera(CameraUpdateFactory.newLatLng(p));
				googleMap.animateCamera(CameraUpdateFactory.zoomTo(15));
				googleMap.setMyLocationEnabled(true);
				markerOptions.icon(BitmapDescriptorFactory
						.defaultMarker(BitmapDescriptorFactory.HUE_RED));
				markerOptions1.icon(BitmapDescriptorFactory.defaultMarker(120));
				// adding marker
				googleMap.addMarker(markerOptions);
			} catch (Exception e) {
				System.out.println(e);
			}
			TextView orderno = (TextView) findViewById(R.id.orederno);
			TextView custname = (TextView) findViewById(R.id.custname);
			contactno1 = (TextView) findViewById(R.id.contactno1);
			TextView contactno2 = (TextView) findViewById(R.id.contactno2);
			TextView odbno = (TextView) findViewById(R.id.odbno);
			TextView deviceissued = (TextView) findViewById(R.id.deviceissued);
			installation_type = (Spinner)findViewById(R.id.installationtype);
			TextView cpeserial = (TextView) findViewById(R.id.cpeserial);
			TextView subscribtion = (TextView) findViewById(R.id.subscribtion);
			TextView service = (TextView) findViewById(R.id.service);
			TextView mainissue = (TextView) findViewById(R.id.mainissue);
			TextView actreact = (TextView) findViewById(R.id.actreact);
			LinearLayout hande = (LinearLayout) findViewById(R.id.hande);
			LinearLayout lay_actreact = (LinearLayout) findViewById(R.id.lay_actreact);
			ll_installation_type=(LinearLayout)findViewById(R.id.ll_installation_type);
			
			// Job fields hold the literal text "null" when empty. Those are replaced with the
			// resource's placeholder text.
			orderno.setText(Common.hashmap_joblist.get(position).get("orderno")
					.equals("null") ? getResources().getString(R.string.na)
					: Common.hashmap_joblist.get(position).get("orderno"));
			custname.setText(Common.hashmap_joblist.get(position).get(
					"customername"));
			contactno1
					.setText(Common.hashmap_joblist.get(position)
							.get("mobileno1").equals("null") ? getResources()
							.getString(R.string.empty)
							: Common.hashmap_joblist.get(position).get(
									"mobileno1"));
			contactno1.setOnClickListener(this);
			contactno2
					.setText(Common.hashmap_joblist.get(position)
							.get("mobileno2").equals("null") ? getResources()
							.getString(R.string.empty)
							: Common.hashmap_joblist.get(position).get(
									"mobileno2"));

			/*************** ODBNo *********************/
			odbno
					.setText(Common.hashmap_joblist.get(position).get("odbno")
							.equals("null") ? getResources()
							.getString(R.string.empty)
							: Common.hashmap_joblist.get(position).get("odbno"));

			// Maintenance jobs show the act/react row and hide the installation type row. All
			// other jobs do the opposite.
			if(Common.hashmap_joblist.get(position).get("transtype").equals("00003")) {
			
				
				actreact.setText(getResources().getString(R.string.maintenance));
				
				
				lay_actreact.setVisibility(View.VISIBLE);
				ll_installation_type.setVisibility(View.GONE);
			}
			else {
				lay_actreact.setVisibility(View.GONE);
				actreact.setText("");
				ll_installation_type.setVisibility(View.VISIBLE);
			
				
			}

			cpeserial
					.setText(Common.hashmap_joblist.get(position)
							.get("cpeserial").equals("null") ? getResources()
							.getString(R.string.empty)
							: Common.hashmap_joblist.get(position).get(
									"cpeserial"));
			subscribtion.setText(Common.hashmap_joblist.get(position)
					.get("subs").equals("null") ? getResources().getString(
							R.string.na) : Common.hashmap_joblist.get(position)
					.get("subs"));
			service.setText(Common.hashmap_joblist.get(position).get("service")
					.equals("null") ? getResources().getString(R.string.na)
					: Common.hashmap_joblist.get(position).get("service"));
			Animation anim = AnimationUtils.loadAnimation(
					CustmerDetails.this.getApplicationContext(), R.anim.blink);
			// When the user's skipdevice value is "N", the job's own device name is shown, or the
			// ndi text if no device was issued. Otherwise a fixed label is shown.
			if (Common.hashmap_userdetails.get("skipdevice").equals("N")) {
				if (Common.hashmap_joblist.get(position).get("issuedevice")
						.equals("N")) {
					deviceissued.setText(getResources().getString(R.string.ndi));
				} else {
					deviceissued
							.setText(Common.hashmap_joblist.get(position)
									.get("devicename"));
				}
			} else {
				deviceissued.setText("Device Issued");
			}

			// The device line blinks unless it shows the ndi text.
			if (!deviceissued
					.getText()
					.toString()
					.equals(getResources().getString(
							R.string.ndi))) {
				deviceissued.startAnimation(anim);
			}
			setInstallation_type_spinner();
		} catch (Exception e) {
			Common.title = "Error Class";
			Common.message = e.toString();
			alertMessage();
		}
	}
	// The first loop looks up the job's acttype in the master list to get its priority and ID. The
	// second loop keeps every type whose PRIORITY is at least that value. For example, with a job
	// type of priority 2 and master priorities 1, 2 and 3, only the 2 and 3 entries are offered.
	// If the ID is not found, priority and acttype keep their earlier values.
	private void setInstallation_type_spinner(){
		installation_type_list=new ArrayList<String>();
		 hashmap_installation_type=new ArrayList<HashMap<String,String>>();
		for(int i=0;i<InstalationDetails.hashmap_master_installation_type.size();i++){
			if(InstalationDetails.hashmap_master_installation_type.get(i).get("ID").equals(Common.hashmap_joblist.get(position).get("acttype"))){
				priority=Integer.parseInt(InstalationDetails.hashmap_master_installation_type.get(i).get("PRIORITY"));
				acttype=InstalationDetails.hashmap_master_installation_type.get(i).get("ID");
				break;
			}
		}
		for(int i=0;i<InstalationDetails.hashmap_master_installation_type.size();i++){
			if(Integer.parseInt(InstalationDetails.hashmap_master_installation_type.get(i).get("PRIORITY"))>= priority){
				hashmap_installation_type.add(InstalationDetails.hashmap_master_installation_type.get(i));
				// Arabic locales show TITLE_A; every other language shows TITLE_E.
				if (Locale.getDefault().getLanguage().equals("ar")) {
					installation_type_list.add(InstalationDetails.hashmap_master_installation_type.get(i).get("TITLE_A"));
				}else{
					installation_type_list.add(InstalationDetails.hashmap_master_installation_type.get(i).get("TITLE_E"));
				}
			}
		}
		installation_type.setEnabled(true);
		// Maintenance jobs see the list but cannot change the type.
		if(Common.hashmap_joblist.get(position).get("transtype").equals("00003")) {
			installation_type.setEnabled(false);
		}
		installation_type_adapter=new ArrayAdapter<String>(CustmerDetails.this, android.R.layout.simple_spinner_item, installation_type_list);
		installation_type_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		installation_type.setAdapter(installation_type_adapter);
		
		installation_type.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int pos,
					long id) {
				// Every list entry already passed the priority filter, so any selection updates
				// acttype.
				if(Integer.parseInt(hashmap_installation_type.get(pos).get("PRIORITY"))>= priority){
					acttype=hashmap_installation_type.get(pos).get("ID");
				}
				
			}
			
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
			
			
		});
		
	}
	// Maps the job's status letter to flag_work and the button's look: T to 4, S to 5, C to 6, P
	// to 7 (which also shows the SDL photo button), and O to 9. Any other letter leaves flag_work
	// at 0.
	private void putflagwork() {
		if (Common.hashmap_joblist.get(position).get("status").equals("T")) {// Planed
			start.setText(getResources().getString(R.string.start));
			flag_work = 4;
		} else if (Common.hashmap_joblist.get(position).get("status").equals("S")) {// Start
			start.setText(getResources().getString(R.string.atc));
			start.setBackgroundColor(Color.parseColor("#FCFC64"));
			flag_work = 5;
		} else if (Common.hashmap_joblist.get(position).get("status").equals("C")) {
			start.setText(getResources().getString(R.string.progress));
			start.setBackgroundColor(Color.parseColor("#89FF5A"));
			flag_work = 6;
		} else if (Common.hashmap_joblist.get(position).get("status").equals("P")) {
			sdlphoto.setVisibility(View.VISIBLE);
			start.setText(getResources().getString(R.string.finish));
			start.setBackgroundColor(Color.RED);
			flag_work = 7;
			Common.hashmap_joblist.get(position).get("transtype").equals("00003");
		} else if (Common.hashmap_joblist.get(position).get("status").equals("O")) {
			start.setText(getResources().getString(R.string.resume));
			start.setBackgroundColor(Color.RED);
			flag_work = 9;
		}
	}

	// Shows a long toast with the app's toast layout, then closes the screen. It is used where the
	// job cannot continue, such as job not found or a denied camera permission.
	private void toast(String mes) {
		Toast toast = new Toast(CustmerDetails.this);
		toast.setDuration(Toast.LENGTH_LONG);
		LayoutInflater inflate = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View theview = inflate.inflate(R.layout.toast, null);
		TextView tv = (TextView) theview.findViewById(R.id.toast);
		tv.setText(mes);
		toast.setView(theview);
		toast.show();
		finish();
	}

	// Same toast, but the screen stays open.
	private void toastnotFinish(String mes) {
		Toast toast = new Toast(CustmerDetails.this);
		toast.setDuration(Toast.LENGTH_LONG);
		LayoutInflater inflate = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View theview = inflate.inflate(R.layout.toast, null);
		TextView tv = (TextView) theview.findViewById(R.id.toast);
		tv.setText(mes);
		toast.setView(theview);
		toast.show();
	}

	private void toastImage(String mes) {
		Toast toast = new Toast(CustmerDetails.this);
		toast.setDuration(Toast.LENGTH_LONG);
		LayoutInflater inflate = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View theview = inflate.inflate(R.layout.toast, null);
		TextView tv = (TextView) theview.findViewById(R.id.toast);
		tv.setText(mes);
		toast.setView(theview);
		toast.show();
	}

	// Opens the camera only when both camera and storage permissions are granted. The photo is
	// written to JobFinish/filename under Common.image_commonpath, creating the folder if needed.
	// reqcode picks the onActivityResult branch that handles the photo. Without permission, the
	// toast closes this screen and the app's settings page opens.
	protected void callcameraIntent(String filename, int reqcode) {
		if (ContextCompat.checkSelfPermission(
						this.getApplicationContext(),
						Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
				&& ContextCompat.checkSelfPermission(
						this.getApplicationContext(),
						Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
			Intent cameraIntent = new Intent(
					MediaStore.ACTION_IMAGE_CAPTURE);
			File image = new File(Common.image_commonpath + "JobFinish/"
					+ filename);
			File direct = new File(Common.image_commonpath + "JobFinish");
			if (!direct.exists()) {
				direct.mkdirs();
			}

			Uri uriSavedImage = Build.VERSION.SDK_INT > Build.VERSION_CODES.M ?
					FileProvider.getUriForFile(
							getApplicationContext(),
							getApplicationContext().getPackageName() + ".fileprovider",
							image) : Uri.fromFile(image);


			cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, uriSavedImage);
			startActivityForResult(cameraIntent, reqcode);
		} else {
			toast(getResources().getString(
					R.string.tosendmediaallow));
			Intent intent = new Intent(
					Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
			Uri uri = Uri.fromParts("package", this.getApplicationContext().getPackageName(), null);
			intent.setData(uri);
			startActivity(intent);
		}
	}

	// The argument is only a label for the title and message. The positive button opens the system
	// location settings.
	public void showSettingsAlert(String provider) {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
		alertDialog.setTitle(provider + " "
				+ getResources().getString(R.string.settings));

		alertDialog
				.setMessage(provider
						+ " "
						+ getResources().getString(R.string.gts));

		alertDialog.setPositiveButton(
				getResources().getString(R.string.settings),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(
								Settings.ACTION_LOCATION_SOURCE_SETTINGS);
						startActivity(intent);
					}
				});

		alertDialog.setNegativeButton(
				getResources().getString(R.string.cancel),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});

		alertDialog.show();
	}

	// Unsuccessful flow. Yes goes to redirectunsucessful, which asks for a photo if none is stored
	// yet. No goes straight to a reason screen with USCode: CustomerReason for maintenance jobs,
	// Unsuccessful for the rest.
	public void openCamera() {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);

		alertDialog.setTitle("Open Camera");

		alertDialog.setMessage("Want to take picture click yes or No?");

		alertDialog.setPositiveButton(
				getResources().getString(R.string.yes),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

						redirectunsucessful();
					}
				});

		alertDialog.setNegativeButton(
				getResources().getString(R.string.no),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Common.issusesReason = "";
						if(findvalueposition()){
						if (Common.hashmap_joblist.get(position).get(
								"transtype").equals("00003")) { // maintenance
							progressbar();
							Intent i = new Intent(CustmerDetails.this,
									CustomerReason.class);
							i.putExtra("transno", transno);
							startActivityForResult(i, USCode);

						} else {
							Intent i = new Intent(CustmerDetails.this,
									Unsuccessful.class);
							startActivityForResult(i, USCode);
						}}
					}
				});
		alertDialog.show();
	}

	// Builds userid_transno_seconds plus the suffix. For example, user "u1", transno "42", 1000
	// seconds and "_sdl.png" give "u1_42_1000_sdl.png". A missing userid becomes the text "null"
	// through string concatenation.
	protected String createfilename(String string) {
		Long tsLong = System.currentTimeMillis() / 1000;
		SharedPreferences sharedpreferences = this.getApplicationContext()
				.getSharedPreferences("spuerconmeezaurl", Context.MODE_PRIVATE);
		String userid = sharedpreferences.getString("userid", null);
		String ts = tsLong.toString();
		String filename = userid + "_" + transno + "_" + ts + string;
		return filename;
	}

	// Sets the button and flag_work back to the state named by lstatus and writes that status back
	// through updateprestatus. For example, lstatus "S" gives flag_work 5 and status "S". Any
	// other letter leaves everything unchanged.
	public void prevstatus() {
		if (Common.hashmap_joblist.get(position).get("lstatus").equals("T")) {// Planned
			start.setBackgroundColor(Color.parseColor("#C4F9FE"));
			start.setText("Start");
			flag_work = 4;
			updateprestatus(4);
		} else if (Common.hashmap_joblist.get(position).get("lstatus").equals("S")) {// Start
			start.setText(getResources().getString(R.string.atc));
			start.setBackgroundColor(Color.parseColor("#FCFC64"));
			flag_work = 5;
			updateprestatus(5);
		} else if (Common.hashmap_joblist.get(position).get("lstatus").equals("C")) {
			start.setText(getResources().getString(R.string.progress));
			start.setBackgroundColor(Color.parseColor("#89FF5A"));
			flag_work = 6;
			updateprestatus(6);
		} else if (Common.hashmap_joblist.get(position).get("lstatus").equals("P")) {
			sdlphoto.setVisibility(View.VISIBLE);
			start.setText(getResources().getString(R.string.finish));
			start.setBackgroundColor(Color.RED);
			flag_work = 7;
			updateprestatus(7);
			Common.hashmap_joblist.get(position).get("transtype").equals("00003");
		}
	}

	// Stores in lstatus the status that belongs to a flag_work value (4 to T, 5 to S, 6 to C, 7 to
	// P), so a later resume can return to it.
	protected void updateprevlaststatus(int flag) {
		switch (flag) {
		case 4:
			Common.hashmap_joblist.get(position).put("lstatus", "T");
			break;
		case 5:
			Common.hashmap_joblist.get(position).put("lstatus", "S");
			break;
		case 6:
			Common.hashmap_joblist.get(position).put("lstatus", "C");
			break;
		case 7:
			Common.hashmap_joblist.get(position).put("lstatus", "P");
			break;
		}
		// When the job list screen has no adapter, MainActivity is opened instead of refreshing
		// the list.
		if(JobListFragment.adapter==null){
			revoke();
		}else{
		JobListFragment.adapter.notifyDataSetChanged();}
	}

	// Stores in lstatus the status one step ahead of the given flag_work value: 4 gives S and 7
	// gives F.
	protected void updatelaststatus(int flag) {
		switch (flag) {
		case 4:
			Common.hashmap_joblist.get(position).put("lstatus", "S");
			break;
		case 5:
			Common.hashmap_joblist.get(position).put("lstatus", "C");
			break;
		case 6:
			Common.hashmap_joblist.get(position).put("lstatus", "P");
			break;
		case 7:
			Common.hashmap_joblist.get(position).put("lstatus", "F");
			break;
		}if(JobListFragment.adapter==null){
			revoke();
		}else{
		JobListFragment.adapter.notifyDataSetChanged();}
	}

	// Writes the status reached after the given step: 4 gives S, 5 gives C, 6 gives P, 7 gives F,
	// and 8 gives O. Other values change nothing but still refresh the list.
	protected void updatestatus(int flag) {
		switch (flag) {
		case 4:
			Common.hashmap_joblist.get(position).put("status", "S");
			break;
		case 5:
			Common.hashmap_joblist.get(position).put("status", "C");
			break;
		case 6:
			Common.hashmap_joblist.get(position).put("status", "P");
			break;
		case 7:
			Common.hashmap_joblist.get(position).put("status", "F");
			break;
		case 8:
			Common.hashmap_joblist.get(position).put("status", "O");
			break;
		}if(JobListFragment.adapter==null){
			revoke();
		}else{
		JobListFragment.adapter.notifyDataSetChanged();}
	}

	// Writes the status that belongs to the given flag_work value itself: 4 gives T, up to 7
	// giving P.
	protected void updateprestatus(int flag) {
		switch (flag) {
		case 4:
			Common.hashmap_joblist.get(position).put("status", "T");
			break;
		case 5:
			Common.hashmap_joblist.get(position).put("status", "S");
			break;
		case 6:
			Common.hashmap_joblist.get(position).put("status", "C");
			break;
		case 7:
			Common.hashmap_joblist.get(position).put("status", "P");
			break;
		}if(JobListFragment.adapter==null){
			revoke();
		}else{
		JobListFragment.adapter.notifyDataSetChanged();}
	}

	@Override
	public void onActivityResult(int requestCode, int resultcode, Intent data) {
		Bundle bundle;
		switch (requestCode) {
		// Continues only when the reason screen left a non-empty Common.issusesReason. The stored
		// image row is split on '~' to count paths: exactly one means only the photo exists, so
		// the signature comes next. For example, "p.png" gives 1 and leads to the signature, while
		// "p.png~s.jpeg@r" gives 2 and leads to ItemList. With no row the count stays -1.
		case Finish_CustomerActivity:
			if ((Common.issusesReason != null && Common.issusesReason
					.length() > 0)) {
				DBHelper dbhelper = new DBHelper(CustmerDetails.this);
				Cursor cursor = dbhelper
						.getImageData(Common.hashmap_joblist.get(
								position).get("transno"));
				int imagecount = -1;
				if (cursor.getCount() > 0) {
					cursor.moveToFirst();
					imagecount = cursor.getString(cursor
							.getColumnIndex("imagepath")).split("\\~").length;
				}
				cursor.close();
				// only the photo is stored so far, so ask for the signature next
				if (imagecount == 1) {
					signame=createfilename("_signature.jpeg");
					Intent intent = new Intent(
							CustmerDetails.this,
							Signature.class);
					intent.putExtra("visible", true);
					Common.image_signature = new File(
							Common.image_commonpath + "JobFinish/",
							signame);
					startActivityForResult(intent,
							SIGNATURE_ACTIVITY);
				} else {
					progressbar();
					Intent i = new Intent(CustmerDetails.this,
							ItemList.class);
					i.putExtra("enable", false);
					i.putExtra("transno", transno);
					i.putExtra("remarks", "");
					i.putExtra("acttype", acttype);
					startActivityForResult(i, Finish_Activity);
				}
			} else {
				toastnotFinish(getResources().getString(
						R.string.pscr));
			}
			start.setEnabled(true);
			break;
		// Closes the screen and removes the job only when Common.finish has been set to 0 by then.
		case (Finish_Activity):
			if (Common.finish == 0) {
				if(findvalueposition()){
				Common.hashmap_joblist.remove(position);}
				if(JobListFragment.adapter==null){
					revoke();
				}else{
				JobListFragment.adapter.notifyDataSetChanged();}
				finish();
			}
			start.setEnabled(true);
			break;
		// A result code of -1 is RESULT_OK. A size of 0 KB means the file is missing or under 1024
		// bytes, so the photo is retaken with the same name.
		case 111:
			if (requestCode == 111 && resultcode == -1) {
				File image = new File(Common.image_commonpath + "JobFinish/"
						+ filename);
				long a = Integer.parseInt(String.valueOf(image.length() / 1024));
				if (a > 0) {
					// The path row is stored before compressing. The file is overwritten in place,
					// so the stored path stays valid.
					insertimagedata();
					// shrink the photo until it is at most 300 KB
					boolean flag = true;
					while (flag) {
						long b = image.length() / 1024;
						if (b > 300) {
							long before = image.length();
							compressimage(image);
							flag = image.length() < before;
						} else {
							flag = false;
						}
					}
					// After the finish photo, maintenance jobs pick a reason first, and the other
					// jobs go directly to ItemList.
					if (Common.hashmap_joblist.get(position).get("transtype")
							.equals("00003")) { // maintenance
						progressbar();
						Intent i = new Intent(CustmerDetails.this,
								CustomerReason.class);
						i.putExtra("transno", transno);
						startActivityForResult(i, Finish_CustomerActivity);

					} else {
						progressbar();
						this.flag = 0;
						Intent i = new Intent(CustmerDetails.this,
								ItemList.class);
						i.putExtra("enable", false);
						i.putExtra("transno", transno);
						i.putExtra("remarks", "");
						i.putExtra("acttype", acttype);
						startActivityForResult(i, Finish_Activity);
					}
				} else {
					toastnotFinish(getResources().getString(
							R.string.prp));
					callcameraIntent(filename, 111);

				}
			} else {
				start.setEnabled(true);
			}
			break;
		// Skip proceeds only if the reason screen filled Common.issusesReason. onClick sets it to
		// null beforehand, so a cancelled reason screen does nothing.
		case Finish_Skip:
			if ((Common.issusesReason != null && Common.issusesReason.length() > 0)) {
				new updateskip().execute("");
			}
			break;
		// The signature screen returns status "done" along with remarks, solve and face values.
		// These are joined as remarks_solve_face and stored next to the signature path before
		// ItemList opens.
		case SIGNATURE_ACTIVITY:
			
			if (resultcode == RESULT_OK) {
				bundle = data.getExtras();
				String status = bundle.getString("status");
				if (status.equalsIgnoreCase("done")) {
					String remarks=bundle.getString("remarks");
					String face=bundle.getString("face");
					String solve=bundle.getString("solve");
					toastnotFinish(getResources().getString(R.string.scs));
					// An empty signature file shows the prs message and the flow stops here.
					if(Common.image_signature.length()>0){
					int file_size = Integer.parseInt(String.valueOf(Common.image_signature
							.length() / 1024));
					if (file_size > 0) {
						boolean flag = true;
						// Same shrink loop as for photos, but with a 200 KB limit.
						while (flag) {
							long a = Common.image_signature.length() / 1024;
							if (a > 200) {
								long before = Common.image_signature.length();
								compressimage(Common.image_signature);
								flag = Common.image_signature.length() < before;
							} else {
								flag = false;
							}
						}
						
						appendsignature(remarks+"_"+solve+"_"+face);
						
						progressbar();
						Intent i = new Intent(CustmerDetails.this,
								ItemList.class);
						i.putExtra("enable", false);
						i.putExtra("transno", transno);
						i.putExtra("remarks", remarks);
						i.putExtra("acttype", acttype);
						startActivityForResult(i, Finish_Activity);
					}}else{
						toastnotFinish(getResources().getString(R.string.prs));
					}
					
				}
			}
			break;
		// Photo from the SDL photo button. Once it is stored, the button hides.
		case 222:
			if (requestCode == 222 && resultcode == -1) {
				File image = new File(Common.image_commonpath + "JobFinish/"
						+ filename);
				long a = Integer.parseInt(String.valueOf(image.length() / 1024));
				if (a > 0) {
					insertimagedata();
					boolean flag = true;
					while (flag) {
						long b = image.length() / 1024;
						if (b > 300) {
							long before = image.length();
							compressimage(image);
							flag = image.length() < before;
						} else {
							flag = false;
						}
					}
					sdlphoto.setVisibility(View.GONE);
				} else {
					toastImage(getResources().getString(
							R.string.prp));
					callcameraIntent(filename, 222);
				}
			}
			break;
		// Photo taken for a hold. The current state is saved in prev_flag, then the flow opens the
		// reason screen for maintenance jobs or the reschedule date picker for the others.
		case 333:
			if (requestCode == 333 && resultcode == -1) {
				File image = new File(Common.image_commonpath + "JobFinish/"
						+ filename);
				long a = Integer.parseInt(String.valueOf(image.length() / 1024));
				if (a > 0) {
					insertimagedata();
					boolean flag = true;
					while (flag) {
						long b = image.length() / 1024;
						if (b > 300) {
							long before = image.length();
							compressimage(image);
							flag = image.length() < before;
						} else {
							flag = false;
						}
					}

					prev_flag = flag_work;
					Common.issusesReason = "";
					if (findvalueposition()) {
						if (Common.hashmap_joblist.get(position).get("transtype").equals("00003")) { // maintenance
							progressbar();
							Intent i = new Intent(CustmerDetails.this,
									CustomerReason.class);
							i.putExtra("transno", transno);
							startActivityForResult(i, ReqCode);

						} else {
							showDatePicker();
						}
					}
				} else {
					toastImage(getResources().getString(
							R.string.prp));
					callcameraIntent(filename, 333);
				}
			}
			break;
		// Photo taken for an unsuccessful report, followed by the matching reason screen with
		// USCode.
		case 444:
			if (requestCode == 444
					&& resultcode == RESULT_OK) {
				File image = new File(Common.image_commonpath + "JobFinish/"
						+ filename);
				long a = Integer.parseInt(String.valueOf(image.length() / 1024));
				if (a > 0) {
					insertimagedata();
					boolean flag = true;
					while (flag) {
						long b = image.length() / 1024;
						if (b > 300) {
							long before = image.length();
							compressimage(image);
							flag = image.length() < before;
						} else {
							flag = false;
						}
					}
					Common.issusesReason = "";
					if(findvalueposition()){
					if (Common.hashmap_joblist.get(position).get("transtype")
							.equals("00003")) { // maintenance
						progressbar();
						Intent i = new Intent(CustmerDetails.this,
								CustomerReason.class);
						i.putExtra("transno", transno);
						startActivityForResult(i, USCode);

					} else {

						Intent i = new Intent(CustmerDetails.this,
								Unsuccessful.class);
						startActivityForResult(i, USCode);
					}}
				} else {
					toastImage(getResources().getString(
							R.string.prp));
					callcameraIntent(filename, 444);
				}
			}
			break;
		// The hold reason has returned. Either reason field being non-empty is enough. flag_work 8
		// is set before the send, and it falls back to prev_flag when no location is available.
		case ReqCode:
			if (Common.issusesReason.length() > 0 || JobListFragment.scohReason.length() > 0) {
				flag_work = 8;
				Location location1 = CommonL.getLocation(CustmerDetails.this);
				if (location1 != null) {

			            latitude = location1.getLatitude();
			            longitude = location1.getLongitude();
			            new getLatLong().execute(String.valueOf(latitude),String.valueOf(longitude));
			           

				} else {
					showSettingsAlert(getResources().getString(
							R.string.network));
					flag_work = prev_flag;
				}

			}
			break;
		// The unsuccessful reason has returned. flag_work 10 tells the server this is an
		// unsuccessful report, and it is also the value the handler acts on after success.
		case USCode:
			if (Common.issusesReason.length() > 0 || JobListFragment.scohReason.length() > 0) {
				flag_work = 10;
				Location location = CommonL.getLocation(CustmerDetails.this);
				if (location != null) {

			            latitude = location.getLatitude();
			            longitude = location.getLongitude();
			            new getLatLong().execute(String.valueOf(latitude),String.valueOf(longitude));
			          

				} else {
					showSettingsAlert(getResources().getString(
							R.string.network));
				}
			}
			break;
		}
	}
	
	// Stores the photo path for transno. On failure it calls itself again until the insert
	// succeeds, and each retry's wait toast appears after that retry returns.
	private void insertimagedata(){
		boolean success=dbh.insertJobFinishData(transno, Common.image_commonpath + "JobFinish/"+ filename);
		if(success){
			toastImage(getResources().getString(R.string.dsl));
			
		}else{
			insertimagedata();
			toastImage(getResources().getString(R.string.pleasewait));
		}
	}
	// Reads the first image row's path and id, then appends "~" and the signature path, followed
	// by "@" and the remarks when they are given. For example, "p.png" with "s.jpeg" and "r_y_x"
	// becomes "p.png~s.jpeg@r_y_x". Nothing happens when no row exists (id stays -1). A failed
	// update is retried by calling itself.
	private void appendsignature(String remarks){
		DBHelper db=new DBHelper(CustmerDetails.this);
		
		Cursor cursor = db.getImageData(transno);
		
		String imagepath2 = "";
		int id = -1;
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			imagepath2 =cursor.getString(cursor.getColumnIndex("imagepath"));
			id =cursor.getInt(cursor.getColumnIndex("id"));
		}
		cursor.close();
		if (id != -1) {
			
			if(remarks!=null&& remarks.length()>0){
				imagepath2=imagepath2+"~"+Common.image_signature.toString()+"@"+remarks;
			}else{
				imagepath2=imagepath2+"~"+Common.image_signature.toString();
			}
			
			boolean success=db.updateJobFinishData(id,imagepath2);
			if(success){
				toastImage(getResources().getString(R.string.dsl));
				
			}else{
				appendsignature(remarks);
				toastImage(getResources().getString(R.string.pleasewait));
				
			}	}
		
	}

	// Decodes the file with a sample size of 3 to cut its pixel size, then overwrites the same
	// file as a JPEG at quality 60. Errors are printed and the loop in the caller decides whether
	// to stop.
	public void compressimage(File image2) {
		try {
			Uri uri = Uri.fromFile(image2);
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inSampleSize = 3;
			InputStream in = getContentResolver().openInputStream(uri);
			Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
			in.close();
			FileOutputStream out = new FileOutputStream(image2);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 60, out);
			out.close();
			bitmap.recycle();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// The dialog's message view exists only after show(), so the text size and style are set
	// afterwards.
	public void alertMessage() {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
		// Setting Dialog Title
		alertDialog.setTitle(Common.title);
		// Setting Dialog Message
		alertDialog.setMessage(Common.message);
		alertDialog.setCancelable(true);

		// Showing Alert Message
		AlertDialog alert = alertDialog.create();

		alert.show();
		TextView messageText = (TextView) alert.findViewById(android.R.id.message);
		messageText.setTextSize(15);
		messageText.setTypeface(null, Typeface.BOLD_ITALIC);

	
	}

	// Shows the shared non-cancelable spinner dialog. Task onPostExecute methods dismiss it.
	public void progress() {
		progress.setMessage(getResources().getString(
				R.string.pleasewait));
		progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progress.setIndeterminate(true);
		progress.setCancelable(false);
		progress.setProgress(0);

		progress.show();
	}

	// Clearing the static dialog makes running tasks skip their dismiss call once this screen has
	// closed.
	@Override
	public void onBackPressed() {
		progress = null;
		finish();
	}

	// Linear search of the shared list for transno. On a match, position is set to that index and
	// true is returned. Otherwise position keeps its old value and false is returned.
	private boolean findvalueposition() {
		boolean flag = false;
		int count = 0;
		for (HashMap<String, String> hashmap : Common.hashmap_joblist) {
			if (hashmap.get("transno").equals(transno)) {
				position = count;
				flag = true;
				break;
			} else {
				count++;
				System.out.println(count);
			}
		}
		return flag;
	}

	// Reverse-geocodes the latitude and longitude fields in English into techarea, then starts the
	// status update. The progress dialog opened here stays up until updatestatus dismisses it.
	private class getLatLong extends AsyncTask<String, Integer, String> {
		@Override
		protected void onPreExecute() {
			progress();
			super.onPreExecute();
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected String doInBackground(String... params) {
			
				Geocoder geocoder;
				List<Address> addresses = null;
	            geocoder = new Geocoder(getApplicationContext(), Locale.ENGLISH);

	            // The number of parameters sets only the number of attempts. The two coordinate
	            // strings allow up to two tries, and a successful lookup moves i past the end to
	            // stop.
	            for(int i=0;i<params.length;i++){
	            try {
	                addresses = geocoder.getFromLocation(latitude, longitude, 1);
	                // Reset before each try, so a failed lookup sends an empty area. A result
	                // gives "SubLocality,Locality", or whichever of the two is present.
	                techarea="";
	                if(addresses!=null&& addresses.size()>0){
	                	i=params.length+1;
	                	if(addresses.get(0).getSubLocality()!=null){
		                	techarea=addresses.get(0).getSubLocality();
		                	}
		                	if(addresses.get(0).getLocality()!=null){
		                		if(techarea.length()>0){
		                			techarea=techarea+","+addresses.get(0).getLocality();
		                		}else{
		                			techarea=addresses.get(0).getLocality();
		                		}
		                	
		                	}
	                }
	                
	                
	            } catch (IOException e) {
	            	System.out.println(e);
	            }}
			// The same string is always returned, so onPostExecute always starts updatestatus.
			return "sucess";
		}

		@Override
		protected void onPostExecute(final String success) {

			if (success.equals("sucess")) {
				new updatestatus(getApplicationContext()).execute("");
				
			} else if (success.equals("error")) {
				handler.sendEmptyMessage(3);
			}
		}

	}

	@SuppressLint("MissingPermission")
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Dials the first contact number, but returns without action unless the call permission is
		// granted.
		case R.id.contactno1:
			if (contactno1.getText().toString().length() > 0) {
				Intent callIntent = new Intent(Intent.ACTION_CALL);
				callIntent.setData(Uri.parse("tel:"
						+ contactno1.getText().toString()));
				if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
					return;
				}
				startActivity(callIntent);
			}
			break;
		case R.id.putonhold:
			uflag=true;
			openCamera1();
			break;
		// The location is taken only if available; without it the last known coordinates stay.
		// Common.issusesReason is set to null so the Finish_Skip result can tell whether a reason
		// was chosen.
		case R.id.skip:
			Location location = CommonL.getLocation(CustmerDetails.this);
			if (location != null) {

		            latitude = location.getLatitude();
		            longitude = location.getLongitude();
		           
			}
			Common.issusesReason=null;
			progressbar();
			Intent i = new Intent(CustmerDetails.this,CustomerReason.class);
			i.putExtra("transno", transno);
			startActivityForResult(i, Finish_Skip);
			
			break;
		// Disabled at once so repeated taps cannot start a second request. The button is enabled
		// again by the task result or a failure. State 7 loads the item list to finish the job,
		// and every other state sends the next status.
		case R.id.start:
			uflag=false;
			start.setEnabled(false);
			if(findvalueposition()){
			if (flag_work == 7) {
				new itemlist(getApplicationContext()).execute("");
			} else {
				Common.issusesReason="";
				
				Location location2 = CommonL.getLocation(CustmerDetails.this);
				if (location2 != null) {

			            latitude = location2.getLatitude();
			            longitude = location2.getLongitude();
			            new getLatLong().execute(String.valueOf(latitude),String.valueOf(longitude));
			          

				} else {
					showSettingsAlert(getResources().getString(R.string.network));
					start.setEnabled(true);
				}
			}}else{
				toast(getResources().getString(R.string.jnf));
			}
			break;
		// Takes the SDL photo only if no image row exists yet for this job. Otherwise the button
		// is hidden.
		case R.id.takesdlphoto:
			Cursor cursor = dbh.getImageData(transno);
			if (cursor.getCount() == 0) {
				filename = createfilename("_sdl.png");
				if (filename.length() > 0) {
					callcameraIntent(filename, 222);
				}
			} else {
				sdlphoto.setVisibility(View.GONE);
				toastImage(getResources().getString(
						R.string.iat));
			}
			cursor.close();
			break;
		case R.id.unsucessful:
			uflag=true;
			openCamera();
			break;
		}
	}

	// Hold flow. Yes goes to redirectputonhold. No saves the state in prev_flag and opens
	// CustomerReason for maintenance jobs, or Hold for the others, both with ReqCode.
	private void openCamera1() {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);

		alertDialog.setTitle("Open Camera");

		alertDialog.setMessage("Want to take picture click yes or No?");

		alertDialog.setPositiveButton(
				getResources().getString(R.string.yes),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

						redirectputonhold();
					}
				});

		alertDialog.setNegativeButton(
				getResources().getString(R.string.no),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						prev_flag = flag_work;
						Common.issusesReason = "";
						if(findvalueposition()){
						if (Common.hashmap_joblist.get(position).get(
								"transtype").equals("00003")) { // maintenance
							progressbar();
							Intent i = new Intent(CustmerDetails.this,
									CustomerReason.class);
							i.putExtra("transno", transno);
							startActivityForResult(i, ReqCode);

						} else {
							Intent i = new Intent(CustmerDetails.this,
									Hold.class);
							startActivityForResult(i, ReqCode);
						}}
					}
				});
		alertDialog.show();
	}

	// With no stored photo, the hold photo is taken first (request 333). Otherwise the state is
	// saved and the flow opens the reason screen for maintenance jobs or the date picker for the
	// others.
	protected void redirectputonhold() {
		Cursor cursor = dbh.getImageData(transno);
		if (cursor.getCount() == 0) {
			filename = createfilename("_sdl.png");
			if (filename.length() > 0) {
				callcameraIntent(filename, 333);
			}
		} else {
			prev_flag = flag_work;
			Common.issusesReason = "";
			if(findvalueposition()){
			if (Common.hashmap_joblist.get(position).get("transtype")
					.equals("00003")) { // maintenance
				progressbar();
				Intent i = new Intent(CustmerDetails.this,
						CustomerReason.class);
				i.putExtra("transno", transno);
				startActivityForResult(i, ReqCode);

			} else {
				showDatePicker();
			}}
		}
		cursor.close();

	}

	// With no stored photo, the unsuccessful photo is taken first (request 444). Otherwise the
	// reason screen opens directly with USCode.
	private void redirectunsucessful() {
			Cursor cursor1 = dbh.getImageData(transno);
			if (cursor1.getCount() == 0) {
				filename = createfilename("_sdl.png");
				if (filename.length() > 0) {
					callcameraIntent(filename, 444);
				}
			} else {
				Common.issusesReason = "";
				if(findvalueposition()){
				if (Common.hashmap_joblist.get(position).get(
						"transtype").equals("00003")) { // maintenance
					progressbar();
					Intent i = new Intent(CustmerDetails.this,
							CustomerReason.class);
					i.putExtra("transno", transno);
					startActivityForResult(i, USCode);
				} else {
					Intent i = new Intent(CustmerDetails.this,
							Unsuccessful.class);
					startActivityForResult(i, USCode);
				}}
			}
			cursor1.close();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
	// Opens the reschedule picker on today's date. Calendar.MONTH is zero-based, which matches
	// what the picker expects. The chain runs date, then time, then confirmation.
	private void showDatePicker(){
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

	// Passes the hour as 0 to 23 and the current minute, and sets ontime as the callback.
	private void showTimePicker(){
		TimePickerFragment time = new TimePickerFragment();
		Calendar calender = Calendar.getInstance();
		Bundle args = new Bundle();
		// The hour of the day (0–23) opens the 24-hour picker on the current time.
		args.putInt("hour", calender.get(Calendar.HOUR_OF_DAY));
		args.putInt("minute", calender.get(Calendar.MINUTE));
		time.setArguments(args);
		
		time.setCallBack(ontime);
		time.show(getFragmentManager(), "Time Picker");
	}
	
	// Converts the 24-hour value to 12-hour form: 0 becomes 12 AM, 12 becomes 12 PM, and 23
	// becomes 11 PM. Minutes are padded to two digits, so 14 and 5 give "2:05 PM". The
	// confirmation dialog then opens.
	TimePickerDialog.OnTimeSetListener ontime = new TimePickerDialog.OnTimeSetListener() {
		@Override
		public void onTimeSet(TimePicker view, int hourOfDay, int minutes) {
			System.out.println(hourOfDay+minutes);
			String min="";
			String state="AM";
			
			if(hourOfDay>11){
				state="PM";
			}
			if(hourOfDay>11){
				hourOfDay=hourOfDay-12;
				 if(hourOfDay==0){
					hourOfDay=12;
				}
			}else{
				if(hourOfDay==0){
						hourOfDay=12;
					}
			}
				min=String.valueOf(minutes).length()==1?"0"+String.valueOf(minutes):String.valueOf(minutes);
			utime=String.valueOf(hourOfDay)+":"+min+" "+state;
			confirmationdate_time();
		}
	};

	// The picker's month is zero-based, so 1 is added. Month and day are padded to two digits, so
	// month index 2 and day 7 give "03-07-" followed by the year. The time picker opens next.
	DatePickerDialog.OnDateSetListener ondate = new DatePickerDialog.OnDateSetListener() {

		@Override
		public void onDateSet(DatePicker view, int year, int month, int day) {
			String monthoftheyear = String.valueOf(month + 1);
			String dayoftheyear = String.valueOf(day);
			if (monthoftheyear.length() == 1) {
				monthoftheyear = "0" + monthoftheyear;
			}
			if (dayoftheyear.length() == 1) {
				dayoftheyear = "0" + dayoftheyear;
			}
			udate = monthoftheyear + "-" + dayoftheyear + "-" + year;
			showTimePicker();
		}
	};
	
	// Yes sends the hold with flag_work 8. When no location is available, it restores prev_flag
	// and clears the chosen date and time. No only closes the dialog.
	public void confirmationdate_time() {
		
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);

		alertDialog.setTitle(getResources().getString(
				R.string.resudle));
		String date = "Date :-" + udate;
		String time = "Time :-" + utime;
		alertDialog.setMessage(Html.fromHtml("<font color=#cc0029><b>" + date
				+ "</b><br />" + time));

		alertDialog.setPositiveButton(
				getResources().getString(R.string.yes),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						
						flag_work = 8;
						Location location1 = CommonL.getLocation(CustmerDetails.this);
						if (location1 != null) {

					            latitude = location1.getLatitude();
					            longitude = location1.getLongitude();
					            new getLatLong().execute(String.valueOf(latitude),String.valueOf(longitude));
					           
						}else{
							showSettingsAlert(getResources().getString(
									R.string.network));
							flag_work = prev_flag;
							utime="";
							udate="";
							dialog.cancel();
							
						}
						
					}
				});

		alertDialog.setNegativeButton(
				getResources().getString(R.string.no),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

						dialog.cancel();
					}
				});

		alertDialog.show();
	}

	/******************************************* ITEM LIST ***************************************************************************************/
	private class itemlist extends AsyncTask<String, Integer, String> {

		public itemlist(Context applicationContext) {
		}

		@Override
		protected void onPreExecute() {
			progress();
			super.onPreExecute();
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		/**
		 * Posts flag 0, the transaction number and the user's sales unit to the ItemList endpoint,
		 * with an empty signature argument. Items are split into two lists by ITEM_CAT "01" versus
		 * any other value. Maintenance jobs also load customer reasons, technician feedback and
		 * technician reasons. Success sends message 2, and every failure sends message 1.
		 */
		@Override
		protected String doInBackground(String... params) {
			String url = Deprycate.function("ItemList");
			XMLParser parser = new XMLParser();
			String xml;
			StringEntity entity;
			try {
				JSONObject object = new JSONObject();
				JSONObject object2 = new JSONObject();
				object.put("flag", 0);
				object2.put("transaction_no",
						Common.hashmap_joblist.get(position).get("transno"));
				object2.put("Sales_Unit", Common.hashmap_userdetails.get("unit"));
				object.put("data", object2);
				entity = new StringEntity(object.toString());
			} catch (Exception e) {
				return "NotFound";
			}
			xml = parser.getXmlFromUrl(url, entity, "");
			// null, "TimeOut", "NoInternet", "ServerError" and "common" are the parser's failure
			// results, and all of them lead to message 1.
			if (xml == null) {
				handler.sendEmptyMessage(1);
			} else if (xml.equals("TimeOut")) {
				handler.sendEmptyMessage(1);
			} else if (xml.equals("NoInternet")) {
				handler.sendEmptyMessage(1);
			} else if (xml.equals("ServerError")) {
				handler.sendEmptyMessage(1);
			} else if (xml.equals("common")) {
				handler.sendEmptyMessage(1);
			} else {
				try {
					JSONObject object1 = new JSONObject(xml);
					// error_code must be an Integer. Any other type throws, which is caught and
					// reported as a parse error.
					if ((Integer) object1.get("error_code") == 0) {
						JSONObject object2 = object1.getJSONObject("data");
						JSONArray array = object2.getJSONArray("Items");

						// The shared lists are cleared only when Items is non-empty, so an empty
						// result leaves the previous job's lists in place.
						if (array.length() > 0) {
							HashMap<String, String> hashmap = null;
							Common.hashmap_items_one.clear();
							Common.hashmap_items_two.clear();
							Common.hashmap_items_three.clear();
							Common.custreason.clear();
							Common.techfeedback.clear();
							Common.techreason.clear();
							Common.unsucessfulreasons.clear();
							Common.hashmap_reasons.clear();
							
							for (int i = 0; i < array.length(); i++) {
								hashmap = new HashMap<String, String>();
								JSONObject object3 = array.getJSONObject(i);
								hashmap.put("item",
										object3.getString("INV_ITEM"));
								hashmap.put("description",
										object3.getString("ITEM_DESC"));
								hashmap.put("limit",
										object3.getString("VALIDATE_QTY"));
								hashmap.put("qty",
										object3.getString("CURR_STOCK_QTY"));
								if (object3.getString("ITEM_CAT").equals("01")) {
									Common.hashmap_items_one.add(hashmap);
								} else {
									Common.hashmap_items_two.add(hashmap);
								}
							}
						}

						if (Common.hashmap_joblist.get(position).get("transtype")
								.equals("00003")) { // maintenance
							JSONArray array4 = object2
									.getJSONArray("CustomerResons");
							if (array4.length() > 0) {
								HashMap<String, String> hashmap4 = null;
								for (int i = 0; i < array4.length(); i++) {
									hashmap4 = new HashMap<String, String>();
									JSONObject object3 = array4
											.getJSONObject(i);
									hashmap4.put("id",object3.getString("ID"));
									hashmap4.put("desc",
											object3.getString("TITLE"));
									Common.custreason.add(object3
											.getString("TITLE"));
									Common.hashmap_items_three.add(hashmap4);
								}
							}
							JSONArray array1 = object2.getJSONArray("TechnicianFeedback");
							if (array1.length() > 0) {
								HashMap<String, String> hashmap1 = null;
								for (int i = 0; i < array1.length(); i++) {
									hashmap1 = new HashMap<String, String>();
									JSONObject object3 = array1.getJSONObject(i);
									hashmap1.put("id",
											object3.getString("ID"));
									hashmap1.put("desc",
											object3.getString("TITLE"));
									hashmap1.put("pid",
											object3.getString("PARENT_ID"));
									Common.unsucessfulreasons.add(hashmap1);
									Common.techfeedback.add(object3.getString("TITLE"));
								}
							}
							JSONArray array2 = object2
									.getJSONArray("TechnicianReson");
							if (array2.length() > 0) {
								HashMap<String, String> hashmap2 = null;
								for (int i = 0; i < array2.length(); i++) {
									hashmap2 = new HashMap<String, String>();
									JSONObject object3 = array2
											.getJSONObject(i);
									hashmap2.put("id",
											object3.getString("ID"));
									hashmap2.put("desc",
											object3.getString("TITLE"));
									Common.hashmap_reasons.add(hashmap2);
									Common.techreason.add(object3.getString(
											"TITLE"));
								}
							}
							
						}
						// Unlike the lists above, the serial list is always cleared and refilled.
						JSONArray array3 = object2.getJSONArray("SerialList");
						Common.hashmap_sds.clear();
						if (array3.length() > 0) {
							HashMap<String, String> hashmap3 = null;
							for (int i = 0; i < array3.length(); i++) {
								hashmap3 = new HashMap<String, String>();
								JSONObject object3 = array3.getJSONObject(i);
								hashmap3.put("id",
										object3.getString("MSTD_SERIAL_START"));
								Common.hashmap_sds.add(hashmap3);
							}
						}
						handler.sendEmptyMessage(2);
					} else {
						Common.title = "";
						Common.message = (String) object1.get("data");
						handler.sendEmptyMessage(1);
					}

				} catch (Exception e) {
					Common.title = "Parse Error";
					Common.message = "please inform to admin";
					handler.sendEmptyMessage(1);
					System.out.println(e);
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(String s) {
			// "NotFound" comes only from a failure while building the request. The toast then
			// closes the screen.
			if (s != null && s.equals("NotFound")) {
				if (progress != null) {
					progress.dismiss();
				}
				toast(getResources().getString(R.string.jnf));
			} else {
				if (progress != null) {
					progress.dismiss();
				}
			}
			super.onPostExecute(s);
		}
	}

	/****************************************** UPDATE STATUS METHOD **************************************************/
	private class updatestatus extends AsyncTask<String, Integer, String> {

		public updatestatus(Context applicationContext) {
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected String doInBackground(String... params) {
			// Common.issusesReason holds reason id, technician reason, feedback and remark joined
			// by "_", and four parts are expected. The text "null" becomes empty for parts 0, 2
			// and 3. For example, "12_t_null_n" gives ["12","t","","n"]. Without any "_", the
			// whole text is the reason id.
			String[] split = null;
			if(Common.issusesReason.contains("_")){
				if (Common.issusesReason.length() > 0) {// Issuse Reasons
					split = Common.issusesReason.split("_");
					if (split[3].equals("null")) {
						split[3] = "";
					}
					if (split[2].equals("null")) {
						split[2] = "";
					}
					if(split[0].equals("null")){
						split[0]="";
					}
				} else {
					split = new String[] { "", "", "", "" };
				}
			}else{
				split=new String[]{Common.issusesReason,"","",""};
			}
			
			String url = Deprycate.function("CustDetails");
			XMLParser parser = new XMLParser();

			
			String xml;
			StringEntity entity;
			try {
				JSONObject object = new JSONObject();
				JSONObject object2 = new JSONObject();
				JSONObject object3 = new JSONObject();
				object.put("flag", flag_work);
				object2.put("transaction_no",Common.hashmap_joblist.get(position).get("transno"));
				object2.put("Latitude", String.valueOf(latitude));
				object2.put("Longitude", String.valueOf(longitude));
				object2.put("Tech_Area", techarea);
				object2.put("Reason_Id",split[0]);
				object2.put("SCOH_REASON","");
				// Maintenance jobs keep Reason_Id from the split and send an empty SCOH_REASON.
				// Other jobs overwrite both with JobListFragment.scohReason.
				if(Common.hashmap_joblist.get(position).get("transtype").equals("00003")) { // maintenance
				}else{
					object2.put("Reason_Id",JobListFragment.scohReason);
					object2.put("SCOH_REASON",JobListFragment.scohReason);
				}
				
				object2.put("SCOH_TECH_REASON", split[1]);	
				object2.put("SCOH_FEEDBACK_REASON", split[2]);
				object2.put("SCOH_REMARKS2", split[3]);
				object2.put("SCOH_REMARKS3",CustmerDetails.remarks3);
				if(Common.hashmap_joblist.get(position).get("transtype").equals("00003")) {
					object2.put("INSTALLATION_TYPE", 0);
				}else{
					object2.put("INSTALLATION_TYPE", 1);
				}
				
				object2.put("SCOH_REQ_DATE",udate);
				object2.put("SCOH_REQ_TIME",utime);
				object2.put("DEVICE_INFO",CommonL.getAccounts(CustmerDetails.this)+" * "+CommonL.deviceinformation(CustmerDetails.this));
				object2.put("SCOH_ACTIVATION_TYPE", acttype);
				object3.put("SCOL_BUS_UNIT",Common.hashmap_joblist.get(position).get("busunit"));
				object3.put("SCOL_TRANS_NO", Integer.parseInt(Common.hashmap_joblist.get(position).get("transno")));
				object3.put("SCOL_TRANS_LN", 1);
				object3.put("SCOL_ITEM",Common.hashmap_joblist.get(position).get("item"));
				object3.put("SCOL_ITEM_REV", "");
				object3.put("SCOL_QTY", 1);
				object3.put("SCOL_CRE_BY",Common.hashmap_userdetails.get("userid"));
				object3.put("SCOL_CRE_DATE",Common.hashmap_joblist.get(position).get("createdate"));
				object3.put("SCOL_NOTES", "");

				JSONObject object4 = new JSONObject();
				// The image name is the part after the last '/' of the stored path. For example,
				// "/x/JobFinish/u_1_5_sdl.png" gives "u_1_5_sdl.png". With no row it stays empty.
				DBHelper dbhelper = new DBHelper(getApplicationContext());
				Cursor cursor = dbhelper.getImageData(Common.hashmap_joblist.get(position).get("transno"));
				String[] image1;
				String imagename = "";
				if (cursor.getCount() > 0) {
					cursor.moveToFirst();
					String imagepath = cursor.getString(cursor.getColumnIndex("imagepath"));

					image1 = imagepath.split("/");
					imagename = image1[image1.length - 1];
				}
				cursor.close();
				object4.put("SCOI_TRANS_NO", Common.hashmap_joblist.get(position)
						.get("transno")); 
				object4.put("SCOI_TRANS_LN", 1); 
				object4.put("SCOI_IMAGE_FILE_NAME", imagename);
				object4.put("SCOI_CRE_BY",Common.hashmap_userdetails.get("userid")); 
				object4.put("SCOI_CRE_DATE", "");
				object4.put("SCOI_NOTES", "");

				JSONArray array = new JSONArray();
				array.put(object3);
				object2.put("itemlist", array);

				object2.put("OrderImageList", object4);

				object.put("data", object2);
				entity = new StringEntity(object.toString());
			} catch (Exception e) {
				return "NotFound";
			}
			// The request is signed with EncodeClass.hmac over the URL, the user's clientid and
			// apikey.
			xml = parser.getXmlFromUrl(url, entity,EncodeClass.hmac(url, Common.hashmap_userdetails.get("clientid"), Common.hashmap_userdetails.get("apikey")));
			if (xml == null) {
				handler.sendEmptyMessage(1);
			} else if (xml.equals("TimeOut")) {
				handler.sendEmptyMessage(1);
			} else if (xml.equals("NoInternet")) {
				handler.sendEmptyMessage(1);
			} else if (xml.equals("ServerError")) {
				handler.sendEmptyMessage(1);
			} else if (xml.equals("common")) {
				handler.sendEmptyMessage(1);
			} else {
				try {
					JSONObject object = new JSONObject(xml);
					if (((Integer) object.get("error_code")) == 0) {
						Common.title = "";
						Common.message = getResources().getString(
								R.string.isf);
						// acttype is stored in the job before message 0, so the handler's spinner
						// rebuild uses the new floor.
						Common.hashmap_joblist.get(position).put("acttype", acttype);
						handler.sendEmptyMessage(0);

					} else {
						Common.title = getResources().getString(
								R.string.isff);
						Common.message = (String) object.get("data");
						handler.sendEmptyMessage(1);

					}
				} catch (Exception e) {
					System.out.println(e);
					Common.title = "Error Fetch Data...";
					Common.message = e.toString();
					handler.sendEmptyMessage(1);
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(final String s) {
			// The start button is enabled again here whether the request worked or not.
			if (progress != null) {
				progress.dismiss();
			}
			if (s != null && s.equals("NotFound")) {
				toast(getResources().getString(R.string.jnf));
			}
			start.setEnabled(true);
			super.onPostExecute(s);
		}
	}

	// Saves the shared static lists, paths and settings under the keys onCreate reads back.
	// "filename" is stored with putSerializable but read with getString, which works because a
	// String is stored either way.
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putSerializable("userdetails",
				Common.hashmap_userdetails);
		outState.putSerializable("joblist", Common.hashmap_joblist);
		outState.putSerializable("itemsone", Common.hashmap_items_one);
		outState.putSerializable("itemstwo", Common.hashmap_items_two);
		outState.putSerializable("itemsthree", Common.hashmap_items_three);
		outState.putSerializable("sdl", Common.hashmap_sds);
		outState.putString("imagepath", Common.image_commonpath);
		outState.putSerializable("filename", filename);
		if(Common.image_signature!=null){
			outState.putString("signame", Common.image_signature.toString());
		}
		outState.putInt("screendensity", (int) Common.screendesity);
		outState.putInt("flag", flag);
		outState.putString("url", Common.CommonUrl);

		outState.putSerializable("hashmap_reasons", Common.hashmap_reasons);
		outState.putSerializable("unsucessfulreasons", Common.unsucessfulreasons);
		outState.putSerializable("hashmap_items_three",Common.hashmap_items_three);
		outState.putStringArrayList("custreason", Common.custreason);
		outState.putStringArrayList("techreason", Common.techreason);
		outState.putStringArrayList("techfeedback", Common.techfeedback);
		super.onSaveInstanceState(outState);

	}

	// Opens MainActivity. This is the fallback wherever the job list screen has no adapter to
	// refresh.
	protected void revoke() {
		Intent i=new Intent(CustmerDetails.this,MainActivity.class);
		startActivity(i);
	}


	// Shows the same non-cancelable dialog as progress, before a reason or list screen opens. The
	// thread started here only sleeps for 15 seconds and touches no UI.
	protected void progressbar() {
		progress.setMessage(getResources().getString(
				R.string.pleasewait));
		progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progress.setIndeterminate(true);
		progress.setCancelable(false);
		progress.setProgress(0);
		
		progress.show();
		
		thread_progress = new Thread(){
			@Override
			public void run(){
				try {
                    Thread.sleep(15000);
                  
                   
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
				
			}
			
		};
		thread_progress.start();
		
	}
	// Opened in onCreate and used to look up this job's stored image rows.
	DBHelper dbh;

	/*****************************************************
	 * Json Creation
	 ****************************************************/
	public JSONObject createjson() throws JSONException {
		// Builds the skip request with flag 7, an empty reason id, and one item line with no item
		// and quantity "0". Non-maintenance jobs add JobListFragment.scohReason. If the reason
		// text is not empty, its "_" split must yield at least four parts.
		String[] split = null;
		if (Common.issusesReason.length() > 0) {// Issuse Reasons
			split = Common.issusesReason.split("_");
			if (split[3].equals("null")) {
				split[3] = "";
			}
			if (split[2].equals("null")) {
				split[2] = "";
			}
		} else {
			split = new String[] { "", "", "", "" };
		}
		JSONObject object = new JSONObject();
		JSONObject object2 = new JSONObject();
		object.put("flag", 7);
		object2.put("transaction_no",
				Common.hashmap_joblist.get(position).get("transno"));
		object2.put("Reason_Id","");
		object2.put("SCOH_REASON","");
		if(Common.hashmap_joblist.get(position).get("transtype").equals("00003")) {
			
		}else{
			object2.put("Reason_Id",JobListFragment.scohReason);
			object2.put("SCOH_REASON",JobListFragment.scohReason);
		}
		object2.put("SCOH_TECH_REASON", split[1]);
		object2.put("SCOH_FEEDBACK_REASON", split[2]);
		object2.put("Latitude", latitude);
		object2.put("Longitude", longitude);
		object2.put("Tech_Area", "");
		object2.put("SCOH_ACTIVATION_TYPE", acttype);
		object2.put("DEVICE_INFO",CommonL.getAccounts(CustmerDetails.this)+" * "+CommonL.deviceinformation(CustmerDetails.this));
		JSONArray array = new JSONArray();
		JSONObject object3[] = new JSONObject[1];
		// Runs once, producing the single line number 1.
		for (int i = 0; i < 1; i++) {
			object3[i] = new JSONObject();
			object3[i].put("SCOL_BUS_UNIT",Common.hashmap_joblist.get(position).get("busunit"));
			object3[i].put("SCOL_TRANS_NO", Integer.parseInt(Common.hashmap_joblist.get(position).get("transno")));
			object3[i].put("SCOL_TRANS_LN", i + 1);
			object3[i].put("SCOL_ITEM", "");
			object3[i].put("SCOL_ITEM_REV", "");
			object3[i].put("SCOL_QTY","0");
			object3[i].put("SCOL_CRE_BY",Common.hashmap_userdetails.get("userid"));
			object3[i].put("SCOL_CRE_DATE", "");
			object3[i].put("SCOL_NOTES", "");
			object3[i].put("SCOL_SERIAL", "");
			array.put(object3[i]);
		}

		object2.put("OrderImageList", "");
		object2.put("itemlist", array);

		object.put("data", object2);
		return object;
	}
	// Marks this job's image rows through updateimageflag, then shows a toast, which closes the
	// screen, and starts the upload service. A failed update is retried by calling itself.
	private void updateflag(){
		DBHelper db=new DBHelper(CustmerDetails.this);
		boolean success=db.updateimageflag(transno);
		if(success){
			toast(getResources().getString(R.string.dul));
			callservice();
		}else{
			updateflag();
		}
		
	}
private void callservice(){
	// The upload service is started only when it is not already running.
	boolean flag=isMyServiceRunning(FORIMAGES.class);
	if(!flag){
		Intent i =new Intent(getBaseContext(), FORIMAGES.class);
		startService(i);
	}
}
// Compares the class name against each running service reported by ActivityManager and returns
// true on the first match.
private boolean isMyServiceRunning(Class<?> serviceClass) {
    ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
    for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
        if (serviceClass.getName().equals(service.service.getClassName())) {
            return true;
        }
    }
    return false;
}
	/******************************************* UPDATE SKIP **********************************************************************************************/
	private class updateskip extends AsyncTask<String, Integer, String> {
		@Override
		protected void onPreExecute() {
			progress();
			super.onPreExecute();

		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		/**
		 * Posts the skip request to the CustDetails endpoint with the same HMAC signing as
		 * updatestatus. Success sends message 4, which removes the job and closes the screen. A
		 * failure while building the JSON returns null without any message.
		 */
		@Override
		protected String doInBackground(String... params) {
			String url = Deprycate.function("CustDetails");
			XMLParser parser = new XMLParser();
			String xml;
			StringEntity entity;
			try {
				JSONObject object = createjson();
				entity = new StringEntity(object.toString());
			} catch (Exception e) {
				return null;
			}
			xml = parser.getXmlFromUrl(url, entity,EncodeClass.hmac(url, Common.hashmap_userdetails.get("clientid"), Common.hashmap_userdetails.get("apikey")));
			if (xml == null) {
				handler.sendEmptyMessage(1);
			} else if (xml.equals("TimeOut")) {
				handler.sendEmptyMessage(1);
			} else if (xml.equals("NoInternet")) {
				handler.sendEmptyMessage(1);
			} else if (xml.equals("ServerError")) {
				handler.sendEmptyMessage(1);
			} else if (xml.equals("common")) {
				handler.sendEmptyMessage(1);
			} else {

				try {
					JSONObject object = new JSONObject(xml);
					if (((Integer) object.get("error_code")) == 0) {
						Common.title = "";
						Common.message = getResources().getString(
								R.string.isf);
						handler.sendEmptyMessage(4);
					} else {
						Common.title = getResources().getString(
								R.string.isff);
						Common.message = object.get("data").toString();
						handler.sendEmptyMessage(1);

					}
				} catch (Exception e) {
					System.out.println(e);
					Common.title = getResources().getString(R.string.eocuredu);
					Common.message = e.toString();
					handler.sendEmptyMessage(1);
				}
			}
			return null;
		}

		/**
		 * Dismisses the dialog unless onBackPressed has already cleared it.
		 */
		@Override
		protected void onPostExecute(String s) {
			if (progress != null)
				progress.dismiss();
			super.onPostExecute(s);
		}
	}
}
