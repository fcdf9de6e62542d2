package com.pellevex.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the maker's preference store: the app's preferences, kept in the Android
 * SharedPreferences file of the given name.
 *
 * Numbers may be stored as strings (a ListPreference does so) or as numbers; getInt and
 * getFloat read both.
 *
 * putSignedBoolean stores a value together with a signature, HMAC-SHA256 with the signing key
 * over the preference key and the value, under the preference key + SIGNATURE_SUFFIX. A
 * boolean that has a signature reads as given only if that signature verifies with the
 * signing key; otherwise it reads as the default. Without a signing key, putSignedBoolean
 * stores the value plain. putBoolean and setBoolean drop the key's signature, so the last
 * write decides whether a boolean is signed. readBoolean reads as getBoolean does.
 */
public class SignedPreferences {
	/** The one preference file of the app: its store and its settings screen use this name. */
	public static final String PREFS_NAME = "signed_preferences";
	private static final String SIGNATURE_SUFFIX = ".sig";

	private final SharedPreferences prefs;
	private String signingKey = null;

	public SignedPreferences(Context context, String name) {
		prefs = context.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	/**
	 * Sets the key putSignedBoolean signs with and getBoolean verifies with; null or empty
	 * means none.
	 */
	public void setSigningKey(String key) {
		if (key == null || key.length() == 0) {
			signingKey = null;
		} else {
			signingKey = key;
		}
	}

	public boolean getBoolean(String key, boolean defValue) {
		String signature = prefs.getString(key + SIGNATURE_SUFFIX, null);

		if (signature == null) {
			return prefs.getBoolean(key, defValue);
		}

		boolean value = prefs.getBoolean(key, defValue);

		if (signingKey == null || !signature.equals(sign(key, value))) {
			return defValue;
		}

		return value;
	}

	public boolean readBoolean(String key, boolean defValue) {
		return getBoolean(key, defValue);
	}

	public void putBoolean(String key, boolean value) {
		prefs.edit().putBoolean(key, value).remove(key + SIGNATURE_SUFFIX).commit();
	}

	public void setBoolean(String key, boolean value) {
		putBoolean(key, value);
	}

	public void putSignedBoolean(String key, boolean value) {
		if (signingKey == null) {
			putBoolean(key, value);
		} else {
			prefs.edit().putBoolean(key, value).putString(key + SIGNATURE_SUFFIX, sign(key, value)).commit();
		}
	}

	public int getInt(String key, int defValue) {
		Object value = prefs.getAll().get(key);

		if (value instanceof String) {
			return (int) Double.parseDouble((String) value);
		} else if (value instanceof Number) {
			return ((Number) value).intValue();
		}

		return defValue;
	}

	public void putInt(String key, int value) {
		prefs.edit().putInt(key, value).commit();
	}

	public float getFloat(String key, float defValue) {
		Object value = prefs.getAll().get(key);

		if (value instanceof String) {
			return Float.parseFloat((String) value);
		} else if (value instanceof Number) {
			return ((Number) value).floatValue();
		}

		return defValue;
	}

	public void putFloat(String key, float value) {
		prefs.edit().putFloat(key, value).commit();
	}

	public String getString(String key, String defValue) {
		return prefs.getString(key, defValue);
	}

	public void putString(String key, String value) {
		prefs.edit().putString(key, value).commit();
	}

	public void setString(String key, String value) {
		putString(key, value);
	}

	private String sign(String key, boolean value) {
		try {
			Mac mac = Mac.getInstance("HmacSHA256");
			mac.init(new SecretKeySpec(signingKey.getBytes("UTF-8"), "HmacSHA256"));
			byte[] signature = mac.doFinal((key + "=" + value).getBytes("UTF-8"));
			return Base64.encodeToString(signature, Base64.NO_WRAP);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
