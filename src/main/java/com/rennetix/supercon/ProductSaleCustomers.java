/*
 * Lets a user pick the customer for a product sale in one of three ways: found near the device
 * location, found from typed details, or newly registered with photos of documents. The chosen
 * spot is shown on a Google map. The radio group sets radiselection, which decides what createjson
 * builds, which remote function customerList calls, and which form and map areas are visible.
 * Search results land in the static customers list and the parallel customerlist of names, and
 * picking a name copies that record into ProductSale's shared fields. A new customer is validated
 * in insertdata, photographed through camera intents handled in onActivityResult, checked in
 * validateImages and stored through DBHelper before ProductSaledatas is started; map taps and
 * marker drags feed getLatLong, which reverse geocodes the coordinates and redraws the marker
 * through setLocation.
 */
package com.rennetix.supercon;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import mad.rr.encode.EncodeClass;

import rennetix.supercon.common.CommonL;
import rennetix.supercon.dbhelper.DBHelper;
import rennetix.supercon.location.GetLatLong;
import rennetix.supercon.service.ProductSaledatas;

import mhd.rr.xmlparser.Common;
import mhd.rr.xmlparser.Deprycate;
import mhd.rr.xmlparser.XMLParser;

import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click listener for its own buttons and for the photo dialog's image views, and as
 * the map's click and marker drag listener. onClick and the map callbacks therefore all update the
 * same coordinate, address and image fields held below.
 */
public class ProductSaleCustomers extends FragmentActivity implements View.OnClickListener, GoogleMap.OnMapLongClickListener, GoogleMap.OnMapClickListener, GoogleMap.OnMarkerDragListener {
    private GoogleMap map;
    EditText custname, custid, phoneno, addres;
    Spinner city, custtype;
    AutoCompleteTextView custlist;
    Button search, finish;
    SupportMapFragment mMapFragment;
    RadioButton nearby, customsearch, addnew;
    /**
     * Full records of the last search result, shared statically with other screens. Entry i
     * belongs to the name at index i of customerlist, and both item click handlers rely on that
     * pairing when they turn a picked name back into its record.
     */
    public static ArrayList<HashMap<String, String>> customers = new ArrayList<>();
    LinearLayout hideVisible;
    ArrayAdapter<String> custadapter = null;
    ArrayAdapter<String> cityadapter = null;
    ArrayAdapter<String> custtypeadapter = null;
    /**
     * Names shown in the drop-down and the filter dialog, one per entry of customers and in the
     * same order.
     */
    List<String> customerlist;
    ProgressDialog progress;
    /**
     * Child index of the checked search option. 0 searches with the device coordinates, 1 searches
     * with the entered details, 2 registers a new customer, and -1 means no option has been chosen
     * yet.
     */
    int radiselection = -1;
    /**
     * Written by customerList.doInBackground and read again in its onPostExecute, to tell a search
     * reply from a save reply.
     */
    String funname = "";
    /**
     * Set to 0 by addMediaDescription. After a restore, a 0 tells setdefaultvalues that the photo
     * dialog was open and its thumbnails must be redrawn.
     */
    int mediadescription = 1;
    // variable for the media description
    ImageView custidimage, soid, contract1, contract2, license, custreg;
    /**
     * tempimages holds the file name reserved for a slot when the camera opens. sendimages holds
     * only the names of photos that came back usable, and is what createjson sends. Both maps are
     * keyed by the slot index into imagenames.
     */
    HashMap<Integer, String> tempimages, sendimages;
    /**
     * Slot index 0 to 5 picks the file name suffix; the camera request code for a slot is always
     * the slot index plus 2.
     */
    String[] imagenames = new String[]{"custid.png", "ownerid.png", "contractpage1.png", "contractpage2.png", "license.png", "cr.png"};
    /**
     * 1 means the required photo is still missing and 0 means a usable one was taken. Only these
     * four slots gate validateImages.
     */
    int custid_flag = 1, shopownerid_flag = 1, contractpage1_flag = 1, contractpage2_flag = 1;
    /**
     * Set at the end of onCreate; loadMap polls it to know when to close its loading dialog.
     */
    boolean loadmap = false;
    /**
     * Coordinates of the marker, 0,0 until a device location, a stored customer location, a map
     * tap or a marker drag replaces them.
     */
    double longitude = 0.00D, latitude = 0.00D;
    /**
     * Reverse geocoded text shaped as "sublocality,locality", or only one of the two, or empty
     * when geocoding found nothing.
     */
    String address = "";
    /**
     * True once the photo dialog has been opened, so a recreated activity reopens it.
     */
    boolean addmedia = false;

