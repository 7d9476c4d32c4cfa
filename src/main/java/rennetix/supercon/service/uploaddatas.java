/*
 * Uploads locally saved new orders from the customer table to the server, one row at a time.
 * onStartCommand and a handler re-check every five minutes open a cursor over the stored rows and
 * call prepareData on the first one. From there control moves through inserdata, which posts the
 * order JSON, then updatedb and updatefiles, which upload the images as multipart parts, and
 * updatedbImage; these steps hand control to goToNext. goToNext deletes rows whose two flags are
 * both 0, together with their images, then advances to the next row or stops the service. Each
 * step starts the next only from its own callback, so rows are handled in sequence and the shared
 * fields curid, hmac, flag and flag_image hold the values of the row in progress. flag_thread
 * stays true for the whole pass so that no second pass opens a new cursor underneath it.
 */
package rennetix.supercon.service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.annotation.NonNull;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.rennetix.supercon.APIService;
import com.rennetix.supercon.APIs.ApiUtils;
import com.rennetix.supercon.APIs.ResponseMessage;
import com.rennetix.supercon.ForFont;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import mad.rr.forceclose.ServiceExceptionHandler;

import rennetix.supercon.dbhelper.DBHelper;

import mhd.rr.xmlparser.Common;
import mhd.rr.xmlparser.XMLParser;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * This Class is used to upload new Orders to Server and
 * iterate the rows that has the Images
 * Then start Asynchronous Task for each row
 **/
public class uploaddatas extends Service {

    //region Declaration
    private Tracker mTracker;

    APIService mAPIService;
    /**
     * Cursor over the rows of the current pass; it is closed at the end of the pass and before a
     * new pass opens another one.
     */
    Cursor cursor;
    JSONArray jsonarray;
    JSONObject jsonobject, jsonobjecImage, jsonData,
            jsonOrder_Details;

    List<MultipartBody.Part> arr_MultipartBody;


    /**
     * Image file names of the row in progress. prepareData clears the list and then fills it, and
     * the same list object is handed to every later step for that row.
     */
    protected List<String> imagenames = new ArrayList<>();

    /**
     * hmac is read again by inserdata on its background thread, which works because the next row
     * is only loaded after that task has finished; imagepath is the folder where image files are
     * looked up by name.
     */
    protected String hmac, data, imagepath, imageurl;
    protected String url;

    Handler handler;
    /**
     * Values read from the DB for the current row: flag 1 means the order JSON still has to be
     * posted, flag_image 1 means its images still have to be uploaded, and 0 for both makes
     * goToNext delete the row.
     */
    protected int curid = 0, flag_image = 0, flag = 0;
    /**
     * True from the moment a pass starts until goToNext passes the last row, so starts and
     * re-checks during that time do not begin a second pass.
     */
    protected boolean flag_thread = false;


    protected DBHelper dbh = null;

    public uploaddatas() {
        mAPIService = ApiUtils.getAPIService();
    }
    //endregion

    @SuppressLint("HandlerLeak")
    private Handler toast = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Toast.makeText(getApplicationContext(), "service called", Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * Returning null means the service can only be started, not bound.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        dbh = new DBHelper(getApplicationContext());
        super.onCreate();
    }

