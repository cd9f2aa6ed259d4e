/*
 * Stand-in for Firebase Analytics: the real AARs need their manifests merged, which this build does
 * not do, so they would collect nothing. It keeps only the members the app calls (getInstance,
 * logEvent, Event.APP_OPEN) and records the logged events locally, in memory.
 */
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public final class FirebaseAnalytics {

	public static final class Event {
		public static final String APP_OPEN = "app_open";
	}

	private static FirebaseAnalytics instance;

	public final List<String> loggedEvents = new ArrayList<String>();

	public static synchronized FirebaseAnalytics getInstance(Context context) {
		if (instance == null) {
			instance = new FirebaseAnalytics();
		}
		return instance;
	}

	public void logEvent(String name, Bundle params) {
		loggedEvents.add(name);
	}
}
