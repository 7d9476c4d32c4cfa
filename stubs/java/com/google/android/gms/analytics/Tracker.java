/*
 * Stand-in for Google Play services' analytics tracker: it takes the hits and keeps them in a
 * list, each with the screen name set at the time; nothing is sent anywhere.
 */
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Tracker {

	private String screenName;
	public final List<Map<String, String>> hits = new ArrayList<Map<String, String>>();

	public void setScreenName(String screenName) {
		this.screenName = screenName;
	}

	public void send(Map<String, String> hit) {
		if (screenName != null)
			hit.put("&cd", screenName);
		hits.add(hit);
	}
}