    /**
     * Runs on each start request: reloads the server URL and image folder from preferences, starts
     * a pass if none is running, and replaces any pending re-check with a new one. START_STICKY
     * asks the system to recreate the service if it is killed.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        Thread.setDefaultUncaughtExceptionHandler(new ServiceExceptionHandler(this));
        SharedPreferences sharedPref = getSharedPreferences("spuerconmeezaurl", MODE_PRIVATE);
        url = sharedPref.getString("superconurl", null);
        imageurl = sharedPref.getString("superconimageurl", null);
        imagepath = sharedPref.getString("superconimagepath", null);


        if (!flag_thread) {

            // A cursor left from an earlier pass is closed before a new one is opened.
            if (cursor != null) cursor.close();
            cursor = dbh.getAllData();
            // With no rows, nothing starts now, but the five-minute re-check below is still
            // scheduled.
            if (cursor.getCount() > 0) {
                flag_thread = true;
                cursor.moveToFirst();
                prepareData(cursor);
            } else {
                cursor.close();
            }
        }

        // Dropping the old callbacks keeps repeated start requests from stacking several re-check
        // loops.
        if (handler != null) handler.removeCallbacksAndMessages(null);
        handler = new Handler();

        // re-check pending rows every 5 minutes
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    if (!flag_thread) {

                        if (cursor != null) cursor.close();
                        cursor = dbh.getAllData();
                        if (cursor.getCount() > 0) {
                            flag_thread = true;
                            cursor.moveToFirst();
                            prepareData(cursor);
                        } else {
                            cursor.close();
                        }
                    }

                    // 1000 * 60 * 5 = 300000 ms; the runnable schedules itself again so the check
                    // repeats until onDestroy removes it.
                    handler.postDelayed(this, 1000 * 60 * 5);

                } catch (Exception err) {

                    // flag_thread is reset so that the next run can open a new pass instead of
                    // waiting forever on a failed one.
                    flag_thread = false;
                    handler.postDelayed(this, 1000 * 60 * 5);
                    Log.e("Dashboard thread", err.toString());
                }
            }
        }, 1000 * 60 * 5);

        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        if (handler != null) handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Ends the handling of one row and moves on: it deletes the row if both flags are now 0, then
     * calls prepareData for the next row, so a pass runs as a chain of calls rather than a loop.
     */
    private void goToNext(final Cursor cursor,
                          final List<String> imagenames) {


        // remove row from db and remove from images from folder
        curid = cursor.getInt(cursor.getColumnIndex("id"));

        // The flags are read again because earlier steps for this row may have cleared them in the
        // DB.
        flag = dbh.getDataFlag("customer", curid);
        flag_image = dbh.getImageFlag("customer", curid);

        if (flag == 0 && flag_image == 0) {
            removeImages(imagenames);
            removeRow(curid);
        }

        // After the last row the pass ends: flag_thread is cleared, and stopSelf leads to
        // onDestroy, which also cancels the pending re-check.
        if (!cursor.isLast()) {
            cursor.moveToNext();
            prepareData(cursor);
        } else {
            cursor.close();
            flag_thread = false;
            this.stopSelf();
        }
    }

    /**
     * Deletes the row's image files and then every file in the image folder whose name ends in
     * error.txt, even ones not tied to this row; failed deletes are ignored.
     */
    private void removeImages(List<String> imagenames) {

        for (String imgname : imagenames) {
            try {
                File imageFile = new File(imagepath + "/" + imgname);
                if (imageFile.exists())
                    imageFile.delete();
            } catch (Exception e) {
            }
        }

        List<String> _imagenames = textFiles();
        for (String imgname : _imagenames) {
            try {
                File imageFile = new File(imagepath + "/" + imgname);
                if (imageFile.exists())
                    imageFile.delete();
            } catch (Exception e) {
            }
        }
    }

    /**
     * A failed delete is ignored, so the row remains and is seen again on a later pass.
     */
    private void removeRow(int curid) {

        try {
            dbh.deleteContact(curid);
        } catch (Exception e) {
        }
    }

    //region  Update DB
    private void updatedb(final Cursor cursor, final List<String> imagenames) {
        // Called only after the order JSON has been accepted by the server.
        curid = cursor.getInt(cursor.getColumnIndex("id"));

        // If updatedata returns false the row is left for a later pass.
        if (!dbh.updatedata(curid))
            goToNext(cursor, imagenames);
        else {
            arr_MultipartBody = new ArrayList<>();
            for (String imagename : imagenames) {
                File file = new File(imagepath + "/" + imagename);
                if (file.exists()) {
                    MultipartBody.Part fileToUpload = prepareImages(imagename);
                    arr_MultipartBody.add(fileToUpload);
                }
            }
            // The upload goes ahead only when at least four of the listed files exist. With three
            // or fewer, flag_image stays 1 and goToNext keeps the row for a later pass.
            if (arr_MultipartBody.size() >= 4) {
                updatefiles(cursor, arr_MultipartBody, imagenames);
            } else {
                goToNext(cursor, imagenames);
            }
        }
    }

