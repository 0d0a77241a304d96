/*
 * Stand-in for the analytics exception hit builder: a description and whether it was fatal.
 */
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class g {
	private final Map<String, String> hit = new HashMap<String, String>();

	public g() {
		hit.put("type", "exception");
	}

	public g a(String description) {
		hit.put("description", description);
		return this;
	}

	public g a(boolean fatal) {
		hit.put("fatal", Boolean.toString(fatal));
		return this;
	}

	public Map<String, String> a() {
		return new HashMap<String, String>(hit);
	}
}
