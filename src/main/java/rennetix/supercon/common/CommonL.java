/*
 * Shared static helpers for the app. The constructor stores a Context in a static field and sets
 * Common.image_commonpath to a folder on external storage. checkInternetConnection needs that
 * field to be set first. The other helpers take an Activity and cover rounding, a prompt to open
 * location settings, email account names, a device-info string and the last known location.
 */
package rennetix.supercon.common;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Patterns;

import com.rennetix.supercon.R;

import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Pattern;

import mhd.rr.xmlparser.Common;

public class CommonL {

	/**
	 * Set by the constructor and used by checkInternetConnection. It stays null until a CommonL
	 * has been built.
	 */
	public static Context context = null;
	public static ArrayList<HashMap<String, String>> hashmap_dashboard_server = new ArrayList<HashMap<String, String>>();
	public static ArrayList<HashMap<String, String>> hashmap_dashboard_local = new ArrayList<HashMap<String, String>>();

	public CommonL(Context ctx) {
		try {

			context = ctx;

			Common.image_commonpath = Environment
					.getExternalStorageDirectory()
					+ "/SuperConnexion/";

		} catch (Exception e) {
			System.out.println(e);
		}
	}

	/**
	 * Returns true only when an active network is connected. Otherwise it leaves a connection
	 * error title and message in Common. Any exception, including one from an unset context, also
	 * gives false.
	 */
	public static boolean checkInternetConnection() {
		
		try{
		
			ConnectivityManager conMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = conMgr.getActiveNetworkInfo();
			
			if (networkInfo != null && networkInfo.isConnected()) {
				return true;
			} else {
	
				Common.title = "Connection Error";
				Common.message = "Please Check Your Internet Connection";
	
				return false;
			}
		}catch(Exception ex){
			return false;
		}
	}

	/**
	 * Scales by 10^places, rounds half up with Math.round, then scales back. For example,
	 * round(1.236, 2) gives factor 100, then 123.6, then 124, then 1.24. A negative places value
	 * throws IllegalArgumentException.
	 */
	public static double round(double value, int places) {
		if (places < 0)
			throw new IllegalArgumentException();

		long factor = (long) Math.pow(10, places);
		value = value * factor;
		long tmp = Math.round(value);
		return (double) tmp / factor;
	}

	/**
	 * Shows a dialog that can't be cancelled. The positive button opens the system location source
	 * settings, and both buttons dismiss the dialog.
	 */
	public static void OpenSettings(final Activity context) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(context.getResources().getString(R.string.gpsnetwork))
				.setCancelable(false)
				.setPositiveButton(context.getResources().getString(R.string.settings),	new DialogInterface.OnClickListener() {
							public void onClick(final DialogInterface dialog, final int id) {
								final Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
								context.startActivity(intent);
								dialog.dismiss();
							}
						})
				.setNegativeButton(context.getString(R.string.cancel), new DialogInterface.OnClickListener() {
					public void onClick(final DialogInterface dialog, final int id) {
						dialog.dismiss();
					}
				});
		builder.show();
	}

	/**
	 * Joins the names of all accounts that match the email pattern with "_", so two matches A and
	 * B give "A_B". Names that don't match are skipped, and with no match the default text is
	 * returned.
	 */
	public static String getAccounts(Activity context) {

		String str = "No Account Added";
		Pattern emailPattern = Patterns.EMAIL_ADDRESS;
		Account[] accounts = AccountManager.get(context).getAccounts();
		int count = 0;
		for (Account account : accounts) {
			if (emailPattern.matcher(account.name).matches()) {
				if (count == 0) {
					str = account.name;
					count++;
				} else {
					str += "_" + account.name;
				}
			}
		}
		return str;
	}

	/**
	 * Builds one "Label: value_" pair for each field, with the device ID from TelephonyManager.
	 * The app's package name, version code and version name follow, split by spaces. If the
	 * package lookup fails, the stack trace is printed and the builder is returned without those
	 * three values.
	 */
	public static StringBuilder deviceinformation(Activity context) {

		StringWriter writer = new StringWriter();

		TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String imeistring = telephonyManager.getDeviceId();

		StringBuilder sb = new StringBuilder();
		sb.append(writer.toString());

		sb.append("Brand: ");
		sb.append(Build.BRAND);
		sb.append("_");

		sb.append("Device: ");
		sb.append(Build.DEVICE);
		sb.append("_");

		sb.append("Model: ");
		sb.append(Build.MODEL);
		sb.append("_");

		sb.append("Id: ");
		sb.append(Build.ID);
		sb.append("_");

		sb.append("Product: ");
		sb.append(Build.PRODUCT);
		sb.append("_");

		sb.append("Imei: ");
		sb.append(imeistring);
		sb.append("_");

		sb.append("SDK: ");
		sb.append(Build.VERSION.SDK);
		sb.append("_");

		sb.append("Release: ");
		sb.append(Build.VERSION.RELEASE);
		sb.append("_");

		sb.append("Incremental: ");
		sb.append(Build.VERSION.INCREMENTAL);
		sb.append("_");
		
		sb.append("Serial Number: ");
		sb.append(Build.SERIAL);
		sb.append("_");

		PackageManager pm = context.getPackageManager();
		PackageInfo pi;
		try {
			pi = pm.getPackageInfo(context.getPackageName(), 0);
			sb.append(pi.packageName + " ");
			sb.append(pi.versionCode + " ");
			sb.append(pi.versionName + " ");
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return sb;
	}

	/**
	 * Prefers the GPS provider's last fix and falls back to the network provider. It returns null
	 * when neither has a cached location.
	 */
	public static Location getLocation(Activity activity) {
		
		LocationManager locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
		Location mLastLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		
		if(mLastLocation == null)
			mLastLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		

		return mLastLocation;
	}
}
