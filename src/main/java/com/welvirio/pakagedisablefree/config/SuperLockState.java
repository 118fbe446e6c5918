package com.welvirio.pakagedisablefree.config;

import android.app.ActivityManager;
import android.app.Application;
import android.app.admin.DevicePolicyManager;
import android.app.enterprise.ApplicationPolicy;
import android.app.enterprise.EnterpriseDeviceManager;
import android.app.enterprise.RestrictionPolicy;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.welvirio.pakagedisablefree.R;
import com.welvirio.pakagedisablefree.util.AdminReceiver;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Application object. It gets the Knox device objects once at start and runs every package
 * call through them. Without Knox, isReady() is false and the calls answer false, null or 0.
 */
public class SuperLockState extends Application {
	private static final String TAG = "SuperLockState";
	/** The package-state calls need a Knox SDK of this level at least. */
	private static final int REQUIRED_SDK = 19;

	/** Number of disabled packages, raised and lowered by the screens. */
	public int count;
	public static ComponentName adminComponent;
	/** Set while a licence request is under way. */
	public static boolean debugEnabled;
	/** True while the licence screen is in front. */
	private static boolean locked;

	private EnterpriseDeviceManager deviceManager;
	private ApplicationPolicy applicationPolicy;
	private RestrictionPolicy restrictionPolicy;

	@Override
	public void onCreate() {
		super.onCreate();
		adminComponent = new ComponentName(this, AdminReceiver.class);
		try {
			deviceManager = EnterpriseDeviceManager.create(this, null);
			applicationPolicy = deviceManager.getApplicationPolicy();
			restrictionPolicy = deviceManager.getRestrictionPolicy();
		} catch (Throwable e) {
			Log.w(TAG, "No Knox device API", e);
		}
	}

	public static void lock() {
		locked = true;
	}

	public static void unlock() {
		locked = false;
	}

	public boolean isReady() {
		return deviceManager != null && applicationPolicy != null && restrictionPolicy != null;
	}

	public boolean isModernSdk() {
		return isReady() && deviceManager.getEnterpriseSdkVer() >= REQUIRED_SDK;
	}

	/** The status-bar policy call is licensed: it succeeds only with an active Knox licence. */
	public boolean canExpandStatusBar() {
		try {
			restrictionPolicy.isStatusBarExpansionAllowed();
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/** Opens the notification shade, where the licence prompt shows. */
	public void expandStatusBarOrFetch() {
		try {
			Object statusBar = getSystemService("statusbar");
			statusBar.getClass().getMethod("expandNotificationsPanel").invoke(statusBar);
		} catch (Exception e) {
			Log.w(TAG, "Cannot expand the status bar", e);
		}
	}

	/** Opens the shade again only while the licence is still inactive and its screen in front. */
	public void expandStatusBarOrLicense() {
		if (locked && !canExpandStatusBar()) {
			expandStatusBarOrFetch();
		}
	}

	public void setAdminRemovableFlag(boolean removable) {
		if (isReady()) {
			deviceManager.setAdminRemovable(removable);
		}
	}

	public void deactivateAdmin() {
		DevicePolicyManager dpm = (DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE);
		dpm.removeActiveAdmin(adminComponent);
	}

	/** Packages in the given state: false lists the disabled ones. */
	public String[] listPackageStates(boolean state) {
		return isReady() ? applicationPolicy.getApplicationStateList(state) : null;
	}

	public String[] setPackageStates(String[] packageNames, boolean state) {
		return isReady() ? applicationPolicy.setApplicationStateList(packageNames, state) : null;
	}

	public boolean isPackageEnabled(String packageName) {
		return isReady() && applicationPolicy.getApplicationStateEnabled(packageName);
	}

	public boolean disablePackage(String packageName) {
		return isReady() && applicationPolicy.setDisableApplication(packageName);
	}

	public boolean enablePackage(String packageName) {
		return isReady() && applicationPolicy.setEnableApplication(packageName);
	}

	public boolean isPackageRunning(String packageName) {
		return isReady() && applicationPolicy.isApplicationRunning(packageName);
	}

	public long getCodeSize(String packageName) {
		return isReady() ? applicationPolicy.getApplicationCodeSize(packageName) : 0;
	}

	public long getMemoryUsage(String packageName) {
		return isReady() ? applicationPolicy.getApplicationMemoryUsage(packageName) : 0;
	}

	public long getDataSize(String packageName) {
		return isReady() ? applicationPolicy.getApplicationDataSize(packageName) : 0;
	}

	public boolean wipePackageData(String packageName) {
		return isReady() && applicationPolicy.wipeApplicationData(packageName);
	}

	public boolean uninstallPackage(String packageName, boolean keepData) {
		return isReady() && applicationPolicy.uninstallApplication(packageName, keepData);
	}

	private ActivityManager.MemoryInfo memoryInfo() {
		ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
		((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(info);
		return info;
	}

	public long getAvailableRam() {
		return memoryInfo().availMem;
	}

	public long getTotalRam() {
		return memoryInfo().totalMem;
	}

	/** Build.getSerial() where Android gives it to this app, else Build.SERIAL. */
	@SuppressWarnings("deprecation")
	public String getSerialNumber() {
		try {
			return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? Build.getSerial() : Build.SERIAL;
		} catch (SecurityException e) {
			return Build.SERIAL;
		}
	}

	/** Posts the report to report_url off the UI thread; a failure is only logged. */
	public void sendReport(final String packageName, final String serial, final String tag) {
		final String reportUrl = getString(R.string.report_url);
		new Thread() {
			@Override
			public void run() {
				try {
					String form = "package=" + URLEncoder.encode(packageName, "UTF-8")
							+ "&serial=" + URLEncoder.encode(serial, "UTF-8")
							+ "&tag=" + URLEncoder.encode(tag, "UTF-8");
					HttpURLConnection connection = (HttpURLConnection) new URL(reportUrl).openConnection();
					connection.setRequestMethod("POST");
					connection.setDoOutput(true);
					connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
					OutputStream out = connection.getOutputStream();
					out.write(form.getBytes("UTF-8"));
					out.close();
					Log.i(TAG, "Report sent: " + connection.getResponseCode());
					connection.disconnect();
				} catch (Exception e) {
					Log.w(TAG, "Report failed", e);
				}
			}
		}.start();
	}
}
