/*
 * Stand-in for the Samsung Knox licence service (EnterpriseLicenseManager), which cannot be had
 * here. Not Samsung's code. It is a licence server's stand-in, so it always refuses: every
 * activation is answered, as the service answers, by the licence status broadcast carrying a
 * failure and an error code.
 */
package android.app.enterprise.license;

import android.content.Context;
import android.content.Intent;

public class EnterpriseLicenseManager {
    public static final String ACTION_LICENSE_STATUS = "android.app.enterprise.license.action.LICENSE_STATUS";
    public static final String EXTRA_LICENSE_STATUS = "license_status";
    public static final String EXTRA_LICENSE_ERROR_CODE = "license_error_code";
    public static final String STATUS_FAILURE = "fail";
    /** No licence is known to this stand-in, so none is ever found. */
    public static final int ERROR_LICENSE_NOT_FOUND = 703;

    private final Context context;

    private EnterpriseLicenseManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static EnterpriseLicenseManager getInstance(Context context) {
        return new EnterpriseLicenseManager(context);
    }

    public void activateLicense(String licenseKey) {
        Intent status = new Intent(ACTION_LICENSE_STATUS);
        status.putExtra(EXTRA_LICENSE_STATUS, STATUS_FAILURE);
        status.putExtra(EXTRA_LICENSE_ERROR_CODE, ERROR_LICENSE_NOT_FOUND);
        context.sendBroadcast(status);
    }
}
