/*
 * Registers a receiver for the Knox licence status broadcast, then asks EnterpriseLicenseManager
 * to activate the key from the knox_license_key string resource. When the broadcast arrives, its
 * status extra picks onSuccess or onError with the broadcast's error code. setCallback should come
 * before startElmListener, or the answer is ignored, and stopElmListener unregisters the receiver.
 */
package com.welvirio.pakagedisablefree.config;

import android.app.enterprise.license.EnterpriseLicenseManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.welvirio.pakagedisablefree.R;

/**
 * Asks the Knox licence service to activate the app's licence and hands its answer, the licence
 * status broadcast, to the callback.
 */
public class KnoxLicenseManager {

	public interface LicenseCallback {
		void onSuccess();

		void onError(int errorCode);
	}

	private final Context context;
	private LicenseCallback callback;
	private BroadcastReceiver statusReceiver;

	private KnoxLicenseManager(Context context) {
		this.context = context.getApplicationContext();
	}

	/** One manager per caller, bound to the application context. */
	public static KnoxLicenseManager getInstance(Context context) {
		// Each call builds a new manager, so the callback and receiver belong to that instance
		// only; stopElmListener unregisters only the receiver this same instance registered.
		return new KnoxLicenseManager(context);
	}

	public void setCallback(LicenseCallback callback) {
		this.callback = callback;
	}

	public void startElmListener() {
		statusReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// A status broadcast that arrives while no callback is set is dropped, not kept
				// for later.
				if (callback == null) {
					return;
				}
				if ("success".equals(intent.getStringExtra(EnterpriseLicenseManager.EXTRA_LICENSE_STATUS))) {
					callback.onSuccess();
				} else {
					// onError gets -1 when the broadcast carries no error-code extra.
					callback.onError(intent.getIntExtra(EnterpriseLicenseManager.EXTRA_LICENSE_ERROR_CODE, -1));
				}
			}
		};
		// The receiver is registered before activateLicense is called, so the status broadcast has
		// a listener once the request is made.
		context.registerReceiver(statusReceiver,
				new IntentFilter(EnterpriseLicenseManager.ACTION_LICENSE_STATUS));
		EnterpriseLicenseManager.getInstance(context).activateLicense(
				context.getString(R.string.knox_license_key));
	}

	public void stopElmListener() {
		// This guard makes a stop without a start, or a second stop, do nothing; clearing the
		// field keeps unregisterReceiver from being called twice for one receiver.
		if (statusReceiver != null) {
			context.unregisterReceiver(statusReceiver);
			statusReceiver = null;
		}
	}
}
