/*
 * Wraps the default shared preferences. Each getInstance call makes a new wrapper over the same
 * store, and writes use commit, so a flag is on disk when putBoolean returns.
 */
package com.welvirio.pakagedisablefree.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Flags kept in the app's default shared preferences.
 */
public class PreferenceStore {
	private final SharedPreferences preferences;

	private PreferenceStore(Context context) {
		preferences = PreferenceManager.getDefaultSharedPreferences(context);
	}

	public static PreferenceStore getInstance(Context context) {
		return new PreferenceStore(context);
	}

	public boolean getBoolean(String key, boolean defaultValue) {
		return preferences.getBoolean(key, defaultValue);
	}

	public void putBoolean(String key, boolean value) {
		// commit blocks the calling thread until the write finishes.
		preferences.edit().putBoolean(key, value).commit();
	}
}
