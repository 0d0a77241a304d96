/*
 * Stand-in for the analytics event hit builder: category, action and label.
 */
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class f {
	private final Map<String, String> hit = new HashMap<String, String>();

	public f() {
		hit.put("type", "event");
	}

	public f a(String category) {
		hit.put("category", category);
		return this;
	}

	public f b(String action) {
		hit.put("action", action);
		return this;
	}

	public f c(String label) {
		hit.put("label", label);
		return this;
	}

	/** Takes no value; the stand-in adds nothing to the hit. */
	public f b() {
		return this;
	}

	public Map<String, String> a() {
		return new HashMap<String, String>(hit);
	}
}
