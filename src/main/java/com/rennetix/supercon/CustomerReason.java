/*
 * Shows a dialog-sized activity, 95% of the screen, for picking a technical reason, a customer
 * reason and a feedback reason, plus free-text remarks and a speed rate. The feedback spinner is
 * rebuilt whenever the technical reason changes, keeping only Common.unsucessfulreasons entries
 * whose "pid" matches the chosen reason's id in Common.hashmap_reasons. Confirming writes an
 * underscore-joined result into the static Common.issusesReason and finishes; both cancel paths
 * set it to the empty string. On a fresh start it also dismisses CustmerDetails' progress dialog
 * and interrupts its thread.
 */
package com.rennetix.supercon;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import mad.rr.forceclose.ExceptionHandler;

import mhd.rr.xmlparser.Common;

@SuppressLint("HandlerLeak")
public class CustomerReason extends Activity implements OnClickListener{

	Spinner custreason,techreason,feedbackreason;
	TextView grpno;
	ArrayAdapter custreasonadapter,techreasonadapter,feedbackreasonadapter;
	EditText remarks,speedrate;
	List<String> treason,tfeedback;
	ArrayList<HashMap<String, String>> feedbackreasons=new ArrayList<HashMap<String,String>>();
	/**
	 * Taken from the launching intent's extras, so that intent must carry extras or getExtras()
	 * returns null and onCreate throws.
	 */
	static String transno="";
	int flag_pre=0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));
		// finish() does not return, so setup below still runs for a restored instance; only the
		// CustmerDetails cleanup at the end is skipped.
		if (savedInstanceState != null) {
			finish();
		}
		DisplayMetrics dm=getResources().getDisplayMetrics();
		double dispalywidth=dm.widthPixels;
		double dispalyheight=dm.heightPixels;

		setContentView(R.layout.customerreason);
		setFinishOnTouchOutside(false);
		transno=getIntent().getExtras().getString("transno");
		ImageView changableimage=(ImageView) findViewById(R.id.changableimage);
		changableimage.setBackgroundResource(R.drawable.reason);
		// For example, a 1080x1920 screen gives a 1026x1824 window.
		getWindow().setLayout((int)(dispalywidth*.95),(int)(dispalyheight*.95));
		grpno=(TextView) findViewById(R.id.groupno);
		Button approve=(Button) findViewById(R.id.approve);
		Button decline=(Button) findViewById(R.id.cancel);
		TableLayout table_layout=(TableLayout)findViewById(R.id.table);
		approve.setOnClickListener(this);
		decline.setOnClickListener(this);
		grpno.setText(getResources().getString(R.string.cp));
		
		Common.issusesReason="";
		custreason=(Spinner) findViewById(R.id.customerreason);
		techreason=(Spinner) findViewById(R.id.techreason);
		feedbackreason=(Spinner) findViewById(R.id.fedreason);
		remarks=(EditText) findViewById(R.id.remarks);
		speedrate=(EditText) findViewById(R.id.speedrate);
		
		treason=new ArrayList<String>();
		tfeedback=new ArrayList<String>();
		
		// A spinner position here is used as an index into Common.hashmap_reasons, so both lists
		// must have the same order and length.
		treason.addAll(Common.techreason);
		
		custreasonadapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item,Common.custreason);
		custreasonadapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		custreason.setAdapter(custreasonadapter);
		
		techreasonadapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item,treason);
		techreasonadapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		techreason.setAdapter(techreasonadapter);
		
		feedbackreasonadapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item,tfeedback);
		feedbackreasonadapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		feedbackreason.setAdapter(feedbackreasonadapter);
		
		// Spinner also reports the initial selection after layout, so the feedback list gets
		// filled without any user action.
		techreason.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				selectionfilter();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});


		if(savedInstanceState == null){
			// Relies on both CustmerDetails statics being non-null when this activity starts
			// fresh.
			CustmerDetails.progress.dismiss();
			CustmerDetails.thread_progress.interrupt();
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.approve:
			alertdialog();
			break;
		case R.id.cancel:
			Common.issusesReason="";
			finish();
			break;
		}
	}
	private void toast(String message)
	{

		Toast toast = new Toast(CustomerReason.this);
		toast.setDuration(Toast.LENGTH_LONG); 
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.toast,null);
		TextView txtmessage=(TextView)view.findViewById(R.id.toast);
		txtmessage.setText(message);
		toast.setView(view);
		toast.show();
	}
	private void alertdialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(CustomerReason.this);
		builder.setTitle(getResources().getString(R.string.cm));
		builder.setMessage(getResources().getString(R.string.cmm));
		builder.setCancelable(false);
		builder.setPositiveButton(getResources().getString(R.string.submit), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Empty fields become the literal text "null" so each part of the joined result is
				// present.
				String remark=remarks.getText().length()==0 ? "null" : remarks.getText().toString(),
						speed_rate=speedrate.getText().length()==0 ? "null" : speedrate.getText().toString();
						// feedbackreasons holds the map for each entry of tfeedback at the same
						// index, so the selected position yields its "id".
						String fed_reason=tfeedback.size()>0 ? feedbackreasons.get(feedbackreason.getSelectedItemPosition()).get("id") : "null";
						// Format is "null_techId_feedbackId_remark_speed"; for example tech id 4,
						// feedback id 12, remark "late" and empty speed give
						// "null_4_12_late_null".
						Common.issusesReason="null"+"_"+Common.hashmap_reasons.get(techreason.getSelectedItemPosition()).get("id")+"_"+fed_reason+"_"+remark+"_"+speed_rate;
						finish();
						dialog.cancel();
			}
		});
		builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Only closes the confirmation dialog; the activity stays open for further edits.
				Common.issusesReason="";
				dialog.cancel();
			}
		});

		AlertDialog alert = builder.create();
		alert.show();
		// The message view exists only after show(), which is why styling follows it.
		TextView messageText = (TextView)alert.findViewById(android.R.id.message);
		messageText.setTextSize(15);
		messageText.setTypeface(null, Typeface.BOLD_ITALIC);
		
	}
	@Override    
	protected void onResume() {    
		super.onResume();    
	}    
	
	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The marker makes the saved bundle non-null, so a recreated instance finishes itself in
		// onCreate.
		outState.putString("close", "close");
	}
	/**
	 * Clears and refills tfeedback and feedbackreasons together so their indices stay paired.
	 * notifyDataSetChanged is needed because the adapter holds the tfeedback list itself.
	 */
	private void selectionfilter() {

		tfeedback.clear();
		feedbackreasons.clear();
		for(int i=0;i<Common.unsucessfulreasons.size();i++){

			if(Common.hashmap_reasons.get(techreason.getSelectedItemPosition()).get("id").equals(Common.unsucessfulreasons.get(i).get("pid"))){
				tfeedback.add(Common.unsucessfulreasons.get(i).get("desc"));
				feedbackreasons.add(Common.unsucessfulreasons.get(i));
			}
		}
		
		feedbackreasonadapter.notifyDataSetChanged();
	}

}
