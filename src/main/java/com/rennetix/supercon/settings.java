/*
 * Settings screen as a fragment: it stores a chosen font and restarts the app, shows counts of
 * records and images stored on the device, starts upload services for them, shows device details,
 * opens the cancel form and sends an issue request to the server. onClick routes each button; the
 * upload button runs getUserDetails, whose onPostExecute fills the count views and starts or
 * restarts up to three services. A single ProgressDialog is shared by the upload path and
 * RequestBook, so either one can dismiss it. RequestBook hands its error text to onPostExecute
 * through the static Common.title and Common.message fields.
 */
package com.rennetix.supercon;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import mad.rr.forceclose.ExceptionHandler;

import rennetix.supercon.common.CommonL;
import rennetix.supercon.dbhelper.DBHelper;
import rennetix.supercon.service.ProductSaledatas;
import rennetix.supercon.service.uploaddatas;
import rennetix.supercon.service.uploaddatas_Edit;

import mhd.rr.xmlparser.Common;
import mhd.rr.xmlparser.XMLParser;

import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class settings extends Fragment implements android.view.View.OnClickListener {
    TextView t1,t2,t3;
    TextView ridatas,ridatas1,custdetails,deviceinformation;
    Button upload,cancel_form, request_book;
    /**
     * Static, so the busy flag is shared by every instance of this fragment and survives the view
     * being rebuilt. It is cleared only by the 90-second timers scheduled in onClick.
     */
    private static Boolean isUploaded = false;
    private ProgressDialog progress_alert;
    AlertDialog alt = null;
    /**
     * Counts onItemSelected calls on the font spinner, so the callback can tell the automatic
     * first selection from a user choice. onCreateView resets it to zero.
     */
    int i=0;

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Replaces the default uncaught-exception handler for every thread in the process, and
        // does so again each time this view is created.
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(getActivity()));
        View view = inflater.inflate(R.layout.help, container, false);
        // Keeps this fragment instance when the activity is recreated, for example on rotation, so
        // its fields and running tasks keep pointing at the same object.
        setRetainInstance(true);
        progress_alert = new ProgressDialog(getActivity());
        final Spinner spinner = view.findViewById(R.id.fonts);

        final SharedPreferences pref =  getActivity().getSharedPreferences("Font", Context.MODE_PRIVATE);
        final TextView curfont = view.findViewById(R.id.curfont);
        t1 = view.findViewById(R.id.t1);
        ridatas = view.findViewById(R.id.rimages);
        t2 = view.findViewById(R.id.t2);
        ridatas1 = view.findViewById(R.id.editdatas);
        deviceinformation = view.findViewById(R.id.di);
        t3 = view.findViewById(R.id.t3);
        custdetails = view.findViewById(R.id.addCust);


        // Relies on a "font" value having been saved earlier. Only the part before the first dot
        // is shown, so "GreatVibes.otf" displays as "GreatVibes".
        String[] ff1 = pref.getString("font",null).split("\\.");
        String initialfont = ff1[0];
        curfont.setText(initialfont);


        upload = (Button)view.findViewById(R.id.upload);
        upload.setOnClickListener(this);
        upload.setEnabled(true);
        cancel_form = (Button) view.findViewById(R.id.cancel_form);
        cancel_form.setOnClickListener(this);
        request_book = (Button) view.findViewById(R.id.request_book);
        request_book.setOnClickListener(this);
        Button Deviceinfo = (Button)view.findViewById(R.id.deviceinfo);
        Deviceinfo.setOnClickListener(this);
        // Both MainActivity flags are reset to zero whenever this screen is built.
        MainActivity.flagthread = 0;
        MainActivity.falgthread_dash=0;
        i=0;

         spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int l, long i) {
                // the first call comes from the initial layout, not from the user
                if(settings.this.i!=0){
                    String fontext = "";
                    if(spinner.getSelectedItem().toString().equals("GreatVibes"))
                        fontext=".otf";
                    else if(spinner.getSelectedItem().toString().equals("Titillium"))
                        fontext=".otf";
                    else
                        fontext=".ttf";
                    SharedPreferences.Editor edt = pref.edit();
                    edt.putString("font", spinner.getSelectedItem().toString()+fontext);
                    // commit() writes synchronously, so the new value is on disk before the
                    // restart dialog can end the process with System.exit.
                    edt.commit();
                    alertdialog();
                }

                // Incremented on every call, including the first, so only the second and later
                // selections save a font and ask for a restart.
                settings.this.i++;
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        return view;
    }

    private void alertdialog() {
        AlertDialog.Builder alt_bld = new AlertDialog.Builder(getActivity());


        alt_bld.setMessage("Please Restart the Application");
        alt_bld.setCancelable(false);
        alt_bld.setPositiveButton(getResources().getString(R.string.yes),new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                Intent mStartActivity = new Intent(getActivity(), splashScreen.class);
                // Request code 123456 together with FLAG_CANCEL_CURRENT replaces any earlier
                // pending launch that uses the same code. Only one restart is ever queued.
                PendingIntent mPendingIntent = PendingIntent.getActivity(getActivity(), 123456, mStartActivity, PendingIntent.FLAG_CANCEL_CURRENT);
                AlarmManager mgr = (AlarmManager)getActivity().getSystemService(Context.ALARM_SERVICE);
                // The alarm fires 100 ms after the process is killed on the next line and launches
                // splashScreen in a fresh process.
                mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 100, mPendingIntent);
                System.exit(0);

            }

        });

        alt_bld.setNegativeButton(getResources().getString(R.string.cancel),new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                alt.dismiss();
            }

        });

        alt = alt_bld.create();
        alt.show();
        // The message view exists only after show(), so styling must come after it.
        TextView txt = alt.findViewById(android.R.id.message);
        txt.setTextSize(15);
        txt.setTypeface(null, Typeface.BOLD_ITALIC);
    }


    private void issueBook() {

      AlertDialog.Builder alt_bld = new AlertDialog.Builder(getActivity());
        alt_bld.setMessage(getResources().getString(R.string.are_you_sure));
        alt_bld.setCancelable(false);
        alt_bld.setPositiveButton(getResources().getString(R.string.yes),new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
                // The network request starts only after the user confirms. RequestBook shows the
                // shared progress dialog before it runs.
                new RequestBook().execute("");
            }

        });

        alt_bld.setNegativeButton(getResources().getString(R.string.cancel),new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }

        });

        alt = alt_bld.create();
        alt.show();
        TextView txt = alt.findViewById(android.R.id.message);
        txt.setTextSize(15);
        txt.setTypeface(null, Typeface.BOLD_ITALIC);

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.upload:
                // First press: shows progress, disables the button, starts the background count,
                // and schedules a re-enable 90 seconds later whether or not the task has finished.
                if(!isUploaded){
                    progress();
                    isUploaded = true;
                    upload.setEnabled(false);
                    new getUserDetails().execute("");
                    Handler handler =new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            upload.setEnabled(true);
                            isUploaded = false;
                            if (progress_alert != null) {
                                progress_alert.dismiss();
                            }
                        }
                    },90000);
                }else{
                    upload.setEnabled(false);
                    isUploaded = true;
                    progress();
                    upload.setEnabled(false);

                    Handler handler =new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            upload.setEnabled(true);
                            isUploaded = false;
                            if (progress_alert != null) {
                                progress_alert.dismiss();
                            }
                        }
                    },90000);
                }
                break;
            case R.id.cancel_form:
                getActivity().startActivity(new Intent(getActivity(),CancelForm.class));
                break;
            case R.id.request_book:
                issueBook();
                break;
            case R.id.deviceinfo:
                // Hides all six count views so that only the device text stays visible.
                // getUserDetails.onPostExecute later reverses this.
                t1.setVisibility(View.GONE);
                ridatas.setVisibility(View.GONE);
                t2.setVisibility(View.GONE);
                ridatas1.setVisibility(View.GONE);
                t3.setVisibility(View.GONE);
                custdetails.setVisibility(View.GONE);
                String accountInformation = CommonL.getAccounts(this.getActivity());
                StringBuilder sb = new StringBuilder();
                TelephonyManager tManager = (TelephonyManager) this.getActivity().getSystemService(Context.TELEPHONY_SERVICE);
                // Without READ_PHONE_STATE the handler returns here. The count views stay hidden
                // and no device text is shown.
                if (ActivityCompat.checkSelfPermission(this.getActivity(), Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
                // Device id from TelephonyManager. It is printed under the "IMEI" label below.
                String uid = tManager.getDeviceId();
                sb.append("\n************ Account INFORMATION ***********\n");
                sb.append(accountInformation);
                sb.append("\n");
                sb.append("\n************ DEVICE INFORMATION ***********\n");
                sb.append("Brand: ").append(Build.BRAND).append("\n");
                sb.append("Device: ").append(Build.DEVICE).append("\n");
                sb.append("Model: ").append(Build.MODEL).append("\n");
                sb.append("Id: ").append(Build.ID).append("\n");
                sb.append("Product: ").append(Build.PRODUCT).append("\n");
                sb.append("IMEI: ").append(uid).append("\n");
                sb.append("\n************ FIRMWARE ************\n");
                sb.append("SDK: ").append(Build.VERSION.SDK).append("\n");
                sb.append("Release: ").append(Build.VERSION.RELEASE).append("\n");
                sb.append("Incremental: ").append(Build.VERSION.INCREMENTAL).append("\n");

                PackageManager manager = getActivity().getPackageManager();
                // On NameNotFoundException the package line is left out and only a stack trace is
                // logged. The rest of the text is still shown.
                PackageInfo info;
                 {
                    try {
                        info = manager.getPackageInfo(
                                getActivity().getPackageName(), 0);
                        // The package name, version code and version name are appended on one
                        // line, each followed by a space.
                        sb.append(info.packageName + " ");
                        sb.append(info.versionCode + " ");
                        sb.append(info.versionName + " ");

                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }
                }
                deviceinformation.setVisibility(View.VISIBLE);
                deviceinformation.setText(sb);
                break;

        }
    }

    private void toast(String s) {
        // Builds the toast from the custom R.layout.toast view instead of makeText, so the text
        // goes into that layout's R.id.toast view.
        Toast to = new Toast(getActivity());
        to.setDuration(Toast.LENGTH_LONG);
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.toast, null);
        TextView txt = (TextView)v.findViewById(R.id.toast);
        txt.setText(s);
        to.setView(v);
        to.show();
    }

    /**
     * Compares class names against every service the system reports as running. Integer.MAX_VALUE
     * asks for the full list.
     */
    private boolean isMyServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getActivity().getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }


    /**
     * Counts stored items in three groups off the UI thread and passes them on as one string.
     * onPostExecute splits it back apart and decides which upload services to start.
     */
    private class getUserDetails extends AsyncTask<String, Integer, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }

        // Returns "records_images.records_images.records_images" for new orders, edited orders and customers
        @Override
        protected String doInBackground(String... params) {
            // Opens DBHelper for this call only. The finally block closes it and the cursors after
            // all three counts.
            DBHelper dataBaseHelper = new DBHelper(getActivity());
            Cursor data = dataBaseHelper.getDatawithcondition(Common.hashmap_userdetails.get("userid"));
            // The record count for the first group is the row count of the cursor for the current
            // user id.
            int i = data.getCount();
            int k=0,m=0;
            int orderno = 0;
            int orderno1 = 0;
            int orderno2 = 0;
            Cursor edata = null, culdata = null;
            try {
            // Each list entry is a JSON string. Its data.Order_Details.OrderImageList array length
            // is added to the image total. Two entries with 3 and 2 images give orderno = 5.
            ArrayList<String> p_datas = dataBaseHelper.getAllCotacts(Common.hashmap_userdetails.get("userid"));
            if(p_datas.size()>0){
                for (int j = 0; j < p_datas.size(); j++) {
                    JSONObject jbj;


                    jbj = new JSONObject(p_datas.get(j));
                    JSONObject jbj1 = jbj.getJSONObject("data");
                    JSONObject jb = jbj1.getJSONObject("Order_Details");
                    JSONArray orders = jb.getJSONArray("OrderImageList");

                    orderno += orders.length();
                }
            }

            edata = dataBaseHelper.getDatawithcondition_Edit(Common.hashmap_userdetails.get("userid"));
                // Edited-record count is the row count of this cursor. Its images come from the
                // JSON list loaded on the next line.
                k= edata.getCount();
                p_datas = dataBaseHelper.getAllCotacts1(Common.hashmap_userdetails.get("userid"));

                if(edata.getCount()>0){
                    edata.moveToFirst();
                }

                if(p_datas.size()>0){
                for (int j = 0; j < p_datas.size(); j++) {
                    JSONObject jbj, jbj1, jb;

                    jbj = new JSONObject(p_datas.get(j));
                    jbj1 = jbj.getJSONObject("data");
                    jb = jbj1.getJSONObject("Order_Details");

                    JSONArray orders = jb.getJSONArray("OrderImageList");

                    orderno1 += orders.length();

                  }
             }
            culdata = dataBaseHelper.getDatawithcondition_Edit(Common.hashmap_userdetails.get("userid"));
            p_datas = dataBaseHelper.getAllCotacts2(Common.hashmap_userdetails.get("userid"));
            // For the customer group the record count is the list size, not a cursor count. Images
            // are summed from data.CustomerImageList in each entry.
            m= p_datas.size();
            if(p_datas.size()>0){
                for (int j = 0; j < p_datas.size(); j++) {
                    JSONObject jbj, jbj1;

                    jbj = new JSONObject(p_datas.get(j));
                    jbj1 = jbj.getJSONObject("data");

                    JSONArray customer = jbj1.getJSONArray("CustomerImageList");

                    orderno2 += customer.length();
                }
            }

        }catch(JSONException e){
            e.printStackTrace();
        }catch(Exception e){
        }finally{
            // The database and the cursors are closed whatever happens. The null checks cover an
            // exception thrown before edata or culdata is assigned.
            dataBaseHelper.close();
            data.close();
            if(edata!=null) edata.close();
            if(culdata!=null) culdata.close();
        }

        // With 3 records and 5 images, 0 edits, and 2 customers with 4 images, the result is
        // "3_5.0_0.2_4".
        return String.valueOf(i)+"_"+String.valueOf(orderno)+"."+String.valueOf(k)+"_"+String.valueOf(orderno1)
                +"."+String.valueOf(m)+"_"+String.valueOf(orderno2);
    }


    @Override
    protected void onPostExecute(String result) {
        deviceinformation.setVisibility(View.GONE);
        ridatas.setVisibility(View.VISIBLE);
        // The "." split gives the three groups in order: new, edited, customer. The "_" split in
        // each group gives the record count then the image count. "3_5.0_0.2_4" shows 3 and 5
        // first.
        String[] rimages = result.split("\\.");
        String[] rd = rimages[0].split("_");
        t1.setVisibility(View.VISIBLE);
        ridatas.setText(getResources().getString(R.string.rd) + "  :" + rd[0] + "\n" + getResources().getString(R.string.ri) + " :" + rd[1]);

        rd = rimages[1].split("_");
        t2.setVisibility(View.VISIBLE);
        ridatas1.setVisibility(View.VISIBLE);
        ridatas1.setText(getResources().getString(R.string.rd) + "  :" + rd[0] + "\n" + getResources().getString(R.string.ri) + " :" + rd[1]);

        rd = rimages[2].split("_");
            t3.setVisibility(View.VISIBLE);
            custdetails.setVisibility(View.VISIBLE);
            custdetails.setText(getResources().getString(R.string.rd) + "  :" + rd[0] + "\n" + getResources().getString(R.string.ri) + " :" + rd[1]);

            // The new-record upload service runs only when the group has at least one record or
            // image. If it is already running it is stopped and started again, so that it starts
            // over.
            if (Integer.parseInt(rimages[0].split("_")[0]) != 0 || Integer.parseInt(rimages[0].split("_")[1]) != 0) {
                if (!isMyServiceRunning(uploaddatas.class)) {
                    getActivity().startService(new Intent(getActivity().getBaseContext(), uploaddatas.class));
                    toast(getResources().getString(R.string.urap));
                } else {
                    getActivity().stopService(new Intent(getActivity().getBaseContext(), uploaddatas.class));
                    getActivity().startService(new Intent(getActivity().getBaseContext(), uploaddatas.class));
                    toast(getResources().getString(R.string.urap));
                }
            }

            // Same rule for the edited group and uploaddatas_Edit. The toast appears only in the
            // restart branch.
            if (Integer.parseInt(rimages[1].split("_")[0]) != 0 || Integer.parseInt(rimages[1].split("_")[1]) != 0) {
                if (!isMyServiceRunning(uploaddatas_Edit.class)) {
                    getActivity().startService(new Intent(getActivity().getBaseContext(), uploaddatas_Edit.class));
                } else {
                    getActivity().stopService(new Intent(getActivity().getBaseContext(), uploaddatas_Edit.class));
                    getActivity().startService(new Intent(getActivity().getBaseContext(), uploaddatas_Edit.class));
                    toast(getResources().getString(R.string.urap));
                }
            }

            // Same rule for the customer group and ProductSaledatas. A count of "0_0" starts
            // nothing.
            if (Integer.parseInt(rimages[2].split("_")[0]) != 0 || Integer.parseInt(rimages[2].split("_")[1]) != 0) {
                if (!isMyServiceRunning(ProductSaledatas.class)) {
                    getActivity().startService(new Intent(getActivity().getBaseContext(), ProductSaledatas.class));
                } else {
                    getActivity().stopService(new Intent(getActivity().getBaseContext(), ProductSaledatas.class));
                    getActivity().startService(new Intent(getActivity().getBaseContext(), ProductSaledatas.class));
                    toast(getResources().getString(R.string.urap));
                }
            }
            super.onPostExecute(result);
    }
}

    /**
     * Sends one issue request to the contract_form endpoint and reports success or an error
     * message back on the UI thread.
     */
    private class RequestBook extends AsyncTask<String, Integer, Boolean> {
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
        protected Boolean doInBackground(String... params) {
            // Endpoint is Common.CommonUrl followed by "contract_form".
            String path = Common.CommonUrl+"contract_form";
            XMLParser xml = new XMLParser();
            String xmlString="";
            StringEntity se = null;
            try {
                // Body shape: {"flag":0,"data":{...}}, with transaction type "I" and empty from/to
                // serial fields. Employee, team and unit values come from
                // Common.hashmap_userdetails.
                JSONObject json = new JSONObject();
                JSONObject data = new JSONObject();

                data.put("SCICF_EMP_ID",Common.hashmap_userdetails.get("userid"));
                data.put("SCICF_TEAM_ID",Common.hashmap_userdetails.get("salesunit"));
                data.put("SCICF_BUS_UNIT", Common.hashmap_userdetails.get("unit"));
                data.put("SCICF_TRANS_TYPE","I");
                data.put("SCICF_FROM_SERIAL","");
                data.put("SCICF_TO_SERIAL","");
                json.put("flag",0);
                json.put("data",data);
                // If building the body throws, se stays null and the request is still sent with
                // it.
                se = new StringEntity(json.toString());
            }catch(Exception e){

            }
         xmlString = xml.getXmlFromUrl(path, se, "");
            // errors are shown by onPostExecute on the UI thread
            if (xmlString == null) {
                Common.title = Common.servererror_title;
                Common.message = Common.timeout_msg;
                return false;
            } else if (xmlString.equals("TimeOut")) {
                Common.title = Common.timeout_title;
                Common.message = Common.timeout_msg;
                return false;
            } else if (xmlString.equals("NoInternet")) {
                Common.title = Common.nointernet_title;
                Common.message = Common.nointernet_msg;
                return false;
            } else if (xmlString.equals("ServerError")) {
                Common.title = Common.servererror_title;
                Common.message = Common.servererror_msg;
                return false;
            } else if (xmlString.equals("common")) {
                Common.message = "common";
                return false;
            } else {

                    try {
                        JSONObject json = new JSONObject(xmlString);
                        // A response counts as success only when error_code is exactly 0.
                        // Otherwise its "data" value becomes the message. A non-integer code or a
                        // missing key ends up in the catch below.
                        int code = (int) json.get("error_code");
                        if(code==0){
                            return true;
                        }else{
                            Common.message = (String) json.get("data");
                            return false;
                        }
                    } catch (Exception e) {
                        System.out.println(e);
                        Common.title = getResources().getString(R.string.perror);
                        Common.message = e.toString();
                        return false;
                    }
            }
        }

        @Override
        protected void onPostExecute(final Boolean result) {
            // Dismisses the progress dialog shared with the upload path, even if an upload started
            // it.
            if (progress_alert != null) {
                progress_alert.dismiss();
            }

            if (result) {
                Toast.makeText(getActivity(),R.string.form_canceled,Toast.LENGTH_LONG).show();
            }else {
                // The title is always "Error!". Only Common.message comes from doInBackground.
                alertMessage("Error!",Common.message);

            }
            super.onPostExecute(result);
        }
    }


    /**
     * Sets up the fragment's single progress dialog again on each call. It is cancellable by the
     * user and is handed to a MyCountDownTimer started before it is shown.
     */
    protected void progress() {
        progress_alert.setTitle(getResources().getString(R.string.loading));
        progress_alert.setMessage("");
        progress_alert.setCancelable(true);
        MyCountDownTimer obj = new MyCountDownTimer(progress_alert);
        obj.start();
        progress_alert.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress_alert.show();
    }

    /**
     * Plain cancellable dialog with no buttons. The message is restyled after show(), when its
     * view exists.
     */
    public void alertMessage(String title, String msg) {
        AlertDialog.Builder builder1 = new AlertDialog.Builder(getActivity());
        builder1.setTitle(title);
        builder1.setMessage(msg);
        builder1.setCancelable(true);
        AlertDialog alert11 = builder1.create();
        alert11.show();
        TextView txt = alert11.findViewById(android.R.id.message);
        txt.setTextSize(15);
        txt.setTypeface(null, Typeface.BOLD_ITALIC);
    }

}
