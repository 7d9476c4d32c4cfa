package com.rennetix.supercon;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.MultiAutoCompleteTextView;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.rennetix.supercon.APIs.HelperClass;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import mad.rr.encode.EncodeClass;
import mad.rr.forceclose.ExceptionHandler;

import rennetix.images.write.AndroidMultiPartEntity;
import rennetix.supercon.adapter.SpinnerDropDownListAdapter;
import rennetix.supercon.common.CommonL;
import rennetix.supercon.dbhelper.DBHelper;
import rennetix.supercon.hijricalendar.HijriCalendar;
import rennetix.supercon.location.GetLatLong;
import rennetix.superconn.esign.Signature;

import mhd.rr.xmlparser.Common;
import mhd.rr.xmlparser.Deprycate;
import mhd.rr.xmlparser.XMLParser;

import org.apache.http.HttpEntity;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHttpResponse;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import org.joda.time.Chronology;
import org.joda.time.LocalDate;
import org.joda.time.chrono.ISOChronology;
import org.joda.time.chrono.IslamicChronology;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Silences lint for the anonymous Handler subclasses, the wakelock check, the touch listener that
 * does not call performClick, and the HashMap<Integer, ...> fields that lint would rather see as
 * sparse arrays.
 */
@SuppressLint({"HandlerLeak", "Wakelock", "ClickableViewAccessibility", "UseSparseArrays"})
public class InstalationDetails extends Fragment implements OnClickListener,
		OnEditorActionListener,TextWatcher, AnimationListener {

	// properties...
	private DBHelper dbh;
	Button submit, cancel;
	EditText custname, custid,odbno, contactno,remarks,contactno2,address;
	ImageView custidimage, formimageview, getsign;
	TextView description, price,paymode,addon,labelprice;
	CheckBox ckbox_deviceitem, ckbox_addonservice;
	// Subscription, service and packages map a position straight to a list row. City, nationality,
	// installation_type and device carry a prompt row at position 0. The month and day spinners
	// use the position itself as the month or day number, so position 0 stands for nothing chosen.
	Spinner subscription, service, packages, device,city,nationality,imonths,idates,dobmonths,dobdates,installation_type;
	// Free-text year fields with suggestions; the date logic reacts only once the text is exactly
	// four characters long.
	MultiAutoCompleteTextView iyear,dobyear;
	private Tracker mTracker;
	Animation shake;
	private PopupWindow pw;
	Animation slidedown, slideup;
	TableLayout showmore;
	// Installation types from the order_type section of the master response, each row keyed ID,
	// TITLE_E and TITLE_A; the spinner shows one title per row after a prompt, so spinner position
	// p maps to row p-1.
	public static ArrayList<HashMap<String, String>> hashmap_master_installation_type=new ArrayList<HashMap<String, String>>();
	// Payment rows sent as OrderPayment. Null or an empty array blocks a PREPAID submit, and
	// within this class setpaymode, revoke and state restore are the places that replace it.
	public static JSONArray forpaymode;
	// adapters for spinner...
	ArrayAdapter<String> subsAdapter, serviceAdapter, deviceAdapter,
			packadapter,cityadapter,nationalityadapter,installation_type_adapter,
			idatesadapter,dobdatesadapter,dobmonthadapter;
	// Backing lists for the spinner adapters. The adapters hold these same objects, so the lists
	// are cleared and refilled in place and followed by notifyDataSetChanged, not reassigned after
	// onCreateView.
	List<String> subvalues, servalues, devicevalues, packvalues,citylist,nationalitylist,
			installation_type_list,idateslist,dobdateslist;
			// Upload tasks whose completion checkthreadalive counts; it clears the list once every
			// task in it has finished.
			List<AsyncTask<Integer, Integer, String>> asyncTasks = new ArrayList<AsyncTask<Integer, Integer, String>>();
	// One selected flag per row of Common.hashmap_master_addon, index for index; load_hide_data(1)
	// allocates it, the add-on checkbox resets it and revoke sets it back to null.
	public static boolean[] checkSelected;
	// All three map an image slot (0 customer-id photo, 1 form photo, 6 signature) to a file name
	// under Common.image_commonpath. tempimages holds the name reserved before the camera or
	// signature screen opens, sendimages holds names accepted after a good result, and
	// createimagefilename is the copy createjson lists.
	HashMap<Integer, String> sendimages,createimagefilename,tempimages;
	// File name suffixes indexed by slot, so a slot key passed to createfilename must be a valid
	// index of this array; only slots 0, 1 and 6 are used here.
	String[] imagenames = { "cust.png", "form.png", "odb1.png", "odb2.png",
			"other1.png", "other2.png", "sign.jpeg" };
	// Request codes that onActivityResult switches on; each must stay distinct from the other
	// request codes declared below.
	final int SIGNATURE_ACTIVITY = 1;
	final int CAMERA_REQUEST_CUSTID = 2;
	final int CAMERA_REQUEST_FORM = 3;
	// Order values copied from the form by submit_details_images and the spinner callbacks, then
	// read by createjson; subid and serid also key the package filter.
	String spinner_getsubvalue = null, spinner_getservicevalue = null,
			message = null, datamessage = "",
			name,id,title,
			phono,odb,custdob="",phono2="",subid,custcity="",custcity_name="",custnationality="",custaddress="",item="",itemprice="",deviceitem="",
			remark="",address1="",serid;
	// Y/N flags mirrored from the device and add-on checkboxes, sent as SCOH_ISSUED_DEVICE and
	// SCOH_ADDED_SERVICES.
	String issueddevice = "N",issuedaddon="N",sds="";
	boolean pay_mode=false;
	public static String dbdate;
	// Request codes for the issue-date calendar, the date-of-birth calendar and the location
	// screen.
	final int HIJRI_CALENDAR=8,HIJRI_CALENDAR_DOB=9,GETLATLONG=10;
	// Static coordinates written on submit and read by createjson. onCreateView starts them at
	// 0.0, revoke sets them to NaN, and a GETLATLONG result reopens the location screen while
	// either one is exactly 0.
	public static  double latitude,longitude;
	// Set by onEditorAction to 0 before the issue-date calendar opens and to 1 before the
	// date-of-birth calendar opens.
	int setdateflag=0;
	// Calendar result in the form month-day-year, set to an empty string before each calendar
	// opens and to null by revoke.
	public static String iedate;
	// uploadfilescount rises by one for each upload answered with HTTP 200; cancel and the summary
	// dialog compare it with uploadimagesize to decide whether to leave straight away.
	public static int uploadfilescount = 0 ,uploadimagesize=0;
	// Indexes into Common.hashmap_master_addon for the chosen add-ons; createjson emits one
	// AddonServiceList row per entry, and state restore marks checkSelected from it.
	public static ArrayList<Integer> multiple_addon=new ArrayList<Integer>();
	final int PAY_MODE=11;
	private ProgressDialog progress_alert;
	// 2 while the order is new and 0 once the server answered error_code 0; at 0 the image buttons
	// refuse new captures and submit skips the field checks.
	public static  int flag_insert = 2;
	public static ArrayList<String> master_work_no_cities=new ArrayList<String>();
	public static ArrayList<String> master_work_no_resones=new ArrayList<String>();
	// flag_inserdata turns true when inserdata finishes, and flag_image turns true when
	// checkthreadalive sees every upload done; whichever of the two finishes second shows the
	// summary.
	boolean flag_shomore=false,flag_inserdata=false,flag_image=false;
	ScrollView sv;
	long totalSize = 0;
	int flag_sign = 1;
	// when value is 0 image is ready to upload other wise not ready...
	int flag_custid = 1;
	int flag_formid = 1;
	// Counts device spinner callbacks. The first one, fired by the initial layout, is ignored, so
	// the device screen does not open before the user picks.
	int check=0,uploadimage_no=0;
	long progress=0;
	View headerview;
	// Package rows matching the current subid and serid; their index lines up with packvalues and
	// so with the packages spinner position.
	ArrayList<HashMap<String, String>> temphashmap_master_packages=new ArrayList<HashMap<String,String>>();
	// Scroll offset saved in onPause and restored in onResume; -1 until the first pause.
	int scrollposition_y=-1,scrollposition_x;
	// calllatlong 0 makes getLatLong show progress and store only the locality in
	// MainActivity.curentcity; 1 makes it store the coordinates and build address1. callfetchdata
	// 1 asks getMasterDetails to show the progress dialog, and that task resets it to 0.
	int calllatlong=0,callfetchdata=0;
	// ID of the chosen installation type, sent as SCOH_ACTIVATION_TYPE; empty while the prompt row
	// is selected.
	String actrect="";
	// True while inserdata owns the progress dialog, which happens only when there are no images
	// to upload.
	boolean flag_progress=false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Routes uncaught exceptions on every thread to ExceptionHandler for this activity,
		// replacing any default handler set earlier.
		Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(getActivity()));
		
		View rootView = inflater.inflate(R.layout.installationdetails,
				container, false);
		// A retained fragment keeps its field values across configuration changes, so the view is
		// rebuilt while lists, ids and image maps carry over; savedInstanceState still restores
		// the widgets.
		setRetainInstance (true);
		// Kept so initiatePopUp can find its anchor and parent views later.
		headerview=rootView;
		try {
			// A fresh form must pass every field check and may take new photos, and both depend on
			// flag_insert being nonzero.
			flag_insert = 2;
			MainActivity.falgthread_dash=0;
			dbh = new DBHelper(getActivity());
			MainActivity.flagthread=0;
			MainActivity.falgthread_dash=0;

			getsign = (ImageView) rootView.findViewById(R.id.signature);
			custidimage = (ImageView) rootView.findViewById(R.id.custidimage);
			formimageview = (ImageView) rootView.findViewById(R.id.form);

			submit = (Button) rootView.findViewById(R.id.submit);
			cancel = (Button) rootView.findViewById(R.id.cancel);

			subscription = (Spinner) rootView.findViewById(R.id.subescribtion);
			service = (Spinner) rootView.findViewById(R.id.service);
			packages = (Spinner) rootView.findViewById(R.id.packagedetails);
			device = (Spinner) rootView.findViewById(R.id.deviceitem);
			addon = (TextView) rootView.findViewById(R.id.services);
			
			ckbox_deviceitem=(CheckBox)rootView.findViewById(R.id.ckbox_deviceissued);
			ckbox_addonservice=(CheckBox)rootView.findViewById(R.id.ckbox_addonservices);

			description = (TextView) rootView.findViewById(R.id.describtion);
			price = (TextView) rootView.findViewById(R.id.price);
			labelprice=(TextView)rootView.findViewById(R.id.label_price);

			shake = AnimationUtils.loadAnimation(getActivity(),
					R.anim.shake);
			// profile Details...
			custname = (EditText) rootView.findViewById(R.id.custname);
			custid = (EditText) rootView.findViewById(R.id.custid);
			contactno = (EditText) rootView.findViewById(R.id.contactno);
			odbno = (EditText) rootView.findViewById(R.id.odbno);
			contactno2=(EditText)rootView.findViewById(R.id.contactno2);
			
			city=(Spinner)rootView.findViewById(R.id.city);
			nationality=(Spinner)rootView.findViewById(R.id.nationality);
			imonths=(Spinner)rootView.findViewById(R.id.month);
			idates=(Spinner)rootView.findViewById(R.id.date);
			iyear=(MultiAutoCompleteTextView)rootView.findViewById(R.id.year);
			dobmonths=(Spinner)rootView.findViewById(R.id.dobmonth);
			installation_type=(Spinner)rootView.findViewById(R.id.installation_type);
			dobdates=(Spinner)rootView.findViewById(R.id.dobdate);
			dobyear=(MultiAutoCompleteTextView)rootView.findViewById(R.id.dobyear);
			paymode=(TextView)rootView.findViewById(R.id.paymode);
			address=(EditText)rootView.findViewById(R.id.address);
			remarks = (EditText) rootView.findViewById(R.id.label_remarks);
			
			sv=(ScrollView)rootView.findViewById(R.id.scrollview);
			
			Calendar cal=Calendar.getInstance();
			
			// Converts today's Gregorian date, with the month shifted to 1-based, to the Hijri
			// calendar so the year suggestions start at the current Hijri year.
			LocalDate newDate =gethijriyear(cal.get(Calendar.YEAR),cal.get(Calendar.MONTH)+1,cal.get(Calendar.DATE));
				// current hijri year and the following years for the year suggestions
				ArrayList<String> years=new ArrayList<>();
				ArrayList<String> temyear=new ArrayList<>();
				// LocalDate prints as year-month-day, so sp[0] is the Hijri year.
				String[] sp = String.valueOf(newDate).split("-");
				int valueyear = 0;
				// Builds 100 consecutive years starting from the current one. The issue-date list
				// keeps only the first 21, and the date-of-birth list keeps all 100. With a
				// current year of 1445, iyear suggests 1445 to 1465 and dobyear suggests 1445 to
				// 1544.
				for (int i = 0; i < 100; i++) {
					if (i == 0) {
						years.add(String.valueOf(sp[0]));
						temyear.add(String.valueOf(sp[0]));
						valueyear = Integer.parseInt(sp[0]);
					} else {valueyear=valueyear+1;
						if(i<=20)
							years.add(String.valueOf(valueyear));
						temyear.add(String.valueOf(valueyear));
						
					}
				}
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, years);
			iyear.setAdapter(adapter);
			// A threshold of 1 shows suggestions after the first typed digit.
			iyear.setThreshold(1);
			iyear.setTokenizer(new MultiAutoCompleteTextView.CommaTokenizer());
			ArrayAdapter<String> adapter1 = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, temyear);
			dobyear.setAdapter(adapter1);
			dobyear.setThreshold(1);
			dobyear.setTokenizer(new MultiAutoCompleteTextView.CommaTokenizer());
			// These fields share afterTextChanged, which tells them apart by comparing the
			// Editable it receives with each field's own.
			iyear.addTextChangedListener(this);
			dobyear.addTextChangedListener(this);
			odbno.setOnEditorActionListener(this);
			custid.addTextChangedListener(this);
			custid.setOnEditorActionListener(this);
			address.addTextChangedListener(this);
			address.setOnEditorActionListener(this);
			
				// One non-cancelable progress dialog is shared by the master fetch, geocoding, the
				// server insert and the uploads, so each path dismisses it only when its own work
				// ends.
				progress_alert=new ProgressDialog(getActivity());
				progress_alert.setCancelable(false);
				
			// initialize the spinner values...
			
			subvalues = new ArrayList<String>();
			servalues = new ArrayList<String>();
			devicevalues = new ArrayList<String>();
			addonvalues = new ArrayList<String>();
			packvalues = new ArrayList<String>();
			nationalitylist=new ArrayList<>();
			installation_type_list=new ArrayList<>();
			idateslist=new ArrayList<>();
			dobdateslist=new ArrayList<>();
			citylist=new ArrayList<>();
			sendimages = new HashMap<Integer, String>();
			createimagefilename=new HashMap<Integer, String>();
			tempimages=new HashMap<Integer, String>();
			takeimages=new ArrayList<String >();
			
			
			// Each adapter wraps its list object directly, which is why later code fills the lists
			// and calls notifyDataSetChanged instead of creating new adapters.
			subsAdapter = new ArrayAdapter<String>(getActivity(),
					android.R.layout.simple_spinner_item, subvalues);
			subsAdapter
					.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			subscription.setAdapter(subsAdapter);
			serviceAdapter = new ArrayAdapter<String>(getActivity(),
					android.R.layout.simple_spinner_item, servalues);
			serviceAdapter
					.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			service.setAdapter(serviceAdapter);
			deviceAdapter = new ArrayAdapter<String>(getActivity(),
					android.R.layout.simple_spinner_item, devicevalues);
			deviceAdapter
					.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			device.setAdapter(deviceAdapter);
			
			packadapter = new ArrayAdapter<String>(getActivity(),
					android.R.layout.simple_spinner_item, packvalues);
			packadapter
					.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			packages.setAdapter(packadapter);
			
			cityadapter = new ArrayAdapter<String>(getActivity(),
					android.R.layout.simple_spinner_item, citylist);
			cityadapter
					.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			city.setAdapter(cityadapter);
			
			nationalityadapter = new ArrayAdapter<String>(getActivity(),
					android.R.layout.simple_spinner_item, nationalitylist);
			nationalityadapter
					.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			nationality.setAdapter(nationalityadapter);
			
			installation_type_adapter = new ArrayAdapter<String>(getActivity(),
					android.R.layout.simple_spinner_item, installation_type_list);
			installation_type_adapter
					.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			installation_type.setAdapter(installation_type_adapter);
			
			idatesadapter = new ArrayAdapter<String>(getActivity(),
					android.R.layout.simple_spinner_item, idateslist);
			idatesadapter
					.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			idates.setAdapter(idatesadapter);
			
			dobdatesadapter = new ArrayAdapter<String>(getActivity(),
					android.R.layout.simple_spinner_item, dobdateslist);
			dobdatesadapter
					.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			dobdates.setAdapter(dobdatesadapter);

				// The coordinates start at 0.0 for each new form and calllatlong starts at 0, so
				// the first geocoding pass only looks up the city name.
				latitude=0.0;
				longitude=0.0;
				calllatlong=0;
				// && binds tighter than ||, so the first clause is true only when curentcity is
				// non-null and empty; a null city alone does not force geocoding. Any empty master
				// list also takes this branch, because getLatLong fetches the masters once the
				// city lookup ends.
				if (MainActivity.curentcity!=null && MainActivity.curentcity.length()==0|| Common.hashmap_dashboard_odbstatus.size() == 0
							|| Common.hashmap_master_subscribtion.size() == 0
							|| hashmap_master_installation_type.size() == 0
							|| Common.hashmap_master_services.size() == 0
							|| Common.hashmap_master_deviecs.size() == 0
							|| Common.hashmap_master_addon.size() == 0
							|| Common.hashmap_master_packages.size() == 0
							|| Common.hashmap_master_city.size() == 0
							|| Common.hashmap_master_nationality.size() == 0
						|| Common.hashmap_paymenttype.size()==0) {
					// The latitude and longitude declared here shadow the static fields, which
					// keep 0.0; the position is only passed on for the city lookup.
					Location locationtemp = CommonL.getLocation(getActivity());
					if (locationtemp != null) {
						double latitude = locationtemp.getLatitude();
						double longitude = locationtemp.getLongitude();

						getLatLong getlatlong = new getLatLong();
						getlatlong.execute(String.valueOf(latitude),String.valueOf(longitude));
					}
				} 
				else if (Common.hashmap_master_subscribtion.size()!=0 && hashmap_master_installation_type.size()!=0 && Common.hashmap_master_services.size()!=0 &&
				Common.hashmap_master_deviecs.size()!=0 && Common.hashmap_master_addon.size()!=0 && Common.hashmap_master_packages.size()!=0 &&
				Common.hashmap_master_city.size()!=0 && Common.hashmap_master_nationality.size()!=0 && Common.hashmap_paymenttype.size()!=0
						) {
					// Every master list is already in memory, so the spinners are filled without a
					// network call.
					setspinneradaptervalue();
				} else {
					callfetchdata=1;
					new getMasterDetails(getActivity()).execute("");
				}

			  showmore=(TableLayout)rootView.findViewById(R.id.showmoredetails);
			  slidedown = AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.slide_down);
			  slideup = AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.slide_up);
			  
			  // Both animations report to onAnimationEnd, which hides the extra details table when
			  // flag_shomore is false.
			  slidedown.setAnimationListener(this);
			  slideup.setAnimationListener(this);
		
			getsign.setOnClickListener(this);
			custidimage.setOnClickListener(this);
			formimageview.setOnClickListener(this);
			addon.setOnClickListener(this);
			submit.setOnClickListener(this);
			cancel.setOnClickListener(this);
			ckbox_deviceitem.setOnClickListener(this);
			ckbox_addonservice.setOnClickListener(this);
			paymode.setOnClickListener(this);
			
			subscription
					.setOnItemSelectedListener(new OnItemSelectedListener() {
						@Override
						public void onItemSelected(AdapterView<?> parent,
								View view, int position, long id) {
							if (Common.hashmap_master_subscribtion.size() > 0) {
								spinner_getsubvalue = parent
										.getItemAtPosition(position).toString();
								// The position indexes Common.hashmap_master_subscribtion
								// directly, because this spinner has no prompt row.
								subid=Common.hashmap_master_subscribtion.get(position).get("id");

								// Packages are keyed by both subscription and service, so the list
								// is rebuilt only once both have been picked; whichever spinner
								// reports second triggers the rebuild.
								if (spinner_getsubvalue != null&&spinner_getservicevalue != null) {
									loadpackagedata(subid,serid);
								}
								// The payment text is reset when no payment array exists yet or
								// when the item at position 1 is chosen; setpaymode reads
								// spinner_getsubvalue, which is set just above.
								if(forpaymode==null||parent.getSelectedItemPosition()==1)
									setpaymode();
							}
						}

						@Override
						public void onNothingSelected(AdapterView<?> parent) {
						}
					});
			
			service.setOnItemSelectedListener(new OnItemSelectedListener() {

						@Override
						public void onItemSelected(AdapterView<?> parent,
								View view, int position, long id) {
							if (Common.hashmap_master_services.size() > 0) {
								spinner_getservicevalue = parent
										.getItemAtPosition(position).toString();
								// Service id kept for the package filter and sent as
								// SCOH_SERVICE_ID.
								serid=Common.hashmap_master_services.get(position).get("id");
								description.setText(Common.hashmap_master_services.get(position).get("id"));
								if (spinner_getsubvalue != null&&spinner_getservicevalue != null) {
									loadpackagedata(subid,serid);
								}
							}
						}

						@Override
						public void onNothingSelected(AdapterView<?> parent) {
						}
					});
			
			packages.setOnItemSelectedListener(new OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent,
										   View view, int position, long id) {
					if (packvalues.size() > 0) {
						// loadpackagedata fills packvalues and temphashmap_master_packages in the
						// same order, so the spinner position picks the matching row's item and
						// price.
						item =temphashmap_master_packages.get(position).get("item");
						labelprice.setVisibility(View.VISIBLE);
						price.setText(temphashmap_master_packages.get(position).get("price"));

					}
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {
				}
			});
			
			device.setOnItemSelectedListener(new OnItemSelectedListener() {

						@Override
						public void onItemSelected(AdapterView<?> parent,
								View view, int position, long id) {
							// The first callback comes from layout, not the user; only the second
							// and later ones act.
							check=check+1;
							if(check>1)
							{
								
								if (Common.hashmap_master_deviecs.size() > 0) {
									if(!device.getItemAtPosition(position).equals("PLEASE SELECT"))
									{
										// ms stays 0 when the stock text cannot be parsed, so
										// unreadable stock counts as none. Example: qty "3" parses
										// to 3 and opens the device screen, while "0" or "x" shows
										// the no-stock toast.
										Number ms=0;
										try {
											ms = NumberFormat.getInstance().parse(Common.hashmap_master_deviecs.get(position -1 ).get("qty"));
										} catch (Exception e) {
											
										}
										
										
										if(ms.doubleValue()>0)
										{
											// position - 1 skips the PLEASE SELECT row at 0, which
											// load_hide_data puts before the device names.
											deviceitem=Common.hashmap_master_deviecs.get(position -1).get("id");
											Intent sds=new Intent(getActivity(),SDSAuto.class);
											sds.putExtra("filter", deviceitem);
											startActivity(sds);
										}
										else
										{
											// Resetting check to 0 means the callback caused by
											// setSelection(0) raises it to 1 and is ignored, so
											// the reset does not reopen anything.
											device.setSelection(0);
											check=0;
											toast(getResources().getString(R.string.no_device_available) +"\nName:  "+Common.hashmap_master_deviecs.get(position -1 ).get("value")+"\nCode:  "+Common.hashmap_master_deviecs.get(position -1 ).get("id"));
										}
									}
								}
							}
						}

						@Override
						public void onNothingSelected(AdapterView<?> parent) {
						}
					});
			
			city.setOnItemSelectedListener(new OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent,
										   View view, int position, long id) {
					// Both values are cleared first, so the prompt row or an unmatched name leaves
					// the city empty and submit asks for it.
					custcity="";
					custcity_name="";
					if(position>0) {
						if (Common.hashmap_master_city.size() > 0) {
							// Looks the city up by name rather than by position, because
							// setspinneradaptervalue moves the current city to the top and inserts
							// a prompt, so positions no longer match master rows. Example: masters
							// [A, B, C] with current city B give the spinner [prompt, B, A, C],
							// and position 1 finds B's id.
							String cityname = citylist.get(position);
							for (HashMap<String, String> cityrow : Common.hashmap_master_city) {
								if (cityname.equals(cityrow.get("city"))) {
									custcity = cityrow.get("id");
									custcity_name = cityrow.get("city");
									break;
								}
							}

						}
					}
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {
				}
			});
			
			nationality.setOnItemSelectedListener(new OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent,
										   View view, int position, long id) {
					
					custnationality="";
					if(position>0) {
						if (Common.hashmap_master_nationality.size() > 0) {
							// position - 1 skips the prompt row that setspinneradaptervalue
							// inserts at 0.
							custnationality = Common.hashmap_master_nationality.get(position-1).get("id");

						}
					}
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {
				}
			});
			
			imonths.setOnItemSelectedListener(new OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent,
										   View view, int position, long id) {
				
					if(iyear.getText().length()>0) {
						
						// The year text is present but may be incomplete; loaddates itself
						// requires four characters and a chosen month before rebuilding the day
						// list.
						loaddates("",imonths.getSelectedItemPosition());
					}
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {
				}
			});
			
			dobmonths.setOnItemSelectedListener(new OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent,
										   View view, int position, long id) {
					if(dobyear.getText().length()>0) {
						
						// Same rebuild for the date-of-birth day list, driven by the date-of-birth
						// month spinner.
						loaddates_dob("",dobmonths.getSelectedItemPosition());
					}
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {
				}
			});
			
			installation_type.setOnItemSelectedListener(new OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent,
										   View view, int position, long id) {

					actrect="";
					if(position>0) {
						if (hashmap_master_installation_type.size() > 0) {
							// position - 1 skips the prompt row; the ID key matches the rows built
							// from order_type.
							actrect = hashmap_master_installation_type.get(position-1).get("ID");

						}
					}
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {
				}
			});

			
			// checking the data when screen is restored...
			if (savedInstanceState != null) {
				// Runs after every listener is set up, so spinner selections restored here reach
				// those listeners once the view is laid out.
				setvalueforall(savedInstanceState);
			}
		} catch (Exception e) {
			Log.e("Installation Class", e.toString());
			System.out.println(e);
		}
		return rootView;
	}

	// Interprets the arguments as a Gregorian date with a 1-based month, takes the start of that
	// day in UTC and reads the same instant in the Islamic chronology, so the returned year, month
	// and day are Hijri.
	private LocalDate gethijriyear(int year,int month,int day)
	{
		Chronology gr = ISOChronology.getInstanceUTC();
		 Chronology hj = IslamicChronology.getInstanceUTC();
		 LocalDate hijriDate = new LocalDate(year,month,day, gr);
		 LocalDate newDate = new LocalDate(hijriDate.toDateTimeAtStartOfDay(), hj);
		 return newDate;
	}
	// Here the arguments are already Hijri; the result is the length of that Hijri month, 29 or 30
	// days, which loaddates uses to size the day list.
	private int gethijriyear_maxmonth(int year,int month,int day)
	{
		 Chronology hj = IslamicChronology.getInstanceUTC();
		 LocalDate newDate = new LocalDate(year,month,day, hj);
		 return newDate.dayOfMonth().getMaximumValue();
	}
	
	// PREPAID with payment types loaded shows the prompt to pick a payment; any other subscription
	// clears forpaymode and shows none. spinner_getsubvalue must be non-null before this runs.
	protected void setpaymode()
	{
		if(Common.hashmap_paymenttype.size()>0 && spinner_getsubvalue.equals("PREPAID")) {
			paymode.setText(getResources().getString(R.string.cpaymode));
		}
			else {
				forpaymode=null;
			paymode.setText(getResources().getString(R.string.none));
			}
		
	}

	// Copies only the master package rows whose subid and serid both match. It then rebuilds the
	// spinner labels from their desc values and shows the first row's price, since the spinner
	// shows the first entry after a refresh.
	protected void loadpackagedata(String subid,String serid) {
		temphashmap_master_packages.clear();
		for(int i=0;i<Common.hashmap_master_packages.size();i++)
		{

			
			// subid and serid must be non-null here; a null value in a master row simply fails the
			// match.
			if(subid.equals(Common.hashmap_master_packages.get(i).get("subid")) &&
					serid.equals(Common.hashmap_master_packages.get(i).get("serid")))
			{
				HashMap<String, String> data=new HashMap<String, String>();
				data.put("price", Common.hashmap_master_packages.get(i).get("price"));
				data.put("desc", Common.hashmap_master_packages.get(i).get("desc"));
				data.put("item", Common.hashmap_master_packages.get(i).get("item"));
				data.put("subid", Common.hashmap_master_packages.get(i).get("subid"));
				data.put("serid", Common.hashmap_master_packages.get(i).get("serid"));
				temphashmap_master_packages.add(data);
			}
		}
		
		if(temphashmap_master_packages.size()>0)
		{
			packvalues.clear();
			for(int i=0;i<temphashmap_master_packages.size();i++)
			{
				packvalues.add(temphashmap_master_packages.get(i).get("desc"));
			}
			labelprice.setVisibility(View.VISIBLE);
			price.setText(temphashmap_master_packages.get(0).get("price"));
			packadapter.notifyDataSetChanged();
		}
		else
		{
			// No match hides the price label and empties the list, so a later submit sends an
			// empty item and price.
			packvalues.clear();
			labelprice.setVisibility(View.INVISIBLE);
			price.setText("");
			packadapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onPause() {
		super.onPause();

		// Only the vertical offset is used on resume.
		scrollposition_x= sv.getScrollX();
		scrollposition_y= sv.getScrollY();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Posting defers the scroll until the rebuilt layout has its height, since scrolling
		// earlier would clamp to 0.
		sv.post(new Runnable() {
			public void run() {
				sv.smoothScrollTo(0,scrollposition_y);
			}
		});

	}
	@Override
	public void onStop() {
		super.onStop();
	}
	// Starts the camera with its output set to the reserved file name, so the photo lands where
	// onActivityResult looks for it. Both camera and storage permission are needed; if either is
	// missing, a toast is shown and this app's settings page opens instead.
	protected void callcameraIntent(String filenames, int type_image)
	{
		if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA)
				== PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
				== PackageManager.PERMISSION_GRANTED
				) {


			
			Intent iCaptureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			File path = new File(Common.image_commonpath);
			
			Uri phoneImageFileUri;
			File phoneImageFile = new File(Common.image_commonpath + filenames);
			
			// The image folder is created first so the camera app can write into it.
			if (!path.exists()) {path.mkdirs();}
			
			if (android.os.Build.VERSION.SDK_INT > 23) {
				phoneImageFileUri =FileProvider.getUriForFile(getActivity(),getActivity().getPackageName()+".fileprovider", phoneImageFile);
			} else {
				phoneImageFileUri = Uri.fromFile(phoneImageFile);
			}
			
			
			iCaptureIntent.putExtra(MediaStore.EXTRA_OUTPUT, phoneImageFileUri);
			
			// type_image doubles as the request code, so it must be one of the camera codes
			// onActivityResult handles.
			startActivityForResult(iCaptureIntent, type_image);
		}
		else {
			toast(getResources().getString(R.string.tosendmediaallow));

			Intent i = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
			i.setData(Uri.fromParts("package", getActivity().getPackageName(), null));
			startActivity(i);
		}
	}
	// Shows the message in the app's own toast layout for the long duration.
	private void toast(String message) {

		Toast toast=new Toast(getActivity());
		toast.setDuration(Toast.LENGTH_LONG);
		LayoutInflater inflater = (LayoutInflater)  getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View toastview = inflater.inflate(R.layout.toast, null);
		TextView toasttext=(TextView)toastview.findViewById(R.id.toast);
		toasttext.setText(message);
		toast.setView(toastview);
		toast.show();
	}

	// Every request code is handled here. The result code is checked only for the signature and
	// camera cases, and the default branch placed mid-switch does not change which case matches.
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		/**
		 * Compare Request Code for the execution
		 * */
		switch (requestCode) {
		case SIGNATURE_ACTIVITY:
			remarks.requestFocus();
			// A successful signature result must carry extras with a status value of done.
			if (resultCode == Activity.RESULT_OK
					&& data.getExtras().getString("status").equalsIgnoreCase("done")) {
				
					toast(getResources().getString(R.string.scs));
					// length()/1024 is integer division, so a file under 1,024 bytes counts as 0
					// KB and is rejected as empty.
					if (Common.image_signature.length() > 0
							&& Integer.parseInt(String.valueOf(Common.image_signature.length() / 1024)) > 0) {
						boolean flag=false;
						// Shrinks the signature while it exceeds 200 KB, and each pass halves the
						// dimensions and re-encodes. The loop also stops when a pass does not make
						// the file smaller, so a file that cannot shrink ends the loop. Example:
						// 204,800 bytes is 200 KB and is kept, while 205,824 bytes is 201 KB and
						// is compressed.
						while(!flag)
						{
							if(Common.image_signature.length()/1024>200)
							{
								long before = Common.image_signature.length();
								compressimage(Common.image_signature,0);
								flag = Common.image_signature.length() >= before;
							}
							else
								flag=true;
						}

						getsign.setImageBitmap(BitmapFactory
								.decodeFile(Common.image_signature.getAbsolutePath()));

						// An earlier accepted signature's file is deleted first, while sendimages
						// still holds its old name, and only then is the new name stored.
						if (sendimages.containsKey(6)) {
							deletefile(6);
							sendimages.remove(6);

							sendimages.put(6, tempimages.get(6));
						}
						else
						{
							sendimages.put(6, tempimages.get(6));
						}
						// 0 marks the signature as ready, which submit requires.
						flag_sign = 0;
					}
					else
					{
						toast(getResources().getString(R.string.prs));
					}

			}

			break;
		default:
			break;

		case CAMERA_REQUEST_CUSTID:
			remarks.requestFocus();
			if (requestCode == CAMERA_REQUEST_CUSTID) {
				if (resultCode == Activity.RESULT_OK) {
					// The photo file was named in tempimages slot 0 before the camera opened.
					File file_custid = new File(Common.image_commonpath+tempimages.get(0));
					if (Integer.parseInt(String.valueOf(file_custid.length() / 1024)) > 0)
					{
						boolean flag=false;
						while(!flag)
						{
							// Photos are shrunk to at most 300 KB, a looser bound than the
							// signature's 200 KB, with the same stop when a pass does not help.
							if(file_custid.length()/1024>300)
							{
								long before = file_custid.length();
								compressimage(file_custid,0);
								flag = file_custid.length() >= before;
							}
							else
								flag=true;
						}

						custidimage.setImageBitmap(BitmapFactory
								.decodeFile(file_custid.getAbsolutePath()));
						
						// Same replace order as the signature: the previous photo is deleted by
						// its old name, then the new one is recorded.
						if (sendimages.containsKey(0)) {
							deletefile(0);
							sendimages.remove(0);

							sendimages.put(0, tempimages.get(0));
						}
						else
						{
							sendimages.put(0, tempimages.get(0));
						}


						flag_custid = 0;// Image file
															// ready to upload
					}
					else 
					
					{
						toast(getResources().getString(R.string.prp));
					}
				}
			}

			break;

		case CAMERA_REQUEST_FORM:
			remarks.requestFocus();
			if (requestCode == CAMERA_REQUEST_FORM) {
				if (resultCode == Activity.RESULT_OK) {
					// Same flow as the customer-id photo, using slot 1 and the form preview.
					File file__fotmid = new File(Common.image_commonpath+tempimages.get(1));
					if (Integer.parseInt(String
							.valueOf(file__fotmid.length() / 1024)) > 0)
					{
						boolean flag=false;
						while(!flag)
						{
							if(file__fotmid.length()/1024>300)
							{
								long before = file__fotmid.length();
								compressimage(file__fotmid,0);
								flag = file__fotmid.length() >= before;
							}
							else
								flag=true;
						}
						formimageview.setImageBitmap(BitmapFactory
								.decodeFile(file__fotmid.getAbsolutePath()));
						
						if (sendimages.containsKey(1)) {
							deletefile(1);
							sendimages.remove(1);

							sendimages.put(1, tempimages.get(1));
						}
						else
						{
							sendimages.put(1, tempimages.get(1));
						}

						flag_formid = 0;// Image file
															// ready to upload
					} else
					{
						
						toast(getResources().getString(R.string.prp));
					}
				}
			}

			break;
		// iedate is read as "month-day-year". Month and day go straight in as spinner positions,
		// because position 0 is the prompt row. The day is selected last because setting the year
		// rebuilds the day list through afterTextChanged; the month spinner's callback rebuilds it
		// again after layout and keeps the day.
		case HIJRI_CALENDAR:
			
			if(iedate!=null&&iedate.length()>0) {
				String[] sp=iedate.split("-");
				imonths.setSelection(Integer.parseInt(sp[0]));
				iyear.setText(sp[2]);
				idates.setSelection(Integer.parseInt(sp[1]));
				contactno.requestFocus();
			}
			break;
		// Same parsing for the date-of-birth fields; this request code comes from the address
		// field's Next action.
		case HIJRI_CALENDAR_DOB:
			
			if(iedate!=null&&iedate.length()>0) {
				String[] sp=iedate.split("-");
				dobmonths.setSelection(Integer.parseInt(sp[0]));
				dobyear.setText(sp[2]);
				dobdates.setSelection(Integer.parseInt(sp[1]));
				contactno2.requestFocus();
			}
			break;
		// The location screen is reopened while either coordinate is exactly 0, so it repeats
		// until both are set.
		case GETLATLONG:
			
			if(latitude==0 || longitude==0)
			{
				Intent latlong = new Intent(getActivity(),GetLatLong.class);
				startActivityForResult(latlong, GETLATLONG);
			}
			
			break;	
		case PAY_MODE:
			
			// Summarizes Common.paymode. One entry shows its desc, and more entries show the first
			// desc plus the count of the rest. Example: three entries give the first desc, " &  ",
			// then 2 and the more text. An empty list shows the prompt again.
			if(Common.paymode.size()>0)
			{
				if(Common.paymode.size()==1)
				{paymode.setText(Common.paymode.get(0).get("desc"));}
				else if(Common.paymode.size()>1)
				{paymode.setText(Common.paymode.get(0).get("desc")+" &  "+String.valueOf((Common.paymode.size()-1)+" "+getResources().getString(R.string.more)));}
			}
			else
			{
				paymode.setText(getResources().getString(R.string.cpaymode));
			}

			break;
		}
	}

	// Marks the customer-id field with an error and focuses it when it is empty.
	private void checktextboxvalidation()
	{
		if(custid.getText().toString().length()==0)
		{
			custid.setError(getResources().getString(R.string.eid));
			custid.requestFocus();
		}
	}
	// Returns a file name only when the customer id is exactly 10 characters. Otherwise it returns
	// an empty string after flagging the field, so callers check the length before using the
	// result.
	private String createfilename(int setimg) {
		String headername = "";
		
		// Seconds since the epoch, so two captures of one slot within the same second get the same
		// name.
		Long tsLong = System.currentTimeMillis()/1000;
        String ts = tsLong.toString();
        String id = custid.getText().toString();
       
       if(id.length()>0 && id.length()==10)
       {
  		 // The name is SERVER_DATE, then user id, customer id, seconds and the slot suffix, joined
  		 // by underscores. Example: prefix Y_M_, user U, id 1234567890, seconds T and slot 0 give
  		 // Y_M_U_1234567890_T_cust.png. createjson later splits this name at its first two
  		 // underscores.
  		 headername = HelperClass.SERVER_DATE+(String)Common.hashmap_userdetails.get("userid") + "_"+
    	   id+"_"+ts+ "_" + imagenames[setimg];
       }
       else
       {
    	   custid.requestFocus();
    	   custid.setError(getResources().getString(R.string.pmcid));
       }
        

		return headername;
	}
	
	
	List<String> takeimages;
	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		// Leaves at once only when every image was uploaded and the order was inserted; otherwise
		// it asks for confirmation first.
		case R.id.cancel:
			if (uploadimagesize ==uploadfilescount && flag_insert == 0) {
				revoke();
			}
			else {
				alertmessage();
			}
			break;

			case R.id.ckbox_addonservices:

				// Checking loads every add-on name with fresh flags. Unchecking clears the chosen
				// indexes and the flags and restores the prompt text. The unchecked path relies on
				// checkSelected having been sized by an earlier check.
				if (((CheckBox) v).isChecked()) {
					issuedaddon="Y";
					load_hide_data(1);}
				else
				{
					issuedaddon="N";
					addon.setText(getActivity().getResources().getString(R.string.saservice));
					multiple_addon.clear();
					for(int i=0;i<Common.hashmap_master_addon.size();i++)
					{
						InstalationDetails.checkSelected[i]=false;
					}
				}

			break;

			// Checking appends PLEASE SELECT and the device names. Unchecking empties the list,
			// the device id and Common.sdsvalue, which keeps the next check from appending a
			// second copy.
			case R.id.ckbox_deviceissued:

				if (((CheckBox) v).isChecked()) {
					issueddevice="Y";
					load_hide_data(0);}
				else
				{

					issueddevice="N";
					deviceitem="";
					Common.sdsvalue="";
					devicevalues.clear();
					deviceAdapter.notifyDataSetChanged();
				}

			break;

		// New photos are allowed only while the order is not yet inserted. The name is reserved in
		// tempimages before the camera opens, so the result handler can find the file.
		case R.id.custidimage:
			if(flag_insert!=0) {
				String headername = createfilename(0);
				if (headername.length() > 0) {
					tempimages.put(0, headername);
					callcameraIntent(headername,CAMERA_REQUEST_CUSTID);
				}
			}else
				toast(getResources().getString(R.string.dics));
			break;

		case R.id.form:
			if(flag_insert!=0) {
				String header = createfilename(1);
				if (header.length() > 0) {
					tempimages.put(1, header);
					callcameraIntent(header,CAMERA_REQUEST_FORM);
				}
			}
			else
				toast(getResources().getString(R.string.dics));
			break;
		
			case R.id.paymode:
			
			if(price.getText().toString().length()>0) 
		{
			// The price text is rounded to whole units before it goes to PayMode. Example: 149.5
			// becomes 150, while 0.4 becomes 0, which is refused below.
			int amount=(int)Math.round(Double.parseDouble(price.getText().toString()));
			// POSTPAID orders get a message instead of the payment screen.
			if(subscription.getSelectedItem().toString().equalsIgnoreCase("POSTPAID"))
			{	alertMessage("",getResources().getString(R.string.pcst));
			}
			else if(amount>0)
			{
				Intent paymode = new Intent(getActivity(),PayMode.class);
				paymode.putExtra("price", amount);
				startActivityForResult(paymode, PAY_MODE);
			}
			else
			{
				alertMessage("",getResources().getString(R.string.pp));
			}
		}
			else
			{
				alertMessage("",getResources().getString(R.string.ppn));
			}
		break;
		
		case R.id.services:
			
			// The add-on popup opens only after the add-on checkbox has filled addonvalues.
			if(issuedaddon.equals("Y")) {
				if(addonvalues.size()>0)
					initiatePopUp(addonvalues,addon);
			}
			else
				alertMessage("",getResources().getString(R.string.psas));
		break;	

		case R.id.signature:
			if(flag_insert!=0) {
				String header = createfilename(6);
				if (header.length() > 0) {
					Intent intent = new Intent(getActivity(),
							Signature.class);
					intent.putExtra("visible", false);
					// Common.image_signature points at the reserved file before the signature
					// screen starts; the SIGNATURE_ACTIVITY result then reads that same file.
					Common.image_signature = new File(Common.image_commonpath, header);
					tempimages.put(6, header);
					startActivityForResult(intent, SIGNATURE_ACTIVITY);
				}
			}
			else
				toast(getResources().getString(R.string.dics));

			break;
		case R.id.submit:

			// A current location is required. Its coordinates overwrite the static ones that
			// createjson reads; without a location, message 6 shows the location settings alert
			// instead.
			Location location = CommonL.getLocation(getActivity());
			if (location != null) {
				double latitude = location.getLatitude();
				double longitude = location.getLongitude();
				InstalationDetails.latitude=latitude;
				InstalationDetails.longitude=longitude;
				// Disabled to block a second tap while checks run; every failing check and every
				// finishing task enables it again.
				submit.setEnabled(false);
				submit_details_images();
			}
			else
			{
				handler.sendEmptyMessage(6);
			}
			break;

		default:
			break;
		}
	}
	
	// Opens a full-width dropdown below the lineardropdown view listing sds, with rect passed to
	// SpinnerDropDownListAdapter as the text view the popup was opened for.
	private void initiatePopUp(ArrayList<String> sds, final TextView rect) {
                //We need to get the instance of the LayoutInflater
                LayoutInflater inflater = (LayoutInflater) getActivity()
                                                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                //initialize view for choose pop up
                LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.pop_up_window, (ViewGroup)headerview.findViewById(R.id.PopUpView));
                
                // creating the pop up window
                LinearLayout line=(LinearLayout)headerview.findViewById(R.id.lineardropdown);
                // focusable true lets the popup take touch and key events, including taps outside
                // it.
                pw=new PopupWindow(layout,ViewGroup.LayoutParams.MATCH_PARENT ,ViewGroup.LayoutParams.WRAP_CONTENT , true);
                //creating the drawable
                
                Drawable d = new BitmapDrawable();
                
                // A background drawable must be set for outside touches to reach the popup on
                // older platform versions; an empty BitmapDrawable keeps it invisible.
                pw.setBackgroundDrawable(d);
                
                pw.setTouchable(true);
                pw.setOutsideTouchable(true);
                pw.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
                // Outside touches dismiss the popup and are consumed; all other touches pass
                // through to the list.
                pw.setTouchInterceptor(new OnTouchListener() {
                  @Override
                  public boolean onTouch(View v, MotionEvent event) {
                    if(event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                      pw.dismiss();
                      return true;
                    }
                    return false;
                  }
                });

                pw.setContentView(layout);
                pw.showAsDropDown(line);
                
               // getting a reference to the ListView in the popup layout
               ListView lv = (ListView)layout.findViewById(R.id.dropDownList);
               
               // this is the adapter fr the drop down list
               SpinnerDropDownListAdapter adp = new SpinnerDropDownListAdapter(
            		   getActivity(), sds, rect);
               lv.setAdapter(adp);
        
  }
	
 // Deletes the file recorded in sendimages for a slot, so it must run before that slot is removed
 // or overwritten. Errors are only printed.
 private void deletefile(int type_image) {
		try {
			File file = new File(Common.image_commonpath +"/"+ sendimages.get(type_image));
			file.delete();
		} catch (Exception e) {
			System.out.println(e);
		}
	}
	 
	// Add-on names for the popup, filled in master order so a row index is also an add-on index.
	ArrayList<String> addonvalues;
	 
	// With 0, appends the device prompt and names without clearing first, so callers clear
	// devicevalues beforehand. With 1, reallocates checkSelected to the add-on count and refills
	// addonvalues with every flag false.
	private void load_hide_data(int deviceitem) {
		
		if(deviceitem==0)
		{
			devicevalues.add("PLEASE SELECT");
			for(int i=0;i<Common.hashmap_master_deviecs.size();i++)
				devicevalues.add(Common.hashmap_master_deviecs.get(i).get("value"));
			deviceAdapter.notifyDataSetChanged();
		}
		else if (deviceitem==1)
		{
			checkSelected=new boolean[Common.hashmap_master_addon.size()];
			addonvalues.clear();
			for(int i=0;i<Common.hashmap_master_addon.size();i++)
			{addonvalues.add(Common.hashmap_master_addon.get(i).get("value"));
				checkSelected[i]=false;}
		}
	}

	// Reads the form into the order fields, then checks installation type, city, nationality,
	// payment for PREPAID, device, add-ons and date of birth in that order, stopping at the first
	// failure with a message and re-enabling submit. A new order must also pass the customer and
	// image checks below, while an inserted one goes straight to callasyntask.
	private void submit_details_images() {
	
			
			name = custname.getText().toString();
			id =custid.getText().toString();
			phono = contactno.getText().toString();
			odb="";
			phono2=contactno2.getText().toString();
			custaddress=address.getText().toString();
			remark=remarks.getText().toString();
			
			// The selected package position indexes the filtered rows; with no matching package,
			// item and price are sent empty.
			if(temphashmap_master_packages.size()>0)
			{	int pos=packages.getSelectedItemPosition();
				item=temphashmap_master_packages.get(pos).get("item");
				itemprice=price.getText().toString();
			}
			else
			{
				item="";
				itemprice="";
			}
			if(installation_type.getSelectedItemPosition()==0)
			{
				submit.setEnabled(true);
				alertMessage("",getResources().getString(R.string.installation_type_promt));
			}
			else if(custcity.equals(""))
			{
				submit.setEnabled(true);
				alertMessage("",getResources().getString(R.string.city_promt));
			}
			else if(custnationality.equals(""))
			{
				submit.setEnabled(true);
				alertMessage("",getResources().getString(R.string.nationality_promt));
			}
			else if(forpaymode==null && subscription.getSelectedItem().equals("PREPAID"))
			{
				submit.setEnabled(true);
				alertMessage("",getResources().getString(R.string.cpaymode));

			}
			else if(forpaymode!=null && forpaymode.length()==0&& subscription.getSelectedItem().equals("PREPAID"))
			{
				submit.setEnabled(true);
				alertMessage("",getResources().getString(R.string.cpaymode));

			}
			else if(issueddevice.equals("Y") &&device.getSelectedItem().equals("PLEASE SELECT"))
			{
				submit.setEnabled(true);
				alertMessage("",getResources().getString(R.string.psid));
			}
			else if(issuedaddon.equals("Y") && multiple_addon.size()==0)
			{
				submit.setEnabled(true);
				alertMessage("",getResources().getString(R.string.eselectaddon));
			}
			else
			{
			// the date of birth is checked only when its dates are loaded...
			if(dobdateslist.size()>0)
			{
				// The year must be four non-space characters and at least 1300, and
				// Double.parseDouble ignores surrounding spaces. Example: 1299 is refused and 1300
				// passes; text that is not a number throws.
				if(dobyear.getText().toString().replaceAll("\\s", "").length()!=4 || (!(Double.parseDouble(dobyear.getText().toString())>=1300)))
				 {
					 submit.setEnabled(true);
					 toast(getResources().getString(R.string.plsentervalidyear));
					 return;
				 }
				else if(dobyear.getText().toString().replaceAll("\\s", "").length()==4 &&
						(dobmonths.getSelectedItemPosition()==0) )
				{
					submit.setEnabled(true);
					toast(getResources().getString(R.string.pmsdobmy));
					return;
				}
				else if(dobyear.getText().toString().replaceAll("\\s", "").length()==4 &&
						(dobdates.getSelectedItemPosition()==0) )
				{
					submit.setEnabled(true);
					toast(getResources().getString(R.string.pmsdobmy));
					return;
				}
			}
			// while the order is not inserted yet all fields are mandatory...
			if (flag_insert != 0) {
				if (name.length() > 0) {
					if (id.length() > 0) {
					// The customer id must be exactly 10 characters, the same length
					// createfilename needs for image names.
					if (id.length() == 10) {
						if (phono.length() > 0) {
							// The issue date needs its day list loaded, a chosen day and month,
							// and a four-character year.
							if(idateslist.size()>0 && idates.getSelectedItemPosition() != 0
									&& iyear.getText().toString().replaceAll("\\s", "").length() == 4
									&& imonths.getSelectedItemPosition() != 0) {
											// The issue year must be at least 1400. Example: 1399
											// shows the valid-year toast, while 1400 passes.
											if (Double.parseDouble(iyear.getText().toString())>=1400) {
											    // The address must hold 1 to 30 characters, the same
											    // limit afterTextChanged warns about.
											    if(!(address.getText().length() > 30) && address.getText().length()!=0) {
												// Signature, customer-id photo and form photo are
												// checked in that order, and the dialog for the
												// first missing one offers to capture it.
												if (flag_sign == 0) {
													if (flag_custid == 0) {
														if (flag_formid == 0) {
															callasyntask();
														} else {
															submit.setEnabled(true);
															alertMessagewithbutton(
																	getResources().getString(R.string.eupload),
																	getResources().getString(R.string.egcf));
														}
													} else {
														submit.setEnabled(true);
														alertMessagewithbutton(
																getResources().getString(R.string.eupload),
																getResources().getString(R.string.egcp));
													}
												} else {
													submit.setEnabled(true);
													alertMessagewithbutton(
															getResources().getString(R.string.eupload),
															getResources().getString(R.string.egs));
												}
											}
											else
												{
												submit.setEnabled(true);
												address.startAnimation(shake);
												address.requestFocus();
												address.setError(getResources().getString(R.string.eac));
												}
											}
											else
												{
												submit.setEnabled(true);
												 toast(getResources().getString(R.string.plsentervalidyear));
												}
							} else {
								submit.setEnabled(true);
								toast(getResources().getString(R.string.pmsdmy));
							}
						} else {
							submit.setEnabled(true);
							contactno.requestFocus();// mobile number must not be empty
							contactno.startAnimation(shake);
							contactno.setError(getResources().getString(
									R.string.ecmo));
						}
					} else {submit.setEnabled(true);
						custid.requestFocus();
						custid.startAnimation(shake);
						custid.setError(getResources().getString(R.string.ecid));
					}
					}else {
						submit.setEnabled(true);
						custid.requestFocus();//customer id must not be empty
						custid.startAnimation(shake);
						custid.setError(getResources().getString(R.string.eid));
					}
				} else {
					submit.setEnabled(true);
					custname.requestFocus();//name must not be empty...
					custname.startAnimation(shake);
					custname.setError(getResources().getString(
							R.string.errorname));
				}
			} 
			else {
				// After a successful insert the field checks are skipped.
				callasyntask();
			}
			}
		
	}
	
	// Saves the order locally rather than sending it. It snapshots the accepted image names, takes
	// a timestamp from simstate, and stores the JSON with its hmac value and the user id through
	// DBHelper.
	private void callasyntask()
	{
		createimagefilename.clear();
		// The snapshot is what createjson lists as OrderImageList.
		createimagefilename.putAll(sendimages);

		String functionname = Deprycate.function("SaleForm");
		
		String hmac=EncodeClass. hmac(functionname, Common.hashmap_userdetails.get("clientid"),
				Common.hashmap_userdetails.get("apikey"));

		// simstate returns "0" only after showing its own dialog and re-enabling submit, so this
		// method does nothing more in that case.
		String date=simstate();
		if(date==null || date.equals("0"))
		{

		}
		else
		{
			// The timestamp becomes SCOH_START_ENTRY_DATE, marking when the entry was saved.
			boolean flag=dbh.insertData(createjson(hmac,date).toString(),hmac, Common.hashmap_userdetails.get("userid"));
			if(flag)
			{
				toast(getResources().getString(R.string.dsl));
				// Logs an analytics event with the user id and the day formatted as dd-MMM-yyyy in
				// the default locale.
				mTracker = ((ForFont) getActivity().getApplication()).getDefaultTracker();
				mTracker.setScreenName("Home Sale (FTTH)");
				Date date1 = Calendar.getInstance().getTime();
				String date123 = new SimpleDateFormat("dd-MMM-yyyy").format(date1);
				mTracker.send(new HitBuilders.EventBuilder().setAction(
						"Order saved in local").setLabel(
						Common.hashmap_userdetails.get("userid")).set("Time", date123).build());
				// A stored order clears the shared state and returns to the dashboard.
				revoke();}
			else
			{
				submit.setEnabled(true);
				toast(getResources().getString(R.string.pleasewait));
				}
			

		}
	}

	// Sends the order straight to the server as JSON and maps each outcome to a result string that
	// onPostExecute turns into a handler message.
	private class inserdata extends
			AsyncTask<String, Integer, String> {
		public inserdata(Context context){}
		@Override
		protected void onPreExecute() {
			flag_inserdata=false;
			// Only an order without images shows its own progress dialog; with images, the upload
			// tasks own it.
			if(sendimages.size()==0) {flag_progress=true;
				progress();
			}
			super.onPreExecute();
		}
		@Override
		protected void onCancelled() {
			super.onCancelled();

		}

		@Override
		protected String doInBackground(String... params) {
			String url_= Deprycate.function("SaleForm");
			XMLParser parser = new XMLParser();
			String hmac=EncodeClass. hmac(url_, Common.hashmap_userdetails.get("clientid"),
					Common.hashmap_userdetails.get("apikey"));
			StringEntity se=null;
			try {

				// Built with an empty start date, unlike the locally saved copy.
				JSONObject jsonobject=createjson(hmac,"");

				se = new StringEntity(jsonobject.toString(),"UTF-8");
				// POST with JSONObject in Http Request Entity
			} catch (Exception e) {
			// A failure to build the request body ends the task without a network call.
			return "enblebutton";}

			String json_string = parser.getXmlFromUrl(url_, se, hmac);

			
			// Each transport failure string from XMLParser leaves Common.message as the text to
			// show.
			if (json_string == null) {
				datamessage = Common.message;
				return "Error";
			} else if (json_string.equals("TimeOut")) {
				datamessage = Common.message;
				return "Error";
			} else if (json_string.equals("NoInternet")) {
				datamessage = Common.message;
				return "Error";
			} else if (json_string.equals("ServerError")) {
				datamessage = Common.message;
				return "Error";
			} else if (json_string.equals("common")) {
				datamessage = Common.message;
				return "Error";
			} else {
				JSONObject data;
				try {
					data = new JSONObject(json_string);
					// error_code must be an int in the JSON; a string or a value outside int range
					// fails the cast and lands in the catch as Error.
					int error_code = (Integer) data.get("error_code");
					if (error_code == 0) {
						// flag_insert 0 lets cancel and the summary dialog leave, and stops submit
						// from repeating the field checks.
						flag_insert = 0;
						Common.title = "";
						datamessage = getResources().getString(R.string.ris);
						
						return "sucess";
					} else {
						Common.title = "";
						datamessage = getResources().getString(R.string.risf);

						return "Error";

					}

				} catch (Exception e) {
					System.out.println(e);
					Common.title = getResources().getString(R.string.eretrivedata);
					datamessage = e.toString();
					
					return "Error";

				}

			}

		}
	

		@Override
		protected void onPostExecute(String result) {
			flag_inserdata =true;
			// If the uploads finished first and this task did not own the dialog, the summary is
			// shown now. If this task owned the dialog, it reports its own error or success.
			// Otherwise checkthreadalive reports once the uploads end.
			if(flag_image&&!flag_progress)
			{
				if (progress_alert.isShowing()) {
					progress_alert.dismiss();
				}
				handler.sendEmptyMessage(5);
			}
			else if(flag_progress)
			{
				if (progress_alert.isShowing()) {
					progress_alert.dismiss();
				}
				flag_progress=false;
				
				if (result.equals("Error")) {
					handler.sendEmptyMessage(3);
				} else if (result.equals("sucess")) {
					handler.sendEmptyMessage(5);
				}
			}
			
			submit.setEnabled(true);
			super.onPostExecute(result);
		}

	}

	// Wraps the order as {"flag":0,"data":{"Order_Details":{...}}}, reading the widgets, the order
	// fields and the shared state in Common. A JSONException is printed, and whatever was built so
	// far is returned.
	public JSONObject createjson(String hmac,String startentrydate)
	{ 

		JSONObject finaljson=new JSONObject();
		try {
			
			String expiry_date = "";
			
			// Dates are month-day-year strings built from spinner positions padded to two digits.
			// Example: month position 3, day position 7 and year text Y give 03-07-Y.
			String moth = String.valueOf(imonths
					.getSelectedItemPosition());
			if (moth.length() == 1) {
				moth = "0" + moth;}
			String day  = String.valueOf(idates
					.getSelectedItemPosition()) ;
			if (day.length() == 1) {
				day = "0" + day;}
			
			String years=iyear.getText().toString();
			
			expiry_date = moth + "-" + day + "-"+ years;
			
			String dob_date = "";
			// The date of birth is sent only when day, month and a four-character year are all
			// set; otherwise it is empty.
			if(dobdateslist.size()>0)
			{
					if (dobdates.getSelectedItemPosition() != 0) {
						if (dobyear.getText().toString().replaceAll("\\s", "").length() == 4) {
							if (dobmonths.getSelectedItemPosition() != 0) {
								 moth = String.valueOf(dobmonths
										.getSelectedItemPosition());
								if (moth.length() == 1) {
									moth = "0" + moth;}
								 day  = String.valueOf(dobdates
										.getSelectedItemPosition()) ;
								if (day.length() == 1) {
									day = "0" + day;}
								
								 years=dobyear.getText().toString();
								
								dob_date = moth + "-" + day + "-"+ years;
							}
						
						}
					}
			}
			
			finaljson.put("flag", 0);
			JSONObject json_Order_Details=new JSONObject();
			JSONObject orderjson=new JSONObject();
			
			orderjson.put("SCOH_BUS_UNIT", "");
			orderjson.put("SCOH_TRANS_NO", 0);
			orderjson.put("SCOH_TRANS_DATE", "");
			orderjson.put("SCOH_TRANS_TYPE", "");
			orderjson.put("SCOH_SALES_TYPE", "FTTH");
			orderjson.put("SCOH_CUST_NAME", name);
			orderjson.put("SCOH_CUST_ID", id);
			orderjson.put("SCOH_CUST_ACCOUNT", "");
			orderjson.put("SCOH_EXPIRY_DATE",expiry_date);
			orderjson.put("SCOH_DOB_DATE", dob_date);
			orderjson.put("SCOH_MARITAL_STATUS", "");
			orderjson.put("SCOH_NATIONALITY", custnationality);
			orderjson.put("SCOH_MOBILE1", phono);
			orderjson.put("SCOH_MOBILE2", phono2);
			orderjson.put("SCOH_PHONE", "");
			orderjson.put("SCOH_EMAIL", "");
			orderjson.put("SCOH_CITY", custcity);
			orderjson.put("SCOH_CITY_NAME", custcity_name);
			orderjson.put("SCOH_POSTAL_CODE", "");
			orderjson.put("SCOH_PO_BOX", "");
			orderjson.put("SCOH_ADDRESS1", custaddress);
			orderjson.put("SCOH_ADDRESS2", address1);
			orderjson.put("SCOH_ADDRESS3", "");
			orderjson.put("SCOH_ODB_NO", odb);
			orderjson.put("SCOH_SUBS_TYPE", subid);
			orderjson.put("SCOH_SERVICE_ID", serid);
			orderjson.put("SCOH_ITEM", item);
			orderjson.put("SCOH_ITEM_REV", "0");
			orderjson.put("SCOH_PRICE_AMT", itemprice);
			orderjson.put("SCOH_ISSUED_DEVICE", issueddevice);
			orderjson.put("SCOH_ADDED_SERVICES", issuedaddon);
			orderjson.put("SCOH_SLSP_EMP_ID", Common.hashmap_userdetails.get("userid"));
			orderjson.put("SCOH_SALES_UNIT", Common.hashmap_userdetails.get("unit"));
			orderjson.put("SCOH_SALESPERSON", Common.hashmap_userdetails.get("slaesperson"));
			orderjson.put("SCOH_ORDER_TYPE", "005");
			orderjson.put("SCOH_TYPE_AMOUNT", "");
			orderjson.put("SCOH_SD_ORDER_NO", "");
			orderjson.put("SCOH_SD_TEAM", "");
			orderjson.put("SCOH_TECH_EMP_ID", "");
			orderjson.put("SCOH_TECH_UNIT", "");
			orderjson.put("SCOH_TECH_WHSE", "");
			orderjson.put("SCOH_STATUS", "N");
			orderjson.put("SCOH_TRANS_SOURCE", "A");
			orderjson.put("SCOH_REMARKS1", remark);
			orderjson.put("SCOH_REMARKS2", "");
			orderjson.put("SCOH_REMARKS3","");
			orderjson.put("SCOH_LATITUDE", String.valueOf(latitude));
			orderjson.put("SCOH_LONGITUDE", String.valueOf(longitude));
			orderjson.put("SCOH_ACTIVATION_TYPE", actrect);
			orderjson.put("SCOH_CPE_SERIAL", "");
			orderjson.put("SCOH_WARRENTY", "");
			orderjson.put("SCOH_VIEW_USER", "");
			orderjson.put("SCOH_VIEW_STATUS", "");
			orderjson.put("SCOH_INSTALLED_DATE", "");
			orderjson.put("SCOH_CRE_BY", Common.hashmap_userdetails.get("userid"));
			orderjson.put("SCOH_CRE_DATE", "");
			orderjson.put("SCOH_NOTES", "");
			orderjson.put("SCOH_SALES_TEAM", Common.hashmap_userdetails.get("salesunit"));
			orderjson.put("SCOH_ORDER_MODE", "");
			orderjson.put("SCOH_REQ_DATE", "");
			orderjson.put("SCOH_REQ_TIME", "");
			orderjson.put("SCOH_ACCEPT_DATE", "");
			orderjson.put("SCOH_DEPOSIT_STATUS", "");
			
			// Account and device information from CommonL, joined by " * ".
			orderjson.put("DEVICE_INFO", CommonL.getAccounts(getActivity()) +" * "+CommonL.deviceinformation(getActivity()));
			
			
			SharedPreferences downloadedimages_info=getActivity().getSharedPreferences("TIME", 0);
            String date_server =downloadedimages_info.getString("servertime" , null);
            
            
            SimpleDateFormat dateFormatnew = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss",Locale.ENGLISH);
			SimpleDateFormat dateFormat = new SimpleDateFormat("dd:MM:yyyy hh:mm:ss a",Locale.ENGLISH);
			
			try {

				date_server=dateFormatnew.format(dateFormat.parse(date_server));
			} catch (ParseException e) {
				e.printStackTrace();
			}
			
			
			// simstate's timestamp when saved locally, and an empty string when inserdata sends
			// directly.
			orderjson.put("SCOH_START_ENTRY_DATE", startentrydate);

		
			// Exactly one device row is written with whatever deviceitem and Common.sdsvalue hold,
			// even when no device was issued.
			JSONObject jsonobject_scode=new JSONObject();
			JSONArray array_scode=new JSONArray();
			
				
				jsonobject_scode.put("SCODI_BUS_UNIT", "");
				jsonobject_scode.put("SCODI_TRANS_NO", 0);
				jsonobject_scode.put("SCODI_TRANS_LN", 1);
				jsonobject_scode.put("SCODI_ITEM", deviceitem);
				jsonobject_scode.put("SCODI_ITEM_REV", "0");
				jsonobject_scode.put("SCODI_QTY","1");
				jsonobject_scode.put("SCODI_CRE_BY", Common.hashmap_userdetails.get("userid"));
				jsonobject_scode.put("SCODI_CRE_DATE", "");
				jsonobject_scode.put("SCODI_NOTES", "");
				jsonobject_scode.put("SCODI_SERIAL", Common.sdsvalue);
				array_scode.put(jsonobject_scode);
		
			orderjson.put("DeviceItemList", array_scode);
			
			JSONObject[] jsonObj_addon=new JSONObject[multiple_addon.size()];
			int count=0;
			JSONArray addon_array=new JSONArray();
			
			for(Integer m :multiple_addon)
			{
				jsonObj_addon[count]=new JSONObject();
				jsonObj_addon[count].put("SCOAS_BUS_UNIT", "");
				jsonObj_addon[count].put("SCOAS_TRANS_NO", 0);
				// Add-on line numbers start at 1, in the order the indexes appear in
				// multiple_addon.
				jsonObj_addon[count].put("SCOAS_TRANS_LN", count+1);
				jsonObj_addon[count].put("SCOAS_ITEM", Common.hashmap_master_addon.get(m).get("id"));
				jsonObj_addon[count].put("SCOAS_ITEM_REV", "0");
				jsonObj_addon[count].put("SCOAS_CRE_BY", Common.hashmap_userdetails.get("userid"));
				jsonObj_addon[count].put("SCOAS_CRE_DATE", "");
				jsonObj_addon[count].put("SCOAS_NOTES", "");
				addon_array.put(jsonObj_addon[count]);
				count=count+1;
			}
			
			orderjson.put("AddonServiceList", addon_array);
			 
			   count=0;
			   // Image rows follow the key order of the HashMap, and their line numbers start at
			   // 0.
			   JSONObject[] jsonObj_scoi=new JSONObject[createimagefilename.size()];
			   Object[] objarray = createimagefilename.keySet().toArray(); 
			   JSONArray arrayscoi=new JSONArray();
			   
			  
			for(count=0;count<createimagefilename.size();count++)
			{
				jsonObj_scoi[count]=new JSONObject();
				jsonObj_scoi[count].put("SCOI_TRANS_NO", 0);
				jsonObj_scoi[count].put("SCOI_TRANS_LN", count);
				// Turns the first two underscores into slashes and splits on them, so the prefix's
				// two parts become the month path and the rest becomes the file name. Example:
				// Y_M_U_1234567890_T_cust.png gives the file name U_1234567890_T_cust.png and the
				// month path Y\M\.
				String value=createimagefilename.get(objarray[count]).toString().replaceFirst("_", "/").replaceFirst("_", "/");
				String[] data=value.split("/");
				jsonObj_scoi[count].put("SCOI_IMAGE_FILE_NAME", data[2]);
				String temppath=data[0]+"\\"+data[1]+"\\";
				jsonObj_scoi[count].put("SCOI_MONTH_PATH", temppath);
				jsonObj_scoi[count].put("FILE_NAME",value);
				jsonObj_scoi[count].put("SCOI_CRE_BY", Common.hashmap_userdetails.get("userid"));
				jsonObj_scoi[count].put("SCOI_CRE_DATE", "");
				jsonObj_scoi[count].put("SCOI_NOTES", "");
				arrayscoi.put(jsonObj_scoi[count]);
				
			}
		
			JSONArray arrayscoi_config=new JSONArray();
			orderjson.put("SC_ORD_CUST_CONTACT_DETAIL", arrayscoi_config);
			orderjson.put("OrderImageList", arrayscoi);
			// An org.json put with a null value removes the key, so a missing payment array leaves
			// OrderPayment out of the order.
			orderjson.put("OrderPayment", forpaymode);
			json_Order_Details.put("Order_Details", orderjson);
			finaljson.put("data", json_Order_Details);
			System.out.println("");
			
		} catch (JSONException e) {
			System.out.print(e.toString());
            e.printStackTrace();
		}
			
			return finaljson;
		
	}
	
	// Confirms leaving while images or the order are still pending. Yes calls revoke; there is no
	// other button, so dismissing the dialog keeps the form.
	private void alertmessage() {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
		// set dialog message
		alertDialogBuilder.setTitle(getResources().getString(R.string.eupload));
		alertDialogBuilder.setMessage(getResources().getString(R.string.ednuc));
	
		alertDialogBuilder.setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				revoke();
			}
		});

			
	
		// create alert dialog
		AlertDialog alertDialog = alertDialogBuilder.create();
	
		// show alert
		alertDialog.show();
	
		// style the message
		TextView msgTxt = (TextView) alertDialog.findViewById(android.R.id.message);
		msgTxt.setTextSize(15);
		msgTxt.setTypeface(null, Typeface.BOLD_ITALIC);
	
	}
	// General dismissible message dialog. The message view exists only after show, so the text
	// styling is applied afterwards.
	public void alertMessage(String title,String msg) {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
		// set dialog message
		alertDialogBuilder.setTitle(title);
		alertDialogBuilder.setMessage(msg);
		alertDialogBuilder.setCancelable(true);
	
	
		// create alert dialog
		AlertDialog alertDialog = alertDialogBuilder.create();
	
		// show alert
		alertDialog.show();
	
		// style the message
		TextView msgTxt = (TextView) alertDialog.findViewById(android.R.id.message);
		msgTxt.setTextSize(15);
		msgTxt.setTypeface(null, Typeface.BOLD_ITALIC);
	
	
	}
	
	public void alertMessage_image_data() {
		String title=getResources().getString(R.string.uploadcompleate);
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
		// set dialog message
		alertDialogBuilder.setTitle(title);
		// The upload summary, when set, becomes a second numbered line after the insert result.
		if(message!=null)
			alertDialogBuilder.setMessage("1."+datamessage+"\n2."+message);
			else
				alertDialogBuilder.setMessage(datamessage);
		alertDialogBuilder.setCancelable(false);
		alertDialogBuilder.setPositiveButton(getResources().getString(R.string.done),new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				// Done leaves for the dashboard once the order is in and no image is still
				// pending. If the order was inserted but images remain, the text fields are
				// cleared and the form stays.
				dialog.cancel();
				// Keep at the form for next insertion...
				if (uploadimagesize ==uploadfilescount && flag_insert == 0) {
					revoke();
				}
				else if(sendimages.size()==0 && flag_insert == 0)
				{revoke();}
				else if(flag_insert== 0)
				{

					custname.setText("");
					custid.setText("");
					contactno.setText("");
					contactno2.setText("");
					iyear.setText("");
					dobyear.setText("");
					address.setText("");
					paymode.setText(getResources().getString(R.string.cpaymode));
					addon.setText(getResources().getString(R.string.eselectaddon));
				}
		
			}
		});
	
		// create alert dialog
		AlertDialog alertDialog = alertDialogBuilder.create();
	
		// show alert
		alertDialog.show();
	
		// style the message
		TextView msgTxt = (TextView) alertDialog
				.findViewById(android.R.id.message);
		msgTxt.setTextSize(15);
		msgTxt.setTypeface(null, Typeface.BOLD_ITALIC);
	
	}
	
	// Resets every piece of shared state a new form depends on, then replaces this fragment with
	// the dashboard and adds the change to the back stack.
	protected void revoke()
	{
		uploadimagesize = 0;
		flag_insert = 2;
		uploadfilescount = 0;
		Common.paymode.clear();
		multiple_addon.clear();
		iedate=null;
		dbdate=null;
		forpaymode=null;
		checkSelected=null;
		latitude=Double.NaN;
			longitude=Double.NaN;
		MainActivity.mTitle = getResources().getString(R.string.dashboard);
		DashboardFragment fragment = new DashboardFragment();
		FragmentManager fragmentManager = getFragmentManager();
		fragmentManager.beginTransaction().replace(R.id.frame_container, fragment)
		.addToBackStack(null).commit();
	}
	// Offers to capture the missing item. The button text and action depend on whether msg equals
	// the photo text or the form text, and anything else opens the signature screen. Submit
	// reaches this only after the id passed its 10-character check, so createfilename returns a
	// name.
	public void alertMessagewithbutton(String title,final String msg) {
		try {
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
			// set dialog message
			alertDialogBuilder.setTitle(title);
			alertDialogBuilder.setMessage(msg);
			alertDialogBuilder.setCancelable(false);
			alertDialogBuilder.setPositiveButton(msg.equals(getResources().getString(R.string.egcp))?getResources().getString(R.string.opencamera):msg.equals(getResources().getString(R.string.egcf))?getResources().getString(R.string.opencamera):getResources().getString(R.string.gsign) ,new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
	
					
					if (msg.equals(getResources().getString(R.string.egcp)))
					{
						String header = createfilename(0);
						tempimages.put(0, header);
						callcameraIntent(header,CAMERA_REQUEST_CUSTID);
					}
					else if(msg.equals(getResources().getString(R.string.egcf))){
						String header = createfilename(1);
						tempimages.put(1, header);
						callcameraIntent(header,CAMERA_REQUEST_FORM);
					}
					else
					{
						String header = createfilename(6);
					
				
						tempimages.put(6, header);
						Intent intent = new Intent(getActivity(),
								Signature.class);
						intent.putExtra("visible", false);
						Common.image_signature = new File(Common.image_commonpath, header);
						startActivityForResult(intent, SIGNATURE_ACTIVITY);
					}
					dialog.cancel();
				}
			});
	
			// create alert dialog
			AlertDialog alertDialog = alertDialogBuilder.create();
	
			// show alert
			alertDialog.show();
	
			// style the message
			TextView msgTxt = (TextView) alertDialog
					.findViewById(android.R.id.message);
			msgTxt.setTextSize(15);
			msgTxt.setTypeface(null, Typeface.BOLD_ITALIC);
		} catch (Exception e) {
			System.out.println(e);
		}
	
	}
	
	
	
