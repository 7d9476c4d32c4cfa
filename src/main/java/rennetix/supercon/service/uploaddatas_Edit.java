/*
 * Uploads locally saved edited orders from the customer_edit table to the update endpoint, one row
 * at a time. onStartCommand and a handler re-check every five minutes open a cursor from
 * getData_Edit and call prepareData on the first row. Control then goes through inserdata, which
 * posts the JSON, then updatedb, updatefiles and updatedbImage, and these steps hand control to
 * goToNext. goToNext deletes rows whose flags are both 0, together with their listed images, then
 * advances to the next row or stops the service. The shared row fields and flag_thread work as a
 * single sequential chain, so a new pass only starts after the previous one has reached its last
 * row.
 */
package rennetix.supercon.service;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.util.Log;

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

import mad.rr.forceclose.ServiceExceptionHandlerEdit;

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

public class uploaddatas_Edit extends Service {

    //region Declaration
    private Tracker mTracker;

    APIService mAPIService;
    Cursor cursor;
    JSONArray jsonarray;
    JSONObject jsonobject, jsonData, jsonobjecImage,
            jsonOrder_Details, jsonobjec;

    List<MultipartBody.Part> arr_MultipartBody;


    protected List<String> imagenames = new ArrayList<>();

    protected String hmac, data, imagepath, imageurl;
    protected String url;

    Handler handler;
    /**
     * The starting values of 1 are replaced by values from the DB in prepareData before any branch
     * reads them.
     */
    protected int curid = 0, flag_image = 1, flag = 1;
    protected boolean flag_thread = false;


    protected DBHelper dbh = null;

    public uploaddatas_Edit() {
        mAPIService = ApiUtils.getAPIService();
    }
    //endregion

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

        // The handler is installed as the default for every thread that has no handler of its own.
        Thread.setDefaultUncaughtExceptionHandler(new ServiceExceptionHandlerEdit(this));


        SharedPreferences sharedPref = getSharedPreferences("spuerconmeezaurl", MODE_PRIVATE);
        url = sharedPref.getString("superconurl", null);
        // Points the stored save URL at the update endpoint; String.replace changes every
        // occurrence, so ".../saveorder" becomes ".../updateorder".
        url = url.replace("saveorder", "updateorder");

        imageurl = sharedPref.getString("superconimageurl", null);
        imagepath = sharedPref.getString("superconimagepath", null);

        if (!flag_thread) {
            if (cursor != null) cursor.close();
            // Only rows from the customer_edit table are read here, and goToNext and removeRow
            // work on that same table.
            cursor = dbh.getData_Edit();
            if (cursor.getCount() > 0) {
                flag_thread = true;
                cursor.moveToFirst();
                prepareData(cursor);
            } else {
                cursor.close();
            }
        }

        if (handler != null)
            handler.removeCallbacksAndMessages(null);
        handler = new Handler();

        // re-check pending rows every 5 minutes
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    if (!flag_thread) {
                        if (cursor != null) cursor.close();
                        cursor = dbh.getData_Edit();
                        if (cursor.getCount() > 0) {
                            flag_thread = true;
                            cursor.moveToFirst();
                            prepareData(cursor);
                        } else {
                            cursor.close();
                        }
                    }

