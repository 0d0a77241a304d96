/*
 * Stand-in for the Crashlytics crash reporter, which is not rebuilt here: it keeps the values the
 * app sets and reports nothing anywhere.
 */
package com.crashlytics.android;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public final class Crashlytics {
	static final Map<String, String> values = new HashMap<String, String>();

	public static void start(Context context) {
	}

	public static void setString(String key, String value) {
		values.put(key, value);
	}
}
