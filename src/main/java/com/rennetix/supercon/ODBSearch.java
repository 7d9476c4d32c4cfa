/*
 * Lets a user look up an ODB entry by city, district, FDT id and ODB number, and register a new
 * one at a map position. On start, getODBMaster loads the master lists of cities, districts and
 * FDT ids in the background. The three autocomplete fields are chained: picking a city narrows the
 * district list, and picking a district narrows the FDT list. The search button sends a check
 * request, and a successful check reveals the add button, which sends an insert with the current
 * coordinates. Both background tasks report through the Handler (messages 0, 1, 2) and the shared
 * Common.title/Common.message. The field ad both selects the request kind and serves as the key
 * that mapComparator sorts by.
 */
package com.rennetix.supercon;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import mad.rr.encode.EncodeClass;
import mad.rr.forceclose.ExceptionHandler;

import rennetix.supercon.common.CommonL;
import rennetix.supercon.location.GetLatLong;

import mhd.rr.xmlparser.Common;
import mhd.rr.xmlparser.Deprycate;
import mhd.rr.xmlparser.XMLParser;

import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Silences the lint warning for the anonymous Handler field below, which keeps an implicit
 * reference to this fragment.
 */
@SuppressLint("HandlerLeak")
public class ODBSearch extends Fragment implements View.OnClickListener, GoogleMap.OnMapLongClickListener, GoogleMap.OnMapClickListener, GoogleMap.OnMarkerDragListener {
    MapView mMapView;
    private GoogleMap map;
    /**
     * Chained inputs, in order: city, then district, then FDT id. Each one narrows the suggestions
     * of the next.
     */
    AutoCompleteTextView citact, distact, fdtact;
    EditText obdedit;
    TextView add, fdtodb;
    ProgressDialog progress;
    AlertDialog dialog;
    /**
     * City names from the master response. This list backs cityadapter directly, and getODBMaster
     * appends to it.
     */
    List<String> city = new ArrayList<String>();
    /**
     * One map per district row, with keys "city" and "dist". filterdistrict matches rows on
     * "city".
     */
    ArrayList<HashMap<String, String>> district = new ArrayList<HashMap<String, String>>();
    /**
     * One map per FDT row, with keys "fdtid" and "dist". filterfdt matches rows on "dist".
     */
    ArrayList<HashMap<String, String>> fdt = new ArrayList<HashMap<String, String>>();
    /**
     * Backing lists of the district and FDT adapters. Clearing or adding through the adapter
     * changes these lists too.
     */
    List<String> filterdist = new ArrayList<String>();
    List<String> filterfdt = new ArrayList<String>();

    /**
     * ad holds the request mode ("CheckODB" or "AddODB") for createjsonForChecking,
     * checkodb_insert and handler case 2. It also holds the map key that mapComparator reads.
     * address holds the reverse-geocoded text, either "sublocality,locality" or just one part, and
     * is empty when nothing is found.
     */
    String ad = "", address;
    /**
     * Orders maps by their value under the key currently in ad. For example, with ad = "city",
     * rows for city "B" sort after rows for city "A". Every map must hold a non-null value under
     * that key, or compareTo throws a NullPointerException.
     */
    public Comparator<Map<String, String>> mapComparator = new Comparator<Map<String, String>>() {
        public int compare(Map<String, String> m1, Map<String, String> m2) {
            return m1.get(ad).compareTo(m2.get(ad));
        }
    };

    ArrayAdapter<String> cityadapter = null, distadapter = null, fdtadapter = null;