private void deletemedia()
{
    // removes the newest camera picture from the media store
    File dir = new File (Environment.getExternalStorageDirectory() +File.separator +"DCIM/Camera" );
    File[] listFile = dir.listFiles();
    
        // Keeps the file with the largest lastModified, the newest one in the folder.
        File last = listFile[0];
            for (int j = 1; j < listFile.length; j++) {
                if(listFile[j].lastModified() > last.lastModified()) {
                    last = listFile[j];
                }
            }
        
            String canonicalPath;
        try {
            canonicalPath = last.getCanonicalPath();
        } catch (IOException e) {
            canonicalPath = last.getAbsolutePath();
        }
        final Uri uri = MediaStore.Files.getContentUri("external");

        // Deletes the media store row whose data column equals the canonical path.
        final int result = getActivity().getContentResolver().delete(uri,
            MediaStore.Files.FileColumns.DATA + "=?", new String[] {canonicalPath});
        // When no row matched and the absolute path differs, as with a symlinked storage path, it
        // tries again with the absolute path.
        if (result == 0) {
            final String absolutePath = last.getAbsolutePath();
            if (!absolutePath.equals(canonicalPath)) {
               getActivity().getContentResolver().delete(uri,
                    MediaStore.Files.FileColumns.DATA + "=?", new String[] {absolutePath});
            }
        }
    
}

	// Rewrites the file in place. It decodes the image at half width and half height, about a
	// quarter of the pixels, and re-encodes it as JPEG at quality 60. Both image_quality branches
	// use the same sample size. Errors are printed, and callers detect a pass that did not shrink
	// the file by comparing lengths.
	public void compressimage(File file,int image_quality)
	{
		
		try {
			Uri imageFileUri = Uri.fromFile(file);
			BitmapFactory.Options BitmapOptions = new BitmapFactory.Options();
			if(image_quality==0)
				BitmapOptions.inSampleSize = 2;
			else
				BitmapOptions.inSampleSize =2;
			InputStream in = getActivity()
						.getContentResolver().openInputStream(imageFileUri);
			Bitmap bitmap;
			try {
				bitmap = BitmapFactory.decodeStream(in, null, BitmapOptions);
			} finally {
				in.close();
			}
		
			// Opening the output stream truncates the original file, so the bitmap must be fully
			// decoded before this point.
			FileOutputStream fOut = new FileOutputStream(file);
			try {
				bitmap.compress(Bitmap.CompressFormat.JPEG, 60, fOut);
				bitmap.recycle();
			} finally {
				fOut.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onAnimationEnd(Animation animation) {

		if (!flag_shomore) {
			showmore.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void onAnimationRepeat(Animation animation) {
		
	}
	@Override
	public void onAnimationStart(Animation animation) {
		
	}
	// Reuses the shared dialog with the please-wait text and a spinner.
	public void progress(){

		progress_alert.setMessage(getResources().getString(R.string.pleasewait));
		progress_alert.setProgressStyle(ProgressDialog.STYLE_SPINNER);

		// show it
		progress_alert.setProgress(0);
		progress_alert.show();
	}
	
	// Prompts to open the location source settings; the title and message both start with name.
	public void showSettingsAlert(String name){
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(
				getActivity());

		// Setting Dialog Title
		alertDialog.setTitle(name+" "+ getResources().getString(R.string.settings));

		// Setting Dialog Message
		alertDialog
				.setMessage(name + " "+getResources().getString(R.string.gts));

		// On Pressing Setting button
		alertDialog.setPositiveButton(getResources().getString(R.string.settings), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
				InstalationDetails.this.getActivity().startActivity(intent);
			}
		});

		// On pressing cancel button
		alertDialog.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});

		// Showing Alert Message
		alertDialog.show();
	}


	// Background tasks send these codes, and the handler runs on the looper of the thread that
	// created the fragment, so dialogs and views are touched from there. 0 means the masters were
	// downloaded, 1 retry prompt, 2 and 3 plain messages, 4 clear fields, 5 summary, 6 location
	// settings.
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:

				// The downloaded masters are checked again, since a section can come back empty;
				// any empty list offers a retry instead of filling the spinners.
				if(Common.hashmap_master_subscribtion.size()==0
						|| Common.hashmap_dashboard_odbstatus.size()==0
						|| hashmap_master_installation_type.size()==0
						|| Common.hashmap_master_services.size()==0
						|| Common.hashmap_master_deviecs.size()==0
						|| Common.hashmap_master_addon.size()==0
						|| Common.hashmap_master_packages.size()==0
						|| Common.hashmap_master_city.size()==0
						|| Common.hashmap_master_nationality.size()==0
						|| Common.hashmap_paymenttype.size()==0
						)
				{
					Common.title=getResources().getString(R.string.eretrivedata);
					Common.message=getResources().getString(R.string.dism);
					alertMessage();

				}
				else
					setspinneradaptervalue();
				break;
			case 1:
				if (progress_alert.isShowing()) {
					progress_alert.dismiss();
				}
				alertMessage();
				break;
			// 2 shows the title and message left in Common, and 3 shows datamessage under
			// Common.title.
			case 2:
				
				if (progress_alert.isShowing()) {
					progress_alert.dismiss();
				}
				alertMessage(Common.title,Common.message);
				break;
			case 3:
				
				if (progress_alert.isShowing()) {
					progress_alert.dismiss();
				}
				alertMessage(Common.title,datamessage);
			break;
			// 4 empties the text fields and resets the payment and add-on texts to their prompts.
			case 4:
				custname.setText("");
				custid.setText("");
				contactno.setText("");
				contactno2.setText("");
				iyear.setText("");
				address.setText("");
				paymode.setText(getResources().getString(R.string.cpaymode));
				addon.setText(getResources().getString(R.string.saservice));
		break;	
		case 5:
			
			alertMessage_image_data();
		break;
		case 6:
			showSettingsAlert(getResources().getString(R.string.network));
		break;
	}
}
};

