package com.welvirio.pakagedisablefree.util;

import android.app.Activity;
import android.preference.PreferenceManager;

/**
 * Reaching the main screen means the start checks went through: the licence retry count is
 * cleared, so later licence errors relaunch again.
 */
public class AppInitializer {

	public static void initialize(Activity activity) {
		PreferenceManager.getDefaultSharedPreferences(activity).edit().remove("retry").commit();
	}
}
