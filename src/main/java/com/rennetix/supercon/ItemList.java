/*
 * Runs a two-stage item entry screen for one job and submits it to a server. Stage one lists the
 * rows of the shared static hashmap_items_one, each with a read-only qty and limit and an editable
 * quantity field. Stage two rebuilds the table from hashmap_items_two, where each row gets a value
 * picked in SDSAuto. Submit runs validate_one, then validate_two, then updateflagfunction. That
 * leads to getLatLong (reverse geocoding) and then updatestatus, which posts createjson's payload
 * and hands the outcome to the handler. Rows, messages and the job position are shared through
 * static fields of Common and CustmerDetails, and findvalueposition must set
 * CustmerDetails.position before createjson reads it.
 */
package com.rennetix.supercon;

import static mhd.rr.xmlparser.Common.finish;
import static mhd.rr.xmlparser.Common.hashmap_items_one;
import static mhd.rr.xmlparser.Common.hashmap_items_two;
import static mhd.rr.xmlparser.Common.hashmap_joblist;
import static mhd.rr.xmlparser.Common.hashmap_userdetails;
import static mhd.rr.xmlparser.Common.issusesReason;
import static mhd.rr.xmlparser.Common.message;
import static mhd.rr.xmlparser.Common.screendesity;
import static mhd.rr.xmlparser.Common.sdsvalue;
import static mhd.rr.xmlparser.Common.title;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

import mad.rr.encode.EncodeClass;
import mad.rr.forceclose.ExceptionHandler;

import rennetix.supercon.common.CommonL;
import rennetix.supercon.dbhelper.DBHelper;
import rennetix.supercon.service.FORIMAGES;

import mhd.rr.xmlparser.Deprycate;
import mhd.rr.xmlparser.XMLParser;

import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own click listener for submit, skip and cancel. Which stage is active is
 * tracked by redirectvalidate for submit and by ceckskip for skip.
 */
@SuppressLint({ "HandlerLeak", "Wakelock", "ClickableViewAccessibility" })
public class ItemList extends Activity implements View.OnClickListener {

	/** LAYOUT RELATED */
	LinearLayout header;
	// Rows are added straight into this table. arrangedata_two empties it before it adds the
	// stage-two rows.
	TableLayout tl;
	// Each array slot matches the row at the same index in its static item list, and each view's
	// id is set to that index.
	EditText qty_one[], qty_two[];
	TextView emp_two[];
	Button sdl[];

	// Both lists are cleared and refilled by the validate methods with the accepted rows only.
	// createjson sends them one after the other.
	ArrayList<HashMap<String, String>> temp_hashmap_items_one = new ArrayList<HashMap<String, String>>();
	ArrayList<HashMap<String, String>> temp_hashmap_items_two = new ArrayList<HashMap<String, String>>();

	ProgressDialog progress;
	Button submit, skip;
	
	/** VALUE RELATED */
	static String transno = "", acttype = "";
	// Remembers which stage-two row opened SDSAuto, so onActivityResult knows which row to update.
	int selectedbtn = 0;
	// 0 makes submit run validate_one and 1 makes it run validate_two. It becomes 1 once stage two
	// is built by a validate or by skip.
	int redirectvalidate = 0;
	// Filled in updateflagfunction from CommonL.getLocation. They are then read by getLatLong on
	// its background thread and by createjson.
	double latitude, longitude;
	
	/** STRING RELATED */
	String techarea;
	String language = "";
	
	/** HASHSET RELATED */
	HashSet<Integer> selected_one, selected_two;

	/** BOOLEAN RELATED*/
	boolean ceckskip = false;
	
	/** THREAD RELATED */
	Thread thread_progress;

	/** ON CREATE */
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// Any exception during setup, including missing extras or a bad number in an item row, is
		// shown through alertMessage with the title "Error Class".
		try {
			super.onCreate(savedInstanceState);
			Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(
					ItemList.this));
			// onSaveInstanceState always adds a key, so a restored bundle is non-null here and the
			// restored instance finishes itself.
			if (savedInstanceState != null) {
				ItemList.this.finish();
			}
			setContentView(R.layout.itemlist);

			// The intent must carry extras. A null bundle makes the next line throw, which the
			// catch below turns into an alert.
			Bundle b1 = getIntent().getExtras();
			transno = b1.getString("transno");
			acttype = b1.getString("acttype");
			language = Locale.getDefault().getDisplayLanguage();
			selected_one = new HashSet<Integer>();
			selected_two = new HashSet<Integer>();
			tl = (TableLayout) findViewById(R.id.table);
			header = (LinearLayout) findViewById(R.id.header);
			submit = (Button) findViewById(R.id.submit);
			skip = (Button) findViewById(R.id.skip);
			Button cancel = (Button) findViewById(R.id.cancel);

			// On stage one, skip is shown only to users whose type is "T".
			if (hashmap_userdetails.get("type").equals("T")) {
				skip.setVisibility(View.VISIBLE);
			}