    private void updatedbImage(final Cursor cursor, final List<String> imagenames) {

        // After the image flag is updated, goToNext reads both flags and deletes the row and its
        // files if both are 0.
        curid = cursor.getInt(cursor.getColumnIndex("id"));
        // A row whose flag could not be cleared is left for a later pass.
        dbh.updateImageFlag(curid);
        goToNext(cursor, imagenames);
    }
    //endregion


    //region  prepare Data before upload it
    private void prepareData(final Cursor cursor) {

        // The list is shared with the previous row's steps, which have all finished by the time
        // this runs.
        imagenames.clear();
        try {

            curid = cursor.getInt(cursor.getColumnIndex("id"));
            flag = dbh.getDataFlag("customer", curid);
            flag_image = dbh.getImageFlag("customer", curid);
            data = cursor.getString(cursor.getColumnIndex("data"));
            hmac = cursor.getString(cursor.getColumnIndex("hmac"));

            jsonobject = new JSONObject(data);
            jsonData = jsonobject.getJSONObject("data");
            jsonOrder_Details = jsonData.getJSONObject("Order_Details");

            // For an hmac like "abc:def" the split gives ["abc", "def"], and "def" becomes
            // SCOH_SIGNATURE; with no colon, index 1 throws and the catch below moves to the next
            // row.
            String[] hmbBody = hmac.split("\\:");

            jsonarray = jsonOrder_Details.getJSONArray("OrderImageList");

            if (jsonarray.length() > 0) {
                for (int count = 0; count < jsonarray.length(); count++) {
                    try {
                        jsonobjecImage = jsonarray.getJSONObject(count);
                        // Slashes become underscores to match the stored file names, so
                        // "img/a.jpg" is looked for as "img_a.jpg" inside imagepath.
                        imagenames.add(jsonobjecImage.getString("FILE_NAME").replaceAll("/", "_"));
                    } catch (Exception err) {

                    }
                }
            }

            jsonOrder_Details.put("SCOH_SIGNATURE", hmbBody[1]);
            jsonData.put("Order_Details", jsonOrder_Details);

            // data now holds the full payload with the signature added; this is what updateData
            // posts.
            data = jsonobject.put("data", jsonData).toString();

            // flag is tested before flag_image, so a row with both set posts its JSON first and
            // uploads its images afterwards through updatedb.
            if (flag == 0 && flag_image == 0) {
                goToNext(cursor, imagenames);
            } else if (flag == 1) {
                updateData(cursor, data, imagenames);
            } else if (flag_image == 1) {
                arr_MultipartBody = new ArrayList<>();
                for (String imagename : imagenames) {
                    File file = new File(imagepath + "/" + imagename);
                    if (file.exists()) {
                        MultipartBody.Part fileToUpload = prepareImages(imagename);
                        arr_MultipartBody.add(fileToUpload);
                    }
                }
                if (arr_MultipartBody.size() >= 4) {
                    updatefiles(cursor, arr_MultipartBody, imagenames);
                } else {
                    // When none of the listed files exist and the JSON is already posted, the row
                    // is deleted here because nothing is left to send.
                    if (arr_MultipartBody.size() == 0) {
                        if(flag == 0)
                            removeRow(curid);
                    }
                    goToNext(cursor, imagenames);
                }
            }
        } catch (final Throwable exc) {
            // Any parse error, missing key or DB failure skips this row and leaves it stored for a
            // later pass.
            goToNext(cursor, imagenames);
        }

    }


    @NonNull
    private MultipartBody.Part prepareImages(String imagename) {

        File file = new File(imagepath + "/" + imagename);
        RequestBody requestBody = RequestBody.create(MediaType.parse("image/*"), file);
        return MultipartBody.Part.createFormData("files[]", imagename, requestBody);
    }

    @NonNull
    private MultipartBody.Part prepareTxt(String imagename) {

        File file = new File(imagepath + "/" + imagename);
        RequestBody requestBody = RequestBody.create(MediaType.parse("text/plain"), file);
        return MultipartBody.Part.createFormData("files[]", imagename, requestBody);
    }

