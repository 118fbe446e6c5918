package com.welvirio.pakagedisablefree.util;

import android.app.Activity;
import android.app.AlertDialog;

/**
 * Dialog helper shared by the start and licence screens.
 */
public class AppUtils {

	/** An alert with the title, the message and an OK button. */
	public void showDialog(Activity activity, String title, String message, boolean cancelable) {
		new AlertDialog.Builder(activity).setTitle(title).setMessage(message)
				.setCancelable(cancelable).setPositiveButton(android.R.string.ok, null).show();
	}
}
