/*
 * Hosts the main screen: a navigation drawer built as an expandable list of section labels and
 * action rows, plus a content frame whose fragment changes when an action row is picked. Every
 * action goes through displayView. It checks, in order, that an API key is stored, that the
 * installed version matches the expected one, that no image upload batch is pending, and for some
 * screens that location is enabled. Only then does it swap the fragment, set the title and mark
 * the drawer row. Shared data lives in static Common collections, which are saved to and restored
 * from the instance state bundle. A server clock estimate in the "TIME" preferences is moved
 * forward by a one-second handler loop while the activity is resumed, and is caught up by the
 * elapsed local time on each resume.
 */
package com.rennetix.supercon;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import mad.rr.forceclose.ExceptionHandler;

import rennetix.supercon.common.CommonL;
import rennetix.supercon.model.NavDrawerItem;

import mhd.rr.xmlparser.Common;

public class MainActivity extends Activity {

	/**
	 * Set by onPrepareOptionsMenu so that onOptionsItemSelected can hide the new-job item later;
	 * null until the menu is first prepared.
	 */
	public static Menu cmenu;
	/**
	 * Holds the profile header view plus one group per mainActions entry.
	 */
	public static ExpandableListView mDrawerList;
	private ActionBarDrawerToggle mDrawerToggle;
	private DrawerLayout mDrawerLayout;
	/**
	 * Set when a section header row is built and cleared once three action rows have been
	 * indented. It is shared by all getGroupView calls, so indentation depends on rows being built
	 * top to bottom.
	 */
	boolean flag_header = false;
	/**
	 * Number of action rows indented since the last header; reset to 0 when it reaches 3.
	 */
	int count = 0;
	// nav drawer title
	private CharSequence mDrawerTitle;
	// used to store app title
	public static CharSequence mTitle;
	// slide menu items
	private String[] navMenuTitles;
	/**
	 * Read only while navDrawerItems is filled in onCreate; it is recycled right after and cannot
	 * be read again.
	 */
	private TypedArray navMenuIcons;
	static int flagthread;
	static int falgthread_dash;
	/**
	 * Created with the activity, so the timer runnables run on the main thread;
	 * removeCallbacksAndMessages(null) on it ends the whole timer chain.
	 */
	Handler handler = new Handler();
	/**
	 * Kept across recreation under the bundle key "curcity".
	 */
	public static String curentcity = "";
	/**
	 * displayView opens its location-dependent screens only when this is true; otherwise it shows
	 * the location settings prompt.
	 */
	public static boolean location;
	/**
	 * Title of the last opened screen, taken from navMenuTitles and kept across recreation under
	 * "classname".
	 */
	public static String classtitle;
	private Tracker mTracker;
	private ProgressDialog progress_alert;
	/**
	 * Icon and title for each drawer row, indexed exactly like mainActions.
	 */
	private ArrayList<NavDrawerItem> navDrawerItems;
	// Elementi menu
	private List<Elemento> mainActions = new ArrayList<Elemento>();
	/**
	 * Child rows per group index; it is passed to the adapter as the same map object.
	 */
	private HashMap<Integer, List<String>> childActions = new HashMap<Integer, List<String>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// Analytics hits are sent on every onCreate, including recreation after rotation.
		mTracker = ((ForFont) this.getApplication()).getDefaultTracker();
		mTracker.setScreenName("Dashboard");
		mTracker.send(new HitBuilders.ScreenViewBuilder().build());
		mTracker.send(new HitBuilders.EventBuilder().setCategory("Action")
				.setAction("Share").build());

