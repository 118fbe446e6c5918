/*
 * Asks the user to make the app a device administrator as soon as it opens, then restarts
 * StartupActivity if the request is granted. onCreate stores the admin ComponentName for
 * AdminReceiver in the static SuperLockState.adminComponent, where other code can read it. It then
 * launches the system add-admin screen with an explanation string under request code 1.
 * onActivityResult logs the outcome and, on RESULT_OK, starts StartupActivity with
 * FLAG_ACTIVITY_CLEAR_TOP.
 */
package com.welvirio.pakagedisablefree;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.welvirio.pakagedisablefree.config.SuperLockState;
import com.welvirio.pakagedisablefree.util.AdminReceiver;

public class GetAdminActivity extends Activity {
    DevicePolicyManager devicePolicyManager;
    ActivityManager activityManager;
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Codes other than 1 go to the superclass, but the result code below is checked for every
        // request code.
        switch (requestCode) {
        case 1:
            break;
        default:
            super.onActivityResult(requestCode, resultCode, data);
            break;
        }
        if (resultCode == Activity.RESULT_OK) {
            Log.i("DeviceAdminSample", "Admin enabled!");
            Intent mStartActivity = new Intent(getApplicationContext(), StartupActivity.class);
            mStartActivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            this.startActivity(mStartActivity);
        } else {
            Log.i("DeviceAdminSample", "Admin enable FAILED!");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        devicePolicyManager = (DevicePolicyManager) getSystemService(DEVICE_POLICY_SERVICE);
        activityManager = (ActivityManager)getSystemService(ACTIVITY_SERVICE);
        SuperLockState.adminComponent = new ComponentName(this, AdminReceiver.class);
        Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
        intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, SuperLockState.adminComponent);
        intent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION, getString(R.string.admin_activity_admin_access));
        startActivityForResult(intent, 1);
    }
}
