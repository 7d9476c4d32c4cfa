/*
 * Shows the signed-in user's name and id, and lets the user change their password through a dialog
 * opened from the password label. One TextWatcher checks the three dialog fields as they are
 * typed, setting a 0/1 flag and a tick or warning icon for each. The Update button runs
 * checkvalidation. It starts the background request only when every flag is 0 and the new password
 * differs from the current one. The task posts the JSON from createjson and reads error_code from
 * the reply, then on the main thread reports the result, stores the new password in
 * Common.hashmap_userdetails and resets the dialog.
 */
package com.rennetix.supercon;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import mad.rr.forceclose.ExceptionHandler;

import mhd.rr.xmlparser.Common;
import mhd.rr.xmlparser.Deprycate;
import mhd.rr.xmlparser.XMLParser;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class Profile extends Fragment implements View.OnClickListener,TextWatcher{
	ProgressDialog progress;
	/**
	 * True from the task's onPreExecute until its onPostExecute. The fragment instance is
	 * retained, so onCreateView reads this flag to show the spinner again on a view recreated
	 * mid-request.
	 */
	boolean updating;
	EditText curpwd,newpwd,cnfpwd;
	AlertDialog dialog;
	TextView pwd,error;

	/**
	 * Validity flags for the three dialog fields: 0 means the watcher accepted the field, 1 means
	 * it did not. checkvalidation needs all three at 0, and onCreateView starts them at 1.
	 */
	int flag_curpwd,flag_newpwd,flag_cnfpwd;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Installs a process-wide handler for uncaught exceptions each time the view is created,
		// replacing any earlier one.
		Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(
				getActivity()));
		View view = inflater.inflate(R.layout.profile, container, false);
		setRetainInstance(true);
		TextView tx_name = (TextView)view.findViewById(R.id.name);
		TextView tx_empid = (TextView)view.findViewById(R.id.empid);

		tx_name.setText(Common.hashmap_userdetails.get("empname"));
		tx_empid.setText(Common.hashmap_userdetails.get("userid"));
		
		// A new spinner is built for each view; if a request is still running it is shown at once,
		// so the user stays blocked until onPostExecute dismisses it.
		progress = new ProgressDialog(getActivity());
		if (updating) {
			progress();
		}
		pwd = (TextView)view.findViewById(R.id.pasword);
		
		View alertLayout = LayoutInflater.from(getActivity()).inflate(R.layout.changepassword, null);
		
		error = (TextView)alertLayout.findViewById(R.id.error);
		
		curpwd = (EditText)alertLayout.findViewById(R.id.curpawd);
		newpwd = (EditText)alertLayout.findViewById(R.id.newpwd);
		cnfpwd = (EditText)alertLayout.findViewById(R.id.conpwd);
		
		flag_curpwd=1;
		flag_newpwd=1;
		flag_cnfpwd=1;
		// One watcher serves all three fields; afterTextChanged tells them apart by comparing the
		// Editable it receives with each field's own.
		curpwd.addTextChangedListener(this);
		newpwd.addTextChangedListener(this);
		cnfpwd.addTextChangedListener(this);
		
		Button update,cancel;
		update=(Button)alertLayout.findViewById(R.id.update);
		cancel=(Button)alertLayout.findViewById(R.id.cancel);
		update.setOnClickListener(this);
		cancel.setOnClickListener(this);
			
		AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());		
		// Back and outside taps don't close the dialog; only Cancel, or cleartext after a request,
		// dismisses it.
		alert.setCancelable(false);
		alert.setView(alertLayout);
		dialog=alert.create();
			
		pwd.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View s) {
				dialog.show();
			}
		});
		return view;
	}

	@Override
	public void onDestroyView() {
		// Dismisses a spinner still tied to the view being torn down; onCreateView shows a fresh
		// one if updating is still true.
		if (progress!=null && progress.isShowing()) {
			progress.dismiss();
		}
		super.onDestroyView();
	}
	
	@Override
	public void onClick(View s) {
		switch (s.getId()) {
		case R.id.update:
			checkvalidation();
			break;
		case R.id.cancel:
			revoke();
			break;
		}
	}
	
	private void checkvalidation() {
		if (flag_curpwd==0) {
			if (flag_newpwd==0) {
				if (flag_cnfpwd==0) {
					// The flags don't detect reusing the current password, so the two texts are
					// compared here before anything is sent.
					if (!curpwd.getText().toString().equals(newpwd.getText().toString())) {
						new updatepasword().execute("");
					}else {
						error.setVisibility(View.VISIBLE);
						error.setText("Current and Entered passwords are same.");
					}
				}else {
					error.setVisibility(View.VISIBLE);
					error.setText("please make sure Entered password.");
				}
			}else {
				error.setVisibility(View.VISIBLE);
				error.setText("please make sure Entered password.");
			}
		}else {
			error.setVisibility(View.VISIBLE);
			error.setText("wrongly Entered current password.");
		}	
	}
	private void revoke() {
		dialog.cancel();
	}
	/**
	 * Runs after every finished request, successful or not, so the dialog reopens empty.
	 */
	public void cleartext() {
		dialog.cancel();
		curpwd.setText("");
		newpwd.setText("");
		cnfpwd.setText("");
		// Each setText above re-runs afterTextChanged, which can set icons and flags again, so the
		// icons are cleared only after the text.
		curpwd.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		newpwd.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		cnfpwd.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
	}
	private class updatepasword extends AsyncTask<String, Integer, String> {
		@Override
		protected void onPreExecute() {
			updating = true;
			progress();
			super.onPreExecute();
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected String doInBackground(String... arg0) {
			String url = Deprycate.function("Password");
			XMLParser parser = new XMLParser();
			JSONObject json = null;
			StringEntity se = null;
			try {

				json = createjson();
				se = new StringEntity(json.toString());

			} catch (Exception e) {
				return null;
			}
			// Every sentinel from getXmlFromUrl (null, TimeOut, NoInternet, ServerError, common)
			// collapses to Error, so the label shows one failure text for all of them.
			String xml = parser.getXmlFromUrl(url, se, "");
			if (xml == null) {
				return "Error";
			} else if (xml.equals("TimeOut")) {
				return "Error";
			} else if (xml.equals("NoInternet")) {
				return "Error";
			} else if (xml.equals("ServerError")) {
				return "Error";
			} else if (xml.equals("common")) {
				return "Error";
			}
			try {
				JSONObject jRoot = new JSONObject(xml);
				// A missing or non-integer error_code throws into the catch, which also records
				// the exception text in Common.title and Common.message.
				int err = (int) jRoot.get("error_code");
				if (err == 0) {
					return "sucess";
				}
				return "Error";

			} catch (Exception e) {
				System.out.println(e);
				Common.title = ("Error Fetch Data...");
				Common.message = (e.toString());
				return "Error";
			}
		}

		@Override
		protected void onPostExecute(String result) {

			// A result other than these two strings leaves the label as it was, but the spinner is
			// still dismissed and the dialog cleared.
			if (result.equals("Error")) {
				pwd.setText("pwd updated failed");
			} else if (result.equals("sucess")) {
				pwd.setText("pwd updated sucessfully");
				// Updating the cached password makes later current-password entries validate
				// against the new one. The value is read here, before cleartext empties the field.
				Common.hashmap_userdetails.put("password", newpwd.getText().toString());
			}
			updating = false;
			if (progress!=null) {
				progress.dismiss();
			}
			cleartext();
			super.onPostExecute(result);
		}

	}

	public void progress(){
		progress.setMessage("please wait...");
		progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);	
		progress.setIndeterminate(true);
		progress.setCancelable(false);
	    progress.show();
	}

	/**
	 * Produces {"flag":0,"data":{user_id, old_password, new_password, bus_unit}}, taking the ids
	 * from the cached user details and the passwords from the dialog fields.
	 */
	public JSONObject createjson() throws JSONException {
		JSONObject pas = new JSONObject();
		JSONObject json = new JSONObject();
		pas.put("flag", 0);
		json.put("user_id", Common.hashmap_userdetails.get("userid"));
		json.put("old_password", curpwd.getText().toString());
		json.put("new_password", newpwd.getText().toString());
		json.put("bus_unit", Common.hashmap_userdetails.get("sunit"));
		pas.put("data", json);
		return pas;
	}
	
	@Override
	public void afterTextChanged(Editable s) {
		error.setVisibility(View.GONE);
		if (curpwd.getEditableText() == s) {
			// Checked locally against the cached password. For example, with "abc1" cached, typing
			// "abc" shows the warning icon and keeps the flag at 1, and one more "1" shows the
			// tick and sets it to 0. An empty field shows no icon.
			if (s.toString().equals(Common.hashmap_userdetails.get("password"))) {
				curpwd.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.correct, 0);
				flag_curpwd=0;
			}else {
				if (s.length()!=0) {
					curpwd.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.forgot, 0);
				}else {
					curpwd.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
				}
				flag_curpwd=1;
			}
		}else if (newpwd.getEditableText() == s) {
			// New and confirm are judged as a pair, so their two flags always move together. For
			// example, new "pass9" with confirm "pass" marks both with the warning, and typing "9"
			// into confirm ticks both.
			if (s.toString().equals(cnfpwd.getText().toString())) {
				newpwd.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.correct, 0);
				cnfpwd.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.correct, 0);
				flag_newpwd=0;
				flag_cnfpwd=0;
			}else {
				if (s.length()!=0) {
					newpwd.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.forgot, 0);
					cnfpwd.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.forgot, 0);
				}else {
					newpwd.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
				}
				flag_newpwd=1;
				flag_cnfpwd=1;
			}
		}else if (cnfpwd.getEditableText() == s) {
			if (s.toString().equals(newpwd.getText().toString())) {
				newpwd.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.correct, 0);
				cnfpwd.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.correct, 0);
				flag_newpwd=0;
				flag_cnfpwd=0;
			}else {
				if (s.length()!=0) {
					newpwd.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.forgot, 0);
					cnfpwd.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.forgot, 0);
				}else {
					cnfpwd.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
				}
				flag_cnfpwd=1;
				flag_newpwd=1;
			}
		}
	}
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,int after) {
	}
	@Override
	public void onTextChanged(CharSequence s, int start, int before,int count) {
	}
}