		 // Replaces the default uncaught-exception handler for all threads of the process.
		 Thread.setDefaultUncaughtExceptionHandler(
				     new ExceptionHandler(this));
		// Android requires window features to be requested before setContentView.
		getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
		setContentView(R.layout.activity_main);
		// mDrawerTitle keeps the activity title, which is shown while the drawer is open.
		mTitle = mDrawerTitle = getTitle();
		this.progress_alert = new ProgressDialog(this);
		this.progress_alert.setCancelable(false);
		navMenuTitles = getResources().getStringArray(R.array.nav_drawer_items);
		// Taking list of drawer items from XML
		navMenuIcons = getResources().obtainTypedArray(R.array.nav_drawer_icons);
		mDrawerLayout = (DrawerLayout)findViewById(R.id.drawer_layout);
		mDrawerList = (ExpandableListView)findViewById(R.id.list_slidermenu);
		// Removes the expand arrow, so rows show only their own icon.
		mDrawerList.setGroupIndicator(null);
		// Inflated with the list as parent only for its layout params and not attached;
		// addHeaderView attaches it.
		View hView =  getLayoutInflater().inflate(R.layout.header, mDrawerList, false);
		ImageView profilephoto = (ImageView)hView.findViewById(R.id.profilephoto);
		TextView profilename = (TextView)hView.findViewById(R.id.profilename);
		TextView usermail = (TextView)hView.findViewById(R.id.usermail);
		TextView version = (TextView)hView.findViewById(R.id.version);
		PackageManager manager = this.getPackageManager();
		PackageInfo pkgInfo = null;
		try {
			pkgInfo = manager.getPackageInfo(getPackageName(), 0);
			// The label reads "V: " plus the version name, or "Demo: " plus the version name when
			// Common.CommonUrl equals that exact address.
			version.setText("V: "+pkgInfo.versionName);
			if(Common.CommonUrl.equals("http://203.0.113.10/apptest/api/"))
				version.setText("Demo: "+pkgInfo.versionName);
		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
		}
		// Added before setAdapter, because older platform versions reject header views added after
		// an adapter is set. Passing false makes the header non-selectable.
		mDrawerList.addHeaderView(hView,null, false);
		navDrawerItems = new ArrayList<NavDrawerItem>();
		// Restores the static Common data before Common.hashmap_userdetails is read below. Each
		// key must match the one written in onSaveInstanceState.
		if(savedInstanceState != null){
			Common.hashmap_userdetails = (HashMap<String, String>) savedInstanceState.getSerializable("userdetails");
			Common.CommonUrl = savedInstanceState.getString("url");
			Common.hashmap_master_subscribtion = (ArrayList<HashMap<String,String>>) savedInstanceState.getSerializable("subs");
			Common.hashmap_master_services = (ArrayList<HashMap<String,String>>) savedInstanceState.getSerializable("sers");
			Common.hashmap_master_deviecs = (ArrayList<HashMap<String,String>>) savedInstanceState.getSerializable("devs");
			Common.hashmap_master_addon = (ArrayList<HashMap<String,String>>) savedInstanceState.getSerializable("addon");
			Common.hashmap_master_packages = (ArrayList<HashMap<String,String>>) savedInstanceState.getSerializable("pakg");
			Common.hashmap_master_city = (ArrayList<HashMap<String,String>>) savedInstanceState.getSerializable("city");
			Common.hashmap_master_nationality = (ArrayList<HashMap<String,String>>) savedInstanceState.getSerializable("nati");
			Common.hashmap_paymenttype = (ArrayList<HashMap<String,String>>) savedInstanceState.getSerializable("pay");
			Common.hashmap_sds = (ArrayList<HashMap<String,String>>) savedInstanceState.getSerializable("sds");
			Common.hashmap_dashboard_odbstatus = (ArrayList<HashMap<String, String>>) savedInstanceState.getSerializable("odbstatus");
			Common.screendesity = savedInstanceState.getInt("screendensity");
			curentcity = savedInstanceState.getString("curcity");
			new CommonL(getApplicationContext());
			classtitle = savedInstanceState.getString("classname");
		}
		// Common.hashmap_userdetails must already be filled, either by the login flow or by the
		// restore above.
		profilename.setText(Common.hashmap_userdetails.get("empname"));
		usermail.setText(Common.hashmap_userdetails.get("userid"));
		profilephoto.setImageResource(R.drawable.sc_logo);
		// adding nav drawer items to array
		navDrawerItems.add(new NavDrawerItem(navMenuTitles[0], navMenuIcons.getResourceId(0, -1)));
		navDrawerItems.add(new NavDrawerItem(navMenuTitles[1], navMenuIcons.getResourceId(1, -1)));
		navDrawerItems.add(new NavDrawerItem(navMenuTitles[2], navMenuIcons.getResourceId(2, -1)));
		navDrawerItems.add(new NavDrawerItem(navMenuTitles[3], navMenuIcons.getResourceId(3, -1)));
		navDrawerItems.add(new NavDrawerItem(navMenuTitles[4], navMenuIcons.getResourceId(4, -1)));
		navDrawerItems.add(new NavDrawerItem(navMenuTitles[5], navMenuIcons.getResourceId(5, -1)));
		// Users of type "S" get no entry 6, just as JobList is left out of mainActions, which
		// keeps both lists aligned for them.
		if(!Common.hashmap_userdetails.get("type").equals("S"))
			navDrawerItems.add(new NavDrawerItem(navMenuTitles[6], navMenuIcons.getResourceId(6, -1),true,"22"));
		navDrawerItems.add(new NavDrawerItem(navMenuTitles[7], navMenuIcons.getResourceId(7, -1),true,"22"));
		navDrawerItems.add(new NavDrawerItem(navMenuTitles[8], navMenuIcons.getResourceId(8, -1),true,"22"));
		navDrawerItems.add(new NavDrawerItem(navMenuTitles[9], navMenuIcons.getResourceId(9, -1)));
		navDrawerItems.add(new NavDrawerItem(navMenuTitles[10], navMenuIcons.getResourceId(10, -1),true,"50+"));
		navDrawerItems.add(new NavDrawerItem(navMenuTitles[11], navMenuIcons.getResourceId(11, -1),true,"50+"));
		navDrawerItems.add(new NavDrawerItem(navMenuTitles[12], navMenuIcons.getResourceId(12, -1),true,"50+"));
		navDrawerItems.add(new NavDrawerItem(navMenuTitles[13], navMenuIcons.getResourceId(13, -1)));
		navDrawerItems.add(new NavDrawerItem(navMenuTitles[14], navMenuIcons.getResourceId(14, -1),true,"50+"));
		navDrawerItems.add(new NavDrawerItem(navMenuTitles[15], navMenuIcons.getResourceId(15, -1),true,"50+"));
		navDrawerItems.add(new NavDrawerItem(navMenuTitles[16], navMenuIcons.getResourceId(16, -1),true,"50+"));
		navDrawerItems.add(new NavDrawerItem(navMenuTitles[17], navMenuIcons.getResourceId(17, -1),true,"50+"));
		navDrawerItems.add(new NavDrawerItem(navMenuTitles[18], navMenuIcons.getResourceId(18, -1),true,"50+"));
		
