package com.rennetix.supercon;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

/**
 * The application: applies the font chosen in Help (preferences "Font", key "font", a file in
 * assets/fonts, Titillium.otf until one is chosen) to every text, and holds the analytics tracker.
 */
public class ForFont extends Application implements Application.ActivityLifecycleCallbacks {

	private Tracker mTracker;
	/** The font in each style: normal, bold, italic, bold italic. */
	private final Typeface[] styles = new Typeface[4];
	private final Set<Activity> shown = Collections.newSetFromMap(new WeakHashMap<Activity, Boolean>());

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

	/**
	 * From its first showing on, each layout of a screen gives its texts the font, so list rows
	 * and fragments added later get it too.
	 */
	@Override
	public void onActivityResumed(Activity activity) {
		final View root = activity.getWindow().getDecorView();
		if (shown.add(activity))
			root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					apply(root);
				}
			});
		apply(root);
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
	public void onActivityCreated(Activity activity, Bundle state) {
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
