package com.welvirio.pakagedisablefree.util;

import android.app.admin.DeviceAdminReceiver;

/**
 * Device admin component; the Knox device API works only for an active admin.
 */
public class AdminReceiver extends DeviceAdminReceiver {
}
