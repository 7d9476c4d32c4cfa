/*
 * Fetches the current stock list from the server and shows each item as a row of description and
 * quantity, or a no-data message. onCreateView inflates the list layout, hides the submit and
 * cancel buttons and starts getcurStockDetails. Its background step posts a JSON request built
 * from Common.hashmap_userdetails, refills the shared static Common.hashmap_curstock from the
 * reply's "Inventory" array and sends message 0, so the handler calls arrangedata to build the
 * rows. onPostExecute maps "Error" to message 1 and "issue" to message 2, which show the no-data
 * table with different texts, and then dismisses the progress dialog.
 */
package com.rennetix.supercon;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.TextView.BufferType;

import java.util.ArrayList;
import java.util.HashMap;

import mad.rr.forceclose.ExceptionHandler;

import mhd.rr.xmlparser.Common;
import mhd.rr.xmlparser.XMLParser;

import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class Currentstock extends Fragment {

	ProgressDialog progress;
	boolean hashmap=false;
	TextView ndf;
	TableLayout nodatafound,tl;
	/**
	 * Built without a Looper, so it runs on the looper of the thread that creates the fragment.
	 * Messages posted from doInBackground therefore reach the views through this handler instead
	 * of from the worker thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				nodatafound.setVisibility(View.GONE);
				arrangedata();
				break;
			case 1:
				ndf.setText(getResources().getString(R.string.ndf));
				nodatafound.setVisibility(View.VISIBLE);
				break;
			case 2:
				ndf.setText(getResources().getString(R.string.nipw));
				nodatafound.setVisibility(View.VISIBLE);
				break;
			}
		}
	};
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle bundle) {
		super.onCreate(bundle);
		Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(getActivity()));
		View view=inflater.inflate(R.layout.itemlist, container,false);
		setRetainInstance(true);
		MainActivity.flagthread=0;
		MainActivity.falgthread_dash=0;
		// On recreation, the list saved under "curstock" replaces the shared list, but the fetch
		// below still runs every time.
		if(bundle != null){
			Common.hashmap_curstock=(ArrayList<HashMap<String, String>>) bundle.getSerializable("curstock");
		}
		tl=(TableLayout)view.findViewById(R.id.table);
		nodatafound=(TableLayout)view.findViewById(R.id.nodata_tl);
		ndf=(TextView)view.findViewById(R.id.nodatafound);
		Button submit=(Button) view.findViewById(R.id.submit);
		Button cancel=(Button) view.findViewById(R.id.cancel);
		TextView changabletext=(TextView) view.findViewById(R.id.changabletext);
		ImageView changableimage=(ImageView) view.findViewById(R.id.changableimage);
		changabletext.setText(MainActivity.classtitle);
		changableimage.setBackgroundResource(R.drawable.curstock);
		submit.setVisibility(View.GONE);
		cancel.setVisibility(View.GONE);
		new getcurStockDetails(getActivity())
		.execute("");
		return view;

	}
	/**
	 * Appends one row and one divider to tl per entry of Common.hashmap_curstock without clearing
	 * tl first, so each call adds to any rows already there.
	 */
	protected void arrangedata() {
		TextView tv[]=new TextView[Common.hashmap_curstock.size()];
		EditText et[]=new EditText[Common.hashmap_curstock.size()];
	
		// Sizes are dp values scaled by Common.screendesity; at a density of 2.0, rows are 80 px,
		// quantity cells 70 px and margins 3 px.
		double height=40*Common.screendesity,tv_height=35*Common.screendesity,padding=1.5*Common.screendesity;

		for(int i=0;i<Common.hashmap_curstock.size();i++){
			LinearLayout ll=new LinearLayout(getActivity());
			ll.setOrientation(LinearLayout.HORIZONTAL);
			LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int) height);
			lp.weight = 2f;
			ll.setLayoutParams(lp);

			et[i]=new EditText(getActivity());
			et[i].setText(Common.hashmap_curstock.get(i).get("desc"), BufferType.SPANNABLE);
			et[i].setTextDirection(View.TEXT_DIRECTION_RTL);
			// Both children use MATCH_PARENT width with weights 0.3 and 1.7, so LinearLayout
			// shares out the negative excess by weight. Of a row width W, the description gets
			// about 0.85W and the quantity about 0.15W.
			et[i].setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,(int) height, 0.3f));
			et[i].setGravity(Gravity.CENTER_VERTICAL);
			et[i].setSingleLine(true);
			et[i].setMovementMethod(new ScrollingMovementMethod());
			// Removing the key listener makes the field read-only, while ScrollingMovementMethod
			// still lets a long single-line description scroll.
			et[i].setKeyListener(null);
			et[i].setTextSize(15);
			et[i].setBackgroundColor(Color.TRANSPARENT);

			tv[i]=new TextView(getActivity());
			tv[i].setText(Common.hashmap_curstock.get(i).get("qty"), BufferType.SPANNABLE);
			LinearLayout.LayoutParams tv_lp=new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int) tv_height, 1.7f);
			tv_lp.setMargins(0, (int)padding, 0, (int)padding);
			tv[i].setLayoutParams(tv_lp);
			// Quantity views get ids 0 to n-1, matching their list index.
			tv[i].setId(i);
			tv[i].setGravity(Gravity.CENTER_VERTICAL);
			tv[i].setBackgroundResource(R.drawable.line);
			tv[i].setTextDirection(View.TEXT_DIRECTION_RTL);
			
			View horizontalline=new View(getActivity());
			LinearLayout.LayoutParams view_lp=new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,2);
			horizontalline.setLayoutParams(view_lp);
			horizontalline.setBackgroundColor(Color.parseColor("#C4F9FE"));

			ll.addView(et[i]);
			ll.addView(tv[i]);
			tl.addView(ll);
			tl.addView(horizontalline);
		}		
		
	}

	private class getcurStockDetails extends AsyncTask<String, Integer, String> {
		public getcurStockDetails(Context context) {}
		@Override
		protected void onPreExecute() {
			// The dialog cannot be cancelled, so onPostExecute is the only place that dismisses
			// it.
			progress = new ProgressDialog(getActivity());
			progress.setTitle(getResources().getString(R.string.retrivedata));
			progress.setMessage(getResources().getString(R.string.pleasewait));
			progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progress.setIndeterminate(true);
			progress.setCancelable(false);
			progress.show();  
			super.onPreExecute();
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
		}

		@Override
		protected String doInBackground(String... params) {
			String error="null";
			String url= Common.CommonUrl+"currentstock";
			XMLParser parser = new XMLParser();
			StringEntity se = null;
			// Request body is {"flag":0,"data":{atg_unit,user_id,bus_unit}}; any exception here is
			// ignored and se is passed on as it stands.
			try {
				JSONObject reqObj=null;
				reqObj= new JSONObject();
				JSONObject data=new JSONObject();

				reqObj.put("flag", 0);
				data.put("atg_unit", Common.hashmap_userdetails.get("unit"));
				data.put("user_id", Common.hashmap_userdetails.get("userid"));
				data.put("bus_unit", Common.hashmap_userdetails.get("sunit"));
				reqObj.put("data", data);
				se = new StringEntity(reqObj.toString());

			} catch (Exception e) {}
			String xml = parser.getXmlFromUrl(url, se,"");
			// null and the strings TimeOut, NoInternet, ServerError and common all become "issue",
			// which shows the message-2 text.
			if(xml==null){
				return "issue";
			}else if(xml.equals("TimeOut")){
				return "issue";
			}else if(xml.equals("NoInternet")){
				return "issue";
			}else if(xml.equals("ServerError")){
				return "issue";
			}else if(xml.equals("common")){
				return "issue";
			}else{
				try{
					JSONObject object = new JSONObject(xml);
					// A non-integer error_code throws on the cast and is caught below as "Error".
					int reqst = (Integer) object.get("error_code");
					if(reqst == 0 ){
						JSONObject data=object.getJSONObject("data");
						JSONArray inventory=data.getJSONArray("Inventory");
						// An empty Inventory returns "sucess" without sending any message, so the
						// previous list and any rows already shown stay unchanged.
						if(inventory.length()>0){
							Common.hashmap_curstock.clear();
							for(int i=0;i<inventory.length();i++){
								HashMap<String, String> _hashmap=new HashMap<String, String>();
								JSONObject inv=inventory.getJSONObject(i);
								_hashmap.put("qty", inv.getString("STOCK_QTY"));
								_hashmap.put("desc", inv.getString("ITEM_DESC"));
								
								Common.hashmap_curstock.add(_hashmap);  
							}
							// Sent from the worker thread after the list is complete, so
							// arrangedata reads a fully built list.
							handler.sendEmptyMessage(0);
						}
						return "sucess";
					}else{
						error="Error";
						return "Error";
					}

				}
				catch(Exception e)
				{
					error="Error";
				}
			}
			return error;
		}

		@Override
		protected void onPostExecute(String result) {
			try{
				// On "sucess" no message is sent here, because message 0 already went out from
				// doInBackground.
				if (result.equals("Error")) {
					handler.sendEmptyMessage(1);
				} else if(result.equals("issue")){
					handler.sendEmptyMessage(2);
				}
				// The ternary binds last, so this reads as progress non-null and isShowing(); a
				// null dialog skips dismiss.
				if(progress==null ? false : true & progress.isShowing()){
					progress.dismiss();
				}
			}catch(Exception e){
				System.out.println(e);
			}
			super.onPostExecute(result);
		}
	}
}
