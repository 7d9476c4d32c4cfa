/*
 * Runs the login screen for the app. On start it registers the device for Google Cloud Messaging
 * once per app version, caching the ID in shared preferences, and records the screen density in
 * Common. A login tap first needs location permission and the MainActivity.location flag, then
 * posts the credentials as JSON from a background task. That task fills Common.hashmap_userdetails
 * and reports back through the handler with code 0 (success), 1 (error alert) or 2 (bad
 * credentials). On success the handler checks shift status, required fields and app version, then
 * compares server time with device time before opening MainActivity. Alert text always comes from
 * the static Common.title and Common.message, which each caller sets first.
 */
package com.rennetix.supercon;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

import rennetix.supercon.common.CommonL;
import rennetix.supercon.location.GetLatLong;
import rennetix.supercon.location.LocationService;
import rennetix.supercon.service.uploaddatas;

import mhd.rr.xmlparser.Common;
import mhd.rr.xmlparser.Deprycate;
import mhd.rr.xmlparser.XMLParser;

import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint({ "HandlerLeak", "Wakelock", "ClickableViewAccessibility" })
public class Login extends Activity implements View.OnClickListener,
		Animation.AnimationListener {

	// Both fields must be non-empty before a request is sent, and their text is passed to
	// getUserDetails as params [0] and [1].
	EditText getUserName, getPassword;
	Button login;

	// Static final constants
	private static final String PROPERTY_REG_ID = "registration_id";
	// The app version code is stored beside the registration ID so that a version change makes
	// getRegistrationId discard the cached ID.
	private static final String PROPERTY_APP_VERSION = "appVersion";
	// Stays empty until it is read from preferences or returned by registerdevice, and is sent as
	// device_token in the login request.
	String regId = "";
	GoogleCloudMessaging gcm;
	Drawable error_indicator;
	Animation shake;
	private ProgressDialog progress_alert;
	TableLayout insidetoplayout;
	// Gates the login flow in onClick. It becomes true only in checkPermission when the permission
	// is already held, or in onRequestPermissionsResult when it is granted.
	boolean validationPermission = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login2);
		validationPermission = false;
		insidetoplayout = (TableLayout) findViewById(R.id.inside_top_layout);
		Animation animSlide = AnimationUtils.loadAnimation(
				getApplicationContext(), R.anim.loginslide_down);
		animSlide.setAnimationListener(this);
		insidetoplayout.startAnimation(animSlide);
		shake = AnimationUtils.loadAnimation(this, R.anim.shake);
		progress_alert = new ProgressDialog(this);
		@SuppressWarnings("unused")
		CommonL commoncont = new CommonL(this);
		// Set before any request. doInBackground puts the same value again and sends it as
		// bus_unit.
		Common.hashmap_userdetails.put("sunit", "TELE4");
		// GCM registration
		try {

			gcm = GoogleCloudMessaging.getInstance(this);
			// An empty result means there is no stored ID or the app version changed; either case
			// triggers a fresh registration.
			regId = getRegistrationId(getApplicationContext());

			if (regId.isEmpty()) {
				if (CommonL.checkInternetConnection()) {
					new registerdevice().execute("");
				} else {
					// Offline, so registration is skipped and an alert shows whatever Common.title
					// and Common.message currently hold.
					alertMessage();
				}
			} else {
				Log.i("regid", "No valid Google Play Services APK found.");
			}
		} catch (Exception e) {
			System.out.println(e);
		}

		// Maps the dpi bucket to a scale factor shared through Common.screendesity; for example
		// 480 dpi gives 3.0. Any dpi not listed leaves the previous value unchanged.
		switch (getResources().getDisplayMetrics().densityDpi) {
		case 160:
			Common.screendesity = 1.0;
			break;
		case 240:
			Common.screendesity = 1.5;
			break;
		case 320:
			Common.screendesity = 2.0;
			break;
		case 384:
			Common.screendesity = 3.0;
			break;
		case 400:
			Common.screendesity = 3.0;
			break;
		case 420:
			Common.screendesity = 3.0;
			break;
		case 432:
			Common.screendesity = 3.0;
			break;
		case 480:
			Common.screendesity = 3.0;
			break;
		case 560:
			Common.screendesity = 4.0;
			break;
		case 640:
			Common.screendesity = 4.0;
			break;
		default:
			break;
		}

		// initialization
		progress_alert.setCancelable(false);
		getUserName = (EditText) findViewById(R.id.username);
		getUserName.setText("");
		getUserName.requestFocus();
		getPassword = (EditText) findViewById(R.id.pasword);
		getPassword.setText("");
		// 5 is the IME action id for Next, shown with an empty label.
		getUserName.setImeActionLabel("", 5);
		getPassword.setImeActionLabel("", 5);
		// error msg

		error_indicator = getResources().getDrawable(
				R.drawable.indicator_input_error);
		// The error drawable's bounds are built from its intrinsic size.
		int height = error_indicator.getIntrinsicHeight();
		int width = error_indicator.getIntrinsicWidth();
		error_indicator.setBounds(new Rect(0, 0, height, width));
		// button groups
		login = (Button) findViewById(R.id.login);
		login.setOnClickListener(this);
	}

	/**
	 * Gets the current registration ID for application on GCM service, if there
	 * is one.
	 * 
	 * @return registration ID, or empty string if there is no existing
	 *         registration ID.
	 */
	private String getRegistrationId(Context context) {
		final SharedPreferences prefs = getGCMPreferences(context);
		String registrationId = prefs.getString(PROPERTY_REG_ID, "");
		if (registrationId.isEmpty()) {
			Log.i("regid", "Registration not found.");
			return "";
		}
		// Check if app was updated; if so, it must clear the registration ID
		// since the existing regID is not guaranteed to work with the new
		// app version.
		int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION,
				Integer.MIN_VALUE);
		int currentVersion = getAppVersion(context);
		if (registeredVersion != currentVersion) {
			Log.i("regid", "App version changed.");
			return "";
		}
		return registrationId;
	}

	/**
	 * @return Application's version code from the {@code PackageManager}.
	 */
	private int getAppVersion(Context context) {
		try {
			PackageInfo packageInfo = context.getPackageManager()
					.getPackageInfo(context.getPackageName(), 0);
			// Returned as the int version code, which is then compared with the stored appVersion.
			return packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			// should never happen
			throw new RuntimeException("Could not get package name: " + e);
		}
	}

	/**
	 * @return Application's {@code SharedPreferences}.
	 */
	private SharedPreferences getGCMPreferences(Context context) {
		// The registration ID is persisted in shared preferences.
		return getSharedPreferences(Login.class.getSimpleName(),
				Context.MODE_PRIVATE);
	}

	/**
	 * Stores the registration ID and the app versionCode in the application's
	 * {@code SharedPreferences}.
	 * 
	 * @param context
	 *            application's context.
	 * @param regId
	 *            registration ID
	 */
	private void storeRegistrationId(Context context, String regId) {
		final SharedPreferences prefs = getGCMPreferences(context);
		int appVersion = getAppVersion(context);
		Log.i("regid", "Saving regId on app version " + appVersion);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(PROPERTY_REG_ID, regId);
		editor.putInt(PROPERTY_APP_VERSION, appVersion);
		// commit writes synchronously, which is acceptable here because registerdevice calls this
		// from its background thread.
		editor.commit();
	}

	// For registration ends

	// Progress bar starts
	protected void progress() {
		// The single progress dialog is shared by both background tasks; each one dismisses it in
		// onPostExecute.
		progress_alert.setTitle(getResources().getString(R.string.cs));
		progress_alert.setMessage(getResources().getString(R.string.pwcd));
		progress_alert.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progress_alert.show();
	}

	// Progress bar ends

	protected void updateserverandcurtime() {
		// Converts the server date, which arrives as "MM/dd/yyyy HH:mm:ss", into the 12-hour
		// "dd:MM:yyyy hh:mm:ss a" form. For example, a server time of 17:05:09 is stored as
		// 05:05:09 PM beside the device's own time.
		SharedPreferences gpstime = getSharedPreferences("TIME",
				MODE_PRIVATE);
		SharedPreferences.Editor editor = gpstime.edit();
		SimpleDateFormat sdf = new SimpleDateFormat("dd:MM:yyyy hh:mm:ss a",
				Locale.ENGLISH);
		SimpleDateFormat sdfserver = new SimpleDateFormat(
				"MM/dd/yyyy HH:mm:ss", Locale.ENGLISH);
		Date setdatetos = null;
		try {
			setdatetos = sdfserver.parse(Common.hashmap_userdetails
					.get("serverdate"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		// This is null when serverdate is missing or fails to parse, so a server error is shown
		// and login stops here.
		if (setdatetos == null) {
			Common.title = Common.servererror_title;
			Common.message = Common.servererror_msg;
			alertMessage();
			return;
		}
		editor.putString("servertime", sdf.format(setdatetos));
		java.util.Date curdate = new GregorianCalendar().getTime();
		editor.putString("localtime", sdf.format(curdate));
		editor.putString("login", "0");
		editor.commit();
		// This must come after commit, because calculatetime_updatelocal reads servertime back
		// from the same "TIME" preferences.
		calculatetime_updatelocal();
	}

	// Alert Message passing values if calendar(phone) date and time is greater
	// than ,starts
	private void calculatetime_updatelocal() {

		SimpleDateFormat sdf = new SimpleDateFormat("dd:MM:yyyy hh:mm:ss a",
				Locale.ENGLISH);
		SharedPreferences gpstime = getSharedPreferences("TIME",
				MODE_PRIVATE);
		String sertime = gpstime.getString("servertime", null);
		java.util.Date curdate = new GregorianCalendar().getTime();
		Date dateobj = null, curdateobj = null;
		try {
			// Formatting and then re-parsing the device time drops the milliseconds, so both sides
			// compare at one-second precision.
			dateobj = sdf.parse(sdf.format(curdate));
			curdateobj = sdf.parse(sertime);
			// The allowed skew is 900000 ms, or 15 minutes, in either direction. A device clock
			// 15:00 ahead passes, but 15:01 ahead opens the date-settings warning.
			if ((Math.abs(dateobj.getTime() - curdateobj.getTime()) <= 15 * 60 * 1000)) {

				// The upload service is started only if it is not already running, to avoid a
				// second start request.
				if (!isMyServiceRunning(uploaddatas.class)) {
					startService(new Intent(getBaseContext(),
							uploaddatas.class));
				}

				Intent intent = new Intent(getApplicationContext(),
						MainActivity.class);
				// CLEAR_TOP plus finish() takes the login screen off the back stack once the user
				// is inside.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
			} else {
				// The server time string is passed in so the warning can show it to the user.
				dateandtimeSettings(sertime);
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}

	}

	// Alert Message passing values if calendar(phone) date and time is greater
	// than ,ends

	private void dateandtimeSettings(String text) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getResources().getString(R.string.warning));
		builder.setMessage(getResources().getString(R.string.currentdatetime)
				+ text
				+ "\n" + getResources().getString(R.string.comminsion));
		// Add the buttons
		builder.setPositiveButton(getResources().getString(R.string.yes),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
						startActivity(new Intent(
								android.provider.Settings.ACTION_DATE_SETTINGS));
					}
				});
		AlertDialog dialog = builder.create();
		dialog.show();
		// The message TextView exists only after show(), so it is styled after the dialog is
		// displayed.
		TextView messageText = (TextView) dialog.findViewById(android.R.id.message);
		messageText.setTextSize(15);
		messageText.setTypeface(null, Typeface.BOLD_ITALIC);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login:
			// If the permission is missing, the request runs asynchronously and
			// validationPermission stays false, so this tap does nothing. The user must tap again
			// after granting.
			checkPermission();
			if (validationPermission) {
				@SuppressWarnings("unused")
				GetLatLong getlatlong = new GetLatLong(getApplicationContext());
				// If MainActivity.location is false, the location-settings dialog is shown instead
				// of logging in.
				if (MainActivity.location) {

					// The location service starts before the fields are validated, so even an
					// empty form starts it.
					if (!isMyServiceRunning(LocationService.class)) {
						startService(new Intent(getBaseContext(),
								LocationService.class));
					}

					// An empty user name shakes the field, shows an inline error and stops before
					// the password is checked.
					if (getUserName.getText().toString().length() <= 0) {
						getUserName.requestFocus();
						getUserName.startAnimation(shake);
						getUserName.setError(getResources().getString(R.string.ue));
						return;
					}

					if (getPassword.getText().toString().length() <= 0) {
						getPassword.requestFocus();
						getPassword.startAnimation(shake);
						getPassword.setError(getResources().getString(R.string.pe));
						return;
					}
					// seturl runs before the request so the endpoint preferences and the typed
					// user id are saved first.
					seturl();
					// Disabling the button blocks a second submission;
					// getUserDetails.onPostExecute enables it again.
					login.setEnabled(false);
					new getUserDetails().execute(getUserName.getText()
							.toString(), getPassword.getText().toString());
				} else {
					showalertdialog();
				}
			}
			break;
		default:
			break;
		}

	}

	// Shows the cancelable alert that most error paths use, built from Common.title and
	// Common.message.
	protected void alertMessage() {

		AlertDialog.Builder builder;

		builder = new AlertDialog.Builder(this, R.style.ThemeDialogCustom);
		builder.setTitle(Common.title);
		builder.setMessage(Common.message);

		builder.setCancelable(true);
		AlertDialog dialog = builder.create();
		dialog.show();
		TextView messageText = (TextView) dialog
				.findViewById(android.R.id.message);
		messageText.setTextSize(15);
		messageText.setTypeface(null, Typeface.BOLD_ITALIC);
	}

	// This alert cannot be cancelled and has only an Update button, which opens this package's
	// store page. The user cannot dismiss it and go on.
	protected void alertMessagePlayStore() {

		AlertDialog.Builder builder;

		builder = new AlertDialog.Builder(this, R.style.ThemeDialogCustom);
		builder.setTitle(Common.title);
		builder.setMessage(Common.message);

		builder.setCancelable(false);

		builder.setPositiveButton("Update",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						startActivity(new Intent(
								Intent.ACTION_VIEW,
								Uri.parse("market://details?id="
										+ getPackageName())));
					}
				});
		AlertDialog dialog = builder.create();
		dialog.show();
		TextView messageText = (TextView) dialog
				.findViewById(android.R.id.message);
		messageText.setTextSize(15);
		messageText.setTypeface(null, Typeface.BOLD_ITALIC);
	}

	// Sets Common.CommonUrl and saves the upload, product and sale endpoints into the
	// "spuerconmeezaurl" preferences, together with the user id typed on this screen.
	protected void seturl() {

		SharedPreferences superconnmeezageturl = getSharedPreferences(
				"spuerconmeezaurl", MODE_PRIVATE);
		SharedPreferences.Editor editor = superconnmeezageturl.edit();
		Common.CommonUrl = Common.host("http://203.0.113.10/superconnapp/api/");
		editor.putString(
				"superconimageurl",
				Common.host("http://203.0.113.10:8080/SuperConnection/fileUpload.php"));
		editor.putString("superconproductimageurl",
				Common.host("http://203.0.113.10:8080/SuperConnection/ImageUpload.php"));
		editor.putString("superconproducturl",
				Deprycate.function("MposSaveCustomer"));
		editor.putString("superconurl",
				Deprycate.function("SaleForm"));
		editor.putString("superconimagepath", Common.image_commonpath);
		editor.putString("userid", getUserName.getText().toString());

		editor.commit();
	}

	private void checkPermission() {
		// Request code 222 is matched again in onRequestPermissionsResult.
		if (ContextCompat.checkSelfPermission(Login.this,
				"android.permission.ACCESS_COARSE_LOCATION") != PackageManager.PERMISSION_GRANTED) {
			ActivityCompat
					.requestPermissions(
							Login.this,
							new String[] { "android.permission.ACCESS_COARSE_LOCATION",
									"android.permission.ACCESS_FINE_LOCATION" },
							222);
		} else {
			validationPermission = true;
		}
	}

	@SuppressLint("Override")
	public void onRequestPermissionsResult(int requestCode, String[] xs,
			int[] permission) {

		// Only the first result, coarse location, decides the outcome; the fine-location result is
		// ignored.
		if (requestCode == 222) {
			// If request is cancelled, the result arrays are empty.
			if (permission.length == 0) {
				return;
			}
			if (permission[0] == PackageManager.PERMISSION_GRANTED) {
				validationPermission = true;
			} else if (permission[0] == PackageManager.PERMISSION_DENIED) {
				toast(getResources().getString(R.string.tosendmediaallow));
				Intent intent = new Intent(
						android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
				Uri uri = Uri.fromParts("package", getPackageName(), null);
				intent.setData(uri);
				// On denial, the app's system settings page opens so the user can grant the
				// permission by hand.
				startActivityForResult(intent, 222);
			}
		}
	}

	private boolean isMyServiceRunning(Class<?> serviceClass) {
		ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningServiceInfo service : manager
				.getRunningServices(Integer.MAX_VALUE)) {
			if (serviceClass.getName().equals(
					service.service.getClassName())) {
				return true;
			}
		}
		return false;
	}

	private void toast(final String toast) {
		// Posting to the UI thread lets toast be called from any thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(Login.this, toast, Toast.LENGTH_SHORT).show();
			}
		});
	}

	// This dialog cannot be cancelled; its only button opens the system location-source settings.
	private void showalertdialog() {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setTitle(getResources().getString(R.string.gpsnetwork1) + " "
				+ getResources().getString(R.string.settings));
		builder.setMessage(getResources().getString(R.string.gpsnetwork));

		builder.setCancelable(false);
		builder.setPositiveButton(
				getResources().getString(R.string.settings),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						Intent intent = new Intent(
								android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
						startActivity(intent);
					}
				});
		AlertDialog dialog = builder.create();
		dialog.show();
		TextView messageText = (TextView) dialog
				.findViewById(android.R.id.message);

		messageText.setTextSize(15);
		messageText.setTypeface(null, Typeface.BOLD_ITALIC);
	}

	// username and password webservice call starts
	private class getUserDetails extends AsyncTask<String, Integer, String> {

		@Override
		protected void onPreExecute() {
			progress();
			super.onPreExecute();
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);

		}

		@Override
		protected String doInBackground(String... userdetails) {
			String line = Deprycate.function("Login");
			String responseBody = null;
			XMLParser parser = new XMLParser();
			try {
				Common.hashmap_userdetails.put("sunit", "TELE4");
				JSONObject json1;
				JSONObject tempJson = new JSONObject();
				// The request body has the shape
				// {"flag":0,"data":{"user_id","password","device_token","bus_unit"}}.
				json1 = new JSONObject();
				json1.put("flag", 0);
				tempJson.put("user_id", userdetails[0]);
				tempJson.put("password", userdetails[1]);
				tempJson.put("device_token", regId);
				tempJson.put("bus_unit", Common.hashmap_userdetails.get("sunit"));
				json1.put("data", tempJson);
				// The checks below treat the reply strings "TimeOut", "NoInternet", "ServerError"
				// and "common" as failures, not as JSON.
				responseBody = parser.getXmlFromUrl(line, new StringEntity(
						json1.toString()), "");
			} catch (Exception e) {
				Common.title = "Error Load Details...";
				Common.message = "please contact Develpoer...";
				handler.sendEmptyMessage(1);
				return null;
			}

			// Displaying null and time out error if got null value
			if (responseBody != null) {
				if (responseBody.equals("TimeOut")) {
					Common.title = Common.timeout_title;
					Common.message = Common.timeout_msg;
					handler.sendEmptyMessage(1);
					return null;
				} else if (responseBody.equals("NoInternet")) {
					Common.title = Common.nointernet_title;
					Common.message = Common.nointernet_msg;
					handler.sendEmptyMessage(1);
					return null;
				} else if (responseBody.equals("ServerError")) {
					Common.title = Common.servererror_title;
					Common.message = Common.servererror_msg;
					handler.sendEmptyMessage(1);
					return null;
				} else if (responseBody.equals("common")) {
					// "common" sends code 1 without setting new text, so the alert shows whatever
					// title and message were set earlier.
					handler.sendEmptyMessage(1);
					return null;
				}
			} else {
				Common.title = Common.servererror_title;
				Common.message = Common.timeout_msg;
				handler.sendEmptyMessage(1);
				return null;
			}
			try {
				JSONObject json2 = new JSONObject(responseBody);
				// The cast requires error_code to be a JSON integer; any other type throws and is
				// caught below as a parse error with code 1.
				int error_code = (Integer) json2.get("error_code");
				if (error_code == 0) {
					JSONObject data_obj = json2.getJSONObject("data");
					JSONArray response = data_obj.getJSONArray("User");
					// An empty User array is treated the same as a nonzero error_code: invalid
					// credentials, reported with code 2.
					if (response.length() > 0) {
						JSONObject object = response.getJSONObject(0);
						// These values go into the shared static map, which the handler reads next
						// and which later screens can read too.
						Common.hashmap_userdetails.put("userid",
								object.getString("MUM_SALESMAN_ID"));
						Common.hashmap_userdetails.put("empname",
								object.getString("EMP_NAME1"));
						Common.hashmap_userdetails.put("unit",
								object.getString("MUM_ATG_UNIT"));
						Common.hashmap_userdetails.put("slaesperson",
								object.getString("EMP_SALESPERSON"));
						Common.hashmap_userdetails.put("password",
								object.getString("EMP_PASSWORD"));
						Common.hashmap_userdetails.put("salesunit",
								object.getString("MUM_MOBILY_UNIT"));
						Common.hashmap_userdetails.put("type",
								object.getString("MUM_UNIT_TYPE"));
						Common.hashmap_userdetails.put("ware_house",
								object.getString("WAREHOUSE"));
						Common.hashmap_userdetails.put("SCOH_MOBILE_SALES_UNIT",
								object.getString("MUM_MOBILY_SALES_UNIT"));
						Common.hashmap_userdetails.put("clientid",
								object.getString("EMP_CLIENT_ID"));
						Common.hashmap_userdetails.put("apikey",
								object.getString("EMP_API_ID"));
						Common.hashmap_userdetails.put("bunit",
								object.getString("MUM_BUS_UNIT"));
						Common.hashmap_userdetails.put("stkflag",
								object.getString("MUM_REQUEST_LIMIT_FLAG"));
						Common.hashmap_userdetails.put("skipdevice",
								object.getString("MUM_SKIP_DEVICE"));

						// app version
						JSONArray response_appv = data_obj
								.getJSONArray("APP_VERSION");
						if (response_appv.length() > 0) {
							JSONObject object_appv = response_appv
									.getJSONObject(0);
							Common.hashmap_userdetails.put("appversion",
									object_appv.getString("SCIFP_APP_VERSION"));
						}

						// server date
						JSONArray response_serdate = data_obj
								.getJSONArray("Server_Date");
						if (response_serdate.length() > 0) {
							JSONObject object_serdate = response_serdate
									.getJSONObject(0);

							Common.hashmap_userdetails.put("serverdate",
									object_serdate.getString("SERVER_DATE"));
						}

						// shift close
						JSONArray response_shift = data_obj
								.getJSONArray("SHIFT");
						if (response_shift.length() > 0) {
							JSONObject object_shift = response_shift
									.getJSONObject(0);

							Common.hashmap_userdetails.put("shiftstatus",
									object_shift.getString("SHIFT_STATUS"));
						}
						// Code 0 is sent only after every array has been read, so the handler sees
						// complete user details.
						handler.sendEmptyMessage(0);
					} else {
						Common.title = getResources().getString(R.string.le);
						Common.message = getResources().getString(R.string.upw);
						handler.sendEmptyMessage(2);
					}
				} else {
					Common.title = getResources().getString(R.string.le);
					Common.message = getResources().getString(R.string.upw);
					handler.sendEmptyMessage(2);
				}
			} catch (Exception e) {
				System.out.println(e);
				Common.title = getResources().getString(R.string.perror);
				Common.message = e.toString();
				handler.sendEmptyMessage(1);
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			// The progress dialog is dismissed and the button re-enabled on every path, success or
			// failure.
			if (progress_alert != null)
				progress_alert.dismiss();
			login.setEnabled(true);
			super.onPostExecute(result);
		}
	}

	// username and password webservice call ends

	private class registerdevice extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			progress();
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			String msg;
			try {
				if (gcm == null) {
					gcm = GoogleCloudMessaging.getInstance(getApplicationContext());
				}
				// register is a blocking network call, which is why it runs in doInBackground; an
				// IOException leaves regId unchanged and nothing stored.
				regId = gcm.register("YOUR_GCM_SENDER_ID");
				msg = "Device registered, registration ID=" + regId;

				// Persist the regID - no need to register again.
				storeRegistrationId(getApplicationContext(), regId);
			} catch (IOException ex) {
				msg = "Error :" + ex.getMessage();
			}
			return msg;
		}

		@Override
		protected void onPostExecute(String msg) {
			if (progress_alert != null)
				progress_alert.dismiss();
			super.onPostExecute(msg);
		}

	}

	// Created while the activity is constructed on the UI thread, so handleMessage runs there and
	// may touch views and dialogs.
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			PackageInfo pInfo = null;
			switch (msg.what) {
			case 0:
				// A shift status of "TRUE" blocks login and only shows the close-shift message.
				if ("TRUE".equals(Common.hashmap_userdetails.get("shiftstatus"))) {
					Common.title = "";
					Common.message = getResources().getString(R.string.closeshif);
					alertMessage();
				} else

				{
					// type, clientid and apikey must all be non-null, checked in that order; the
					// first missing one decides which alert is shown.
					if (Common.hashmap_userdetails.get("type") != null) {

						if (Common.hashmap_userdetails.get("clientid") != null) {

							if (Common.hashmap_userdetails.get("apikey") != null) {
								PackageManager manager = getPackageManager();

								try {
									pInfo = manager.getPackageInfo(getPackageName(), 0);
								} catch (PackageManager.NameNotFoundException e) {
									e.printStackTrace();
								}
								// The installed versionName must equal the server's appversion
								// string exactly; any mismatch forces the store-update dialog
								// instead of continuing.
								if (!pInfo.versionName.equals(Common.hashmap_userdetails.get("appversion"))) {
									Common.title = getResources().getString(R.string.eapv);
									Common.message = getResources().getString(R.string.eapvm);
									alertMessagePlayStore();
                                } else {
                                    updateserverandcurtime();
                                }
                            } else {
                                Common.title = getResources().getString(R.string.eapid);
                                Common.message = getResources().getString(R.string.eapidm);
                                alertMessage();
                            }
                        } else {
                            Common.title = getResources().getString(R.string.ecID);
                            Common.message = getResources().getString(R.string.ecIDm);
                            alertMessage();
                        }
                    } else {
                        Common.title = getResources().getString(R.string.eut);
                        Common.message = getResources().getString(R.string.eutm);
                        alertMessage();
                    }

                }
                break;
            case 1:

                alertMessage();
                // Dismissing here as well as in onPostExecute keeps the spinner from covering the
                // alert.
                progress_alert.dismiss();
                break;
            case 2:
                // Both fields shake to signal wrong credentials before the alert appears.
                getPassword.startAnimation(shake);
                getUserName.startAnimation(shake);
                alertMessage();
                progress_alert.dismiss();
                break;
            case 3:
                // Focuses the password field and resets sunit to its default.
                getPassword.requestFocus();
                Common.hashmap_userdetails.put("sunit", "TELE4");
                break;
            default:
                break;
            }

        }
    };

    // These listener callbacks are empty; the listener is registered only so onCreate can attach
    // it to the slide-down animation.
    @Override
    public void onAnimationStart(Animation arg0) {
    }

    @Override
    public void onAnimationRepeat(Animation arg0) {

    }

    @Override
    public void onAnimationEnd(Animation arg0) {

    }
}
