/*
 * Shows the list of reasons held in JobListFragment.unsucessfulreasons as read-only rows in a
 * window sized to 80% of the screen, and lets the user pick one. A touch on a row moves a blue
 * highlight onto it, remembers its index in flag_pre and copies the reason's "id" into the shared
 * JobListFragment.scohReason. Approve only goes on to a confirmation dialog once scohReason is
 * non-empty; otherwise it shows a custom toast. Cancel in the window, or in the confirmation
 * dialog, empties scohReason, so other code that reads that field sees no choice.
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
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import mad.rr.forceclose.ExceptionHandler;

import mhd.rr.xmlparser.Common;

@SuppressLint("HandlerLeak")
public class Hold extends Activity implements View.OnClickListener{
	@SuppressLint("HandlerLeak")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Initialize UncaughtException Handler 
		Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this)) ;
		
		// A non-null bundle means the system is recreating the activity. onSaveInstanceState
		// always writes a marker, so a restored instance asks to close instead of keeping its old
		// state. finish() does not return early, so the rest of onCreate still runs.
		if(savedInstanceState!=null)
		{
			finish();
		}
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		double width = metrics.widthPixels;
		double height = metrics.heightPixels;
			
		setContentView(R.layout.groupbyno);
		setFinishOnTouchOutside(false);
		ImageView icon_image=(ImageView)findViewById(R.id.changableimage);
		// The reason icon is set on the shared groupbyno layout's image slot, so the same layout
		// can show a different icon elsewhere.
		icon_image.setBackgroundResource(R.drawable.reason);
		// Size the dialog window to 80% of the screen
		getWindow().setLayout((int)(width*.8), (int)(height*.8));
		
		grpno=(TextView)findViewById(R.id.groupno);
		Button approve=(Button)findViewById(R.id.approve);
 		Button cancel=(Button)findViewById(R.id.cancel);
 		TableLayout table=(TableLayout)findViewById(R.id.table);
 		
 		// Both buttons route to onClick, which tells them apart by view id.
 		approve.setOnClickListener(this);
 		cancel.setOnClickListener(this);
 		grpno.setText(getResources().getString(R.string.poh));

 		// All arrays are sized from the current reason list, so index j always lines up with
 		// unsucessfulreasons.get(j).
 		final EditText[] item=new EditText[JobListFragment.unsucessfulreasons.size()];
		final TextView line[]=new TextView[JobListFragment.unsucessfulreasons.size()];
 		// Sizes are given in dp and scaled by Common.screendesity. At a density of 2 this gives an
 		// 80 px row, a 70 px text field and a 5 px top margin.
 		double tableheight=40*Common.screendesity;
		double textfieldheight=35*Common.screendesity;
		double divider=2.5*Common.screendesity;
		LinearLayout tr[]=new LinearLayout[JobListFragment.unsucessfulreasons.size()];

		for(int j=0;j<JobListFragment.unsucessfulreasons.size();j++)
        {
			tr[j]= new LinearLayout(this);
			tr[j].setOrientation(LinearLayout.HORIZONTAL);
	    	tr[j].setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) tableheight,2f));
	    	 
	        item[j]=new EditText(this);
            // Each row shows the reason's "desc" entry. The "id" entry of the same map is what
            // gets stored on selection.
            item[j].setText(JobListFragment.unsucessfulreasons.get(j).get("desc"), TextView.BufferType.SPANNABLE);
            item[j].setTextDirection(View.TEXT_DIRECTION_LOCALE);
            item[j].setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) textfieldheight,2f));
            item[j].setGravity(Gravity.CENTER_VERTICAL);
            item[j].setSingleLine(true);
            item[j].setTextSize(14);
  			item[j].setTextColor(Color.WHITE);
  			item[j].setTypeface(null, Typeface.BOLD);
  			item[j].setBackgroundResource(R.drawable.focustext);
  			item[j].setTextDirection(View.TEXT_DIRECTION_LOCALE);
            // Removing the key listener stops typing, but the field still gets touch events, which
            // the listener below uses for selection.
            item[j].setKeyListener(null);//set the property as readonly
            
            LinearLayout.LayoutParams layoutparam=new LinearLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT,(int) textfieldheight,1.5f);
            layoutparam.setMargins(0, (int)divider, 0, 0);
            line[j]=new TextView(this);
            line[j].setText("", TextView.BufferType.SPANNABLE);
            line[j].setLayoutParams(layoutparam);
            line[j].setBackgroundResource(R.drawable.line);
            line[j].setTypeface(Typeface.DEFAULT_BOLD);
            line[j].setTextSize(13);
            line[j].setGravity(Gravity.CENTER_VERTICAL);
            line[j].setId(j);
            
            // The loop index is copied into a final local so the anonymous listener can capture
            // the row it belongs to.
            final int pos=j;
            
            item[j].setOnTouchListener(new View.OnTouchListener()
	        {
            	public boolean onTouch(View v, MotionEvent event) 
				{
					int action = event.getAction();
					switch (action) 
				 	{
				 		// On press, the highlight is removed from the last selected row. flag_pre
				 		// starts at 0, so the first press clears row 0, which is harmless because
				 		// it was never highlighted.
				 		case android.view.MotionEvent.ACTION_DOWN: 
				 			// Clear the highlight of the previously selected reason
				 			item[flag_pre].setBackgroundColor(Color.TRANSPARENT);
				 		break;
				 		// On release, the touched row is highlighted and becomes the new flag_pre.
				 		// Its reason id is then written to the shared field, so the most recent
				 		// tap wins.
				 		case android.view.MotionEvent.ACTION_UP:
				 		{
				 			item[pos].setBackgroundColor(Color.parseColor("#4472C4"));
				 			flag_pre=pos;
	 				
		 					JobListFragment.scohReason=JobListFragment.unsucessfulreasons.get(pos).get("id");	 
		 					// The touch is reported as a click so accessibility click handling
		 					// still fires.
		 					v.performClick(); 
				 		
				 		break;
		 				}
				 		
				 	}
					// Returning false leaves the event unconsumed, so the EditText's own touch
					// handling still runs after the selection logic.
					return false;
				}
	        });
            
            // A 2 px light-blue view is added after each row to act as a divider between reasons.
            View v=new View(getApplicationContext());//add view line bellow of each transaction items
        	v.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 2));
        	v.setBackgroundColor(Color.parseColor("#C4F9FE"));
         
            tr[j].addView(item[j]);
           
            
             
            table.addView(tr[j]);
            table.addView(v);
            
         }
	}
	
	TextView grpno;
	int flag_pre=0;
	@Override
	public void onClick(View v) {
        // Both cases end with break, so an approve click never falls through into the cancel
        // logic.
        switch (v.getId()) {
        case R.id.approve:
        	
        	// The length check needs scohReason to be non-null. An empty string means no reason
        	// has been tapped, or an earlier cancel cleared it.
        	if(JobListFragment.scohReason.length()>0)
    		{
        		alertdialog();
    		}
        	else 
        	{
        		toast(getResources().getString(R.string.psr));
        	}
           break;
        case R.id.cancel:
        	// Clearing the shared reason before closing means a cancelled window leaves no
        	// selection behind for other code.
        	JobListFragment.scohReason="";
        	finish();
           break;
        }
	 
	}
	
	
	private void toast(String Msg)
	{
	    // A bare Toast is built with an inflated custom view rather than through makeText, so the
	    // message uses the app's toast layout.
	    Toast toast = new Toast(Hold.this);
	    toast.setDuration(Toast.LENGTH_LONG);
	    LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    View v = li.inflate(R.layout.toast, null);
	    TextView lbl=(TextView)v.findViewById(R.id.toast);
        lbl.setText(Msg);
        toast.setView(v);
	    toast.show();
	}
	
	
	private void alertdialog()
	{
		// Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.cm));
        builder.setMessage(getResources().getString(R.string.cmm));
        // The dialog cannot be dismissed by back or by touching outside, so the user must pick
        // Submit or Cancel.
        builder.setCancelable(false);
        builder.setPositiveButton(getResources().getString(R.string.submit), new DialogInterface.OnClickListener() {
               public void onClick(DialogInterface dialog, int id) 
               {
            	  // Submit closes the activity and leaves scohReason set to the chosen id.
            	  finish();
            	  dialog.cancel();
               }
           });
           builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
               public void onClick(DialogInterface dialog, int id) 
               {
            	   // Cancel empties scohReason but leaves the row highlight in place, so approve
            	   // will show the toast until a row is tapped again.
            	   JobListFragment.scohReason="";
            	   dialog.cancel();
               }
           });
           
           // Create the AlertDialog object and show it
           AlertDialog a=builder.create();
           a.show();
           // The message TextView exists only after show() has built the dialog, so restyling it
           // has to come after that call.
           TextView textView = (TextView) a.findViewById(android.R.id.message);
           textView.setTextSize(15);
           textView.setTypeface(null, Typeface.BOLD_ITALIC);
           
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
			// The marker's value is never read. Only the presence of a saved bundle matters, and
			// that is what onCreate checks.
			outState.putString("close", "close");
		}
	
}
