/*
 * Shows the reasons in JobListFragment.unsucessfulreasons as rows in a window sized to 80% of the
 * screen, and lets the user pick one and type remarks. Touching a row highlights it and writes
 * that reason's "id" into the shared static JobListFragment.scohReason. The Approve button then
 * checks that a reason is chosen and the remarks are non-empty, copies the remarks into
 * CustmerDetails.remarks3 and asks for confirmation before finishing. Both cancel paths reset
 * scohReason to an empty string.
 */
package com.rennetix.supercon;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import mad.rr.forceclose.ExceptionHandler;

import mhd.rr.xmlparser.Common;

/**
 * Dialog-style activity that serves as the click listener for its own Approve and Cancel buttons.
 */
@SuppressLint("HandlerLeak")
public class Unsuccessful extends Activity implements View.OnClickListener
{
	TextView grpno;
	EditText remarks;
	/**
	 * Index of the highlighted reason row; it starts at 0, so the first touch clears row 0's
	 * background even if that row was never highlighted.
	 */
	int flag_pre=0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		

		Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(Unsuccessful.this));
		// A non-null bundle means the activity is being recreated after onSaveInstanceState, so it
		// closes; finish only schedules the close, and the rest of onCreate still runs.
		if (savedInstanceState != null) { finish(); }
		DisplayMetrics dm = getResources().getDisplayMetrics();
		int screenWidth = (dm.widthPixels);
		int screenHeight = (dm.heightPixels);
		setContentView(R.layout.groupbyno);
		setFinishOnTouchOutside(false);
		ImageView chamge=(ImageView)findViewById(R.id.changableimage);
		chamge.setBackgroundResource(R.drawable.reason);
		remarks=(EditText)findViewById(R.id.remarks);
		// For a 1080x1920 screen the window becomes 864x1536 pixels.
		this.getWindow().setLayout((int)(screenWidth*0.8),(int)(screenHeight*0.8)); 

		grpno=(TextView)findViewById(R.id.groupno);			
		Button approve=(Button)findViewById(R.id.approve);
		Button cancel=(Button)findViewById(R.id.cancel);
		remarks.setVisibility(View.VISIBLE);
		TableLayout table = (TableLayout) findViewById(R.id.table);

		approve.setOnClickListener(this);
		cancel.setOnClickListener(this);				
		grpno.setText(getResources().getString(R.string.uns));

		// The arrays are sized from the reason list, so an empty list builds no rows and no touch
		// listener ever reads name[flag_pre].
		EditText[] name = new EditText[JobListFragment.unsucessfulreasons.size()]; 
		TextView[] status = new TextView[JobListFragment.unsucessfulreasons.size()];

		// Pixel sizes scale by Common.screendesity: at 2.0 a row is 80px tall, each reason field
		// is 70px and the top margin is 5px.
		double wid0 = 40*Common.screendesity;
		double wid1 = 35*Common.screendesity;
		double wid2 = 2.5d*Common.screendesity;
		LinearLayout layoutname[] = new LinearLayout[(int)JobListFragment.unsucessfulreasons.size()];

		for(int i=0;i<JobListFragment.unsucessfulreasons.size();i++)			  	
		{
			layoutname[i] = new LinearLayout(this);
			layoutname[i].setOrientation(LinearLayout.HORIZONTAL);
			LinearLayout.LayoutParams layoutnameparam =
					new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int) wid0);
			layoutnameparam.weight=2;
			layoutname[i].setLayoutParams(layoutnameparam);

			name[i]=new EditText(this);
			// Each reason map supplies its display text under "desc", and the touch handler reads
			// its identifier under "id".
			name[i].setText((JobListFragment.unsucessfulreasons.get(i)).get("desc"), TextView.BufferType.SPANNABLE); 
			name[i].setTextDirection(View.TEXT_DIRECTION_RTL);
			name[i].setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, (int) wid1, 2));
			name[i].setGravity(Gravity.CENTER_VERTICAL);
			name[i].setSingleLine(true);
			name[i].setTextSize(14.00f);
			name[i].setTextColor(android.graphics.Color.WHITE);
			name[i].setTypeface(null, Typeface.BOLD);
			name[i].setBackgroundResource(R.drawable.focustext);
			name[i].setTextDirection(View.TEXT_DIRECTION_RTL);
			// Removing the key listener makes the field read-only, so it acts as a selectable row
			// rather than an input.
			name[i].setKeyListener(null);
			
			LinearLayout.LayoutParams statusparam =new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int) wid1, 1.5f);
			statusparam.setMargins(0,(int)wid2,0, 0);							
			status[i]=new TextView(this);
			status[i].setText("", TextView.BufferType.SPANNABLE); 
			status[i].setLayoutParams(statusparam);				
			status[i].setBackgroundResource(R.drawable.line);
			status[i].setTypeface(Typeface.DEFAULT_BOLD);
			status[i].setTextSize(13.00f);
			status[i].setGravity(Gravity.CENTER_VERTICAL);
			status[i].setId(i);
			
			// pos copies the loop index so that each listener keeps its own row.
			final int pos=i;
			// Highlight the touched reason and remember its id as the selected reason
			name[i].setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					TextView fetchtext;
					// A tap spans several events: DOWN removes the previous highlight, UP
					// highlights this row, records it in flag_pre and stores its "id" as the
					// chosen reason, and MOVE does nothing.
					switch (event.getAction()) {
					case MotionEvent.ACTION_MOVE:
						break;
					case MotionEvent.ACTION_DOWN:
						fetchtext=(TextView)name[flag_pre];
						fetchtext.setBackgroundColor(android.graphics.Color.TRANSPARENT);
						break;
					case MotionEvent.ACTION_UP:					
						TextView v1 = (TextView)name[pos];
						v1.setBackgroundColor(Color.parseColor("#4472C4"));											
						flag_pre=pos;
						JobListFragment.scohReason=JobListFragment.unsucessfulreasons.get(pos).get("id");
						v.performClick();
						break;
					}
					// Returning false leaves the event to the EditText's own handling.
					return false;
				}
			});				
			View shadowView=new View(getApplicationContext());
			shadowView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,2));
			shadowView.setBackgroundColor(android.graphics.Color.parseColor("#C4F9FE"));
				
			layoutname[i].addView(name[i]);
			table.addView(layoutname[i]);
			table.addView(shadowView);
		}
	}
	@Override
	public void onClick(View v) 
	{									
		switch (v.getId()) {
		case R.id.approve:
			// scohReason must be non-null here, and an empty string means no reason has been
			// chosen.
			if(JobListFragment.scohReason.length() > 0)
			{
				// The remarks are stored before the length check, so an empty string is written
				// even when the request is rejected.
				CustmerDetails.remarks3=remarks.getText().toString();
				if(CustmerDetails.remarks3.length() > 0)
				{
					alertdialog();
				}
				else
				{
					toast(getResources().getString(R.string.remarks));
				}
			}
			else
			{
				toast(getResources().getString(R.string.psur));
			}
			break;
		case R.id.cancel:
			JobListFragment.scohReason="";
			finish();
			break;
		}		
	}
	/**
	 * Builds a long toast from the custom toast layout and puts msg into its toast TextView.
	 */
	private void toast(String msg)
	{
		Toast toast = new Toast(this);
		toast.setDuration(Toast.LENGTH_LONG);
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View toastlayout = inflater.inflate(R.layout.toast, null);
		TextView toastmessage = (TextView) toastlayout.findViewById(R.id.toast);
		toastmessage.setText(msg);
		toast.setView(toastlayout);
		toast.show();
	}
	private void alertdialog()
	{			
		AlertDialog.Builder builder=new AlertDialog.Builder(Unsuccessful.this);
		builder.setTitle(getResources().getString(R.string.cm));			
		builder.setMessage(getResources().getString(R.string.cmm));
		builder.setCancelable(false);


		// Submit only closes the activity, leaving the chosen reason and remarks in the shared
		// static fields.
		builder.setPositiveButton(getResources().getString(R.string.submit),new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog,int which)
			{
				finish();
				dialog.cancel();
			}
		});

		// Backing out clears the reason, so pressing Approve again shows the choose-reason message
		// until another row is touched.
		builder.setNegativeButton(getResources().getString(R.string.cancel),new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				JobListFragment.scohReason="";
				dialog.cancel();
			}
		});

		AlertDialog alert=builder.create();			
		alert.show();			
		// The message view exists only after show(), so the styling has to come after that call.
		TextView aboutmsg=(TextView)alert.findViewById(android.R.id.message);
		aboutmsg.setTextSize(15);
		aboutmsg.setTypeface(null, Typeface.BOLD_ITALIC);	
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
		// Adds a marker entry to the saved bundle; onCreate closes the activity whenever it
		// receives a saved bundle.
		outState.putString("close","close");
	}		
}
