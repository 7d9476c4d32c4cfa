package com.rennetix.supercon;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

/**
 * The application: applies the font chosen in Help (preferences "Font", key "font", a file in
 * assets/fonts, Titillium.otf until one is chosen) to every text, and holds the analytics tracker.
 */
public class ForFont extends Application
		implements Application.ActivityLifecycleCallbacks, LayoutInflater.Factory2, ViewGroup.OnHierarchyChangeListener {

	/** Where the inflater looks for a view named without its package. */
	private static final String[] PREFIXES = { "android.widget.", "android.webkit.", "android.app.", "android.view." };

	private Tracker mTracker;
	/** The font in each style: normal, bold, italic, bold italic. */
	private final Typeface[] styles = new Typeface[4];

	@Override
	public void onCreate() {
		super.onCreate();
		SharedPreferences pref = getSharedPreferences("Font", Context.MODE_PRIVATE);
		if (pref.getString("font", null) == null)
			pref.edit().putString("font", "Titillium.otf").commit();
		try {
			Typeface font = Typeface.createFromAsset(getAssets(), "fonts/" + pref.getString("font", null));
			for (int style = 0; style < styles.length; style++)
				styles[style] = Typeface.create(font, style);
			registerActivityLifecycleCallbacks(this);
		} catch (Exception e) {
			Log.e("ForFont", "font not applied", e);
		}
	}

	/** Each screen's inflater makes its views through this factory, from its first layout on. */
	@Override
	public void onActivityCreated(Activity activity, Bundle state) {
		activity.getLayoutInflater().setFactory2(this);
	}

	/**
	 * Makes the view as the inflater would and gives a text the font once, when it is made; a
	 * layout gives it to the texts that code adds to it later. Fragments are the activity's to make.
	 */
	@Override
	public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
		if (name.equals("fragment"))
			return null;
		for (String prefix : name.indexOf('.') < 0 ? PREFIXES : new String[] { null })
			try {
				View view = LayoutInflater.from(context).createView(name, prefix, attrs);
				if (view instanceof ViewGroup)
					((ViewGroup) view).setOnHierarchyChangeListener(this);
				apply(view);
				return view;
			} catch (ClassNotFoundException e) {
			}
		return null;
	}

	@Override
	public View onCreateView(String name, Context context, AttributeSet attrs) {
		return onCreateView(null, name, context, attrs);
	}

	@Override
	public void onChildViewAdded(View parent, View child) {
		apply(child);
	}

	@Override
	public void onChildViewRemoved(View parent, View child) {
	}

	/** Sets the font on every text under view, keeping each text's style. */
	void apply(View view) {
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			int style = text.getTypeface() == null ? Typeface.NORMAL : text.getTypeface().getStyle();
			if (text.getTypeface() != styles[style])
				text.setTypeface(styles[style]);
		}
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				apply(((ViewGroup) view).getChildAt(i));
	}

	@Override
	public void onActivityResumed(Activity activity) {
	}

	@Override
	public void onActivityStarted(Activity activity) {
	}

	@Override
	public void onActivityPaused(Activity activity) {
	}

	@Override
	public void onActivityStopped(Activity activity) {
	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle state) {
	}

	@Override
	public void onActivityDestroyed(Activity activity) {
	}

	public synchronized Tracker getDefaultTracker() {
		if (mTracker == null)
			mTracker = GoogleAnalytics.getInstance(this).newTracker(R.xml.global_tracker);
		return mTracker;
	}
}
