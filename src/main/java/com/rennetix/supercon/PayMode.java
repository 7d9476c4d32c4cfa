/*
 * Lets the user split a required price across payment types, with one row for each entry in
 * Common.hashmap_paymenttype: a read-only description, a numeric amount field and a reference
 * field. onCreate shows a spinner dialog, reads the int extra "price", builds the rows and fills
 * them from any saved Common.paymode entries, then dismisses the spinner. Touching an amount
 * field, or finishing it with the keyboard's done or next action, records that row's index in
 * selected. Submit runs createjson, which sums the selected amounts and, only when the sum equals
 * price, rewrites Common.paymode and InstalationDetails.forpaymode and finishes the activity.
 */
package com.rennetix.supercon;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.InputType;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

import mad.rr.forceclose.ExceptionHandler;

import mhd.rr.xmlparser.Common;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PayMode extends Activity implements OnClickListener
{
	
	  Button submit;
	 /**
	  * These two are static, so they are shared by every instance: progressbar assigns both and
	  * onCreate interrupts and dismisses them once the rows are built.
	  */
	 public static Thread thread_progress=null;
	 public static ProgressDialog progress=null;
		 TableLayout tl;
		   TableLayout nodatafound;
		   /**
		    * refno and qty run in parallel with Common.hashmap_paymenttype, so index i in either
		    * array belongs to payment type i.
		    */
		   EditText[] refno; 
		   EditText[] qty;
		   /**
		    * Holds row indices whose amounts createjson reads. Nothing here removes an index, so a
		    * row stays selected after its field is cleared, and createjson then skips it because
		    * its text is empty.
		    */
		   HashSet<Integer> selected;
		   boolean hashmap=false;
          /**
           * The total the selected amounts must add up to exactly. It comes from the intent extra
           * "price", and getInt gives 0 if that key is absent.
           */
          int price;
		     @Override
		     protected void onCreate(Bundle savedInstanceState) 
		     {
		        super.onCreate(savedInstanceState);
		        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this)); 
		    	// finish() only marks the activity to close, so the rest of onCreate still runs.
		    	// onSaveInstanceState always puts a value into the bundle, so any recreated
		    	// instance gets here.
		    	if (savedInstanceState != null) 
		        {
		    	 //for restoring the activity.
		             finish();
		             
		        }
		    	
		       
		      
            setContentView(R.layout.itemlist);
            
         
		      progressbar();
		      
		      price=this.getIntent().getExtras().getInt("price");
		      
		      MainActivity.flagthread=0;
		      MainActivity.falgthread_dash=0;
		     
		      tl = (TableLayout)findViewById(R.id.table);
		       nodatafound = (TableLayout)findViewById(R.id.nodata_tl);
		       submit=(Button) findViewById(R.id.submit);
		       submit.setText(getResources().getString(R.string.add));
		      
		       Button cancel=(Button) findViewById(R.id.cancel);
		        selected=new HashSet<Integer>();
			   
		        TextView title = (TextView) findViewById(R.id.changabletext);
		     	ImageView image = (ImageView) findViewById(R.id.changableimage);
		     	
		     	
			    title.setText(getResources().getString(R.string.paymentmode)+"\n"+getResources().getString(R.string.pprice)+" "+String.valueOf(price));
			    image.setBackgroundResource(R.drawable.pmode);

		     	title.setOnClickListener(this);
		       submit.setOnClickListener(this);
		       cancel.setOnClickListener(this);
		       
		    
