package com.welvirio.pakagedisablefree.util;

import java.io.File;

/**
 * A device counts as rooted when an su binary stands in one of the usual system paths.
 */
public class RootChecker {
	private static final String[] SU_PATHS = { "/system/bin/su", "/system/xbin/su", "/sbin/su",
			"/system/su", "/su/bin/su", "/data/local/bin/su", "/data/local/xbin/su" };

	public static boolean isRooted() {
		for (String path : SU_PATHS) {
			if (new File(path).exists()) {
				return true;
			}
		}
		return false;
	}
}
