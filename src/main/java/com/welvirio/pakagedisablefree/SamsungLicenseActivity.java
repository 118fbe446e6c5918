/*
 * Runs license activation behind a progress dialog. On success it returns to StartupActivity; on
 * failure or timeout it reveals retry, update and uninstall controls. onCreate checks
 * connectivity, hides the controls, opens the dialog, posts callbacks at 15 and 30 seconds, and
 * calls requestLicense, which registers this activity as the KnoxLicenseManager callback.
 * onSuccess and onError both dismiss the dialog and call releaseLicense, which stops the listener
 * only while the static SuperLockState.debugEnabled flag raised by requestLicense is still set. A
 * retry counter in the default SharedPreferences decides whether onError also relaunches the app's
 * launch activity.
 */
package com.welvirio.pakagedisablefree;

import android.app.Activity;
import android.app.ProgressDialog;
import android.app.admin.DevicePolicyManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.welvirio.pakagedisablefree.config.KnoxLicenseManager;
import com.welvirio.pakagedisablefree.config.SuperLockState;
import com.welvirio.pakagedisablefree.util.ActivityGuard;
import com.welvirio.pakagedisablefree.util.AdminReceiver;
import com.welvirio.pakagedisablefree.util.AppUtils;
import com.welvirio.pakagedisablefree.util.NetworkChecker;
import com.welvirio.pakagedisablefree.util.RootChecker;

