/*
 * Stand-in for the Samsung Knox device API (ApplicationPolicy), which cannot be had here.
 * Not Samsung's code: it does the work on the host itself, through its PackageManager
 * (enabled settings, application info, uninstall), its ActivityManager (running processes and
 * their memory) and the package's own files (sourceDir, dataDir).
 */
package android.app.enterprise;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageDeleteObserver;
import android.content.pm.PackageManager;
import android.os.Debug;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Unlike the Knox class, this stub checks no Knox permission or licence, so it never throws
 * SecurityException to a caller that lacks them; it goes straight to the host's PackageManager,
 * ActivityManager and files. Every failure there, including a refused PackageManager call, is
 * caught, so the caller sees only false, null or 0 and cannot tell a refusal apart from an unknown
 * package.
 */
public class ApplicationPolicy {
    private final PackageManager packageManager;
    private final ActivityManager activityManager;

    ApplicationPolicy(Context context) {
        packageManager = context.getPackageManager();
        activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
    }

    private ApplicationInfo info(String packageName) throws PackageManager.NameNotFoundException {
        return packageManager.getApplicationInfo(packageName, PackageManager.MATCH_DISABLED_COMPONENTS);
    }

    /** Installed packages whose enabled state is the given one (false: disabled). */
    public String[] getApplicationStateList(boolean state) {
        List<String> names = new ArrayList<String>();
        for (ApplicationInfo app : packageManager
                .getInstalledApplications(PackageManager.MATCH_DISABLED_COMPONENTS)) {
            if (getApplicationStateEnabled(app.packageName) == state) {
                names.add(app.packageName);
            }
        }
        return names.toArray(new String[names.size()]);
    }

    /** Sets each package to the state; returns the ones that were set. */
    public String[] setApplicationStateList(String[] packageNames, boolean state) {
        List<String> changed = new ArrayList<String>();
        for (String name : packageNames) {
            if (state ? setEnableApplication(name) : setDisableApplication(name)) {
                changed.add(name);
            }
        }
        return changed.toArray(new String[changed.size()]);
    }

    public boolean getApplicationStateEnabled(String packageName) {
        try {
            int setting = packageManager.getApplicationEnabledSetting(packageName);
            if (setting == PackageManager.COMPONENT_ENABLED_STATE_DEFAULT) {
                return info(packageName).enabled;
            }
            return setting == PackageManager.COMPONENT_ENABLED_STATE_ENABLED;
        } catch (Exception e) {
            return false;
        }
    }

    private boolean setState(String packageName, int setting) {
        try {
            info(packageName);
            packageManager.setApplicationEnabledSetting(packageName, setting, 0);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public boolean setDisableApplication(String packageName) {
        return setState(packageName, PackageManager.COMPONENT_ENABLED_STATE_DISABLED);
    }

    public boolean setEnableApplication(String packageName) {
        return setState(packageName, PackageManager.COMPONENT_ENABLED_STATE_ENABLED);
    }

    private List<Integer> pids(String packageName) {
        List<Integer> pids = new ArrayList<Integer>();
        List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                boolean ofPackage = packageName.equals(process.processName);
                if (process.pkgList != null) {
                    for (String name : process.pkgList) {
                        ofPackage |= packageName.equals(name);
                    }
                }
                if (ofPackage) {
                    pids.add(process.pid);
                }
            }
        }
        return pids;
    }

    public boolean isApplicationRunning(String packageName) {
        return !pids(packageName).isEmpty();
    }

    /** Bytes of the package's APK. */
    public long getApplicationCodeSize(String packageName) {
        try {
            return new File(info(packageName).sourceDir).length();
        } catch (Exception e) {
            return 0;
        }
    }

    /** Bytes under the package's data folder. */
    public long getApplicationDataSize(String packageName) {
        try {
            return size(new File(info(packageName).dataDir));
        } catch (Exception e) {
            return 0;
        }
    }

    private static long size(File file) {
        File[] children = file.listFiles();
        if (children == null) {
            return file.length();
        }
        long total = 0;
        for (File child : children) {
            total += size(child);
        }
        return total;
    }

    /** Bytes of memory (total PSS) used by the package's running processes. */
    public long getApplicationMemoryUsage(String packageName) {
        List<Integer> pids = pids(packageName);
        int[] pidArray = new int[pids.size()];
        for (int i = 0; i < pidArray.length; i++) {
            pidArray[i] = pids.get(i);
        }
        Debug.MemoryInfo[] memories = pidArray.length > 0
                ? activityManager.getProcessMemoryInfo(pidArray) : null;
        long total = 0;
        if (memories != null) {
            for (Debug.MemoryInfo memory : memories) {
                total += memory.getTotalPss() * 1024L;
            }
        }
        return total;
    }

    /** Deletes everything under the package's data folder. */
    public boolean wipeApplicationData(String packageName) {
        try {
            File[] children = new File(info(packageName).dataDir).listFiles();
            if (children != null) {
                for (File child : children) {
                    delete(child);
                }
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }

    public boolean uninstallApplication(String packageName, boolean keepData) {
        try {
            info(packageName);
            packageManager.deletePackage(packageName, new IPackageDeleteObserver.Stub() {
                @Override
                public void packageDeleted(String name, int returnCode) {
                }
            }, keepData ? PackageManager.DELETE_KEEP_DATA : 0);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
