/*
 * Shows the signed-in user's orders as one list that joins orders fetched from the server with
 * incomplete orders saved in the local database. A background task posts the user's id to the
 * dashboard endpoint, rebuilds the shared server list when the reply differs from the last one,
 * and sends an outcome code to a handler. The handler then refills the shared list the adapter
 * shows, appending the locally saved rows read from a cursor, or shows a no-data message. A poller
 * re-runs the task every 20 seconds, but only after a handler message has cleared flag_thread.
 * Tapping an incomplete row opens AppendData for that saved order.
 */
package com.rennetix.supercon;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import mad.rr.forceclose.ExceptionHandler;

import rennetix.supercon.adapter.DashboardListAdapter;
import rennetix.supercon.common.CommonL;
import rennetix.supercon.dbhelper.DBHelper;

import mhd.rr.xmlparser.Common;
import mhd.rr.xmlparser.Deprycate;
import mhd.rr.xmlparser.XMLParser;

import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({ "SimpleDateFormat", "Wakelock", "HandlerLeak" })
public class DashboardFragment extends Fragment {

    DBHelper dbh;
    DashboardListAdapter adapter;
    protected List<String> imagenames = new ArrayList<String>();
    protected List<AsyncTask<String, Integer, String>> asyncTasks = new ArrayList<AsyncTask<String, Integer, String>>();
    TextView curdate, nodatafound;
    protected int uploadimagesize, curid;
    protected String imagepath, imageurl;
    protected int uploadfilescount;
    protected JSONObject jsonobject = null;
    // Static, so it holds the dialog built by the most recently created view.
    public static ProgressDialog progress;
    protected String hmac;
    protected String url;
    View _rootView;
    // Set true before each polled fetch and false once the handler finishes or fails; the poller
    // starts a new fetch only while it is false.
    boolean flag_thread = true;
    // False until the first task finishes. While it is false, the progress dialog is shown and
    // getXmlFromUrl is called with the extra empty-string argument.
    boolean hashmap = false;
    // The orders of the last rebuilt server list, as the server sent them.
    String orders;
    Handler poller;

