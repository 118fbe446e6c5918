/*
 * Routes the app at launch through a chain of device checks, where each failure shows a dialog and
 * stops there. It first confirms by reflection that the enterprise device manager class exists and
 * reports an SDK version. It then requires the SuperLockState application to be ready with a
 * modern SDK, and finally checks whether AdminReceiver is an active device admin. With admin
 * active, it opens SamsungLicenseActivity when the status bar cannot be expanded, or HelpActivity
 * otherwise; without admin it opens GetAdminActivity.
 */
package com.welvirio.pakagedisablefree;

import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.welvirio.pakagedisablefree.config.SuperLockState;
import com.welvirio.pakagedisablefree.util.AdminReceiver;
import com.welvirio.pakagedisablefree.util.AppUtils;

import java.lang.reflect.Method;

public class StartupActivity extends Activity {
	Context context;

	private AppUtils dialogHelper = new AppUtils();

	public boolean isEnterpriseSupported() {
		// The class is loaded by name and its static create(Context, Handler) is called through
		// reflection, so this code runs on devices that lack the class. Any reflection failure,
		// such as ClassNotFoundException, returns false.
		try {

			ClassLoader cl = getClassLoader();
			final Class<?> edm = cl
					.loadClass("android.app.enterprise.EnterpriseDeviceManager");
			final Method create = edm.getMethod("create", Context.class,
					Handler.class);
			final Object enterpriseInstance = create.invoke(null, this, null);

			final Method getVersion = edm.getMethod("getEnterpriseSdkVer");

			if (getVersion == null)
				return false;

			// A null SDK version also counts as unsupported.
			if (getVersion.invoke(enterpriseInstance) == null)
				return false;

			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		context = this;

		if (!isEnterpriseSupported()){
			// show message here
			dialogHelper.showDialog(this,
					getString(R.string.error_device_not_supported),

					getString(R.string.error_device_not_supported_message),
					false);
		} else {

			final SuperLockState app = (SuperLockState) getApplicationContext();
			if (app == null || !app.isReady()){

				// content wasn't ready
				dialogHelper
						.showDialog(this,
								getString(R.string.error_unknown),

								getString(R.string.error_unknown_message),
								false);

			} else {

				// Check firmware version is recent enough
				if (!app.isModernSdk()) {

					dialogHelper
							.showDialog(this,
									getString(R.string.error_firmware_too_old),

									getString(R.string.error_firmware_too_old_message),
									false);
				} else {

					DevicePolicyManager enterpriseDpm = (DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE);
					ComponentName componentName = new ComponentName(this,
							AdminReceiver.class);

					if (enterpriseDpm.isAdminActive(componentName)) {

						if (!app.canExpandStatusBar()) {

							Intent intent = new Intent(getApplicationContext(),
									SamsungLicenseActivity.class);
							// NEW_TASK combined with CLEAR_TASK clears the existing task, so
							// pressing back from the next screen does not return to this activity.
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
									| Intent.FLAG_ACTIVITY_CLEAR_TASK);
							startActivity(intent);
						} else {
							Intent intent = new Intent(getApplicationContext(),
									HelpActivity.class);
							intent.putExtra("help_flag", false);
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
									| Intent.FLAG_ACTIVITY_CLEAR_TASK);
							startActivity(intent);
						}
					} else {
						startActivity(new Intent(getApplicationContext(),
								GetAdminActivity.class));
						finish();

					}

					// Each admin-branch outcome finishes this activity, while the dialog branches
					// leave it open to host their dialog.
					finish();
				}
			}
		}
	}
}
