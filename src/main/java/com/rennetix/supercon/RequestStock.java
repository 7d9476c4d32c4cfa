/*
 * Shows a screen listing the user's current stock items and lets them request extra quantities
 * from a warehouse. On creation, getcurStockDetails posts the user's unit to a service and fills
 * hashmap_reqstock, the warehouse lists and the stkflag status; arrangedata then builds one row
 * per item with a read-only description, a read-only current quantity and an editable request
 * field. Touching a request field records its row index in selected, and submit checks each of
 * those rows against its limit, gathers the valid ones in temp_hashmap_items and, once a warehouse
 * is chosen, runs updatestock to post the payload built by createjson. Results reach the UI either
 * through the handler's message codes or directly from a task's onPostExecute, and a successful
 * request shows a dialog whose button leaves the screen through revoke.
 */
package com.rennetix.supercon;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import mad.rr.encode.EncodeClass;
import mad.rr.forceclose.ExceptionHandler;

import rennetix.supercon.common.CommonL;

import mhd.rr.xmlparser.Common;
import mhd.rr.xmlparser.Deprycate;
import mhd.rr.xmlparser.XMLParser;

import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Both tasks and the dialogs share state through the fields below, and through the static Common
 * title, message and user-details map.
 */
@SuppressLint({ "HandlerLeak", "ClickableViewAccessibility" })
public class RequestStock extends Fragment implements OnClickListener {
	// Shows why no rows are listed; the handler sets it to one of three resource strings before
	// revealing nodatafound.
	TextView ndf;
	// tl receives the generated item rows; nodatafound is the panel shown in their place when
	// loading ends without data.
	TableLayout tl, nodatafound;
	// Row indexes whose request field got a touch ACTION_UP; submit examines only these rows.
	HashSet<Integer> selected;
	// Request fields indexed like hashmap_reqstock; each field's id is also set to its row index.
	EditText[] qty;
	Button submit;
	// Rows accepted by the last submit, cleared when it starts; createjson writes one request line
	// per entry.
	ArrayList<HashMap<String, String>> temp_hashmap_items;
	// Static and shared by both tasks: each onPreExecute shows it through progressbar and each
	// onPostExecute dismisses it.
	public static ProgressDialog progress;
	// Set in arrangedata from stkflag; when false, request fields are drawn red and submit rejects
	// any positive quantity.
	boolean canRequest = true;
	// Static warehouse list, one map per warehouse with UNIT and WHSE keys, cleared and refilled
	// on each load; warehouse_row indexes into it.
	public static ArrayList<Map<String, String>> hashmap_master_warehouse = new ArrayList<Map<String, String>>();
	// Labels in the form UNIT - WHSE, in the same order as hashmap_master_warehouse, shown by the
	// warehouse choice dialog.
	List<String> warehouse_list;
	boolean hashmap = false;
	// One map per inventory item with keys qty, desc, code, maxqty and requested_qty, plus user
	// once submit accepts the row; values are strings that are parsed as doubles and rounded
	// wherever they are used.
	ArrayList<HashMap<String, String>> hashmap_reqstock = new ArrayList<HashMap<String, String>>();
	// Row chosen in the warehouse dialog; starts at 0 and stays as the preselected item the next
	// time the dialog opens.
	int warehouse_row = 0;
	// The chosen warehouse map; while it is empty submit will not upload. The load fills it by
	// itself only when exactly one warehouse comes back.
	Map<String, String> warehouse_selected = new HashMap<String, String>();

