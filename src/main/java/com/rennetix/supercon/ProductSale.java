/*
 * Shows a product-sale screen that loads its master data from a server and lists the items as one
 * horizontal strip per category. On a fresh view, onCreateView starts mposMaster; with saved
 * state, setvalue restores the lists instead. doInBackground posts the request and parses the JSON
 * reply into lists, mostly static ones that other screens share. onPostExecute turns the result
 * into a handler message, and message 0 calls initialValue to build the strips. The cart button
 * turns the chosen item positions into selecteditems and opens Cart. The customer field clears the
 * selection and opens ProductSaleCustomers.
 */
package com.rennetix.supercon;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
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
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;

import com.mrh.HorizontalListview.HorizontalListView;

import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import mad.rr.forceclose.ExceptionHandler;

import rennetix.supercon.adapter.HorizontalAdapter;

import mhd.rr.xmlparser.Common;
import mhd.rr.xmlparser.Deprycate;
import mhd.rr.xmlparser.XMLParser;

import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint({ "HandlerLeak", "ClickableViewAccessibility" })
public class ProductSale extends Fragment implements View.OnClickListener {
	public static TextView transno;
	Spinner paymode;
	Spinner term;
	// One map per item from MPOS_ITEMS, in reply order. avoidduplicatedata holds positions in this
	// list.
	public static ArrayList<HashMap<String, String>> items = new ArrayList<HashMap<String, String>>();
	public static ArrayList<HashMap<String, String>> paymenttype = new ArrayList<HashMap<String, String>>();
	// Rebuilt from avoidduplicatedata each time the cart button is pressed.
	public static ArrayList<HashMap<String, String>> selecteditems = new ArrayList<HashMap<String, String>>();
	// One adapter per category run, indexed by the "adpater" value stamped on each item map.
	public static HorizontalAdapter[] arrayadapter;
	public static ArrayList<HashMap<String, String>> city = new ArrayList<HashMap<String, String>>();
	public static ArrayList<String> citylist;
	public static ArrayList<String> custtypelist;
	public static ArrayList<HashMap<String, String>> custtypes = new ArrayList<HashMap<String, String>>();
	ProgressDialog progress;
	public static TextView count;
	// Taken from the last TRANSACTION_NUMBER entry. A load counts as good only if this is above
	// zero.
	public static int transnumber = 0;
	// Positions in items. As a set it holds each item at most once, and the cart is filled in the
	// HashSet's iteration order, not in the order the items were picked.
	public static Set<Integer> avoidduplicatedata = new HashSet<Integer>();
	// The cart button refuses to open while this map is empty.
	public static HashMap<String, String> selectedcust = new HashMap<String, String>();
	// Filled with discount rows that name a customer; discountpercentage_items takes the rows
	// whose DP_CUSTOMER reads as the text "null".
	public static ArrayList<HashMap<String, String>> discountpercentage_customer = new ArrayList<HashMap<String, String>>();
	public static ArrayList<HashMap<String, String>> discountpercentage_items = new ArrayList<HashMap<String, String>>();
	// While true, every onStart reruns the load. A successful load clears it in the handler.
	public static boolean callServer;

	// Uses English symbols, so the decimal mark is a dot and grouping uses commas. With the 2 to 8
	// fraction digits set in onCreateView, 5 formats as "5.00" and 1234.5 as "1,234.50".
	NumberFormat nf = NumberFormat.getInstance(Locale.ENGLISH);
	public static Set<Integer> avoidduplicatedata_pay = new HashSet<Integer>();
	LinearLayout tl;
	ArrayAdapter<String> paymodeAdapter;
	ArrayList<String> payvalues;
	ArrayList<String> termvalues;
	// Messages run on the looper of the thread that built the fragment. Message 0 shows freshly
	// loaded data. Messages 1 and 2 both show Common.title and Common.message in a dialog.
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				callServer = false;
				initialValue();
				break;

			case 1:
				alertDialog(Common.title, Common.message);
				break;
			case 2:
				alertDialog(Common.title, Common.message);
				break;