		//Main Actions
				navMenuIcons.recycle();
				// Azione rows open screens and TitoloGruppo rows are plain section labels. The
				// text shown for action rows comes from navDrawerItems, not from these strings.
				mainActions.add(new Azione("Dashboard", "Dashboard"));
				mainActions.add(new TitoloGruppo("SALES:"));
				mainActions.add(new Azione("Sale Form", "Sale Form"));
				mainActions.add(new Azione("Product Sale", "Product Sale"));
				mainActions.add(new Azione("Companies Sale", "Companies Sale"));
				mainActions.add(new TitoloGruppo("SERVICE:"));
				if(!Common.hashmap_userdetails.get("type").equals("S"))
					mainActions.add(new Azione("JobList", "JobList"));
				mainActions.add(new Azione("History", "History"));
				mainActions.add(new Azione("Sale History", "Sale History"));
				mainActions.add(new TitoloGruppo("STOCKS:"));
				mainActions.add(new Azione("Current Stocks", "Current Stocks"));
				mainActions.add(new Azione("Request Stocks", "Request Stocks"));
				mainActions.add(new Azione("Receiving Stocks", "Receiving Stocks"));
				mainActions.add(new TitoloGruppo("OTHER:"));
				mainActions.add(new Azione("Rejected", "Rejected"));
				mainActions.add(new Azione("ODB Serach", "ODB Search"));
				mainActions.add(new Azione("Profile", "Profile"));
				mainActions.add(new Azione("Help", "Help"));
				mainActions.add(new Azione("Logout", "Logout"));
				
				// Keys are group indexes and every list stays empty, so the adapter reports no
				// children and no group expands. For "S" users key 5 is skipped; getChildrenCount
				// treats a missing key as zero.
				childActions.put(0,new ArrayList<String>());
				childActions.put(1,new ArrayList<String>());
				childActions.put(2,new ArrayList<String>());
				childActions.put(3,new ArrayList<String>());
				childActions.put(4,new ArrayList<String>());
				if(!Common.hashmap_userdetails.get("type").equals("S"))
				childActions.put(5,new ArrayList<String>());
				childActions.put(6,new ArrayList<String>());
				childActions.put(7,new ArrayList<String>());
				childActions.put(8,new ArrayList<String>());
				childActions.put(9,new ArrayList<String>());
				childActions.put(10,new ArrayList<String>());
				childActions.put(11,new ArrayList<String>());
				childActions.put(12,new ArrayList<String>());
				childActions.put(13,new ArrayList<String>());
				childActions.put(14,new ArrayList<String>());
				childActions.put(15,new ArrayList<String>());
				childActions.put(16,new ArrayList<String>());
				childActions.put(17,new ArrayList<String>());
				childActions.put(18,new ArrayList<String>());
				
