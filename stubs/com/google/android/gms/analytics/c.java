/*
 * Stand-in for the analytics service's entry point, which is not rebuilt here: one instance per
 * process, handing out trackers that send nothing anywhere.
 */
package com.google.android.gms.analytics;

import android.content.Context;

public class c {
	private static c instance;

	public static synchronized c a(Context context) {
		if (instance == null) {
			instance = new c();
		}
		return instance;
	}

	/** Starts reporting; the stand-in has nothing to start. */
	public void d() {
	}

	/** A new app tracker. */
	public k c() {
		return new k();
	}
}