// Reverse-geocodes the latitude and longitude passed as strings in params[0] and params[1]. With
// calllatlong 0 it sets MainActivity.curentcity; with 1 it saves the coordinates and builds
// address1.
private class getLatLong extends AsyncTask<String, Integer, String> {

	@Override
	protected void onPreExecute() {
		
		if(calllatlong==0){
			progress_alert.setTitle(getResources().getString(R.string.retrivedata));
		progress_alert.setMessage(getResources().getString(R.string.pleasewait));
		progress_alert.setProgressStyle(ProgressDialog.STYLE_SPINNER);

		// show it
		progress_alert.setProgress(0);
			progress_alert.show();
		}
		super.onPreExecute();
	}

	@Override
	protected void onCancelled() {
		
		super.onCancelled();
	}

	@Override
	protected String doInBackground(String... params) {
		try {

			Geocoder geocoder;
			geocoder = new Geocoder(getActivity(), Locale.ENGLISH);
			List<Address> addresses = null;
			if(calllatlong==1){
			InstalationDetails.latitude=Double.parseDouble(params[0]);
			InstalationDetails.longitude=Double.parseDouble(params[1]);}

			// Tries up to params.length times with the same coordinates each time; an IOException
			// from the geocoder moves on to the next try.
			for (int i=0;i<params.length;i++){
				try {
					 addresses = geocoder.getFromLocation(Double.parseDouble(params[0]), Double.parseDouble(params[1]),
							1);
					address1="";
					if(addresses!=null && addresses.size()>0)
					{
						// Pushing i past params.length ends the loop after the first non-empty
						// answer.
						i=params.length+1;
						if(calllatlong==0) {
							MainActivity.curentcity = addresses.get(0).getLocality();
						}
						else {
							
							// address1 joins sub-locality and locality with a comma, or holds
							// whichever of the two exists. Example: sub-locality A and locality B
							// give A,B, while only B gives B.
							if(addresses.get(0).getSubLocality()!=null)address1 = addresses.get(0).getSubLocality();
							if(addresses.get(0).getLocality()!=null)
							{
							if(address1.length()>0)
								address1=address1+","+addresses.get(0).getLocality();
							else
								address1=addresses.get(0).getLocality();
							}
						}
					}
				} catch (IOException e) {
					System.out.println(e);
				}
			}
		} catch (Exception e) {
			System.out.println(e);
			
		}
		return "sucess";
	}

