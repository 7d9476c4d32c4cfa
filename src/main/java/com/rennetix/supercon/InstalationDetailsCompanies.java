/*
 * Runs a company installation sale form: it binds the company, authorized-contact and
 * technical-contact fields, fills the service, package, city and installation-type spinners from
 * shared master lists, and captures three camera photos kept by slot number. When the shared lists
 * are empty it fetches them with getMasterDetails, whose results return through handler, or first
 * geocodes the device with getLatLong. Submitting reads the location, runs valid_input, which also
 * builds the date strings, then callasyntask turns the form into a JSON order through createjson
 * and stores it with DBHelper before revoke returns to the dashboard. Static fields carry state
 * shared with other screens.
 */
package com.rennetix.supercon;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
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
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MultiAutoCompleteTextView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.rennetix.supercon.APIs.HelperClass;
import com.rennetix.supercon.Models.CompanySale;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import mad.rr.encode.EncodeClass;
import mad.rr.forceclose.ExceptionHandler;

import rennetix.images.write.AndroidMultiPartEntity;
import rennetix.supercon.common.CommonL;
import rennetix.supercon.dbhelper.DBHelper;
import rennetix.supercon.hijricalendar.HijriCalendar;
import rennetix.supercon.location.GetLatLong;

import mhd.rr.xmlparser.Common;
import mhd.rr.xmlparser.Deprycate;
import mhd.rr.xmlparser.XMLParser;

import org.apache.http.HttpEntity;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHttpResponse;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import org.joda.time.LocalDate;
import org.joda.time.chrono.ISOChronology;
import org.joda.time.chrono.IslamicChronology;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the click, editor-action, text-watcher and animation callbacks itself, so one
 * onClick, one onEditorAction and one afterTextChanged serve every registered widget and must tell
 * them apart by view id or by Editable identity; the animation callbacks are empty.
 */
