/*
 * Fetches the stock received for the user's unit, stores one row per line item in
 * Common.hashmap_receive, and lists one entry per invoice from Common.group_receive. onCreateView
 * binds the list to group_receive and starts the background request. doInBackground posts a JSON
 * body, fills hashmap_receive from the reply's Stock_Received array and sends message 0 to the
 * handler, which hides the no-data label and calls sort_display to rebuild group_receive and
 * refresh the adapter. onPostExecute maps Error and issue to messages 1 and 2, each showing the
 * label with its own text. Tapping an entry opens GroupByNo with the tapped position.
 */
package com.rennetix.supercon;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import mad.rr.forceclose.ExceptionHandler;

import rennetix.supercon.adapter.ReceiveAdapter;

import mhd.rr.xmlparser.Common;
import mhd.rr.xmlparser.Deprycate;
import mhd.rr.xmlparser.XMLParser;

import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint({ "HandlerLeak", "UseSparseArrays" })
public class Receivestock extends Fragment {
	// Static, so these are shared by every instance; each onCreateView overwrites them, and
	// sort_display and the handler act on the widgets of the latest view.
	static ReceiveAdapter adapter;
	ProgressDialog progress;
	static TextView header, nodatafound;
	boolean hashmap = false;
	HashSet<Integer> find = new HashSet<Integer>();
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(
				getActivity()));
		View view = inflater.inflate(R.layout.fragment_dashboard, container,
				false);
		setRetainInstance(true);
		MainActivity.flagthread = 0;
		MainActivity.falgthread_dash = 0;
		header = (TextView) view.findViewById(R.id.txtLabel_date);
		header.setText(MainActivity.classtitle);
		ImageView changableiage = (ImageView) view
				.findViewById(R.id.changableimage);
		changableiage.setVisibility(View.VISIBLE);
		changableiage.setBackgroundResource(R.drawable.receiving);
		nodatafound = (TextView) view
				.findViewById(R.id.txtLabel_nodatafound);
		ListView listDashboard = (ListView) view
				.findViewById(R.id.listview_dashboard);
		// The adapter is given Common.group_receive, the same list sort_display rebuilds before
		// calling notifyDataSetChanged.
		adapter = new ReceiveAdapter(getActivity(),
				Common.group_receive);
		listDashboard.setAdapter(adapter);
		listDashboard.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Intent i = new Intent(getActivity(),
						GroupByNo.class);
				// The list position is passed on; each group_receive entry carries from/to row
				// indexes into hashmap_receive for its invoice.
				i.putExtra("position", arg2);
				startActivity(i);
			}
		});
		new getreceiveStocksDetails(getActivity()).execute("");
		return view;
	}

	// Groups consecutive rows with the same invoice number, storing the
	// row range of each group in "from"/"to" and adding it to group_receive.
	protected void sort_display() {
		// group_receive is rebuilt from scratch each time; with no rows it stays empty and the
		// adapter is still refreshed.
		Common.group_receive.clear();
		int index = 0;
		boolean next = false;
		int flag_no = 0;
		// index is the first row of the current run, flag_no is its invoice number, and next
		// records that the run has grown past one row. Every "no" value must parse as an int, or
		// the loop throws.
		for (int i = 0; i < Common.hashmap_receive.size(); i++) {
			find.add(Integer.parseInt(Common.hashmap_receive.get(i).get("no")));
			if (i == 0) {
				flag_no = Integer
						.parseInt(Common.hashmap_receive.get(i).get("no"));
				Common.hashmap_receive.get(index)
						.put("from", String.valueOf(i));
				if (i == Common.hashmap_receive.size() - 1) {
					Common.hashmap_receive.get(i).put("to", String.valueOf(i));
					Common.group_receive.add(Common.hashmap_receive.get(i));
				}
			} else {
				if (flag_no == Integer.parseInt(Common.hashmap_receive.get(i)
						.get("no"))) {
					Common.hashmap_receive.get(i)
							.put("from", String.valueOf(index));
					flag_no = Integer.parseInt(Common.hashmap_receive.get(i)
							.get("no"));
					// A last row that extends a run closes it through the row before it. For
					// example, numbers 5,5 add row 0 with from 0, to 1.
					if (i == Common.hashmap_receive.size() - 1) {
						Common.hashmap_receive.get(i - 1).put("from",
								String.valueOf(index));
						Common.hashmap_receive.get(i - 1).put("to",
								String.valueOf(i));
						Common.group_receive
								.add(Common.hashmap_receive.get(i - 1));
					} else {
						next = true;
					}
				} else {
					// The stored row depends on the run: the first run is represented by row 0,
					// later runs by their last row. For example, numbers 5,7,7,9 give row 0 (from
					// 0, to 0), row 2 (from 1, to 2) and row 3 (from 3, to 3).
					if (index == 0) {
						Common.hashmap_receive.get(index)
								.put("to", String.valueOf(i - 1));
						Common.group_receive.add(Common.hashmap_receive
								.get(index));
						index = i;
					} else {
						if (next) {
							next = false;
							Common.hashmap_receive.get(i - 1).put("from",
									String.valueOf(index));
							Common.hashmap_receive.get(i - 1).put("to",
									String.valueOf(i - 1));
							Common.group_receive.add(Common.hashmap_receive
									.get(i - 1));
							index = i;
						} else {
							Common.hashmap_receive.get(i - 1).put("from",
									String.valueOf(index));
							Common.hashmap_receive.get(i - 1).put("to",
									String.valueOf(i - 1));
							Common.group_receive.add(Common.hashmap_receive
									.get(i - 1));
							index = i;
						}
					}
					flag_no = Integer.parseInt(Common.hashmap_receive.get(i)
							.get("no"));
					// A last row that starts a new run becomes a one-row group of its own.
					if (i == Common.hashmap_receive.size() - 1) {
						Common.hashmap_receive.get(i).put("from",
								String.valueOf(index));
						Common.hashmap_receive.get(i).put("to",
								String.valueOf(i));
						Common.group_receive
								.add(Common.hashmap_receive.get(i));
					}
				}
			}
		}
		adapter.notifyDataSetChanged();
		System.out.println("");
	}

	// Orders maps by the string stored under key, so the order is lexical: "10" sorts before "9".
	// A map lacking the key throws a NullPointerException.
	class MapComparator implements Comparator<Map<String, String>> {
		private final String key;

		public MapComparator(String key) {
			this.key = key;
			System.out.println(this.key);
		}

		@Override
		public int compare(Map<String, String> first, Map<String, String> second) {
			String firstValue = first.get(key);
			String secondValue = second.get(key);
			return firstValue.compareTo(secondValue);
		}
	}

	private class getreceiveStocksDetails extends
			AsyncTask<String, Integer, String> {

		/**
		 * The context argument is not kept; the task reaches the activity through the fragment's
		 * getActivity().
		 */
		public getreceiveStocksDetails(Context context) {

		}

		@Override
		protected void onPreExecute() {
			// Kept in the fragment field so onPostExecute can dismiss it.
			progress = new ProgressDialog(getActivity());
			progress.setTitle(getResources().getString(R.string.retrivedata));
			progress.setMessage(getResources().getString(R.string.pleasewait));
			progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progress.setIndeterminate(true);
			progress.setCancelable(false);
			progress.show();
			super.onPreExecute();
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
		}

		@Override
		protected String doInBackground(String... arg0) {
			String url = Deprycate.function("RecStock");
			XMLParser parser = new XMLParser();
			JSONObject json = null;
			JSONObject data = null;

			StringEntity se = null;
			try {
				// Body: {"flag":0,"data":{user_id, atg_unit, bus_unit}}, with atg_unit taken from
				// the cached "unit" and bus_unit from "sunit".
				json = new JSONObject();
				data = new JSONObject();
				json.put("flag", 0);
				data.put("user_id", Common.hashmap_userdetails.get("userid"));
				data.put("atg_unit", Common.hashmap_userdetails.get("unit"));
				data.put("bus_unit", Common.hashmap_userdetails.get("sunit"));
				json.put("data", data);
				se = new StringEntity(json.toString());

			} catch (Exception e) {
			}
			String xml = parser.getXmlFromUrl(url, se, "");

			// Sentinels from getXmlFromUrl become issue, kept apart from Error (no data, a
			// non-zero error_code or a parse failure), so onPostExecute can show a different
			// message.
			if (xml == null) {
				return "issue";
			} else if (xml.equals("TimeOut")) {
				return "issue";
			} else if (xml.equals("NoInternet")) {
				return "issue";
			} else if (xml.equals("ServerError")) {
				return "issue";
			} else if (xml.equals("common")) {
				return "issue";
			}
			try {
				JSONObject jRoot = new JSONObject(xml);
				int err = (int) jRoot.get("error_code");
				if (err == 0) {
					jRoot = jRoot.getJSONObject("data");
					JSONArray jReceive = jRoot
							.getJSONArray("Stock_Received");

					int receive = jReceive.length();
					// An empty Stock_Received array clears the rows and is reported as "Error",
					// so the no-data label is shown.
					if (receive > 0) {

						// Rows are replaced only after a non-empty array has been read; a non-zero
						// error_code returns before this point and leaves the previous rows in
						// place.
						Common.hashmap_receive.clear();
						for (int i = 0; i < jReceive.length(); i++) {
							HashMap<String, String> hashmap_receive = new HashMap<String, String>();
							JSONObject inner_dicount = jReceive
									.getJSONObject(i);

							// Each Stock_Received object becomes one row; a missing field throws,
							// and the task ends with Error.
							hashmap_receive.put("no",
									inner_dicount.getString("INVH_NO"));
							hashmap_receive.put("date",
									inner_dicount.getString("INVH_DATE"));
							hashmap_receive.put("item",
									inner_dicount.getString("INVL_ITEM"));
							hashmap_receive.put("desc",
									inner_dicount.getString("ITEM_DESC"));
							hashmap_receive.put("qty",
									inner_dicount.getString("INVL_QTY"));
							hashmap_receive.put("prefix",
									inner_dicount.getString("INVH_PFX"));
							Common.hashmap_receive.add(hashmap_receive);
						}
						// sort_display touches the adapter, so it is run through the handler
						// rather than on this background thread.
						handler.sendEmptyMessage(0);
					} else {
						Common.hashmap_receive.clear();
						handler.sendEmptyMessage(0);
						return "Error";
					}
					return "sucess";
				}
				return "Error";

			} catch (Exception e) {
			}

			return "Error";

		}

		@Override
		protected void onPostExecute(String result) {
			try {
				// A sucess result sends nothing here, because message 0 was already sent from
				// doInBackground.
				if (result.equals("Error")) {
					handler.sendEmptyMessage(1);
				} else if (result.equals("issue")) {
					handler.sendEmptyMessage(2);
				}

				if (progress != null) {
					progress.dismiss();
				}
			} catch (Exception e) {
				System.out.println(e);
			}
			super.onPostExecute(result);
		}
	}

	// Bound to the looper of the thread that constructs the fragment. The what value selects the
	// action: 0 for rows loaded, 1 for no data, 2 for a failed request.
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				nodatafound.setVisibility(View.GONE);
				sort_display();
				break;
			case 1:
				nodatafound
						.setText(getResources().getText(R.string.ndf));
				nodatafound.setVisibility(View.VISIBLE);
				break;
			case 2:
				nodatafound
						.setText(getResources().getText(R.string.nipw));

				nodatafound.setVisibility(View.VISIBLE);

				break;
			}
		}
	};
}
