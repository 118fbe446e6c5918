/*
 * Stand-in for the Samsung Knox device API (EnterpriseDeviceManager), which cannot be had here.
 * Not Samsung's code: the device is the host Android, and the policies work through its own
 * PackageManager, ActivityManager and files. Only the members this app calls.
 */
package android.app.enterprise;

import android.content.Context;
import android.os.Build;
import android.os.Handler;

public class EnterpriseDeviceManager {
    private final Context context;

    private EnterpriseDeviceManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static EnterpriseDeviceManager create(Context context, Handler handler) {
        return new EnterpriseDeviceManager(context);
    }

    /** The Knox SDK ships with the firmware: here its level is the firmware's API level. */
    public Integer getEnterpriseSdkVer() {
        return Build.VERSION.SDK_INT;
    }

    public ApplicationPolicy getApplicationPolicy() {
        return new ApplicationPolicy(context);
    }

    public RestrictionPolicy getRestrictionPolicy() {
        return new RestrictionPolicy();
    }

    /** The host cannot lock an admin in place, so every admin stays removable. */
    public boolean setAdminRemovable(boolean removable) {
        return true;
    }
}
