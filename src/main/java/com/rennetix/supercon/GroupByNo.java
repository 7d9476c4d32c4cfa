/*
 * Shows one entry of the shared Common.group_receive list in a window sized to 80% of the screen,
 * with a read-only row for each item in its range of Common.hashmap_receive, and lets the user
 * approve or cancel. Approve disables the button and starts a background task. That task builds a
 * JSON request from the group and user details, posts it with an authentication value, and reduces
 * the outcome to "sucess" or "Error". Results travel back through the static Common.title and
 * Common.message fields and a Handler; on success the entry is removed from the shared list and
 * the screen closes.
 */
package com.rennetix.supercon;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.TextView.BufferType;

import mad.rr.encode.EncodeClass;
import mad.rr.forceclose.ExceptionHandler;

import rennetix.supercon.common.CommonL;

import mhd.rr.xmlparser.Common;
import mhd.rr.xmlparser.Deprycate;
import mhd.rr.xmlparser.XMLParser;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({"HandlerLeak", "HandlerLeak", "HandlerLeak"})
public class GroupByNo extends Activity implements View.OnClickListener{

	TextView grpno;
	Button approve;
	int position;
	ProgressDialog progress;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	          // Installs ExceptionHandler as the default handler for uncaught exceptions on every
	          // thread in the process, not only for this screen.
	          Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));

	          DisplayMetrics dm = getResources().getDisplayMetrics();
				// The window becomes 80% of each screen dimension, so 1080x1920 pixels gives
				// 864x1536; setLayout is applied after setContentView.
				double width = dm.widthPixels*0.80;
				double height = dm.heightPixels*0.80;
				
				setContentView(R.layout.groupbyno);
				getWindow().setLayout((int) (width), (int) (height));
				grpno = (TextView)findViewById(R.id.groupno);
				approve = (Button)findViewById(R.id.approve);
				Button cancel = (Button)findViewById(R.id.cancel);
				approve.setOnClickListener(this);
				cancel.setOnClickListener(this);
				
				Bundle extras = getIntent().getExtras();
		        
				// Extras must be present, since getInt is called on them directly; position
				// indexes Common.group_receive here, in createjson and in the handler, so that
				// list must not shift while this screen is open.
				position =  extras.getInt("position");
				
				grpno.setText(Common.group_receive.get(position).get("no"));
				
				progress = new ProgressDialog(this);
				
				// from and to are inclusive indices into Common.hashmap_receive: arrays sized to+1
				// and the loop from..to mean from=3, to=5 builds rows 3, 4 and 5, leaving slots 0
				// to 2 null.
				int from =  Integer.parseInt(Common.group_receive.get(position).get("from"));
				int to =  Integer.parseInt(Common.group_receive.get(position).get("to"));
				
				TableLayout table = (TableLayout)findViewById(R.id.table);
				TextView[] value = new TextView[to + 1];
				
				EditText[] label = new EditText[to+1];
				
				// row and quantity cell heights in pixels
				double rowheight = Common.screendesity * 40.0;
				// Heights scale with density, so a density of 2.0 gives 80 px rows and 70 px
				// quantity cells.
				double valueheight = Common.screendesity * 35.0;
				
				for (int i =from; i < value.length ; i++) {
		
				LinearLayout layout = new LinearLayout(this);
				layout.setOrientation(LinearLayout.HORIZONTAL);
				
				LayoutParams linearParams = new LinearLayout.LayoutParams(
						LayoutParams.MATCH_PARENT, (int)rowheight);
				linearParams.weight = 2;
				layout.setLayoutParams(linearParams);

				label[i] = new EditText(this);
				
				label[i].setText(Common.hashmap_receive.get(i).get("desc"),
						BufferType.SPANNABLE);
				
				label[i].setTextDirection(View.TEXT_DIRECTION_LOCALE);
				
				LayoutParams editparams = new LinearLayout.LayoutParams(
						LayoutParams.MATCH_PARENT,
						(int)rowheight, (float) 0.5);

				label[i].setLayoutParams(editparams);
				label[i].setGravity(Gravity.CENTER_VERTICAL);
				label[i].setSingleLine(true);
				label[i].setMovementMethod(new ScrollingMovementMethod());
				// With no key listener the EditText cannot be edited, while
				// ScrollingMovementMethod still lets long single-line text scroll sideways.
				label[i].setKeyListener(null);
				label[i].setTextSize(15);
				
				label[i].setBackgroundColor(Color.TRANSPARENT);
				
				// The quantity string is parsed as a double and floored, so "12.75" shows 12 and
				// "-1.5" shows -2; a non-numeric value throws NumberFormatException here.
				int qty = (int)Math.floor(Double.parseDouble(Common.hashmap_receive.get(i).get("qty")));
			
				LayoutParams params = new LinearLayout.LayoutParams(
						LayoutParams.MATCH_PARENT,
						(int)valueheight, (float) 1.5);

				value[i] = new TextView(this);
				value[i].setText(String.valueOf(qty), BufferType.SPANNABLE);
				value[i].setLayoutParams(params);
				value[i].setBackgroundResource(R.drawable.line);
				value[i].setTypeface(Typeface.DEFAULT_BOLD);
				value[i].setTextSize(13);
				value[i].setGravity(Gravity.CENTER_VERTICAL);
				value[i].setId(i);
				value[i].setTextDirection(View.TEXT_DIRECTION_LOCALE);
				
				View rowline = new View(getApplicationContext());

				// A 2-pixel coloured line is added under each row as a separator.
				rowline.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, 2));
				rowline.setBackgroundColor(Color.parseColor("#C4F9FE"));
			
				layout.addView(label[i]);
				layout.addView(value[i]);
				
				
			 	table.addView(layout);
			 	table.addView(rowline);

			}
	}
	// Spinner dialog that the user cannot dismiss; onPostExecute closes it whatever the result.
	public void progress(){
		
		progress.setTitle(getResources().getString(R.string.uploaddata));
		progress.setMessage(getResources().getString(R.string.pleasewait));
		progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progress.setIndeterminate(true);
		progress.setCancelable(false);
		progress.show();
	}
	
	// Reads Common.title and Common.message when called, so they must already hold the outcome;
	// type 0 closes the whole screen after OK, any other type closes only the dialog.
	public void alertMessage(final int type) {

		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

		// set title
		alertDialogBuilder.setTitle(Common.title);

		// set dialog message
		alertDialogBuilder.setMessage(Common.message).setCancelable(false)
				.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {

						if (type == 0) {

							finish();

						} else {
							dialog.cancel();

						}

					}
				});

		// create alert dialog
		AlertDialog alertDialog = alertDialogBuilder.create();

		// show it
		alertDialog.show();

		// style the message text
		TextView text = (TextView) alertDialog
				.findViewById(android.R.id.message);
		// The message view is looked up after show(), since the dialog's views exist only once it
		// is shown.
		text.setTextSize(15);
		text.setTypeface(null, Typeface.BOLD_ITALIC);

	}
	
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			// what 0 means approval succeeded and 1 means it failed, as sent by onPostExecute.
			switch (msg.what) {

			case 0:
				// Removing by index relies on position still pointing at this entry; the shared
				// adapter is then refreshed and the empty notice is shown once the list is empty.
				Common.group_receive.remove(position);
				Receivestock.adapter.notifyDataSetChanged();
				if (Common.group_receive.size()==0){
					Receivestock.nodatafound.setVisibility(View.VISIBLE);
				}
				
				alertMessage(0);
				break;

			case 1:
				alertMessage(1);
			
				break;
			
			}
		}
	};
	
	public JSONObject createjson() throws JSONException {

		JSONObject jsonobj = new JSONObject();
		
		JSONObject headerrec = new JSONObject();
	
		jsonobj.put("flag",0);
		
		// The invoice number is taken from the displayed text, which was filled from the entry's
		// "no" value.
		headerrec.put("invh_no", grpno.getText().toString());
		
		headerrec.put("atg_unit",Common.hashmap_userdetails.get("unit"));
		headerrec.put("prefix",Common.group_receive.get(position).get("prefix"));
		headerrec.put("user_id", Common.hashmap_userdetails.get("userid"));
		headerrec.put("bus_unit",Common.hashmap_userdetails.get("sunit"));
		// Account and device information are joined with " * " into a single field.
		headerrec.put("DEVICE_INFO", CommonL.getAccounts(this) + " * " + CommonL.deviceinformation(this));

		jsonobj.put("data",headerrec);
		
		return jsonobj;

	}
	//AsyncTask to approve the group
	private class updategroup extends AsyncTask<String, Integer, String> {
	
		public updategroup(Context c) {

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
		protected String doInBackground(String... arg0) {

			// The request URL comes from Deprycate.function with the "Approvel" key.
			String urlString = Deprycate.function("Approvel");
		
			XMLParser parser = new XMLParser();
			StringEntity se;

			try {

				JSONObject jsonobj = createjson();
				
				se = new StringEntity(jsonobj.toString());
			
			} catch (Exception e) {
				Common.title = "Error Fetch Data...";
				Common.message = e.toString();
				// Any failure building the JSON body or the entity ends the task early, with the
				// exception text as the dialog message.
				return "Error";

			}

			// The URL, client id and API key from the user details are passed to EncodeClass.hmac,
			// and its result is sent with the request.
			String authentication = EncodeClass.hmac(urlString,Common.hashmap_userdetails.get("clientid"), Common.hashmap_userdetails.get("apikey"));

			Common.title = "";
			Common.message = getResources().getString(R.string.risf);

			String XML = parser.getXmlFromUrl(urlString, se,authentication);

			// These transport results leave Common.title and Common.message as set before the
			// request, so the dialog shows the failure message.
			if (XML == null) {

				return "Error";

			} else if (XML.equals("TimeOut")) {

				return "Error";

			} else if (XML.equals("NoInternet")) {

				return "Error";

			} else if (XML.equals("ServerError")) {

				return "Error";

			} else if (XML.equals("common")) {

				return "Error";
			}

			// parse the response

			try {

				JSONObject json = new JSONObject(XML);

				// error_code must be an Integer; a missing key or another type throws, which the
				// catch below turns into "Error" with the exception text.
				int error = (Integer) json.get("error_code");

				if (error == 0) {
				
					Common.title = "";
					Common.message = getResources().getString(R.string.ris);

					// This spelling must match the check in onPostExecute, or success would send
					// no message to the handler.
					return "sucess";
				} else {

					Common.title = "";
					Common.message = getResources().getString(R.string.risf);
					return "Error";
				}

			} catch (Exception e) {
				System.out.println(e);
				Common.title = "Error Fetch Data...";
				Common.message = e.toString();

				return "Error";
			}

		}

		@Override
		protected void onPostExecute(final String result) {

			// doInBackground returns only these two strings, so each run sends exactly one handler
			// message.
			if (result.equals("Error")) {
				handler.sendEmptyMessage(1);
			} else if (result.equals("sucess")) {
				handler.sendEmptyMessage(0);
			}
			if (progress != null){
				progress.dismiss();
			}
			// Re-enabling here, after every outcome, lets the user retry after a failure.
			approve.setEnabled(true);
			super.onPostExecute(result);
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.approve:
			// Disabling approve blocks a second request while one is running.
			approve.setEnabled(false);
			new updategroup(getApplicationContext()).execute("");
			break;
			
			case R.id.cancel:
				finish();
				break;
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
}