public class SamsungLicenseActivity extends Activity implements
		KnoxLicenseManager.LicenseCallback {

	/**
	 * Null until requestLicense obtains an instance. releaseLicense sets it back to null, so a
	 * later requestLicense fetches and starts a new one.
	 */
	private KnoxLicenseManager licenseManager = null;
	/**
	 * Set true together with SuperLockState.debugEnabled in requestLicense, and reset with it in
	 * releaseLicense.
	 */
	private boolean licenseActive = false;

	/**
	 * The application object, cast in onCreate. The 15-second callback calls into it, so it must
	 * be assigned before that callback fires.
	 */
	private SuperLockState superLockState;
	private Context context;

	private AppUtils dialogHelper = new AppUtils();

	/**
	 * versionText is set in onCreate. The other five views are looked up only when the network is
	 * connected, and onError and the timeout callback make them visible.
	 */
	TextView versionText;
	TextView retryButton;
	TextView retryText;
	TextView uninstallButton;
	TextView updateButton;
	TextView errorText;

	/**
	 * Created in onCreate and dismissed either by dismissProgress or by the 30-second timeout.
	 * Both paths check isShowing first, so whichever runs second does nothing.
	 */
	ProgressDialog progressDialog;

	/**
	 * Release license listener, called on destroy and when activation finishes
	 */
	private void releaseLicense() {

		// Stops the listener and clears both flags only when a manager exists and the shared
		// static flag is still set. A second call does nothing, because the first one nulls
		// licenseManager.
		if (licenseManager != null) {
			if (SuperLockState.debugEnabled) {
				licenseManager.stopElmListener();
				licenseManager = null;
				licenseActive = false;
				SuperLockState.debugEnabled = false;
			}
		}
	}

	private void dismissProgress() {
		// Exceptions from dismissing are printed and swallowed, so onError and onSuccess carry on
		// afterwards.
		try {
			if (progressDialog != null)
				if (progressDialog.isShowing())
					progressDialog.dismiss();
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}

	/*
	 * Event update here
	 */
	public void onClickUpdate(View view) {
		// open store app
		String appPackageName = getPackageName(); // getPackageName() from
													// Context or Activity
													// object
		try {
			// Tries the store app's market scheme first. If no activity handles it, the
			// ActivityNotFoundException leads to the web store page for the same package name.
			startActivity(new Intent(Intent.ACTION_VIEW, Uri
					.parse("market://details?id=" + appPackageName)));
		} catch (ActivityNotFoundException anfe) {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri
					.parse("https://play.google.com/store/apps/details?id="
							+ appPackageName)));
		}
	}

	/**
	 * get error message for the given license error code
	 * 
	 * @param erroCode license error code
	 * @return {@link String}
	 */
	private String getErrorMessage(int erroCode) {

		String mess = null;

		// Known codes map to string resources, 0 maps to the literal Success, and any other code
		// gets the restart message. For example, 501 yields error_message_network_error and 999
		// yields error_message_restart.
		switch (erroCode) {

		case 101:
			mess = getString(R.string.error_message_reinstall);
			break;

		case 0:
			mess = "Success";
			break;
		case 102:
			mess = getString(R.string.error_message_3rparty_tools);
			break;

		case 201:
			mess = getString(R.string.error_message_update_app);
			break;

		case 202:
			mess = getString(R.string.error_message_app_update);
			break;

		case 203:
			mess = getString(R.string.error_message_older_version);
			break;

		case 204:
			mess = getString(R.string.error_message_reinstall_reboot);
			break;

		case 205:
			mess = getString(R.string.error_message_check_date);
			break;

		case 301:
			mess = getString(R.string.error_message_vpn);
			break;

		case 401:
			mess = getString(R.string.error_message_vpn_proxy);
			break;

		case 501:
			mess = getString(R.string.error_message_network_error);
			break;

		case 502:
			mess = getString(R.string.error_message_general);
			break;

		case 601:
			mess = getString(R.string.error_message_disagrees_license);
			break;

		case 700:
			mess = getString(R.string.error_message_license_deactivate);
			break;

		case 701:
			mess = getString(R.string.error_message_license_expire);
			break;

		case 702:
			mess = getString(R.string.error_message_number_license);
			break;

		case 703:
			mess = getString(R.string.error_message_notfound);
			break;

		default:
			mess = getString(R.string.error_message_restart);
			break;
		}
		return mess;

	}

	/**
	 * Get retry count
	 * 
	 * @return {@link Integer} of retry count saved in preference
	 */
	private int getRetryCount() {
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(this);
		// The key retry defaults to 0 when nothing has been saved, so the first error reads 0.
		return preferences.getInt("retry", 0);
	}

	/**
	 * Request activate license here
	 * 
	 */
	private void requestLicense() {

		// When a manager is obtained, the flags are raised before setCallback and
		// startElmListener, so releaseLicense can stop it later and this activity receives
		// onSuccess or onError. If a manager is already held, only the flags are raised and no new
		// listener is started.
		if (licenseManager == null) {
			licenseManager = KnoxLicenseManager.getInstance(context);

			if (licenseManager != null) {
				licenseActive = true;
				SuperLockState.debugEnabled = true;
				licenseManager.setCallback(this);
				licenseManager.startElmListener();
			}

			Log.e("Startup",
					"[LicenseCtrl] ERROR getting Samsung License object");
		} else {

			licenseActive = true;
			SuperLockState.debugEnabled = true;
		}


	}

	/**
	 * Save retry count
	 * 
	 * @param count
	 */
	private void saveRetryCount(int count) {
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt("retry", count);
		// commit writes synchronously, so the new count is stored before onError starts the launch
		// activity.
		editor.commit();

	}

	/*
	 * Retry here
	 */
	public void onClickRetry(View view) {

		try {
			// Restarts the flow through the app's launch intent with CLEAR_TOP and then finishes
			// this activity. Any exception, including one from a null launch intent, is only
			// printed.
			Intent i = getBaseContext()
					.getPackageManager()
					.getLaunchIntentForPackage(
							getBaseContext().getPackageName());
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
			finish();

		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}

	/*
	 * Uninstall app
	 */
	public void onClickUninstall(View view) {

		try {
			ComponentName componentName = null;
			// This app's device admin is removed before the uninstall request, because Android
			// blocks uninstalling an active admin. An exception at any step shows the
			// uninstall-failed toast.
			DevicePolicyManager insallAdmin = (DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE);
			componentName = new ComponentName(this, AdminReceiver.class);
			insallAdmin.removeActiveAdmin(componentName);

			startActivity(new Intent(Intent.ACTION_DELETE, Uri
					.parse("package:" + getApplicationContext().getPackageName())));
		} catch (Exception e) {
			Toast.makeText(this, R.string.error_uninstall_faild,
					Toast.LENGTH_LONG).show();
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_samsung_license);

		// Kept for requestLicense and onSuccess, which need a Context outside onCreate.
		context = this;

		ActivityGuard.attach(this);

		PackageInfo appInfo;
		// If the package info cannot be read, onCreate returns before any view or license setup,
		// leaving only the layout on screen.
		try {
			appInfo = this.getPackageManager().getPackageInfo(
					this.getPackageName(), 0);
		} catch (Exception e1) {
			e1.printStackTrace();
			return;
		}

		versionText = (TextView) findViewById(R.id.textView_app_version);
		versionText.setText("version: " + appInfo.versionName);

		NetworkChecker checker = new NetworkChecker(context);

		// With no connection only the dialog appears. The view lookups, progress dialog, timers
		// and license request are skipped, so no callback here touches unset views.
		if (!checker.isConnected()) {
			// Alert user for activate wifi or data service
			dialogHelper.showDialog(this, getString(R.string.internet_error),

			getString(R.string.internet_error_message), false);
		} else {

			retryButton = (TextView) findViewById(R.id.button_retry);
			retryText = (TextView) findViewById(R.id.textView_retry);
			errorText = (TextView) findViewById(R.id.textViewError);

			uninstallButton = (TextView) findViewById(R.id.button_uninstall);
			updateButton = (TextView) findViewById(R.id.update_button);

			// disable clickable here
			retryButton.setVisibility(View.INVISIBLE);
			retryText.setVisibility(View.INVISIBLE);
			uninstallButton.setVisibility(View.INVISIBLE);
			errorText.setVisibility(View.INVISIBLE);
			updateButton.setVisibility(View.INVISIBLE);

			try {

				// The cast requires the application class to be SuperLockState. If it fails, the
				// exception is caught below and nothing after it in this block runs.
				superLockState = ((SuperLockState) getApplicationContext());

				// create progress dialog here
				progressDialog = ProgressDialog.show(
						SamsungLicenseActivity.this,
						getString(R.string.progress_license),
						getString(R.string.progress_message), true);

				// add function deley in 15 seconds for expand status bar when
				// request takes longer
				scheduleLicenseCheck(15000, progressDialog);
				// show retry and uninstall buttons after 30 seconds
				scheduleTimeout(30000, progressDialog);
				// request license here
				requestLicense();
				// expand status bar here
				superLockState.expandStatusBarOrFetch();

			} catch (Exception e1) {
				// Any exception in this block is only printed, and the steps after the failing one
				// are skipped.
				e1.printStackTrace();
			}
		}

	}

	@Override
	protected void onDestroy() {
		// releaseLicense runs first so the listener started by requestLicense is stopped when this
		// activity goes away.
		releaseLicense();
		super.onDestroy();

	}

	@Override
	protected void onPause() {

		super.onPause();
		// Paired with lock in onResume, so the lock is held only while this activity is in the
		// foreground.
		SuperLockState.unlock();
	}

	@Override
	protected void onResume() {
		super.onResume();
		SuperLockState.lock();

	}

	@Override
	public void onError(int errorCode) {

		// Dismissing and releasing first means a later requestLicense starts a new listener.
		dismissProgress();
		releaseLicense();
		int retryCount = getRetryCount();
		// While the stored count is below 2, the launch activity is restarted and the count
		// raised. Starting from 0, the first error stores 1 and relaunches, the second stores 2
		// and relaunches, and the third only shows the message. This activity is not finished, so
		// the controls and dialog below are set in every case.
		if (retryCount < 2) {
			retryCount++;
			saveRetryCount(retryCount);
			Intent i = getBaseContext()
					.getPackageManager()
					.getLaunchIntentForPackage(
							getBaseContext().getPackageName());
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);

		}

		// The rooted notice is added only to the dialog text; errorText shows the plain message.
		String rootedDevice = "";
		if (RootChecker.isRooted())
			rootedDevice = getString(R.string.message_rooted);
		// enable retry button and uninstall button
		retryButton.setVisibility(View.VISIBLE);
		updateButton.setVisibility(View.VISIBLE);
		retryText.setVisibility(View.VISIBLE);
		uninstallButton.setVisibility(View.VISIBLE);
		errorText.setVisibility(View.VISIBLE);

		errorText.setText(getErrorMessage(errorCode));

		dialogHelper.showDialog(this, getString(R.string.activation_error),
				getErrorMessage(errorCode) + rootedDevice, false);

	}

	@Override
	public void onSuccess() {

		dismissProgress();
		releaseLicense();

		// Returns to StartupActivity with CLEAR_TOP and finishes, so StartupActivity runs its
		// device checks again.
		Intent intent = new Intent(getApplicationContext(),
				StartupActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		context.startActivity(intent);
		finish();
	}

	public void scheduleLicenseCheck(long delay, final ProgressDialog dialog) {

		// The Handler is created on the calling thread, here the main thread from onCreate, so the
		// runnable runs on the UI thread after delay ms (15000 from onCreate). Any exception from
		// expandStatusBarOrLicense is printed.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {

				try {
					superLockState.expandStatusBarOrLicense();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, delay);
	}

	public void scheduleTimeout(long delay, final ProgressDialog dialog) {

		// After delay ms (30000 from onCreate), the dialog is dismissed if still showing and every
		// control is shown with the text Timeout. onSuccess and onError do not cancel this
		// runnable, so it still runs after them.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {

				try {

					if (dialog != null) {
						if (dialog.isShowing()) {
							dialog.dismiss();
						}
					}

					// enable retry button and uninstall button
					retryButton.setVisibility(View.VISIBLE);
					updateButton.setVisibility(View.VISIBLE);
					retryText.setVisibility(View.VISIBLE);
					uninstallButton.setVisibility(View.VISIBLE);
					errorText.setVisibility(View.VISIBLE);
					errorText.setText("Timeout");

				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}, delay);
	}

}