	@Override
	protected void onPostExecute(String result) {
		
		if (result.equals("error")) {
			handler.sendEmptyMessage(6);
		} else {
			
			// After the city lookup, a missing master list starts the download; otherwise the
			// spinners are filled.
			if(calllatlong==0) {
				if(Common.hashmap_master_subscribtion.size() == 0
						|| Common.hashmap_dashboard_odbstatus.size() == 0
						|| hashmap_master_installation_type.size() == 0
						|| Common.hashmap_master_services.size() == 0
						|| Common.hashmap_master_deviecs.size() == 0
						|| Common.hashmap_master_addon.size() == 0
						|| Common.hashmap_master_packages.size() == 0
						|| Common.hashmap_master_city.size() == 0
						|| Common.hashmap_master_nationality.size() == 0
						|| Common.hashmap_paymenttype.size()==0) {
					new getMasterDetails(getActivity()).execute("");
	} 
			else
				setspinneradaptervalue();
			}
			
		}
	}
	
	
}
	// Appends the master values to the spinner lists without clearing them, so it must run once on
	// empty lists or entries repeat. It finishes by notifying the adapters and dismissing the
	// progress dialog.
	protected void setspinneradaptervalue() {
		
		for (int i = 0; i < Common.hashmap_master_subscribtion.size(); i++) {
			subvalues.add(Common.hashmap_master_subscribtion.get(i).get("value"));
		}
		for (int i = 0; i < Common.hashmap_master_services.size(); i++) {
			servalues.add(Common.hashmap_master_services.get(i).get("value"));
		}
		for (int i = 0; i < Common.hashmap_master_city.size(); i++) {
			citylist.add(Common.hashmap_master_city.get(i).get("city"));
		}
		
		// The current city is matched in upper case with the English locale and moved to the top
		// if present, and then the prompt is inserted ahead of it. Example: [A, B, C] with current
		// city b becomes [prompt, B, A, C].
		if(MainActivity.curentcity!=null&&MainActivity.curentcity.length()>0)
		{
			if(citylist.contains(MainActivity.curentcity.toUpperCase(Locale.ENGLISH))) {
				citylist.remove(MainActivity.curentcity.toUpperCase(Locale.ENGLISH));
				citylist.add(0, MainActivity.curentcity.toUpperCase(Locale.ENGLISH));
			}
		}
		
		citylist.add(0,getString(R.string.city_promt));
		
		for (int i = 0; i < Common.hashmap_master_nationality.size(); i++) {
			nationalitylist.add(Common.hashmap_master_nationality.get(i).get("nationality"));
		}
		nationalitylist.add(0,getString(R.string.nationality_promt));
		
		for (int i = 0; i <hashmap_master_installation_type.size(); i++) {
			// An Arabic device language shows TITLE_A; every other language shows TITLE_E.
			if(Locale.getDefault().getLanguage().equals("ar"))
				installation_type_list.add(hashmap_master_installation_type.get(i).get("TITLE_A"));
			else
				installation_type_list.add(hashmap_master_installation_type.get(i).get("TITLE_E"));
		}
		installation_type_list.add(0,getString(R.string.installation_type_promt));
		subsAdapter.notifyDataSetChanged();
		serviceAdapter.notifyDataSetChanged();
		cityadapter.notifyDataSetChanged();
		
		nationalityadapter.notifyDataSetChanged();
		installation_type_adapter.notifyDataSetChanged();
		if (progress_alert != null) {
			progress_alert.dismiss();
		}
	}
	
	// Downloads every master list for the user's sales unit and replaces the shared lists in
	// Common and in this class. It reports through the handler: 0 on success, and 1 with
	// Common.title and Common.message on a failure.
	private class getMasterDetails extends
	AsyncTask<String, Integer, String> {

public getMasterDetails(Context context){}


@Override
protected void onPreExecute() {
	// Progress is shown only when a caller set callfetchdata, and the flag is consumed here.
	if(callfetchdata==1){
		callfetchdata=0;
		progress_alert.setTitle(getResources().getString(R.string.retrivedata));
	progress_alert.setMessage(getResources().getString(R.string.pleasewait));
	progress_alert.setProgressStyle(ProgressDialog.STYLE_SPINNER);

	// show it
	progress_alert.setProgress(0);
		progress_alert.show();
	}
	super.onPreExecute();
}

@Override
protected void onProgressUpdate(Integer... progressupdate) {
	super.onProgressUpdate(progressupdate);
}

@Override
protected String doInBackground(String... params) {
	String url_ = Deprycate.function("Master");
	XMLParser parser = new XMLParser();


	StringEntity se = null;
	try {
		// The request body is {"flag":0,"data":{"Sales_Unit":unit}}; a failure building it leaves
		// se null.
		JSONObject jsonObj = new JSONObject();
		JSONObject data = new JSONObject();
		jsonObj.put("flag", 0);
		data.put("Sales_Unit", Common.hashmap_userdetails.get("unit"));
		jsonObj.put("data", data);
		se = new StringEntity(jsonObj.toString());

		// POST with jsonObj in Http Request Entity
	} catch (Exception e) {
	}

	String json_string = parser.getXmlFromUrl(url_, se, "");
	// Each transport failure string picks a matching title and message before the retry prompt;
	// for common, the existing Common texts are kept.
	if (json_string == null) {
		Common.title = Common.servererror_title;
		Common.message = Common.timeout_msg;
		handler.sendEmptyMessage(1);
		return null;
	} else if (json_string.equals("TimeOut")) {
		Common.title = Common.timeout_title;
		Common.message = Common.timeout_msg;
		handler.sendEmptyMessage(1);
		return null;
	} else if (json_string.equals("NoInternet")) {
		Common.title = Common.nointernet_title;
		Common.message = Common.nointernet_msg;
		handler.sendEmptyMessage(1);
		return null;
	} else if (json_string.equals("ServerError")) {
		Common.title = Common.servererror_title;
		Common.message = Common.servererror_msg;
		handler.sendEmptyMessage(1);
		return null;
	} else if (json_string.equals("common")) {
		handler.sendEmptyMessage(1);
		return null;
	} else {
		JSONObject data_;
		try {
			data_ = new JSONObject(json_string);
			int error_code = (Integer) data_.get("error_code");
			if (error_code == 0) {
				JSONObject jsonObject =data_.getJSONObject("data");
				JSONArray subscription_array =jsonObject.getJSONArray("Subscription_Type");
				// The lists are cleared only when the subscription section has entries, so an
				// empty section leaves the old lists and sends no handler message.
				if (subscription_array.length() > 0) {
					HashMap<String, String> temphashmaphm_master_subscribtion;
					
					// Clearing first keeps a second download from doubling every list.
					AppendData.hashmap_master_work_resons.clear();
					hashmap_master_installation_type.clear();
					master_work_no_cities.clear();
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
					
					
					for (int i = 0; i < subscription_array.length(); i++) {
						temphashmaphm_master_subscribtion = new HashMap<String, String>();
						JSONObject json_subs = subscription_array
								.getJSONObject(i);
						temphashmaphm_master_subscribtion.put("id",json_subs.getString("ID"));
						temphashmaphm_master_subscribtion.put("value",json_subs.getString("TITLE_P"));
						Common.hashmap_master_subscribtion
								.add(temphashmaphm_master_subscribtion);
						// progress only accumulates loop indexes and does not drive the dialog.
						progress = progress + i;
					}
					
					JSONArray work_reson_details =jsonObject.getJSONArray("work_resons");
					if (work_reson_details.length() > 0) {
						HashMap<String, String>  temphashmap_master_work_reson;
						for (int i = 0; i < work_reson_details.length(); i++) {
							temphashmap_master_work_reson = new HashMap<>();
							JSONObject json_work_reson = work_reson_details.getJSONObject(i);
							temphashmap_master_work_reson.put("ID",json_work_reson.getString("ID"));
							temphashmap_master_work_reson.put("TITLE_E",json_work_reson.getString("TITLE_E"));
							temphashmap_master_work_reson.put("TITLE_A",json_work_reson.getString("TITLE_A"));
							AppendData.hashmap_master_work_resons.add(temphashmap_master_work_reson);
							progress = progress + i;
						}
					}
					
					
					JSONArray installationtype_details =jsonObject.getJSONArray("order_type");
					if (installationtype_details.length() > 0) {
						HashMap<String, String>  temphashmap_master_work_reson;
						for (int i = 0; i < installationtype_details.length(); i++) {
							temphashmap_master_work_reson = new HashMap<>();
							JSONObject json_work_reson = installationtype_details.getJSONObject(i);
							temphashmap_master_work_reson.put("ID",json_work_reson.getString("ID"));
							temphashmap_master_work_reson.put("TITLE_E",json_work_reson.getString("TITLE_E"));
							temphashmap_master_work_reson.put("TITLE_A",json_work_reson.getString("TITLE_A"));
							hashmap_master_installation_type.add(temphashmap_master_work_reson);
							
							progress = progress + i;
						}
					}
					
					// Only the IDs from work_no_city_id are kept.
					JSONArray workreson_details_=jsonObject.getJSONArray("work_no_city_id");
					if (workreson_details_.length() > 0) {
						HashMap<String, String> temphashmap_master_work_reson;
						for (int i = 0; i < workreson_details_.length(); i++) {
							temphashmap_master_work_reson = new HashMap<>();
							JSONObject json_work_reson = workreson_details_.getJSONObject(i);
							master_work_no_cities.add(json_work_reson.getString("ID"));
									progress = progress + i;
						}
					}
					
					JSONArray services=jsonObject.getJSONArray("Elife_Service");
					if (services.length() > 0) {
						HashMap<String, String> temphashmap_master_services;
						for (int i = 0; i < services.length(); i++) {
							temphashmap_master_services = new HashMap<String, String>();
							JSONObject json_services = services.getJSONObject(i);
							temphashmap_master_services.put("id",json_services.getString("ID"));
							temphashmap_master_services.put("value",json_services.getString("TITLE_P"));
							Common.hashmap_master_services.add(temphashmap_master_services);
									progress = progress + i;
						}
					}
					
					JSONArray devices=jsonObject.getJSONArray("Devices");
					if (devices.length() > 0) {
						HashMap<String, String> temphashmap_master_devices;
						for (int i = 0; i < devices.length(); i++) {
							temphashmap_master_devices = new HashMap<String, String>();
							JSONObject json_devices= devices.getJSONObject(i);
							temphashmap_master_devices.put("id",json_devices.getString("ID"));
							temphashmap_master_devices.put("value",json_devices.getString("TITLE_P"));
							// STOCK_QTY stays a string; the device spinner parses it when a device
							// is picked.
							temphashmap_master_devices.put("qty",json_devices.getString("STOCK_QTY"));
							Common.hashmap_master_deviecs.add(temphashmap_master_devices);
							progress = progress + i;
						}
					}
					
					JSONArray addons=jsonObject.getJSONArray("Addon_Service");
					if (addons.length() > 0) {
						HashMap<String, String> temphashmap_master_addons;
						for (int i = 0; i < addons.length(); i++) {
							temphashmap_master_addons = new HashMap<String, String>();
							JSONObject json_addon = addons.getJSONObject(i);
							temphashmap_master_addons.put("id",json_addon.getString("ID"));
							temphashmap_master_addons.put("value",json_addon.getString("TITLE_P"));
							Common.hashmap_master_addon.add(temphashmap_master_addons);
							progress = progress + i;
						}
					}
					
					JSONArray prices=jsonObject.getJSONArray("Price");
					if (prices.length() > 0) {
						HashMap<String, String> temphashmap_master_prices;
						for (int i = 0; i < prices.length(); i++) {
							temphashmap_master_prices = new HashMap<String, String>();
							JSONObject json_price = prices.getJSONObject(i);
							// The keys price, item, subid, serid and desc are the ones
							// loadpackagedata filters on and copies.
							temphashmap_master_prices.put("price",json_price.getString("ISO_PRICE"));
							temphashmap_master_prices.put("item",json_price.getString("SSITEM_ITEM"));
							temphashmap_master_prices.put("subid",json_price.getString("SSITEM_SUBS_TYPE"));
							temphashmap_master_prices.put("serid",json_price.getString("SSITEM_SERVICE_ID"));
							temphashmap_master_prices.put("desc",json_price.getString("DESC1"));
							Common.hashmap_master_packages.add(temphashmap_master_prices);
							progress = progress + i;
						}
					}
					
					JSONArray citys=jsonObject.getJSONArray("City");
					if (citys.length() > 0) {
						HashMap<String, String> temphashmap_master_citys;
						for (int i = 0; i < citys.length(); i++) {
							temphashmap_master_citys = new HashMap<String, String>();
							JSONObject json_city = citys.getJSONObject(i);
							temphashmap_master_citys.put("id",json_city.getString("ID"));
							temphashmap_master_citys.put("city",json_city.getString("TITLE_P"));
							Common.hashmap_master_city.add(temphashmap_master_citys);
							progress = progress + i;
						}
					}
					
					JSONArray nationality=jsonObject.getJSONArray("Nationality");
					if (nationality.length() > 0) {
						HashMap<String, String> temphashmap_master_nationality;
						for (int i = 0; i < nationality.length(); i++) {
							temphashmap_master_nationality = new HashMap<String, String>();
							JSONObject json_nationality= nationality.getJSONObject(i);
							temphashmap_master_nationality.put("id",json_nationality.getString("ID"));
							temphashmap_master_nationality.put("nationality",json_nationality.getString("TITLE_P"));
							Common.hashmap_master_nationality.add(temphashmap_master_nationality);
							progress = progress + i;
						}
					}
					
					JSONArray paymenttype=jsonObject.getJSONArray("Payment_Type");
					if (paymenttype.length() > 0) {
						HashMap<String, String> temphashmap_master_paymentypes;
						for (int i = 0; i < paymenttype.length(); i++) {
							temphashmap_master_paymentypes = new HashMap<String, String>();
							JSONObject json_paymentype= paymenttype.getJSONObject(i);
							temphashmap_master_paymentypes.put("id",json_paymentype.getString("SCPT_PAY_TYPE"));
							temphashmap_master_paymentypes.put("desc",json_paymentype.getString("SCPT_DESC1"));
							temphashmap_master_paymentypes.put("charge",json_paymentype.getString("SCPT_CHARGES"));
							Common.hashmap_paymenttype.add(temphashmap_master_paymentypes);
							progress = progress + i;
						}
					}
					
					JSONArray get_odb_status_ =jsonObject.getJSONArray("Odb_status");
					if (get_odb_status_.length() > 0) {
						HashMap<String, String> get_odb_status;
						for (int i = 0; i < get_odb_status_.length(); i++) {
							get_odb_status= new HashMap<String, String>();
							JSONObject json_ = get_odb_status_.getJSONObject(i);
							
							get_odb_status.put("id", json_.getString("SCOS_STATUS_ID"));
							get_odb_status.put("item", json_.getString("SCOS_DESC"));
							Common.hashmap_dashboard_odbstatus.add(get_odb_status) ;
									progress = progress + i;
						}
					}
					
					JSONArray serialdetails=jsonObject.getJSONArray("SerialList");
					if (serialdetails.length() > 0) {
						HashMap<String, String> temphashmap_master_serialno;
						for (int i = 0; i < serialdetails.length(); i++) {
							temphashmap_master_serialno= new HashMap<String, String>();
							JSONObject json_ = serialdetails.getJSONObject(i);
							temphashmap_master_serialno.put("id",json_.getString("MSTD_SERIAL_START"));
							temphashmap_master_serialno.put("item",json_.getString("MSTD_ITEM"));
							Common.hashmap_sds.add(temphashmap_master_serialno);
									progress = progress + i;
						}
					}
					
					
					// server date, only the first entry is used
					JSONArray server_date=jsonObject.getJSONArray("Server_Date");
					if (server_date.length() > 0) {
						HashMap<String, String> temphashmap_master_sdate;
						for (int i = 0; i < server_date.length(); i++) {
							temphashmap_master_sdate= new HashMap<String, String>();
							JSONObject json_ = server_date.getJSONObject(i);
							String getdate=json_.getString("SERVER_DATE");
							SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss",Locale.ENGLISH);
							Date date1 = dateFormat.parse(getdate);
							// The prefix for image names is the year and the English month
							// abbreviation, each followed by an underscore; createjson later
							// splits it back into a month path.
							String yearmonth=new SimpleDateFormat("yyyy_MMM",Locale.ENGLISH).format(date1) +"_";
							String year=new SimpleDateFormat("yyyy",Locale.ENGLISH).format(date1) +"_Demo_";

							HelperClass.SERVER_DATE = yearmonth;
							// For one particular base URL the prefix becomes the year followed by
							// _Demo_ instead.
							if(Common.CommonUrl.equals("http://203.0.113.10/apptest/api/"))
								HelperClass.SERVER_DATE = year;
							break;
						}
					}
					
				handler.sendEmptyMessage(0);
				}

			} else {
				// A nonzero error_code shows the server's data text followed by the contact-admin
				// text.
				Common.title = getResources().getString(R.string.eretrivedata);
				Common.message = data_.getString("data") + " "
						+ getResources().getString(R.string.cadmin);
				handler.sendEmptyMessage(1);
			}
		} catch (Exception e) {
			System.out.println(e);
			Common.title = getResources().getString(R.string.perror);
			Common.message = e.toString();
			handler.sendEmptyMessage(1);
		}

	}

	// The result is always null. onPostExecute only closes the dialog, since every outcome was
	// already posted to the handler.
	return null;
}

@Override
protected void onPostExecute(String result) {
	if (progress_alert.isShowing()) {
		progress_alert.dismiss();
	}
	super.onPostExecute(result);
}
}