			default:
				break;
			}

		};
	};
	public static EditText customerid;
	public static EditText customername;
	// Kept in the same order as termvalues, so spinner position i matches map i. salestype and
	// payvalues pair up the same way.
	ArrayList<HashMap<String, String>> termlist = new ArrayList<HashMap<String, String>>();
	ArrayList<HashMap<String, String>> salestype = new ArrayList<HashMap<String, String>>();
	// Set while parsing items and restored from saved state. initialValue sizes arrayadapter from
	// it.
	int catcount = 0;
	// adapter index, keeps counting across every call of initialValue()
	int adapter = 0;
	public static boolean vat_e;
	ArrayAdapter<String> termadapter;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(
				getActivity()));
		View v = inflater.inflate(R.layout.productsale, container, false);
		// The instance is kept across configuration changes, but onCreateView still runs again and
		// rebinds every view field.
		setRetainInstance(true);
		MainActivity.flagthread = 0;
		MainActivity.falgthread_dash = 0;

		nf.setMaximumFractionDigits(8);
		nf.setMinimumFractionDigits(2);

		tl = (LinearLayout) v.findViewById(R.id.dynamicdata);
		transno = (TextView) v.findViewById(R.id.transno);
		count = (TextView) v.findViewById(R.id.count);

		customername = (EditText) v.findViewById(R.id.addnew);
		// With no key listener the field can't be typed into, yet it still takes clicks, which
		// open the customer screen.
		customername.setKeyListener(null);
		customername.setOnClickListener(this);
		customerid = (EditText) v.findViewById(R.id.customerid);
		customerid.setKeyListener(null);
		paymode = (Spinner) v.findViewById(R.id.paymode);
		term = (Spinner) v.findViewById(R.id.term);


		// Each new view starts with an empty selection and a count of 0.
		selecteditems.clear();
		avoidduplicatedata.clear();
		count.setText(String.valueOf(selecteditems.size()));

		payvalues = new ArrayList<String>();
		termvalues = new ArrayList<String>();
		citylist = new ArrayList<String>();
		custtypelist = new ArrayList<String>();
		// The adapters keep references to payvalues and termvalues. Later updates therefore clear
		// and refill these same list objects and then call notifyDataSetChanged.
		paymodeAdapter = new ArrayAdapter<String>(getActivity(),
				android.R.layout.simple_spinner_item, payvalues);
		paymode.setAdapter(paymodeAdapter);
		termadapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, termvalues);
		term.setAdapter(termadapter);
		ImageButton cart = (ImageButton) v.findViewById(R.id.cart);
		cart.setOnClickListener(this);
		// With saved state the lists come from the bundle and no request is sent.
		if (savedInstanceState != null
				) {
			setvalue(savedInstanceState);

		} else {
			new mposMaster(getActivity()).execute("");
		}

		return v;
	}

	@Override
	public void onStart() {
		super.onStart();

		if (callServer) {
			new mposMaster(getActivity()).execute("");
		}
	}

	// Shows a spinner dialog that can't be cancelled. onPostExecute dismisses it once the task
	// ends.
	private void Progress() {
		progress = new ProgressDialog(getActivity());
		progress.setTitle(getResources().getString(R.string.retrivedata));
		progress.setMessage(getResources().getString(R.string.pleasewait));
		progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progress.setIndeterminate(true);
		progress.setCancelable(false);
		progress.show();

	}

	protected void initialValue() {

		// Sized from catcount, which counts category changes in item order while parsing. Every
		// "adpater" value stamped below must stay under this length. For categories A, A, B:
		// catcount is 2, the length is 3, and the items get 0, 0, 1. Both counts start over on
		// every load.
		adapter = 0;
		arrayadapter = new HorizontalAdapter[(catcount + 1)];
		paymodeAdapter.notifyDataSetChanged();
		termadapter.notifyDataSetChanged();
		// Converts 123 dp to pixels. At density 2.0 this gives 246 px per strip.
		int height = (int) (123 * getResources().getDisplayMetrics().density);

		System.out.println(catcount);
		// for adding new data
		ArrayList<HashMap<String, String>> newarray = new ArrayList<HashMap<String, String>>();
		String prevcat = "";
		int page = 0;
		transno.setText(String.valueOf(transnumber));
		// Removes the strips of an earlier load so that a reload doesn't add them twice.
		if (tl.getChildCount() > 0)
			tl.removeAllViews();
		for (int i = 0; i < items.size(); i++) {
			ArrayList<HashMap<String, String>> mylist = new ArrayList<HashMap<String, String>>();
			mylist.add(items.get(i));
			if (i == 0) {
				// temp is the same map object held in items, so stamping it here also marks the
				// shared item.
				HashMap<String, String> temp = items.get(i);
				prevcat = items.get(i).get("cat");
				temp.put("adpater", String.valueOf(adapter));
				newarray.add(temp);

			} else if (!prevcat.equals(items.get(i).get("cat"))) {

				addcategoryData(height, newarray, page);
				newarray = new ArrayList<HashMap<String, String>>();
				page++;
				adapter++;
				items.get(i).put("adpater", String.valueOf(adapter));
				newarray.add(items.get(i));

				prevcat = items.get(i).get("cat");

			} else {

				items.get(i).put("adpater", String.valueOf(adapter));
				newarray.add(items.get(i));

			}
			// Runs are otherwise flushed only when the category changes, so this step shows the
			// final run. A single item is both first and last and is flushed once. With no items
			// the loop never runs and no strip is built.
			if (i == items.size() - 1) {

				addcategoryData(height, newarray, page);

			}

		}

	}

	// Builds one category row: a header of "Cat - " plus the category and its description, read
	// from the run's first item, above a horizontal list of the given height. The adapter is
	// stored in the static array at that item's "adpater" slot. The run must hold at least one
	// item, which both callers ensure.
	private void addcategoryData(int height,
			ArrayList<HashMap<String, String>> newarray, int page) {
		TextView catName = new TextView(getActivity());
		TableLayout tttt = new TableLayout(getActivity());
		catName.setText("Cat - " + newarray.get(0).get("cat") + " "
				+ newarray.get(0).get("desc"));
		LinearLayout.LayoutParams mParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				height, 1);
		HorizontalListView listview = new HorizontalListView(getActivity(),
				null);
		listview.setLayoutParams(mParam);
		arrayadapter[Integer.parseInt(newarray.get(0).get("adpater"))] = new HorizontalAdapter(
				getActivity(), newarray);
		listview.setAdapter(arrayadapter[Integer.parseInt(newarray.get(0).get(
				"adpater"))]);
		tttt.addView(catName);
		tttt.addView(listview);
		tl.addView(tttt);

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.cart:
			// check client data
			if (selectedcust.size() > 0) {
				if (avoidduplicatedata.size() > 0) {

					selecteditems.clear();
					// Each stored position is looked up in the current items list.
					for (final Integer bo : avoidduplicatedata) {
						int p = bo;
						selecteditems.add(items.get(p));
					}
					startActivity(new Intent(getActivity(), Cart.class));
				} else {
					alertDialog("", getResources().getString(R.string.pdselectatleastoneitem));
				}
			} else {
				alertDialog("", getResources().getString(R.string.pdselectcustomer));
			}
			break;
		case R.id.addnew:
			// Picking a customer needs the city list and the customer types from the last load.
			if (!(citylist.size() > 0)) {
				alertDialog("", getResources().getString(R.string.pdcitylist));
			} else {
				if (custtypes.size() > 0) {
					// New empty collections replace the static ones. Any references taken earlier
					// to the old collections keep their old contents.
					selecteditems = new ArrayList<HashMap<String, String>>();
					selecteditems.clear();
					count.setText(String.valueOf(selecteditems.size()));
					avoidduplicatedata = new HashSet<Integer>();
					avoidduplicatedata_pay = new HashSet<Integer>();
					startActivity(new Intent(getActivity(),ProductSaleCustomers.class));
				} else {
					alertDialog("", getResources().getString(R.string.pdselectcutmoertype));
				}
			}
			break;

		}

	}

	// Shows a dialog whose single Ok button only closes it.
	private void alertDialog(final String title, String message) {
		final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setPositiveButton("Ok", null);
		builder.show();
	}

	// Loads the sale master data off the main thread. It returns "sucess", "Error" or "issue" for
	// onPostExecute to act on.
	private class mposMaster extends
			AsyncTask<String, Integer, String> {

			
			public mposMaster(Context c) {
			
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Clearing items here, on the main thread, means a reply without items leaves the list
			// empty, and onPostExecute then reports no data.
			items.clear();
			Progress();
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
		}

		@Override
		protected String doInBackground(String... params) {
			String xml = null;
			String url = Deprycate
					.function("MposMaster");
			StringEntity entity = null;
			XMLParser parser = new XMLParser();
			try {
				// The request body is {"flag":0,"data":{"user_id":…,"bus_unit":…}}, filled from
				// the "userid" and "sunit" entries of Common.hashmap_userdetails.
				JSONObject jsonObject = new JSONObject();
				JSONObject jdata = new JSONObject();

				jsonObject.put("flag", 0);
				jdata.put("user_id",
						Common.hashmap_userdetails.get("userid"));
				jdata.put("bus_unit",
						Common.hashmap_userdetails.get("sunit"));
				jsonObject.put("data", jdata);
				entity = new StringEntity(jsonObject.toString(), "UTF-8");
			} catch (Exception e) {

			}
			// POST Method
			xml = parser.getXmlFromUrl(url, entity, "");

			// A null reply and each of the four marker strings below are all returned as "issue".
			if (xml == null) {
				return "issue";
			}
			if (xml.equals("TimeOut")) {
				return "issue";
			}
			if (xml.equals("NoInternet")) {
				return "issue";
			}
			if (xml.equals("ServerError")) {
				return "issue";
			}
			if (xml.equals("common")) {
				return "issue";
			} else {

				// successfull
				try {

					// The reply is parsed as JSON. A missing or non-integer error_code throws, and
					// the catch below turns that into "Error" with the exception text as the
					// message.
					JSONObject xmlobject = new JSONObject(xml);
					int error_code = (Integer) xmlobject.get("error_code");

					if (error_code == 0) {
						// sucess part

						JSONObject no_of_data = xmlobject.getJSONObject("data");

						// An empty data object skips all parsing but still returns "sucess".
						// onPostExecute then finds no items and shows the no-data message.
						if (no_of_data.length() > 0) {
							JSONArray MPOS_TERM = no_of_data
									.getJSONArray("MPOS_TERM");
							// The term lists are replaced only when the reply has entries;
							// otherwise the earlier ones stay.
							if (MPOS_TERM.length() > 0) {
								termlist.clear();
								termvalues.clear();
								for (int i = 0; i < MPOS_TERM.length(); i++) {

									HashMap<String, String> map = new HashMap<String, String>();
									JSONObject jobjet = MPOS_TERM
											.getJSONObject(i);
									map.put("id",
											jobjet.getString("MT_TERM_ID"));
									map.put("desc",
											jobjet.getString("MT_TERM_DESC"));
									termvalues.add(jobjet
											.getString("MT_TERM_DESC"));
									termlist.add(map);

								}

							}

							JSONArray MPOS_SALES_TYPE = no_of_data
									.getJSONArray("MPOS_SALES_TYPE");
							if (MPOS_SALES_TYPE.length() > 0) {
								salestype.clear();
								payvalues.clear();

								for (int i = 0; i < MPOS_SALES_TYPE.length(); i++) {

									HashMap<String, String> map = new HashMap<String, String>();
									JSONObject jobjet = MPOS_SALES_TYPE
											.getJSONObject(i);
									map.put("type",
											jobjet.getString("MST_SALES_TYPE"));
									map.put("desc",
											jobjet.getString("MST_TYPE_DESC"));
									payvalues.add(jobjet
											.getString("MST_TYPE_DESC"));
									salestype.add(map);

								}
							}

							JSONArray MPOS_ITEMS = no_of_data
									.getJSONArray("MPOS_ITEMS");

							// Payment types, the transaction number and the discount rows are read
							// only when the reply has items.
							if (MPOS_ITEMS.length() > 0) {
								items.clear();
								catcount = 0;

								String prevcat = "";
								// insert data from json
								for (int i = 0; i < MPOS_ITEMS.length(); i++) {
									HashMap<String, String> map = new HashMap<String, String>();
									JSONObject jobjet = MPOS_ITEMS
											.getJSONObject(i);
									map.put("cat",
											jobjet.getString("MCI_CAT"));
									map.put("desc",
											jobjet.getString("ICAT_DESC"));
									map.put("item",
											jobjet.getString("MCI_ITEM"));
									map.put("itemrev",
											jobjet.getString("MCI_ITEM_REV"));
									map.put("desc1",
											jobjet.getString("ITEM_DESC1"));

									map.put("qty",
											String.valueOf(jobjet
													.getInt("IQTY")));
									// The cost goes through BigDecimal(double), which holds the
									// double's exact binary value. The formatter then rounds it to
									// at most 8 fraction digits, so 0.1 still shows as "0.10".
									double cost = Double.parseDouble(jobjet
											.getString("ICOST"));
									BigDecimal d = new BigDecimal(cost);
									map.put("cost", String.valueOf(nf.format(d)));
									double price = Double.parseDouble(jobjet
											.getString("IPRICE"));

									map.put("price",
											String.valueOf(nf.format(price)));
									// Items are cleared and then appended in reply order, so ipos
									// equals this map's position in items.
									map.put("ipos", String.valueOf(i));
									// Each item starts with quantity 1, a total equal to its
									// price, and no discount or VAT amount.
									map.put("selected", "1");
									map.put("total",
											String.valueOf(nf.format(price*1)));
									map.put("sqty", "1");
									map.put("discount", "0");
									map.put("discamt", "0");
									// TAX_CODE as VAT_CODE, TAX_RATE as VAT_RATE
									if (!prevcat.equals(jobjet
											.getString("MCI_CAT"))) {
										prevcat = jobjet
												.getString("MCI_CAT");
										catcount++;
									}
									double vat_rate = 0;
									// A JSON null rate is stored as 0.0. Other rates are stored as
									// text, so 15 becomes "15.0".
									if (!jobjet.isNull("TAX_RATE")) {
										vat_rate = Double.parseDouble(jobjet
												.getString("TAX_RATE"));
									}
									map.put("vat_code",
											String.valueOf(jobjet
													.getString("TAX_CODE")));
									map.put("vat_rate",
											String.valueOf(vat_rate));
									map.put("vat_amount","0");
									items.add(map);
								}

								JSONArray MPOS_PAYMENT_TYPE = no_of_data
										.getJSONArray("MPOS_PAYMENT_TYPE");
								if (MPOS_PAYMENT_TYPE.length() > 0) {
									paymenttype.clear();
									for (int i = 0; i < MPOS_PAYMENT_TYPE.length(); i++) {
										HashMap<String, String> map = new HashMap<String, String>();
										JSONObject jobjet = MPOS_PAYMENT_TYPE
												.getJSONObject(i);
										map.put("type",
												jobjet.getString("UPAY_PAY"));
										map.put("price", "0");

										paymenttype.add(map);
									}
								}

								JSONArray MPOS_TRANS_NUMBER = no_of_data
										.getJSONArray("TRANSACTION_NUMBER");
								if (MPOS_TRANS_NUMBER.length() > 0) {
									// Each entry overwrites transnumber, so the last one wins.
									for (int i = 0; i < MPOS_TRANS_NUMBER.length(); i++) {
										HashMap<String, String> map = new HashMap<String, String>();
										JSONObject jobjet = MPOS_TRANS_NUMBER
												.getJSONObject(i);
										map.put("transno",
												jobjet.getString("TXN_NO"));
										transnumber = Integer.parseInt(jobjet
												.getString("TXN_NO"));

									}

								}

								JSONArray MPOS_DISCOUNT_PERCENTAGE = no_of_data
										.getJSONArray("MPOS_DISCOUNT_PERCENTAGE");
								if (MPOS_DISCOUNT_PERCENTAGE.length() > 0) {

									discountpercentage_customer.clear();
									discountpercentage_items.clear();

									for (int i = 0; i < MPOS_DISCOUNT_PERCENTAGE.length(); i++) {
										HashMap<String, String> map = new HashMap<String, String>();
										JSONObject jobjet = MPOS_DISCOUNT_PERCENTAGE
												.getJSONObject(i);
										map.put("item",
												jobjet.getString("DP_ITEM"));
										map.put("custid",
												jobjet.getString("DP_CUSTOMER"));

										map.put("qty",
												String.valueOf(jobjet
														.getInt("DP_QTY")));
										map.put("discount",
												String.valueOf(jobjet
														.getDouble("DP_MAX_DISC")));
										// from_date
										DateFormat formatter;
										// Timestamps are read as "yyyy-MM-dd hh:mm:ss" once the T
										// is swapped for a space, and stored as "dd-MM-yyyy". A
										// parse failure throws, and the whole load becomes
										// "Error".
										formatter = new SimpleDateFormat(
												"yyyy-MM-dd hh:mm:ss", Locale.ENGLISH);
										DateFormat formatter_new;
										formatter_new = new SimpleDateFormat(
												"dd-MM-yyyy", Locale.ENGLISH);
										Date datestr_f = formatter.parse(jobjet
												.getString("DP_VALID_FROM")
												.replace("T", " "));

										Date datestr_t = formatter.parse(jobjet
												.getString("DP_VALID_TO").replace(
														"T", " "));

										map.put("from",
												String.valueOf(formatter_new
														.format(datestr_f)));
										map.put("to",
												String.valueOf(formatter_new
														.format(datestr_t)));

										if (map.get("custid").equals("null")) {
											discountpercentage_items.add(map);
										} else {
											discountpercentage_customer.add(map);
										}

									}

								}

							}

							JSONArray MPOS_CITY = no_of_data
									.getJSONArray("MPOS_CITY");
							// Cities and customer types are cleared whatever the reply holds, so a
							// reply without them leaves both lists empty and the customer field
							// refuses to open.
							citylist.clear();
							city.clear();
							if (MPOS_CITY.length() > 0) {
								for (int i = 0; i < MPOS_CITY.length(); i++) {
									HashMap<String, String> map = new HashMap<String, String>();
									JSONObject jobjet = MPOS_CITY.getJSONObject(i);
									map.put("code",
											jobjet.getString("SCC_CITY_CODE"));
									map.put("city", jobjet.getString("SCC_NAME_ENG"));
									city.add(map);
									citylist.add(jobjet.getString("SCC_NAME_ENG"));

								}
							}

							JSONArray MPOS_CUSTOMER_TYPE = no_of_data
									.getJSONArray("MPOS_CUSTOMER_TYPE");
							custtypelist.clear();
							custtypes.clear();
							if (MPOS_CUSTOMER_TYPE.length() > 0) {
								for (int i = 0; i < MPOS_CUSTOMER_TYPE.length(); i++) {
									HashMap<String, String> map = new HashMap<String, String>();
									JSONObject jobjet = MPOS_CUSTOMER_TYPE.getJSONObject(i);
									map.put("code",
											jobjet.getString("CTYP_CUST_TYPE"));
									// The customer type's description is stored under the key
									// "city", the same key the city maps use.
									map.put("city",
											jobjet.getString("CTYP_DESC"));
									custtypes.add(map);
									custtypelist.add(jobjet.getString("CTYP_DESC"));
								}
							}

						}

						return "sucess";

					} else {
						// A non-zero error_code shows the no-data message.
						Common.title = "";
						Common.message =getResources().getString(R.string.ndf);
						return "Error";
					}

				} catch (Exception e) {

					Common.title = "";
					Common.message = e.toString();

					return "Error";
				}

			}
		}

		@Override
		protected void onPostExecute(String result) {
			try {

				if (result.equals("Error")) {
					handler.sendEmptyMessage(1);
				} else if (result.equals("issue")) {
					handler.sendEmptyMessage(2);
				} else if (result.equals("sucess")) {
					// Success also needs items and a positive transaction number. transnumber is
					// not reset before a load, so a value from an earlier load still passes.
					if (items.size() > 0 && transnumber > 0) {
						handler.sendEmptyMessage(0);
					} else {
						Common.title = "";
						Common.message = getResources().getString(R.string.ndf);
						handler.sendEmptyMessage(2);
					}

				}

				if (progress != null & progress.isShowing()) {
					progress.dismiss();
				}

			} catch (Exception e) {
				System.out.println(e);

			}

			super.onPostExecute(result);
		}

	}



	// Saves the loaded lists, the counters and the customer fields' text so that setvalue can
	// rebuild the screen without a new request. Any exception while saving is ignored.
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		try {
			outState.putSerializable("termlist", termlist);
			outState.putStringArrayList("termvalues", termvalues);
			outState.putSerializable("salestype", salestype);
			outState.putStringArrayList("payvalues", payvalues);
			outState.putSerializable("items", items);
			outState.putSerializable("paymenttype", paymenttype);
			outState.putInt("transnumber", transnumber);
			outState.putInt("catcount", catcount);
			outState.putSerializable("city", city);
			outState.putStringArrayList("citylist", citylist);
			outState.putSerializable("custtype", custtypes);
			outState.putStringArrayList("custtypelist", custtypelist);
			outState.putSerializable("discountpercentage_customer",
					discountpercentage_customer);
			outState.putSerializable("discountpercentage_items",
					discountpercentage_items);
			outState.putString("custname", customername.getText().toString());
			outState.putString("custid", customerid.getText().toString());

		} catch (Exception e) {
		}
		
	}

	private void setvalue(Bundle savedInstanceState) {
		// Restored lists replace the static references, so other classes reading these fields see
		// the restored copies. The term and payment lists are refilled in place, as the spinners'
		// adapters hold them.
		termlist = (ArrayList<HashMap<String, String>>) savedInstanceState.getSerializable("termlist");
		termvalues.addAll(savedInstanceState.getStringArrayList("termvalues"));
		termadapter.notifyDataSetChanged();
		salestype = (ArrayList<HashMap<String, String>>) savedInstanceState.getSerializable("salestype");
		payvalues.addAll(savedInstanceState.getStringArrayList("payvalues"));
		paymodeAdapter.notifyDataSetChanged();
		items = (ArrayList<HashMap<String, String>>) savedInstanceState.getSerializable("items");
		paymenttype = (ArrayList<HashMap<String, String>>) savedInstanceState
				.getSerializable("paymenttype");
		transnumber = savedInstanceState.getInt("transnumber");
		// Restoring catcount lets initialValue size arrayadapter exactly as it did after the
		// original load.
		catcount = savedInstanceState.getInt("catcount");
		city = (ArrayList<HashMap<String, String>>) savedInstanceState
				.getSerializable("city");
		citylist = savedInstanceState.getStringArrayList("citylist");
		custtypes = (ArrayList<HashMap<String, String>>) savedInstanceState
				.getSerializable("custtype");
		custtypelist = savedInstanceState.getStringArrayList("custtypelist");
		discountpercentage_customer = (ArrayList<HashMap<String, String>>) savedInstanceState
				.getSerializable("discountpercentage_customer");
		discountpercentage_items = (ArrayList<HashMap<String, String>>) savedInstanceState
				.getSerializable("discountpercentage_items");
		transno.setText(String.valueOf(transnumber));
		customername.setText(savedInstanceState.getString("custname"));
		customerid.setText(savedInstanceState.getString("custid"));
		
		// Strips are rebuilt only when items were restored; otherwise the area stays empty.
		if (items.size() > 0) {
			initialValue();
		}
		
	
	}
}
