/*
 * Builds a SENDTO intent with a mailto address from the feedback_email resource and a subject of
 * the app name plus " feedback", then starts it from the given activity.
 */
package com.welvirio.pakagedisablefree.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.welvirio.pakagedisablefree.R;

/**
 * Opens a mail composer addressed to the feedback address.
 */
public class FeedbackHelper {

	public static void sendFeedback(Activity activity) {
		Intent intent = new Intent(Intent.ACTION_SENDTO,
				Uri.parse("mailto:" + activity.getString(R.string.feedback_email)));
		intent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.app_name) + " feedback");
		activity.startActivity(intent);
	}
}
