/*
 * Cancels one form identified by its serial number, either typed or scanned. The scanner button
 * starts ZBAr, and a successful scan fills the field. Submit strips spaces and newlines, requires
 * a whole number of at least four characters, and left-pads it to eleven digits. It then runs
 * cancelForm in the background, which posts a JSON request built from the shared Common user
 * details. onPostExecute either confirms the cancellation and closes the screen, or shows
 * Common.message unless a dialog was already raised.
 */
package com.rennetix.supercon;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.text.InputType;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.rennetix.barcode.ZBAr;

import mhd.rr.xmlparser.Common;
import mhd.rr.xmlparser.XMLParser;

import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

public class CancelForm extends Activity implements
		View.OnClickListener {
	EditText form_no;
	Button scanner;
	Button cancel;
	Button submit;
	Animation shake;
	/**
	 * Input type saved before submit switches the field to TYPE_NULL, so onPostExecute can restore
	 * the original keyboard type.
	 */
	int form_no_input_type;
	/**
	 * Holds the most recent spinner; each progress() call replaces it and onPostExecute dismisses
	 * it.
	 */
	public static ProgressDialog progress;
	/**
	 * Request code matched in onActivityResult to recognise the scanner's reply.
	 */
	private static final int ZBAR_SCANNER_REQUEST = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.cancel_form);

		scanner = (Button) findViewById(R.id.scanner);
		scanner.setOnClickListener(this);

		cancel = (Button) findViewById(R.id.cancel);
		cancel.setOnClickListener(this);

		submit = (Button) findViewById(R.id.submit);
		submit.setOnClickListener(this);

		shake = AnimationUtils.loadAnimation(this, R.anim.shake);

		form_no = (EditText) findViewById(R.id.form_no);
		form_no.setText("");

	}

	/**
	 * The spinner cannot be cancelled, so it stays on screen until onPostExecute dismisses it.
	 */
	public void progress() {
		progress = new ProgressDialog(this);
		progress.setTitle(getResources().getString(R.string.retrivedata));
		progress.setMessage(getResources().getString(R.string.pleasewait));
		progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progress.setIndeterminate(true);
		progress.setCancelable(false);
		progress.show();

	}

	public void launchScanner(View v) {
		if (isCameraAvailable()) {
			// No SCAN_MODES extra is passed, so ZBAr keeps ZBar's default symbologies.
			Intent intent = new Intent(v.getContext(), ZBAr.class);
			startActivityForResult(intent, ZBAR_SCANNER_REQUEST);
		} else {
			Toast.makeText(v.getContext(), "Rear Facing Camera Unavailable",
					Toast.LENGTH_SHORT).show();
		}
	}

	public boolean isCameraAvailable() {
		PackageManager pm = getPackageManager();
		return pm.hasSystemFeature(PackageManager.FEATURE_CAMERA);
	}

	public void alertMessage(final String title, final String message) {
		// Dialogs can only be built on the UI thread
		if (Looper.myLooper() != Looper.getMainLooper()) {
			// Reposts the same call on the UI thread, which lets the background task raise dialogs
			// directly.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					alertMessage(title, message);
				}
			});
			return;
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setCancelable(true);

		final AlertDialog dialog = builder.create();
		dialog.show();

		// The message TextView is looked up after show(), once the dialog's content has been
		// built.
		TextView textView = (TextView) dialog.findViewById(android.R.id.message);
		textView.setTextSize(15);
		textView.setTypeface(null, Typeface.BOLD_ITALIC);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.scanner:
			launchScanner(v);
			break;

		case R.id.cancel:
			finish();
			break;

		case R.id.submit:
			// Spaces and newlines are removed and written back before any check, e.g. "123 45\n"
			// becomes "12345".
			String temp_form_no = form_no.getText().toString()
					.replaceAll(" ", "").replaceAll("\n", "");
			form_no.setText(temp_form_no);

			// The parsed value is not used; anything that is not a whole number within long range
			// clears the field, which then fails the length check below.
			try {
				long value = Long.parseLong(form_no.getText().toString());
			} catch (NumberFormatException nfe) {
				form_no.setText("");
			}

			// Fewer than four characters, including a cleared or empty field, shakes the field,
			// shows the error and skips submission.
			if (form_no.getText().length() < 4) {
				form_no.startAnimation(shake);
				form_no.requestFocus();
				form_no.setError(getResources().getString(R.string.form_no));
				break;
			}

			// Shorter values are left-padded by dropping the first length characters of eleven
			// zeros plus the text: "12345" has length 5, so "0000000000012345".substring(5) gives
			// "00000012345".
			if (form_no.getText().length() != 11) {
				String format = "00000000000";
				form_no.setText((format + form_no.getText().toString())
						.substring(form_no.getText().length()));
			}

			if (form_no.getText().length() != 11) {
				form_no.startAnimation(shake);
				form_no.requestFocus();
				form_no.setError(getResources().getString(R.string.form_no));
			}

			// The field is locked and submit is disabled so only one request is in flight.
			// onPostExecute re-enables submit and the field.
			if (form_no.getText().length() == 11) {
				form_no_input_type = form_no.getInputType();
				form_no.setInputType(InputType.TYPE_NULL);
				submit.setEnabled(false);
				// The eleven-character value is the task's only parameter and is used as both the
				// start and end serial.
				new cancelForm()
						.execute(form_no.getText().toString());
			}
			break;
		}
	}

	/**
	 * Only a successful scan is used; the decoded text replaces the field, which is then disabled,
	 * and submit still cleans, validates and pads it.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		if (requestCode == ZBAR_SCANNER_REQUEST && resultCode == RESULT_OK) {
			form_no.setText(intent
					.getStringExtra(com.rennetix.barcode.ZBarConstants.SCAN_RESULT));
			form_no.setEnabled(false);
		}
	}

	/**
	 * Runs one cancellation request; its Boolean result drives onPostExecute, and failureShown
	 * keeps a failure from being reported twice.
	 */
	private class cancelForm extends AsyncTask<String, Integer, Boolean> {
		// Set once a failure dialog has been shown for this request.
		private boolean failureShown = false;

		/**
		 * Shadows the activity's method, so every dialog raised from doInBackground also marks the
		 * failure as already shown.
		 */
		private void alertMessage(String title, String message) {
			failureShown = true;
			CancelForm.this.alertMessage(title, message);
		}

		protected void onPreExecute() {
			progress();

			super.onPreExecute();
		}

		protected void onProgressUpdate(Integer... progress) {
			super.onProgressUpdate(progress);

		}

		@Override
		protected Boolean doInBackground(String... params) {
			// The body is {"flag":0,"data":{...}} with transaction type "C" and the same serial as
			// both SCICF_FROM_SERIAL and SCICF_TO_SERIAL, so the request covers a single form.
			String url = Common.CommonUrl + "contract_form";
			XMLParser parser = new XMLParser();
			StringEntity entity = null;

			try {
				JSONObject jsonObject = new JSONObject();
				JSONObject jsonObject1 = new JSONObject();
				jsonObject1.put("SCICF_EMP_ID",
						Common.hashmap_userdetails.get("userid"));
				jsonObject1.put("SCICF_TEAM_ID",
						Common.hashmap_userdetails.get("salesunit"));
				jsonObject1.put("SCICF_BUS_UNIT",
						Common.hashmap_userdetails.get("unit"));
				jsonObject1.put("SCICF_TRANS_TYPE", "C");
				jsonObject1.put("SCICF_FROM_SERIAL", params[0]);
				jsonObject1.put("SCICF_TO_SERIAL", params[0]);
				jsonObject.put("flag", 0);
				jsonObject.put("data", jsonObject1);
				entity = new StringEntity(jsonObject.toString());
			} catch (Exception e) {
				Common.message = e.toString();
				return false;
			}
			// The reply is checked against null and several marker strings before being parsed as
			// JSON; each of those cases sets its own title and message, shows a dialog and returns
			// false.
			String xml = parser.getXmlFromUrl(url, entity, "");

			if (xml == null) {
				Common.title = Common.servererror_title;
				Common.message = Common.timeout_msg;

				alertMessage(Common.title, Common.message);// Execution failed
				return false;

			} else if (xml.equals("TimeOut")) {

				Common.title = Common.timeout_title;
				Common.message = Common.timeout_msg;

				alertMessage(Common.title, Common.message);// Execution failed
				return false;
			}

			else if (xml.equals("NoInternet")) {

				Common.title = Common.nointernet_title;
				Common.message = Common.nointernet_msg;

				alertMessage(Common.title, Common.message);// Execution failed
				return false;
			} else if (xml.equals("ServerError")) {

				Common.title = Common.servererror_title;
				Common.message = Common.servererror_msg;

				alertMessage(Common.title, Common.message);// Execution failed
				return false;
			}

			else if (xml.equals("common")) {

				alertMessage("Error", "common");// Execution failed
				return false;
			} else {

				try {

					// Success requires error_code 0; any other code returns false with the
					// server's data text in Common.message, which onPostExecute then displays.
					JSONObject jobject = new JSONObject(xml);
					int error_code = (Integer) jobject.get("error_code");
					if (error_code == 0) {
						return true;
					}

					else {
						Common.message = (String) jobject.get("data");
						return false;
					}

				} catch (Exception exception) {

					// A reply that is not JSON, lacks these keys or holds other value types lands
					// here, and the exception text becomes the message shown after the task.
					System.out.println(exception);
					Common.title = getResources().getString(R.string.perror);
					Common.message = exception.toString();
					return false;

				}

			}

		}

		protected void onPostExecute(Boolean result) {
			// Submit and the field are enabled again whatever the outcome.
			submit.setEnabled(true);
			form_no.setInputType(form_no_input_type);

			if (progress != null)
				progress.dismiss();

			// Success shows a long toast and closes the screen; a failure whose dialog was not
			// already raised shows Common.message under a fixed title.
			if (result) {
				Toast.makeText(CancelForm.this, R.string.form_canceled,
						Toast.LENGTH_LONG).show();
				finish();
			}

			else if (!failureShown)
				alertMessage("Error!", Common.message);
			super.onPostExecute(result);
		}

	}

}