public class InstalationDetailsCompanies extends Fragment implements View.OnClickListener,
        TextView.OnEditorActionListener, TextWatcher, Animation.AnimationListener {

    /**
     * Service list behind the service spinner; getMasterDetails refills it from the
     * "Elife_Service2" array. Being static it outlives this fragment instance, which lets
     * onCreateView skip the fetch when it and the other shared lists are already filled.
     */
    public static ArrayList<HashMap<String, String>> hashmap_master_services = new ArrayList<HashMap<String, String>>();
    public static String dbdate;
    /**
     * uploadfilescount rises once per upload answered with HTTP 200 in UploadFileToServer;
     * uploadimagesize is compared with it, and equal values together with flag_insert 0 mean the
     * form is finished, which lets cancel and the completion dialog leave without asking. revoke
     * sets both back to 0.
     */
    public static int uploadfilescount = 0;
    public static int uploadimagesize = 0;
    /**
     * 2 means the order has not been accepted yet; inserdata sets 0 when the server answers
     * error_code 0, after which the three photo views refuse new captures with a toast. revoke and
     * onCreateView put it back to 2.
     */
    public static int flag_insert = 2;
    /**
     * Static so createjson can read the position stored by the submit click; onCreateView zeroes
     * both values and revoke sets them to NaN.
     */
    public static double latitude, longitude;
    /**
     * Payment rows sent as OrderPayment by createjson and reset to null by revoke.
     */
    public static JSONArray forpaymode = null;
    public static String iedate;
    /**
     * Photo name suffixes indexed by slot: createfilename(0) ends in "cr.png", 1 in "contract.png"
     * and 6 in "po.png". The same slot numbers key tempimages and sendimages, select the case in
     * setvalueforall and become the message codes handled by imagetrans.
     */
    String[] imagenames = {"cr.png", "contract.png", "odb1.png",
            "odb2.png", "other1.png", "other2.png", "po.png"};
    ImageView getsign, custidimage, formimageview;
    int scrollposition_x;
    LinearLayout tech, auth, ll_auth, ll_tech;
    List<String> servalues, packvalues, citylist, installation_type_list;
    ArrayAdapter<String> serviceAdapter, packadapter, cityadapter, installation_type_adapter;
    TextView description, price, labelprice;
    Spinner service, packages, city, installation_type;
    /**
     * Tasks examined by checkthreadalive, which clears the list once it decides the uploads are
     * done.
     */
    List<AsyncTask<Integer, Integer, String>> asyncTasks = new ArrayList<AsyncTask<Integer, Integer, String>>();
    /**
     * subid is the fixed subscription id passed to loadpackagedata, so only packages carrying that
     * subid are offered. message holds the last upload error or the upload count, datamessage the
     * insert result; alertMessage_image_data shows both.
     */
    String message = null, datamessage = "", spinner_getservicevalue = null, subid = "00002";
    /**
     * custcity holds the master id behind the chosen city and stays empty while the prompt row is
     * selected; item and itemprice are settled by valid_input from the chosen package just before
     * createjson reads them.
     */
    String custcity = "", item = "", itemprice = "", deviceitem = "";
    /**
     * remark, issueddevice and issuedaddon go into createjson unchanged; serid is the id of the
     * selected service, set by the service listener and used to filter packages.
     */
    String remark = "", issueddevice = "N", issuedaddon = "N", serid, title;
    Button submit, cancel;
    Animation shake, slidedown, slideup;
    /**
     * MM-dd-yyyy strings for the CR issue and expiry dates, built by valid_input from the month
     * position, the day item and the year text, then read by createjson.
     */
    String comp_cr_issue_txt, comp_cr_expiry_txt;
    View headerview;
    MultiAutoCompleteTextView comp_cr_expiry_year, comp_cr_issue_year;
    Spinner comp_cr_expiry_month, comp_cr_expiry_date;
    Spinner comp_cr_issue_month, comp_cr_issue_date;
    ArrayAdapter<String> comp_cr_expiry_adapter, comp_cr_issue_adapter;
    List<String> comp_cr_expiry_list, comp_cr_issue_list, auth_id_expiry_list, tech_id_expiry_list;
    EditText comp_name, comp_cr_no, comp_nit_no, comp_odb_no, comp_address;
    String address1 = "";
    private ArrayList<HashMap<String, String>> hashmap_contact_information
            = new ArrayList<HashMap<String, String>>();
    EditText auth_out, auth_full_name, auth_email, auth_phone_no,
            auth_address, auth_id_no, tech_out, tech_full_name,
            tech_email, tech_phone_no, tech_address, tech_id_no;
    MultiAutoCompleteTextView auth_id_expiry_year, tech_id_expiry_year;
    /**
     * Same format as the CR dates, but left empty when the year or month is not given, since
     * valid_input treats these contact ID expiry dates as optional.
     */
    String auth_id_expiry_txt, tech_id_expiry_txt;
    ArrayAdapter<String> auth_id_expiry_adapter, tech_id_expiry_adapter;
    Spinner auth_id_expiry_month, tech_id_expiry_month;
    Spinner auth_id_expiry_date, tech_id_expiry_date;
    /**
     * "N" or "R" from the matching radio group, empty until a button is checked; createjson sends
     * them as the contact ID types.
     */
    String auth_id_type = "", tech_id_type = "";
    /**
     * flag_inserdata is true once inserdata has finished and flag_image once the uploads have;
     * whichever side ends second uses the other flag to decide that it must show the completion
     * dialog.
     */
    boolean flag_inserdata = false, flag_image = false;
    long totalSize = 0;
    private CompanySale companySale = new CompanySale();
    /**
     * Request codes for startActivityForResult; onActivityResult uses the first three to pick the
     * photo slot, onEditorAction uses the two calendar codes, and GETLATLONG equals the literal 10
     * handled in onActivityResult.
     */
    final int CAMERA_REQUEST_PO = 1,
            CAMERA_REQUEST_CR = 2,
            CAMERA_REQUEST_CONTRACT = 3,
            HIJRI_CALENDAR = 8,
            HIJRI_CALENDAR_DOB = 9,
            GETLATLONG = 10;
    /**
     * tempimages keeps the name handed to the camera for each slot before the result is known;
     * sendimages keeps names of photos accepted by onActivityResult and still on disk;
     * createimagefilename is the copy of sendimages taken by callasyntask for createjson.
     */
    HashMap<Integer, String> sendimages, createimagefilename, tempimages;
    private PopupWindow pw;
    private DBHelper dbh;
    private ProgressDialog progress_alert;
    private RadioGroup auth_id_type_RadioGroup, tech_id_type_RadioGroup;
    /**
     * flag_po, flag_cr_id and flag_contract are 1 until the matching photo is accepted and 0
     * afterwards; valid_input refuses to submit while any is non-zero. uploadimage_no counts
     * started uploads so that only the first one opens the progress dialog.
     */
    int flag_po = 1, flag_cr_id = 1, flag_contract = 1, check = 0, uploadimage_no = 0;
    List<String> takeimages;
    long progress = 0;
    /**
     * Packages matching subid and the selected service, in the same order as packvalues, so one
     * package spinner position indexes both lists.
     */
    ArrayList<HashMap<String, String>> temphashmap_master_packages = new ArrayList<HashMap<String, String>>();
    int setdateflag = 0;
    ScrollView sv;
    /**
     * -1 until onPause stores the ScrollView offset; onResume scrolls back to the stored value.
     */
    int scrollposition_y = -1;
    /**
     * calllatlong selects getLatLong's mode: 0 writes the locality into MainActivity.curentcity
     * and shows progress, 1 stores the coordinates and builds address1. callfetchdata set to 1
     * makes the next getMasterDetails show its progress dialog and is reset by that task.
     */
    int calllatlong = 0, callfetchdata = 0;
    String actrect = "";
    /**
     * True while inserdata owns the progress dialog, which happens only when no photos are waiting
     * in sendimages.
     */
    boolean flag_progress = false;

    /**
     * Builds the form: binds the widgets, attaches adapters over empty lists, decides how master
     * data arrives and wires the selection listeners, then restores saved photos. All of it runs
     * inside one try, so an exception skips the remaining setup while the view is still returned.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Replaces the process-wide uncaught-exception handler each time this view is created.
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(getActivity()));
        View rootView = inflater.inflate(R.layout.installation_details_companies, container,
                false);
        // The fragment instance and its fields survive configuration changes, while the view
        // hierarchy is rebuilt through this method.
        setRetainInstance(true);
        headerview = rootView;
        try {

            // Resetting the shared insert flag re-enables photo capture for a new form; two
            // MainActivity fields are zeroed alongside it.
            InstalationDetailsCompanies.flag_insert = 2;
            MainActivity.falgthread_dash = 0;
            dbh = new DBHelper(getActivity());
            MainActivity.flagthread = 0;
            MainActivity.falgthread_dash = 0;
            ll_auth = (LinearLayout) rootView.findViewById(R.id.ll_auth);
            ll_tech = (LinearLayout) rootView.findViewById(R.id.ll_tech);
            auth = (LinearLayout) rootView.findViewById(R.id.auth);
            tech = (LinearLayout) rootView.findViewById(R.id.tech);
            auth.setOnClickListener(this);
            tech.setOnClickListener(this);
            // Both contact sections start collapsed; tapping the auth or tech header toggles them,
            // and valid_input reopens a section when one of its fields fails.
            ll_auth.setVisibility(View.GONE);
            ll_tech.setVisibility(View.GONE);
            auth_out = (EditText) rootView.findViewById(R.id.auth_out);
            auth_full_name = (EditText) rootView.findViewById(R.id.auth_full_name);
            auth_email = (EditText) rootView.findViewById(R.id.auth_email);
            auth_phone_no = (EditText) rootView.findViewById(R.id.auth_phone_no);
            auth_address = (EditText) rootView.findViewById(R.id.auth_address);
            auth_id_no = (EditText) rootView.findViewById(R.id.auth_id_no);
            auth_id_expiry_year = (MultiAutoCompleteTextView) rootView.findViewById(R.id.auth_id_expiry_year);
            auth_id_expiry_month = (Spinner) rootView.findViewById(R.id.auth_id_expiry_month);
            auth_id_expiry_date = (Spinner) rootView.findViewById(R.id.auth_id_expiry_date);

            tech_out = (EditText) rootView.findViewById(R.id.tech_out);
            tech_full_name = (EditText) rootView.findViewById(R.id.tech_full_name);
            tech_email = (EditText) rootView.findViewById(R.id.tech_email);
            tech_phone_no = (EditText) rootView.findViewById(R.id.tech_phone_no);
            tech_address = (EditText) rootView.findViewById(R.id.tech_address);
            tech_id_no = (EditText) rootView.findViewById(R.id.tech_id_no);
            tech_id_expiry_year = (MultiAutoCompleteTextView) rootView.findViewById(R.id.tech_id_expiry_year);
            tech_id_expiry_month = (Spinner) rootView.findViewById(R.id.tech_id_expiry_month);
            tech_id_expiry_date = (Spinner) rootView.findViewById(R.id.tech_id_expiry_date);
            getsign = (ImageView) rootView.findViewById(R.id.signature);
            custidimage = (ImageView) rootView.findViewById(R.id.custidimage);
            formimageview = (ImageView) rootView.findViewById(R.id.form);
            submit = (Button) rootView.findViewById(R.id.submit);
            cancel = (Button) rootView.findViewById(R.id.cancel);
            service = (Spinner) rootView.findViewById(R.id.service);
            packages = (Spinner) rootView.findViewById(R.id.packagedetails);
            description = (TextView) rootView.findViewById(R.id.describtion);
            price = (TextView) rootView.findViewById(R.id.price);
            labelprice = (TextView) rootView.findViewById(R.id.label_price);
            shake = AnimationUtils.loadAnimation(getActivity(),
                    R.anim.shake);
            sv = (ScrollView) rootView.findViewById(R.id.scrollview);
            comp_name = (EditText) rootView.findViewById(R.id.comp_name);
            comp_cr_no = (EditText) rootView.findViewById(R.id.comp_cr_no);
            comp_nit_no = (EditText) rootView.findViewById(R.id.comp_nit_no);
            comp_cr_expiry_year = (MultiAutoCompleteTextView) rootView
                    .findViewById(R.id.comp_cr_expiry_year);

            comp_odb_no = (EditText) rootView.findViewById(R.id.comp_odb_no);
            comp_address = (EditText) rootView.findViewById(R.id.comp_address);

            comp_cr_issue_year = (MultiAutoCompleteTextView) rootView
                    .findViewById(R.id.comp_cr_issue_year);

            city = (Spinner) rootView.findViewById(R.id.city);
            installation_type = (Spinner) rootView.findViewById(R.id.installation_type);

            comp_cr_expiry_month = (Spinner) rootView
                    .findViewById(R.id.comp_cr_expiry_month);
            comp_cr_expiry_date = (Spinner) rootView
                    .findViewById(R.id.comp_cr_expiry_date);
            comp_cr_issue_month = (Spinner) rootView
                    .findViewById(R.id.comp_cr_issue_month);
            comp_cr_issue_date = (Spinner) rootView
                    .findViewById(R.id.comp_cr_issue_date);

            // The text watcher serves the address length check and the four year fields;
            // comp_nit_no and comp_odb_no get only the editor-action listener.
            comp_address.addTextChangedListener(this);
            comp_nit_no.setOnEditorActionListener(this);
            comp_cr_expiry_year.addTextChangedListener(this);
            comp_odb_no.setOnEditorActionListener(this);
            comp_cr_issue_year.addTextChangedListener(this);

            auth_id_expiry_year.addTextChangedListener(this);
            tech_id_expiry_year.addTextChangedListener(this);

            progress_alert = new ProgressDialog(getActivity());
            // Not cancelable, so the dialog closes only through the dismiss calls in the tasks and
            // handlers that finish the work.
            progress_alert.setCancelable(false);
            servalues = new ArrayList<String>();
            packvalues = new ArrayList<String>();
            installation_type_list = new ArrayList<String>();
            comp_cr_expiry_list = new ArrayList<String>();
            comp_cr_issue_list = new ArrayList<String>();
            auth_id_expiry_list = new ArrayList<String>();
            tech_id_expiry_list = new ArrayList<String>();
            citylist = new ArrayList<String>();
            sendimages = new HashMap<Integer, String>();
            createimagefilename = new HashMap<Integer, String>();
            tempimages = new HashMap<Integer, String>();
            takeimages = new ArrayList<String>();

            auth_id_type_RadioGroup = (RadioGroup) rootView.findViewById(R.id.auth_id_type_RadioGroup);
            // Each radio group maps its two buttons to "N" or "R"; any other id leaves the
            // previous value in place.
            auth_id_type_RadioGroup
                    .setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(RadioGroup group, int selectedId) {
                            switch (selectedId) {
                                case R.id.auth_national:
                                    auth_id_type = "N";
                                    break;
                                case R.id.auth_resident:
                                    auth_id_type = "R";
                                    break;
                            }
                        }
                    });
            tech_id_type_RadioGroup = (RadioGroup) rootView.findViewById(R.id.tech_id_type_RadioGroup);
            tech_id_type_RadioGroup
                    .setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(RadioGroup group, int selectedId) {
                            switch (selectedId) {
                                case R.id.tech_national:
                                    tech_id_type = "N";
                                    break;
                                case R.id.tech_resident:
                                    tech_id_type = "R";
                                    break;
                            }
                        }
                    });
            // Every adapter wraps a list field directly, so later code edits that list and calls
            // notifyDataSetChanged instead of creating a new adapter; replacing a list field would
            // detach it from its spinner.
            cityadapter = new ArrayAdapter<String>(getActivity(),
                    android.R.layout.simple_spinner_item, citylist);
            cityadapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            city.setAdapter(cityadapter);
            installation_type_adapter = new ArrayAdapter<String>(getActivity(),
                    android.R.layout.simple_spinner_item, installation_type_list);
            installation_type_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            installation_type.setAdapter(installation_type_adapter);
            serviceAdapter = new ArrayAdapter<String>(getActivity(),
                    android.R.layout.simple_spinner_item, servalues);
            serviceAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            service.setAdapter(serviceAdapter);

            packadapter = new ArrayAdapter<String>(getActivity(),
                    android.R.layout.simple_spinner_item, packvalues);
            packadapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            packages.setAdapter(packadapter);

            comp_cr_expiry_adapter = new ArrayAdapter<String>(getActivity(),
                    android.R.layout.simple_spinner_item, comp_cr_expiry_list);
            comp_cr_expiry_adapter
                    .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            comp_cr_expiry_date.setAdapter(comp_cr_expiry_adapter);

            comp_cr_issue_adapter = new ArrayAdapter<String>(getActivity(),
                    android.R.layout.simple_spinner_item, comp_cr_issue_list);
            comp_cr_issue_adapter
                    .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            comp_cr_issue_date.setAdapter(comp_cr_issue_adapter);

            auth_id_expiry_adapter = new ArrayAdapter<String>(getActivity(),
                    android.R.layout.simple_spinner_item, auth_id_expiry_list);
            auth_id_expiry_adapter
                    .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            auth_id_expiry_date.setAdapter(auth_id_expiry_adapter);

            tech_id_expiry_adapter = new ArrayAdapter<String>(getActivity(),
                    android.R.layout.simple_spinner_item, tech_id_expiry_list);
            tech_id_expiry_adapter
                    .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            tech_id_expiry_date.setAdapter(tech_id_expiry_adapter);

            // Coordinates start at 0 here, the value onActivityResult tests for in its location
            // case, while revoke sets NaN.
            InstalationDetailsCompanies.latitude = 0.0;
            InstalationDetailsCompanies.longitude = 0.0;
            calllatlong = 0;
            // Three cases. If MainActivity.curentcity is an empty string and any shared list is
            // empty, the device location is geocoded first and getLatLong then fills the spinners
            // or fetches. If every list is filled, the spinners are filled at once. Otherwise,
            // including a null or non-empty city with a list missing, master data is fetched with
            // the progress dialog visible. In the first case with no location available, nothing
            // is loaded.
            if (MainActivity.curentcity != null
                    && MainActivity.curentcity.length() == 0
                    && (Common.hashmap_master_subscribtion.size() == 0
                    || InstalationDetails.hashmap_master_installation_type.size() == 0
                    || Common.hashmap_master_services.size() == 0
                    || hashmap_master_services.size() == 0
                    || Common.hashmap_master_deviecs.size() == 0
                    || Common.hashmap_master_addon.size() == 0
                    || Common.hashmap_master_packages.size() == 0
                    || Common.hashmap_master_city.size() == 0
                    || Common.hashmap_master_nationality.size() == 0
                    || Common.hashmap_paymenttype.size() == 0)) {
                Location location = CommonL.getLocation(getActivity());
                if (location != null) {
                    double latitude = location.getLatitude();
                    double longitude = location.getLongitude();
                    // calllatlong is 0 here, so getLatLong shows the progress dialog and writes
                    // the locality into MainActivity.curentcity before deciding on a fetch.
                    new getLatLong().execute(String.valueOf(latitude),
                            String.valueOf(longitude));
                }
            } else if (Common.hashmap_master_subscribtion.size() != 0
                    && InstalationDetails.hashmap_master_installation_type.size() != 0
                    && Common.hashmap_master_services.size() != 0
                    && hashmap_master_services.size() != 0
                    && Common.hashmap_master_deviecs.size() != 0
                    && Common.hashmap_master_addon.size() != 0
                    && Common.hashmap_master_packages.size() != 0
                    && Common.hashmap_master_city.size() != 0
                    && Common.hashmap_master_nationality.size() != 0
                    && Common.hashmap_paymenttype.size() != 0) {
                setspinneradaptervalue();
            } else {
                callfetchdata = 1;
                new getMasterDetails(getActivity()).execute("");
            }
            slidedown = AnimationUtils.loadAnimation(getActivity()
                    .getApplicationContext(), R.anim.slide_down);
            slideup = AnimationUtils.loadAnimation(getActivity()
                    .getApplicationContext(), R.anim.slide_up);

            slidedown.setAnimationListener(this);
            slideup.setAnimationListener(this);

            getsign.setOnClickListener(this);
            custidimage.setOnClickListener(this);
            formimageview.setOnClickListener(this);
            submit.setOnClickListener(this);
            cancel.setOnClickListener(this);

            // The position indexes hashmap_master_services directly, because servalues is built
            // from it in the same order with no prompt row. Every selection reloads packages for
            // subid and the chosen service id, which also resets the displayed price.
            service.setOnItemSelectedListener(new OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int pos,
                                           long id) {
                    if (hashmap_master_services.size() > 0) {
                        spinner_getservicevalue = parent.getItemAtPosition(pos).toString();
                        serid = hashmap_master_services.get(pos).get("id");
                        description.setText(hashmap_master_services.get(pos).get("id"));
                        if (spinner_getservicevalue != null) {
                            if (spinner_getservicevalue != null) {
                                loadpackagedata(subid, serid);
                            }
                        }
                    }
                }

                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
            // item and the shown price come from the filtered package list at the same position as
            // packvalues; valid_input reads item again at submit time.
            packages.setOnItemSelectedListener(new OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int pos,
                                           long id) {
                    if (packvalues.size() > 0) {
                        item = temphashmap_master_packages.get(pos).get("item");
                        labelprice.setVisibility(View.VISIBLE);
                        price.setText(temphashmap_master_packages.get(pos).get("price"));
                    }
                }

                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
            // The lookup goes by name, not by position, because setspinneradaptervalue reorders
            // citylist; the first master row whose "city" equals the shown name supplies the id.
            city.setOnItemSelectedListener(new OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int pos,
                                           long id) {
                    custcity = "";
                    if (pos > 0) {

                        if (Common.hashmap_master_city.size() > 0) {

                            // Position 0 is the prompt row inserted by setspinneradaptervalue. It
                            // leaves custcity empty, and other positions are looked up in the
                            // master list by the displayed city name.
                            String cityname = citylist.get(pos);
                            for (HashMap<String, String> c : Common.hashmap_master_city) {
                                if (cityname.equals(c.get("city"))) {
                                    custcity = c.get("id");
                                    break;
                                }
                            }
                        }
                    }

                }

                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
            // The four month listeners rebuild the day spinner once the year has four characters
            // and a real month (position above 0) is chosen; afterTextChanged covers the other
            // order, where the month is picked before the year is typed.
            comp_cr_expiry_month
                    .setOnItemSelectedListener(new OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent,
                                                   View view, int pos, long id) {
                            if (comp_cr_expiry_year.getText().length() == 4) {
                                if (pos > 0) {
                                    load_dates(comp_cr_expiry_year.getText()
                                            .toString(), comp_cr_expiry_month
                                            .getSelectedItemPosition(),
                                            R.id.comp_cr_expiry_month);
                                }
                            }
                        }

                        public void onNothingSelected(AdapterView<?> parent) {
                        }
                    });
            comp_cr_issue_month
                    .setOnItemSelectedListener(new OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent,
                                                   View view, int pos, long id) {
                            if (comp_cr_issue_year.getText().length() == 4) {
                                if (pos > 0) {
                                    load_dates(comp_cr_issue_year.getText()
                                            .toString(), comp_cr_issue_month
                                            .getSelectedItemPosition(),
                                            R.id.comp_cr_issue_month);
                                }
                            }
                        }

                        public void onNothingSelected(AdapterView<?> parent) {
                        }
                    });
            auth_id_expiry_month
                    .setOnItemSelectedListener(new OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent,
                                                   View view, int pos, long id) {
                            if (auth_id_expiry_year.getText().length() == 4) {
                                if (pos > 0) {
                                    load_dates(auth_id_expiry_year.getText()
                                            .toString(),
                                            auth_id_expiry_month.getSelectedItemPosition(),
                                            R.id.auth_id_expiry_month);
                                }
                            }
                        }

                        public void onNothingSelected(AdapterView<?> parent) {
                        }
                    });
            tech_id_expiry_month
                    .setOnItemSelectedListener(new OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent,
                                                   View view, int pos, long id) {
                            if (tech_id_expiry_year.getText().length() == 4) {
                                if (pos > 0) {
                                    load_dates(tech_id_expiry_year.getText()
                                            .toString(),
                                            tech_id_expiry_month.getSelectedItemPosition(),
                                            R.id.tech_id_expiry_month);
                                }
                            }
                        }

                        public void onNothingSelected(AdapterView<?> parent) {
                        }
                    });

            installation_type.setOnItemSelectedListener(new OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int pos,
                                           long id) {
                    actrect = "";
                    if (pos > 0) {

                        if (InstalationDetails.hashmap_master_installation_type.size() > 0) {

                            // Row 0 is the installation type prompt, so other rows are read with
                            // an offset of one, and an empty actrect means none was chosen.
                            actrect = InstalationDetails.hashmap_master_installation_type.get(pos - 1)
                                    .get("ID");
                        }
                    }

                }

                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
            // Restored after all views and listeners are bound, so restored photos appear in the
            // image views and their flags drop to 0.
            if (savedInstanceState != null) {
                setvalueforall(savedInstanceState);
            }
        } catch (Exception e) {
            // Errors are only logged; the partly wired view is still returned.
            Log.e("Installation B Class", e.toString());
            System.out.println(e);
        }
        return rootView;
    }

    /**
     * Converts a Gregorian year, month and day to the Islamic calendar: the date is built in UTC
     * ISO chronology, taken at the start of that day, and re-expressed with IslamicChronology.
     * Fields out of range make the LocalDate constructor throw.
     */
    private LocalDate gethijriyear(int year, int month, int day) {
        ISOChronology chronologyUTC = ISOChronology.getInstanceUTC();
        IslamicChronology chronology = IslamicChronology.getInstanceUTC();
        LocalDate date = new LocalDate(year, month, day, chronologyUTC);
        return new LocalDate(date.toDateTimeAtStartOfDay(), chronology);
    }

    /**
     * Reads the Islamic month length by building a date in IslamicChronology and asking for the
     * maximum day of its month; the given day must already be valid for that month or the
     * constructor throws.
     */
    private int gethijriyear_maxmonth(int year, int month, int day) {
        IslamicChronology chronology = IslamicChronology.getInstanceUTC();
        LocalDate islamicDate = new LocalDate(year, month, day, chronology);
        return islamicDate.dayOfMonth().getMaximumValue();
    }

    /*
     * This function is load the packages depend upon the subscription type and
     * service type, it should be call on service type item selected listen
     */

    protected void loadpackagedata(String getsubscribtionval,
                                   String getserviceval) {
        // Rebuilds the filtered list from scratch on each call; a master package qualifies only
        // when both its subid and serid equal the arguments, and a null subscription argument
        // throws at equals.
        temphashmap_master_packages.clear();
        for (int keypackageslist = 0; keypackageslist < Common.hashmap_master_packages
                .size(); keypackageslist++) {
            if (getsubscribtionval.equals(Common.hashmap_master_packages
                    .get(keypackageslist).get("subid"))
                    && getserviceval.equals(Common.hashmap_master_packages
                    .get(keypackageslist).get("serid"))) {
                HashMap<String, String> contents = new HashMap<String, String>();
                contents.put("price", Common.hashmap_master_packages.get(
                        keypackageslist).get("price"));
                contents.put("desc", Common.hashmap_master_packages.get(
                        keypackageslist).get("desc"));
                contents.put("item", Common.hashmap_master_packages.get(
                        keypackageslist).get("item"));
                contents.put("subid", Common.hashmap_master_packages.get(
                        keypackageslist).get("subid"));
                contents.put("serid", Common.hashmap_master_packages.get(
                        keypackageslist).get("serid"));
                temphashmap_master_packages.add(contents);
            }

        }
        // With matches, the first package's price is shown because the spinner lands on position
        // 0; with none, the price label is hidden and the package spinner is emptied, which makes
        // valid_input fail on the package.
        if (temphashmap_master_packages.size() > 0) {
            packvalues.clear();
            for (int keypackageslist = 0; keypackageslist < temphashmap_master_packages
                    .size(); keypackageslist++) {
                packvalues.add(temphashmap_master_packages.get(keypackageslist)
                        .get("desc"));
            }
            labelprice.setVisibility(View.VISIBLE);
            price.setText(temphashmap_master_packages.get(0).get("price"));
            packadapter.notifyDataSetChanged();
        } else {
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
        // Stores the scroll offset so onResume can restore it; only the vertical value is used on
        // return.
        scrollposition_x = sv.getScrollX();
        scrollposition_y = sv.getScrollY();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Posted so the scroll runs after layout, when the ScrollView knows the height of its
        // content.
        sv.post(new Runnable() {
            public void run() {
                sv.smoothScrollTo(0, scrollposition_y);
            }
        });
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Opens the camera so it writes straight to Common.image_commonpath plus the given name; the
     * request code tells onActivityResult which slot to update.
     */
    protected void callcameraIntent(String imagefilename, int cameraintenttype) {

        // PERMISSION_GRANTED is 0 and PERMISSION_DENIED is -1, so the sum equals 0 only when
        // camera and storage are both granted; a sum such as 0 + -1 = -1 sends the user to this
        // app's settings page instead.
        if (ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.CAMERA)
                + ContextCompat.checkSelfPermission(
                getActivity(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            Intent camera = new Intent(
                    android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
            File directory = new File(Common.image_commonpath);
            File file = new File(Common.image_commonpath + imagefilename);
            if (!directory.exists()) directory.mkdirs();
            Uri uri;
            if (Build.VERSION.SDK_INT > 23) {

                uri = FileProvider.getUriForFile(getActivity(), getActivity()
                        .getPackageName()
                        + ".fileprovider", file);

            } else {
                uri = Uri.fromFile(file);
            }
            camera.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            startActivityForResult(camera, cameraintenttype);

        } else {
            toast(getResources().getString(R.string.tosendmediaallow));
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            Uri uri = Uri.fromParts("package", getActivity().getPackageName(), null);
            intent.setData(uri);
            startActivity(intent);
        }

    }

    /**
     * Shows a long toast through the custom R.layout.toast view, writing the text into its
     * R.id.toast TextView.
     */
    private void toast(String message) {
        Toast toast = new Toast(getActivity());
        // for assigning custom layout to toast
        toast.setDuration(Toast.LENGTH_LONG);
        View toastlayout = ((LayoutInflater) getActivity()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.toast, null);
        TextView txt = (TextView) toastlayout.findViewById(R.id.toast);
        txt.setText(message);
        toast.setView(toastlayout);
        toast.show();
    }

    /**
     * The three camera cases share one pattern: read the written file's size in KB, shrink it
     * until it is 300 KB or less, show it, and move the temp name into sendimages for that slot. A
     * cancelled capture changes nothing, so any earlier photo and its flag stay.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode,
                                 Intent encodefilename) {
        switch (requestCode) {
            case CAMERA_REQUEST_PO: {
                if (requestCode == CAMERA_REQUEST_PO
                        && resultCode == Activity.RESULT_OK) {
                    boolean compress = true;
                    String f = tempimages.get(6);
                    File file = new File(Common.image_commonpath + f);
                    long bytes2 = file.length();
                    long bytestokb2 = bytes2 / 1024;
                    // The KB count becomes an int through its string form; a file under 1024
                    // bytes, or a missing one whose length is 0, gives 0 and shows the error toast
                    // instead of accepting the photo.
                    int j = Integer.parseInt(String.valueOf(bytestokb2));
                    if (j > 0) {
                        // Example: a 900 KB photo is rewritten by compressimage; if it comes out
                        // at 240 KB the loop ends, and if a pass fails to make the file smaller
                        // the loop stops as well, so a file that will not shrink cannot keep it
                        // spinning.
                        while (compress) {
                            long bytestokb1 = file.length() / 1024;
                            if (bytestokb1 > 300) {
                                long before = file.length();
                                compressimage(file, 0);
                                compress = file.length() < before;
                            } else {
                                compress = false;
                            }
                        }
                        Bitmap b = BitmapFactory.decodeFile(file.getAbsolutePath());
                        getsign.setImageBitmap(b);
                        // A retaken photo first deletes the file recorded for the slot, then
                        // stores the new name, and the slot's flag drops to 0 so valid_input no
                        // longer asks for it.
                        if (sendimages.containsKey(6)) {
                            deletefile(6);
                            sendimages.remove(6);
                            sendimages.put(6, tempimages.get(6));
                        } else {
                            sendimages.put(6, tempimages.get(6));
                        }
                        flag_po = 0;
                    } else toast(getResources()
                            .getString(R.string.error_po_media));
                }

            }
            break;
            case CAMERA_REQUEST_CR: {
                if (requestCode == CAMERA_REQUEST_CR
                        && resultCode == Activity.RESULT_OK) {
                    boolean compress = true;
                    String f = tempimages.get(0);
                    File file = new File(Common.image_commonpath + f);
                    long bytes2 = file.length();
                    long bytestokb2 = bytes2 / 1024;
                    int j = Integer.parseInt(String.valueOf(bytestokb2));
                    if (j > 0) {
                        while (compress) {
                            long bytestokb1 = file.length() / 1024;
                            if (bytestokb1 > 300) {
                                long before = file.length();
                                compressimage(file, 0);
                                compress = file.length() < before;
                            } else {
                                compress = false;
                            }
                        }
                        Bitmap b = BitmapFactory.decodeFile(file.getAbsolutePath());
                        custidimage.setImageBitmap(b);
                        if (sendimages.containsKey(0)) {
                            deletefile(0);
                            sendimages.remove(0);
                            sendimages.put(0, tempimages.get(0));
                        } else {
                            sendimages.put(0, tempimages.get(0));
                        }
                        flag_cr_id = 0;
                    } else toast(getResources()
                            .getString(R.string.error_cr_media));

                }
            }
            break;
            case CAMERA_REQUEST_CONTRACT: {

                if (requestCode == CAMERA_REQUEST_CONTRACT
                        && resultCode == Activity.RESULT_OK) {
                    boolean compress = true;
                    String f = tempimages.get(1);
                    File file = new File(Common.image_commonpath + f);
                    long bytes2 = file.length();
                    long bytestokb2 = bytes2 / 1024;
                    int j = Integer.parseInt(String.valueOf(bytestokb2));
                    if (j > 0) {
                        while (compress) {
                            long bytestokb1 = file.length() / 1024;
                            if (bytestokb1 > 300) {
                                long before = file.length();
                                compressimage(file, 0);
                                compress = file.length() < before;
                            } else {
                                compress = false;
                            }
                        }
                        Bitmap b = BitmapFactory.decodeFile(file.getAbsolutePath());
                        formimageview.setImageBitmap(b);
                        if (sendimages.containsKey(1)) {
                            deletefile(1);
                            sendimages.remove(1);
                            sendimages.put(1, tempimages.get(1));
                        } else {
                            sendimages.put(1, tempimages.get(1));
                        }
                        flag_contract = 0;
                    } else toast(getResources().getString(R.string.error_contract_media));
                }
            }
            break;
            // Request code 10 matches GETLATLONG; while either coordinate field is still 0 the
            // GetLatLong screen is launched again with the same code.
            case 10: {
                if (latitude == 0 || longitude == 0)
                    startActivityForResult(new Intent(getActivity(), GetLatLong.class), 10);
                break;
            }
        }

    }

    /**
     * Builds a photo name from SERVER_DATE, the user id, the 10-character CR number, the Unix time
     * in seconds and the slot suffix. Example with SERVER_DATE "Y_M_", user "u7", CR "1234567890",
     * time T and slot 0: "Y_M_u7_1234567890_T_cr.png". With any other CR length it marks
     * comp_cr_no with an error and returns "", which onClick takes as a reason not to open the
     * camera.
     */
    private String createfilename(int imagefilename_type) {
        Long tsLong = System.currentTimeMillis() / 1000;
        String ts = tsLong.toString();
        String cr_no = "", filecreatedname = "";
        cr_no = comp_cr_no.getText().toString();
        if (cr_no.length() > 0 && cr_no.length() == 10) {
            filecreatedname = HelperClass.SERVER_DATE +
                    Common.hashmap_userdetails.get("userid")
                    + "_" + cr_no + "_" + ts
                    + "_" + imagenames[imagefilename_type];
        } else comp_cr_no.setError(getResources().
                getString(R.string.cr_no_check));
        return filecreatedname;
    }

    /**
     * The photo views need flag_insert other than 0; each stores the planned name in tempimages
     * before launching the camera so that onActivityResult can find the written file.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.custidimage:
                if (flag_insert != 0) {
                    String filename = createfilename(0);
                    if (filename.length() > 0) {
                        tempimages.put(0, filename);
                        callcameraIntent(filename, CAMERA_REQUEST_CR);
                    }
                } else toast(getResources().getString(R.string.dics));
                break;
            case R.id.form:
                if (flag_insert != 0) {
                    String filename = createfilename(1);
                    if (filename.length() > 0) {
                        tempimages.put(1, filename);
                        callcameraIntent(filename,
                                CAMERA_REQUEST_CONTRACT);
                    }
                } else toast(getResources().getString(R.string.dics));
                break;
            case R.id.signature:
                if (flag_insert != 0) {
                    String filename = createfilename(6);
                    if (filename.length() > 0) {
                        tempimages.put(6, filename);
                        callcameraIntent(filename, CAMERA_REQUEST_PO);
                    }
                } else toast(getResources().getString(R.string.dics));
                break;
            // The location is read first; with none, handler message 6 opens the network settings
            // alert and nothing is validated. The button is disabled during validation and saving,
            // re-enabled on a failed check, and stays disabled after a successful save because
            // revoke leaves the screen.
            case R.id.submit:
                Location location = CommonL.getLocation(getActivity());
                if (location != null) {
                    latitude = location.getLatitude();
                    longitude = location.getLongitude();
                    submit.setEnabled(false);
                    if (valid_input()) {
                        callasyntask();
                    } else {
                        submit.setEnabled(true);
                    }
                } else {
                    handler.sendEmptyMessage(6);
                }
                break;
            case R.id.cancel:
                // Leaves at once when this form's uploads are complete, and otherwise asks for
                // confirmation first.
                if (uploadimagesize == uploadfilescount
                        && flag_insert == 0)
                    revoke();
                else alertmessage();
                break;
            // The header taps only toggle visibility of their sections; field contents are kept
            // while collapsed.
            case R.id.auth:
                if (ll_auth.getVisibility() == View.VISIBLE)
                    ll_auth.setVisibility(View.GONE);
                else ll_auth.setVisibility(View.VISIBLE);
                break;
            case R.id.tech:
                if (ll_tech.getVisibility() == View.VISIBLE)
                    ll_tech.setVisibility(View.GONE);
                else ll_tech.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Deletes the file recorded in sendimages for the slot; a missing key yields a name ending in
     * "null", and any exception is only printed.
     */
    private void deletefile(int hashmappositionno) {
        try {
            File file = new File(Common.image_commonpath + "/" + sendimages.get(hashmappositionno));
            file.delete();
        } catch (Exception e) {
            System.out.println(e);
        }
    }

    /**
     * Copies sendimages so createjson can list the photos, gets a request id from EncodeClass.hmac
     * over the "SaleForm" function name with the user's client id and API key, and stamps the
     * order with simstate's time. A "0" stamp means simstate already showed an alert and
     * re-enabled submit, so nothing is stored.
     */
    private void callasyntask() {
        createimagefilename.clear();
        createimagefilename.putAll(sendimages);
        String noti = EncodeClass.hmac(Deprycate.function("SaleForm"), Common
                .hashmap_userdetails.get("clientid"), Common
                .hashmap_userdetails.get("apikey"));
        String tsLong = simstate();
        if (tsLong != null) {
            if (!tsLong.equals("0")) {
                JSONObject job = createjson(noti, tsLong);
                // The JSON text, request id and user id are stored in the local database here
                // rather than posted to the server.
                if (dbh.insertData(job.toString(), noti, Common.hashmap_userdetails.get("userid"))) {
                    toast(getResources().getString(R.string.dsl));
                    revoke();
                } else {
                    // A failed local insert re-enables submit so the user can try again with a
                    // fresh timestamp.
                    submit.setEnabled(true);
                    toast(getResources().getString(R.string.pleasewait));
                }
            }
        }
    }

    /**
     * From API 11 plain execute runs AsyncTasks one at a time, so executeOnExecutor with
     * THREAD_POOL_EXECUTOR lets several uploads overlap; older versions fall back to execute. The
     * slot number travels as the single task parameter.
     */
    private void StartAsyncTaskInParallel(UploadFileToServer uploadFileToServer, int taskno) {
        if (Build.VERSION.SDK_INT >= 11) {
            uploadFileToServer.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, taskno);
        } else {
            uploadFileToServer.execute(taskno);
        }
    }

    /**
     * Asks before leaving with work unfinished; there is only a positive button, so dismissing the
     * dialog any other way keeps the form as it is.
     */
    private void alertmessage() {
        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
        alert.setTitle(getResources().getString(R.string.eupload));
        alert.setMessage(getResources()
                .getString(R.string.ednuc));
        alert.setPositiveButton(getResources().getString(R.string.yes),
                new Dialog.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        revoke();
                    }
                });
        final AlertDialog alert1 = alert.create();
        alert1.show();
        TextView messageText = (TextView) alert1
                .findViewById(android.R.id.message);
        messageText.setTextSize(15);
        messageText.setTypeface(null, Typeface.BOLD_ITALIC);
    }

    /**
     * General cancelable alert. The message TextView is restyled after show() because findViewById
     * on an AlertDialog only finds it once the dialog has been shown.
     */
    public void alertMessage(String title, String message) {
        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
        alert.setTitle(title);
        alert.setMessage(message);
        alert.setCancelable(true);
        final AlertDialog alert1 = alert.create();
        alert1.show();
        TextView messageText = (TextView) alert1
                .findViewById(android.R.id.message);
        messageText.setTextSize(15);
        messageText.setTypeface(null, Typeface.BOLD_ITALIC);
    }

    /**
     * Shows the insert result and, when an upload message exists, numbers both: datamessage "A"
     * with message "3 files" gives "1.A", a newline, then "2.3 files". On Done it leaves when the
     * insert succeeded and either all uploads finished or no photos remain; with photos still
     * pending after a successful insert it clears only the main company fields.
     */
    public void alertMessage_image_data() {
        String title = getResources().getString(R.string.uploadcompleate);
        String message;
        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
        if (this.message != null) {
            message = "1." + datamessage + "\n"
                    + "2." + this.message;
        } else
            message = datamessage;
        alert.setTitle(title);
        alert.setMessage(message);
        alert.setCancelable(false);
        alert.setPositiveButton(getResources().getString(R.string.done),
                new Dialog.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        if (uploadimagesize == uploadfilescount
                                && flag_insert == 0)
                            revoke();
                        else if (sendimages.size() == 0
                                && flag_insert == 0)
                            revoke();
                        else if (flag_insert == 0) {
                            comp_name.setText("");
                            comp_cr_no.setText("");
                            comp_cr_expiry_year.setText("");
                            comp_cr_issue_year.setText("");
                            comp_address.setText("");
                        }
                    }
                });
        final AlertDialog alert1 = alert.create();
        alert1.show();
        TextView messageText = (TextView) alert1
                .findViewById(android.R.id.message);
        messageText.setTextSize(15);
        messageText.setTypeface(null, Typeface.BOLD_ITALIC);
    }

    /**
     * Resets the shared statics so the next form starts fresh, with NaN marking the coordinates as
     * unknown, then puts a DashboardFragment into frame_container. Because the transaction is
     * added to the back stack, Back undoes it.
     */
    protected void revoke() {

        uploadimagesize = 0;
        flag_insert = 2;
        uploadfilescount = 0;
        Common.paymode.clear();
        forpaymode = null;
        latitude = Double.NaN;
        longitude = Double.NaN;
        iedate = null;
        dbdate = null;
        MainActivity.mTitle = getResources().getString(R.string.dashboard);
        Fragment fragment = new DashboardFragment();
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.frame_container, fragment);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }

    /**
     * The positive button is chosen by comparing the message with resource strings: the CR prompt
     * reopens slot 0, the contract prompt slot 1, and any other message, the PO prompt included,
     * slot 6. Being non-cancelable with a single button, the dialog closes only through that
     * button.
     */
    public void alertMessagewithbutton(String title, final String message) {
        try {
            AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
            alert.setTitle(title);
            alert.setMessage(message);
            alert.setCancelable(false);

            if (message.equals(getResources().getString(
                    R.string.alert_cr_media)))
                alert.setPositiveButton(getResources().getString(
                        R.string.opencamera), new Dialog.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String filename = createfilename(0);
                        tempimages.put(0, filename);
                        callcameraIntent(filename,
                                CAMERA_REQUEST_CR);
                        dialog.cancel();
                    }
                });
            else if (message.equals(getResources().getString(
                    R.string.alert_contract_media)))
                alert.setPositiveButton(getResources().getString(
                        R.string.opencamera), new Dialog.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String filename = createfilename(1);
                        tempimages.put(1, filename);
                        callcameraIntent(filename,
                                CAMERA_REQUEST_CONTRACT);
                        dialog.cancel();
                    }
                });
            else
                alert.setPositiveButton(getResources().getString(
                        R.string.get_po), new Dialog.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String filename = createfilename(6);
                        tempimages.put(6, filename);
                        callcameraIntent(filename,
                                CAMERA_REQUEST_PO);
                        dialog.cancel();
                    }
                });

            final AlertDialog alert1 = alert.create();
            alert1.show();
            TextView messageText = (TextView) alert1
                    .findViewById(android.R.id.message);
            messageText.setTextSize(15);
            messageText.setTypeface(null, Typeface.BOLD_ITALIC);
        } catch (Exception e) {
            System.out.println(e);
        }
    }

    /**
     * Finds the most recently modified file in DCIM/Camera by comparing lastModified against the
     * best so far, then deletes the MediaStore rows whose data column equals its canonical path.
     */
    private void deletemedia() {
        File[] files = new File(Environment.getExternalStorageDirectory()
                + File.separator + "DCIM/Camera").listFiles();
        File file = files[0];
        for (int i = 1; i < files.length; i++) {
            if (files[i].lastModified() > file.lastModified()) {
                file = files[i];
            }
        }
        String canonicalPath;
        try {
            canonicalPath = file.getCanonicalPath();
        } catch (IOException e) {
            canonicalPath = file.getAbsolutePath();
        }

        final ContentResolver resolver = getActivity().getContentResolver();
        final Uri uri = MediaStore.Files.getContentUri("external");

        // When no row matched the canonical path and the absolute path differs from it, the delete
        // is retried with the absolute path.
        final int result = resolver.delete(uri, MediaStore.Files.FileColumns.DATA + "=?",
                new String[]{canonicalPath});
        if (result == 0) {
            final String absolutePath = file.getAbsolutePath();
            if (!absolutePath.equals(canonicalPath)) {
                resolver.delete(uri, MediaStore.Files.FileColumns.DATA + "=?",
                        new String[]{absolutePath});
            }
        }
    }

    /**
     * Decodes the image at half width and half height (inSampleSize 2, one quarter of the pixels)
     * and writes it back over the same file as JPEG at quality 60; both imagesize branches use the
     * same sample size. Exceptions are printed and not thrown, which onActivityResult relies on to
     * end its loop.
     */
    public void compressimage(File file, int imagesize) {
        try {

            Uri uri = Uri.fromFile(file);
            BitmapFactory.Options options = new BitmapFactory.Options();
            if (imagesize == 0)
                options.inSampleSize = 2;
            else options.inSampleSize = 2;
            Bitmap bitmap;
            // The input stream is closed before the output stream opens, because both refer to the
            // same file and opening the output truncates it.
            InputStream in = getActivity().getContentResolver().openInputStream(
                    uri);
            try {
                bitmap = BitmapFactory.decodeStream(in, null, options);
            } finally {
                in.close();
            }
            FileOutputStream out = new FileOutputStream(file);
            try {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 60, out);
                bitmap.recycle();
            } finally {
                out.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Saves the photo maps, the image base path, the signature path ("" when there is none) and
     * the current city; an exception stops the remaining puts and is ignored.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        try {
            outState.putSerializable("tempimages", tempimages);
            outState.putSerializable("sendimages", sendimages);
            outState.putString("imagepath", Common.image_commonpath);
            if (Common.image_signature == null)
                outState.putString("sigpath", "");
            else
                outState.putString("sigpath", Common.image_signature.toString());
            outState.putString("curcity", MainActivity.curentcity);
        } catch (Exception e) {
        }
    }

    /**
     * Restores the photo maps and the image base path, shrinks any kept photo still over 300 KB
     * with the same loop as onActivityResult, then shows each restored photo. It throws if the
     * bundle lacks "sendimages", and onCreateView's catch absorbs that.
     */
    private void setvalueforall(Bundle savedInstanceState) throws JSONException {

        tempimages = (HashMap<Integer, String>) savedInstanceState.getSerializable("tempimages");
        sendimages = (HashMap<Integer, String>) savedInstanceState.getSerializable("sendimages");
        Common.image_commonpath = savedInstanceState.getString("imagepath");
        Common.image_signature = new File(savedInstanceState.getString("sigpath"));
        for (Integer integer : sendimages.keySet()) {
            File file = new File(Common.image_commonpath + sendimages.get(integer));
            long bytes2 = file.length();
            long bytestokb2 = bytes2 / 1024;
            int j = Integer.parseInt(String.valueOf(bytestokb2));
            if (j > 0) {
                boolean compress = true;
                while (compress) {
                    long bytestokb1 = file.length() / 1024;
                    if (bytestokb1 > 300) {
                        long before = file.length();
                        compressimage(file, 0);
                        compress = file.length() < before;
                    } else
                        compress = false;
                }
            }
            // Slots 0, 1 and 6 are shown only when their file still exists and is non-empty; a
            // missing file keeps the slot's flag at 1, so valid_input asks for that photo again.
            switch (integer) {
                case 0:
                    if (file.exists() && file.length() > 0) {
                        Bitmap b = BitmapFactory.decodeFile(file
                                .getAbsolutePath());
                        custidimage.setImageBitmap(b);
                        flag_cr_id = 0;
                    }
                    break;
                case 1:
                    if (file.exists() && file.length() > 0) {
                        Bitmap b = BitmapFactory.decodeFile(file
                                .getAbsolutePath());
                        formimageview.setImageBitmap(b);
                        flag_contract = 0;
                    }
                    break;
                case 6:
                    if (file.exists() && file.length() > 0) {
                        Bitmap b = BitmapFactory.decodeFile(file
                                .getAbsolutePath());
                        getsign.setImageBitmap(b);
                        flag_po = 0;
                    }
                    break;
            }
        }
    }

    /**
     * Reuses the single progress_alert as a spinner with the please-wait text; other tasks set
     * their own title before showing it.
     */
    public void progress() {
        progress_alert.setMessage(getResources()
                .getString(R.string.pleasewait));
        progress_alert.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress_alert.setProgress(0);
        progress_alert.show();
    }


    /**
     * The provider text prefixes both title and message; the positive button opens the location
     * source settings and the negative one only closes the dialog.
     */
    public void showSettingsAlert(String provider) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
        alertDialog.setTitle(provider + " " + getResources()
                .getString(R.string.settings));
        alertDialog.setMessage(provider + " " + getResources()
                .getString(R.string.gts));
        alertDialog.setPositiveButton(getResources().getString(
                R.string.settings), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(
                        Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                getActivity().startActivity(intent);
            }
        });

        alertDialog.setNegativeButton(getResources().getString(
                R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        alertDialog.show();
    }

    /**
     * Shows Common.title and Common.message with one retry button that refetches master data with
     * the progress dialog visible; not cancelable, so it closes only by starting that fetch.
     */
    public void alertMessage() {
        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
        alert.setTitle(Common.title);
        alert.setMessage(Common.message);
        alert.setCancelable(false);
        alert.setPositiveButton(getResources().getString(
                R.string.retrivedata), new Dialog.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                callfetchdata = 1;
                new getMasterDetails(getActivity()).execute("");
                dialog.cancel();
            }
        });
        AlertDialog alert1 = alert.create();
        alert1.show();
        TextView messageText = (TextView) alert1
                .findViewById(android.R.id.message);
        messageText.setTextSize(15);
        messageText.setTypeface(null, Typeface.BOLD_ITALIC);
    }

    /**
     * finishtask starts at 1 because a task calling this from its own onPostExecute still reports
     * RUNNING until that callback returns. Example: three tasks with two FINISHED give finishtask
     * 3, equal to the size, so uploads count as done.
     */
    public void checkthreadalive() {
        int finishtask = 1;
        for (int i = 0; i < asyncTasks.size(); i++) {
            if (asyncTasks.get(i).getStatus() == AsyncTask.Status.FINISHED) {
                finishtask++;
            }
        }
        // When the insert has already finished, the completion dialog opens now; otherwise
        // flag_image set here lets inserdata's onPostExecute open it later.
        if (asyncTasks.size() == finishtask && flag_inserdata) {
            asyncTasks.clear();
            message = String.valueOf(uploadfilescount) + " "
                    + getResources().getString(R.string.fupload);
            flag_image = true;
            progress_alert.dismiss();
            handler.sendEmptyMessage(5);
        } else if (asyncTasks.size() == finishtask && !flag_inserdata) {
            asyncTasks.clear();
            message = String.valueOf(uploadfilescount) + " "
                    + getResources().getString(R.string.fupload);
            flag_image = true;
        }
    }

    /**
     * Appends services and cities from the shared lists without clearing first, moves the current
     * city to the top and inserts the prompt rows. Example: cities [A, B, C] with current city "c"
     * become [C, A, B] after the move, then [prompt, C, A, B].
     */
    protected void setspinneradaptervalue() {
        for (int i = 0; i < hashmap_master_services.size(); i++) {
            servalues.add(hashmap_master_services.get(i).get("value"));
        }
        for (int i = 0; i < Common.hashmap_master_city.size(); i++) {
            citylist.add(Common.hashmap_master_city.get(i).get("city"));
        }
        if (MainActivity.curentcity != null
                && MainActivity.curentcity.length() > 0)
            if (citylist
                    .contains(MainActivity.curentcity
                            .toUpperCase(Locale.ENGLISH))) {
                citylist.remove(MainActivity.curentcity
                        .toUpperCase(Locale.ENGLISH));
                citylist.add(0, MainActivity.curentcity
                        .toUpperCase(Locale.ENGLISH));
            }
        // The prompt goes in after the reorder so it always sits at position 0, which the city
        // listener and valid_input treat as "nothing chosen".
        citylist.add(0, getString(R.string.city_promt));
        for (int i = 0; i < InstalationDetails.hashmap_master_installation_type.size(); i++) {
            // Arabic locales show TITLE_A and all others TITLE_E; both lists keep the master
            // order, which the installation-type listener depends on for its offset of one.
            if (Locale.getDefault().getLanguage().equals("ar")) {
                installation_type_list.add(InstalationDetails.hashmap_master_installation_type.get(i).get("TITLE_A"));
            } else {
                installation_type_list.add(InstalationDetails.hashmap_master_installation_type.get(i).get("TITLE_E"));
            }
        }
        installation_type_list.add(0, getString(R.string.installation_type_promt));
        serviceAdapter.notifyDataSetChanged();
        cityadapter.notifyDataSetChanged();
        installation_type_adapter.notifyDataSetChanged();
        if (progress_alert != null)
            progress_alert.dismiss();
    }

    /**
     * Builds {"flag":0,"data":{"Order_Details":{...}}} from the form fields and shared values,
     * with many columns sent empty or fixed, such as sales type "FTTB", order type "005", status
     * "N" and source "A". Nested arrays carry one device line, no add-ons, the photos, one contact
     * record and the payment rows. A JSONException stops filling and the partly built object is
     * returned.
     */
    public JSONObject createjson(String requestid, String tsLong) {
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("flag", 0);
            JSONObject format = new JSONObject();
            JSONObject data = new JSONObject();
            data.put("SCOH_BUS_UNIT", "");
            data.put("SCOH_TRANS_NO", 0);
            data.put("SCOH_TRANS_DATE", "");
            data.put("SCOH_TRANS_TYPE", "");
            data.put("SCOH_SALES_TYPE", "FTTB");
            data.put("SCOH_CUST_NAME", comp_name.getText().toString());
            // The CR number is sent as the customer id, the NIT number as the VAT id, the CR
            // expiry as SCOH_EXPIRY_DATE and the CR issue date in the SCOH_DOB_DATE column.
            data.put("SCOH_CUST_ID", comp_cr_no.getText().toString());
            data.put("SCOH_VAT_ID", comp_nit_no.getText().toString());
            data.put("SCOH_CUST_ACCOUNT", "");
            data.put("SCOH_EXPIRY_DATE", comp_cr_expiry_txt);
            data.put("SCOH_DOB_DATE", comp_cr_issue_txt);
            data.put("SCOH_MARITAL_STATUS", "");
            data.put("SCOH_MOBILE1", "");
            data.put("SCOH_MOBILE2", "");
            data.put("SCOH_PHONE", "");
            data.put("SCOH_EMAIL", "");
            data.put("SCOH_CITY", custcity);
            data.put("SCOH_POSTAL_CODE", "");
            data.put("SCOH_PO_BOX", "");
            data.put("SCOH_ADDRESS1", comp_address.getText().toString());
            data.put("SCOH_ADDRESS2", address1);
            data.put("SCOH_ADDRESS3", "");
            data.put("SCOH_ODB_NO", "");
            data.put("SCOH_SUBS_TYPE", subid);
            data.put("SCOH_SERVICE_ID", serid);
            data.put("SCOH_ITEM", item);
            data.put("SCOH_ITEM_REV", "0");
            data.put("SCOH_PRICE_AMT", itemprice);
            data.put("SCOH_ISSUED_DEVICE", issueddevice);
            data.put("SCOH_ADDED_SERVICES", issuedaddon);
            data.put("SCOH_SLSP_EMP_ID", Common.hashmap_userdetails.get("userid"));
            data.put("SCOH_SALES_UNIT", Common.hashmap_userdetails.get("unit"));
            data.put("SCOH_SALESPERSON", Common.hashmap_userdetails.get("slaesperson"));
            data.put("SCOH_ORDER_TYPE", "005");
            data.put("SCOH_TYPE_AMOUNT", "");
            data.put("SCOH_SD_ORDER_NO", "");
            data.put("SCOH_SD_TEAM", "");
            data.put("SCOH_TECH_EMP_ID", "");
            data.put("SCOH_TECH_UNIT", "");
            data.put("SCOH_TECH_WHSE", "");
            data.put("SCOH_STATUS", "N");
            data.put("SCOH_TRANS_SOURCE", "A");
            data.put("SCOH_REMARKS1", remark);
            data.put("SCOH_REMARKS2", "");
            data.put("SCOH_REMARKS3", "");
            data.put("SCOH_LATITUDE", String.valueOf(InstalationDetailsCompanies.latitude));
            data.put("SCOH_LONGITUDE", String.valueOf(InstalationDetailsCompanies.longitude));
            data.put("SCOH_ACTIVATION_TYPE", actrect);
            data.put("SCOH_CPE_SERIAL", "");
            data.put("SCOH_WARRENTY", "");
            data.put("SCOH_VIEW_USER", "");
            data.put("SCOH_VIEW_STATUS", "");
            data.put("SCOH_INSTALLED_DATE", "");
            data.put("SCOH_CRE_BY", Common.hashmap_userdetails.get("userid"));
            data.put("SCOH_CRE_DATE", "");
            data.put("SCOH_NOTES", "");
            data.put("SCOH_SALES_TEAM", Common.hashmap_userdetails.get("salesunit"));
            data.put("SCOH_ORDER_MODE", "");
            data.put("SCOH_REQ_DATE", "");
            data.put("SCOH_REQ_TIME", "");
            data.put("SCOH_ACCEPT_DATE", "");
            data.put("SCOH_DEPOSIT_STATUS", "");
            data.put("DEVICE_INFO", CommonL.getAccounts(getActivity()) + " * " + CommonL.deviceinformation(getActivity()));

            String servertime = getActivity().getSharedPreferences("TIME", 0).
                    getString("servertime", null);

            SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss", Locale.ENGLISH);
            SimpleDateFormat sdfinputFormat = new SimpleDateFormat("dd:MM:yyyy hh:mm:ss a", Locale.ENGLISH);
            Date date = null;
            try {
                // The parsed server time is not used further. A missing "servertime" skips the
                // parse, and a malformed one only prints the ParseException.
                if (servertime != null) {
                    date = sdfinputFormat.parse(servertime);
                    String s = sdf.format(date);
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // tsLong is simstate's MM/dd/yyyy HH:mm:ss device time from callasyntask; inserdata
            // passes an empty string.
            data.put("SCOH_START_ENTRY_DATE", tsLong);
            JSONObject torqueObject = new JSONObject();
            JSONArray jsonArray = new JSONArray();
            torqueObject.put("SCODI_BUS_UNIT", "");
            torqueObject.put("SCODI_TRANS_NO", 0);
            torqueObject.put("SCODI_TRANS_LN", 1);
            torqueObject.put("SCODI_ITEM", deviceitem);
            torqueObject.put("SCODI_ITEM_REV", "0");
            torqueObject.put("SCODI_QTY", "1");
            torqueObject.put("SCODI_CRE_BY", Common.hashmap_userdetails.get("userid"));
            torqueObject.put("SCODI_CRE_DATE", "");
            torqueObject.put("SCODI_NOTES", "");
            torqueObject.put("SCODI_SERIAL", Common.sdsvalue);
            jsonArray.put(torqueObject);
            data.put("DeviceItemList", jsonArray);
            data.put("AddonServiceList", new JSONArray());
            // code for image details
            JSONObject[] image_data = new JSONObject[createimagefilename.size()];
            // SCOI_TRANS_LN is the loop index, not the slot number, and follows HashMap key order;
            // each name is split into year, month and file parts for the server folder layout.
            Object[] transactionLnArray = createimagefilename.keySet().toArray();
            JSONArray image_json = new JSONArray();
            for (int i = 0; i < createimagefilename.size(); i++) {
                image_data[i] = new JSONObject();
                image_data[i].put("SCOI_TRANS_NO", 0);
                image_data[i].put("SCOI_TRANS_LN", i);
                // Example: "Y_M_u7_1234567890_T_cr.png" becomes "Y/M/u7_1234567890_T_cr.png" after
                // replacing the first two underscores, so temp[2] is "u7_1234567890_T_cr.png" and
                // SCOI_MONTH_PATH is "Y\M\". A prefix "Y_Demo_" splits the same way with "Demo" as
                // the month part.
                String getimageexit = createimagefilename.get(transactionLnArray[i]).toString().replaceFirst(
                        "_", "/");
                getimageexit = getimageexit.replaceFirst("_", "/");
                String[] temp = getimageexit.split("/");
                image_data[i].put("SCOI_IMAGE_FILE_NAME", temp[2]);
                image_data[i].put("SCOI_MONTH_PATH", temp[0] + "\\" + temp[1] + "\\");
                image_data[i].put("FILE_NAME", getimageexit);
                image_data[i].put("SCOI_CRE_BY", Common.hashmap_userdetails.get("userid"));
                image_data[i].put("SCOI_CRE_DATE", "");
                image_data[i].put("SCOI_NOTES", "");
                image_json.put(image_data[i]);

            }
            // The getText() Editables are stored as they are; org.json writes values of other
            // types through toString, so the entered text appears as JSON strings.
            JSONArray contac_details = new JSONArray();
            JSONObject contact_contex = new JSONObject();
            contact_contex.put("SCOCD_BUS_UNIT", "");
            contact_contex.put("SCOCD_TRANS_NO", 0);
            contact_contex.put("SCOCD_AUTH_NAME", auth_full_name.getText());
            contact_contex.put("SCOCD_AUTH_EMAIL", auth_email.getText());
            contact_contex.put("SCOCD_AUTH_PHONE", auth_phone_no.getText());
            contact_contex.put("SCOCD_AUTH_ADDRESS", auth_address.getText());
            contact_contex.put("SCOCD_AUTH_ID_TYPE", auth_id_type);
            contact_contex.put("SCOCD_AUTH_ID_NO", auth_id_no.getText());
            contact_contex.put("SCOCD_AUTH_ID_EXP_DATE", auth_id_expiry_txt);
            contact_contex.put("SCOCD_TECH_NAME", tech_full_name.getText());
            contact_contex.put("SCOCD_TECH_EMAIL", tech_email.getText());
            contact_contex.put("SCOCD_TECH_PHONE", tech_phone_no.getText());
            contact_contex.put("SCOCD_TECH_ADDRESS", tech_address.getText());
            contact_contex.put("SCOCD_TECH_ID_TYPE", tech_id_type);
            contact_contex.put("SCOCD_TECH_ID_NO", tech_id_no.getText());
            contact_contex.put("SCOCD_TECH_ID_EXP_DATE", tech_id_expiry_txt);
            contact_contex.put("SCOCD_CRE_DATE", "");
            contact_contex.put("SCOCD_CRE_BY", Common.hashmap_userdetails.get("userid"));
            contact_contex.put("SCOCD_NOTES", "");
            contac_details.put(contact_contex);


            data.put("CustomerContactDetails", contac_details);

            data.put("OrderImageList", image_json);
            // JSONObject.put with a null value removes the key, so OrderPayment is absent from the
            // output while forpaymode is null.
            data.put("OrderPayment", InstalationDetailsCompanies.forpaymode);
            format.put("Order_Details", data);
            jsonObj.put("data", format);
            System.out.println("");
        } catch (JSONException e) {
            System.out.print(e.toString());
            e.printStackTrace();
        }
        return jsonObj;
    }

    /**
     * Only views with the ids address or custid respond: pressing Next clears iedate and opens
     * HijriCalendar with HIJRI_CALENDAR_DOB and setdateflag 1, or HIJRI_CALENDAR and setdateflag
     * 0. Returning false lets the keyboard's default Next handling run as well.
     */
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        switch (v.getId()) {
            case R.id.address:
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    setdateflag = 1;
                    iedate = "";
                    startActivityForResult(new Intent(getActivity(),
                                    HijriCalendar.class),
                            HIJRI_CALENDAR_DOB);
                }
                break;
            case R.id.custid:
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    setdateflag = 0;
                    iedate = "";
                    startActivityForResult(new Intent(getActivity(),
                            HijriCalendar.class), HIJRI_CALENDAR);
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

    /**
     * One watcher serves five fields, so the Editable is matched by identity to find its owner. An
     * address over 30 characters gets an error naming the length, for example 34 for 34
     * characters, and the text stays. A year reaching four characters rebuilds its day spinner for
     * the currently chosen month.
     */
    @Override
    public void afterTextChanged(Editable s) {
        if (comp_address.getEditableText() == s) {
            if (s.length() > 30)
                comp_address
                        .setError(getResources()
                                .getString(R.string.eac)
                                + " "
                                + getResources().getString(R.string.entered)
                                + s.length()
                                + " "
                                + getResources().getString(R.string.chr));
        }
        if (comp_cr_issue_year.getEditableText() == s) {
            if (s.length() == 4) {
                load_dates(s.toString(), comp_cr_issue_month
                        .getSelectedItemPosition(), R.id.comp_cr_issue_month);
            }
        }
        if (comp_cr_expiry_year.getEditableText() == s) {
            if (s.length() == 4) {
                load_dates(s.toString(), comp_cr_expiry_month
                        .getSelectedItemPosition(), R.id.comp_cr_expiry_month);
            }
        }
        if (auth_id_expiry_year.getEditableText() == s) {
            if (s.length() == 4) {
                load_dates(s.toString(), auth_id_expiry_month
                        .getSelectedItemPosition(), R.id.auth_id_expiry_month);
            }
        }
        if (tech_id_expiry_year.getEditableText() == s) {
            if (s.length() == 4) {
                load_dates(s.toString(), tech_id_expiry_month
                        .getSelectedItemPosition(), R.id.tech_id_expiry_month);
            }
        }

    }

    /**
     * Years equal to "0000", not four characters long, or below 1300 only get the toast; four
     * non-digit characters make Integer.parseInt throw out of this method. With a real month,
     * every month's day list becomes 1 to 30, because the loop stops before 31, and the day
     * spinner resets to the first entry.
     */
    private void load_dates(String year, int month, int monthid) {
        if (year.equals("0000")) {
            toast(getResources().getString(R.string.pevy));
        } else if (year.length() != 4) {
            toast(getResources().getString(R.string.pevy));
        } else if (Integer.parseInt(year) < 1300) {
            toast(getResources().getString(R.string.pevy));
        } else {
            if (month > 0) {
                switch (monthid) {

                    case R.id.comp_cr_expiry_month:
                        comp_cr_expiry_list.clear();
                        for (int i = 1; i < 31; i++) {
                            comp_cr_expiry_list.add(String.valueOf(i));
                        }
                        comp_cr_expiry_adapter.notifyDataSetChanged();
                        comp_cr_expiry_date.setSelection(0);
                        break;
                    case R.id.comp_cr_issue_month:
                        comp_cr_issue_list.clear();
                        for (int i = 1; i < 31; i++) {
                            comp_cr_issue_list.add(String.valueOf(i));
                        }
                        comp_cr_issue_adapter.notifyDataSetChanged();
                        comp_cr_issue_date.setSelection(0);
                        break;
                    case R.id.auth_id_expiry_month:
                        auth_id_expiry_list.clear();
                        for (int i = 1; i < 31; i++) {
                            auth_id_expiry_list.add(String.valueOf(i));
                        }
                        auth_id_expiry_adapter.notifyDataSetChanged();
                        auth_id_expiry_date.setSelection(0);
                        break;
                    case R.id.tech_id_expiry_month:
                        tech_id_expiry_list.clear();
                        for (int i = 1; i < 31; i++) {
                            tech_id_expiry_list.add(String.valueOf(i));
                        }
                        tech_id_expiry_adapter.notifyDataSetChanged();
                        tech_id_expiry_date.setSelection(0);
                        break;

                }
            }
        }
    }

    /**
     * Returns the device time as MM/dd/yyyy HH:mm:ss, but only when a SIM is ready and automatic
     * time is switched on; otherwise it shows an alert, re-enables submit and returns "0", which
     * callasyntask treats as "do not save".
     */
    private String simstate() {
        Date time = null;
        SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss", Locale.ENGLISH);
        try {
            TelephonyInfo telephonyInfo = TelephonyInfo.getInstance(getActivity());
            boolean isDualSIM = telephonyInfo.isDualSIM();
            TelephonyManager tm = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
            if (tm.getSimState() == TelephonyManager.SIM_STATE_READY) {
                // Check that automatic date and time has been set.
                if (Settings.System.getInt(getActivity().getContentResolver(),
                        Settings.System.AUTO_TIME) == 1) {

                    // Formatting and parsing back drops the milliseconds before the final format
                    // call.
                    time = new GregorianCalendar().getTime();
                    try {
                        time = sdf.parse(sdf.format(time));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                } else {
                    alertmessageforSimandauto(getResources().getString(R.string.dateproblem), getResources().getString(R.string.networkprovider));
                    submit.setEnabled(true);
                    return "0";
                }
            } else {
                alertmessageforSimandauto(getResources().getString(R.string.simproblem), getResources().getString(R.string.simstatus));
                submit.setEnabled(true);
                return "0";
            }
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        return sdf.format(time);
    }

    /**
     * The button target depends on the title: the date-problem title opens the date settings, and
     * any other title opens the general settings.
     */
    private void alertmessageforSimandauto(final String title, String message) {
        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
        alert.setTitle(title);
        alert.setMessage(message);
        alert.setPositiveButton(getResources().getString(R.string.yes),
                new Dialog.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (title.equals(getResources().getString(R.string.dateproblem)))
                            startActivity(new Intent(Settings.ACTION_DATE_SETTINGS));
                        else startActivity(new Intent(Settings.ACTION_SETTINGS));
                        dialog.dismiss();
                    }
                });
        final AlertDialog alert1 = alert.create();
        alert1.show();
        TextView messageText = (TextView) alert1
                .findViewById(android.R.id.message);
        messageText.setTextSize(15);
        messageText.setTypeface(null, Typeface.BOLD_ITALIC);
    }

    @Override
    public void onAnimationEnd(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    /*
     * This is asynctask class, it is used to upload the selected images to the server.
     */
    @SuppressLint("HandlerLeak")
    private class UploadFileToServer extends AsyncTask<Integer, Integer, String> {
        /**
         * uploadimage_no counts started uploads; only the first one opens the progress dialog, so
         * parallel uploads share a single spinner.
         */
        @Override
        protected void onPreExecute() {
            uploadimage_no = uploadimage_no + 1;
            totalSize = 0;
            if (uploadimage_no == 1)
                progress();
            super.onPreExecute();
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            progress_alert.setMessage(getResources().getString(R.string.uimages) + " " + String.valueOf(uploadimage_no) + "/" + String.valueOf(sendimages.size()));
        }

        /**
         * Posts the slot's file as the multipart part "image" to Common.FILE_UPLOAD_URL with
         * 60-second connect and read timeouts. On HTTP 200 it counts the upload, deletes the local
         * file, removes the slot from sendimages and notifies imagetrans; another status or an IO
         * error records title and message for the completion dialog. The result is null in every
         * case.
         */
        @Override
        protected String doInBackground(Integer... arrayValues) {
            HttpPost httppost = new HttpPost(Common.FILE_UPLOAD_URL);
            // connection and socket timeouts for the upload
            BasicHttpParams httoParameters = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(httoParameters, 60000);
            HttpConnectionParams.setSoTimeout(httoParameters, 60000);
            DefaultHttpClient httpclient = new DefaultHttpClient(httoParameters);
            BasicHttpResponse response = null;

            try {
                AndroidMultiPartEntity entity = new AndroidMultiPartEntity(
                        new AndroidMultiPartEntity.ProgressListener() {

                            @Override
                            public void transferred(long num) {
                            }
                        });
                File file = new File(Common.image_commonpath + sendimages.get(arrayValues[0]));

                FileBody fileBody = new FileBody(file);

                entity.addPart("image", fileBody);
                totalSize = entity.getContentLength();

                httppost.setEntity(entity);
                response = (BasicHttpResponse) httpclient.execute(httppost);

                HttpEntity responseentity = response.getEntity();

                int responseCode = response.getStatusLine().getStatusCode();
                if (responseCode == 200) {
                    uploadfilescount++;
                    String result = EntityUtils.toString(responseentity);

                    deletefile(arrayValues[0]);
                    sendimages.remove(arrayValues[0]);
                    // The slot number becomes the message code, matching imagetrans cases 0, 1 and
                    // 6, so the view change happens on imagetrans's thread rather than in this
                    // background method.
                    imagetrans.sendEmptyMessage(arrayValues[0]);
                } else {
                    String responseString = getResources().getString(R.string.eocured) + " "
                            + responseCode;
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

        @Override
        protected void onPostExecute(String result) {
            System.out.println(result);
            checkthreadalive();
            submit.setEnabled(true);
            super.onPostExecute(result);
        }

    }

    /*
     * This is async task call, it fetches all the master data from the server
     * and stores it in the shared master lists
     */

    @SuppressLint("HandlerLeak")
    private class getMasterDetails extends
            AsyncTask<String, Integer, String> {

        public getMasterDetails(Context applicationcontext) {
        }

        @Override
        protected void onPreExecute() {
            // Shows the dialog only when the caller set callfetchdata, then resets it, so a later
            // fetch stays silent unless asked again.
            if (callfetchdata == 1) {
                callfetchdata = 0;
                progress_alert.setTitle(getResources().getString(R.string.retrivedata));
                progress_alert.setMessage(getResources().getString(R.string.pleasewait));
                progress_alert.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progress_alert.setProgress(0);
                progress_alert.show();
            }
            super.onPreExecute();
        }

        @Override
        protected void onProgressUpdate(Integer... progres) {
        }

        /**
         * Requests the "Master" function for the user's sales unit and reports through handler:
         * message 1 for a null, "TimeOut", "NoInternet" or "ServerError" reply, a non-zero
         * error_code or a parse failure, each with Common.title and message set; "common" sends 1
         * with whatever Common already holds. error_code 0 with subscription rows replaces the
         * shared lists and sends 0.
         */
        @Override
        protected String doInBackground(String... parms) {
            String FUNCTIONNAME = Deprycate.function("Master");
            StringEntity se = null;
            XMLParser parser = new XMLParser();
            JSONObject jsonObj = new JSONObject(), jsnobjt;
            JSONArray alllist, jarray, regionall, branchall,
                    nationalitylist, paymenttype, odb_list, serial_list,
                    serverdate;
            try {
                jsonObj.put("flag", 0);
                JSONObject data = new JSONObject();
                data.put("Sales_Unit", Common.hashmap_userdetails.get("unit"));
                jsonObj.put("data", data);
                // If building the request body fails, se stays null and the request is still sent.
                se = new StringEntity(jsonObj.toString());
            } catch (Exception e) {
            }
            String xml = parser.getXmlFromUrl(FUNCTIONNAME, se, "");
            if (xml == null) {

                Common.title = Common.servererror_title;
                Common.message = Common.timeout_msg;
                handler.sendEmptyMessage(1);
            } else if (xml.equals("TimeOut")) {
                Common.title = Common.timeout_title;
                Common.message = Common.timeout_msg;
                handler.sendEmptyMessage(1);
            } else if (xml.equals("NoInternet")) {
                Common.title = Common.nointernet_title;
                Common.message = Common.nointernet_msg;
                handler.sendEmptyMessage(1);
            } else if (xml.equals("ServerError")) {
                Common.title = Common.servererror_title;
                Common.message = Common.servererror_msg;
                handler.sendEmptyMessage(1);
            } else if (xml.equals("common")) {
                handler.sendEmptyMessage(1);
            } else {
                try {
                    jsnobjt = new JSONObject(xml);
                    int response_code = (Integer) jsnobjt.get("error_code");
                    if (response_code == 0) {
                        jsonObj = jsnobjt.getJSONObject("data");
                        // for company subscription List
                        alllist = jsonObj.getJSONArray("Subscription_Type");
                        if (alllist.length() > 0) {
                            // Every shared list is cleared together, but only after subscription
                            // rows have arrived, so an empty Subscription_Type keeps the old data.
                            // A later missing array or bad field throws into the catch after the
                            // clear, leaving the lists partly filled.
                            AppendData.hashmap_master_work_resons.clear();
                            InstalationDetails.hashmap_master_installation_type.clear();
                            InstalationDetails.master_work_no_cities.clear();
                            Common.hashmap_master_subscribtion.clear();
                            Common.hashmap_master_services.clear();
                            hashmap_master_services.clear();
                            Common.hashmap_master_deviecs.clear();
                            Common.hashmap_master_addon.clear();
                            Common.hashmap_master_packages.clear();
                            Common.hashmap_master_city.clear();
                            Common.hashmap_master_nationality.clear();
                            Common.hashmap_paymenttype.clear();
                            Common.hashmap_dashboard_odbstatus.clear();
                            for (int i = 0; i < alllist.length(); i++) {
                                HashMap<String, String> content = new HashMap<String, String>();
                                JSONObject obj = alllist.getJSONObject(i);
                                content.put("id", obj.getString("ID"));
                                content.put("value", obj.getString("TITLE_P"));
                                Common.hashmap_master_subscribtion.add(content);
                                progress = progress + i;
                            }

                            jarray = jsonObj.getJSONArray("work_resons");
                            if (jarray.length() > 0) {
                                for (int i = 0; i < jarray.length(); i++) {
                                    HashMap<String, String> content = new HashMap<String, String>();
                                    JSONObject obj = jarray.getJSONObject(i);
                                    content.put("ID", obj.getString("ID"));
                                    content.put("TITLE_E", obj.getString("TITLE_E"));
                                    content.put("TITLE_A", obj.getString("TITLE_A"));
                                    AppendData.hashmap_master_work_resons.add(content);
                                    progress = progress + i;
                                }
                            }

                            jarray = jsonObj.getJSONArray("order_type");
                            if (jarray.length() > 0) {
                                for (int i = 0; i < jarray.length(); i++) {
                                    HashMap<String, String> content = new HashMap<String, String>();
                                    JSONObject obj = jarray.getJSONObject(i);
                                    content.put("ID", obj.getString("ID"));
                                    content.put("TITLE_E", obj.getString("TITLE_E"));
                                    content.put("TITLE_A", obj.getString("TITLE_A"));
                                    InstalationDetails.hashmap_master_installation_type.add(content);
                                    progress = progress + i;
                                }
                            }

                            jarray = jsonObj.getJSONArray("work_no_city_id");
                            if (jarray.length() > 0) {
                                for (int i = 0; i < jarray.length(); i++) {
                                    HashMap<String, String> content = new HashMap<String, String>();
                                    JSONObject obj = jarray.getJSONObject(i);
                                    InstalationDetails.master_work_no_cities.add(obj.getString("ID"));
                                    progress = progress + i;
                                }
                            }

                            regionall = jsonObj.getJSONArray("Elife_Service");
                            if (regionall.length() > 0) {
                                for (int i = 0; i < regionall.length(); i++) {
                                    HashMap<String, String> content = new HashMap<String, String>();
                                    JSONObject obj = regionall.getJSONObject(i);
                                    content.put("id", obj.getString("ID"));
                                    content.put("value", obj.getString("TITLE_P"));
                                    Common.hashmap_master_services.add(content);
                                    progress = progress + i;
                                }
                            }

                            // Elife_Service fills Common's service list, while Elife_Service2
                            // fills this class's static list behind the service spinner.
                            branchall = jsonObj.getJSONArray("Elife_Service2");
                            if (branchall.length() > 0) {
                                for (int i = 0; i < branchall.length(); i++) {
                                    HashMap<String, String> content = new HashMap<String, String>();
                                    JSONObject obj = branchall.getJSONObject(i);
                                    content.put("id", obj.getString("ID"));
                                    content.put("value", obj.getString("TITLE_P"));
                                    hashmap_master_services.add(content);
                                    progress = progress + i;
                                }
                            }

                            // devices details
                            branchall = jsonObj.getJSONArray("Devices");
                            if (branchall.length() > 0) {
                                for (int i = 0; i < branchall.length(); i++) {
                                    HashMap<String, String> content = new HashMap<String, String>();
                                    JSONObject obj = branchall.getJSONObject(i);
                                    content.put("id", obj.getString("ID"));
                                    content.put("value", obj.getString("TITLE_P"));
                                    content.put("qty", obj.getString("STOCK_QTY"));
                                    Common.hashmap_master_deviecs.add(content);
                                    progress = progress + i;
                                }
                            }

                            // addonservices details
                            branchall = jsonObj.getJSONArray("Addon_Service");
                            if (branchall.length() > 0) {
                                for (int i = 0; i < branchall.length(); i++) {
                                    HashMap<String, String> content = new HashMap<String, String>();
                                    JSONObject obj = branchall.getJSONObject(i);
                                    content.put("id", obj.getString("ID"));
                                    content.put("value", obj.getString("TITLE_P"));
                                    Common.hashmap_master_addon.add(content);
                                    progress = progress + i;
                                }
                            }

                            // Packages information details
                            branchall = jsonObj.getJSONArray("Price");
                            // Price rows map to the keys loadpackagedata filters and shows: subid
                            // and serid for matching, desc for the spinner text, price and item
                            // for the order.
                            if (branchall.length() > 0) {
                                for (int i = 0; i < branchall.length(); i++) {
                                    HashMap<String, String> content = new HashMap<String, String>();
                                    JSONObject obj = branchall.getJSONObject(i);
                                    content.put("price", obj.getString("ISO_PRICE"));
                                    content.put("item", obj.getString("SSITEM_ITEM"));
                                    content.put("subid",
                                            obj.getString("SSITEM_SUBS_TYPE"));
                                    content.put("serid",
                                            obj.getString("SSITEM_SERVICE_ID"));
                                    content.put("desc", obj.getString("DESC1"));
                                    Common.hashmap_master_packages.add(content);
                                    progress = progress + i;
                                }
                            }

                            //  city information details
                            branchall = jsonObj.getJSONArray("City");
                            if (branchall.length() > 0) {
                                for (int i = 0; i < branchall.length(); i++) {
                                    HashMap<String, String> content = new HashMap<String, String>();
                                    JSONObject obj = branchall.getJSONObject(i);
                                    content.put("id", obj.getString("ID"));
                                    content.put("city", obj.getString("TITLE_P"));
                                    Common.hashmap_master_city.add(content);
                                    progress = progress + i;

                                }
                            }

                            // Nationality information details
                            nationalitylist = jsonObj.getJSONArray("Nationality");
                            if (nationalitylist.length() > 0) {

                                for (int i = 0; i < nationalitylist.length(); i++) {
                                    HashMap<String, String> content = new HashMap<String, String>();
                                    JSONObject obj = nationalitylist.getJSONObject(i);
                                    content.put("id", obj.getString("ID"));
                                    content.put("nationality",
                                            obj.getString("TITLE_P"));
                                    Common.hashmap_master_nationality.add(content);
                                    progress = progress + i;
                                }
                            }

                            // Payment Type
                            paymenttype = jsonObj.getJSONArray("Payment_Type");
                            if (paymenttype.length() > 0) {

                                for (int i = 0; i < paymenttype.length(); i++) {
                                    HashMap<String, String> content = new HashMap<String, String>();
                                    JSONObject obj = paymenttype.getJSONObject(i);
                                    content.put("id", obj.getString("SCPT_PAY_TYPE"));
                                    content.put("desc", obj.getString("SCPT_DESC1"));
                                    content.put("charge",
                                            obj.getString("SCPT_CHARGES"));
                                    Common.hashmap_paymenttype.add(content);
                                    progress = progress + i;
                                }
                            }

                            // master Odb Status List
                            odb_list = jsonObj.getJSONArray("Odb_status");
                            if (odb_list.length() > 0) {

                                for (int i = 0; i < odb_list.length(); i++) {
                                    HashMap<String, String> content = new HashMap<String, String>();
                                    JSONObject obj = odb_list.getJSONObject(i);
                                    content.put("id",
                                            obj.getString("SCOS_STATUS_ID"));
                                    content.put("item", obj.getString("SCOS_DESC"));
                                    Common.hashmap_dashboard_odbstatus.add(content);
                                    progress = progress + i;
                                }
                            }

                            // serial list details
                            serial_list = jsonObj.getJSONArray("SerialList");
                            // The serial list is cleared even when the incoming array is empty, so
                            // an empty reply leaves no serial starts.
                            Common.hashmap_sds.clear();
                            if (serial_list.length() > 0) {

                                for (int i = 0; i < serial_list.length(); i++) {
                                    HashMap<String, String> content = new HashMap<String, String>();
                                    JSONObject obj = serial_list.getJSONObject(i);
                                    content.put("id", obj.getString("MSTD_SERIAL_START"));
                                    content.put("item", obj.getString("MSTD_ITEM"));
                                    Common.hashmap_sds.add(content);
                                    progress = progress + i;
                                }
                            }

                            // for server details
                            serverdate = jsonObj.getJSONArray("Server_Date");
                            // Only the first Server_Date row is read. Its MM/dd/yyyy HH:mm:ss
                            // value turns SERVER_DATE into a year, an underscore, a three-letter
                            // English month and an underscore, the prefix that createfilename puts
                            // on photo names; when Common.CommonUrl equals the compared literal,
                            // the prefix is the year followed by "_Demo_". A bad date throws into
                            // the catch before message 0 is sent.
                            if (serverdate.length() > 0) {

                                for (int i = 0; i < 1; i++) {
                                    HashMap<String, String> content = new HashMap<String, String>();
                                    JSONObject obj = serverdate.getJSONObject(i);
                                    SimpleDateFormat format = new SimpleDateFormat(
                                            "MM/dd/yyyy HH:mm:ss", Locale.ENGLISH);
                                    Date date = format.parse(obj.getString("SERVER_DATE"));
                                    format = new SimpleDateFormat(
                                            "yyyy_MMM", Locale.ENGLISH);
                                    HelperClass.SERVER_DATE = format.format(date) + "_";
                                    if (Common.CommonUrl
                                            .equals("http://203.0.113.10/testapp/api/")) {
                                        format = new SimpleDateFormat(
                                                "yyyy", Locale.ENGLISH);
                                        HelperClass.SERVER_DATE = format.format(date) + "_Demo_";
                                    }
                                }
                            }
                            // Message 0 asks the UI thread to check the lists and fill the
                            // spinners.
                            handler.sendEmptyMessage(0);
                        }
                    } else {
                        Common.title = getResources().getString(
                                R.string.eretrivedata);
                        Common.message = jsnobjt.getString("data") + " "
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
            return null;

        }

        @Override
        protected void onPostExecute(String result) {
            // Handler messages sent during doInBackground are already queued ahead of this
            // callback, so they run first; this dismiss also closes a dialog left open by
            // getLatLong.
            progress_alert.dismiss();
            super.onPostExecute(result);
        }
    }

    /*
     * This is asynctask class, it is used to insert all values to server
     */
    private class inserdata extends
            AsyncTask<String, Integer, String> {

        public inserdata(Context applicationcontext) {
        }

        /**
         * The progress dialog is shown here only when no photos are pending, since otherwise the
         * uploads' dialog is already up; flag_progress records which case applies for
         * onPostExecute.
         */
        @Override
        protected void onPreExecute() {
            flag_inserdata = false;
            if (sendimages.size() == 0) {
                flag_progress = true;
                progress();
            }
            super.onPreExecute();
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        /**
         * Sends createjson with an empty timestamp to the "SaleForm" function, UTF-8 encoded,
         * passing the request id to the parser. Transport failures copy Common.message into
         * datamessage and return "Error"; error_code 0 sets flag_insert to 0 and returns "sucess";
         * another code or an unreadable reply returns "Error"; a failure building the body returns
         * "enblebutton".
         */
        @Override
        protected String doInBackground(String... parms) {
            String FUNCTIONNAME = Deprycate.function("SaleForm");
            StringEntity se = null;
            XMLParser parser = new XMLParser();
            String noti = EncodeClass.hmac(
                    FUNCTIONNAME, Common.hashmap_userdetails
                            .get("clientid"),
                    Common.hashmap_userdetails.get("apikey"));
            JSONObject jsonObj = null;
            try {
                jsonObj = createjson(noti, "");
                se = new StringEntity(jsonObj.toString(), "UTF-8");
            } catch (Exception e) {
                return "enblebutton";
            }
            String xml = parser.getXmlFromUrl(FUNCTIONNAME, se, noti);
            if (xml == null) {
                datamessage = Common.message;
                return "Error";
            } else if (xml.equals("TimeOut")) {
                datamessage = Common.message;
                return "Error";
            } else if (xml.equals("NoInternet")) {
                datamessage = Common.message;
                return "Error";
            } else if (xml.equals("ServerError")) {
                datamessage = Common.message;
                return "Error";
            } else if (xml.equals("common")) {
                datamessage = Common.message;
                return "Error";
            } else {
                try {
                    jsonObj = new JSONObject(xml);
                    int response_code = (Integer) jsonObj.get("error_code");
                    if (response_code == 0) {
                        flag_insert = 0;
                        Common.title = "";
                        datamessage = getResources().getString(
                                R.string.ris);
                        return "sucess";

                    } else {
                        Common.title = "";
                        datamessage = getResources().getString(
                                R.string.risf);
                        return "Error";
                    }
                } catch (Exception e) {
                    System.out.println(e);
                    Common.title = getResources().getString(
                            R.string.eretrivedata);
                    datamessage = e.toString();
                }
            }
            return "Error";
        }

        @Override
        protected void onPostExecute(String result) {
            // When uploads finished first and this run had no dialog, the completion dialog opens
            // now. When this run owned the dialog, "Error" shows message 3 and "sucess" message 5,
            // while "enblebutton" only re-enables submit. With uploads still running nothing opens
            // yet, and checkthreadalive shows completion later because flag_inserdata is now true.
            flag_inserdata = true;
            if (flag_image && !flag_progress) {
                progress_alert.dismiss();
                handler.sendEmptyMessage(5);
            } else if (flag_progress) {
                progress_alert.dismiss();
                flag_progress = false;
                if (result.equals("Error"))
                    handler.sendEmptyMessage(3);
                else if (result.equals("sucess"))
                    handler.sendEmptyMessage(5);
            }
            submit.setEnabled(true);
            super.onPostExecute(result);
        }
    }

    private class getLatLong extends AsyncTask<String, Integer, String> {
        @Override
        protected void onPreExecute() {
            // Shows the spinner only in city mode (calllatlong 0); the fetch that may follow
            // leaves it open until getMasterDetails finishes.
            if (calllatlong == 0) {
                progress_alert.setTitle(getResources().getString(
                        R.string.retrivedata));
                progress_alert.setMessage(getResources().getString(
                        R.string.pleasewait));
                progress_alert.setProgressStyle(ProgressDialog.STYLE_SPINNER);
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
            // Geocodes the two coordinate strings with an English Geocoder and returns "sucess"
            // whether or not an address was found; failures are printed and leave address1 or the
            // city unchanged.
            try {
                Address result;
                Geocoder geocoder = new Geocoder(getActivity(), Locale.ENGLISH);
                if (calllatlong == 1) {
                    latitude = Double.parseDouble(params[0]);
                    longitude = Double.parseDouble(params[1]);
                }

                // The same coordinates are tried at most params.length times, two here; setting i
                // past the end stops after the first non-empty answer, while an IOException lets
                // the next pass try again.
                for (int i = 0; i < params.length; i++) {
                    try {
                        List<Address> list = geocoder.getFromLocation(
                                Double.parseDouble(params[0]),
                                Double.parseDouble(params[1]), 1);
                        address1 = "";
                        if (list != null && list.size() > 0) {
                            result = list.get(0);
                            i = params.length + 1;
                            if (calllatlong == 0)
                                MainActivity.curentcity = result.getLocality();
                            else {
                                if (result.getSubLocality() != null)
                                    address1 = result.getSubLocality();
                                if (result.getLocality() != null) {
                                    // Example: sub-locality "North" and locality "Town" give
                                    // address1 "North,Town" with no space; a missing sub-locality
                                    // leaves just "Town".
                                    if (address1.length() > 0)
                                        address1 = address1 + ","
                                                + result.getLocality();
                                    else
                                        address1 = result.getLocality();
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
            // In city mode the spinners are filled when every shared list is present, otherwise
            // master data is fetched; callfetchdata is not set, so that fetch adds no dialog of
            // its own and reuses the one already shown.
            if (result.equals("error"))
                handler.sendEmptyMessage(6);
            else if (calllatlong == 0) {
                if (Common.hashmap_master_subscribtion.size() != 0
                        && InstalationDetails.hashmap_master_installation_type.size() != 0
                        && Common.hashmap_master_services.size() != 0
                        && hashmap_master_services.size() != 0
                        && Common.hashmap_master_deviecs.size() != 0
                        && Common.hashmap_master_addon.size() != 0
                        && Common.hashmap_master_packages.size() != 0
                        && Common.hashmap_master_city.size() != 0
                        && Common.hashmap_master_nationality.size() != 0
                        && Common.hashmap_paymenttype.size() != 0) {
                    setspinneradaptervalue();
                } else {
                    new getMasterDetails(getActivity()).execute("");
                }
            }

            super.onPostExecute(result);
        }
    }

    /**
     * Receives a slot number from UploadFileToServer on the thread that created this fragment; the
     * slot's view switches to the upload drawable and is disabled so the sent photo cannot be
     * retaken. Setting transparent first drops the bitmap that was shown.
     */
    @SuppressLint("HandlerLeak")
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

    /**
     * UI-thread dispatcher for background results: 0 master data fetched, 1 fetch failure with
     * retry, 2 and 3 plain alerts, 4 clears the text fields, 5 the completion dialog, 6 the
     * network settings alert.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // A success message alone is not trusted: if any shared list is still empty,
                    // the retry alert with its own message is shown instead of filling the
                    // spinners.
                    if (Common.hashmap_master_subscribtion.size() != 0
                            && InstalationDetails.hashmap_master_installation_type.size() != 0
                            && Common.hashmap_master_services.size() != 0
                            && hashmap_master_services.size() != 0
                            && Common.hashmap_master_deviecs.size() != 0
                            && Common.hashmap_master_addon.size() != 0
                            && Common.hashmap_master_packages.size() != 0
                            && Common.hashmap_master_city.size() != 0
                            && Common.hashmap_master_nationality.size() != 0
                            && Common.hashmap_paymenttype.size() != 0) {
                        setspinneradaptervalue();
                    } else {
                        Common.title = getResources()
                                .getString(R.string.eretrivedata);
                        Common.message = getResources().getString(R.string.dism);
                        alertMessage();
                    }
                    break;
                case 1:
                    progress_alert.dismiss();
                    alertMessage();
                    break;
                case 2:
                    progress_alert.dismiss();
                    alertMessage(Common.title, Common.message);
                    break;
                case 3:
                    progress_alert.dismiss();
                    alertMessage(Common.title, datamessage);
                    break;
                case 4:
                    // Clears text fields only; spinners, radio choices, date strings and photos
                    // keep their values.
                    comp_name.setText("");
                    comp_cr_no.setText("");
                    comp_nit_no.setText("");
                    comp_cr_expiry_year.setText("");
                    comp_odb_no.setText("");
                    comp_address.setText("");

                    auth_out.setText("");
                    auth_full_name.setText("");
                    auth_email.setText("");
                    auth_phone_no.setText("");
                    auth_address.setText("");
                    auth_id_no.setText("");
                    auth_id_expiry_year.setText("");

                    tech_out.setText("");
                    tech_full_name.setText("");
                    tech_email.setText("");
                    tech_phone_no.setText("");
                    tech_address.setText("");
                    tech_id_no.setText("");
                    tech_id_expiry_year.setText("");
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

    /**
     * Checks fields in screen order, stops at the first failure and shakes and focuses it. On
     * success it also sets item, itemprice and the four date strings that createjson reads, so it
     * must run before createjson. Any exception, such as a non-numeric year reaching
     * Integer.parseInt, returns false.
     */
    private boolean valid_input() {
        try {
            if (comp_name.getText().toString().length() == 0) {
                comp_name.startAnimation(shake);
                comp_name.requestFocus();
                comp_name.setError(getResources().getString(R.string.mandatory));
                return false;
            }
            // The CR number must be exactly 10 characters, the same rule createfilename uses; the
            // NIT number may be empty but not longer than 15.
            if (comp_cr_no.getText().toString().length() != 10) {
                comp_cr_no.startAnimation(shake);
                comp_cr_no.requestFocus();
                comp_cr_no.setError(getResources().getString(R.string.mandatory));
                return false;
            }
            if (comp_nit_no.getText().toString().length() > 15) {
                comp_nit_no.startAnimation(shake);
                comp_nit_no.requestFocus();
                comp_nit_no.setError(getResources().getString(R.string.mandatory));
                return false;
            }
            // The expiry year needs four characters once spaces are removed, a chosen month and a
            // value of at least 1440, so 1439 fails and 1445 passes.
            if (comp_cr_expiry_year.getText().toString().replaceAll("\\s", "")
                    .length() != 4
                    || comp_cr_expiry_month.getSelectedItemPosition() == 0
                    || Integer.parseInt(comp_cr_expiry_year.getText().toString()) < 1440) {
                comp_cr_expiry_year.startAnimation(shake);
                comp_cr_expiry_year.requestFocus();
                comp_cr_expiry_year
                        .setError(getResources().getString(R.string.mandatory));
                return false;
            }
            if (comp_address.getText().toString().length() == 0) {
                comp_address.startAnimation(shake);
                comp_address.requestFocus();
                comp_address.setError(getResources().getString(
                        R.string.mandatory));
                return false;
            }
            // The issue year only has to be four characters and non-zero, with a month chosen; no
            // lower bound applies here.
            if (comp_cr_issue_year.getText().toString().replaceAll("\\s", "")
                    .length() != 4
                    || Integer.parseInt(comp_cr_issue_year.getText()
                    .toString()) == 0
                    || comp_cr_issue_month.getSelectedItemPosition() == 0) {
                comp_cr_issue_year.startAnimation(shake);
                comp_cr_issue_year.requestFocus();
                comp_cr_issue_year.setError(getResources().getString(R.string.mandatory));
                return false;
            }

            // Position 0 is the prompt row in both spinners, so selecting it means no city or
            // installation type was chosen.
            if (city.getSelectedItemPosition() == 0) {
                city.startAnimation(shake);
                alertMessage("", getResources().getString(R.string.city_promt));
                return false;
            }

            if (installation_type.getSelectedItemPosition() == 0) {
                installation_type.startAnimation(shake);
                alertMessage("", getResources().getString(R.string.installation_type_promt));
                return false;
            }

            if (auth_full_name.getText().toString().length() == 0) {
                auth_full_name.startAnimation(shake);
                auth_full_name.requestFocus();
                auth_full_name.setError(getResources().getString(
                        R.string.mandatory));
                ll_auth.setVisibility(View.VISIBLE);
                return false;
            }
            if (auth_phone_no.getText().toString().length() == 0) {
                auth_phone_no.startAnimation(shake);
                auth_phone_no.requestFocus();
                auth_phone_no.setError(getResources().getString(
                        R.string.mandatory));
                ll_auth.setVisibility(View.VISIBLE);
                return false;
            }
            if (tech_full_name.getText().toString().length() == 0) {
                tech_full_name.startAnimation(shake);
                tech_full_name.requestFocus();
                tech_full_name.setError(getResources().getString(
                        R.string.mandatory));
                ll_tech.setVisibility(View.VISIBLE);
                return false;
            }
            if (tech_phone_no.getText().toString().length() == 0) {
                tech_phone_no.startAnimation(shake);
                tech_phone_no.requestFocus();
                tech_phone_no.setError(getResources().getString(
                        R.string.mandatory));
                ll_tech.setVisibility(View.VISIBLE);
                return false;
            }
            // getSelectedItem returns null on an empty spinner and toString then throws into the
            // catch, so an empty service or package list also ends as false.
            if (service.getSelectedItem().toString().length() == 0) {
                service.startAnimation(shake);
                return false;
            }
            if (packages.getSelectedItem().toString().length() == 0) {
                packages.startAnimation(shake);
                return false;
            }

            // item is read again from the chosen package position, and itemprice from the
            // displayed price text.
            if (temphashmap_master_packages.size() > 0) {
                int pos = packages.getSelectedItemPosition();
                item = temphashmap_master_packages.get(pos).get("item");
                itemprice = price.getText().toString();
            } else {
                item = "";
                itemprice = "";
            }

            if (item.equals("") || itemprice.equals("")) {
                packages.startAnimation(shake);
                return false;
            }

            // Photos are demanded in the order PO, CR, contract; each alert offers to open the
            // camera for the missing photo.
            if (flag_po != 0) {
                alertMessagewithbutton(
                        getResources().getString(R.string.eupload), getResources()
                                .getString(R.string.alert_po_media));
                return false;
            } else if (flag_cr_id != 0) {
                alertMessagewithbutton(
                        getResources().getString(R.string.eupload), getResources()
                                .getString(R.string.alert_cr_media));
                return false;
            } else if (flag_contract != 0) {
                alertMessagewithbutton(
                        getResources().getString(R.string.eupload), getResources()
                                .getString(R.string.alert_contract_media));
                return false;
            }
            // Months use the spinner position and days the selected text, each padded to two
            // digits: position 3, day "7" and year "1445" give "03-07-1445".
            comp_cr_issue_txt = "";
            comp_cr_expiry_txt = "";
            auth_id_expiry_txt = "";
            tech_id_expiry_txt = "";

            String additem = String.valueOf(comp_cr_expiry_month
                    .getSelectedItemPosition());
            String additem1 = String.valueOf(comp_cr_expiry_date
                    .getSelectedItem());
            additem = additem.length() == 1 ? "0" + additem : additem;
            additem1 = additem1.length() == 1 ? "0" + additem1 : additem1;
            comp_cr_expiry_txt = additem + "-" + additem1 + "-"
                    + comp_cr_expiry_year.getText().toString();

            additem = String.valueOf(comp_cr_issue_month
                    .getSelectedItemPosition());
            additem1 = String
                    .valueOf(comp_cr_issue_date.getSelectedItem());
            additem = additem.length() == 1 ? "0" + additem : additem;
            additem1 = additem1.length() == 1 ? "0" + additem1 : additem1;
            comp_cr_issue_txt = additem + "-" + additem1 + "-"
                    + comp_cr_issue_year.getText().toString();


            // Contact ID expiry dates are optional and are built only when a four-character,
            // non-zero year and a month are present; otherwise they stay "".
            if (auth_id_expiry_year.getText().toString().replaceAll("\\s", "")
                    .length() == 4
                    && Integer.parseInt(auth_id_expiry_year.getText()
                    .toString()) > 0
                    && auth_id_expiry_month.getSelectedItemPosition() > 0) {
                String auth_id_expiry_month_txt = String
                        .valueOf(auth_id_expiry_month.getSelectedItemPosition());
                String auth_id_expiry_date_txt = String
                        .valueOf(auth_id_expiry_date.getSelectedItem());
                auth_id_expiry_month_txt = auth_id_expiry_month_txt.length() == 1 ? "0"
                        + auth_id_expiry_month_txt
                        : auth_id_expiry_month_txt;
                auth_id_expiry_date_txt = auth_id_expiry_date_txt.length() == 1 ? "0"
                        + auth_id_expiry_date_txt
                        : auth_id_expiry_date_txt;
                auth_id_expiry_txt = auth_id_expiry_month_txt + "-"
                        + auth_id_expiry_date_txt + "-"
                        + auth_id_expiry_year.getText().toString();
            }

            if (tech_id_expiry_year.getText().toString().replaceAll("\\s", "")
                    .length() == 4
                    && Integer.parseInt(tech_id_expiry_year.getText()
                    .toString()) > 0
                    && tech_id_expiry_month.getSelectedItemPosition() > 0) {
                String tech_id_expiry_month_txt = String
                        .valueOf(tech_id_expiry_month.getSelectedItemPosition());
                String tech_id_expiry_date_txt = String
                        .valueOf(tech_id_expiry_date.getSelectedItem());
                tech_id_expiry_month_txt = tech_id_expiry_month_txt.length() == 1 ? "0"
                        + tech_id_expiry_month_txt
                        : tech_id_expiry_month_txt;
                tech_id_expiry_date_txt = tech_id_expiry_date_txt.length() == 1 ? "0"
                        + tech_id_expiry_date_txt
                        : tech_id_expiry_date_txt;
                tech_id_expiry_txt = tech_id_expiry_month_txt + "-"
                        + tech_id_expiry_date_txt + "-"
                        + tech_id_expiry_year.getText().toString();
            }

            // A valid date is two digits, two digits and four digits with two dashes, 10
            // characters. If a day spinner was never filled, String.valueOf(null) yields "null"
            // and the text becomes "03-null-1445", 12 characters, which fails here.
            if ((comp_cr_issue_txt.length() != 10)) return false;
            if ((comp_cr_expiry_txt.length() != 10)) return false;
        } catch (Exception e) {
            return false;
        }
        return true;
    }
}
