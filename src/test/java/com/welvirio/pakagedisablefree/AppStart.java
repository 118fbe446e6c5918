/*
 * Walks the app's start-up chain under Robolectric. It starts from the launch intent and builds
 * each started activity, granting device admin when a screen asks for it. For each screen it
 * prints the visible texts and any new dialog, then follows the next started activity. The walk
 * stops when nothing else is started, when an intent has no component, or at MAX_SCREENS.
 */
package com.welvirio.pakagedisablefree;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Starts the app as the launcher does, under Robolectric: mvn -q test -Dtest=AppStart
 * It plays only Android's part where the app asks the system (it grants device admin when asked
 * and answers RESULT_OK), follows each activity the app starts and prints each screen reached.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    /**
     * Upper bound on the screens followed, so a chain of activities that keep starting each other
     * still ends the test.
     */
    private static final int MAX_SCREENS = 20;

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent next = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Dialog shown = null;
        for (int screen = 1; next != null && screen <= MAX_SCREENS; screen++) {
            // An intent without a component, such as an implicit system action, names no activity
            // class that could be built here, so the walk stops.
            if (next.getComponent() == null) {
                System.out.println("[system] left to the device: " + next);
                break;
            }
            Class<? extends Activity> type = Class.forName(next.getComponent().getClassName())
                    .asSubclass(Activity.class);
            // setup drives create, start, resume and visible; idling the main looper afterwards
            // runs whatever the screen posted during those steps.
            Activity activity = Robolectric.buildActivity(type, next).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            ShadowActivity shadow = shadowOf(activity);
            ShadowActivity.IntentForResult request = shadow.getNextStartedActivityForResult();
            // Only the first for-result request is checked. When it asks for device admin, the
            // shadow DevicePolicyManager marks the component active before RESULT_OK is delivered,
            // so the screen's result handler finds the admin already enabled.
            if (request != null && DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN.equals(request.intent.getAction())) {
                System.out.println("[system] device admin requested: granted");
                ComponentName admin = request.intent.getParcelableExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN);
                DevicePolicyManager dpm = (DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE);
                shadowOf(dpm).setActiveAdmin(admin);
                shadow.receiveResult(request.intent, Activity.RESULT_OK, null);
                shadowOf(Looper.getMainLooper()).idle();
            }
            System.out.println("== Screen " + screen + ": " + type.getSimpleName());
            List<String> texts = new ArrayList<String>();
            visibleTexts(activity.getWindow().getDecorView(), texts);
            System.out.println("   texts: " + texts);
            Dialog dialog = ShadowDialog.getLatestDialog();
            // shown holds the last dialog printed, so a dialog that is still the latest one on a
            // later screen is not printed again.
            if (dialog != null && dialog != shown && dialog.isShowing()) {
                shown = dialog;
                System.out.println("   dialog: " + shadowOf(dialog).getTitle());
                if (dialog instanceof AlertDialog) {
                    System.out.println("   message: " + shadowOf((AlertDialog) dialog).getMessage());
                }
            }
            // Device-admin intents are skipped because they were answered above; the loop takes
            // the first other started intent, or null when none is left, which ends the walk.
            do {
                next = shadowOf(app).getNextStartedActivity();
            } while (next != null && DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN.equals(next.getAction()));
        }
        System.out.println("== No further screen started");
    }

    private static void visibleTexts(View view, List<String> texts) {
        // Hidden views and their children are skipped, so only what a user would see is printed;
        // empty TextViews add nothing.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                visibleTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