    /**
     * Reads the image folder path from preferences again and returns the names of its files that
     * end in error.txt; the list is empty if the folder is missing or empty.
     */
    List<String> textFiles() {
        SharedPreferences sharedPref = getSharedPreferences("spuerconmeezaurl", MODE_PRIVATE);
        String path = sharedPref.getString("superconimagepath", null);

        List<String> files = new ArrayList<>();
        File d = new File(path);
        if (d.exists()) {
            File list[] = d.listFiles();
            if (list != null && list.length > 0)
                for (File f : list) {
                    if (f.getName().endsWith("error.txt")) {
                        files.add(f.getName());
                    }
                }
        }
        return files;
    }
    //endregion


    protected void updateData(final Cursor cursor, final String data, final List<String> imagenames) {

        // The post runs off the main thread in inserdata; if the JSON cannot be parsed the row is
        // skipped.
        try {
            new inserdata(cursor, imagenames).execute(new JSONObject(data));
        } catch (final Throwable exc) {
            goToNext(cursor, imagenames);
        }
    }


    /**
     * Sends all parts in one request; Retrofit on Android delivers the callback on the main
     * thread, where the chain continues.
     */
    protected void updatefiles(final Cursor cursor,
                               final List<MultipartBody.Part> translationFiles, final List<String> imagenames) {
        mAPIService = ApiUtils.getAPIService();
        mAPIService.uploadImages(translationFiles).enqueue(new Callback<ResponseMessage>() {
            @Override
            public void onResponse(Call<ResponseMessage> call, Response<ResponseMessage> response) {

                try {
                    // Success needs both an HTTP success code and an error field of "0"; a null
                    // body throws, and the catch moves to the next row.
                    if (response.isSuccessful() && response.body().getError().equals("0")) {
                        updatedbImage(cursor, imagenames);
                    } else {
                        goToNext(cursor, imagenames);
                    }
                } catch (Exception err) {
                    goToNext(cursor, imagenames);
                }
            }

            @Override
            public void onFailure(Call<ResponseMessage> call, Throwable t) {
                goToNext(cursor, imagenames);
            }
        });
    }


    /**
     * Posts one row's order JSON and then either moves on to the image upload or skips the row.
     */
    private class inserdata extends AsyncTask<JSONObject, Integer, Boolean> {
        Cursor cursor;
        List<String> imagenames;
        int Id;

        public inserdata(final Cursor cursor, final List<String> imagenames) {
            this.cursor = cursor;
            this.imagenames = imagenames;


        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Id = cursor.getInt(cursor.getColumnIndex("id"));
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected Boolean doInBackground(JSONObject... params) {
            XMLParser parser = new XMLParser();
            JSONObject jsonobject;
            StringEntity data;

            try {
                jsonobject = params[0];
                data = new StringEntity(jsonobject.toString(), "UTF-8");

                // hmac is the service field that prepareData set for this row.
                String res = parser.getXmlFromUrl(url, data, hmac);

                // These strings are failure results returned by the parser; any of them counts as
                // a failed post.
                if ((res == null || res.equals("TimeOut") ||
                        res.equals("NoInternet") || res.equals("ServerError")) || res.equals("common")) {
                    return false;
                }

                JSONObject resupdate = new JSONObject(res);

                // Only a numeric error_code of 0 counts as success; a string "0" fails the int
                // cast, and the catch returns false.
                return ((int) resupdate.get("error_code") == 0) ? true : false;
            } catch (Exception err) {
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {

            // On success an analytics event labelled with the user id and the date in dd-MMM-yyyy
            // form is sent before the image step.
            if (result) {
                ForFont application = (ForFont) getApplication();
                mTracker = application.getDefaultTracker();
                mTracker.setScreenName("Order Sent Service");

                Date currentTime = Calendar.getInstance().getTime();
                DateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy");
                String formattedDateString = sdf.format(currentTime);
                mTracker.send(new HitBuilders.EventBuilder()
                        .setAction("Order sent to Server")
                        .setLabel(Common.hashmap_userdetails.get("userid")).set("Time", formattedDateString)
                        .build());

                updatedb(cursor, imagenames);
            } else {
                goToNext(cursor, imagenames);
            }
            super.onPostExecute(result);
        }
    }

}