				mDrawerList.setAdapter(new ExpandableAdapter(getApplicationContext(), mainActions, childActions));
				mDrawerList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
				     
					
					@Override
					public boolean onGroupClick(ExpandableListView parent, View v,
							int groupPosition, long id) {
						// For "S" users JobList is missing at group 6, so every later group index
						// is one lower than for other users. Adding 1 to groups 6 to 18 restores
						// the shared numbering. Example: History is group 6 for an "S" user,
						// becomes 7, and displayView(8) opens HistoryFragment, just as group 7
						// does for others.
						if(Common.hashmap_userdetails.get("type").equals("S")){
							if(groupPosition==6 || groupPosition==7 || groupPosition==8 || groupPosition==9 || groupPosition==10 || groupPosition==11 || groupPosition==12 || groupPosition==13
									|| groupPosition==14 || groupPosition==15 || groupPosition==16 || groupPosition==17 || groupPosition==18 )
							{
								groupPosition=groupPosition+1;
							}
							// Returning false lets the list handle the click itself. A group with
							// children would expand, while one without opens its screen.
							if(childActions.get(groupPosition).size() > 0) {
				                return false;
				            } else {
				                // niente di annidato, parti!
				            	displayView(groupPosition+1);
				                return false;
				            }
						}
						else{
							// The displayView position is the group index plus one. Example: Sale
							// Form at group 2 calls displayView(3), which opens
							// InstalationDetails. Headers at 1, 5, 9 and 13 map to 2, 6, 10 and
							// 14, which have no case in displayView, so nothing opens.
							if(childActions.get(groupPosition).size() > 0) {
					                return false;
					            } else {
					                // niente di annidato, parti!
					            	displayView(groupPosition+1);
					                return false;
					            }
						}
			            
					}
				});
				
				mDrawerList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
					

					@Override
					public boolean onChildClick(ExpandableListView parent, View v,
							int groupPosition, int childPosition, long id) {
						// Opens the group's position without the +1 and toasts the child's text;
						// it can fire only if a child list is non-empty.
						List<String> selectedGroup = childActions.get(groupPosition);
			            displayView(groupPosition);
			            Toast.makeText(getApplicationContext(), ""+selectedGroup.get(childPosition).toString(), Toast.LENGTH_LONG).show();
			            return false;
					}
				});
				
		// Makes the action bar home icon act as the drawer toggle.
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setHomeButtonEnabled(true);
		mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout,
				R.drawable.ic_drawer, R.string.app_name,
				R.string.app_name) {

			// Restores the screen title and rebuilds the menu, so onPrepareOptionsMenu shows
			// logout again.
			public void onDrawerClosed(View view) {
				getActionBar().setTitle(mTitle);
				invalidateOptionsMenu();
			}

			
			// Shows the activity title while the drawer is open; rebuilding the menu hides logout.
			public void onDrawerOpened(View drawerView) {
				
				getActionBar().setTitle(mDrawerTitle);
				invalidateOptionsMenu();
			}
		};

		mDrawerLayout.setDrawerListener(mDrawerToggle);

		//On first screen we can view dashboard screen
		if (savedInstanceState == null) {
			displayView(1);
		}
		// Starts job-list background work only for users who have the JobList row.
		if(!Common.hashmap_userdetails.get("type").equals("S"))
			JobListFragment.callthread(getApplicationContext());
	}

	//time calculation between local & server and then updated into shared preferences
		private void calculatetime_updatelocal() {
			// Moves the stored server time forward by the local time that passed since the last
			// tick saved "localtime", then restarts the timer. Both "localtime" and "servertime"
			// must already be written.
			SimpleDateFormat format = new SimpleDateFormat("dd:MM:yyyy hh:mm:ss a",Locale.ENGLISH);

			SharedPreferences time = getSharedPreferences("TIME",
					Context.MODE_PRIVATE);
			String ltime = time.getString("localtime", null);
			String stime = time.getString("servertime", null);
			Calendar ccalendar = new GregorianCalendar();
			Date clocaldate = ccalendar.getTime();
			String newlocatltime = format.format(clocaldate);
			try {
				// Formatting and re-parsing the current time drops the milliseconds, so the
				// difference is in whole seconds, like the stored strings.
				clocaldate = format.parse(newlocatltime);
				Date llocalson = format.parse(ltime);
				
				// Example: saved local 10:00:00 AM and now 10:05:30 AM gives 330000 ms, so a
				// stored server time of 09:58:00 AM becomes 10:03:30 AM.
				long diffInMillisec = clocaldate.getTime() - llocalson.getTime();
				ccalendar.setTime(format.parse(stime));
				long milisecond = ccalendar.getTimeInMillis() + diffInMillisec;
				ccalendar.setTimeInMillis(milisecond);
				stime = format.format(ccalendar.getTime());
				
				SharedPreferences.Editor edit = time.edit();
				edit.putString("servertime", stime);
				// commit writes synchronously, so the next timer tick reads the updated value.
				edit.commit();
			} catch (ParseException e) {
				e.printStackTrace();
			}
			// Clears pending callbacks first so that only one timer chain runs.
			handler.removeCallbacksAndMessages(null);
			calltimer();
		}
	//showing the menu @ right side
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}


	// advances the stored server time every second
	public void calltimer()
	{
		// The first tick runs after 1 s. Each run reposts itself, even after an exception, so the
		// loop continues until the handler's callbacks are removed.
		handler.postDelayed(new Runnable() {
				 @Override
				 public void run() {
			   
			   try {
			Updatedatelocalandserver();
			handler.postDelayed(this, 1000);
			   } catch (Exception e) {
			handler.postDelayed(this, 1000);
			   }

				 }             
			}, 1000);
	}
	
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	// Pass the event to ActionBarDrawerToggle, if it returns
		// true, then it has handled the app icon touch event
		if (mDrawerToggle.onOptionsItemSelected(item)) {
			return true;
		}
		// Handle action buttons
		switch (item.getItemId()) {
		case R.id.logout:
			// Opens drawer position 19 (Logout) through displayView, so the apikey, version and
			// upload checks still apply.
			displayView(19);
			return true;
		case R.id.newjob:
			// Stops and releases the player only while it is playing, and nulls the static field
			// so other checks see no player.
			if(JobListFragment.mp!=null && JobListFragment.mp.isPlaying())
				{
					JobListFragment.mp.stop();
					JobListFragment.mp.release();
					JobListFragment.mp = null;
				}
			// cmenu comes from onPrepareOptionsMenu; the new-job item is hidden once the sound is
			// stopped.
			cmenu.findItem(R.id.newjob).setVisible(false);
			return true;
		case R.id.edit:
			
			getActionBar().setTitle(getResources().getString(R.string.editmenu));
			// Opens EditSaleForm directly, without displayView's API key, version, upload or
			// location checks.
			Fragment fragment1 = new EditSaleForm();
			FragmentTransaction ft = getFragmentManager().beginTransaction();
			// Flushes earlier committed transactions before this replace is built on top of them.
			getFragmentManager().executePendingTransactions();
			ft.replace(R.id.frame_container, fragment1);
			ft.addToBackStack(null);
			ft.commit();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}

	}

	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		try {
		 // Runs again after each invalidateOptionsMenu. Logout is hidden while the drawer is open,
		 // and new-job shows only while JobListFragment.mp is playing. Any exception is logged
		 // under "Media Player", and the menu is still passed on.
		 boolean drawerOpen = mDrawerLayout.isDrawerOpen(mDrawerList);
		 menu.findItem(R.id.logout).setVisible(!drawerOpen);
		 menu.findItem(R.id.newjob).setVisible(false);
		 cmenu = menu; 
		 if(JobListFragment.mp!=null && JobListFragment.mp.isPlaying())
		 {
			 menu.findItem(R.id.newjob).setVisible(true);
		 }
		}
		catch(Exception e)
		{
			Log.d("Media Player", e.toString());
		}
		return super.onPrepareOptionsMenu(menu);
	}

	
	/**
	 * Empties shared Common lists before displayView opens a screen, so the next screen does not
	 * start with data left from the previous one.
	 */
	private void clearfield() {
		Common.paymode.clear();
		Common.hashmap_history.clear();
		Common.hashmap_curstock.clear();
		Common.group_receive.clear();
		Common.hashmap_receive.clear();
	}


		protected void alertMessagePlayStore() {
			// Cannot be dismissed by back or an outside tap. The only button opens this package's
			// store page, and the text comes from Common.title and Common.message, which the
			// caller sets first.
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(this, R.style.ThemeDialogCustom);
			alertDialog.setTitle(Common.title);
			alertDialog.setMessage(Common.message);
			alertDialog.setCancelable(false);
			alertDialog.setPositiveButton("Update",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							startActivity(new Intent(Intent.ACTION_VIEW,
									Uri.parse("market://details?id=" + getPackageName())));
						}
					});
		
			AlertDialog alert = alertDialog.create();
			alert.show();
			// The message TextView exists only once the dialog is shown, so the styling has to
			// follow show().
			TextView textView = (TextView) alert.findViewById(android.R.id.message);
			textView.setTextSize(15);
			textView.setTypeface(null, Typeface.BOLD_ITALIC);
		}

		
		/**
		 * Same look as the store dialog, but it can be dismissed and has no button.
		 */
		protected void alertMessage() {
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(this, R.style.ThemeDialogCustom);
			alertDialog.setTitle(Common.title);
			alertDialog.setMessage(Common.message);
			alertDialog.setCancelable(true);
			AlertDialog alert = alertDialog.create();
			alert.show();
			TextView textView = (TextView) alert.findViewById(android.R.id.message);
			textView.setTextSize(15);
			textView.setTypeface(null, Typeface.BOLD_ITALIC);
		}

		/**
		 * Displaying fragment view for selected nav drawer list item
		 * */
		private void displayView(int position) {
			// update the main content by replacing fragments
			Fragment fragment = null;
			// Position 0 is treated as 1, which is the dashboard.
			if(position == 0)
				position++;
			// With no API key stored, only the alertMessage dialog appears and no screen opens.
			if(Common.hashmap_userdetails.get("apikey")!=null)
			{
				PackageManager manager = this.getPackageManager();
			    PackageInfo pkgInfo = null;
				try {
					pkgInfo = manager.getPackageInfo(getPackageName(), 0);
				} catch (PackageManager.NameNotFoundException e1) {
					e1.printStackTrace();
				}
				
				// Exact string match between the installed versionName and the stored
				// "appversion"; any difference shows the non-cancelable store dialog.
				if(pkgInfo.versionName.equals(Common.hashmap_userdetails.get("appversion")))
				{
					// While an upload batch count is nonzero, no screen opens. Example: size 5
					// with 3 files uploaded shows "2 " followed by the inu text. A complete batch
					// shows the dnu text when flag_insert is nonzero, and nothing when it is zero.
					if ( InstalationDetails.uploadimagesize != 0 ) {

						if ( InstalationDetails.uploadimagesize == InstalationDetails.uploadfilescount ) {
										
							if ( InstalationDetails.flag_insert != 0 ) {
								
								alertmessage(getResources().getString(R.string.eupload), getResources().getString(R.string.dnu));
							}
							
						} else {
							
							alertmessage(getResources().getString(R.string.eupload), String.valueOf(InstalationDetails.uploadimagesize - InstalationDetails.uploadfilescount)+" "+getResources().getString(R.string.inu));
						}
					}
					else
					{
						// Maps a drawer position to a fragment; header positions and any unmatched
						// value leave fragment null.
						switch (position) {
						
						case 1:
							clearfield();
							CommonL.hashmap_dashboard_server.clear();
							fragment = new DashboardFragment();
							break;
					case 3:
							clearfield();
							// Positions 3, 4, 5, 7 and 16 need location. Without it the settings
							// prompt appears and the current screen stays.
							if(location)
								fragment = new InstalationDetails();
							else
								showalertdialog();
							break;
					case 7:
						clearfield();
						if(location)
							fragment = new JobListFragment();
						else
							showalertdialog();
							
							break;
					case 5:
						clearfield();
						if(location)
							fragment = new InstalationDetailsCompanies();
						else
							showalertdialog();
							
							break;
					case 4:
						clearfield();
						if(location)
							fragment = new ProductSale();
						else
							showalertdialog();
							break;
							
					case 8:
							clearfield();
							fragment = new HistoryFragment();
							break;
					case 9:
						clearfield();
						fragment = new SalesHistoryFragment();
						break;
					case 11:
						clearfield();
						fragment = new Currentstock();
						break;
					case 12:
						clearfield();
						fragment = new RequestStock();
						break;
					case 13:
						clearfield();
						fragment = new Receivestock();
						break;
					case 15:
						clearfield();
						fragment = new EditSaleForm();
						break;
						
					case 16:
						clearfield();
						if(location)
							fragment = new ODBSearch();
						else
							showalertdialog();
						break;
						
					case 17:
						clearfield();
						fragment = new Profile();
						break;
						
					case 18:
						clearfield();
						fragment = new settings();
						break;
						
					case 19:
						//logout
						clearfield();
						fragment = new Logout();
						break;
					default:
						break;
					}
					// The transaction, title and drawer updates happen only when a fragment was
					// chosen, and each new screen is added to the back stack.
					if (fragment != null) {
						FragmentTransaction ft = getFragmentManager().beginTransaction();
						getFragmentManager().executePendingTransactions();
						ft.replace(R.id.frame_container, fragment);
						ft.addToBackStack(null);
						ft.commit();
						// update selected item and title, then close the
						// drawer
						if(!Common.hashmap_userdetails.get("type").equals("S")){
							mDrawerList.setItemChecked(position, true);
							mDrawerList.setSelection(position);
						}
						else
						{
							// For "S" users, positions 7 to 17 are checked at position minus one,
							// because the JobList row is absent. Position 18 keeps 18, and all
							// other positions use their own value.
							switch(position)
							{
							case 7:
								mDrawerList.setItemChecked(6, true);
								mDrawerList.setSelection(6);
								break;
							case 8:
								mDrawerList.setItemChecked(7, true);
								mDrawerList.setSelection(7);
								break;
							case 10:
								mDrawerList.setItemChecked(9, true);
								mDrawerList.setSelection(9);
								break;
							case 11:
								mDrawerList.setItemChecked(10, true);
								mDrawerList.setSelection(10);
								break;
							case 12:
								mDrawerList.setItemChecked(11, true);
								mDrawerList.setSelection(11);
								break;
							case 14:
								mDrawerList.setItemChecked(13, true);
								mDrawerList.setSelection(13);
								break;
							case 15:
								mDrawerList.setItemChecked(14, true);
								mDrawerList.setSelection(14);
								break;
							case 16:
								mDrawerList.setItemChecked(15, true);
								mDrawerList.setSelection(15);
								break;
							case 17:
								mDrawerList.setItemChecked(16, true);
								mDrawerList.setSelection(16);
								break;
							case 18:
								mDrawerList.setItemChecked(18, true);
								mDrawerList.setSelection(18);
								break;
								default:
									mDrawerList.setItemChecked(position, true);
					
									mDrawerList.setSelection(position);
									break;
							
								}
							}
					
						
						// navMenuTitles is indexed from 0, so position 19 (Logout) takes entry 18.
						setTitle(navMenuTitles[position - 1]);
						classtitle = navMenuTitles[position - 1];
						// Closes the drawer once the new screen is committed.
						mDrawerLayout.closeDrawer(mDrawerList);

					} 	
					}
				}
				else
				{
					Common.title = getResources().getString(R.string.eapv);
					Common.message = getResources().getString(R.string.eapvm);
					alertMessagePlayStore();
				}
					
				}
				
			else
			{
				Common.title = getResources().getString(R.string.eapid);
				Common.message = getResources().getString(R.string.eapidm);
				alertMessage();
			}
				}

		@Override
		public void setTitle(CharSequence title) {
			// Kept in static mTitle, so closing the drawer restores it.
			mTitle = title;
			getActionBar().setTitle(mTitle);
		}

		@Override
		protected void onPostCreate(Bundle savedInstanceState) {
			// Syncs the drawer icon after restored state is applied, so it matches whether the
			// drawer is open.
			super.onPostCreate(savedInstanceState);
			// Sync the toggle state after onRestoreInstanceState has occurred.
			mDrawerToggle.syncState();
		}

		@Override
		public void onConfigurationChanged(Configuration newConfig) {
			// The toggle has to see configuration changes to redraw its icon.
			super.onConfigurationChanged(newConfig);
			// Pass any configuration change to the drawer toggls
			mDrawerToggle.onConfigurationChanged(newConfig);
		}

		@Override
		public void onBackPressed() {
			
			// super is never called, so back never pops the stack or finishes; a dialog always
			// appears. With no batch, or with a complete batch and flag_insert 0, it shows the
			// exit prompt (R.string.re). A complete batch with flag_insert nonzero shows the dnu
			// text, and an incomplete one shows how many images remain.
			if ( InstalationDetails.uploadimagesize != 0 ) {
				
				if ( InstalationDetails.uploadimagesize == InstalationDetails.uploadfilescount ) {
					
					if ( InstalationDetails.flag_insert == 0 ) {
						
						alertmessage(getResources().getString(R.string.re), getResources().getString(R.string.rem));
					
					} else {
						
						alertmessage(getResources().getString(R.string.eupload), getResources().getString(R.string.dnu));
					}
					
				} else {
					
					alertmessage(getResources().getString(R.string.eupload), String.valueOf(InstalationDetails.uploadimagesize - InstalationDetails.uploadfilescount)+" "+getResources().getString(R.string.inu));
				}
				
			} else {
				
				alertmessage(getResources().getString(R.string.re), getResources().getString(R.string.rem));
			}
		}

		/**
		 * title is final so the button listener can read it.
		 */
		private void alertmessage(final String title, String body) {
			
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
			alertDialog.setTitle(title);
			alertDialog.setMessage(body);
			alertDialog.setPositiveButton(getResources().getString(R.string.done), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					
					// Compares the title's text with R.string.re, so only the exit prompt ends the
					// process; other titles just dismiss.
					if ( title.equals( getResources().getString(R.string.re) ) ) {
						
						// Ends the process at once, without finish or any further lifecycle
						// callbacks.
						android.os.Process.killProcess(android.os.Process.myPid());
					}
				}
			});
			AlertDialog alert = alertDialog.create();
		
			alert.show();
			TextView textView = (TextView) alert.findViewById(android.R.id.message);
			textView.setTextSize(15);
			textView.setTypeface(null, Typeface.BOLD_ITALIC);
		}
		
		/**
		 * Cannot be dismissed. The single button opens the system location settings, and the user
		 * must pick the screen again afterwards.
		 */
		private void showalertdialog() {
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
			alertDialog.setTitle(getResources().getString(R.string.gpsnetwork1)+" "+getResources().getString(R.string.settings));
			alertDialog.setMessage(getResources().getString(R.string.gpsnetwork));
			alertDialog.setCancelable(false);
			alertDialog.setPositiveButton(getResources().getString(R.string.settings),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						
							Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
							startActivity(intent);
						}
					});
		
			AlertDialog alert = alertDialog.create();
			alert.show();
			TextView textView = (TextView) alert.findViewById(android.R.id.message);
			textView.setTextSize(15);
			textView.setTypeface(null, Typeface.BOLD_ITALIC);
		}
		

		@Override
		protected void onStart() {
			super.onStart();
			System.out.println("OnStart");
		}
		
		
		@Override
		protected void onResume() {
			super.onResume();
			// Reads the "login" value from the TIME preferences. "0" only restarts the timer,
			// while any other value first catches up the server time. Each tick writes "1", so
			// after the first tick later resumes always catch up.
			String flag = getSharedPreferences("TIME", Context.MODE_PRIVATE).getString("login", null);
			if(flag.equals("0"))
			{
				
				// Removing pending callbacks before calltimer prevents two loops from running at
				// once.
				handler.removeCallbacksAndMessages(null);
				calltimer();
			}
			else
			{
				calculatetime_updatelocal();
			}
			
		}

		
		@Override
		protected void onPause() {
			super.onPause();
			// Stops the timer while the activity is in the background; the catch-up on the next
			// resume covers the gap.
			handler.removeCallbacksAndMessages(null);
			System.out.println("OnPause");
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
			// Each key here has a matching read in onCreate, so a value added here needs a restore
			// line there too.
			outState.putSerializable("userdetails", Common.hashmap_userdetails);
			outState.putSerializable("subs", Common.hashmap_master_subscribtion);
			outState.putSerializable("sers", Common.hashmap_master_services);
			outState.putSerializable("devs", Common.hashmap_master_deviecs);
			outState.putSerializable("addon", Common.hashmap_master_addon);
			outState.putSerializable("pakg", Common.hashmap_master_packages);
			outState.putSerializable("city", Common.hashmap_master_city);
			outState.putSerializable("nati", Common.hashmap_master_nationality);
			outState.putSerializable("odbstatus", Common.hashmap_dashboard_odbstatus);
			outState.putSerializable("pay", Common.hashmap_paymenttype);
			outState.putSerializable("sds", Common.hashmap_sds);
			outState.putString("url", Common.CommonUrl);
			outState.putString("curcity", curentcity);
			outState.putInt("screendensity",(int)Common.screendesity);
			outState.putString("classname", classtitle);
		}

		
		@Override
		protected void onUserLeaveHint() {
			super.onUserLeaveHint();
			System.out.println("Home Press");
		}

		
		@Override
		protected void onRestart() {
			super.onRestart();
			System.out.println("Restart");
		}

		
		@Override
		protected void onRestoreInstanceState(Bundle savedInstanceState) {
			super.onRestoreInstanceState(savedInstanceState);
			System.out.println("onRestoreInstanceState");
		}



			//thread for time calculation local - server time 
		
			public void Updatedatelocalandserver()
			{
				// Each tick adds one second to "servertime", records the current local time as
				// "localtime" and sets "login" to "1"; calculatetime_updatelocal reads these
				// later. The 12-hour "hh" field with the "a" marker and the English locale keep AM
				// and PM parsing consistent.
				SimpleDateFormat format = new SimpleDateFormat("dd:MM:yyyy hh:mm:ss a",Locale.ENGLISH);
				Calendar ccalendar = new GregorianCalendar();
				Date clocaldate = ccalendar.getTime();
				SharedPreferences times = getSharedPreferences("TIME", Context.MODE_PRIVATE);
				String stime = times.getString("servertime", null);
				try {
					// If parsing fails, the calendar still holds the current local time, so that
					// time plus one second is stored.
					ccalendar.setTime(format.parse(stime));
				} catch (ParseException e) {
					e.printStackTrace();
				}
				// Example: 11:59:59 PM on one day becomes 12:00:00 AM on the next, since Calendar
				// carries the change over.
				ccalendar.add(Calendar.SECOND, 1);
				stime = format.format(ccalendar.getTime());
				SharedPreferences.Editor edit = times.edit();
				edit.putString("servertime", stime);
				edit.putString("localtime", format.format(clocaldate));
				edit.putString("login", "1");
				edit.commit();
	
				
			}		
			 /**
			  * Tells section header rows apart from action rows; getGroupView checks
			  * isGroupSection before isAction.
			  */
			 protected interface Elemento {
			     public boolean isGroupSection();
			     public boolean isAction();
			}
			// Titolo di gruppo
			 public class TitoloGruppo implements Elemento {
			     /**
			      * Label text drawn in the header row.
			      */
			     private final String titolo;
			 
			     public TitoloGruppo(String titolo) {
			         this.titolo = titolo;
			     }
			 
			     public String getTitle() {
			         return titolo;
			     }
			 
			     public boolean isGroupSection() {
			         return true;
			     }

				@Override
				public boolean isAction() {
					
					return false;
				}
			}
			 
			// Elemento di azione
			 protected class Azione implements Elemento {
			     		/**
			     		 * Not read by the adapter, which takes the row text from navDrawerItems.
			     		 */
			     		public final String title;
			     		public final String subtitle;
			     
					    public Azione(String title, String subtitle) {
					        this.title = title;
					        this.subtitle = subtitle;
					    }
					
					    public String getTitle() {
					        return title;
					    }
					
					    public String getSubtitle() {
					        return subtitle;
					    }
					
					    public boolean isAction() {
					        return true;
					    }
					
					    public boolean isGroupSection() {
					        return false;
					    }
			 }
			 
			// Questo è l'adapter per l'ExpandableListView
			
			 protected class ExpandableAdapter extends BaseExpandableListAdapter {
			 	//Lo uso per mappare i layout nelle mie View
			 	private LayoutInflater inflater;
			 
			 	//Le liste da mostrare
			 	private List<Elemento> mainElements;
			 	/**
			 	 * The activity's childActions map itself, not a copy.
			 	 */
			 	private HashMap<Integer, List<String>> childElements;
			 
				private Context context;
			 	//Il costruttore, che si preoccupa di inizializzare l'adapter
			 	public ExpandableAdapter(Context c, List<Elemento> parent, HashMap<Integer, List<String>> childElements) {
			 	this.context = c;
			 	mainElements = parent;
			    this.childElements = childElements;
			 	//Stabilisco qui che layout inflater usare
			 	inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			 	}
			 
			 	//Per ottenere il numero di elementi del gruppo controllo la mia prima lista
			 	public int getGroupCount() {
			 	// 19 groups for most users, and 18 for "S" users.
			 	return mainElements.size();
			 	}
			 
			 	public int getChildrenCount(int groupPosition) {
			    // A missing key counts as no children; for "S" users this is key 5.
			    if (childElements.get(groupPosition) == null)
			       return 0;
			   	return childElements.get(groupPosition).size();
			    
			 	}
			 
			 	//Posso usare come oggetto di ogni gruppo l'elemento i-esimo della mia prima lista
			 	public Object getGroup(int groupPosition) {
			 	return mainElements.get(groupPosition);
			 	}
			 
			 	//Come oggetto figlio usare l'elemento f-esimo della lista j-esima
			 	public Object getChild(int groupPosition, int childPosition) {
			    // Assumes the group's key exists in the map.
			    return childElements.get(groupPosition).get(childPosition);
			 	}
			 
			 	public long getGroupId(int i) {
			 		return i;
			 	}
			 
			 	/**
			 	 * Ids are plain indexes; hasStableIds returns false, so the list does not rely on
			 	 * them across data changes.
			 	 */
			 	public long getChildId(int i, int i1) {
			 	return i1;
			 	}
			 
			 	//Questo serve per capire se gli ID sono stabili
			 	public boolean hasStableIds() {
			 	return false;
			 	}
			 
			 	//Qui vengono gli elementi di gruppo veri e propri
			 	public View getGroupView(int i, boolean isExpanded, View view, ViewGroup viewGroup) {
			 		// Ignores the recycled view and inflates a new one on every call. Header rows
			 		// get the menuheader layout with colored text and cleared click listeners, and
			 		// they turn on the indentation flag for the rows that follow.
			 		Elemento elemento = (Elemento) getGroup(i);
			 		if (elemento != null) {
				 		if (elemento.isGroupSection()) {
				     		//Controllo che la vista sia un titolo di gruppo
				     		TitoloGruppo gruppo = (TitoloGruppo) elemento;
				     		view = inflater.inflate(R.layout.menuheader, viewGroup, false);
				     		
						    view.setOnClickListener(null);
						    view.setOnLongClickListener(null);
						    view.setLongClickable(false);
				     		TextView itemView = (TextView) view.findViewById(R.id.headertitle);
				     		itemView.setTextColor(Color.parseColor("#FFC800"));
				     		itemView.setText(gruppo.getTitle());
					    	// Measures with unspecified size only to print the width.
					    	itemView.measure(0,0);
				     		int px = itemView.getMeasuredWidth();
				     		System.out.println(px);
				     		flag_header = true;
				    
				 		}
				 		else if (elemento.isAction()) {
					     //Controllo che la vista sia un titolo di azione
				         view = inflater.inflate(R.layout.drawer_list_item, viewGroup, false);
				         ImageView imgIcon = (ImageView) view.findViewById(R.id.icondrawerlist);
				         TextView txtTitle = (TextView) view.findViewById(R.id.title);
				 		 TextView txtcount = (TextView) view.findViewById(R.id.counter);
				 		
				 		// indent the items that follow a group header
				 		if(flag_header)
				 		{
				 			try{
					 			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) imgIcon.getLayoutParams();
				 				// Margins scale with Common.screendesity; at 2.0 the icon gets 60
				 				// px on the left and 16 px on the right, and the title gets 80 px
				 				// of right padding.
				 				params.setMargins((int)(Common.screendesity*30), 0, (int)(Common.screendesity*8), 0); //substitute parameters for left, top, right, bottom
				 				imgIcon.setLayoutParams(params);
				 				RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) txtTitle.getLayoutParams();
								params1.setMargins(7, 0, 40, 0);
								txtTitle.setPadding(1, 0, (int)(Common.screendesity*40), 0);
				 				count++;
				 			// After the third indented row, the flag and counter reset, so later
				 			// rows stay unindented until the next header.
				 			if(count==3)
				 			{
				 			flag_header = false;
				 			count=0;
				 			}
				 			}catch(Exception e){System.out.println(e);}
				 			}
				 		// The group index selects the icon and title from navDrawerItems, which is
				 		// why that list is kept aligned with mainActions.
				 		int pos = i;
				 		imgIcon.setImageResource(navDrawerItems.get(pos).getIcon());        
				 		txtTitle.setText(navDrawerItems.get(pos).getTitle());
				 		
				         // the counter is always hidden
				 		txtcount.setVisibility(View.GONE);
				 		
				 		}
		   				}
			 		return view;
			 	}
			 
			 	//Questo metodo restituisce una view per gli elementi di lista figli
			 	@Override
			 	public View getChildView(int i, int i1, boolean b, View view, ViewGroup viewGroup) {
			 	String nameToDisplay = (String) getChild(i, i1);
			 	// Unlike group rows, child rows reuse the recycled view and inflate
			 	// simple_list_item_1 only when none is given.
			 	if (view == null) {
			 	LayoutInflater inflater = (LayoutInflater)
			 	context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			 	view = inflater.inflate(android.R.layout.simple_list_item_1,
			 	null);
			 	}
			 	TextView textView = (TextView) view.findViewById(android.R.id.text1);
			 	textView.setText(nameToDisplay);
			 	return view;
			 	}
			 	//tutti i figli sono selezionabili
			 	@Override
			 	public boolean isChildSelectable(int i, int i1) {
			 		// Child rows must be selectable for the child click listener to receive taps.
			 		return true;
			 	}
	}
}
