/*
 * Lets the user pick one serial number and hands it back through the shared static
 * Common.sdsvalue, then closes. The choices are the "id" values of Common.hashmap_sds, narrowed by
 * the intent extra "filter". A value can come from tapping a list row, picking or typing in the
 * autocomplete field, or a barcode scan through ZBAr. Errors go into Common.title and
 * Common.message and are shown by the no-argument alertMessage(). The nested AsyncTask posts the
 * chosen value to a server and reports back through the handler: 0 closes the screen, 1 clears the
 * value and shows an alert.
 */
package com.rennetix.supercon;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rennetix.barcode.ZBAr;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import mad.rr.forceclose.ExceptionHandler;

import mhd.rr.xmlparser.Common;
import mhd.rr.xmlparser.Deprycate;
import mhd.rr.xmlparser.XMLParser;

import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

/**
 * Suppresses the lint warning for the anonymous Handler field at the bottom, which keeps a
 * reference to this activity.
 */
@SuppressLint("HandlerLeak")
public class SDSAuto extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemSelectedListener {

    Button submit;
    AutoCompleteTextView myFilter;

    /**
     * Holds the "filter" extra: "ItemList" lists every id, and any other value lists only the
     * entries whose "item" equals it.
     */
    String filterclass = "";
    ListView filter;
    ProgressDialog progress;
    /**
     * A thread that only sleeps for up to 15 seconds; onCreate interrupts it once setup ends, and
     * it never closes the dialog itself.
     */
    public static Thread thread_progress;
    /**
     * One adapter backs both the autocomplete field and the ListView, so filtering it narrows both
     * views at once.
     */
    ArrayAdapter<String> dataAdapter = null;
    List<String> filterlist = new ArrayList<String>();
    /**
     * Request code passed to startActivityForResult and matched again in onActivityResult.
     */
    private static final int ZBAR_SCANNER_REQUEST = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(SDSAuto.this));
            //    Check if this is being resumed

            if (savedInstanceState != null) {
                // A recreated instance asks to close instead of restoring state, but the rest of
                // onCreate still runs because nothing returns here.
                finish();
            }

            progressbar();
            setContentView(R.layout.sdsauto);

            Intent data = getIntent();
            filterclass = data.getExtras().getString("filter");

            // Clears any earlier choice, because the submit handler treats an empty value as
            // "nothing chosen yet".
            Common.sdsvalue = "";

            submit = (Button) findViewById(R.id.submit);
            Button cancel = (Button) findViewById(R.id.cancel);
            Button b_scanner = (Button) findViewById(R.id.scanner);
            b_scanner.setOnClickListener(this);

            ImageView header_image = (ImageView) findViewById(R.id.changableimage);
            TextView header_text = (TextView) findViewById(R.id.changabletext);
            TableLayout t1 = (TableLayout) findViewById(R.id.nodata_tl);

            header_text.setText(getResources().getString(R.string.serialdl));
            header_image.setBackgroundResource(R.drawable.sds);

            myFilter = (AutoCompleteTextView) findViewById(R.id.filtertext);
            myFilter.setThreshold(1);

            submit.setOnClickListener(this);
            cancel.setOnClickListener(this);

            if (filterclass.equals("ItemList")) {
                for (HashMap<String, String> map : Common.hashmap_sds) {
                    filterlist.add(map.get("id"));
                }
            } else {
                for (HashMap<String, String> map : Common.hashmap_sds) {
                    if (map.get("item").equals(filterclass))
                        filterlist.add(map.get("id"));
                }
            }

            filter = (ListView) findViewById(R.id.filter);

            dataAdapter = new ArrayAdapter<String>(this, R.layout.sdsadapter, filterlist);

            myFilter.setAdapter(dataAdapter);
            myFilter.setOnItemSelectedListener(this);
            myFilter.setOnItemClickListener(this);

            filter.setAdapter(dataAdapter);
            // Also lets the ListView filter its own adapter from typed text.
            filter.setTextFilterEnabled(true);
            filter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {

                    // Tapping a list row records its text as the current choice.
                    Common.sdsvalue = ((TextView) view).getText().toString();
                    view.setSelected(true);
                }});
            myFilter.addTextChangedListener(new TextWatcher() {

                @Override
                public void afterTextChanged(Editable arg0) {
                }
                @Override
                public void beforeTextChanged(CharSequence arg0, int arg1,
                                              int arg2, int arg3) {
                }
                @Override
                public void onTextChanged(CharSequence arg0, int arg1, int arg2,
                                          int arg3) {
                    // Filters the shared adapter on each change, so the list below narrows as the
                    // user types.
                    dataAdapter.getFilter().filter(arg0.toString());
                }
            });

            // An empty list shows the no-data table instead of leaving a blank screen.
            if (filterlist.size() == 0)
                t1.setVisibility(View.VISIBLE);

            // Interrupting ends the sleep early; the dismiss on the next line is what removes the
            // dialog.
            thread_progress.interrupt();//stop the progress before normal completion of the progress
            progress.dismiss();
        } catch (Exception e) {
            // Errors are stored and shown through the no-argument alertMessage().
            System.out.println(e);
            // Fills the shared error fields that the no-argument alertMessage() reads.
            Common.title = "Error Class";
            Common.message = e.toString();
            if (progress != null)
                progress.dismiss();
            alertMessage();
        }
    }

    /**
     * Shows the spinner and starts the timer thread, which the caller must interrupt and pair with
     * progress.dismiss().
     */
    protected void progressbar() {
        progress();
        thread_progress = new Thread() {
            @Override
            public void run() {
                try {
                    Thread.sleep(15000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        };
        thread_progress.start();
    }

    /**
     * Builds a new non-cancelable spinner dialog and stores it in the progress field, replacing
     * any earlier one.
     */
    public void progress() {
        progress = new ProgressDialog(this);
        progress.setMessage(getResources().getString(R.string.pleasewait));
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.setIndeterminate(true);
        progress.setCancelable(false);
        progress.show();
    }

    /**
     * Shows a long toast with the app's own layout in place of the default toast view.
     */
    private void toast(String message)
    {
        Toast toast= new Toast(SDSAuto.this);
        toast.setDuration(Toast.LENGTH_LONG);
        View view = ((LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.toast,null);
        TextView tv = (TextView) view.findViewById(R.id.toast);
        tv.setText(message);
        toast.setView(view);
        toast.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.submit:
                // Example: no row chosen and "123" typed stores "123" and closes with no toast.
                // Nothing chosen and nothing typed shows the pssdl prompt. A chosen row shows a
                // confirming toast and closes.
                if (Common.sdsvalue.length() == 0) {
                    if (myFilter.getText().toString().length() > 0) {
                        Common.sdsvalue = myFilter.getText().toString();
                        finish();
                    }
                    else
                        alertMessage("", getResources().getString(R.string.pssdl));
                } else {
                    toast(Common.sdsvalue + " " + getResources().getString(R.string.sdls));
                    finish();
                }
                break;
            case R.id.cancel:
                // Clearing before closing tells the caller that nothing was picked.
                Common.sdsvalue = "";
                finish();
                break;
            case R.id.scanner:
                launchScanner(v);
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Stores the clicked suggestion's text, then checks the first list row whatever position
        // was clicked.
        Common.sdsvalue = ((TextView) view).getText().toString();
        filter.setItemChecked(0, true);
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {

    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        // Hides the soft keyboard from the window that currently has focus.
        InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), 0);
    }

    /**
     * Shows a dialog with the given title and message. The message view is styled after show(),
     * with the default dialog theme.
     */
    public void alertMessage(String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setCancelable(true);

        // create an Alert dialog
        AlertDialog alert = builder.create();
        alert.show();
        TextView tvMessage = (TextView) alert.findViewById(android.R.id.message);
        // Set size
        tvMessage.setTextSize(15);
        // Set font style
        tvMessage.setTypeface(null, Typeface.BOLD_ITALIC);
    }

    /**
     * Same as above, but takes its text from Common.title and Common.message and uses the
     * ThemeDialogCustom style.
     */
    protected void alertMessage() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.ThemeDialogCustom);
        builder.setTitle(Common.title);
        builder.setMessage(Common.message);
        builder.setCancelable(true);

        // create an Alert dialog
        AlertDialog alert = builder.create();
        alert.show();
        TextView tvMessage = (TextView) alert.findViewById(android.R.id.message);
        // Set size
        tvMessage.setTextSize(15);
        // Set font style
        tvMessage.setTypeface(null, Typeface.BOLD_ITALIC);
    }

    protected void onResume() {
        super.onResume();
    }

    protected void onStop() {
        super.onStop();
    }

    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("close", "close");
    }

    public void launchScanner(View v) {
        // Checks for a camera with FEATURE_CAMERA before starting the ZBAr scanner for a result;
        // otherwise a short toast is shown.
        if (isCameraAvailable()) {
            Intent intent = new Intent(this, ZBAr.class);
            startActivityForResult(intent, ZBAR_SCANNER_REQUEST);
        } else {
            Toast.makeText(this, "Rear Facing Camera Unavailable", Toast.LENGTH_SHORT).show();
        }
    }

    public boolean isCameraAvailable() {
        PackageManager pm = getPackageManager();
        return pm.hasSystemFeature(PackageManager.FEATURE_CAMERA);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful result for this request is used. The scan fills both Common.sdsvalue
        // and the field, so Submit then takes the toast-and-close branch.
        if (requestCode == ZBAR_SCANNER_REQUEST && resultCode == Activity.RESULT_OK) {
            Common.sdsvalue = data.getStringExtra("SCAN_RESULT");
            myFilter.setText(Common.sdsvalue);
        }
    }

    /**
     * Shows the spinner, then posts {"flag":"0","data":{"serialNumber":Common.sdsvalue}} to the
     * URL returned by Deprycate.function("CheckserialList"). The outcome is reported through the
     * handler.
     */
    private class checksdl extends AsyncTask<String, Integer, String> {

        protected void onPreExecute() {
            progress();
            super.onPreExecute();
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        protected String doInBackground(String... aurl) {
            String url = Deprycate.function("CheckserialList");
            StringEntity se = null;
            XMLParser parser = new XMLParser();
            String xml = null;
            int error_code = 0;
            try {
                JSONObject param = new JSONObject();
                JSONObject sdl_param = new JSONObject();
                param.put("flag", "0");

                sdl_param.put("serialNumber", Common.sdsvalue);
                param.put("data", sdl_param);
                se = new StringEntity(param.toString());
            } catch (Exception e) {
                // A failure while building the JSON or the entity returns "NotFound", which
                // onPostExecute shows as the jnf toast.
                return "NotFound";
            }
            xml = parser.getXmlFromUrl(url, se, "");
            // Each of these parser results sends message 1 without setting Common.title or
            // Common.message, so the alert shows whatever they already hold.
            if (xml == null) {
                handler.sendEmptyMessage(1);
                return null;
            } else if (xml.equals("TimeOut")) {
                handler.sendEmptyMessage(1);
                return null;
            } else if (xml.equals("NoInternet")) {
                handler.sendEmptyMessage(1);
                return null;
            } else if (xml.equals("ServerError")) {
                handler.sendEmptyMessage(1);
                return null;
            } else if (xml.equals("common")) {
                handler.sendEmptyMessage(1);
                return null;
            }

            try {
                // error_code is cast to Integer, so a non-integer value throws and is handled by
                // the catch below. Zero sends message 0, and any other value shows the snote
                // message.
                JSONObject jObj = new JSONObject(xml);
                error_code = (Integer) jObj.get("error_code");
                if (error_code == 0) {
                    handler.sendEmptyMessage(0);
                    return null;
                } else {
                    Common.title = "";
                    Common.message = getResources().getString(R.string.snote);
                    handler.sendEmptyMessage(1);
                    return null;
                }
            } catch (Exception e) {
                System.out.println(e);
                Common.title = "Error Fetch Data...";
                Common.message = e.toString();
                handler.sendEmptyMessage(1);
                return null;
            }
        }

        /**
         * Runs on the UI thread and closes the spinner; every path except "NotFound" returns null,
         * so only that case shows a toast.
         */
        protected void onPostExecute(String result) {
            if (progress != null)
                progress.dismiss();
            if (result != null) {
                if (result.equals("NotFound")) {
                    toast(getResources().getString(R.string.jnf));
                }
            }
            super.onPostExecute(result);
        }
    }

    /**
     * Created with the activity on the main thread, so handleMessage runs there and the background
     * task can close the screen or show dialogs. Message 0 closes and keeps the value; message 1
     * clears it and shows the stored error.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case 0:
                    finish();
                    break;
                case 1:
                    Common.sdsvalue = "";
                    alertMessage();
                    break;
            }
        }
    };
}