    // Runs on the thread that created the fragment, so doInBackground reports through
    // sendEmptyMessage instead of touching views. Codes: 0 = server list rebuilt, 2 = no orders or
    // a nonzero error_code, 3 = orders unchanged, 4 = request failed or reply unreadable.
    private Handler handler = new Handler() {

	@Override
	public void handleMessage(Message msg) {

	    try {
		if (isAdded()) {
		    // This cursor over the user's saved rows is opened for each message and closed,
		    // together with dbh, after the switch.
		    Cursor c = dbh.getDatawithcondition(Common.hashmap_userdetails
			    .get("userid"));

		    switch (msg.what) {

		    // The shown list becomes the fresh server list, and any local rows are appended after
		    // it, so server orders come first.
		    case 0:

			nodatafound.setVisibility(View.GONE);
			curdate.setVisibility(View.VISIBLE);
			Common.hashmap_dashboard.clear();

			Common.hashmap_dashboard
				.addAll(CommonL.hashmap_dashboard_server);
			adapter.notifyDataSetChanged();

			if (c.getCount() > 0) {
			    getDashboardDataFromLocal(c);
			} else {

			    // With no local rows, clearing keeps the cached local count at zero, so it matches
			    // the cursor in later code 3 and 4 comparisons.
			    CommonL.hashmap_dashboard_local.clear();
			}
			break;

		    case 2:

			// The server list is dropped, so only local rows can stay on screen.
			CommonL.hashmap_dashboard_server.clear();
			if (c.getCount() > 0) {
			    // Local rows are reloaded when their count differs from the cached local list or
			    // server rows are still shown; edits that keep the count are not picked up.
			    if (c.getCount() != CommonL.hashmap_dashboard_local
				    .size() || Common.hashmap_dashboard.size() != CommonL.hashmap_dashboard_local.size()) {
				Common.hashmap_dashboard.clear();
				getDashboardDataFromLocal(c);
			    }
			} else {
			    CommonL.hashmap_dashboard_local.clear();
			    Common.hashmap_dashboard.clear();
			    // With neither server nor local orders, the date label is swapped for the ndf
			    // message.
			    curdate.setVisibility(View.GONE);
			    nodatafound.setVisibility(View.VISIBLE);
			    nodatafound
				    .setText(getResources().getString(
					    R.string.ndf));
			    adapter.notifyDataSetChanged();
			}

			break;

		    case 3:

			// The kept server entries are shown again only when the local count moved, e.g. 2
			// cached local rows and a cursor of 3 after a new save.
			if (c.getCount() > 0) {
			    if (c.getCount() != CommonL.hashmap_dashboard_local
				    .size()) {
				Common.hashmap_dashboard.clear();
				Common.hashmap_dashboard
					.addAll(CommonL.hashmap_dashboard_server);

				getDashboardDataFromLocal(c);
			    }
			} else {
			    // The cursor count is 0 here, so this holds only when the cache still has rows,
			    // meaning every local row was removed.
			    if (c.getCount() != CommonL.hashmap_dashboard_local
				    .size()) {
				Common.hashmap_dashboard.clear();
				Common.hashmap_dashboard
					.addAll(CommonL.hashmap_dashboard_server);
				CommonL.hashmap_dashboard_local.clear();
				adapter.notifyDataSetChanged();
			    }
			}
			break;

		    case 4:
			// The request failed, so the last server entries stay in place; only a changed local
			// count triggers a rebuild.
			if (c.getCount() > 0) {
			    if (c.getCount() != CommonL.hashmap_dashboard_local
				    .size()) {
				Common.hashmap_dashboard.clear();
				Common.hashmap_dashboard
					.addAll(CommonL.hashmap_dashboard_server);
				getDashboardDataFromLocal(c);
			    }
			} else {
			    // The nipw message appears only when no server entries are cached either;
			    // otherwise the last server list stays visible.
			    if (CommonL.hashmap_dashboard_server.size() == 0) {
				Common.hashmap_dashboard.clear();
				curdate.setVisibility(View.GONE);
				nodatafound.setVisibility(View.VISIBLE);
				nodatafound.setText(getResources().getString(
					R.string.nipw));
				adapter.notifyDataSetChanged();
			    }
			}

			break;

		    default:
			break;
		    }
		    c.close();
		    dbh.close();

		    // Clearing the flag lets the next poller tick start a fetch.
		    flag_thread = false;
		}
	    } catch (Exception e) {
		System.out.println(e);
		// The flag is also cleared on failure, so polling does not stop.
		flag_thread = false;
	    }

	}
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
	    Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	// Installs a process-wide handler for uncaught exceptions on every thread.
	Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(
		getActivity())); 
	_rootView = inflater.inflate(R.layout.fragment_dashboard, container,
		false);
	setRetainInstance(true);
	MainActivity.flagthread = 0;
	MainActivity.falgthread_dash = 1;
	dbh = new DBHelper(getActivity());
	curdate = ((TextView) _rootView.findViewById(R.id.txtLabel_date));
	SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");
	Date d = new Date();
	String dateString = dateFormat.format(d);
	curdate.setText(dateString);
	nodatafound = (TextView) _rootView
		.findViewById(R.id.txtLabel_nodatafound);
	ListView listview_dashboard = (ListView) _rootView
		.findViewById(R.id.listview_dashboard);
	// The adapter is given the shared list that the handler clears, refills and then signals with
	// notifyDataSetChanged.
	adapter = new DashboardListAdapter(getActivity(),
		Common.hashmap_dashboard);
	listview_dashboard.setAdapter(adapter);
	progress = new ProgressDialog(getActivity());