// Non-cancelable prompt built from Common.title and Common.message, whose only button downloads
// the masters again with progress shown.
public void  alertMessage() {
	
	AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
	// set dialog message
	alertDialogBuilder.setTitle(Common.title);
	alertDialogBuilder.setMessage(Common.message);
	alertDialogBuilder.setCancelable(false);
	alertDialogBuilder.setPositiveButton(getResources().getString(R.string.retrivedata),new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int id) {
			callfetchdata=1;
			new getMasterDetails(getActivity()).execute("");
			dialog.cancel();
		}
	});
	
	// create alert dialog
	AlertDialog alertDialog = alertDialogBuilder.create();

	// show alert
	alertDialog.show();

	// style the message
	TextView msgTxt = (TextView) alertDialog
			.findViewById(android.R.id.message);
	msgTxt.setTextSize(15);
	msgTxt.setTypeface(null, Typeface.BOLD_ITALIC);
}
	// After an upload succeeds, the slot's preview is replaced by the upload icon and disabled, so
	// it cannot be captured again; the message codes are the slot keys 0, 1 and 6.
	private Handler imagetrans = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				custidimage.setImageResource(android.R.color.transparent);
				custidimage.setImageResource(R.drawable.upload);
				custidimage.setEnabled(false);
				break;
			case 1:
				formimageview.setImageResource(android.R.color.transparent);
				formimageview.setImageResource(R.drawable.upload);
				formimageview.setEnabled(false);
				break;
			case 6:
				getsign.setImageResource(android.R.color.transparent);
				getsign.setImageResource(R.drawable.upload);
				getsign.setEnabled(false);
				break;
			}
		}
	};
	// Uploads the image in one slot, passed as params[0], as multipart form data to
	// Common.FILE_UPLOAD_URL. On HTTP 200 it deletes the local file, removes the slot and updates
	// its preview.
	private class UploadFileToServer extends
	AsyncTask<Integer, Integer, String> {
@Override
protected void onPreExecute() {
	// uploadimage_no counts started uploads, and only the first opens the progress dialog, so
	// parallel tasks share one dialog.
	uploadimage_no = uploadimage_no + 1;
	totalSize = 0;
	if(uploadimage_no==1) {
		progress();
	}
	super.onPreExecute();
}

@Override
protected void onPostExecute(String result) {
	System.out.println(result);
	checkthreadalive();
	
	submit.setEnabled(true);
	super.onPostExecute(result);
}

@Override
protected void onProgressUpdate(Integer... progress) {
	// Shows the number of started uploads over the current size of sendimages.
	progress_alert.setMessage(getResources().getString(R.string.uimages)+ " " +
	 String.valueOf(uploadimage_no) +"/"+ String.valueOf(sendimages.size()));
}

@Override
protected String doInBackground(Integer... params) {
	HttpClient httpClient;
	// sending files to web server...
	String responseString;
	HttpPost httpPost = new HttpPost(Common.FILE_UPLOAD_URL);
	BasicHttpParams basicparam = new BasicHttpParams();
	// Connect and read timeouts are 60 seconds each; a timeout surfaces as an IOException and sets
	// the error title and message.
	HttpConnectionParams.setConnectionTimeout(basicparam, 60000);
	HttpConnectionParams.setSoTimeout(basicparam, 60000);
	httpClient = new DefaultHttpClient(basicparam);
	try {
		AndroidMultiPartEntity entity = new AndroidMultiPartEntity(
				new AndroidMultiPartEntity.ProgressListener() {
					@Override
					public void transferred(long num) {
					}
				});
		// File path to Image...
		File sourceFile = new File(Common.image_commonpath + sendimages.get(params[0]));
		// Adding file data to http body
		entity.addPart("image", new FileBody(sourceFile));
		totalSize = entity.getContentLength();
		httpPost.setEntity(entity);
		// Making server call
		BasicHttpResponse response = (BasicHttpResponse) httpClient
				.execute(httpPost);
		HttpEntity r_entity = response
				.getEntity();
		int statusCode = response.getStatusLine()
				.getStatusCode();

		if (statusCode == 200) {
			uploadfilescount++;

			// Server response
			responseString = EntityUtils.toString(r_entity);
			// The local file is deleted before the slot is removed, since deletefile reads the
			// name from sendimages.
			deletefile(params[0]);
			sendimages.remove(params[0]);
			imagetrans.sendEmptyMessage(params[0]);

		} else {

			// Any status other than 200 keeps the file and the slot and leaves an error title and
			// message for the summary.
			responseString = getResources().getString(R.string.eocured)
					+ " " + statusCode;
			title = getResources().getString(R.string.eupload);
			message = responseString;

		}
	} catch (ClientProtocolException e) {
		e.printStackTrace();
		title = getResources().getString(R.string.eocuredu);
		message = e.toString();
	} catch (IOException e) {
		e.printStackTrace();
		title = getResources().getString(R.string.eocuredu);
		message = e.toString();
	}

	return null;
}
}



