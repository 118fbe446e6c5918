package com.welvirio.pakagedisablefree.util;

import android.app.Activity;
import android.content.pm.ActivityInfo;

/**
 * Keeps a screen that runs work in its fields in portrait, so a rotation does not restart it
 * mid-task.
 */
public class ActivityGuard {

	public static void guard(Activity activity) {
		activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	public static void check(Activity activity) {
		guard(activity);
	}

	public static void attach(Activity activity) {
		guard(activity);
	}
}