                    // Re-posts itself every 300000 ms until onDestroy removes all callbacks.
                    handler.postDelayed(this, 1000 * 60 * 5);

                } catch (Exception err) {

                    // Clearing flag_thread lets the next run start a fresh pass after a failure.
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
        if (handler != null)
            handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }


    /**
     * Deletes the row and its listed images once both flags are 0, then loads the next row, or
     * ends the pass and stops the service after the last row.
     */
    private void goToNext(final Cursor cursor,
                          final List<String> imagenames) {

        // remove row from db and remove from images from folder
        curid = cursor.getInt(cursor.getColumnIndex("id"));

        flag = dbh.getDataFlag("customer_edit", curid);
        flag_image = dbh.getImageFlag("customer_edit", curid);

        if (flag == 0 && flag_image == 0) {
            removeImages(imagenames);
            removeRow(curid);
        }

        // The next row is handled by calling prepareData directly, so the whole pass is one chain
        // of calls across callbacks.
        if (!cursor.isLast()) {
            cursor.moveToNext();
            prepareData(cursor);
        } else {
            flag_thread = false;
            cursor.close();
            this.stopSelf();
        }
    }

    /**
     * Reads the row, adds the signature to the payload and chooses the next step from the flags;
     * any thrown error skips the row.
     */
    private void prepareData(final Cursor cursor) {
        imagenames.clear();
        try {

            curid = cursor.getInt(cursor.getColumnIndex("id"));
            data = cursor.getString(cursor.getColumnIndex("data"));
            hmac = cursor.getString(cursor.getColumnIndex("hmac"));

            flag = dbh.getDataFlag("customer_edit", curid);
            flag_image = dbh.getImageFlag("customer_edit", curid);

            jsonobject = new JSONObject(data);
            jsonData = jsonobject.getJSONObject("data");
            jsonOrder_Details = jsonData.getJSONObject("Order_Details");

            // The part after the first colon becomes SCOH_SIGNATURE; an hmac with no colon throws
            // here and the row is skipped.
            String[] hmbBody = hmac.split("\\:");

            // The image list is optional here: without OrderImageList the array stays empty and
            // the row is still processed with no images.
            jsonarray = new JSONArray();

            if (jsonOrder_Details.optJSONArray("OrderImageList") != null)
                jsonarray = jsonOrder_Details.getJSONArray("OrderImageList");

            if (jsonarray.length() > 0) {
                for (int count = 0; count < jsonarray.length(); count++) {
                    try {
                        jsonobjec = jsonarray.getJSONObject(count);
                        // Slashes become underscores, so "a/b.jpg" is looked for as "a_b.jpg" in
                        // imagepath.
                        imagenames.add(jsonobjec.getString("FILE_NAME").replaceAll("/", "_"));
                    } catch (Exception err) {

                    }
                }
            }

            jsonOrder_Details.put("SCOH_SIGNATURE", hmbBody[1]);
            jsonData.put("Order_Details", jsonOrder_Details);

            data = jsonobject.put("data", jsonData).toString();

            // flag is tested before flag_image, so a row with both set is posted first and its
            // images are handled after that through updatedb.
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
                // Any number of existing files is uploaded. With none, the image flag is cleared
                // directly so the row can be deleted.
                if (arr_MultipartBody.size() > 0) {
                    updatefiles(cursor, arr_MultipartBody, imagenames);
                } else {
                    updatedbImage(cursor, imagenames);
                }

            }
        } catch (final Throwable exc) {
            goToNext(cursor, imagenames);
        }

    }

    /**
     * Only the row's listed image files are deleted, and any delete failure is ignored.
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
    }

    /**
     * On failure the row stays in customer_edit and comes back on a later pass.
     */
    private void removeRow(int curid) {
        try {
            dbh.deleteData_Edit(curid);
        } catch (Exception err) {
        }
    }

    /**
     * Runs after the update post succeeds; it marks the JSON as sent and then uploads whatever
     * listed images exist.
     */
    private void updatedb(final Cursor cursor,
                          final List<String> imagenames) {
        curid = cursor.getInt(cursor.getColumnIndex("id"));

        // On failure the row keeps its flag and is retried on a later pass.
        if (!dbh.updatedataEdit(curid))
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

            // With no files to send, updatedbImage clears the image flag, and goToNext can then
            // delete the row.
            if (arr_MultipartBody.size() > 0)
                updatefiles(cursor, arr_MultipartBody, imagenames);
            else
                updatedbImage(cursor, imagenames);
        }
    }

    /**
     * After the image flag is updated, goToNext reads both flags again and deletes the row if both
     * are 0.
     */
    private void updatedbImage(final Cursor cursor, final List<String> imagenames) {

        curid = cursor.getInt(cursor.getColumnIndex("id"));
        // A row whose flag could not be cleared is left for a later pass.
        dbh.updateImageFlagEdit(curid);
        goToNext(cursor, imagenames);
    }

    @NonNull
    private MultipartBody.Part prepareImages(String imagename) {

        File file = new File(imagepath + "/" + imagename);

        RequestBody requestBody = RequestBody.create(MediaType.parse("image/*"), file);
        return MultipartBody.Part.createFormData("files[]", imagename, requestBody);
    }

    protected void updateData(final Cursor cursor, final String data, final List<String> imagenames) {

        try {
            // The request runs in inserdata on a background thread; bad JSON skips the row.
            new inserdata(cursor, imagenames).execute(new JSONObject(data));
        } catch (final Throwable exc) {
            goToNext(cursor, imagenames);
        }
    }

    /**
     * One request carries all the parts; a failure or rejected response moves on and leaves the
     * image flag set for a later pass.
     */
    protected void updatefiles(final Cursor cursor,
                               final List<MultipartBody.Part> translationFiles, final List<String> imagenames) {
        mAPIService = ApiUtils.getAPIService();
        mAPIService.uploadImages(translationFiles).enqueue(new Callback<ResponseMessage>() {
            @Override
            public void onResponse(Call<ResponseMessage> call, Response<ResponseMessage> response) {
                try {
                    // The error field must equal "0"; a missing body throws, and the catch moves
                    // to the next row.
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
     * Posts one edited order and, on success, records an analytics event before continuing with
     * the images.
     */
    private class inserdata extends AsyncTask<JSONObject, Integer, Boolean> {
        Cursor cursor;
        int Id = 0;
        List<String> imagenames;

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

                // url is the update endpoint built in onStartCommand, and hmac is the current
                // row's value, both read from the service.
                String res = parser.getXmlFromUrl(url, data, hmac);

                // Any of these parser results counts as a failed post, and the row is left for a
                // later pass.
                if ((res == null || res.equals("TimeOut") ||
                        res.equals("NoInternet") || res.equals("ServerError")) || res.equals("common")) {
                    return false;
                }

                JSONObject resupdate = new JSONObject(res);

                // Success requires error_code to be the integer 0; any other type makes the cast
                // throw, which returns false.
                return ((int) resupdate.get("error_code") == 0) ? true : false;
            } catch (Exception err) {
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // On success the event is labelled with the user id and a dd-MMM-yyyy date, and then
            // the image step begins.
            if (result) {
                ForFont application = (ForFont) getApplication();
                mTracker = application.getDefaultTracker();
                mTracker.setScreenName("Edit Order Sent Service");

                Date currentTime = Calendar.getInstance().getTime();
                DateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy");
                String formattedDateString = sdf.format(currentTime);
                mTracker.send(new HitBuilders.EventBuilder()
                        .setAction("Edit Order sent to Server")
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