// Decides whether all uploads are over. count starts at 1 because the task calling this from
// onPostExecute is still RUNNING; AsyncTask marks it FINISHED only after that method returns.
// Example: with three tasks, two finished plus the caller give 3, which equals the size.
public void checkthreadalive() {
	int count=1;
	for(int i=0;i<asyncTasks.size();i++)
	{
		if(asyncTasks.get(i).getStatus()==AsyncTask.Status.FINISHED)
		{count=count+1;}
	}
	
	// If the insert already finished, the summary is shown now; otherwise flag_image tells
	// inserdata to show it.
	if (asyncTasks.size() == count&&flag_inserdata) {
		asyncTasks.clear();
		message = String.valueOf(uploadfilescount)+" "+getResources().getString(R.string.fupload);
		flag_image=true;
		progress_alert.dismiss();
		handler.sendEmptyMessage(5);
	}
	else if(asyncTasks.size() == count&&!flag_inserdata){
		asyncTasks.clear();
		message = String.valueOf(uploadfilescount)+" "+getResources().getString(R.string.fupload);
		flag_image=true;
	}
}


// From API 11, plain execute runs tasks one after another, so the thread pool executor is used to
// upload images in parallel.
private void StartAsyncTaskInParallel(UploadFileToServer task,int i) {
	if (Build.VERSION.SDK_INT >= 11)
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,i);
	else
		task.execute(i);

}
// actionId 5 is IME_ACTION_NEXT. Next on the customer id opens the Hijri calendar for the issue
// date, and Next on the address opens it for the date of birth. Returning false keeps the default
// handling.
@Override
public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
	switch(v.getId())
	{
		
		case R.id.custid:
			if(actionId==5)
			 {	setdateflag=0;
			 iedate="";
			 startActivityForResult(new Intent(getActivity(),HijriCalendar.class), HIJRI_CALENDAR);
			 }
		break;
		case R.id.address:
			if(actionId==5)
			 {	setdateflag=1;
			 iedate="";
			 startActivityForResult(new Intent(getActivity(),HijriCalendar.class), HIJRI_CALENDAR_DOB);
			 }
		break;
	}
	return false;
}
@Override
public void beforeTextChanged(CharSequence s, int start, int count,
		int after) {
	
}
@Override
public void onTextChanged(CharSequence s, int start, int before, int count) {
	
}
@Override
public void afterTextChanged(Editable s) {
	
	// Compares Editable identity to find which field changed, since all four fields share this
	// watcher.
	if(custid.getEditableText()==s)
	{
		// Only warns here; the 10-character rule is enforced on submit.
		if(s.length()>10)
		{
			custid.setError(getResources().getString(R.string.ecidm)+s.length()+" "+getResources().getString(R.string.chr));
		}
	}
	else if(address.getEditableText()==s)
	{
		if(s.length()>30)
		{
			address.setError(getResources().getString(R.string.eac)+" "+getResources().getString(R.string.entered)+s.length()+" "+getResources().getString(R.string.chr));
		}
	}
	else if(iyear.getEditableText()==s)
	{ if(s.length()==4)
	{
		// Four characters trigger a day-list rebuild with position 0, meaning the month comes from
		// the spinner and the year from this text.
		loaddates(s.toString(),0);
	}}
	else if(dobyear.getEditableText()==s)
	{ if(s.length()==4)
	{
		loaddates_dob(s.toString(),0);
	}}
}