	// Inflates the layout, wires both buttons and starts the stock load; rows are built later,
	// once the load has filled hashmap_reqstock.
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Makes ExceptionHandler the default handler for uncaught exceptions on threads that have
		// no handler of their own.
		Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(getActivity()));
		View v = inflater.inflate(R.layout.itemlist, container, false);
		// Keeps this fragment instance, and so its fields, across activity recreation such as a
		// rotation.
		setRetainInstance(true);
		MainActivity.flagthread = 0;
		MainActivity.falgthread_dash = 0;
		tl = (TableLayout) v.findViewById(R.id.table);
		nodatafound = (TableLayout) v.findViewById(R.id.nodata_tl);
		ndf = (TextView) v.findViewById(R.id.nodatafound);
		submit = (Button) v.findViewById(R.id.submit);
		Button cancel = (Button) v.findViewById(R.id.cancel);
		selected = new HashSet<Integer>();
		temp_hashmap_items = new ArrayList<HashMap<String, String>>();
		// A new dialog is made for each view and stored statically, replacing any earlier one.
		progress = new ProgressDialog(getActivity());
		TextView text = (TextView) v.findViewById(R.id.changabletext);
		ImageView image = (ImageView) v.findViewById(R.id.changableimage);
		text.setText(MainActivity.classtitle);
		image.setBackgroundResource(R.drawable.request);
		submit.setOnClickListener(this);
		cancel.setOnClickListener(this);
		getcurStockDetails r = new getcurStockDetails(getActivity());
		r.execute("");
		return v;
	}

	// Turns message codes into UI changes on the main thread: 1, 3 and 6 show the no-data panel
	// with a parse-failure, connection-issue or no-warehouse text, and 2 and 4 both open
	// alertMessage with whatever Common.title and Common.message hold at that moment.
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				nodatafound.setVisibility(View.GONE);
				arrangedata();
				break;
			case 1:
				ndf.setText(getResources().getString(R.string.ndf));
				nodatafound.setVisibility(View.VISIBLE);
				break;
			case 2:
				alertMessage();
				break;
			case 3:
				ndf.setText(getResources().getString(R.string.nipw));
				nodatafound.setVisibility(View.VISIBLE);
				break;
			case 4:
				alertMessage();
				break;
			case 6:
				ndf.setText(getResources().getString(R.string.no_warehouses));
				nodatafound.setVisibility(View.VISIBLE);
				break;
			}
		}
	};

	// Appends one row per item to tl: a horizontal layout holding the description (weight 0.6),
	// the current quantity and the request field (1.4 each), then a 2-pixel divider line.
	private void arrangedata() {
		qty = new EditText[hashmap_reqstock.size()];
		EditText[] user = new EditText[hashmap_reqstock.size()];
		EditText[] bran = new EditText[hashmap_reqstock.size()];
		// Heights are given in dp and scaled by Common.screendesity, so 40 becomes 80 pixels at a
		// density of 2.
		double height1 = (40 * Common.screendesity);
		double qtyheight = (35 * Common.screendesity);
		// canRequest ends up true only when stkflag is exactly "Y".
		canRequest = false;
		if (Common.hashmap_userdetails.get("stkflag").equals("Y"))
			canRequest = true;
		for (int i = 0; i < hashmap_reqstock.size(); i++) {
			LinearLayout ll = new LinearLayout(getActivity());
			ll.setOrientation(LinearLayout.HORIZONTAL);
			LinearLayout.LayoutParams lp;
			lp = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, (int) height1);
			lp.weight = 2;
			ll.setLayoutParams(lp);
			bran[i] = new EditText(getActivity());
			bran[i].setText(hashmap_reqstock.get(i).get("desc"), TextView.BufferType.SPANNABLE);
			bran[i].setTextDirection(View.TEXT_DIRECTION_LOCALE);
			LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, (int) height1, 0.6f);
			bran[i].setLayoutParams(lp1);
			bran[i].setGravity(Gravity.CENTER_VERTICAL);
			bran[i].setSingleLine(true);
			bran[i].setMovementMethod(new ScrollingMovementMethod());
			// A null key listener makes the field read-only while the scrolling movement method
			// still lets long descriptions scroll sideways.
			bran[i].setKeyListener(null);
			bran[i].setTextSize((float) 15);
			bran[i].setBackgroundColor(0x00000000);
			LinearLayout.LayoutParams lpQty = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, (int) qtyheight, 1.4f);
			// Quantities may come back with decimals, so "12.6" is shown as 13.
			int qtyValue = (int) Math.round(Double.parseDouble(hashmap_reqstock.get(i).get("qty")));
			user[i] = new EditText(getActivity());
			user[i].setText(String.valueOf(qtyValue), TextView.BufferType.SPANNABLE);
			user[i].setLayoutParams(lpQty);
			user[i].setId(i);
			user[i].setSingleLine(true);
			user[i].setTextSize(10);
			user[i].setTypeface(Typeface.DEFAULT_BOLD);
			user[i].setKeyListener(null);
			user[i].setBackgroundResource(R.drawable.redline);
			user[i].setTextDirection(View.TEXT_DIRECTION_LOCALE);
			user[i].setImeOptions(EditorInfo.IME_ACTION_DONE);
			qty[i] = new EditText(getActivity());
			qty[i].setText("", TextView.BufferType.SPANNABLE);
			qty[i].setLayoutParams(lpQty);
			qty[i].setId(i);
			qty[i].setTextSize(10);
			qty[i].setSingleLine(true);
			qty[i].setTypeface(Typeface.DEFAULT_BOLD);
			qty[i].setBackgroundResource(R.drawable.line);
			qty[i].setTextDirection(View.TEXT_DIRECTION_LOCALE);
			qtyValue = (int) Math.round(Double.parseDouble(hashmap_reqstock.get(i).get("qty")));
			int maxqty = (int) Math.round(Double.parseDouble(hashmap_reqstock.get(i).get("maxqty")));
			int requested_qty = (int) Math.round(Double.parseDouble(hashmap_reqstock.get(i).get("requested_qty")));
			// Red means the row has no room left: with maxqty 50, requested_qty 10 and qty 40, 40
			// >= 50 - 10, so it is red; with qty 30 there is room for 10, and the field is red
			// only when canRequest is false.
			if (qtyValue >= (maxqty - requested_qty)) {
				qty[i].setBackgroundResource(R.drawable.redline);
			} else {
				if (canRequest) {
					qty[i].setBackgroundResource(R.drawable.line);
				} else {
					qty[i].setBackgroundResource(R.drawable.redline);
				}
			}
			final int position = i;
			// For a full row, the ACTION_DOWN is consumed and a toast explains the limit, so the
			// field does not react to the touch; otherwise ACTION_UP marks the row as selected and
			// false lets the field handle the touch as usual.
			qty[i].setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					int qtyValue = (int) Math.round(Double.parseDouble(hashmap_reqstock.get(position).get("qty")));
					int maxqty = (int) Math.round(Double.parseDouble(hashmap_reqstock.get(position).get("maxqty")));
					int requested_qty = (int) Math.round(Double.parseDouble(hashmap_reqstock.get(position).get("requested_qty")));
					if (qtyValue >= (maxqty - requested_qty) && event.getAction() == MotionEvent.ACTION_DOWN) {
						maxqty = (int) Math.round(Double.parseDouble(hashmap_reqstock.get(position).get("maxqty")));
						requested_qty = (int) Math.round(Double.parseDouble(hashmap_reqstock.get(position).get("requested_qty")));
						qtyValue = (int) Math.round(Double.parseDouble(hashmap_reqstock.get(position).get("qty")));
						toast(maxqty, requested_qty, qtyValue);
						return true;
					}
					if (event.getAction() == MotionEvent.ACTION_UP) {
						selected.add(position);
					}
					return false;
				}
			});
			// Runs after each edit while canRequest is set and only recolors the field. For
			// example, with qty 30, maxqty 50, requested_qty 10 and 15 entered, the total of 45
			// exceeds the room of 40, so a toast shows that 10 are allowed and the field turns
			// red.
			qty[i].addTextChangedListener(new TextWatcher() {
				@Override
				public void afterTextChanged(Editable s) {
					if (s.toString().length() > 0) {
						if (canRequest) {
							int user = (int) Math.round(Double.parseDouble(s.toString()));
							int quantity = (int) Math.round(Double.parseDouble(hashmap_reqstock.get(position).get("qty")));
							int totQty = user + quantity;
							int maxqty = (int) Math.round(Double.parseDouble(hashmap_reqstock.get(position).get("maxqty")));
							int requested_qty = (int) Math.round(Double.parseDouble(hashmap_reqstock.get(position).get("requested_qty")));
							int maxQty = maxqty - requested_qty;
							if (totQty > maxQty) {
								maxqty = (int) Math.round(Double.parseDouble(hashmap_reqstock.get(position).get("maxqty")));
								requested_qty = (int) Math.round(Double.parseDouble(hashmap_reqstock.get(position).get("requested_qty")));
								quantity = (int) Math.round(Double.parseDouble(hashmap_reqstock.get(position).get("qty")));
								toast(maxqty, requested_qty, quantity);
								qty[position].setBackgroundResource(R.drawable.redline);
							} else {
								qty[position].setBackgroundResource(R.drawable.line);
							}
						}
					}
				}
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}
			});
			// the last edittext
			if (hashmap_reqstock.size() - 1 != i) {
				qty[i].setImeOptions(EditorInfo.IME_ACTION_DONE);
			} else {
				qty[i].setImeOptions(EditorInfo.IME_ACTION_DONE);
			}
			// The numeric keyboard accepts digits only, so the parses in the watcher and in submit
			// receive plain whole numbers.
			qty[i].setInputType(InputType.TYPE_CLASS_NUMBER);
			View view = new View(getActivity());
			LinearLayout.LayoutParams lp3 = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, 2);
			view.setLayoutParams(lp3);
			view.setBackgroundColor(Color.parseColor("#C4F9FE"));
			ll.addView(bran[i]);
			ll.addView(user[i]);
			ll.addView(qty[i]);
			tl.addView(ll);
			tl.addView(view);
		}
	}

	// Shows a long custom toast with the limit, the amount already requested and the allowed
	// remainder, maxqty - requested_qty - currentqty, e.g. 50 - 10 - 30 = 10; the remainder goes
	// negative when qty already exceeds the room.
	private void toast(int maxqty, int requested_qty, int currentqty) {
		Toast toast = new Toast(getActivity());
		toast.setDuration(Toast.LENGTH_LONG);
		LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.toast, null);
		TextView text = (TextView) layout.findViewById(R.id.toast);
		String mv = getResources().getString(R.string.max_qty) + String.valueOf(maxqty) + "\n\n";
		String rq = getResources().getString(R.string.requested_qty) + String.valueOf(requested_qty) + "\n";
		String nq = getResources().getString(R.string.allow_qty)
				+ String.valueOf((maxqty - requested_qty - currentqty));
		text.setText(getResources().getString(R.string.can_request_error) + "\n" + mv + rq + "\n" + nq);
		toast.setView(layout);
		toast.show();
	}

	// The spinner cannot be cancelled by the user, so it stays until a task's onPostExecute
	// dismisses it.
	public void progressbar() {
		progress.setTitle(getResources().getString(R.string.retrivedata));
		progress.setMessage(getResources().getString(R.string.pleasewait));
		progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progress.setIndeterminate(true);
		progress.setCancelable(false);
		progress.show();
	}

	// Replaces this fragment in frame_container and adds the change to the back stack. Users whose
	// bunit is TELE4 go to DashboardFragment with drawer item 1 checked; all others go to
	// ProductSale with item 2.
	protected void revoke() {
		if (Common.hashmap_userdetails.get("bunit").equals("TELE4")) {
			getActivity().getActionBar().setTitle("DASHBOARD");
			MainActivity.mDrawerList.setItemChecked(1, true);
			MainActivity.mTitle = "Dashboard";
			DashboardFragment fragment = new DashboardFragment();
			FragmentManager ft = getFragmentManager();
			FragmentTransaction fragmentTransaction = ft.beginTransaction();
			fragmentTransaction.replace(R.id.frame_container, fragment);
			fragmentTransaction.addToBackStack(null);
			fragmentTransaction.commit();
		} else {
			getActivity().getActionBar().setTitle("PRODUCTS SALE");
			MainActivity.mDrawerList.setItemChecked(2, true);
			MainActivity.mTitle = "PRODUCTS SALE";
			ProductSale fragment = new ProductSale();
			FragmentManager ft = getFragmentManager();
			FragmentTransaction fragmentTransaction = ft.beginTransaction();
			fragmentTransaction.replace(R.id.frame_container, fragment);
			fragmentTransaction.addToBackStack(null);
			fragmentTransaction.commit();
		}
	}

	// Builds {"flag":0,"data":{"Stock_Details":{header fields..., "StockList":[lines]}}}. The
	// header takes UNIT from warehouse_selected and the user's unit and id from Common; each line
	// takes WHSE from warehouse_selected, a line number counting from 1, the item code as both
	// item and barcode, and the quantity stored under user by submit.
	public JSONObject createjson() throws JSONException {
		JSONObject json = new JSONObject();
		JSONObject jres = new JSONObject();
		JSONObject jresArray = new JSONObject();
		json.put("flag", 0);
		jresArray.put("RQSTH_FROM_UNIT", warehouse_selected.get("UNIT"));
		jresArray.put("RQSTH_NO", 0);
		jresArray.put("RQSTH_CODE", Common.hashmap_userdetails.get("unit"));
		jresArray.put("RQSTH_WHSE", Common.hashmap_userdetails.get("unit"));
		jresArray.put("RQSTH_EMPLOYEE", Common.hashmap_userdetails.get("userid"));
		jresArray.put("RQSTH_SV_EMPLOYEE", Common.hashmap_userdetails.get("userid"));
		jresArray.put("RQSTH_FROM_DISPATCH", "");
		jresArray.put("RQSTH_GEN_SESSION", "");
		jresArray.put("RQSTH_CRE_BY", Common.hashmap_userdetails.get("userid"));
		jresArray.put("RQSTH_NOTES", "");
		jresArray.put("RQSTH_BUS_UNIT", Common.hashmap_userdetails.get("sunit"));
		// Joins the account and device details from CommonL with " * ".
		jresArray.put("DEVICE_INFO", CommonL.getAccounts(getActivity()) + " * " + CommonL.deviceinformation(getActivity()));
		// json array
		JSONObject[] stockdetailsjsonobj = new JSONObject[selected.size()];
		JSONArray json_array = new JSONArray();
		for (int i = 0; i < temp_hashmap_items.size(); i++) {
			stockdetailsjsonobj[i] = new JSONObject();
			stockdetailsjsonobj[i].put("RQSTL_WHSE_FROM", warehouse_selected.get("WHSE"));
			stockdetailsjsonobj[i].put("RQSTL_NO", 0);
			stockdetailsjsonobj[i].put("RQSTL_LN", i + 1);
			stockdetailsjsonobj[i].put("RQSTL_ITEM", temp_hashmap_items.get(i).get("code"));
			stockdetailsjsonobj[i].put("RQSTL_ITEM_REV", "0");
			stockdetailsjsonobj[i].put("RQSTL_BARCODE", temp_hashmap_items.get(i).get("code"));
			stockdetailsjsonobj[i].put("RQSTL_WHSE", Common.hashmap_userdetails.get("unit"));
			// Relies on submit having stored a whole-number string under user for every row in
			// temp_hashmap_items.
			stockdetailsjsonobj[i].put("RQSTL_QTY", Integer.parseInt(temp_hashmap_items.get(i).get("user")));
			stockdetailsjsonobj[i].put("RQSTL_TOT_ISSUE", 0);
			stockdetailsjsonobj[i].put("RQSTL_CRE_BY", Common.hashmap_userdetails.get("userid"));
			stockdetailsjsonobj[i].put("RQSTL_NOTES", "");
			json_array.put(stockdetailsjsonobj[i]);
		}
		jresArray.put("StockList", json_array);
		jres.put("Stock_Details", jresArray);
		json.put("data", jres);
		return json;
	}

	/**
	 * method :alert message
	 */
	public void alertMessage() {
		// Shows a dialog built from Common.title and Common.message; its button dismisses the
		// dialog and calls revoke when the title is "revoke", which updatestock sets after a
		// successful upload.
		try {
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
			alertDialogBuilder.setTitle(Common.title);
			alertDialogBuilder.setMessage(Common.message);
			alertDialogBuilder.setCancelable(true);
			alertDialogBuilder.setPositiveButton(getResources().getString(R.string.done), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.dismiss();
					if (Common.title == "revoke") {
						revoke();
					}
				}
			});
			AlertDialog alertDialog = alertDialogBuilder.create();
			alertDialog.show();
			// The message view can only be found after show() has built the dialog; any exception
			// here is printed and the restyling is skipped.
			TextView messageText = (TextView) alertDialog.findViewById(android.R.id.message);
			messageText.setTextSize(15);
			messageText.setTypeface(null, Typeface.BOLD_ITALIC);
		} catch (Exception e) {
			System.out.println(e);
		}
	}

	// Cancel leaves the screen through revoke. Submit is disabled at once so it cannot be sent
	// twice, and every path through submit, or through updatestock's onPostExecute, turns it back
	// on.
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.cancel:
				revoke();
				break;
			case R.id.submit:
				submit.setEnabled(false);
				submit();
				break;
		}
	}

	// For example, with qty 30, maxqty 50 and requested_qty 10, entering 8 gives 38 <= 40 and the
	// row is accepted, while entering 15 gives 45 and the row gets the tq error with 40. Empty or
	// zero entries are skipped silently, and if no row is accepted count stays 0 and nothing is
	// sent.
	private void submit() {
		temp_hashmap_items.clear();
		if (selected.size() > 0) {
			// for non empty items
			int count = 0;
			// HashSet order is unspecified, so rows are checked, and request lines numbered, in
			// that order rather than in screen order.
			for (Integer k : selected) {
				if (qty[k].getText().toString().length() > 0) {
					if (Integer.parseInt(qty[k].getText().toString()) > 0) {
						String quantity = qty[k].getText().toString();
						if (quantity.length() == 0) {
							quantity = "0";
						}
						int qt = (int) Math.round(Double.parseDouble(quantity));
						int totQty = (int) Math.round(Double.parseDouble(hashmap_reqstock.get(k).get("qty"))) + qt;
						int maxqty = (int) Math.round(Double.parseDouble(hashmap_reqstock.get(k).get("maxqty")));
						int requested_qty = (int) Math.round(Double.parseDouble(hashmap_reqstock.get(k).get("requested_qty")));
						int maxQty = maxqty - requested_qty;
						if (totQty <= maxQty) {
							if (canRequest) {
								HashMap<String, String> hashmap = new HashMap<String, String>();
								hashmap.put("user", String.valueOf(qt));
								// The quantity is written into the shared row map, and that same
								// map object is added to temp_hashmap_items for createjson.
								hashmap_reqstock.get(k).put("user", String.valueOf(qt));
								temp_hashmap_items.add(hashmap_reqstock.get(k));
								count = 1;
							} else {
								submit.setEnabled(true);
								qty[k].setError(getResources().getString(R.string.tq) + " " + maxQty);
								qty[k].requestFocus();
								qty[k].setBackgroundResource(R.drawable.redline);
								count = 0;
								// The first rejected row stops the loop and resets count, so rows
								// accepted before it are not sent either.
								break;
							}
						} else {
							submit.setEnabled(true);
							qty[k].setError(getResources().getString(R.string.tq) + " " + maxQty);
							qty[k].requestFocus();
							qty[k].setBackgroundResource(R.drawable.redline);
							count = 0;
							break;
						}
					}
				}
			}
			if (count != 0) {
				// Without a chosen warehouse the user is prompted to pick one; picking does not
				// upload, so submit must be pressed again.
				if (warehouse_selected.isEmpty()) {
					submit.setEnabled(true);
					Toast.makeText(getActivity(), getResources().getString(R.string.warehouse), Toast.LENGTH_LONG).show();
					alertMessageWarehouse(getResources().getString(R.string.warehouse), "");
				} else {
					if (count != 0) {
						new updatestock(getActivity()).execute("");
					}
				}
			} else {
				submit.setEnabled(true);
			}
		} else {
			// No row was touched, so an alert with the eupload title and peaoi message is shown
			// instead.
			submit.setEnabled(true);
			Common.title = getResources().getString(R.string.eupload);
			Common.message = getResources().getString(R.string.peaoi);
			alertMessage();
		}
	}

	// Posts the createjson payload with an auth key and reports the outcome through Common.title
	// and Common.message plus a handler code.
	private class updatestock extends AsyncTask<String, Integer, String> {
		public updatestock(Context appcontext) {
			super();
		}
		@Override
		protected void onPreExecute() {
			progressbar();
			super.onPreExecute();
		}
		@Override
		protected void onCancelled() {
			super.onCancelled();
		}
		protected String doInBackground(String... arg0) {
			String weburl = Deprycate.function("ReqStock");
			XMLParser parser;
			String xml;
			JSONObject json = null;
			StringEntity se = null;
			try {
				json = createjson();
				se = new StringEntity(json.toString());
			} catch (Exception e) {
				// A failed payload build returns null; onPostExecute then sends no message and
				// only dismisses the spinner and re-enables submit.
				return null;
			}
			parser = new XMLParser();
			// The key is computed by EncodeClass.hmac from the URL and the user's clientid and
			// apikey.
			String authkey = EncodeClass.hmac(weburl, Common.hashmap_userdetails.get("clientid"), Common.hashmap_userdetails.get("apikey"));
			xml = parser.getXmlFromUrl(weburl, se, authkey);
			// The parser reports transport failures through these fixed strings, and each of them
			// becomes Error.
			if (xml == null)
				return "Error";
			else if (xml.equals("TimeOut"))
				return "Error";
			else if (xml.equals("NoInternet"))
				return "Error";
			else if (xml.equals("ServerError"))
				return "Error";
			else if (xml.equals("common"))
				return "Error";
			else {
				try {
					JSONObject obj = new JSONObject(xml);
					// error_code must be a JSON integer; any other type throws, and the catch
					// reports it as Error with the exception text.
					int errcode = (Integer) obj.get("error_code");
					if (errcode == 0) {
						Common.title = "";
						Common.message = getResources().getString(R.string.ris);
						return "success";
					} else {
						Common.title = getResources().getString(R.string.risf);
						Common.message = (String) obj.get("data");
						return "Error";
					}
				} catch (Exception e) {
					System.out.println(e);
					Common.title = "Error Fetch Data...";
					Common.message = e.toString();
					return "Error";
				}
			}
		}
		/**
		 * Runs on the main thread; success sets the title to "revoke", so the dialog's button
		 * leaves the screen.
		 */
		protected void onPostExecute(String result) {
			if (result != null) {
				if (result.equals("Error")) {
					handler.sendEmptyMessage(4);
				} else if (result.equals("success")) {
					Common.title = "revoke";
					handler.sendEmptyMessage(2);
				}
			}
			if (RequestStock.progress != null) {
				RequestStock.progress.dismiss();
			}
			submit.setEnabled(true);
			super.onPostExecute(result);
		}
	}

	// Loads the user's stock, status flag and warehouses in the background and builds the rows on
	// success.
	private class getcurStockDetails extends AsyncTask<String, Integer, String> {
		public getcurStockDetails(Context appcontext) {
			super();
		}
		@Override
		protected void onPreExecute() {
			progressbar();
			super.onPreExecute();
		}
		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
		}
		@Override
		protected String doInBackground(String... urls) {
			String weburl = Deprycate.function("CurStock");
			XMLParser parser;
			String xml;
			// Request body: {"flag":1,"data":{"atg_unit","user_id","bus_unit"}}, sent with an
			// empty auth key.
			JSONObject json = new JSONObject();
			JSONObject jres = new JSONObject();
			StringEntity se = null;
			try {
				json.put("flag", 1);
				jres.put("atg_unit", Common.hashmap_userdetails.get("unit"));
				jres.put("user_id", Common.hashmap_userdetails.get("userid"));
				jres.put("bus_unit", Common.hashmap_userdetails.get("sunit"));
				json.put("data", jres);
				se = new StringEntity(json.toString());
			} catch (Exception e) {
			}
			parser = new XMLParser();
			xml = parser.getXmlFromUrl(weburl, se, "");
			// Transport failures become "issue", which onPostExecute turns into handler code 3.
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
			} else {
				try {
					json = new JSONObject(xml);
					// the error code is not checked, but a non-integer one fails here
					((Integer) json.get("error_code")).intValue();
					json = json.getJSONObject("data");
					// Individual user stock details
					JSONArray json_array = json.getJSONArray("Inventory");
					// An empty Inventory skips all parsing yet still returns sucess, so
					// hashmap_reqstock keeps whatever it held before.
					if (json_array.length() > 0) {
						hashmap_reqstock.clear();
						for (int i = 0; i < json_array.length(); i++) {
							HashMap<String, String> hashmap = new HashMap<String, String>();
							JSONObject json_obj = json_array.getJSONObject(i);
							hashmap.put("qty", json_obj.getString("STOCK_QTY"));
							hashmap.put("desc", json_obj.getString("ITEM_DESC"));
							hashmap.put("code", json_obj.getString("INV_ITEM"));
							hashmap.put("maxqty", json_obj.getString("MAX_QTY"));
							hashmap.put("requested_qty", "0");
							// isNull is also true when the key is missing, so absent or null
							// REQUESTED_QTY leaves the default "0".
							if (!json_obj.isNull("REQUESTED_QTY")) {
								hashmap.put("requested_qty", json_obj.getString("REQUESTED_QTY"));
							}
							hashmap_reqstock.add(hashmap);
						}
						// Status
						JSONArray statusArray = json.getJSONArray("Status");
						if (statusArray.length() > 0) {
							for (int i = 0; i < statusArray.length(); i++) {
								JSONObject json_obj = statusArray.getJSONObject(i);
								// Each Status entry overwrites stkflag, so the last entry decides
								// it.
								Common.hashmap_userdetails.put("stkflag", json_obj.getString("STATUS"));
							}
						}
						JSONArray warehouse_array = json.getJSONArray("MPOS_Units");
						hashmap_master_warehouse.clear();
						warehouse_list = new ArrayList<String>();
						if (warehouse_array.length() > 0) {
							for (int i = 0; i < warehouse_array.length(); i++) {
								HashMap<String, String> hashmap = new HashMap<String, String>();
								JSONObject json_obj = warehouse_array.getJSONObject(i);
								hashmap.put("UNIT", json_obj.getString("UNIT"));
								hashmap.put("WHSE", json_obj.getString("WHSE"));
								hashmap_master_warehouse.add(hashmap);
							}
							for (int i = 0; i < hashmap_master_warehouse.size(); i++) {
								warehouse_list.add(hashmap_master_warehouse.get(i).get("UNIT") + " - "
										+ hashmap_master_warehouse.get(i).get("WHSE"));
							}
							// With more than one warehouse, none is chosen until the user picks
							// one at submit time.
							warehouse_selected = new HashMap<String, String>();
							if (warehouse_list.size() == 1) {
								warehouse_selected = hashmap_master_warehouse.get(0);
							}
						} else {
							// Returns the no_warehouses text itself; onPostExecute compares
							// against the same resource string to send code 6. Any missing key or
							// type mismatch above throws instead and becomes Error, which is code
							// 1.
							return getResources().getString(R.string.no_warehouses);
						}
					}
					return "sucess";
				} catch (Exception e) {
					return "Error";
				}
			}
		}
		/**
		 * The "sucess" spelling must match the string returned by doInBackground; this path builds
		 * the rows directly, because onPostExecute already runs on the main thread.
		 */
		protected void onPostExecute(String result) {
			if (result.equals("Error")) {
				handler.sendEmptyMessage(1);
			} else if (result.equals(getResources().getString(R.string.no_warehouses))) {
				handler.sendEmptyMessage(6);
			} else if (result.equals("issue")) {
				handler.sendEmptyMessage(3);
			} else if (result.equals("sucess")) {
				nodatafound.setVisibility(View.GONE);
				arrangedata();
			}
			if (RequestStock.progress != null) {
				RequestStock.progress.dismiss();
			}
			super.onPostExecute(result);
		}
	}

	// Tapping a choice only moves warehouse_row; the submit button copies that row's map into
	// warehouse_selected, and cancel leaves the previous choice unchanged.
	public void alertMessageWarehouse(String title, String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(title);
		builder.setSingleChoiceItems(warehouse_list.toArray(new CharSequence[warehouse_list.size()]), warehouse_row, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialogInterface, int count) {
						warehouse_row = count;
					}
				});
		builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
			}
		});
		builder.setPositiveButton(getResources().getString(R.string.submit), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				warehouse_selected = hashmap_master_warehouse.get(warehouse_row);
				dialog.dismiss();
			}
		});
		builder.show();
	}
}
