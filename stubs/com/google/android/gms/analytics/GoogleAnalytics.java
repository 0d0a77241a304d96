/*
 * Stand-in for the analytics service's entry point, which is not rebuilt here: one instance per
 * process, handing out trackers that send nothing anywhere.
 */
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {
	private static GoogleAnalytics instance;

	public static synchronized GoogleAnalytics getInstance(Context context) {
		if (instance == null) {
			instance = new GoogleAnalytics();
		}
		return instance;
	}

	/** Called once as the app starts; the stand-in has nothing to do. */
	public void d() {
	}

	/** A new app tracker. */
	public Tracker newTracker() {
		return new Tracker();
	}
}
