package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the analytics SDK's event builder, which the app chains as
 * new g().b(category).a(action).b(label).a(): b(String) gives the category the first time and
 * the label after that, a(String) the action, and a() builds the hit for Tracker.a(Map).
 */
public class g {
	private final Map<String, String> hit = new HashMap<String, String>();

	public g b(String value) {
		if (hit.containsKey("category")) {
			hit.put("label", value);
		} else {
			hit.put("category", value);
		}

		return this;
	}

	public g a(String action) {
		hit.put("action", action);

		return this;
	}

	public Map<String, String> a() {
		return new HashMap<String, String>(hit);
	}
}
