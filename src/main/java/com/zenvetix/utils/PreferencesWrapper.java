/*
 * Batches edits to the default preferences: startEditing opens one editor, and endEditing commits
 * it once and drops it.
 */
package com.zenvetix.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The app's settings; a wizard's changes between startEditing and endEditing are stored together.
 */
public class PreferencesWrapper {
	private final SharedPreferences prefs;
	private SharedPreferences.Editor sharedEditor;

	public PreferencesWrapper(Context context) {
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
	}

	public void startEditing() {
		// Calling this again before endEditing replaces the editor, and the earlier edits are
		// never committed.
		sharedEditor = prefs.edit();
	}

	public void endEditing() {
		// Without a preceding startEditing, this does nothing.
		if (sharedEditor != null) {
			sharedEditor.commit();
			sharedEditor = null;
		}
	}
}