    @SuppressLint("UseSparseArrays")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.addnewcustomer);
        // loadMap starts before the rest of setup so its progress dialog covers the map work; its
        // loop ends once loadmap is set at the end of this method.
        new loadMap().execute("");
        mediadescription = 1;
        customerlist = new ArrayList<>();
        tempimages = new HashMap<>();
        sendimages = new HashMap<>();
        custlist = (AutoCompleteTextView) findViewById(R.id.customersname);
        hideVisible = (LinearLayout) findViewById(R.id.top);
        custid = (EditText) findViewById(R.id.customerid);
        custname = (EditText) findViewById(R.id.customername);
        phoneno = (EditText) findViewById(R.id.phoneno);
        addres = (EditText) findViewById(R.id.address);
        city = (Spinner) findViewById(R.id.city);
        custtype = (Spinner) findViewById(R.id.custtype);
        search = (Button) findViewById(R.id.search);
        finish = (Button) findViewById(R.id.finish);
        nearby = (RadioButton) findViewById(R.id.custnearby);
        customsearch = (RadioButton) findViewById(R.id.customsearch);
        addnew = (RadioButton) findViewById(R.id.addnew);
        TableLayout tl = (TableLayout) findViewById(R.id.tl1);
        // Drops any customer left from an earlier visit, so ProductSale only holds a customer
        // picked on this screen.
        ProductSale.selectedcust.clear();
        TableLayout addlocation = (TableLayout) findViewById(R.id.formap),
                weightsum = (TableLayout) findViewById(R.id.weightsum);
        // Restore runs after the views are looked up, because setdefaultvalues writes into them
        // and may reopen the photo dialog.
        if (savedInstanceState != null) {
            setdefaultvalues(savedInstanceState);
        }
        // Suggestions appear after a single typed character.
        custlist.setThreshold(1);
        custadapter = new ArrayAdapter<>(getApplicationContext(),
                R.layout.sdsadapter, customerlist);
        custlist.setAdapter(custadapter);
        // The spinners show ProductSale's lists, and createjson later reads the code at the same
        // position from ProductSale.city and ProductSale.custtypes. Those lists must therefore
        // stay aligned index by index with citylist and custtypelist.
        cityadapter = new ArrayAdapter<>(getApplicationContext(), R.layout.sdsadapter, ProductSale.citylist);
        custtypeadapter = new ArrayAdapter<>(getApplicationContext(), R.layout.sdsadapter, ProductSale.custtypelist);
        city.setAdapter(cityadapter);
        custtype.setAdapter(custtypeadapter);
        search.setOnClickListener(this);
        finish.setOnClickListener(this);
        RadioGroup searchoptions = (RadioGroup) findViewById(R.id.searchoptions);
        searchoptions.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                new GetLatLong(
                        ProductSaleCustomers.this.getApplicationContext());
                // Any change of option is refused with the location settings dialog while
                // MainActivity.location is false, leaving the form as it was.
                if (MainActivity.location) {
                    // Hides the previous result list and the finish button, so each option starts
                    // clean.
                    hideVisible.setVisibility(View.GONE);
                    custlist.getText().clear();
                    custlist.setVisibility(View.GONE);
                    finish.setVisibility(View.GONE);
                    View radioButton = group.findViewById(checkedId);
                    // radiselection is the checked button's position in the group, so reordering
                    // the buttons in the layout changes the meaning of every branch keyed on it.
                    radiselection = group.indexOfChild(radioButton);
                    // Index 0 gives the map and the form area half weight each, reads the device
                    // location and runs the search at once with those coordinates, hiding the
                    // entry table.
                    if (radiselection == 0) {
                        // One LayoutParams object, copied from weightsum's current params, is
                        // given to both tables so they share the 0.50 weight.
                        TableLayout.LayoutParams layoutParams = new TableLayout.LayoutParams(weightsum.getLayoutParams());
                        layoutParams.weight = 0.50f;
                        weightsum.setLayoutParams(layoutParams);
                        addlocation.setLayoutParams(layoutParams);
                        addlocation.setVisibility(View.VISIBLE);
                        getLocation();
                        new customerList(
                                getApplicationContext()).execute(createjson());
                        tl.setVisibility(View.GONE);
                    } else if (radiselection == 1) {
                        TableLayout.LayoutParams layoutParams = new TableLayout.LayoutParams(weightsum.getLayoutParams());
                        layoutParams.weight = 1f;
                        weightsum.setLayoutParams(layoutParams);
                        addlocation.setVisibility(View.GONE);
                        search.setText(getResources().getString(R.string.search));
                        tl.setVisibility(View.VISIBLE);
                    } else {
                        TableLayout.LayoutParams layoutParams = new TableLayout.LayoutParams(weightsum.getLayoutParams());
                        layoutParams.weight = 0.50f;
                        weightsum.setLayoutParams(layoutParams);
                        addlocation.setLayoutParams(layoutParams);
                        addlocation.setVisibility(View.VISIBLE);
                        search.setText(getResources().getString(R.string.add));
                        tl.setVisibility(View.VISIBLE);
                    }
                } else {
                    showalertdialog();
                }
            }
        });
        custlist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View arg0) {
                InputMethodManager imm = (InputMethodManager) ProductSaleCustomers.this
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(custlist.getWindowToken(), 0);
                // Opens the searchable dialog over the same names instead of relying on typing
                // alone.
                filterCustomers(); // invoked method for the customer list item
            }
        });
        custlist
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(final AdapterView<?> arg0,
                                            final View v, final int position, final long id) {
                        finish.setVisibility(View.VISIBLE);
                        final String selectedItem = (String) arg0.getItemAtPosition(position);
                        ProductSale.customername.setText(selectedItem);
                        // The picked name is mapped back to its record through customerlist. With
                        // two equal names, indexOf returns the first, so both resolve to that
                        // customer.
                        int indexofcustomer = customerlist.indexOf(selectedItem);
                        ProductSale.selectedcust.putAll(customers.get(indexofcustomer));
                        ProductSale.customerid.setText(ProductSale.selectedcust.get("custid"));
                        map.clear();
                        // A stored coordinate of "0" means the customer has no location, so the
                        // device location is used. Values such as lat "12.5" and long "45.25"
                        // instead move the marker to that point.
                        if (ProductSale.selectedcust.get("lat").equals("0") || ProductSale.selectedcust.get("long").equals("0")) {
                            getLocation(); // use the device location if the customer location is not available
                        } else {
                            latitude = Double.parseDouble(ProductSale.selectedcust.get("lat"));
                            longitude = Double.parseDouble(ProductSale.selectedcust.get("long"));
                        }
                        // setLocation draws the marker at once; getLatLong later redraws it with
                        // the geocoded address.
                        setLocation();
                        new getLatLong().execute("");
                        InputMethodManager imm = (InputMethodManager) ProductSaleCustomers.this
                                .getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(custlist
                                .getWindowToken(), 0);
                    }
                });
        // Runs after setdefaultvalues, so whenever CommonL returns a location it replaces any
        // coordinates restored from the bundle.
        getLocation();
        mMapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        map = mMapFragment.getMap();
        map.getUiSettings().setMyLocationButtonEnabled(true);
        map.setOnMarkerDragListener(this);
        map.setOnMapLongClickListener(this);
        map.setOnMapClickListener(this);
        map.setMyLocationEnabled(true);
        // Initial camera framing of zoom 17.5, bearing 300 and tilt 50, the same framing
        // setLocation uses for every later move.
        CameraPosition current = new CameraPosition.Builder()
                .target(new LatLng(latitude, longitude)).zoom(17.5f).bearing(300).tilt(50).build();
        map.moveCamera(CameraUpdateFactory.newCameraPosition(current));
        map.addMarker(
                new MarkerOptions()
                        .position(new LatLng(latitude, longitude))
                        .draggable(true).title("Location")
                        .snippet("Current Location")).showInfoWindow();
        // Geocodes the start position so the marker gets an address title once the lookup ends.
        new getLatLong().execute("");
        // Lets loadMap's background loop finish and close the loading dialog.
        loadmap = true;
    }

    /**
     * Redraws the single marker at latitude/longitude and labels it from address. "A,B" gives
     * title "A" and snippet "B", and a third part such as in "A,B,C" is ignored. Text without a
     * comma gives title "Location" with the text as snippet, and empty text keeps "Location" and
     * "Current Location".
     */
    private void setLocation() {
        // Clearing first keeps exactly one marker on the map.
        map.clear();
        String message = "Current Location";
        String title = "Location";
        if (address.length() > 0) {
            if (address.contains(",")) {
                String addressarray[] = address.split("\\,");
                title = addressarray[0];
                message = addressarray[1];
            } else {
                title = "Location";
                message = address;
            }
        }
        CameraPosition current = new CameraPosition.Builder()
                .target(new LatLng(latitude, longitude)).zoom(17.5f).bearing(300).tilt(50).build();
        map.moveCamera(CameraUpdateFactory.newCameraPosition(current));
        map.addMarker(
                new MarkerOptions()
                        .position(new LatLng(latitude, longitude))
                        .draggable(true).title(title)
                        .snippet(message)).showInfoWindow();
    }


    /**
     * When CommonL.getLocation returns null the coordinates stay as they were, initially 0,0.
     */
    private void getLocation() {
        Location location = CommonL.getLocation(this);
        if (location != null) {
            latitude = location.getLatitude();
            longitude = location.getLongitude();
        }
    }


    /**
     * Opens a dialog listing every name in customerlist with a search box. A pick behaves like a
     * drop-down pick, but it also sets ProductSale.vat_e, clears items already chosen for the sale
     * and closes the dialog.
     */
    public void filterCustomers() {
        // A new local adapter shadows the field, so filtering inside the dialog leaves the
        // drop-down's adapter untouched.
        ArrayAdapter<String> custadapter = new ArrayAdapter<>(getApplicationContext(), R.layout.sdsadapter, customerlist);
        LayoutInflater inflater = LayoutInflater.from(this);
        View subView = inflater.inflate(R.layout.filter_customers, null);
        ListView list_view = (ListView) subView.findViewById(R.id.listview);
        list_view.setAdapter(custadapter);
        list_view.setTextFilterEnabled(false);
        final EditText editsearch = (EditText) subView.findViewById(R.id.search);
        AlertDialog.Builder adb = new AlertDialog.Builder(this);
        adb.setCancelable(true);
        adb.setView(subView);
        final AlertDialog dialog = adb.create();
        list_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> arg0,
                                    final View v, final int position, final long id) {
                finish.setVisibility(View.VISIBLE);
                // getItemAtPosition reads from the filtered list, so the position matches what is
                // on screen. The name is then looked up in the full customerlist to reach the
                // record.
                final String selectedItem = (String) arg0.getItemAtPosition(position);
                custlist.setText(selectedItem);
                ProductSale.customername.setText(selectedItem);
                int indexofcustomer = customerlist.indexOf(selectedItem);
                // vat_e holds "YES" only when the server sent a non-null MCUST_TAX_CODE for this
                // customer.
                ProductSale.vat_e = customers.get(indexofcustomer).get("vat_e").equals("YES");
                // Items picked for a previously selected customer are dropped, because prices and
                // tax may differ.
                ProductSale.selecteditems.clear();
                ProductSale.selectedcust.putAll(customers.get(indexofcustomer));
                ProductSale.customerid.setText(ProductSale.selectedcust.get("custid"));
                // Clears the old marker before the new customer's position is drawn.
                map.clear(); // clear the map for the newly selected customer
                if (ProductSale.selectedcust.get("lat").equals("0") || ProductSale.selectedcust.get("long").equals("0")) {
                    getLocation(); // use the device location if the customer location is not available
                } else {
                    latitude = Double.parseDouble(ProductSale.selectedcust.get("lat"));
                    longitude = Double.parseDouble(ProductSale.selectedcust.get("long"));
                }
                setLocation();
                new getLatLong().execute("");
                InputMethodManager imm = (InputMethodManager) ProductSaleCustomers.this
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(custlist
                        .getWindowToken(), 0);
                dialog.dismiss();
            }
        });
        editsearch.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
                // Empty text clears the list's own text filter so the full list comes back.
                if (editsearch.getText().toString().length() == 0) {
                    list_view.clearTextFilter();
                }
                // ArrayAdapter's filter keeps names whose text, or a space-separated word in it,
                // starts with the typed text, ignoring case.
                custadapter.getFilter().filter(
                        editsearch.getText().toString()
                                .toLowerCase(Locale.getDefault()));
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }
        });
        dialog.show();
    }

    /**
     * Builds {"flag":0,"data":{...}}, with key names and fields that depend on radiselection. For
     * index 1, data holds user_id, customer_id, customer_name, bus_unit, the city code, mobile,
     * flag "1" and empty latitude and longitude. Index 0 sends city "", flag "0" and the
     * coordinates as text such as "12.5". Index 2 uses the MCUST_ keys, adds type, address line
     * and images, and puts no flag inside data.
     */
    protected String createjson() {
        JSONObject main = new JSONObject();
        JSONObject mpos_customer = new JSONObject();
        try {
            String customerid = "customer_id", custnamestring = "customer_name", customerid_new = "MCUST_CUSTOMER", custname_new = "MCUST_NAME1", useridString = "user_id";
            String locationstring = "latitude", longitudestring = "longitude", citystring = "city", mobilestring = "mobile";
            String busunitstring = "bus_unit";
            // adding a customer uses the MCUST_ keys, the searches use the short keys
            if (radiselection != 0 && radiselection != 1) {
                // Reads the device position again before a save. The saved coordinates are the
                // device position whenever CommonL returns one, and the marker position only when
                // it returns none.
                getLocation();
                customerid = customerid_new;
                useridString = "MCUST_CRE_BY";
                custnamestring = custname_new;
                busunitstring = "MCUST_BUS_UNIT";
                locationstring = "MCUST_LATITUDE";
                longitudestring = "MCUST_LONGITUDE";
                citystring = "MCUST_CITY";
                mobilestring = "MCUST_MOBILE1";
                mpos_customer.put("MCUST_CUST_TYPE", ProductSale.custtypes.get(custtype.getSelectedItemPosition()).get("code"));
                // The geocoded address is preferred; the typed address line is used only when
                // geocoding produced nothing.
                mpos_customer.put("MCUST_ADD1", (address.length() == 0) ? addres.getText().toString() : address);
                // One entry per photo taken, in key order; a skipped optional photo leaves no gap.
                JSONObject[] list = new JSONObject[sendimages.size()];
                JSONArray listArray = new JSONArray();
                int i = 0;
                for (Integer key : new java.util.TreeSet<>(sendimages.keySet())) {
                    list[i] = new JSONObject();
                    // Each name is the one built by createfilename, so the server receives names
                    // like "<user>_<id>_<seconds>_custid.png".
                    list[i].put("MCI_IMAGE_FILE_NAME", sendimages.get(key));
                    list[i].put("MCI_NOTES", "");
                    listArray.put(list[i++]);
                }
                mpos_customer.put("CustomerImageList", listArray);
            }
            // The outer flag is always 0; the option index, when sent, sits inside data.
            main.put("flag", 0);
            mpos_customer.put(useridString, Common.hashmap_userdetails.get("userid"));
            mpos_customer.put(customerid, custid.getText().toString());
            mpos_customer.put(custnamestring, custname.getText().toString());
            // the business unit of the user is sent with every request
            mpos_customer.put(busunitstring, Common.hashmap_userdetails.get("sunit"));
            // The city code comes from the spinner only for indexes 1 and 2; any other index sends
            // an empty city.
            if (radiselection == 1 || radiselection == 2) {
                mpos_customer.put(citystring, ProductSale.city.get(city.getSelectedItemPosition()).get("code"));
            } else {
                mpos_customer.put(citystring, "");
            }
            mpos_customer.put(mobilestring, phoneno.getText().toString());
            // Only non-save requests carry the radio index as data's flag.
            if (radiselection != 2) {
                mpos_customer.put("flag", String.valueOf(radiselection));
            }
            // Index 0 searches around these coordinates and index 2 stores them with the new
            // customer.
            if (radiselection == 0 || radiselection == 2) {
                mpos_customer.put(locationstring, String.valueOf(latitude));
                mpos_customer.put(longitudestring, String.valueOf(longitude));
            }
            if (radiselection == 1) {
                mpos_customer.put(locationstring, "");
                mpos_customer.put(longitudestring, "");
            }
            main.put("data", mpos_customer);
        } catch (JSONException e) {
            // A JSONException stops filling at that point, and whatever was put so far is still
            // returned.
            e.printStackTrace();
        }
        return main.toString();
    }

    /**
     * Shows Common.title and Common.message, so every caller sets both before calling.
     */
    public void alertMessage() {
        AlertDialog.Builder adb = new AlertDialog.Builder(this);
        adb.setTitle(Common.title);
        adb.setMessage(Common.message);
        adb.setCancelable(true);
        AlertDialog dialog = adb.create();
        dialog.show();
        // The message view exists only after show(), which is why the styling follows it.
        TextView messageText = (TextView) dialog.findViewById(android.R.id.message);
        messageText.setTextSize(15);
        messageText.setTypeface(null, Typeface.BOLD_ITALIC);
    }

    /**
     * Blocking spinner shown by customerList.onPreExecute and closed in its onPostExecute. It
     * cannot be cancelled, so the user waits until the request ends.
     */
    private void Progress() {
        progress = new ProgressDialog(this);
        progress.setTitle(getResources().getString(R.string.retrivedata));
        progress.setMessage(getResources().getString(R.string.pleasewait));
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.setIndeterminate(true);
        progress.setCancelable(false);
        progress.show();
    }

    @Override
    public void onClick(View v) {
        // Search goes to insertdata and submit to validateImages. Each photo view reserves a file
        // name in tempimages and opens the camera with request code slot + 2. Finish closes the
        // screen, leaving whatever ProductSale now holds.
        switch (v.getId()) {
            case R.id.search:
                insertdata();
                break;
            case R.id.submit:
                validateImages();
                break;
            case R.id.soid:
                // createfilename returns "" when the customer id is not exactly 10 characters; in
                // that case no name is reserved and the camera stays closed.
                String soidimage = createfilename(1);
                if (soidimage.length() > 0) {
                    tempimages.put(1, soidimage);
                    callcameraIntent(soidimage, 3);
                }
                break;
            case R.id.contract1:
                String contractpage1 = createfilename(2);
                if (contractpage1.length() > 0) {
                    tempimages.put(2, contractpage1);
                    callcameraIntent(contractpage1, 4);
                }
                break;
            case R.id.contract2:
                String contractpage2 = createfilename(3);
                if (contractpage2.length() > 0) {
                    tempimages.put(3, contractpage2);
                    callcameraIntent(contractpage2, 5);
                }
                break;
            case R.id.license:
                String license = createfilename(4);
                if (license.length() > 0) {
                    tempimages.put(4, license);
                    callcameraIntent(license, 6);
                }
                break;
            case R.id.custreg:
                String custreg = createfilename(5);
                if (custreg.length() > 0) {
                    tempimages.put(5, custreg);
                    callcameraIntent(custreg, 7);
                }
                break;
            case R.id.custidimage:
                String custid = createfilename(0);
                if (custid.length() > 0) {
                    tempimages.put(0, custid);
                    callcameraIntent(custid, 2);
                }
                break;
            case R.id.finish:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Checks in order the customer id photo, owner id, contract page 1 and contract page 2, and
     * names the first missing one in a toast. Only when all four flags are 0 does the save go
     * ahead; the license and registration photos are optional.
     */
    private void validateImages() {
        if (custid_flag == 0) {
            if (shopownerid_flag == 0) {
                if (contractpage1_flag == 0) {
                    if (contractpage2_flag == 0) {
                        insertandCallService();
                    } else {
                        toast(getResources().getString(R.string.pleasecap) + " " + getResources().getString(R.string.contract2));
                    }
                } else {
                    toast(getResources().getString(R.string.pleasecap) + " " + getResources().getString(R.string.contract1));
                }
            } else {
                toast(getResources().getString(R.string.pleasecap) + " " + getResources().getString(R.string.soid));
            }
        } else {
            toast(getResources().getString(R.string.egcp));
        }
    }

    /**
     * Stores the save request rather than calling the server here. The createjson output, a
     * signature and the user id go to DBHelper; on success a message is shown, ProductSaledatas is
     * started and the screen closes.
     */
    private void insertandCallService() {
        DBHelper dbhelper = new DBHelper(this);
        String functionname = Deprycate.function("MposSaveCustomer");
        // Signature from EncodeClass.hmac over the save function name with the user's client id
        // and api key, the same inputs customerList uses for saves.
        String signature = EncodeClass.hmac(functionname, Common.hashmap_userdetails.get("clientid"), Common.hashmap_userdetails.get("apikey"));
        if (dbhelper.insertAddCustomerData(createjson().toString(), signature, Common.hashmap_userdetails.get("userid"))) {
            toast(getResources().getString(R.string.dsl));
            callservice(); // start the background service for the saved data
            finish();
        } else {
            // On a failed insert the screen stays open with the photos kept, so the user can
            // submit again.
            toast(getResources().getString(R.string.pleasewait));
        }
    }

    private void callservice() {
        // Skips startService when the service is already listed as running.
        if (!isMyServiceRunning(ProductSaledatas.class)) {
            startService(new Intent(getBaseContext(), ProductSaledatas.class));
        }
    }

    /**
     * Compares the class name with each running service reported by ActivityManager and answers
     * true on the first match.
     */
    private boolean isMyServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager
                .getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Joins user id, customer id, whole Unix seconds and the slot's file name with underscores;
     * for slot 2 the name ends "_contractpage1.png". Two photos of one slot taken within the same
     * second get the same name.
     */
    private String createfilename(int i) {
        Long date = System.currentTimeMillis() / 1000L;
        String name = "";
        String custidstring = custid.getText().toString();
        // Only an id of exactly 10 characters is accepted; otherwise the id field is focused and
        // marked with an error.
        if (custidstring.length() > 0 & custidstring.length() == 10) {
            name = Common.hashmap_userdetails.get("userid") + "_" + custidstring + "_" + date.toString() + "_" + imagenames[i];
        } else {
            custid.requestFocus();
            custid.setError(getResources().getString(R.string.pmcid));
        }
        return name;
    }

    /**
     * For index 2, the fields are checked in order and the first failure stops with an alert. Any
     * other index sends createjson through customerList.
     */
    private void insertdata() {
        if (radiselection == 2) {
            if (custid.getText().toString().length() <= 0) {
                Common.title = getResources().getString(R.string.error);
                Common.message = getResources().getString(R.string.eid);
                alertMessage();
                return;
            } else if (custid.getText().toString().length() != 10) {
                Common.title = getResources().getString(R.string.error);
                Common.message = getResources().getString(R.string.ecid);
                alertMessage();
                return;
            } else if (custname.getText().toString().length() <= 0) {
                Common.title = getResources().getString(R.string.error);
                Common.message = getResources().getString(R.string.pdmakesurecustname);
                alertMessage();
                return;
            } else if (phoneno.getText().toString().length() <= 0) {
                Common.title = getResources().getString(R.string.error);
                Common.message = getResources().getString(R.string.ecmo);
                alertMessage();
                return;
            } else if ((addres.getText().toString().length() <= 0) || (addres.getText().toString().length() > 30)) {
                Common.title = getResources().getString(R.string.error);
                Common.message = getResources().getString(R.string.eac);
                alertMessage();
                return;
            }
            new GetLatLong(getApplicationContext());
            // Photos are requested only while MainActivity.location is true; otherwise the
            // location settings dialog appears and nothing is saved.
            if (MainActivity.location) {
                addMediaDescription();
            } else {
                showalertdialog();
            }
        } else {
            new customerList(getApplicationContext()).execute(createjson());
        }
    }

    @Override
    public void onMarkerDragEnd(Marker marker) {
        LatLng position = marker.getPosition();
        this.latitude = position.latitude;
        this.longitude = position.longitude;
        map.animateCamera(CameraUpdateFactory.newLatLng(position));
        new getLatLong().execute("");
    }

    @Override
    public void onMarkerDrag(Marker arg0) {
    }

    @Override
    public void onMarkerDragStart(Marker arg0) {
    }

    @Override
    public void onMapLongClick(LatLng arg0) {
    }

    @Override
    public void onMapClick(LatLng arg0) {
        this.latitude = arg0.latitude;
        this.longitude = arg0.longitude;
        new getLatLong().execute("");
        setLocation();
    }

    /**
     * The dialog cannot be dismissed by back or outside taps. Its only button opens the system
     * location settings, and pressing it also closes the dialog.
     */
    private void showalertdialog() {
        AlertDialog.Builder adb = new AlertDialog.Builder(this);
        adb.setTitle(getResources().getString(R.string.gpsnetwork1) + "\n" + getResources().getString(R.string.settings));
        adb.setMessage(getResources().getString(R.string.gpsnetwork));
        adb.setCancelable(false);
        adb.setPositiveButton(getResources().getString(R.string.settings),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        Intent intent = new Intent(
                                Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        startActivity(intent);
                    }
                });
        AlertDialog dialog = adb.create();
        dialog.show();
        TextView messageText = (TextView) dialog.findViewById(android.R.id.message);
        messageText.setTextSize(15);
        messageText.setTypeface(null, Typeface.BOLD_ITALIC);
    }

    /**
     * Inflates the photo dialog and routes every image view and the submit button to onClick.
     * Cancel only closes the dialog, so taken photos and flags survive a later reopen.
     */
    private void addMediaDescription() {
        try {
            // Recorded so that a recreated activity reopens this dialog.
            addmedia = true;
            ContextThemeWrapper ctw = new ContextThemeWrapper(this, android.R.style.Theme_DeviceDefault);
            LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
            View subView = inflater.inflate(R.layout.addnewcustomerdoc, null);
            custidimage = (ImageView) subView.findViewById(R.id.custidimage);
            soid = (ImageView) subView.findViewById(R.id.soid);
            contract1 = (ImageView) subView.findViewById(R.id.contract1);
            contract2 = (ImageView) subView.findViewById(R.id.contract2);
            license = (ImageView) subView.findViewById(R.id.license);
            custreg = (ImageView) subView.findViewById(R.id.custreg);
            Button submit = (Button) subView.findViewById(R.id.submit);
            Button cancel = (Button) subView.findViewById(R.id.cancel);
            mediadescription = 0;
            custidimage.setOnClickListener(this);
            soid.setOnClickListener(this);
            contract1.setOnClickListener(this);
            contract2.setOnClickListener(this);
            license.setOnClickListener(this);
            custreg.setOnClickListener(this);
            submit.setOnClickListener(this);
            final AlertDialog.Builder adb = new AlertDialog.Builder(ctw);
            adb.setCancelable(true);
            adb.setView(subView);
            final AlertDialog dialog = adb.create();
            // The transparent window background lets the layout's own background show.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(
                    android.graphics.Color.TRANSPARENT));
            dialog.show();
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View oView) {
                    dialog.dismiss();
                }
            });
        } catch (Exception e) {
            System.out.println(e);
        }
    }

    /**
     * Opens the camera so that it writes its picture to ProductSale/filename under
     * Common.image_commonpath. Request code i tells onActivityResult which slot the picture
     * belongs to.
     */
    protected void callcameraIntent(String filename, int i) {
        // Both camera and storage permission are needed; without either, the user is sent to this
        // app's settings page instead.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {
            Intent intent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
            File f2 = new File(Common.image_commonpath + "ProductSale/"
                    + filename);
            File f1 = new File(Common.image_commonpath + "ProductSale");
            // Creates the ProductSale folder on first use so the camera has a place to write.
            if (!f1.exists()) {
                f1.mkdirs();
            }
            intent.putExtra(MediaStore.EXTRA_OUTPUT,
                    Build.VERSION.SDK_INT > 23 ? FileProvider.getUriForFile(this,
                            this.getPackageName() + ".fileprovider", f2) : Uri.fromFile(f2));
            startActivityForResult(intent, i);
        } else {
            // tell the user the permissions are needed and open the app settings
            toast(getResources().getString(R.string.tosendmediaallow));
            Intent myIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            Uri uri = Uri.fromParts("package", this.getPackageName(), null);
            myIntent.setData(uri);
            startActivity(myIntent);
        }
    }

    /**
     * Shows the text in the app's own toast layout for the long duration.
     */
    private void toast(String string) {
        final Toast toast = new Toast(this);
        toast.setDuration(Toast.LENGTH_LONG);
        LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View subView = inflater.inflate(R.layout.toast, null);
        TextView toastmessage = (TextView) subView.findViewById(R.id.toast);
        toastmessage.setText(string);
        toast.setView(subView);
        toast.show();
    }

    /**
     * Each request code handles one slot the same way. It checks that the reserved file in
     * tempimages holds at least 1 KB, shrinks it, shows the thumbnail, replaces any earlier photo
     * of that slot in sendimages and, for required slots, marks the slot as taken. A result other
     * than RESULT_OK changes nothing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
        switch (requestCode) {
            case 2:
                if (requestCode == 2) {
                    if (resultCode == RESULT_OK) {
                        File f = new File(Common.image_commonpath
                                + "ProductSale/"
                                + tempimages.get(0));
                        // Size is taken in whole KB, so a missing file or one under 1024 bytes
                        // gives 0. Such a file is rejected with a toast and the slot's flag is set
                        // back to 1.
                        if (Integer.parseInt(String.valueOf(f.length() / 1024)) > 0) {
                            boolean imagecompressing = true;
                            // Compression repeats while the file is above 300 KB and the last pass
                            // made it smaller. For example, 1200 KB to 350 KB to 110 KB stops
                            // after two passes; a pass that does not shrink the file also ends the
                            // loop.
                            while (imagecompressing) {
                                if (((f.length() / 1024)) > 300) {
                                    long before = f.length();
                                    compressimage(f);
                                    imagecompressing = f.length() < before;
                                } else {
                                    imagecompressing = false;
                                }
                            }
                            custidimage.setImageBitmap(BitmapFactory
                                    .decodeFile(f.getAbsolutePath()));
                            // The earlier photo file is deleted before its name is replaced,
                            // because deletefile reads that name from sendimages.
                            if (sendimages.containsKey(0)) {
                                deletefile(0);
                                sendimages.remove(0);
                                sendimages.put(0, tempimages.get(0));
                            } else {
                                sendimages.put(0, tempimages.get(0));
                            }
                            // Marks the required customer id photo as taken for validateImages.
                            custid_flag = 0;
                        } else {
                            toast(getResources().getString(R.string.prp));
                            custid_flag = 1;
                        }
                    }
                }
                break;
            case 3:
                if (resultCode == RESULT_OK) {
                    File f = new File(Common.image_commonpath
                            + "ProductSale/"
                            + tempimages.get(1));
                    if (Integer.parseInt(String.valueOf(f.length() / 1024)) > 0) {
                        boolean imagecompressing = true;
                        while (imagecompressing) {
                            if (((f.length() / 1024)) > 300) {
                                long before = f.length();
                                compressimage(f);
                                imagecompressing = f.length() < before;
                            } else {
                                imagecompressing = false;
                            }
                        }
                        soid.setImageBitmap(BitmapFactory.decodeFile(f
                                .getAbsolutePath()));
                        if (sendimages.containsKey(1)) {
                            deletefile(1);
                            sendimages.remove(1);
                            sendimages.put(1, tempimages.get(1));
                        } else {
                            sendimages.put(1, tempimages.get(1));
                        }
                        // Marks the owner id photo as taken.
                        shopownerid_flag = 0;
                    } else {
                        toast(getResources().getString(R.string.prp));
                        shopownerid_flag = 1;
                    }
                }
                break;
            case 4:
                if (resultCode == RESULT_OK) {
                    File f = new File(Common.image_commonpath
                            + "ProductSale/"
                            + tempimages.get(2));
                    if (Integer.parseInt(String.valueOf(f.length() / 1024)) > 0) {
                        boolean imagecompressing = true;
                        while (imagecompressing) {
                            if (((f.length() / 1024)) > 300) {
                                long before = f.length();
                                compressimage(f);
                                imagecompressing = f.length() < before;
                            } else {
                                imagecompressing = false;
                            }
                        }
                        contract1.setImageBitmap(BitmapFactory
                                .decodeFile(f.getAbsolutePath()));
                        if (sendimages.containsKey(2)) {
                            deletefile(2);
                            sendimages.remove(2);
                            sendimages.put(2, tempimages.get(2));
                        } else {
                            sendimages.put(2, tempimages.get(2));
                        }
                        // Marks contract page 1 as taken.
                        contractpage1_flag = 0;
                    } else {
                        toast(getResources().getString(R.string.prp));
                        contractpage1_flag = 1;
                    }
                }
                break;
            case 5:
                if (resultCode == RESULT_OK) {
                    File f = new File(Common.image_commonpath
                            + "ProductSale/"
                            + tempimages.get(3));
                    if (Integer.parseInt(String.valueOf(f.length() / 1024)) > 0) {
                        boolean imagecompressing = true;
                        while (imagecompressing) {
                            if (((f.length() / 1024)) > 300) {
                                long before = f.length();
                                compressimage(f);
                                imagecompressing = f.length() < before;
                            } else {
                                imagecompressing = false;
                            }
                        }
                        contract2.setImageBitmap(BitmapFactory
                                .decodeFile(f.getAbsolutePath()));
                        if (sendimages.containsKey(3)) {
                            deletefile(3);
                            sendimages.remove(3);
                            sendimages.put(3, tempimages.get(3));
                        } else {
                            sendimages.put(3, tempimages.get(3));
                        }
                        // Marks contract page 2 as taken.
                        contractpage2_flag = 0;
                    } else {
                        toast(getResources().getString(R.string.prp));
                        contractpage2_flag = 1;
                    }
                }
                break;
            case 6:
                if (resultCode == RESULT_OK) {
                    File f = new File(Common.image_commonpath
                            + "ProductSale/"
                            + tempimages.get(4));
                    if (Integer.parseInt(String.valueOf(f.length() / 1024)) > 0) {
                        boolean imagecompressing = true;
                        while (imagecompressing) {
                            if (((f.length() / 1024)) > 300) {
                                long before = f.length();
                                compressimage(f);
                                imagecompressing = f.length() < before;
                            } else {
                                imagecompressing = false;
                            }
                        }
                        license.setImageBitmap(BitmapFactory
                                .decodeFile(f.getAbsolutePath()));
                        // The license slot has no flag; the photo is shown and sent but never
                        // required.
                        if (sendimages.containsKey(4)) {
                            deletefile(4);
                            sendimages.remove(4);
                            sendimages.put(4, tempimages.get(4));
                        } else {
                            sendimages.put(4, tempimages.get(4));
                        }
                    } else {
                        toast(getResources().getString(R.string.prp));
                    }
                }
                break;
            case 7:
                if (resultCode == RESULT_OK) {
                    File f = new File(Common.image_commonpath
                            + "ProductSale/"
                            + tempimages.get(5));
                    if (Integer.parseInt(String.valueOf(f.length() / 1024)) > 0) {
                        boolean imagecompressing = true;
                        while (imagecompressing) {
                            if (((f.length() / 1024)) > 300) {
                                long before = f.length();
                                compressimage(f);
                                imagecompressing = f.length() < before;
                            } else {
                                imagecompressing = false;
                            }
                        }
                        custreg.setImageBitmap(BitmapFactory
                                .decodeFile(f.getAbsolutePath()));
                        // The registration slot also has no flag and stays optional.
                        if (sendimages.containsKey(5)) {
                            deletefile(5);
                            sendimages.remove(5);
                            sendimages.put(5, tempimages.get(5));
                        } else {
                            sendimages.put(5, tempimages.get(5));
                        }
                    } else {
                        toast(getResources().getString(R.string.prp));
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Decodes with inSampleSize 2, which gives half the width and height and about a quarter of
     * the pixels, then rewrites the same file as JPEG at quality 60. Decoding finishes and its
     * stream closes before FileOutputStream truncates the file, an order the in-place rewrite
     * depends on. Exceptions are only printed; the loop in onActivityResult then stops once the
     * size no longer falls.
     */
    public void compressimage(File f) {
        try {
            Uri imageUri = Uri.fromFile(f);
            BitmapFactory.Options o;
            Bitmap original;
            o = new BitmapFactory.Options();
            o.inSampleSize = 2;
            InputStream in = getContentResolver().openInputStream(imageUri);
            try {
                original = BitmapFactory.decodeStream(in, null, o);
            } finally {
                in.close();
            }
            FileOutputStream fOut = new FileOutputStream(f);
            try {
                original.compress(Bitmap.CompressFormat.JPEG, 60, fOut);
            } finally {
                fOut.close();
            }
            original.recycle();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes the file named in sendimages for slot i. It is called before that slot's entry is
     * overwritten, so the old name is still there.
     */
    private void deletefile(int i) {
        try {
            File f1 = new File(Common.image_commonpath
                    + "ProductSale/"
                    + sendimages.get(i));
            f1.delete();
        } catch (Exception e) {
            System.out.println(e);
        }
    }

    /**
     * Saves the radio index, coordinates, photo dialog state and the static Common values, plus
     * the form text, spinner positions and both image maps for index 1 or 2. Any exception
     * silently skips the remaining keys.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        try {
            double[] latlong = new double[]{latitude, longitude};
            outState.putInt("radiselection", radiselection);
            outState.putDoubleArray("latlong", latlong);
            // Common's static user details and image path are saved so setdefaultvalues can put
            // them back if they were lost with the process; the camera paths, file names and
            // requests all read them.
            outState.putSerializable("userdetails",
                    Common.hashmap_userdetails);
            outState.putString("imagepath",
                    Common.image_commonpath);
            outState.putBoolean("addmedia", addmedia);
            if ((radiselection == 2) || (radiselection == 1)) {
                outState.putString("custname", custname.getText()
                        .toString());
                outState.putString("custid", custid.getText()
                        .toString());
                outState.putString("phoneno", phoneno.getText()
                        .toString());
                outState.putString("addres", addres.getText()
                        .toString());
                outState.putString("address", address);
                outState.putInt("city", city.getSelectedItemPosition());
                outState.putInt("custtype", custtype.getSelectedItemPosition());
                // media
                outState.putInt("mediadescription", mediadescription);
                outState.putSerializable("tempimages", tempimages);
                outState.putSerializable("sendimages", sendimages);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Restores what onSaveInstanceState wrote. Form and photo state come back only for index 1 or
     * 2, while coordinates and the Common values come back for every index.
     */
    private void setdefaultvalues(Bundle savedInstanceState) {
        if ((savedInstanceState.getInt("radiselection") == 1)
                || (savedInstanceState.getInt("radiselection") == 2)) {
            addmedia = savedInstanceState.getBoolean("addmedia");
            // The dialog is reopened first because it assigns the ImageViews that the thumbnail
            // loop below draws into.
            if (addmedia) {
                addMediaDescription();
            }
            custname.setText(savedInstanceState.getString("custname"));
            custid.setText(savedInstanceState.getString("custid"));
            phoneno.setText(savedInstanceState.getString("phoneno"));
            addres.setText(savedInstanceState.getString("addres"));
            address = savedInstanceState.getString("address");
            sendimages = (HashMap<Integer, String>)savedInstanceState.getSerializable("sendimages");
            tempimages = (HashMap<Integer, String>)savedInstanceState.getSerializable("tempimages");
            mediadescription = savedInstanceState.getInt("mediadescription");
            // A 0 means the photo dialog was open, so sendimages may hold photos whose thumbnails
            // must be shown again.
            if (mediadescription == 0) {
                for (Integer key : sendimages.keySet()) {
                    File f = new File(Common.image_commonpath+"ProductSale/"+sendimages.get(key));
                    // Only slots 0 to 3 are redrawn. Slots 1, 2 and 3 are marked taken for every
                    // key present, while slot 0 is marked only when its file exists and is
                    // non-empty.
                    switch (key) {
                        case 2: {
                            if (f.exists() && f.length() > 0) {
                                contract1.setImageBitmap(BitmapFactory
                                        .decodeFile(f.getAbsolutePath()));
                            }
                            contractpage1_flag = 0;
                            break;
                        }
                        case 3: {
                            if (f.exists() && f.length() > 0) {
                                contract2.setImageBitmap(BitmapFactory
                                        .decodeFile(f.getAbsolutePath()));
                            }
                            contractpage2_flag = 0;
                            break;
                        }
                        case 0: {
                            if (f.exists() && f.length() > 0) {
                                custidimage.setImageBitmap(BitmapFactory.decodeFile(f.getAbsolutePath()));
                                custid_flag = 0;
                            }
                            break;
                        }
                        case 1: {
                            if (f.exists() && f.length() > 0) {
                                soid.setImageBitmap(BitmapFactory.decodeFile(f.getAbsolutePath()));
                            }
                            shopownerid_flag = 0;
                            break;
                        }
                    }
                }
            }
        }
        // Coordinates are restored for every index; the map setup in onCreate then uses them
        // unless a device location replaces them.
        double[] latlong = savedInstanceState.getDoubleArray("latlong");
        latitude = latlong[0];
        longitude = latlong[1];
        Common.image_commonpath = savedInstanceState.getString("imagepath");
        Common.hashmap_userdetails = (HashMap<String, String>)savedInstanceState
                .getSerializable("userdetails");
    }

    /**
     * Reverse geocodes the current coordinates off the main thread into address, then redraws the
     * marker on the main thread. A geocoder IOException, such as one caused by no network, returns
     * "error" and leaves the marker as it was.
     */
    private class getLatLong extends AsyncTask<String, Integer, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected String doInBackground(String... arg0) {
            try {
                // Locale.ENGLISH asks the geocoder for English place names whatever the device
                // language.
                Geocoder gcd = new Geocoder(getApplicationContext(), Locale.ENGLISH);
                List<Address> addresses;
                try {
                    // Only the first match is used. address is reset before parsing, so a match
                    // without sublocality and locality leaves it empty.
                    addresses = gcd.getFromLocation(latitude, longitude, 1);
                    address = "";
                    if (addresses != null && addresses.size() > 0) {
                        if (addresses.get(0).getSubLocality() != null) {
                            address = addresses.get(0).getSubLocality();
                        }
                        if (addresses.get(0).getLocality() != null) {
                            // For example, sublocality "A" and locality "B" give "A,B", which
                            // setLocation splits into title and snippet.
                            if (address.length() > 0) {
                                address += ","
                                        + addresses.get(0).getLocality();
                            } else {
                                address = addresses.get(0).getLocality();
                            }
                        }
                    }
                } catch (IOException e) {
                    System.out.println(e);
                    return "error";
                }
                return "sucess";
            } catch (Exception e) {
                System.out.println(e);
                return "error";
            }
        }

        @Override
        protected void onPostExecute(String result) {
            // Only a successful lookup redraws the marker, with the new address text.
            if (result.equals("sucess")) {
                setLocation();
            }

        }
    }

    /**
     * Sends the JSON built by createjson to the search or save function and turns a search reply
     * into customer records. Progress is shown while the request runs.
     */
    private class customerList extends AsyncTask<String, Integer, String> {
        /**
         * Results are collected here in the background and copied to the shared lists in
         * onPostExecute on the main thread, where the adapters bound to customerlist may be
         * changed.
         */
        private final ArrayList<HashMap<String, String>> foundcustomers = new ArrayList<>();
        private final List<String> foundnames = new ArrayList<>();

        public customerList(
                Context applicationContext) {
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Progress();
        }

        @Override
        protected String doInBackground(String... arg0) {
            String signature = "", functionname = "", result = "";
            // Indexes 0 and 1 search and anything else saves. Only a save is signed; a search
            // sends an empty signature.
            if (radiselection == 0 || radiselection == 1) {
                funname = "MposCustomer";
            } else {
                funname = "MposSaveCustomer";
            }
            functionname = Deprycate.function(funname);
            if (funname.equals("MposSaveCustomer")) {
                signature = EncodeClass.hmac(functionname, Common.hashmap_userdetails.get("clientid"), Common.hashmap_userdetails.get("apikey"));
            }
            XMLParser parser = new XMLParser();
            StringEntity requestEntity = null;
            try {
                // The request body is the JSON text encoded as UTF-8.
                requestEntity = new StringEntity(arg0[0], "UTF-8");
            } catch (Exception e) {
            }
            result = parser.getXmlFromUrl(functionname,
                    requestEntity, signature);
            // Failures reported by XMLParser as these fixed strings all become "issue", which
            // onPostExecute handles like any other failure by showing alertMessage.
            if (result == null) {
                return "issue";
            } else if (result.equals("TimeOut")) {
                return "issue";
            } else if (result.equals("NoInternet")) {
                return "issue";
            } else if (result.equals("ServerError")) {
                return "issue";
            } else if (result.equals("common")) {
                return "issue";
            }
            try {
                JSONObject main = new JSONObject(result);
                // error_code 0 means success; any other code carries message text in data, which
                // alertMessage shows.
                if ((int) main.get("error_code") == 0) {
                    if (funname.equals("MposCustomer")) {
                        foundcustomers.clear();
                        foundnames.clear();
                        JSONObject data = main
                                .getJSONObject("data");
                        // An empty data object or empty array leaves both lists empty, so a search
                        // that finds nobody still succeeds and opens an empty picker.
                        if (data.length() > 0) {
                            JSONArray count_data = data.getJSONArray("MPOS_CUSTOMERS");
                            if (count_data.length() > 0) {
                                for (int i = 0; i < count_data.length(); i++) {
                                    HashMap<String, String> map = new HashMap<>();
                                    JSONObject mposcustomers = count_data
                                            .getJSONObject(i);
                                    // Each record is keyed with the short names the pick handlers
                                    // and ProductSale read: custid, nameeng, namearb, lat, long,
                                    // vat_e and TAX_CODE.
                                    map.put("custid",
                                            mposcustomers.getString("MCUST_CUSTOMER"));
                                    map.put("nameeng",
                                            mposcustomers.getString("MCUST_NAME1"));
                                    map.put("namearb",
                                            mposcustomers.getString("MCUST_NAME2"));
                                    map.put("lat",
                                            mposcustomers.getString("MCUST_LATITUDE"));
                                    map.put("long",
                                            mposcustomers.getString("MCUST_LONGITUDE"));
                                    // Defaults to no VAT; a non-null MCUST_TAX_CODE switches vat_e
                                    // to "YES" and keeps the code.
                                    map.put("vat_e", "NO");
                                    map.put("TAX_CODE", "");
                                    if (!mposcustomers.isNull("MCUST_TAX_CODE")) {
                                        map.put("vat_e", "YES");
                                        map.put("TAX_CODE", mposcustomers.getString("MCUST_TAX_CODE"));
                                    }
                                    // Names are added in the same loop as records, keeping both
                                    // lists index-aligned.
                                    foundnames.add(mposcustomers.getString("MCUST_NAME1"));
                                    foundcustomers.add(map);
                                }
                            }
                        }
                    } else {
                        Common.title = "";
                        // For a save, the server's data text becomes the confirmation that
                        // onPostExecute shows.
                        Common.message = (String) main.get("data");
                    }
                } else {
                    Common.title = "";
                    Common.message = (String) main.get("data");
                    return "Error";
                }
            } catch (Exception e) {
                // Any parsing problem, such as a missing key or data that is not text, becomes
                // "Error".
                return "Error";
            }
            return "sucess";
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                if (result.equals("sucess")) {
                    // On search success both shared lists are replaced together to keep them
                    // aligned. The picker controls are shown and the filter dialog opens at once.
                    if (funname.equals("MposCustomer")) {
                        customers.clear();
                        customers.addAll(foundcustomers);
                        customerlist.clear();
                        customerlist.addAll(foundnames);
                        hideVisible.setVisibility(View.VISIBLE);
                        finish.setVisibility(View.VISIBLE);
                        custlist.setVisibility(View.VISIBLE);
                        // A new adapter is bound so the drop-down reflects the replaced list.
                        custadapter = new ArrayAdapter<>(
                                getApplicationContext(),
                                R.layout.sdsadapter,
                                customerlist);
                        custlist.setAdapter(custadapter);
                        filterCustomers();
                    } else {
                        alertMessage();
                    }
                } else {
                    alertMessage();
                }
                // The progress dialog is closed after the result has been handled, whether it
                // succeeded or failed.
                boolean show_progress = false;
                if (progress != null) {
                    show_progress = true;
                }
                if (progress.isShowing() & show_progress) {
                    progress.dismiss();
                }
            } catch (Exception e) {
                System.out.println(e);
            }
            super.onPostExecute(result);
        }
    }

    /**
     * Shows a map loading dialog while its background loop waits for loadmap, then dismisses it.
     */
    private class loadMap extends AsyncTask<String, Integer, String> {
        private ProgressDialog dialog = new ProgressDialog(ProductSaleCustomers.this);

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog.setMessage(getResources().getString(R.string.maploading));
            dialog.show();
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected String doInBackground(String... arg0) {
            try {
                // Checks once a second. onCreate sets loadmap at its end, so the loop usually
                // finishes within a second after setup.
                while (!loadmap) {
                    Thread.sleep(1000);
                }
            } catch (Exception e) {
                System.out.println(e);
                return "error";
            }
            return "sucess";
        }

        @Override
        protected void onPostExecute(String result) {
            // Dismisses only if the dialog is still showing.
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    }
}