    /**
     * Last item picked in the city or district dropdown. The filter methods use it as the value to
     * match.
     */
    String prevdate = null;
    /**
     * These stay at 0.0 until getLocation finds a fix or the marker is dragged. The insert request
     * sends them as the ODB position.
     */
    double latitude = 0.0, longitude = 0.0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Replaces the default uncaught-exception handler for every thread in the process, not
        // just this screen.
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(getActivity()));
        View v = inflater.inflate(R.layout.odbsearch, container, false);
        // Keeps this fragment instance, and the lists it has loaded, across configuration changes.
        setRetainInstance(true);

        mMapView = (MapView) v.findViewById(R.id.map);
        // MapView needs the host lifecycle forwarded to it. Resuming right after create lets the
        // map draw at once.
        mMapView.onCreate(savedInstanceState);
        mMapView.onResume();
        try {
            // Prepares the Maps classes such as CameraUpdateFactory before they are used below. A
            // failure is only printed.
            MapsInitializer.initialize(getActivity().getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
        }

        ((TextView) v.findViewById(R.id.search)).setOnClickListener(this);
        add = (TextView) v.findViewById(R.id.add);
        add.setVisibility(View.GONE);
        fdtodb = (TextView) v.findViewById(R.id.fdtodb);
        add.setVisibility(View.GONE);
        add.setOnClickListener(this);

        obdedit = (EditText) v.findViewById(R.id.odbsearch);
        citact = (AutoCompleteTextView) v.findViewById(R.id.odbcity);
        distact = (AutoCompleteTextView) v.findViewById(R.id.odbdistrict);
        fdtact = (AutoCompleteTextView) v.findViewById(R.id.odbfdtid);
        // Suggestions appear after one typed character.
        citact.setThreshold(1);
        distact.setThreshold(1);
        fdtact.setThreshold(1);

        cityadapter = new ArrayAdapter<>(getActivity(), R.layout.sdsadapter, city);
        distadapter = new ArrayAdapter<>(getActivity(), R.layout.sdsadapter, filterdist);
        fdtadapter = new ArrayAdapter<>(getActivity(), R.layout.sdsadapter, filterfdt);
        citact.setAdapter(cityadapter);
        distact.setAdapter(distadapter);
        fdtact.setAdapter(fdtadapter);
        // Choosing a city empties the district and FDT text, then rebuilds the district list for
        // that city only.
        citact.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View arg1, int pos, long arg3) {
                distact.setText("");
                fdtact.setText("");
                prevdate = (String) parent.getItemAtPosition(pos);
                filterdist.clear();
                filterdistrict();
            }
        });
        // Choosing a district rebuilds the FDT list for that district. The FDT text is kept and
        // used as the filter prefix.
        distact.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View arg1, int pos, long arg3) {
                prevdate = (String) parent.getItemAtPosition(pos);
                filterfdt.clear();
                filterfdt();
            }
        });
        // Empties the lists before the master load, because getODBMaster only appends.
        city.clear();
        district.clear();
        fdt.clear();
        (new ODBSearch.getODBMaster()).execute("");
        // Reads a location synchronously, so the camera and marker below use it. With no fix, they
        // sit at 0,0.
        getLocation();
        // Updates the location and zoom of the MapView
        map = mMapView.getMap();

        map.setOnMarkerDragListener(this);
        map.setOnMapLongClickListener(this);
        map.setOnMapClickListener(this);
        map.setMyLocationEnabled(true);
        // Fixed view used here and in setLocation: zoom 17.5, bearing 300, tilt 50.
        CameraPosition cameraPosition = new CameraPosition.Builder()
                .target(new LatLng(latitude, longitude)).zoom(17.5f).bearing(300f).tilt(50f).build();
        map.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
        // The marker is draggable. Releasing it calls onMarkerDragEnd. The getLatLong task started
        // next replaces this marker with an address label.
        map.addMarker(new MarkerOptions().position(new LatLng(latitude, longitude)).draggable(true).title("Location").snippet("Current Location")).showInfoWindow();
        (new ODBSearch.getLatLong()).execute("");
        return v;
    }

    /**
     * Leaves latitude and longitude unchanged when CommonL returns no location.
     */
    private void getLocation() {
        Location location = CommonL.getLocation(getActivity());
        if (location != null) {
            latitude = location.getLatitude();
            longitude = location.getLongitude();
        }
    }

    /**
     * Clears every marker and draws one at the current coordinates. The label comes from address:
     * "A,B" gives title A and snippet B. With text that has no comma, the title is "Location" and
     * the text is the snippet. With empty text, the default title and snippet are kept.
     */
    private void setLocation() {
        map.clear();
        String title = "Location", snippet = "Current Location";
        if(address.length()>0){
            if(address.contains(",")) {
                String ad[] = address.split("\\,");
                title = ad[0];
                snippet = ad[1];
            }else{
                title="Location";
                snippet=address;
            }}
        CameraPosition cameraPosition = new CameraPosition.Builder()
                .target(new LatLng(latitude, longitude)).zoom(17.5f).bearing(300f).tilt(50f).build();
        map.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
        map.addMarker(new MarkerOptions().position(new LatLng(latitude, longitude)).draggable(true).title(title).snippet(snippet)).showInfoWindow();
    }

    /**
     * add: constructs GetLatLong, then checks MainActivity.location. If it is set, the device
     * location replaces any dragged-marker coordinates before the AddODB insert. If it is not set,
     * the user is sent toward location settings.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add:
                new GetLatLong(getActivity());
                if (MainActivity.location) {
                    Location location = CommonL.getLocation(getActivity());
                    if (location != null) {
                        latitude = location.getLatitude();
                        longitude = location.getLongitude();
                    }
                    ad = "AddODB";
                    (new ODBSearch.checkodb_insert()).execute("");
                } else {
                    showalertdialog();
                }
                break;
            case R.id.cancel:
                revoke();
                break;
            // Checks city, district, FDT and ODB in that order. The first empty field gets an
            // error and focus, and nothing is sent. Only emptiness is checked, so typed values not
            // in the lists still go to the server.
            case R.id.search:
                if (citact.getText().toString().length() > 0) {
                    if (distact.getText().toString().length() > 0) {
                        if (fdtact.getText().toString().length() > 0) {
                            if (obdedit.getText().toString().length() > 0) {
                                ad = "CheckODB";
                                (new ODBSearch.checkodb_insert()).execute("");
                            } else {
                                obdedit.setError(getResources().getString(R.string.pmodb));
                                obdedit.requestFocus();
                            }
                        } else {
                            fdtact.setError(getResources().getString(R.string.pmfdt));
                            fdtact.requestFocus();
                        }
                    } else {
                        distact.setError(getResources().getString(R.string.pmdist));
                        distact.requestFocus();
                    }
                } else {
                    citact.setError(getResources().getString(R.string.pmcity));
                    citact.requestFocus();
                }
                break;
        }
    }

    /**
     * Non-cancelable prompt whose only button opens the system location-source settings.
     */
    private void showalertdialog() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
        dialogBuilder.setTitle(getResources().getString(R.string.network) + " " + getResources().getString(R.string.settings));
        dialogBuilder.setMessage(getResources().getString(R.string.network) + " " + getResources().getString(R.string.gts));
        dialogBuilder.setCancelable(false);
        dialogBuilder.setPositiveButton(getResources().getString(R.string.settings),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        Intent myIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        startActivity(myIntent);
                    }
                });
        AlertDialog dialog = dialogBuilder.create();
        dialog.show();
        // The message view exists only after show(), so styling must follow it.
        TextView textView = (TextView) dialog.findViewById(android.R.id.message);
        textView.setTextSize(15);
        textView.setTypeface(null, Typeface.BOLD_ITALIC);
    }

    private void revoke() {
        dialog.cancel();
    }

    /**
     * Shows whatever title and message the task stored in Common before posting to the handler.
     * Any exception, for example when there is no host activity, is printed rather than thrown.
     */
    public void alertMessage() {
        try {
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
            dialogBuilder.setTitle(Common.title);
            dialogBuilder.setMessage(Common.message);
            dialogBuilder.setCancelable(true);
            AlertDialog dialog = dialogBuilder.create();
            dialog.show();
            TextView textView = (TextView) dialog.findViewById(android.R.id.message);
            textView.setTextSize(15);
            textView.setTypeface(null, Typeface.BOLD_ITALIC);
        } catch (Exception e) {
            System.out.println(e);
        }
    }

    /**
     * Rebuilds the district suggestions from the rows whose "city" equals prevdate. For example,
     * rows {X,D1} and {Y,D2} with X picked give [D1]. It then re-applies the adapter filter with
     * the text already typed.
     */
    protected void filterdistrict() {
        distadapter.clear();
        for (int i = 0; i < district.size(); i++) {
            if (prevdate.equals(district.get(i).get("city"))) {
                distadapter.add(district.get(i).get("dist"));
            }
        }
        distadapter.getFilter().filter(distact.getText(), null);
    }

    /**
     * Same approach for FDT ids: it keeps the rows whose "dist" equals the picked district, then
     * re-filters with the current FDT text.
     */
    protected void filterfdt() {
        fdtadapter.clear();
        for (int i = 0; i < fdt.size(); i++) {
            if (prevdate.equals(fdt.get(i).get("dist"))) {
                fdtadapter.add(fdt.get(i).get("fdtid"));
            }
        }
        fdtadapter.getFilter().filter(fdtact.getText(), null);
    }

    /**
     * Runs on the thread that created the fragment. Message 0 means the master lists loaded.
     * Message 1 means an error or a negative result. Message 2 means a successful check or insert.
     * Each case dismisses the progress dialog.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // Sorts districts by city, then FDT rows by district, by switching ad between
                    // sorts. Afterward ad holds "dist" until a button sets the request mode again.
                    ad = "city";
                    Collections.sort(district, mapComparator);
                    ad = "dist";
                    Collections.sort(fdt, mapComparator);
                    progress.dismiss();
                    break;

                case 1:
                    // Hides the add button and FDT label, so an insert can only follow a
                    // successful check.
                    add.setVisibility(View.GONE);
                    fdtodb.setVisibility(View.GONE);
                    alertMessage();
                    progress.dismiss();
                    break;

                case 2:
                    // Only a successful check reveals add and shows the chosen FDT id. After a
                    // successful insert, they are hidden again.
                    if (ad.equals("CheckODB")) {
                        add.setVisibility(View.VISIBLE);
                        fdtodb.setVisibility(View.VISIBLE);
                        fdtodb.setTextSize(10f);
                        fdtodb.setText(fdtact.getText().toString());
                    } else {
                        add.setVisibility(View.GONE);
                        fdtodb.setVisibility(View.GONE);
                    }
                    alertMessage();
                    progress.dismiss();
                    break;

            }
        }

    };

    /**
     * Short toast built from the custom toast layout instead of the default view.
     */
    private void toast(String msg) {

        Toast toast = new Toast(getActivity());
        toast.setDuration(Toast.LENGTH_SHORT);
        LayoutInflater inflator = (LayoutInflater) getActivity().getSystemService(
                getActivity().LAYOUT_INFLATER_SERVICE);
        View layout = inflator.inflate(R.layout.toast, null);
        TextView title = (TextView) layout.findViewById(R.id.toast);
        title.setText(msg);
        toast.setView(layout);
        toast.show();
    }

    /**
     * Creates a new dialog on each call and overwrites the field, so the handler dismisses the
     * most recent one. The user cannot cancel it; only the handler closes it.
     */
    public void progress() {
        progress = new ProgressDialog(getActivity());
        progress.setMessage("please wait...");
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.setIndeterminate(true);
        progress.setCancelable(false);
        progress.show();
    }

    /**
     * Request body for the master load: {"flag":0,"data":{}}.
     */
    public JSONObject createjson() throws JSONException {
        JSONObject data;
        JSONObject json = new JSONObject();
        data = new JSONObject();
        json.put("flag", 0);
        json.put("data", data);
        return json;
    }

    /**
     * CheckODB sends four SOA_ fields. AddODB sends SOM_ fields plus coordinates as decimal
     * strings, status "N", the creator's userid and empty notes. The ODB id joins FDT and ODB with
     * a dash, so FDT "F1" and ODB "7" give "F1-7".
     */
    public JSONObject createjsonForChecking() throws JSONException {
        JSONObject data;
        JSONObject json = new JSONObject();
        data = new JSONObject();
        json.put("flag", 0);
        if (ad.equals("CheckODB")) {
            data.put("SOA_CITY", citact.getText().toString());
            data.put("SOA_DISTRIC", distact.getText().toString());
            data.put("SOA_FDT_ID", fdtact.getText().toString());
            data.put("SOA_ODB_ID", fdtact.getText().toString() + "-" + obdedit.getText().toString());
        } else {
            data.put("SOM_CITY", citact.getText().toString());
            data.put("SOM_DISTRIC", distact.getText().toString());
            data.put("SOM_FDT_ID", fdtact.getText().toString());
            data.put("SOM_ODB_ID", fdtact.getText().toString() + "-" + obdedit.getText().toString());
            data.put("SOM_LATITUDE", String.valueOf(latitude));
            data.put("SOM_LONGITUDE", String.valueOf(longitude));
            data.put("SOM_STATUS", "N");
            data.put("SOM_CRE_BY", Common.hashmap_userdetails.get("userid"));
            data.put("SOM_NOTES", "");

        }
        json.put("data", data);
        return json;
    }

    /**
     * Sends the check or insert chosen by ad. It reports only through handler messages, so the
     * result string it returns is not used.
     */
    private class checkodb_insert extends AsyncTask<String, Integer, String> {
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
            // The URL comes from Deprycate.function for the current mode. The check request goes
            // with an empty key.
            String click_url = Deprycate.function(ad), encodekey = "";
            XMLParser parser = new XMLParser();
            String attempt_xml = null;
            StringEntity tempString = null;
            try {
                JSONObject tempObject = createjsonForChecking();

                tempString = new StringEntity(tempObject.toString());
            } catch (Exception e) {
                Common.message = e.getLocalizedMessage().toString();
                handler.sendEmptyMessage(1);
            }
            // A check sends an empty key. An insert sends an HMAC computed from the URL with the
            // stored clientid and apikey.
            if (ad.equals("CheckODB")) {
                attempt_xml = parser.getXmlFromUrl(click_url, tempString, encodekey);
            } else {
                attempt_xml = parser.getXmlFromUrl(click_url, tempString, EncodeClass.hmac(click_url, Common.hashmap_userdetails.get("clientid"), Common.hashmap_userdetails.get("apikey")));
            }
            // The server-error text is the default for the null, ServerError and common branches.
            // TimeOut and NoInternet replace it with their own text.
            Common.title = Common.servererror_title;
            Common.message = Common.servererror_msg;
            if (attempt_xml == null) {
                handler.sendEmptyMessage(1);
            } else {
                if (attempt_xml.equals("TimeOut")) {
                    Common.title = Common.timeout_title;
                    Common.message = Common.timeout_msg;
                    handler.sendEmptyMessage(1);
                } else if (attempt_xml.equals("NoInternet")) {
                    Common.title = Common.nointernet_title;
                    Common.message = Common.nointernet_msg;
                    handler.sendEmptyMessage(1);
                } else if (attempt_xml.equals("ServerError")) {
                    handler.sendEmptyMessage(1);
                } else if (attempt_xml.equals("common")) {
                    handler.sendEmptyMessage(1);
                } else {
                    // Expects JSON with an integer error_code and a string data. A different type
                    // or a missing field throws, which the catch below turns into message 1.
                    try {
                        JSONObject json = new JSONObject(attempt_xml);
                        Integer err = (Integer) json.get("error_code");
                        // error_code 0 posts message 2. For a check, "not exist in the system"
                        // means the ODB is new, so the add button appears. A "Saved Successfully"
                        // reply swaps in the saved-message text.
                        if (err == 0) {
                            Common.message = json.getString("data");
                            if (Common.message.contains("not exist in the system")) {
                                Common.message = getResources().getString(R.string.oes);
                                Common.title = getResources().getString(R.string.dnf);
                            } else if (Common.message.contains("Saved Successfully")) {
                                Common.message = getResources().getString(R.string.dsf);
                                Common.title = "";
                            } else {
                                Common.title = "";
                            }
                            handler.sendEmptyMessage(2);
                        } else {
                            // A nonzero code posts message 1. "exist in the system" maps to the
                            // already-exists text, and "unique constraint" maps to the duplicate
                            // text. Other replies show the server's data text untitled.
                            Common.message = json.getString("data");
                            if (Common.message.contains("exist in the system")) {
                                Common.message = getResources().getString(R.string.oe);
                                Common.title = getResources().getString(R.string.dfound);
                            } else if (Common.message.contains("unique constraint")) {
                                Common.message = getResources().getString(R.string.uc);
                                Common.title = "";
                            } else {
                                Common.title = "";
                            }
                            handler.sendEmptyMessage(1);

                        }

                    } catch (Exception e) {
                        System.out.println(e);
                        Common.title = "Error Fetch Data...";
                        Common.message = e.toString();
                        handler.sendEmptyMessage(1);
                    }
                }
            }
            return "sucess";
        }

        @Override
        protected void onPostExecute(String data) {
            super.onPostExecute(data);
        }
    }

    /**
     * Loads the city, district and FDT master lists into the fields above. The lists are filled on
     * the background thread, and sorting waits for handler message 0 on the main thread.
     */
    private class getODBMaster extends AsyncTask<String, Integer, String> {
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
            String click_url = Deprycate.function("ODBMaster"), encodekey = "";
            XMLParser parser = new XMLParser();
            String attempt_xml = null;
            StringEntity tempString = null;
            try {
                JSONObject tempObject = createjson();
                tempString = new StringEntity(tempObject.toString());
            } catch (Exception e) {
                // A null result makes onPostExecute post the server-error message.
                return null;
            }
            // Sent with an empty key, like the check request.
            attempt_xml = parser.getXmlFromUrl(click_url, tempString, encodekey);
            if (attempt_xml == null) {
                return "Error";
            }
            // Every transport failure returns "Error", and onPostExecute shows it as a server
            // error.
            if (attempt_xml.equals("TimeOut")) {
                return "Error";
            } else if (attempt_xml.equals("NoInternet")) {
                return "Error";
            } else if (attempt_xml.equals("ServerError")) {
                return "Error";
            } else if (attempt_xml.equals("common")) {
                return "Error";
            } else {
                try {
                    JSONObject json = new JSONObject(attempt_xml);
                    Integer err = (Integer) json.get("error_code");
                    if (err == 0) {
                        JSONObject data = json.getJSONObject("data");
                        // Requires arrays named City, Distric and FDT. If one is missing, the
                        // throw is caught below, and the lists keep any rows already added.
                        JSONArray firstAray = data.getJSONArray("City");
                        if (firstAray.length() > 0) {
                            for (int i = 0; i < firstAray.length(); i++) {
                                JSONObject object = firstAray.getJSONObject(i);
                                city.add(object.getString("SOA_CITY"));
                            }
                        }
                        JSONArray secondAray = data.getJSONArray("Distric");
                        if (secondAray.length() > 0) {
                            for (int i = 0; i < secondAray.length(); i++) {
                                JSONObject object = secondAray.getJSONObject(i);
                                HashMap<String, String> hash = new HashMap<String, String>();
                                hash.put("city", object.getString("SOA_CITY"));
                                hash.put("dist", object.getString("SOA_DISTRIC"));
                                district.add(hash);
                            }
                        }
                        JSONArray thirdAray = data.getJSONArray("FDT");
                        if (thirdAray.length() > 0) {
                            for (int i = 0; i < thirdAray.length(); i++) {
                                JSONObject object = thirdAray.getJSONObject(i);
                                HashMap<String, String> hash = new HashMap<String, String>();
                                hash.put("fdtid", object.getString("SOA_FDT_ID"));
                                hash.put("dist", object.getString("SOA_DISTRIC"));
                                fdt.add(hash);
                            }
                        }
                        // Posted only after all three arrays are read.
                        handler.sendEmptyMessage(0);
                    } else {
                        Common.title = "Error Load Data";
                        Common.message = json.getString("data") + " please contact Admin ";
                        handler.sendEmptyMessage(1);
                    }
                } catch (Exception e) {
                    System.out.println(e);
                    Common.title = "Error Fetch Data...";
                    Common.message = e.toString();
                    handler.sendEmptyMessage(1);
                }
            }
            return "sucess";
        }

        @Override
        protected void onPostExecute(String data) {
            super.onPostExecute(data);
            // Paths that return "sucess" have already posted their own message. Only the "Error"
            // and null returns reach this branch.
            if (!"sucess".equals(data)) {
                Common.title = Common.servererror_title;
                Common.message = Common.servererror_msg;
                handler.sendEmptyMessage(1);
            }
        }
    }

    /**
     * Reverse-geocodes the current coordinates into address on a background thread. On success it
     * redraws the marker on the main thread.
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
        protected String doInBackground(String... params) {
            try {
                // Asks for English place names and at most one result.
                Geocoder geocoder = new Geocoder(getActivity(), Locale.ENGLISH);
                try {
                    List<Address> addresses = geocoder.getFromLocation(latitude, longitude, 1);
                    // Reset before each lookup, so a result with no sublocality or locality gives
                    // an empty address. setLocation then keeps the default label.
                    address = "";
                    if (addresses != null && addresses.size() > 0) {
                        // Joins the parts with a comma only when both exist. Sublocality S with
                        // locality L gives "S,L", and locality L alone gives "L".
                        if (addresses.get(0).getSubLocality() != null)
                            address = addresses.get(0).getSubLocality();
                        if (addresses.get(0).getLocality() != null) {
                            if (address.length() > 0)
                                address = address + "," + addresses.get(0).getLocality();
                            else
                                address = addresses.get(0).getLocality();
                        }
                    }

                    return "sucess";
                } catch (IOException e) {
                    System.out.println(e);
                    return "error";
                }

            } catch (Exception e) {
                System.out.println(e);
                return "error";
            }
        }

        @Override
        protected void onPostExecute(String data) {
            // On "error", the previous marker and address stay as they were.
            if (data.equals("sucess")) {
                setLocation();
            }
        }
    }

    @Override
    public void onMapLongClick(LatLng latLng) {

    }

    @Override
    public void onMarkerDragStart(Marker arg0) {

    }

    @Override
    public void onMarkerDrag(Marker arg0) {

    }

    /**
     * Dragging sets the coordinates an insert will use, recenters the camera and re-runs the
     * address lookup. The add button still replaces these coordinates with the device location
     * when one is available.
     */
    @Override
    public void onMarkerDragEnd(Marker marker) {
        final LatLng position = marker.getPosition();
        latitude = position.latitude;
        longitude = position.longitude;
        map.animateCamera(CameraUpdateFactory.newLatLng(position));
        (new ODBSearch.getLatLong()).execute("");
    }

    /**
     * A tap only recenters the camera. The marker and stored coordinates stay where they are.
     */
    @Override
    public void onMapClick(LatLng latLng) {
        map.animateCamera(CameraUpdateFactory.newLatLng(latLng));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Forwards the lifecycle to the MapView, which requires it.
        mMapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    @Override
    public void onDestroyView() {
        // Destroys the MapView before the fragment's view is torn down.
        mMapView.onDestroy();
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // Passes memory pressure on to the MapView so it can release cached tiles.
        mMapView.onLowMemory();
    }
}
