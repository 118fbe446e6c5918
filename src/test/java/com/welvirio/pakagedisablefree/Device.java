package com.welvirio.pakagedisablefree;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** Test helper: packages installed on the host device, and waiting for the app's own threads. */
final class Device {
    static final String SYSTEM = "com.android.phone";
    static final String USER = "org.example.notes";
    static final String BLOATWARE = "flipboard.boxer.app";
    static final String KNOX = "com.sec.knox.bridge";

    private Device() {
    }

    static PackageManager packageManager() {
        return RuntimeEnvironment.getApplication().getPackageManager();
    }

    /** Installs a package with an APK of apkBytes bytes; a system one lives under /system/. */
    static ApplicationInfo install(String packageName, String label, boolean system, int apkBytes)
            throws IOException {
        File root = new File(RuntimeEnvironment.getApplication().getCacheDir(),
                system ? "system/app" : "data/app");
        File apk = new File(root, packageName + ".apk");
        apk.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(apk)) {
            out.write(new byte[apkBytes]);
        }
        ApplicationInfo app = new ApplicationInfo();
        app.packageName = packageName;
        app.nonLocalizedLabel = label;
        app.flags = system ? ApplicationInfo.FLAG_SYSTEM : 0;
        app.enabled = true;
        app.sourceDir = apk.getPath();
        app.dataDir = new File(root, packageName + "-data").getPath();
        new File(app.dataDir).mkdirs();
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = app;
        shadowOf(packageManager()).installPackage(info);
        return app;
    }

    /** A system package, a user one, a listed bloatware one and an enabled Knox one. */
    static void installFour() throws IOException {
        install(SYSTEM, "Phone", true, 2048);
        install(USER, "Notes", false, 1024);
        install(BLOATWARE, "Briefing", true, 512);
        install(KNOX, "Knox Bridge", true, 256);
    }

    static boolean enabled(String packageName) {
        return packageManager().getApplicationEnabledSetting(packageName)
                != PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
    }

    static void disable(String packageName) {
        packageManager().setApplicationEnabledSetting(packageName,
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED, 0);
    }

    /** Starts the main screen and waits until its loading task has set the list. */
    static MainActivity openMain() throws InterruptedException {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> main.getListAdapter() != null);
        return main;
    }

    /** Runs the main looper until the condition holds, while the app's threads work. */
    static void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
