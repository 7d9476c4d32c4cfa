package rennetix.supercon.service;

import java.io.File;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.util.EntityUtils;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.IBinder;

import mad.rr.forceclose.ServiceExceptionHandler;
import mhd.rr.xmlparser.XMLParser;
import rennetix.images.write.AndroidMultiPartEntity;
import rennetix.supercon.dbhelper.DBHelper;

/**
 * Uploads the photos of finished jobs, kept in table jobfinish, to the image address
 * (superconimageurl). A job's rows wait until updateimageflag marks them ready; once every photo
 * of the job is sent they are deleted. The service stops when no job waits or an upload fails.
 */
public class FORIMAGES extends Service {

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
			new sendimages().execute(sharedPref.getString("superconimageurl", null));
		}
		return START_NOT_STICKY;
	}

	private class sendimages extends AsyncTask<String, Integer, Boolean> {

		@Override
		protected Boolean doInBackground(String... url) {
			Cursor job = dbh.getImageData();
			while (job.moveToFirst()) {
				String transno = job.getString(job.getColumnIndex("transno"));
				job.close();
				Cursor images = dbh.getImageData(transno);
				while (images.moveToNext())
					for (File image : files(images))
						if (image.exists() && !upload(url[0], image)) {
							images.close();
							return false;
						}
				for (images.moveToFirst(); !images.isAfterLast(); images.moveToNext())
					for (File image : files(images))
						image.delete();
				images.close();
				dbh.deletedata(transno);
				job = dbh.getImageData();
			}
			job.close();
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			flag_thread = false;
			stopSelf();
		}
	}

	/** The files of a row: its imagepath is "photo~signature", or "photo~signature@remarks". */
	static File[] files(Cursor row) {
		String[] paths = row.getString(row.getColumnIndex("imagepath")).split("@")[0].split("~");
		File[] files = new File[paths.length];
		for (int i = 0; i < paths.length; i++)
			files[i] = new File(paths[i]);
		return files;
	}

	/** Posts one image as the multipart part "image"; true when the server answers 200. */
	static boolean upload(String url, File image) {
		try (CloseableHttpClient client = XMLParser.client()) {
			HttpPost post = new HttpPost(url);
			AndroidMultiPartEntity entity = new AndroidMultiPartEntity(
					new AndroidMultiPartEntity.ProgressListener() {
						@Override
						public void transferred(long num) {
						}
					});
			entity.addPart("image", new FileBody(image));
			post.setEntity(entity);
			HttpResponse response = client.execute(post);
			EntityUtils.consume(response.getEntity());
			return response.getStatusLine().getStatusCode() == 200;
		} catch (Exception e) {
			return false;
		}
	}
}
