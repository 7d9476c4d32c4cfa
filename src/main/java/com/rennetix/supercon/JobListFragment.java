/*
 * Shows a job list fetched from a web service, refreshes it every two minutes, and plays a looping
 * sound when a changed list arrives while the job list is not on screen. onCreateView binds the
 * ListView to an adapter over the shared Common.hashmap_joblist and starts a first fetch behind a
 * progress dialog; callthread schedules the later fetches. The joblist task posts a JSON request,
 * parses jobs and several reason lists into static lists, and reports to the static Handler
 * setdata, which updates the list and labels on the thread that owns it. All state sits in static
 * fields, so every instance shares one list, adapter, dialog and player.
 */
package com.rennetix.supercon;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import mad.rr.forceclose.ExceptionHandler;

import rennetix.supercon.adapter.CheckListAdapter;

import mhd.rr.xmlparser.Common;
import mhd.rr.xmlparser.Deprycate;
import mhd.rr.xmlparser.XMLParser;

import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint({ "HandlerLeak", "Wakelock", "SimpleDateFormat" })
public class JobListFragment extends Fragment {
	public static ListView customerlist;
	public static ProgressDialog progress;
	// Created in the static initializer with the no-argument constructor, so it binds to the
	// Looper of the thread that initializes this class, and its handleMessage runs there.
	private static Handler setdata;
	public static CheckListAdapter adapter;
	// Holds the "UnsuccessfulReason" entries; Common.unsucessfulreasons is a different list,
	// filled from "TechnicianFeedback".
	public static ArrayList<HashMap<String, String>> unsucessfulreasons = new ArrayList<HashMap<String, String>>();
	static TextView nodatafound;
	static TextView setcurdate;
	public static String scohReason="";
	// Set just before a joblist task is executed and cleared in onPostExecute; the timer in
	// callthread starts no task while it is true.
	static boolean flag_thread=false;
	// False only for the first fetch started by onCreateView, which makes onPreExecute show the
	// dialog and doInBackground use the three-argument parser call; onPostExecute sets it back to
	// true.
	static boolean hashmap=false;
	int chk=0;
	static int test=0;
	// Non-null only from the moment EnableMenu starts the sound until stopplaying releases it.
	static MediaPlayer mp;
	// Saved by callthread; the handler reads strings from it and EnableMenu creates the player
	// from its application context.
	static Context con;
	
	// Title and message for progress(), loaded from string resources in onCreateView before the
	// first fetch.
	static String t="";
	static String m="";
	
	public static Thread thread_progress;
	ArrayList<HashMap<String, String>> temp_hashmap_dashboard = new ArrayList<HashMap<String,String>>();
	