// Rebuilds the issue-date day list for the chosen Hijri month. With postion 0 the month comes from
// the spinner and the year from s; otherwise the year comes from the field and the month from
// postion.
private void loaddates(String s,int postion) {
	
	// 0000 is refused before any parsing.
	if(iyear.getText().toString().equals("0000"))
	{
		toast(getResources().getString(R.string.pevy));
	}
	else if(imonths.getSelectedItemPosition()!=0 && iyear.getText().toString().replaceAll("\\s", "").length()==4)
	{
	int checkdate=0;
	if(postion==0) {
		 checkdate = gethijriyear_maxmonth(Integer.parseInt(s), imonths.getSelectedItemPosition(), 1);
		postion=imonths.getSelectedItemPosition();
	}
		else
		checkdate = gethijriyear_maxmonth(Integer.parseInt(iyear.getText().toString()), postion, 1);
	
	// The previously chosen day survives when it still exists in the new list. Example: day 30 is
	// picked and the new month has 29 days, so the list holds the prompt plus 29 entries, size 30;
	// 30 is not below that, and the selection resets to the prompt.
	int day = idates.getSelectedItemPosition();
	idateslist.clear();
	idateslist.add(getResources().getString(R.string.psd));
	for (int i = 0; i < checkdate; i++) {
		idateslist.add(String.valueOf(i+1));
	}
	idatesadapter.notifyDataSetChanged();
	idates.setSelection(day > 0 && day < idateslist.size() ? day : 0);
	
	
	}
	else
	{
		toast(getResources().getString(R.string.pmdy));
	}
	
}