			ImageView changableImage = (ImageView) findViewById(R.id.changableimage);
			TextView changableText = (TextView) findViewById(R.id.changabletext);
			progress = new ProgressDialog(this);
			changableText.setText(getResources().getString(R.string.itemlist));
			changableImage.setBackgroundResource(R.drawable.itemlist);
			selected_one.clear();
			submit.setOnClickListener(this);
			cancel.setOnClickListener(this);
			skip.setOnClickListener(this);
			// Builds the stage-one rows before the CustmerDetails progress dialog is closed below.
			arrangedata_one();
			ceckskip =false;
			// The progress dialog and thread held as statics by CustmerDetails are closed only on
			// a fresh start, not on a restore.
			if (savedInstanceState == null) {
				CustmerDetails.progress.dismiss();
				CustmerDetails.thread_progress.interrupt();
			}
		} catch (Exception e) {
			System.out.println(e);
			title = "Error Class";
			message = e.toString();
			alertMessage();
		}

	}

	
	
	/** ARRANGE DATA WITH LAYOUT */ 
	private void arrangedata_one() {
		// The header is shown for stage one only. arrangedata_two hides it.
		header.setVisibility(View.VISIBLE);
		// The description, qty and limit fields are kept only in local arrays. Only the editable
		// qty_one fields are stored, because validation reads them later.
		EditText description[] = new EditText[hashmap_items_one.size()], limit[] = new EditText[hashmap_items_one
				.size()], qty[] = new EditText[hashmap_items_one.size()];
		qty_one = new EditText[hashmap_items_one.size()];

		// Each row is a horizontal layout holding the description plus a nested layout with qty,
		// limit and the entry field, followed by a divider view.
		for (int r = 0; r < hashmap_items_one.size(); r++) {

			LinearLayout tb1 = new LinearLayout(this);
			tb1.setOrientation(LinearLayout.HORIZONTAL);
			LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);

			layoutParams1.weight = 2;
			tb1.setLayoutParams(layoutParams1);
			description[r] = new EditText(this);
			description[r].setText(hashmap_items_one.get(r).get("description"),
					TextView.BufferType.SPANNABLE);
			description[r].setTextDirection(View.TEXT_DIRECTION_LOCALE);
			description[r].setLayoutParams(new LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 0.9f));
			description[r].setGravity(Gravity.CENTER_VERTICAL);
			description[r].setSingleLine(true);
			description[r]
					.setMovementMethod(new ScrollingMovementMethod());
			description[r].setKeyListener(null);
			description[r].setTextSize(15);
			description[r].setBackgroundColor(Color.TRANSPARENT);

			LinearLayout tb2 = new LinearLayout(this);
			tb2.setOrientation(LinearLayout.HORIZONTAL);
			tb2.setLayoutParams(new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1.1f));

			// qty and limit come in as decimal strings and are rounded for display. For example,
			// "2.6" gives 3. A value that does not parse throws back into onCreate's catch.
			int qtyvalue = (int) Math.round(Double.parseDouble(hashmap_items_one.get(r).get("qty")));
			int limitvalue = (int) Math.round(Double.parseDouble(hashmap_items_one.get(r).get("limit")));
			qty[r] = new EditText(this);
			qty[r].setText(String.valueOf(qtyvalue),
					TextView.BufferType.SPANNABLE);
			layoutParams1 = new LinearLayout.LayoutParams(
					0, LayoutParams.WRAP_CONTENT, 0.2f);
			qty[r].setLayoutParams(layoutParams1);
			// The qty, limit and entry fields of a row all share the id r.
			qty[r].setId(r);
			qty[r].setSingleLine(true);
			qty[r].setTextSize(10);
			qty[r].setTypeface(Typeface.DEFAULT_BOLD);
			qty[r].setBackgroundResource(R.drawable.redline);
			qty[r].setTextDirection(View.TEXT_DIRECTION_LOCALE);
			// qty and limit are display-only: they can neither be focused nor clicked.
			qty[r].setFocusable(false);
			qty[r].setClickable(false);

			limit[r] = new EditText(this);
			limit[r].setText(String.valueOf(limitvalue),
					TextView.BufferType.SPANNABLE);
			layoutParams1 = new LinearLayout.LayoutParams(
					0, LayoutParams.WRAP_CONTENT, 0.2f);
			limit[r].setLayoutParams(layoutParams1);
			limit[r].setId(r);
			limit[r].setSingleLine(true);
			limit[r].setTextSize(10);
			limit[r].setTypeface(Typeface.DEFAULT_BOLD);
			limit[r].setBackgroundResource(R.drawable.line);
			limit[r].setTextDirection(View.TEXT_DIRECTION_LOCALE);
			limit[r].setFocusable(false);
			limit[r].setClickable(false);

			qty_one[r] = new EditText(this);
			qty_one[r].setText("");
			layoutParams1 = new LinearLayout.LayoutParams(
					0, LayoutParams.WRAP_CONTENT, 0.5f);
			qty_one[r].setLayoutParams(layoutParams1);
			qty_one[r].setId(r);
			qty_one[r].setTextDirection(View.TEXT_DIRECTION_LOCALE);
			// The match is on the exact text "0.0". Such rows are tinted and their entry field is
			// locked, while text like "0" does not trigger this.
			if(hashmap_items_one.get(r).get("qty").equals("0.0")){
				qty_one[r].setFocusable(false);
				qty_one[r].setClickable(false);
				tb1.setBackgroundColor(Color.parseColor("#90DBF0"));
			}
			// Captured so the listeners below can address this row's field and index.
			final int position = r;
			// Touching a field records its row in selected_one, and only recorded rows are
			// validated later. Returning false lets the EditText still take focus and open the
			// keyboard.
			qty_one[r].setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_UP) {
						selected_one.add(position);
					}
					return false;
				}
			});
			// Pressing next or done also records the row and hides the keyboard. Returning false
			// keeps the default editor action.
			qty_one[r].setOnEditorActionListener(new TextView.OnEditorActionListener() {
						@Override
						public boolean onEditorAction(TextView v,
								int actionId, KeyEvent event) {
							if (actionId == EditorInfo.IME_ACTION_NEXT
									|| actionId == EditorInfo.IME_ACTION_DONE) {
								selected_one.add(position);
								InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
								imm.hideSoftInputFromWindow(qty_one[position].getWindowToken(), 0);
							}
							return false;
						}
					});

			// Checks each edit live. Empty text counts as 0, and a value above qty is flagged with
			// qty, else one above limit is flagged with limit. With qty 5 and limit 3, typing 4
			// shows the error with 3 and typing 6 shows it with 5.
			qty_one[r].addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
					String qty = qty_one[position].getText().toString();
					int sdlnum = (int) Math.round(Double.parseDouble(hashmap_items_one.get(position).get("limit")));
					qty = qty.length() == 0 ? "0" : qty;
					int num = (int) Math.round(Double.parseDouble(qty));
					int hashnum = (int) Math.round(Double.parseDouble(hashmap_items_one.get(position).get("qty")));
					if (num <= hashnum) {
						if (num > sdlnum) {
							qty_one[position].setError(getResources().getString(R.string.tq)+" "+sdlnum);
						}
					} else {
						qty_one[position].
						 setError(getResources().getString(R.string.tq)+" "+hashnum);
					}
				}
				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after){
					}
				@Override
				public void afterTextChanged(Editable s){
					}
			});
			// Both branches set DONE, so every row's keyboard shows done, which the listener above
			// treats like next.
			if (hashmap_items_one.size() - 1 != r) {
				qty_one[r].setImeOptions(EditorInfo.IME_ACTION_DONE);
			} else {
				qty_one[r].setImeOptions(EditorInfo.IME_ACTION_DONE);
			}
			// Number input gives digits only, which the Integer.parseInt in validate_one relies
			// on.
			qty_one[r].setInputType(InputType.TYPE_CLASS_NUMBER
					| InputType.TYPE_NUMBER_VARIATION_NORMAL);

			// A thin divider line is added under each row.
			View fdsa = new View(getApplicationContext());
			LinearLayout.LayoutParams viewparms = new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, 2);
			fdsa.setLayoutParams(viewparms);
			fdsa.setBackgroundColor(Color.parseColor("#C4F9FE"));

			tb1.addView(description[r]);
			tb2.addView(qty[r]);
			tb2.addView(limit[r]);
			tb2.addView(qty_one[r]);
			tb1.addView(tb2);
			tl.addView(tb1);
			tl.addView(fdsa);
		}
	}

	
	
	/** ARRANGE DATA WITH LAYOUT */ 
	protected void arrangedata_two() {
		// From now on skip opens SkipAlert instead of switching stages.
		ceckskip = true;
		// On stage two, skip is shown for type "T" users and hidden for everyone else.
		if (hashmap_userdetails.get("type").equals("T")) {
			skip.setVisibility(View.VISIBLE);
		} else {
			skip.setVisibility(View.GONE);
		}
		header.setVisibility(View.GONE);
		// This drops the stage-one rows from the screen. qty_one still holds its fields.
		tl.removeAllViews();
		qty_two = new EditText[hashmap_items_two.size()];
		sdl = new Button[hashmap_items_two.size()];
		emp_two = new TextView[hashmap_items_two.size()];
		EditText description[] = new EditText[hashmap_items_two.size()];

		// Sizes scale with screendesity. At 2.0 the row is 80 px high, the fields are 70 px high
		// and the top margin is 5 px.
		double ww = 40 * screendesity;
		double hh = 35 * screendesity;
		double mm = 2.5 * screendesity;
		for (int r = 0; r < hashmap_items_two.size(); r++) {

			LinearLayout tb1 = new LinearLayout(this);
			tb1.setOrientation(LinearLayout.HORIZONTAL);
			LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, (int) ww);

			layoutParams1.weight = 2;
			tb1.setLayoutParams(layoutParams1);

			description[r] = new EditText(this);
			description[r].setText(hashmap_items_two.get(r).get("description"),
					TextView.BufferType.SPANNABLE);
			description[r].setTextDirection(View.TEXT_DIRECTION_LOCALE);

			description[r].setLayoutParams(new LayoutParams(
					LayoutParams.MATCH_PARENT, (int) hh, 0.7f));
			description[r].setGravity(Gravity.CENTER_VERTICAL);
			description[r].setSingleLine(true);
			description[r]
					.setMovementMethod(new ScrollingMovementMethod());
			description[r].setKeyListener(null);
			description[r].setTextSize(15);
			description[r].setBackgroundColor(Color.TRANSPARENT);

			// One LayoutParams object is shared by the qty field, the value holder and the button
			// of a row.
			layoutParams1 = new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, (int) hh, 1.3f);
			layoutParams1.setMargins(1, (int) mm, 1, 0);
			qty_two[r] = new EditText(this);
			qty_two[r].setLayoutParams(layoutParams1);
			qty_two[r].setId(r);
			qty_two[r].setSingleLine(true);
			qty_two[r].setTextSize(10);
			qty_two[r].setTypeface(Typeface.DEFAULT_BOLD);
			qty_two[r].setBackgroundResource(R.drawable.line);
			// The quantity starts at "0" and cannot be typed into. Only onActivityResult changes
			// it, to "1" or "0".
			qty_two[r].setText("0");
			qty_two[r].setFocusable(false);
			qty_two[r].setFocusableInTouchMode(false);
			qty_two[r].setClickable(false);
			qty_two[r].setImeOptions(EditorInfo.IME_ACTION_DONE);
			// emp_two is never added to the layout. It only holds the value picked in SDSAuto,
			// which validate_two reads.
			emp_two[r] = new TextView(this);
			emp_two[r].setLayoutParams(layoutParams1);
			emp_two[r].setId(r);
			emp_two[r].setSingleLine(true);
			emp_two[r].setTextSize(10);
			emp_two[r].setTypeface(Typeface.DEFAULT_BOLD);
			emp_two[r].setBackgroundResource(R.drawable.line);
			emp_two[r].setText("");
			sdl[r] = new Button(this);
			sdl[r].setText(getResources().getString(R.string.sdl),
					TextView.BufferType.SPANNABLE);
			sdl[r].setLayoutParams(layoutParams1);
			sdl[r].setId(r);
			sdl[r].setTextSize(10);
			sdl[r].setSingleLine(true);
			sdl[r].setTypeface(Typeface.DEFAULT_BOLD);
			sdl[r].setBackgroundResource(R.drawable.line);

			final int i2 = r;
			// Records the row and remembers it in selectedbtn. It clears the shared sdsvalue so
			// that a pick returning nothing resets the row, then opens SDSAuto with request code
			// 999.
			sdl[r].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					selected_two.add(i2);
					selectedbtn = i2;
					sdsvalue = "";
					Intent ik = new Intent(ItemList.this, SDSAuto.class);
					ik.putExtra("filter", "ItemList");
					startActivityForResult(ik, 999);
				}
			});
			// As on stage one, touching or confirming a quantity field records its row in
			// selected_two.
			qty_two[r].setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_UP) {
						selected_two.add(i2);
					}
					return false;
				}
			});
			qty_two[r].setOnEditorActionListener(new TextView.OnEditorActionListener() {
						@Override
						public boolean onEditorAction(TextView v,
								int actionId, KeyEvent event) {
							if (actionId == EditorInfo.IME_ACTION_NEXT
									|| actionId == EditorInfo.IME_ACTION_DONE) {
								selected_two.add(i2);
								InputMethodManager imm = (InputMethodManager) getApplicationContext()
										.getSystemService(
												Context.INPUT_METHOD_SERVICE);
								imm.hideSoftInputFromWindow(
										qty_two[i2].getWindowToken(), 0);
							}
							return false;
						}
					});

			qty_two[r].setImeOptions(EditorInfo.IME_ACTION_DONE);
			qty_two[r].setInputType(InputType.TYPE_CLASS_NUMBER
					| InputType.TYPE_NUMBER_VARIATION_NORMAL);
			// Rows whose qty text is exactly "0.0" are tinted, and their button is disabled so no
			// value can be picked.
			if(hashmap_items_two.get(r).get("qty").equals("0.0")){
				qty_two[r].setFocusable(false);
				qty_two[r].setClickable(false);
				tb1.setBackgroundColor(Color.parseColor("#90DBF0"));
				sdl[r].setEnabled(false);
			}
			View fdsa = new View(this);
			LinearLayout.LayoutParams viewparms = new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, 2);
			fdsa.setLayoutParams(viewparms);
			fdsa.setBackgroundColor(Color.parseColor("#C4F9FE"));

			tb1.addView(description[r]);
			tb1.addView(qty_two[r]);
			tb1.addView(sdl[r]);
			tl.addView(tb1);
			tl.addView(fdsa);
		}
	}

	
	
	/** VALIDATION FOR TWO LISTVIEW */
	protected boolean validateqty(int i2, int valueindicate) {
		String qty000 = "";
		if (valueindicate == 0) {
			qty000 = qty_one[i2].getText().toString();
		} else {
			qty000 = qty_two[i2].getText().toString();
		}
		qty000 = qty000.length() == 0 ? "0" : qty000;
		int num00 = (int) Math.round(Double.parseDouble(qty000));
		int num = 0, sdlnum = 0;
		if (valueindicate == 0) {
			num = (int) Math.round(Double.parseDouble(hashmap_items_one.get(i2).get("qty")));
			sdlnum = (int) Math.round(Double.parseDouble(hashmap_items_one.get(i2).get("limit")));
		} else {
			num = (int) Math.round(Double.parseDouble(hashmap_items_two.get(i2).get("qty")));
			sdlnum = (int) Math.round(Double.parseDouble(hashmap_items_two.get(i2).get("limit")));
		}
		// In both lists a value above qty is rejected first; otherwise a value above limit is
		// rejected.
		if (valueindicate == 0) {
			if (num00 > num) {
				qty_one[i2].setError(getResources().getString(R.string.tq)+" "+num);
				qty_one[i2].requestFocus();
				return false;
			} else {
				if (num00 > sdlnum) {
					qty_one[i2].setError(getResources().getString(R.string.tq)+" "+sdlnum);
					qty_one[i2].requestFocus();
					return false;
				}

			}
		} else if (valueindicate == 1) {
			// With qty 3 and limit 2, entering 3 reports the limit 2 and entering 4 reports the
			// qty 3.
			if (num00 > num || num00 > sdlnum) {
				if (num00 <= num) {
					qty_two[i2].setError(getResources().getString(R.string.tq)+" "+sdlnum);
					qty_two[i2].requestFocus();
					return false;
				}
				qty_two[i2].setError(getResources().getString(R.string.tq)+" "+num);
				qty_two[i2].requestFocus();
				return false;
			}
		}
		return true;
	}


	/** LOADER PROGRESS*/
	public void progress() {
		// Both async tasks call this on the same dialog. It cannot be cancelled and is only
		// dismissed in updatestatus.onPostExecute.
		progress.setMessage(getResources().getString(R.string.pleasewait));
		progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progress.setIndeterminate(true);
		progress.setCancelable(false);
		progress.show();
	}



	/** UPDATE IMAGE FLAG AND START IMAGE SERVICE */	
	private void updateflag() {
		// Sets the image flag for transno in the database. On success it shows a toast and makes
		// sure FORIMAGES runs. On false the method calls itself again, so it keeps retrying until
		// the update succeeds.
		DBHelper myDb = new DBHelper(this);
		if (myDb.updateimageflag(transno)) {
			toast(getResources().getString(R.string.dul));
			callservice();
		} else {
			updateflag();
		}
	}



	/** CALL SERVICE */
	private void callservice() {
		// The service is started only when isMyServiceRunning finds no running instance of it.
		if (!isMyServiceRunning(FORIMAGES.class)) {
			startService(new Intent(getBaseContext(), FORIMAGES.class));
		}
	}

	/** CHECKED SERVICE RUNNING OR NOT*/
	private boolean isMyServiceRunning(Class<?> serviceClass) {
		// Compares the class name of every running service that the system reports with the given
		// class.
		ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningServiceInfo service : manager
				.getRunningServices(Integer.MAX_VALUE)) {
			if (serviceClass.getName().equals(service.service.getClassName())) {
				return true;
			}
		}
		return false;
	}

	/** ALERT FOR SETTINGS */
	public void showSettingsAlert(String provider) {
		// The positive button opens the system location source settings. The negative button only
		// closes the dialog.
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(ItemList.this);
		alertDialog.setTitle(provider+" "+getResources().getString(R.string.settings));
		alertDialog.setMessage(provider+" "+getResources().getString(R.string.gts));
		alertDialog.setPositiveButton(getResources().getString(R.string.settings), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
				startActivity(intent);
			}
		});
		alertDialog.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		alertDialog.show();
	}
	

	/** ALERTMESSAGE */
	@SuppressLint("InflateParams")
	public void alertMessage()
	{
	try
	{
			// Shows the shared static title and message. The message view is looked up after
			// show(), because the dialog's views exist only once it is shown.
			AlertDialog.Builder alertbox = new AlertDialog.Builder(ItemList.this);
			alertbox.setTitle(title);
			alertbox.setMessage(message);
			alertbox.setCancelable(true);
			AlertDialog alert = alertbox.create();
			alert.show();
			TextView messageView = (TextView)alert.findViewById(android.R.id.message);
			messageView.setTextSize(15);
			messageView.setTypeface(null, Typeface.BOLD_ITALIC);
	}
	catch(Exception e){
		System.out.println(e);
	}
	}



	/** FIND ORDER VALUE POSITION FROM CUST DETAILS PASS VALUE */
	private boolean findvalueposition() {
		// Scans hashmap_joblist in order for the entry whose transno equals CustmerDetails.transno
		// and stores its index in CustmerDetails.position. If none matches it returns false and
		// leaves position as it was.
		int pos = 0;
		boolean check = false;
		for (HashMap<String, String> ss2 : hashmap_joblist) {
			if (ss2.get("transno").equals(CustmerDetails.transno)) {
				CustmerDetails.position = pos;
				check = true;
				break;
			} else {
				pos++;
			}
		}
		return check;

	}

	/** JSON IS CREATED TO PASS  VALUES */
	public JSONObject createjson() throws JSONException{
		// issusesReason is split on "_" with limit -1, so trailing empty fields are kept, and it
		// needs at least five parts. For example, "3_null_2_ok_" gives "3", "", "2", "ok", "".
		// Fewer parts throw, which updatestatus turns into an alert.
		String str[]= new String[5];
		if(issusesReason.length() >0){
				str = issusesReason.split("_", -1);
				if(str[4].equals("null")){
					str[4]= "";
				}
				if(str[3].equals("null")){
					str[3]= "";
				}
				if(str[2].equals("null")){
					str[2]= "";
				}
				if(str[1].equals("null")){
					str[1]= "";
				}
				if(str[0].equals("null")){
					str[0]= "";
				}
			}else{
				str= new String[5];
				str[0]= "";
				str[1]= "";
				str[2]= "";
				str[3]= "";
				str[4]= "";
			}
		JSONObject jo = new JSONObject();
		JSONObject datajo = new JSONObject();
		JSONObject imageuplodobj = new JSONObject();
		JSONArray imageuplodobjArr = new JSONArray();
		JSONObject Reasondetails = new JSONObject();

		jo.put("flag", 7);		
		DBHelper dbHelper = new DBHelper(this);
		// The cursor is read only at its first row, for the job found by findvalueposition.
		Cursor c = dbHelper.getImageData(hashmap_joblist.get(CustmerDetails.position).get("transno"));
		String image1="",image2="",R3="",feed_reason="",tech_reason ="";
		if(c.getCount()>0){
			c.moveToFirst();
			String imagepath = c.getString(c.getColumnIndex("imagepath"));
			// imagepath is read as paths, then "@", then R3_feed_tech, with the paths as
			// first~second. "a/x.jpg~b/s.png@R_F_T" gives image1 x.jpg, image2 s.png, R3 R, feed F
			// and tech T. If the part after "@" has no "_", R3 keeps the whole part.
			String strpath[] = imagepath.split("\\@");
			if(strpath.length ==2){
				R3 = strpath[1];
				String flagval[] = R3.split("_");
				if(flagval.length>1){
					R3 = flagval[0];
					feed_reason = flagval[1];
					tech_reason = flagval.length>2 ? flagval[2] : "";
				}
			}else{
				R3 = "";
				feed_reason = "";
				tech_reason ="";
			}
			// Without an "@", or with more than one, the flag values stay empty, but the images
			// are still taken from the text before the first "@".
			String strpath1[] = strpath[0].split("\\~");
			String one[] = strpath1[0].split("/");
			image1 = one[one.length-1];
			if(strpath1.length==2){
				String two[] = strpath1[1].split("/");
				image2 = two[two.length-1];
			}
		}
		c.close();
		dbHelper.close();
		
		datajo.put("transaction_no", hashmap_joblist.get(CustmerDetails.position).get("transno"));
		datajo.put("Reason_Id", str[0]);
		datajo.put("SCOH_TECH_REASON", str[1]);
		datajo.put("SCOH_FEEDBACK_REASON", str[2]);
		datajo.put("SCOH_REMARKS2", str[3]);
		datajo.put("SCOH_REMARKS3", R3);
		datajo.put("SCOH_CUST_SIGNATURE_FILE", image2);
		datajo.put("Latitude",latitude);
		datajo.put("Longitude", longitude);
		datajo.put("Tech_Area", techarea);
		datajo.put("SCOH_SPEED_RATE", str[4]);
		datajo.put("SCOH_FIXED_STATUS", feed_reason);
		datajo.put("SCOH_PROBLEM_BEFORE_STATUS", tech_reason);
		datajo.put("SCOH_ACTIVATION_TYPE", acttype);
		
		
		imageuplodobj.put("SCOI_TRANS_NO", hashmap_joblist.get(CustmerDetails.position).get("transno"));
		imageuplodobj.put("SCOI_TRANS_LN", 1);
		imageuplodobj.put("SCOI_IMAGE_FILE_NAME", image1);
		imageuplodobj.put("SCOI_CRE_BY", hashmap_userdetails.get("userid"));
		imageuplodobj.put("SCOI_CRE_DATE","");
		imageuplodobj.put("SCOI_NOTES","");
		
		imageuplodobjArr.put(Reasondetails);
		
		int total = selected_one.size()+selected_two.size();
		JSONArray itemlistjo = new JSONArray();
		ArrayList<HashMap<String, String>> resalt = new ArrayList<HashMap<String, String>>();
		resalt.addAll(temp_hashmap_items_one);
		resalt.addAll(temp_hashmap_items_two);
		if(resalt.size()>0){
			JSONObject array[] = new JSONObject[resalt.size()];
			for(int i =0;i<resalt.size();i++){
				array[i] = new JSONObject();
				array[i].put("SCOL_BUS_UNIT", hashmap_joblist.get(CustmerDetails.position).get("busunit"));
				// SCOL_TRANS_NO is sent as a number, so transno must parse as an int. A parse
				// failure is caught in updatestatus, which then reports it and returns without
				// sending the request.
				array[i].put("SCOL_TRANS_NO", Integer.parseInt(hashmap_joblist.get(CustmerDetails.position).get("transno")));
				array[i].put("SCOL_TRANS_LN", i+1);
				array[i].put("SCOL_ITEM", resalt.get(i).get("item"));
				array[i].put("SCOL_ITEM_REV", "");
				array[i].put("SCOL_QTY", resalt.get(i).get("eqty"));
				array[i].put("SCOL_CRE_BY", hashmap_userdetails.get("userid"));
				array[i].put("SCOL_CRE_DATE", hashmap_joblist.get(CustmerDetails.position).get("createdate"));
				array[i].put("SCOL_NOTES", "");
				array[i].put("SCOL_SERIAL", resalt.get(i).get("sdl"));
				itemlistjo.put(array[i]);
			}
		}else{
			// With no accepted rows, for example after a skip, one line is still sent with an
			// empty item and qty "0", so itemlist is never empty.
			JSONObject array[] = new JSONObject[1];
			for(int i =0;i<1;i++){
				array[i] = new JSONObject();
				array[i].put("SCOL_BUS_UNIT", hashmap_joblist.get(CustmerDetails.position).get("busunit"));
				array[i].put("SCOL_TRANS_NO", Integer.parseInt(hashmap_joblist.get(CustmerDetails.position).get("transno")));
				array[i].put("SCOL_TRANS_LN", i+1);
				array[i].put("SCOL_ITEM", "");
				array[i].put("SCOL_ITEM_REV", "");
				array[i].put("SCOL_QTY", "0");
				array[i].put("SCOL_CRE_BY", hashmap_userdetails.get("userid"));
				array[i].put("SCOL_CRE_DATE", hashmap_joblist.get(CustmerDetails.position).get("createdate"));
				array[i].put("SCOL_NOTES", "");
				array[i].put("SCOL_SERIAL", "");
				itemlistjo.put(array[i]);
			}
		}
		// The item lines and the single image object go under data, next to flag 7 at the top
		// level.
		datajo.put("itemlist", itemlistjo);
		datajo.put("OrderImageList",imageuplodobj);
		jo.put("data", datajo);
		return jo;
	}

	/** TOAST MESSAGE */
	private void toast(String string) {
		// Shows the given text in the app's own toast layout for the long duration.
		Toast toast = new Toast(this);
		toast.setDuration(Toast.LENGTH_LONG);
		LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View vi = li.inflate(R.layout.toast, null);
		TextView tv = (TextView) vi.findViewById(R.id.toast);
		tv.setText(string);
		toast.setView(vi);
		toast.show();

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.submit:{
			// Submit runs the check for the current stage.
			if(redirectvalidate==0){
				validate_one();
			}else{
				validate_two();
			}
		}
		break;
		case R.id.skip:{
			// On stage two, skip asks for confirmation and submits with an empty selection. On
			// stage one it moves to stage two without running validate_one.
			if(ceckskip){
				SkipAlert(new HashSet<Integer>());
			}else{
				redirectvalidate=1;
				arrangedata_two();
			}
		}
		break;
		case R.id.cancel: {
			finish();
		}
		break;
		}

	}
	

	/** SKIP ALERT 	 */
	public void SkipAlert(final HashSet<Integer> selectedHashSet) {
		// Yes passes the given set to updateflagfunction, which replaces selected_two with it.
		// Cancel only closes the dialog.
		AlertDialog.Builder adb = new AlertDialog.Builder(this);
		adb.setTitle(getResources().getString(R.string.cm));
		adb.setMessage(getResources().getString(R.string.cmm));

		adb.setPositiveButton(getResources().getString(R.string.yes),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						updateflagfunction(selectedHashSet);
					}
				});

		adb.setNegativeButton(getResources().getString(R.string.cancel),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});

		adb.show();
	}

	/** VALIDATE FIRST LISTVIEW */
	private void validate_one() {
		temp_hashmap_items_one.clear();
		HashSet<Integer> selectedHashSet = new HashSet<Integer>();
		String qtyData = "";
		if (selected_one.size() > 0) {
			int value = 0, value1 = 0;
			boolean c = false;
			for (Integer i : selected_one) {
				value++;
				qtyData = qty_one[i].getText().toString();
				if (qtyData.length() > 0) {
					if (Integer.parseInt(qtyData) > 0) {
						c = validateqty(i, 0);
						if (c) {
							selectedHashSet.add(i);
							// Stage-one rows are sent with an empty sdl, and only the rows
							// accepted here go into the temp list.
							hashmap_items_one.get(i).put("eqty", qtyData);
							hashmap_items_one.get(i).put("sdl", "");
							temp_hashmap_items_one.add(hashmap_items_one.get(i));
							value1 = 1;
						} else {
							break;
						}
					} else {
						if (value == selected_one.size() && value1 == 0) {
							toast(getResources().getString(R.string.peaoi));
						}
					}

				} else {
					if (value == selected_one.size() && value1 == 0) {
						toast(getResources().getString(R.string.peaoi));
					}
				}

			}
			// c holds the result of the last row that validateqty checked. With {0, 2}, row 0 at
			// "2" and row 2 blank, c is true and only row 0 moves on.
			if(c){
			// On success selected_one is narrowed to the accepted rows and stage two is built. If
			// the job is no longer found, finish is set to 2 and the activity closes.
			if (findvalueposition()) {
				selected_one.clear();
				selected_one.addAll(selectedHashSet);
				redirectvalidate = 1;
				arrangedata_two();
			} else {
				toast(getResources().getString(R.string.jnf));
				finish = 2;
				finish();
			}
			}
		} else {
			toast(getResources().getString(R.string.peaoi));
		}
	}

	/** VALIDATE SECOND LIST VIEW */
	private void validate_two() {
		temp_hashmap_items_two.clear();
		HashSet<Integer> selectedHashSet = new HashSet<Integer>();
		String qtyData = "";
		if (selected_two.size() > 0) {
			int value = 0, value1 = 0;
			boolean c = false;
			for (Integer i : selected_two) {
				value++;
				qtyData = qty_two[i].getText().toString();
				if (qtyData.length() > 0) {
					if (Integer.parseInt(qtyData) > 0) {
						c = validateqty(i, 1);
						if (c) {
							// Exceptions while reading the picked value are printed and the loop
							// goes on. The row then counts as accepted but is not added to the
							// temp list.
							try {
								String empid = emp_two[i].getText().toString();
								if (empid.length() > 0) {
									selectedHashSet.add(i);
									hashmap_items_two.get(i).put("eqty", qtyData);
									hashmap_items_two.get(i).put("sdl", emp_two[i].getText().toString());
									temp_hashmap_items_two.add(hashmap_items_two.get(i));
								} else {
									sdl[i].setBackgroundColor(Color.RED);
									toast(getResources().getString(R.string.pssdl));
									return;
								}
							} catch (Exception ee) {
								System.out.println(ee.toString());
							}
							value1 = 1;
						} else {break;}
					} else {
						if (value == selected_two.size() && value1 == 0) {
							toast(getResources().getString(R.string.peaoi));
						}
					}

				} else {
					if (value == selected_two.size() && value1 == 0) {
						toast(getResources().getString(R.string.peaoi));
					}
				}

			}
			
			// Only a passing last check narrows selected_two and starts the submission.
			if(c){
				selected_two.clear();
				selected_two.addAll(selectedHashSet);
				updateflagfunction(selectedHashSet);
			}
		} else {
			// When no stage-two row was recorded, the prompt to select a value is shown.
			toast(getResources().getString(R.string.pssdl));
		}
	}

	/** UPDATE FLAG FUNCTION*/
	private void updateflagfunction(HashSet<Integer> selectedHashSet) {
		if (findvalueposition()) {
			submit.setEnabled(false);
			selected_two.clear();
			selected_two.addAll(selectedHashSet);
			Location location = CommonL.getLocation(this);
			if (location != null) {
				latitude    = location.getLatitude();
				longitude  = location.getLongitude();
				new getLatLong().execute(String.valueOf(latitude),String.valueOf(longitude));
			} else {
				submit.setEnabled(true);
				showSettingsAlert(getResources().getString(R.string.network));
			}
		} else {
			toast(getResources().getString(R.string.jnf));
			finish = 2;
			finish();
		}
	}
	/** ON ACTIVITY RESULT FOR SDS SELECTION */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// resultCode is not checked: the row takes whatever SDSAuto left in the static sdsvalue. A
		// value highlights the button and sets the quantity to 1. An empty value restores the
		// button and sets it to 0.
		if (requestCode == 999) {
			emp_two[selectedbtn].setText(sdsvalue);
			if(sdsvalue.length()>0){
				sdl[selectedbtn]
						.setBackgroundColor(Color.parseColor("#2EFE64"));
				qty_two[selectedbtn].setText("1");
			}else{
				sdl[selectedbtn]
						.setBackgroundResource(R.drawable.line);
				qty_two[selectedbtn].setText("0");
			}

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

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	// The extra key guarantees a non-null bundle on restore, which onCreate's check then uses to
	// finish.
	@Override
	protected void onSaveInstanceState(Bundle icicle) {
		super.onSaveInstanceState(icicle);
		icicle.putString("close", "close");

	}

	// Reverse-geocodes the latitude and longitude fields. The params only set the number of
	// attempts, so two coordinates give up to two. It returns "sucess" when the loop ends, so
	// updatestatus follows once the loop finishes without an exception.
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
			// English place names are requested, and only the first match is used.
			Geocoder geocoder = new Geocoder(getApplicationContext(), Locale.ENGLISH);
			List<Address> values = null;
			for (int i = 0; i < params.length; i++) {
				try {
					values = geocoder.getFromLocation(latitude, longitude, 1);
					// techarea is reset on each attempt. It becomes "sublocality,locality", either
					// one alone, or "". Sublocality A with locality B gives "A,B".
					techarea = "";
					if (values != null && values.size() > 0) {
						// Pushing i past the end stops the loop after the first attempt that
						// returns an address.
						i += params.length + 1;
						if (values.get(0).getSubLocality() != null) {
							techarea = values.get(0).getSubLocality();
						}
						if (values.get(0).getLocality() != null) {
							if (techarea.length() > 0) {
								techarea = techarea + ","+ values.get(0).getLocality();
							} else {
								techarea = values.get(0).getLocality();
							}
						}
					}
				} catch (IOException e) {
					// An IOException is only printed and the next attempt runs.
					System.out.println(e);
				}
			}
			return "sucess";
		}

		@Override
		protected void onPostExecute(String result){
			if(result.equals("sucess")){
				new updatestatus(getApplicationContext()).execute("");
			}else if(result.equals("error")){
				handler.sendEmptyMessage(2);
			}
		}
	}

	// Builds the payload and posts it, then reports the outcome to the handler: 0 for success and
	// 1 for any failure. The constructor ignores its context.
	private class updatestatus extends AsyncTask<String, Integer, String> {
		public updatestatus(Context currentContext) {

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

		@Override
		protected String doInBackground(String... params) {
			// The endpoint comes from Deprycate.function, and the request is signed by
			// EncodeClass.hmac from the endpoint, clientid and apikey.
			final String customerDetails = Deprycate.function("CustDetails");
			String result = null;
			XMLParser parser = new XMLParser();
			StringEntity entityvalue = null;
			JSONObject jsonuserdetails = null;
			try {
				jsonuserdetails = createjson();
				entityvalue = new StringEntity(jsonuserdetails.toString());
			} catch (Exception e) {
				title = getResources().getString(R.string.eocuredu);
				message = e.toString();
				handler.sendEmptyMessage(1);
				return result;
			}
			String finalResult = parser
					.getXmlFromUrl(
							customerDetails,
							entityvalue,
							EncodeClass.hmac(customerDetails,
									hashmap_userdetails.get("clientid"),
									hashmap_userdetails.get("apikey")));
			// These failure results send code 1 without setting title or message, so the alert
			// shows whatever those statics already held.
			if (finalResult == null) {
				handler.sendEmptyMessage(1);
				return null;
			} else if (finalResult.equals("TimeOut")) {
				handler.sendEmptyMessage(1);
				return null;
			} else if (finalResult.equals("NoInternet")) {
				handler.sendEmptyMessage(1);
				return null;
			} else if (finalResult.equals("ServerError")) {
				handler.sendEmptyMessage(1);
				return null;
			} else if (finalResult.equals("common")) {
				handler.sendEmptyMessage(1);
				return null;
			}
			try {
				JSONObject jo = new JSONObject(finalResult);
				// error_code must be an Integer. Any other type throws and is reported by the
				// catch below. On failure the server's data becomes the message.
				if ((Integer) jo.get("error_code") == 0) {
					title = "";
					message = getResources().getString(R.string.isf);
					handler.sendEmptyMessage(0);
				} else {
					title = getResources().getString(R.string.isff);
					message = jo.get("data").toString();
					handler.sendEmptyMessage(1);
				}
			} catch (Exception e) {
				System.out.println(e);
				title = getResources().getString(R.string.eocuredu);
				message = e.toString();
				handler.sendEmptyMessage(1);
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			// Runs on the UI thread after every outcome. It closes the spinner and re-enables
			// submit even when the handler is closing the activity.
			if (progress != null) {
				progress.dismiss();
			}
			submit.setEnabled(true);
			super.onPostExecute(result);
		}

	}

	// Created during field setup on the UI thread, so messages sent from doInBackground are
	// handled there. 0 sets the image flag, shows the success alert, sets finish to 0 and closes
	// the activity. 1 sets finish to 1 and shows the alert. 2 asks the user to open the location
	// settings.
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0: {
				updateflag();
				alertMessage();
				finish = 0;
				finish();
			}
				break;
			case 1: {
				finish = 1;
				alertMessage();
			}
				break;
			case 2: {
				showSettingsAlert(getResources().getString(R.string.network));
			}
				break;
			}

		}
	};
}