	static {
		setdata = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Codes: 0 carries a new job list in obj, 1 means the server answered with a
				// non-zero error_code, 2 means the Jobs array was empty, 3 only redraws the rows,
				// 4 shows the nipw text.
				switch (msg.what) {
				case 0://Hanles the Hashmap data for Job list
					// With a null obj the current list stays. clear and addAll keep the same list
					// object that onCreateView handed to the adapter, instead of replacing it.
					if (msg.obj != null) {
						Common.hashmap_joblist.clear();
						Common.hashmap_joblist.addAll((ArrayList<HashMap<String, String>>) msg.obj);
					}
					// A non-zero flagthread means onCreateView has run and set it to 1, so the
					// views exist; either way EnableMenu runs, and with flagthread at 0 it also
					// starts the sound.
					if (MainActivity.flagthread!=0) {
						nodatafound.setVisibility(View.GONE);
						setcurdate.setVisibility(View.VISIBLE);
						adapter.notifyDataSetChanged();
						 EnableMenu();
					}else
						EnableMenu();
					
					
				        
					break;
					case 1://Hanles if any data not found in servers for Job list
			             // With flagthread at 0 nothing happens, so the list keeps its last
			             // contents until the job list is shown again.
			             if (MainActivity.flagthread!=0) {
			            	 nodatafound.setText(con.getResources().getString(R.string.ndf));
			            	nodatafound.setVisibility(View.VISIBLE);
				        	setcurdate.setVisibility(View.GONE);
				            Common.hashmap_joblist.clear();
				            adapter.notifyDataSetChanged();
				        } 
						  
			             break;
					case 2://Hanles if any data not found in Hashmap and servers for Job list
						if (MainActivity.flagthread!=0) {
							nodatafound.setText(con.getResources().getString(R.string.ndf));
			            	nodatafound.setVisibility(View.VISIBLE);
				        	setcurdate.setVisibility(View.GONE);
				            Common.hashmap_joblist.clear();
				            adapter.notifyDataSetChanged();
				        } 
						break;
					case 3://Handles Notify call for Searching data in job list
						if (MainActivity.flagthread!=0) {
							adapter.notifyDataSetChanged(); 
				         }
						break;
					case 4://Handles if Invilid user for Job List.
						if (MainActivity.flagthread!=0) {
						   Common.hashmap_joblist.clear();
						   nodatafound.setVisibility(View.VISIBLE);
						   nodatafound.setText(con.getResources().getString(R.string.nipw));
						   setcurdate.setVisibility(View.GONE);
						}
						break;
				}
			}
		};
	}
	
	// Sets hashmap to true so these fetches show no dialog. The runnable first fires 120000 ms,
	// that is two minutes, after the call and then posts itself again every 120000 ms. A tick
	// where a fetch is still running starts nothing but still reschedules.
	public static void callthread(final Context cons) {
		con=cons;
		hashmap=true;
		
		// The no-argument Handler binds to the calling thread's Looper, so callthread has to be
		// called from a thread that has one.
		final Handler handlers = new Handler();
		handlers.postDelayed(new Runnable() {
			@Override
			public void run() {
				try{
					if (!flag_thread) {
						flag_thread=true;
						joblist jlst = new joblist();
						jlst.execute("");   
					}
					handlers.postDelayed(this, 120000);
				}catch(Exception e){
					// If creating or executing the task throws, the flag is cleared so the next
					// tick can try again.
					flag_thread=false;
					handlers.postDelayed(this, 120000);
					Log.e("Joblist Thread", e.toString());
				}
			}
		}, 120000);
	}
	
	// Not cancelable, so the dialog stays until onPostExecute dismisses it.
	protected static void progress() {
		progress.setTitle(t);
		progress.setMessage(m);
		progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progress.setIndeterminate(true);
		progress.setCancelable(false);
		progress.setProgress(0);
		progress.show();
	}
	
	// Runs on message 0, which follows a changed job list. An existing player is released first so
	// two sounds never overlap.
	protected static void EnableMenu(){
		if (mp!=null) {
			stopplaying();
		}  
      // stopplaying hides this item, so it must be shown again after the stop. With flagthread at
      // 0 (the job list is not on screen) a looping player is created and started here.
      MainActivity.cmenu.findItem(R.id.newjob).setVisible(true);
 	   if (MainActivity.flagthread==0) {
		   mp = MediaPlayer.create(con.getApplicationContext(), R.raw.newjob);
			mp.setLooping(true);
			mp.start();
		}
	}
	
	// release frees the player, and setting mp to null lets callers test for a running sound.
	private static void stopplaying() {
		if (mp != null) 
		{
			mp.stop();
			mp.release();
			mp = null;
			MainActivity.cmenu.findItem(R.id.newjob).setVisible(false);
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Sets the default handler for uncaught exceptions on every thread of the process, not
		// only this fragment's.
		Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(getActivity()));
		View view = inflater.inflate(R.layout.fragment_dashboard, container,false);
		// Keeps this fragment instance across configuration changes instead of creating a new one.
		setRetainInstance(true);
		// Reads back the lists under the same keys that onSaveInstanceState wrote.
		if (savedInstanceState != null) {
			Common.hashmap_reasons=(ArrayList<HashMap<String, String>>) savedInstanceState.getSerializable("hashmap_reasons");
			Common.unsucessfulreasons=(ArrayList<HashMap<String, String>>) savedInstanceState.getSerializable("unsucessfulreasons");
			unsucessfulreasons=(ArrayList<HashMap<String, String>>) savedInstanceState.getSerializable("unsucessful_reasons");
			Common.hashmap_items_three=(ArrayList<HashMap<String, String>>) savedInstanceState.getSerializable("hashmap_items_three");
			Common.custreason=savedInstanceState.getStringArrayList("custreason");
			Common.techreason=savedInstanceState.getStringArrayList("techreason");
			Common.techfeedback=savedInstanceState.getStringArrayList("techfeedback");
		}
		try{
			  // flagthread 1 marks the job list as on screen, which enables the view updates in
			  // the handler.
			  MainActivity.flagthread=1;
			  MainActivity.falgthread_dash=0;
			  
			  // Opening the list stops a new-job sound that is still playing.
			  if (mp!=null) {
				stopplaying();
			  }
			  customerlist = (ListView) view.findViewById(R.id.listview_dashboard);// intilize List View
			  // A new dialog tied to the current activity replaces the static one on each view
			  // creation; progress(), progressbar, onPostExecute and onResume all use it.
			  progress=new ProgressDialog(getActivity());
			 
	          adapter = new CheckListAdapter(getActivity(),Common.hashmap_joblist,"Joblist");
	          nodatafound = (TextView) view.findViewById(R.id.txtLabel_nodatafound);
	          setcurdate = (TextView) view.findViewById(R.id.txtLabel_date);
			  customerlist.setAdapter(adapter);
			  // Shows today's date as a two-digit day, a two-digit month and a four-digit year,
			  // joined by hyphens.
			  SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
		      Date date = new Date();
		      String dates=sdf.format(date);
		      setcurdate.setText(dates);
		      Common.hashmap_joblist.clear();
		      if (Common.hashmap_joblist.isEmpty()) {
		    	  // Initial fetch: hashmap false makes onPreExecute show the dialog with t and m,
		    	  // and flag_thread true keeps a timer tick from starting a second task meanwhile.
		    	  t=getActivity().getResources().getString(R.string.retrivedata);
					m=getActivity().getResources().getString(R.string.pleasewait);
			  		hashmap=false;
			  		flag_thread=true;
			  		joblist jlst = new joblist();
					jlst.execute("");    
			  	}
			 else
			 {
				 hashmap=true;
				 setdata.sendEmptyMessage(0);
			 }
			  customerlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				  @Override
				  public void onItemClick(AdapterView<?> parent, View view,final int position, long id) {
					  // The position indexes Common.hashmap_joblist, the list given to the
					  // adapter, so it matches the tapped row. Both extras are strings; transno is
					  // SCOH_TRANS_NO.
					  stopplaying();
					  progressbar(); 
					  Intent show_indetails = new Intent(getActivity(),CustmerDetails.class);
					  show_indetails.putExtra("position",String.valueOf(position));
					  show_indetails.putExtra("transno",Common.hashmap_joblist.get(position).get("transno"));
				      startActivity(show_indetails);
				  }
			  });
		}catch(Exception e){
			Log.e("Joblist Class", e.toString());
		}
		return view;

	}
	
	 // A static nested class, so it holds no reference to the fragment and works only through
	 // static fields.
	 private static class joblist extends AsyncTask<String, Integer, String> {
			  
			  @Override
			  protected void onPreExecute() {
				  if (!hashmap) {
					progress();
				  }
				  super.onPreExecute();
			  }
			  
			  @Override
			  protected void onCancelled() {
				  super.onCancelled();
			  }
			  
			  @Override
			  protected String doInBackground(String... param) {
					String webservice="";
					String xml ="";
					webservice=Deprycate.function("GetJob");
					XMLParser parser = null;
					parser = new XMLParser();
					StringEntity enty=null;
						try{
						    JSONObject jsoattd=new JSONObject();
							JSONObject jsodata=new JSONObject();
							jsoattd.put("flag", 0);
					 		jsodata.put("user_id",Common.hashmap_userdetails.get("userid"));
							jsoattd.put("data", jsodata);
							
							 enty=new StringEntity(jsoattd.toString());
								
								if (!hashmap) {
									xml = parser.getXmlFromUrl(webservice, enty ,"");
								}
								else{
								   xml = parser.getXmlFromUrl(webservice, enty);
								  }
						}catch(Exception e){
							return null;
						}
						// The parser reports failures as null or as these marker strings; each
						// ends the task without a message, so the list and labels keep their
						// previous state.
						if (xml==null) {
							return null;
						}
						if (xml.equals("TimeOut")) {
							return null;
						}
						if (xml.equals("NoInternet")) {
							return null;
						}
						if (xml.equals("ServerError")) {
							return null;
						}
						if (xml.equals("common")) {
							return null;
						}
						try {
							JSONObject jObj=new JSONObject(xml);
							// The cast needs error_code to be a JSON integer; anything else throws
							// and ends up in the catch at the end.
							int errorcode=(Integer) jObj.get("error_code");
							if (errorcode==0) {
								JSONObject jobj=jObj.getJSONObject("data");
								JSONArray jsonary=jobj.getJSONArray("Jobs");
								if (jsonary.length()>0) {
									 // The jobs are read into a new list first. The rest is
									 // rebuilt only when that list differs from the current one;
									 // an identical reply skips every reason list below and the
									 // message 0. The handler swaps the new list in.
									 ArrayList<HashMap<String, String>> jobs = new ArrayList<HashMap<String, String>>();
										for(int i=0;i<jsonary.length();i++){
											  HashMap<String, String>maphashhashmap_joblist = new HashMap<String, String>(); 
											  JSONObject jsonobj = jsonary.getJSONObject(i);
											  // getString throws when a key is missing, which
											  // aborts the whole parse, so one missing field in
											  // any job drops the entire refresh.
											  maphashhashmap_joblist.put("customername", jsonobj.getString("SCOH_CUST_NAME"));//0
											  maphashhashmap_joblist.put("customerid", jsonobj.getString("SCOH_CUST_ID"));//1
											  maphashhashmap_joblist.put("orderno", jsonobj.getString("SCOH_SD_ORDER_NO"));//2
											  maphashhashmap_joblist.put("odbno", jsonobj.getString("SCOH_ODB_NO"));//3
											  maphashhashmap_joblist.put("status", jsonobj.getString("SCOH_STATUS"));//4
											  maphashhashmap_joblist.put("mobileno1", jsonobj.getString("SCOH_MOBILE1"));//5
											  maphashhashmap_joblist.put("mobileno2", jsonobj.getString("SCOH_MOBILE2"));//6
											  // Read as an int and stored as its decimal string,
											  // the form the item click passes on as "transno".
											  maphashhashmap_joblist.put("transno", String.valueOf(jsonobj.getInt("SCOH_TRANS_NO")));//7
											  maphashhashmap_joblist.put("busunit", jsonobj.getString("SCOH_BUS_UNIT"));//8
											  maphashhashmap_joblist.put("item", jsonobj.getString("SCOH_ITEM"));//9
											  maphashhashmap_joblist.put("createby", jsonobj.getString("SCOH_CRE_BY"));//10
											  maphashhashmap_joblist.put("createdate", jsonobj.getString("SCOH_CRE_DATE"));//11
											  maphashhashmap_joblist.put("issuedevice", jsonobj.getString("SCOH_ISSUED_DEVICE"));//12
											  maphashhashmap_joblist.put("type", jsonobj.getString("ORDERTYPE_TITLE_P"));//13
											  maphashhashmap_joblist.put("devicename", jsonobj.getString("DEVICE_ITEM"));//14
											  maphashhashmap_joblist.put("lstatus", jsonobj.getString("SCOH_LAST_STATUS"));//15
											  maphashhashmap_joblist.put("lat", jsonobj.getString("SCOH_LATITUDE"));//16
											  maphashhashmap_joblist.put("lon", jsonobj.getString("SCOH_LONGITUDE"));//17
											  maphashhashmap_joblist.put("assigndate", jsonobj.getString("SCOH_ACCEPT_DATE"));//18
											  maphashhashmap_joblist.put("dstatus", jsonobj.getString("SCOH_DEPOSIT_STATUS"));//19
											  maphashhashmap_joblist.put("price", jsonobj.getString("SCOH_PRICE_AMT"));//20
											  maphashhashmap_joblist.put("remarks", jsonobj.getString("SCOH_REMARKS2"));//21
											  maphashhashmap_joblist.put("acttype", jsonobj.getString("SCOH_ACTIVATION_TYPE"));//22
											  maphashhashmap_joblist.put("transtype", jsonobj.getString("SCOH_TRANS_TYPE"));
											  maphashhashmap_joblist.put("cpeserial", jsonobj.getString("SCOH_CPE_SERIAL"));
											  maphashhashmap_joblist.put("subs", jsonobj.getString("SUBSCRIBTION_TITLE"));
											  maphashhashmap_joblist.put("service", jsonobj.getString("SERVICE_TITLE"));
											  // The text before the first "T" of REQUEST_DATE,
											  // then a space, then REQUEST_TIME.
											  maphashhashmap_joblist.put("prefdate", jsonobj.getString("REQUEST_DATE").split("T")[0]+" "+jsonobj.getString("REQUEST_TIME"));
											  maphashhashmap_joblist.put("maintenance", jsonobj.getString("SCOH_MAINTENANCE_ISSUE"));
											  jobs.add(maphashhashmap_joblist);
									    }
									 // The lists are equal only when they have the same size and
									 // each pair of maps at the same index holds the same keys and
									 // values, so a reordered reply also counts as a change.
									 if (!jobs.equals(Common.hashmap_joblist)) {
										//for PutOnHold Reason
										JSONArray jsonary_putonhold=jobj.getJSONArray("PutOnHoldReason");
										if (jsonary_putonhold.length()>0) {
											
											Common.hashmap_reasons.clear();
											for(int i=0;i<jsonary_putonhold.length();i++){
												  HashMap<String, String>maphashhashmap_reasons = new HashMap<String, String>(); 
												  JSONObject jsonobj = jsonary_putonhold.getJSONObject(i);
												  maphashhashmap_reasons.put("id", jsonobj.getString("ID"));//0
												  maphashhashmap_reasons.put("desc", jsonobj.getString("TITLE_P"));//1
												  Common.hashmap_reasons.add(maphashhashmap_reasons);
											  }
										}
										//EO Putonhold
										//Start Customer Reasons
										JSONArray jsonary_customer_reasons=jobj.getJSONArray("CustomerResons");//Customer Feedback
										Common.custreason.clear();
										Common.techfeedback.clear();
										Common.techreason.clear();
										Common.hashmap_items_three.clear();
										Common.unsucessfulreasons.clear();
										Common.hashmap_reasons.clear();
										InstalationDetails.hashmap_master_installation_type.clear();
										
										// custreason receives the titles in the same order as
										// hashmap_items_three, so index i refers to the same
										// reason in both.
										if (jsonary_customer_reasons.length()>0) {
											for(int i=0;i<jsonary_customer_reasons.length();i++){
												  HashMap<String, String>maphashhashmap_items_three = new HashMap<String, String>(); 
												  JSONObject jsonobj = jsonary_customer_reasons.getJSONObject(i);
												 
												  maphashhashmap_items_three.put("id", jsonobj.getString("ID"));//0
												  maphashhashmap_items_three.put("desc", jsonobj.getString("TITLE"));//1
												  
												  Common.custreason.add(jsonobj.getString("TITLE"));
												  Common.hashmap_items_three.add(maphashhashmap_items_three);
											  }
										}
										JSONArray jsonary_order_type=jobj.getJSONArray("order_type");
										if (jsonary_order_type.length()>0) {
											for(int i=0;i<jsonary_order_type.length();i++){
											  HashMap<String, String>maphashhashmap_order_type = new HashMap<String, String>(); 
											  JSONObject jsonobj = jsonary_order_type.getJSONObject(i);
										
											  maphashhashmap_order_type.put("ID", jsonobj.getString("ID"));//0
											  maphashhashmap_order_type.put("TITLE_E", jsonobj.getString("TITLE_E"));//1
											  maphashhashmap_order_type.put("TITLE_A", jsonobj.getString("TITLE_A"));//2
											  maphashhashmap_order_type.put("PRIORITY", jsonobj.getString("PRIORITY"));//3
											 
											  // The order types go into a static list of
											  // InstalationDetails, emptied above before this
											  // refill.
											  InstalationDetails.hashmap_master_installation_type.add(maphashhashmap_order_type);
											}
										}
										
										//End Customer Feedback
										//Start Technician Feed Back
										
										JSONArray jsonary_technician_feedback=jobj.getJSONArray("TechnicianFeedback");
										if (jsonary_technician_feedback.length()>0) {
											for(int i=0;i<jsonary_technician_feedback.length();i++){
												  HashMap<String, String>maphashhashmap_reasons_unsucess = new HashMap<String, String>(); 
												  JSONObject jsonobj = jsonary_technician_feedback.getJSONObject(i);
												 
												  maphashhashmap_reasons_unsucess.put("id", jsonobj.getString("ID"));//0
												  maphashhashmap_reasons_unsucess.put("desc", jsonobj.getString("TITLE"));//1
												  maphashhashmap_reasons_unsucess.put("pid", jsonobj.getString("PARENT_ID"));//2
												  Common.unsucessfulreasons.add(maphashhashmap_reasons_unsucess);
												  // techfeedback gets the titles in the same order as
												  // Common.unsucessfulreasons, which also keep each
												  // entry's PARENT_ID as "pid".
												  Common.techfeedback.add(jsonobj.getString("TITLE"));
											}
										}
										//EO TechnicianFeedback
										//Start TechnicianReson
										JSONArray jsonary_technician_reason=jobj.getJSONArray("TechnicianReson");
										if (jsonary_technician_reason.length()>0) {
											for(int i=0;i<jsonary_technician_reason.length();i++){
												  HashMap<String, String>maphashhashmap_reasons_tech = new HashMap<String, String>(); 
												  JSONObject jsonobj = jsonary_technician_reason.getJSONObject(i);
												 
												  maphashhashmap_reasons_tech.put("id", jsonobj.getString("ID"));//0
												  maphashhashmap_reasons_tech.put("desc", jsonobj.getString("TITLE"));//1
												    Common.hashmap_reasons.add(maphashhashmap_reasons_tech);
												// techreason gets the titles in the same order as
												// the entries added to Common.hashmap_reasons.
												Common.techreason.add(jsonobj.getString("TITLE"));
											}
										}
										//EO TechnicianReson
										//Start UnsuccessfulReason
										JSONArray jsonary_putreason=jobj.getJSONArray("UnsuccessfulReason");
										if (jsonary_putreason.length()>0) {
											// Cleared only when the array has entries, so an empty
											// array leaves the previous reasons in place.
											unsucessfulreasons.clear();
											for(int i=0;i<jsonary_putreason.length();i++){
												  HashMap<String, String>maphashhashmap_putreason = new HashMap<String, String>(); 
												  JSONObject jsonobj = jsonary_putreason.getJSONObject(i);
												  maphashhashmap_putreason.put("id", jsonobj.getString("ID"));//0
												  maphashhashmap_putreason.put("desc", jsonobj.getString("TITLE_P"));//1
												  unsucessfulreasons.add(maphashhashmap_putreason);
											  }
										}
										//EO UnsuccessfulReason
										
											setdata.obtainMessage(0, jobs).sendToTarget();
										}
								}else{
									Common.hashmap_joblist.clear();
									setdata.sendEmptyMessage(2);
								}
							   }else{
								   // A non-zero error_code sends message 1, which empties the
								   // displayed list.
								   setdata.sendEmptyMessage(1);
							   }
							  } catch (Exception e) {
						        // Any parse failure is only printed; no message is sent, so the
						        // display stays as it was.
						        System.out.println(e);
						      }
			  return null;
			  }
			  
			  @Override
			  protected void onPostExecute(String list) {
				  try{
					  flag_thread=false;
					  if (!hashmap) {
						  hashmap=true;
						  progress.dismiss();  
					  }
					  // Also closes the dialog when it was shown by progressbar.
					  if (progress.isShowing()) {
						  progress.dismiss();
					  }
				  }catch(Exception e){
					  flag_thread=false;
					  Log.e("JobList Post", e.toString());
				  }
				  super.onPostExecute(list);
			  }
			  
	  }
	 protected void progressbar() {//Shows the progres for viewing customer details
			// Reuses the shared dialog and sets no title, so a title set earlier by progress()
			// stays.
			progress.setMessage(getResources().getString(R.string.pleasewait));
			progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
	        progress.setIndeterminate(true); // Setting Indeterminate state to true
	        progress.setCancelable(false); // Setting Cancelable to false
	        progress.setProgress(0);
	        progress.show();
	        
	        thread_progress=new Thread(){// Background thread that only sleeps for 15 seconds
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

	 @Override
		public void onPause() {
			System.out.println("Pause");
			super.onPause();
		}
		
		@Override
		public void onResume() {
			super.onResume();
			
			super.onResume();
			// The shared list may have changed through the handler while this fragment was paused,
			// so the rows are redrawn.
			adapter.notifyDataSetChanged();
			// Back from a job, the list shows again: the "Please wait" of the tap is closed.
			if (hashmap)
				progress.dismiss();
			
		}	
		
		@Override
		public void onSaveInstanceState(Bundle bundle) {
			// Any failure while writing the bundle is silently ignored.
			try{
			super.onSaveInstanceState(bundle);
			bundle.putSerializable("hashmap_reasons", Common.hashmap_reasons);
			bundle.putSerializable("unsucessfulreasons", Common.unsucessfulreasons);
			// The key "unsucessful_reasons" stores the fragment's own unsucessfulreasons, which is
			// restored from it.
			bundle.putSerializable("unsucessful_reasons", unsucessfulreasons);
			bundle.putSerializable("hashmap_items_three", Common.hashmap_items_three);
			
			// The keys match those read back in onCreateView.
			bundle.putStringArrayList("custreason", Common.custreason);
			bundle.putStringArrayList("techreason", Common.techreason);
			bundle.putStringArrayList("techfeedback", Common.techfeedback);
			}catch(Exception e){
				
			}
		}	
		
}
