/*
 * A background AsyncTask takes the waiting Product Sale rows one at a time, posts each row's data
 * with its hmac to the first preference URL, then uploads the row's listed images before flagging
 * the row. flag_thread is set in onStartCommand and cleared in onPostExecute, both on the main
 * thread, so a second start does not run another task alongside.
 */
package rennetix.supercon.service;

import java.io.File;

import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONObject;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.IBinder;

import mad.rr.forceclose.ServiceExceptionHandler;
import mhd.rr.xmlparser.XMLParser;
import rennetix.supercon.dbhelper.DBHelper;

/**
 * Sends the customers added in Product Sale, kept in table addcustomer, to MposSaveCustomer
 * (superconproducturl) with their signature, then their document photos (CustomerImageList, kept
 * in the image folder's ProductSale folder) to superconproductimageurl. A row that the server took
 * is cleared (updateACFlag); the service stops when no row waits or a row is refused.
 */
public class ProductSaledatas extends Service {

	protected DBHelper dbh = null;
	protected boolean flag_thread = false;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		dbh = new DBHelper(getApplicationContext());
		super.onCreate();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Thread.setDefaultUncaughtExceptionHandler(new ServiceExceptionHandler(this));
		if (!flag_thread) {
			flag_thread = true;
			SharedPreferences sharedPref = getSharedPreferences("spuerconmeezaurl", MODE_PRIVATE);
			new inserdata().execute(sharedPref.getString("superconproducturl", null),
					sharedPref.getString("superconproductimageurl", null),
					sharedPref.getString("superconimagepath", null));
		}
		// Not sticky: a killed run is not restarted, and rows left unflagged wait for the next
		// start.
		return START_NOT_STICKY;
	}

	private class inserdata extends AsyncTask<String, Integer, Boolean> {

		@Override
		protected Boolean doInBackground(String... params) {
			Cursor cursor = dbh.getProductSaleData();
			// The query is rerun after each flagged row and only its first row is taken, so the
			// loop ends only when the query yields no row.
			while (cursor.moveToFirst()) {
				int id = cursor.getInt(cursor.getColumnIndex("id"));
				String data = cursor.getString(cursor.getColumnIndex("data"));
				String hmac = cursor.getString(cursor.getColumnIndex("hmac"));
				// Closed before the network calls, so an early return leaves no cursor open.
				cursor.close();
				try {
					String res = new XMLParser().getXmlFromUrl(params[0],
							new StringEntity(data, "UTF-8"), hmac);
					// The cast unboxes whatever get returns: error_code 0 goes on, 1 returns
					// false, and a string "0" throws ClassCastException, which the catch also
					// turns into false.
					if (res == null || (int) new JSONObject(res).get("error_code") != 0)
						return false;
					JSONArray images = new JSONObject(data).getJSONObject("data")
							.optJSONArray("CustomerImageList");
					for (int i = 0; images != null && i < images.length(); i++) {
						// The path is joined as text, so superconimagepath needs a trailing
						// separator; a listed file that does not exist is skipped rather than
						// failing the row.
						File image = new File(params[2] + "ProductSale/", images.getJSONObject(i)
								.getString("MCI_IMAGE_FILE_NAME"));
						if (image.exists() && !FORIMAGES.upload(params[1], image))
							return false;
					}
				} catch (Exception e) {
					return false;
				}
				dbh.updateACFlag(id);
				cursor = dbh.getProductSaleData();
			}
			cursor.close();
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			flag_thread = false;
			stopSelf();
		}
	}
}