// Mirrors loaddates for the date-of-birth fields, with a fixed day count instead of a calendar
// lookup; a non-numeric four-character year makes Integer.parseInt throw.
private void loaddates_dob(String s,int postion) {
	if(dobyear.getText().toString().equals("0000"))
	{
		toast(getResources().getString(R.string.pevy));
	}
	else if(dobmonths.getSelectedItemPosition()!=0 && dobyear.getText().toString().replaceAll("\\s", "").length()==4)
	{
	int checkdate=31;
	// the year is only parsed, every month of birth gets 31 days
	if(postion==0) {
		Integer.parseInt(s);
		postion=dobmonths.getSelectedItemPosition();
	}
		else
		{
		Integer.parseInt(dobyear.getText().toString());
		checkdate = 31;
		}
	
	// Example: day 31 stays selected, since the rebuilt list always holds the prompt plus 31
	// entries.
	int day = dobdates.getSelectedItemPosition();
	dobdateslist.clear();
	dobdateslist.add(getResources().getString(R.string.psd));
	for (int i = 0; i <  checkdate; i++) {
		dobdateslist.add(String.valueOf(i+1));
	}
	dobdatesadapter.notifyDataSetChanged();
	dobdates.setSelection(day > 0 && day < dobdateslist.size() ? day : 0);
	
	
	}
	else
	{
		toast(getResources().getString(R.string.pmdy));
	}
}

// Saves the form into the bundle for recreation. Date triples are stored as year, month position
// and day position, a different order from iedate, and only when their day list is loaded. A null
// forpaymode is stored as "0", and any failure is swallowed, leaving a partial bundle.
@Override
public void onSaveInstanceState(Bundle outState) {
	super.onSaveInstanceState(outState);
	try {

		outState.putString("custname", custname.getText().toString());
		outState.putString("custid", custid.getText().toString());
		outState.putString("contactno", contactno.getText().toString());
		outState.putString("odbno", odbno.getText().toString());
		outState.putString("adrs", address.getText().toString());
		outState.putString("contno2", contactno2.getText().toString());
		if(idateslist.size()>0)
		outState.putString("idex", iyear.getText().toString()+"-"+imonths.getSelectedItemPosition()+"-"+idates.getSelectedItemPosition());
		if(dobdateslist.size()>0)
		outState.putString("dobyear", dobyear.getText().toString()+"-"+dobmonths.getSelectedItemPosition()+"-"+dobdates.getSelectedItemPosition());
		outState.putInt("installation_type", installation_type.getSelectedItemPosition());
		outState.putInt("subspos", subscription.getSelectedItemPosition());
		outState.putString("subid", subid);
		outState.putInt("serpos", service.getSelectedItemPosition());
		outState.putString("serid", serid);
		outState.putInt("package", packages.getSelectedItemPosition());
		outState.putString("pitem", item);
		outState.putString("pprice", price.getText().toString());
		outState.putSerializable("paymode", Common.paymode);
		if(forpaymode!=null)
		outState.putString("pmjson", forpaymode.toString());
		else
		outState.putString("pmjson", "0");	
		outState.putString("pst", paymode.getText().toString());
		outState.putString("di", issueddevice);
		outState.putString("ia", issuedaddon);
		outState.putIntegerArrayList("addon", multiple_addon);
		outState.putString("addontext", addon.getText().toString());
		outState.putString("device", deviceitem);
		outState.putString("sdl", Common.sdsvalue);
		outState.putString("remarks", remarks.getText().toString());
		outState.putSerializable("tempimages", tempimages);
		outState.putSerializable("sendimages", sendimages);
		outState.putString("imagepath", Common.image_commonpath);
		if(Common.image_signature==null)
		{outState.putString("sigpath", "");}
		else
		outState.putString("sigpath", Common.image_signature.toString());
		outState.putString("curcity", MainActivity.curentcity);
	} 
	catch (Exception e) {
		
	}
	
	
}

// Restores what onSaveInstanceState stored, in the order its dependencies need. The subscription
// id and value come before setpaymode, the add-on flags come after load_hide_data allocates them,
// and the image previews come after the image maps and folder path are back.
private void setvalueforall(Bundle savedInstanceState) throws JSONException {

		custname.setText(savedInstanceState.getString("custname"));
		custid.setText(savedInstanceState.getString("custid"));
		MainActivity.curentcity=savedInstanceState.getString("curcity");
		// The year text is set before the month and day selections, and the month callback then
		// rebuilds the day list around the restored day.
		if(savedInstanceState.getString("idex")!=null&&savedInstanceState.getString("idex").length()>0)
		{
			String[] sp=savedInstanceState.getString("idex").split("-");
			if(sp.length==3)
			{
				iyear.setText(sp[0]);
				imonths.setSelection(Integer.parseInt(sp[1]));
				idates.setSelection(Integer.parseInt(sp[2]));
			}
		}
		if(savedInstanceState.getString("dobyear")!=null&&savedInstanceState.getString("dobyear").length()>0)
		{
			String[] sp=savedInstanceState.getString("dobyear").split("-");
			if(sp.length==3)
			{
				dobyear.setText(sp[0]);
				dobmonths.setSelection(Integer.parseInt(sp[1]));
				dobdates.setSelection(Integer.parseInt(sp[2]));
			}
		}
		contactno.setText(savedInstanceState.getString("contactno"));
		odbno.setText(savedInstanceState.getString("odbno"));
		address.setText(savedInstanceState.getString("adrs"));
		contactno2.setText(savedInstanceState.getString("contno2"));
		
		issueddevice = savedInstanceState.getString("di");
		issuedaddon = savedInstanceState.getString("ia");
		subscription.setSelection(savedInstanceState.getInt("subspos"));
		installation_type.setSelection(savedInstanceState.getInt("installation_type"));
		subid=savedInstanceState.getString("subid");
		// setpaymode reads spinner_getsubvalue, so that value is taken from the restored selection
		// first.
		spinner_getsubvalue = subscription.getSelectedItem().toString();
		setpaymode();
		service.setSelection(savedInstanceState.getInt("serpos"));
		serid=savedInstanceState.getString("serid");
		packages.setSelection(savedInstanceState.getInt("package"));
		item=savedInstanceState.getString("pitem");
		// Rebuilding the packages needs both ids; the saved price is put back afterwards, so it
		// wins over the first row's price.
		if(serid!=null&&subid!=null){
		loadpackagedata(subid,serid);}
		price.setText(savedInstanceState.getString("pprice"));
		Common.paymode=(ArrayList<HashMap<String, String>>) savedInstanceState.getSerializable("paymode");
		String pmjson = savedInstanceState.getString("pmjson");
		// "0" is the saved marker for no payment array.
		if(!pmjson.equals("0"))	
		{
		forpaymode = new JSONArray(pmjson);
		}
		paymode.setText(savedInstanceState.getString("pst"));
		
		
		
		// Checking the boxes again rebuilds the device and add-on lists, and load_hide_data(1)
		// allocates checkSelected before the loop below marks the restored add-ons.
		if(issueddevice.equals("Y")) {
			ckbox_deviceitem.setChecked(true);load_hide_data(0);}
		else
			ckbox_deviceitem.setChecked(false);
		
		deviceitem=savedInstanceState.getString("device");
		Common.sdsvalue=savedInstanceState.getString("sdl");
		
		if(issuedaddon.equals("Y")){ ckbox_addonservice.setChecked(true);
			load_hide_data(1);
		}
		else
			ckbox_addonservice.setChecked(false);
		
		multiple_addon=savedInstanceState.getIntegerArrayList("addon");
		addon.setText(savedInstanceState.getString("addontext"));
		for(Integer m :multiple_addon)
  	  {
			checkSelected[m]=true;
  	  }
		
		
		remarks.setText(savedInstanceState.getString("remarks"));
		tempimages=(HashMap<Integer, String>) savedInstanceState.getSerializable("tempimages");
		sendimages=(HashMap<Integer, String>) savedInstanceState.getSerializable("sendimages");
		Common.image_commonpath=savedInstanceState.getString("imagepath");
		
		Common.image_signature=new File(savedInstanceState.getString("sigpath"));
	
		
		// Restored images are shrunk again to at most 300 KB, the signature included, and each
		// slot that still has a non-empty file gets its preview and ready flag back.
		for(Integer key:sendimages.keySet())
		{

			File dirFile = new File(Common.image_commonpath +sendimages.get(key));
			if (Integer.parseInt(String
					.valueOf(dirFile.length() / 1024)) > 0) 
			{
				boolean flag=false;
				while(!flag)
				{
					if(dirFile.length()/1024>300)
					{
						long before = dirFile.length();
						compressimage(dirFile,0);
						flag = dirFile.length() >= before;
					}
					else
						flag=true;
				}
			}
			
			switch (key)
			{
		
				case 0:
					if (dirFile.exists() && dirFile.length() > 0) 
					{
						
						custidimage.setImageBitmap(BitmapFactory.decodeFile(dirFile.getAbsolutePath()));
						flag_custid=0;
					}
					break;
			
				case 1:
						if(dirFile.exists() && dirFile.length() > 0)
						{
							
							formimageview.setImageBitmap(BitmapFactory.decodeFile(dirFile.getAbsolutePath()));
							flag_formid=0;
						}
					
				break;


				case 6:
					
						if(dirFile.exists() && dirFile.length() > 0)
						{
							
							getsign.setImageBitmap(BitmapFactory.decodeFile(dirFile.getAbsolutePath()));
							flag_sign=0;
						}
					
				break;
			}
		}
}

// Returns the current time as MM/dd/yyyy HH:mm:ss, or returns "0" after showing a dialog when the
// SIM is not ready or automatic time is off.
private String simstate() {
	SimpleDateFormat dateFormatnew = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss",Locale.ENGLISH);
	Date date1 = null;
	try {
		TelephonyInfo.getInstance(getActivity()).isDualSIM();
        TelephonyManager telMgr = (TelephonyManager)getActivity().getSystemService(Context.TELEPHONY_SERVICE);
        int simState = telMgr.getSimState();
        // Any SIM state other than READY, such as absent or locked, stops the save.
        if (simState != TelephonyManager.SIM_STATE_READY) {
            	alertmessageforSimandauto(getResources().getString(R.string.simproblem),getResources().getString(R.string.simstatus));
				submit.setEnabled(true);
            	return "0";
        }
        // the order date is only taken when the device uses the network time
        if(android.provider.Settings.System.getInt(getActivity().getContentResolver(), Settings.System.AUTO_TIME)!=1)
		{
			alertmessageforSimandauto(getResources().getString(R.string.dateproblem),getResources().getString(R.string.networkprovider));
			submit.setEnabled(true);
			return "0";
		}
        date1=new GregorianCalendar().getTime();
        try {
			// Formatting and parsing again drops the milliseconds; the returned string has none
			// either way.
			date1=dateFormatnew.parse(dateFormatnew.format(date1));
        } catch (ParseException e) {
                e.printStackTrace();
        }
	} catch (Settings.SettingNotFoundException e) {
		e.printStackTrace();
	}
	

	return dateFormatnew.format(date1);
}
// Yes opens the date settings when the title is the date-problem text, and the general settings
// screen otherwise.
private void alertmessageforSimandauto(final String title, final  String msg) {
	AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
	// set dialog message
	alertDialogBuilder.setTitle(title);
	alertDialogBuilder.setMessage(msg);
	alertDialogBuilder.setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int id) {
			if(title.equals(getResources().getString(R.string.dateproblem)))
				startActivity(new Intent(android.provider.Settings.ACTION_DATE_SETTINGS));
			else
				startActivity(new Intent(android.provider.Settings.ACTION_SETTINGS));
			dialog.dismiss();
		}
	});
	
	// create alert dialog
	AlertDialog alertDialog = alertDialogBuilder.create();

	// show alert
	alertDialog.show();

	// style the message
	TextView msgTxt = (TextView) alertDialog
			.findViewById(android.R.id.message);
	msgTxt.setTextSize(15);
	msgTxt.setTypeface(null, Typeface.BOLD_ITALIC);

}
}
