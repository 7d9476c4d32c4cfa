package com.rennetix.supercon;

import java.lang.reflect.Method;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.util.Log;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

/**
 * The application: applies the font chosen in Help (preferences "Font", key "font", a file in
 * assets/fonts, Titillium.otf until one is chosen) to every text, and holds the analytics tracker.
 */
public class ForFont extends Application {

	private Tracker mTracker;

	@Override
	public void onCreate() {
		super.onCreate();
		SharedPreferences pref = getSharedPreferences("Font", Context.MODE_PRIVATE);
		if (pref.getString("font", null) == null)
			pref.edit().putString("font", "Titillium.otf").commit();
		try {
			Typeface font = Typeface.createFromAsset(getAssets(),
					"fonts/" + pref.getString("font", null));
			Method setDefault = Typeface.class.getDeclaredMethod("setDefault", Typeface.class);
			setDefault.setAccessible(true);
			setDefault.invoke(null, font);
		} catch (Exception e) {
			Log.e("ForFont", "font not applied", e);
		}
	}

	public synchronized Tracker getDefaultTracker() {
		if (mTracker == null)
			mTracker = GoogleAnalytics.getInstance(this).newTracker(R.xml.global_tracker);
		return mTracker;
	}
}