	listview_dashboard
		.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		    @Override
		    public void onItemClick(AdapterView<?> parent, View view,
			    final int position, long id) {
			// Only local rows, marked "Incomplete", respond to a tap; server rows carry
			// "Transferred" and are ignored.
			if (Common.hashmap_dashboard.get(position).get("ls")
				.equals("Incomplete")) {
			    DBHelper db = new DBHelper(getActivity());
			    // Checks that the saved row still exists; if it is gone, the mdu message is shown
			    // instead of opening the screen.
			    Cursor c = db.getData(Common.hashmap_dashboard
				    .get(position).get("id"));
			    if (c.getCount() > 0) {
				Intent inte = new Intent(getActivity(),
					AppendData.class);
				inte.putExtra("id", Common.hashmap_dashboard
					.get(position).get("id"));
				inte.putExtra(
					"customerid",
					Common.hashmap_dashboard.get(position)
						.get("customerid"));
				inte.putExtra("city_id",Common.hashmap_dashboard
								.get(position)
								.get("city_id"));
				inte.putExtra("sale_type", Common.hashmap_dashboard.get(position).get("SALES_TYPE"));
				startActivity(inte);
			    } else {
				toast(getResources().getString(R.string.mdu));
			    }
			}
		    }
		});

	// The first fetch runs at once with flag_thread already true; the poller's first tick comes 20
	// seconds later.
	new getDashboardDetails(getActivity()).execute("");
	final Handler handler = poller = new Handler();

	handler.postDelayed(new Runnable() {

	    public void run() {
		try {

		    // A tick is skipped while a fetch is in flight: if a fetch ends at 25 s, the 20 s tick
		    // is skipped and the next fetch starts at 40 s.
		    if (!flag_thread) {
			if (isAdded() == true) {
			    flag_thread = true;
			    new getDashboardDetails(getActivity())
				    .execute("");
			}

		    }
		    // refresh the dashboard again in 20 seconds
		    handler.postDelayed(this, 20000);

		} catch (Exception e) {
		    // On an exception the flag is reset and the next tick is still scheduled, so the loop
		    // keeps running.
		    flag_thread = false;
		    handler.postDelayed(this, 20000);
		    Log.e("Dashboard thread", e.toString());
		}

	    }
	}, 20000);

	return _rootView;

    }

    // Each saved row's data column holds JSON with data.Order_Details. Each row becomes a map with
    // the same keys as a server entry, with ls set to "Incomplete", the database id added, and
    // "null" strings for fields only the server supplies. The local cache is rebuilt, then
    // appended to the shown list, so callers must clear or refill that list first or rows repeat.
    private void getDashboardDataFromLocal(Cursor c) {
	try {

	    CommonL.hashmap_dashboard_local.clear();

	    while (c.moveToNext()) {

		int id = c.getInt(c.getColumnIndex("id"));
		String value = c.getString(c.getColumnIndex("data"));
		JSONObject dashbord_json = new JSONObject(value).getJSONObject(
			"data").getJSONObject("Order_Details");

		HashMap<String, String> map2 = new HashMap<String, String>();
		map2.put("customername",
			dashbord_json.getString("SCOH_CUST_NAME"));
		map2.put("customerid", dashbord_json.getString("SCOH_CUST_ID"));
		map2.put("orderno", dashbord_json.getString("SCOH_SD_ORDER_NO"));
		map2.put("odbno", dashbord_json.getString("SCOH_ODB_NO"));
		map2.put("status", dashbord_json.getString("SCOH_STATUS"));
		map2.put("assigndate", dashbord_json.getString("SCOH_ACCEPT_DATE"));
		map2.put("dstatus",
			dashbord_json.getString("SCOH_DEPOSIT_STATUS"));
		map2.put("price", dashbord_json.getString("SCOH_PRICE_AMT"));
		map2.put("ls", "Incomplete");
		map2.put("id", String.valueOf(id));
		map2.put("remarks", "null");
		map2.put("reason", "null");
		map2.put("contactno", "null");
		map2.put("prefdate", "null");
		map2.put("city_id", dashbord_json.getString("SCOH_CITY"));
		
		// Defaults to FTTH when SCOH_SALES_TYPE is absent or JSON null.
		map2.put("SALES_TYPE", "FTTH");
	    
		if(!dashbord_json.isNull("SCOH_SALES_TYPE"))
		{
			map2.put("SALES_TYPE", dashbord_json.getString("SCOH_SALES_TYPE"));
		}

		CommonL.hashmap_dashboard_local.add(map2);

	    }
	    Common.hashmap_dashboard.addAll(CommonL.hashmap_dashboard_local);
	    adapter.notifyDataSetChanged();

	} catch (JSONException e) {
	    toast(e.getLocalizedMessage());
	    e.printStackTrace();
	} catch (Exception e) {
	}

    }

    @Override
    public void onResume() {
	super.onResume();
	adapter.notifyDataSetChanged();
    }

    @Override
    public void onStop() {
	super.onStop();
	System.out.println("testing");
    }

    // Posts to the UI thread so doInBackground can call it.
    private void toast(final String string) {
	getActivity().runOnUiThread(new Runnable() {

	    @Override
	    public void run() {
		Toast.makeText(getActivity(), string, Toast.LENGTH_SHORT).show();
	    }
	});

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
	super.onActivityCreated(savedInstanceState);
	MainActivity.falgthread_dash = 1;
    }

    @Override
    public void onDestroyView() {
	super.onDestroyView();
	// The next view starts its own poller.
	poller.removeCallbacksAndMessages(null);
    }

    // Does the only network fetch in this class and reports its outcome to the handler as a
    // message code rather than through onPostExecute.
    private class getDashboardDetails extends AsyncTask<String, Integer, String> {

	public getDashboardDetails(Context context) {

	}

	@Override
	protected void onPreExecute() {
	    // The dialog appears only for the first run; later polls run silently.
	    if (!hashmap) {
		progress.setTitle(getResources().getString(
			R.string.retrivedata));
		progress.setMessage(getResources().getString(
			R.string.pleasewait));
		progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progress.setIndeterminate(true);
		progress.setCancelable(false);
		progress.setProgress(0);
		progress.show();
	    }
	    super.onPreExecute();
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
	    super.onProgressUpdate(values);
	}

	@Override
	protected String doInBackground(String... params) {
	    String oreder_details_url = Deprycate.function("Dashboard");
	    XMLParser parser = new XMLParser();
	    String xml = "";
	    try {

		JSONObject jsonobject = new JSONObject();
		JSONObject data_json = new JSONObject();

		// The request body holds flag 0 and a data object with the user id, empty date, customer
		// and status filters, and key "D".
		jsonobject.put("flag", 0);

		data_json.put("user_id",
			Common.hashmap_userdetails.get("userid"));
		data_json.put("start_date", "");
		data_json.put("end_date", "");
		data_json.put("customer_id", "");
		data_json.put("key", "D");
		data_json.put("Status", "");
		jsonobject.put("data", data_json);
		StringEntity se = new StringEntity(jsonobject.toString());
		// Only the first call passes the third, empty-string argument.
		if (!hashmap) {
		    xml = parser.getXmlFromUrl(oreder_details_url, se, "");
		} else {
		    xml = parser.getXmlFromUrl(oreder_details_url, se);
		}

	    } catch (Exception e) {
		toast(e.getLocalizedMessage());
		return null;
	    }

	    // A null reply and each of the listed sentinel strings count as a failed request and send
	    // code 4.
	    if (xml == null) {
		handler.sendEmptyMessage(4);
		return null;
	    } else if (xml.equals("TimeOut")) {
		handler.sendEmptyMessage(4);
		return null;
	    } else if (xml.equals("NoInternet")) {

		handler.sendEmptyMessage(4);
		return null;
	    } else if (xml.equals("ServerError")) {

		handler.sendEmptyMessage(4);
		return null;
	    } else if (xml.equals("common")) {
		handler.sendEmptyMessage(4);
		return null;
	    }

	    // If this parse throws, code 4 is sent as for a failed request, so the poller goes on.
	    try {

		JSONObject jsonobject = new JSONObject(xml);
		// The cast requires error_code to be an integer; any other type throws and sends code 4.
		if ((int) jsonobject.get("error_code") == 0) {
		    JSONArray details_json = jsonobject.getJSONObject("data")
			    .getJSONArray("Orders");

		    if (details_json.length() > 0) {
			// The server list is rebuilt when the order count or any order changes; an unchanged
			// response keeps the old entries and sends code 3.
			if (CommonL.hashmap_dashboard_server.size() != details_json
				.length() || !details_json.toString().equals(orders)) {
			    CommonL.hashmap_dashboard_server.clear();
			    for (int i = 0; i < details_json.length(); i++) {
				HashMap<String, String> map1 = new HashMap<String, String>();
				JSONObject dashdetails = details_json
					.getJSONObject(i);
				map1.put("customername",
					dashdetails.getString("SCOH_CUST_NAME"));
				map1.put("customerid",
					dashdetails.getString("SCOH_CUST_ID"));
				map1.put("orderno",
					dashdetails.getString("SCOH_SD_ORDER_NO"));
				map1.put("odbno",
					dashdetails.getString("SCOH_ODB_NO"));
				map1.put("status",
					dashdetails.getString("SCOH_STATUS"));
				map1.put("assigndate",
					dashdetails.getString("SCOH_ACCEPT_DATE"));
				map1.put("dstatus",
					dashdetails.getString("SCOH_DEPOSIT_STATUS"));
				map1.put("price",
					dashdetails.getString("SCOH_PRICE_AMT"));
				map1.put("ls", "Transferred");
				map1.put("remarks",
					dashdetails.getString("SCOH_REMARKS2"));
				map1.put("reason",
					dashdetails.getString("SCOH_REASON"));
				map1.put("contactno",
						dashdetails.getString("MOBILE"));
				map1.put("prefdate",
						dashdetails.getString("REQUEST_DATE").split("T")[0]+" "+dashdetails.getString("REQUEST_TIME"));

				CommonL.hashmap_dashboard_server.add(map1);
			    }
			    // Stored only after a full rebuild, so the next poll compares against the list now
			    // cached.
			    orders = details_json.toString();
			    handler.sendEmptyMessage(0);
			} else {
			    handler.sendEmptyMessage(3);
			}
		    } else {
			handler.sendEmptyMessage(2);
		    }

		} else {
		    handler.sendEmptyMessage(2);
		}

	    } catch (Exception e) {
		toast(e.getLocalizedMessage());
		Log.e("DashBoard", e.toString() + "");
		handler.sendEmptyMessage(4);
	    }
	    return null;

	}

	@Override
	protected void onPostExecute(String result) {
	    if (!hashmap) {
		// Flipping the flag after the first run stops later runs from showing the dialog or using
		// the three-argument call.
		hashmap = true;
		progress.dismiss();
	    }
	    super.onPostExecute(result);
	}
    }

}
