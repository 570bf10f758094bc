/*
 * Writes single values to the default shared preferences, the same store into which
 * PreferencesWrapper batches its edits.
 */
package com.zenvetix.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Writes single values into the app's settings, the ones that PreferencesWrapper edits.
 */
public class PreferencesProviderWrapper {
	private final SharedPreferences prefs;

	public PreferencesProviderWrapper(Context context) {
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
	}

	public void setPreferenceBooleanValue(String key, boolean value) {
		// commit writes synchronously before it returns, so a read right after sees the value.
		prefs.edit().putBoolean(key, value).commit();
	}
}