//		        check if mode of payment exists or has any records.
			   

		     
		     arrangedata();                
		  // Everything here runs on the UI thread, so the dialog is shown and dismissed within
		  // this one onCreate call. The interrupt wakes the sleeping thread so it ends.
		  thread_progress.interrupt();
		   progress.dismiss();
       }          
		     
                   protected void arrangedata() 
                     {
		    	   
		    	   
		    	  
		    	   
	        	// Both counters rise in step with i, so qty[i] and refno[i] both get view id i.
	        	int id_qty = 0;
	        	int id_ref = 0;
	       
	        	 qty=new EditText[Common.hashmap_paymenttype.size()]; 
	        	 refno=new EditText[Common.hashmap_paymenttype.size()];
	        	
	        	
	        	 EditText[] data=new EditText[Common.hashmap_paymenttype.size()];
	   
	     
	        	 // Pixel sizes scale with Common.screendesity. At density 2.0, rows are 80 px high
	        	 // and the amount and reference fields are 70 px high.
	        	 double height=40*Common.screendesity;
	        	 double textsize=35*Common.screendesity;
	        	
	         for (int i = 0; i <Common.hashmap_paymenttype.size(); i++) 
	         {
	      
	        	LinearLayout row = new LinearLayout(this);
	        	row.setOrientation(LinearLayout.HORIZONTAL);
	        	LinearLayout.LayoutParams row_params = new LinearLayout.LayoutParams (LayoutParams.FILL_PARENT,(int) height);
	        	row_params.weight=(float) 2.0;
	        	row.setLayoutParams(row_params);
	            
	            data[i]=new EditText(this);
	            // With its key listener set to null, this EditText cannot be edited. It only shows
	            // the type's "desc" and scrolls it on a single line.
	            data[i].setText(Common.hashmap_paymenttype.get(i).get("desc"),TextView.BufferType.SPANNABLE );
	            data[i].setTextDirection(View.TEXT_DIRECTION_LOCALE);
	            data[i].setLayoutParams(new  LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,(int) height,1));
	            data[i].setGravity(Gravity.CENTER_VERTICAL);
	            data[i].setSingleLine(true);
	            data[i].setMovementMethod(new ScrollingMovementMethod());
	            data[i].setKeyListener(null);
	            data[i].setTextSize((float) 15.0);
	            data[i].setBackgroundColor(Color.TRANSPARENT);
	        	
	        	
	             
	            // qty and refno share this params object, and data has weight 1 too, so the three
	            // fields split the row width equally.
	            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams (LayoutParams.FILL_PARENT,(int) textsize, (float) 1.0);
	        	
	        	param.setMargins(1,0,1,0);
	        	
	        	qty[i]= new EditText(this);
	        	 
	        	qty[i].setLayoutParams(param);
	            
	        	qty[i].setId(id_qty++);
	        	qty[i].setSingleLine(true);
        	    qty[i].setTextSize(10);
	            qty[i].setTypeface(Typeface.DEFAULT_BOLD);
	            qty[i].setBackgroundResource(R.drawable.line);
	            
	            qty[i].setHint(getResources().getString(R.string.amount));
	            
	            qty[i].setImeOptions(EditorInfo.IME_ACTION_DONE);
	            
	            refno[i]= new EditText(this);
	            refno[i].setText("",TextView.BufferType.SPANNABLE );
	            refno[i].setLayoutParams(param);
	            refno[i].setId(id_ref++);
	            refno[i].setTextSize(10);
	            refno[i].setSingleLine(true);
	            refno[i].setTypeface(Typeface.DEFAULT_BOLD);
	            refno[i].setHint(getResources().getString(R.string.refno));
	            refno[i].setBackgroundResource(R.drawable.line);
	            
	            
	            // Copied into a final local so each listener refers to its own row, not to the
	            // loop's last i.
	            final int position=i;
	            
	         
	           // Marks the row selected when the finger lifts. It returns false, so the EditText
	           // still takes focus and opens the keyboard as usual.
	           qty[i].setOnTouchListener(new OnTouchListener() {
					public boolean onTouch(View v, MotionEvent event) {
						 switch (event.getAction()) 
						 {
						 case MotionEvent.ACTION_DOWN: 
						        break;
						 case MotionEvent.ACTION_UP: 
						  selected.add(position);
						        break;
							 case MotionEvent.ACTION_MOVE:
								 break;
						}
						v.performClick();
						return false;
						
					}
				});
	            
	            
	           
	            
	         		
	            qty[i].setOnEditorActionListener(new OnEditorActionListener() 
	            {
	         	   @Override
	         	   public boolean onEditorAction(TextView v, int actionId, KeyEvent event) 
	         	   {
	         	  
	         	    
					// Done or next also marks the row selected, covering rows reached without a
					// touch, and then hides the keyboard. It returns false so the default editor
					// handling still runs.
					if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT)
	         	    {
						selected.add(position);
	        	    	InputMethodManager imm = (InputMethodManager)getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
	            		        	imm.hideSoftInputFromWindow(qty[position].getWindowToken(), 0);
	         	    }
	         	      return false;
					
					
					
	         	   }
	         	    
	         	});
	         	
	            qty[i].setImeOptions(EditorInfo.IME_ACTION_DONE);
	            // TYPE_CLASS_NUMBER with no decimal flag gives a digits-only keyboard, so amounts
	            // are entered as whole numbers even though createjson parses them as double.
	            qty[i].setInputType(InputType.TYPE_CLASS_NUMBER);
	            
	         	
	        
	            // A 2 px tinted divider is added under every row.
	            View view = new View(this);
	          	view.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,2));
	          	view.setBackgroundColor(Color.parseColor("#C4F9FE"));
	          	row.addView(data[i]);
	      	    row.addView(qty[i]);
	      	    row.addView(refno[i]);
	      	    tl.addView(row);
	      	    tl.addView(view);
	      	    
	      	   
	        }

           // Fills rows from saved entries. Each entry is matched to every payment type whose "id"
           // equals its "type", and each matching row is selected and filled in. An entry that
           // matches no id is ignored.
           if(Common.paymode.size()>0)
            {
        	  
        	  
        	  for(int i=0;i<Common.paymode.size();i++)
              {
            	  for(int j=0;j<Common.hashmap_paymenttype.size();j++)
                  {
            		  if(Common.paymode.get(i).get("type").equals(Common.hashmap_paymenttype.get(j).get("id")))
            		  {
            			  selected.add(j);
            			  qty[j].setText(Common.paymode.get(i).get("amount"));
            			 
            			  refno[j].setText(Common.paymode.get(i).get("refno"));
            		  }
                  }
        	 }

            }
	          	
	         
	         
	         
	         
	         
			
	   
			
}
		    
		     
     
		    public void progress()
		    {
		      
		       // Not cancelable, so the user cannot close the spinner before onCreate dismisses
		       // it.
		       progress=new ProgressDialog(this);
		     
		        progress.setTitle(getResources().getString(R.string.retrivedata));
		        progress.setMessage(getResources().getString(R.string.pleasewait));
		      progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		    progress.setIndeterminate(true);
		   progress.setCancelable(false);
		  
		progress.show();
		       
          }
            protected void progressbar() 
           {
          
		   progress();
		
		
		
		    // background thread that idles until it is interrupted once the data is laid out
		    thread_progress = new Thread()
	    {
		    
  	
		    @Override
	public void run()
	{
	    try
	{  

		 // Sleeps up to 1,500,000 ms (25 minutes), but onCreate interrupts it first, so the catch
		 // block is the normal way it ends.
		 Thread.sleep(1500000);
		
	}  catch (InterruptedException e)
	{
    
		e.printStackTrace();
}
	 
}

  };
  
  thread_progress.start();
              
	   

     }
		  
		    /**
		     * Cancel and a successful save both end here.
		     */
		    protected void revoke() 
		    {
			           finish();
		    }

   
		    /**
		     * Builds a cancelable dialog, then restyles its message view after show(). Any
		     * exception from the lookup or the styling is printed and not rethrown.
		     */
		    public void alertMessage(String title, String message)
		    {
		    	try
		    	{
		    		
		    		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		    		builder.setTitle(title);
		    		builder.setMessage(message);
		    		builder.setCancelable(true);
		    		AlertDialog alert = builder.create();
		    		alert.show();
		    		TextView textView = (TextView) alert.findViewById(android.R.id.message);
		    		textView.setTextSize(15);
		    		textView.setTypeface(null,Typeface.BOLD_ITALIC);
		       	}catch(Exception e)
		    	{
		       		System.out.println(e);
		    	}
		    }


		    public void createjson() throws JSONException 
		    {
		    	// Earlier entries are replaced only when the totals match; otherwise they stay.
		    	
		    	ArrayList<HashMap<String,String>> paymode= new  ArrayList<HashMap<String,String>>();
		    	
		    			
		    	String quantity;
		    	double total=0;
		    	
		    	// selected is a HashSet, so rows are visited in hash order rather than screen
		    	// order. The saved entries may therefore be in a different order from the rows.
		    	for(Integer data : selected)
		    	{
		    		quantity=qty[data].getText().toString();
		    		
		    		
		    		if(quantity.length()>0)
		    		{
		    			// Zero amounts count toward total but create no entry, since only positive
		    			// values pass the next check.
		    			total+=Double.parseDouble(quantity);
		    			if(Double.parseDouble(quantity)>0)
			    		{ 
			    			HashMap<String,String> data1=new HashMap<String,String>();
			    		
			    			double value = Double.parseDouble(quantity);
			    	        // charge is a percentage. An amount of 500 with a charge of 2 gives
			    	        // (500/100)*2, which is saved as "10.0".
			    	        double charge = Float.parseFloat(Common.hashmap_paymenttype.get(data).get("charge"));
			    	        
			    		 
			    			// String.valueOf on a double keeps a fractional part, so an entered
			    			// "500" is saved as "500.0".
			    			data1.put("amount",String.valueOf(value));
			    			data1.put("charge",String.valueOf((value/100.0f)*charge));
			    			 
			    			data1.put("type",Common.hashmap_paymenttype.get(data).get("id"));
			    			data1.put("refno",refno[data].getText().toString());
			    			data1.put("desc",Common.hashmap_paymenttype.get(data).get("desc"));
			    		
			    			 
			    			paymode.add(data1);
			    			

			    			
			    		}
			    		
		    		}
		    		
		    	}
		    	
		    	// This is an exact comparison. With price 1000, amounts 600 and 400 give 1000.0
		    	// and are saved, while 600 and 300 give 900.0, which shows both figures and
		    	// re-enables submit.
		    	if(total!=price)
		    	{
		    		alertMessage("", getResources().getString(R.string.pprice)+" "+String.valueOf(price)+" "+getResources().getString(R.string.eprice)+" "+String.valueOf(total)+" "+getResources().getString(R.string.pmp));
                  submit.setEnabled(true);
		    	}
		    	else
		    	{
		    		// The old entries are dropped only on this branch. The JSON array is then
		    		// rebuilt from the new list, so both stores hold the same entries.
		    		Common.paymode.clear();
		    		InstalationDetails.forpaymode = new JSONArray();
		    		Common.paymode.addAll(paymode);
		    		
		    		JSONObject[] items = new JSONObject[Common.paymode.size()];
		    		
		    		
		    		for(int i=0;i<Common.paymode.size();i++)
		        	{
		        	
		    			items[i]=new JSONObject();
		        		items[i].put("SCOP_PAY_TYPE", Common.paymode.get(i).get("type"));
		        		items[i].put("SCOP_PAY_AMT",  Common.paymode.get(i).get("amount"));
		        		items[i].put("SCOP_CHARGES_AMT", Common.paymode.get(i).get("charge"));
		        		items[i].put("SCOP_REF_NO", Common.paymode.get(i).get("refno"));
		        		// Every item gets the creator from the user details entry "userid".
		        		items[i].put("SCOP_CRE_BY", Common.hashmap_userdetails.get("userid"));
		        		
		        		InstalationDetails.forpaymode.put(items[i]);
		        	}
		        	
		    		revoke();
		    		
		    		
		    	}
		      
		    }

		
				
			@Override
			public void onClick(View view) {
			
				
				
				switch (view.getId()) {
				case R.id.submit:
					// Disabled to block repeat taps while saving. Only the mismatch branch enables
					// it again, since a match finishes the activity.
					submit.setEnabled(false);
					try {
						createjson();
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
					
					break;
					
				case R.id.cancel:
					revoke();
					  break;
					
				case R.id.changabletext:
					// Tapping the title clears both saved stores and empties every field. selected
					// keeps its indices, but empty fields are skipped later.
					Common.paymode.clear();
			    	InstalationDetails.forpaymode = new JSONArray();
			    	
					for(int i=0;i<Common.hashmap_paymenttype.size();i++)
					{
						qty[i].setText("");
						
						refno[i].setText("");
						
					}
					break;
								
				default:
					break;
				}
			
			}

			/**
			 * Returns true on every call without looking at any field.
			 */
			protected boolean validateprice() {
				
				
				return true;
			}
			
			
			

	       @Override
		    protected void onResume() 
	       {
	       super.onResume();

	 }
		    
	       @Override
		    protected void onStop() 
	       {
	       super.onStop();

	       }

	      @Override
		   protected void onDestroy() 
          {
		  super.onDestroy();
		
		 
	   }

	    @Override
		    protected void onSaveInstanceState(Bundle bndl) 
		    {
		    super.onSaveInstanceState(bndl);
	    	// Makes the saved bundle non-null, which onCreate checks to finish a recreated
	    	// instance.
	    	bndl.putString("close", "close");
		    }

			

			


}
