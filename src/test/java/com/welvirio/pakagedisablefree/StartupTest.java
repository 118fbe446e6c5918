/*
 * Tests the start-up chain: StartupActivity choosing between the admin request, the licence screen
 * and an error dialog, then GetAdminActivity and SamsungLicenseActivity. Three Robolectric shadows
 * each replace one EnterpriseDeviceManager member through @Config, to imitate a device without
 * Knox, without an application policy, or with old firmware. The licence tests share the retry
 * counter kept under "retry" in the default shared preferences. Several tests run the main looper,
 * by hand or for a set time, to deliver the licence outcome or the thirty-second timeout.
 */
package com.welvirio.pakagedisablefree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.admin.DevicePolicyManager;
import android.app.enterprise.ApplicationPolicy;
import android.app.enterprise.EnterpriseDeviceManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.welvirio.pakagedisablefree.util.AdminReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class StartupTest {

    /** A device without Knox. */
    @Implements(EnterpriseDeviceManager.class)
    public static class NoKnox {
        @Implementation
        protected static EnterpriseDeviceManager create(Context context, Handler handler) {
            // create throws. The test expects StartupActivity to catch this, show the
            // not-supported dialog, start nothing and stay open.
            throw new UnsupportedOperationException("no Knox");
        }
    }

    /** A Knox device whose application policy cannot be had. */
    @Implements(EnterpriseDeviceManager.class)
    public static class NoPolicy {
        @Implementation
        protected ApplicationPolicy getApplicationPolicy() {
            // No admin is set in the test that uses this shadow, yet it expects the error dialog
            // rather than the admin request. So StartupActivity must ask for the policy before it
            // checks the admin.
            return null;
        }
    }

    /** A Knox device with old firmware. */
    @Implements(EnterpriseDeviceManager.class)
    public static class OldFirmware {
        @Implementation
        protected Integer getEnterpriseSdkVer() {
            // A fixed SDK level that the old-firmware test expects StartupActivity to reject with
            // the firmware-too-old dialog.
            return 17;
        }
    }

    /**
     * The admin component for AdminReceiver. Tests mark it active through the shadow
     * DevicePolicyManager with setActiveAdmin.
     */
    private final ComponentName admin = new ComponentName(RuntimeEnvironment.getApplication(), AdminReceiver.class);

    private DevicePolicyManager dpm() {
        return (DevicePolicyManager) RuntimeEnvironment.getApplication().getSystemService(Context.DEVICE_POLICY_SERVICE);
    }

    private Intent nextStarted() {
        // Reads from the application's record of started activities, so it also sees starts made
        // by any activity built in the test.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private void assertDialog(int title) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The dialog shown last must be showing, and its title must equal the given string
        // resource.
        assertEquals(RuntimeEnvironment.getApplication().getString(title), shadowOf(dialog).getTitle());
    }

    @Test
    public void withoutAdminAsksForAdmin() {
        Activity startup = Robolectric.buildActivity(StartupActivity.class).setup().get();
        assertEquals(GetAdminActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(startup.isFinishing());
    }

    @Test
    public void withAdminAndNoLicenceOpensTheLicenceScreen() {
        shadowOf(dpm()).setActiveAdmin(admin);
        Robolectric.buildActivity(StartupActivity.class).setup();
        Intent licence = nextStarted();
        assertEquals(SamsungLicenseActivity.class.getName(), licence.getComponent().getClassName());
        // Exact equality: the licence screen is started as a new, cleared task, with no other
        // flags.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, licence.getFlags());
    }

    @Test
    @Config(shadows = NoKnox.class)
    public void noKnoxShowsNotSupported() {
        Activity startup = Robolectric.buildActivity(StartupActivity.class).setup().get();
        assertDialog(R.string.error_device_not_supported);
        assertNull(nextStarted());
        assertFalse(startup.isFinishing());
    }

    @Test
    @Config(shadows = NoPolicy.class)
    public void knoxObjectsMissingShowsNotReady() {
        Robolectric.buildActivity(StartupActivity.class).setup();
        assertDialog(R.string.error_unknown);
        assertNull(nextStarted());
    }

    @Test
    @Config(shadows = OldFirmware.class)
    public void oldFirmwareShowsFirmwareTooOld() {
        shadowOf(dpm()).setActiveAdmin(admin);
        Robolectric.buildActivity(StartupActivity.class).setup();
        assertDialog(R.string.error_firmware_too_old);
        assertNull(nextStarted());
    }

    @Test
    public void adminRequestRestartsStartupOnlyWhenGranted() {
        Activity getAdmin = Robolectric.buildActivity(GetAdminActivity.class).setup().get();
        ShadowActivity.IntentForResult request = shadowOf(getAdmin).getNextStartedActivityForResult();
        // GetAdminActivity is expected to request the device-admin screen for AdminReceiver as
        // soon as it is created.
        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, request.intent.getAction());
        assertEquals(admin, request.intent.getParcelableExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN));
        // The for-result request also lands in the plain started list. Taking it here empties that
        // list, so the later checks see only what the result handlers start.
        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, nextStarted().getAction());
        shadowOf(getAdmin).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        // A cancelled result starts nothing, while RESULT_OK on the next line starts
        // StartupActivity again.
        assertNull(nextStarted());
        shadowOf(getAdmin).receiveResult(request.intent, Activity.RESULT_OK, null);
        assertEquals(StartupActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    private SamsungLicenseActivity licenceScreen() {
        return Robolectric.buildActivity(SamsungLicenseActivity.class).setup().get();
    }

    private void setRetry(int count) {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putInt("retry", count).commit();
    }

    private int retry() {
        // -1 means the counter was never written.
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getInt("retry", -1);
    }

    @Test
    public void refusedLicenceShowsMessageControlsAndRelaunchesOnce() {
        SamsungLicenseActivity licence = licenceScreen();
        boolean progressShown = false;
        // The progress dialog is looked for among all shown dialogs, because the latest dialog
        // later becomes the error alert.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            progressShown |= dialog instanceof ProgressDialog;
        }
        assertTrue(progressShown);
        // Runs the main-looper tasks already due. After that the refusal text, the controls and
        // the activation-error alert are expected.
        shadowOf(Looper.getMainLooper()).idle();
        String notFound = licence.getString(R.string.error_message_notfound);
        TextView error = licence.findViewById(R.id.textViewError);
        assertEquals(notFound, error.getText().toString());
        for (int id : new int[] {R.id.button_retry, R.id.update_button, R.id.button_uninstall, R.id.textViewError}) {
            assertEquals(View.VISIBLE, licence.findViewById(id).getVisibility());
        }
        assertDialog(R.string.activation_error);
        assertEquals(notFound, shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage());
        // The counter goes from absent (-1) to 1 on the first error, and that error relaunches
        // StartupActivity.
        assertEquals(1, retry());
        Intent relaunch = shadowOf(licence).getNextStartedActivity();
        assertEquals(StartupActivity.class.getName(), relaunch.getComponent().getClassName());
    }

    @Test
    public void noRelaunchFromTheThirdError() {
        // With 2 already stored, the error still shows, but the counter stays at 2 and nothing is
        // relaunched.
        setRetry(2);
        SamsungLicenseActivity licence = licenceScreen();
        shadowOf(Looper.getMainLooper()).idle();
        assertDialog(R.string.activation_error);
        assertEquals(2, retry());
        assertNull(shadowOf(licence).getNextStartedActivity());
    }

    @Test
    public void offlineShowsOnlyTheInternetDialog() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network counts as offline. Only the internet dialog appears, and the retry
        // counter is never written.
        shadowOf(cm).setActiveNetworkInfo(null);
        SamsungLicenseActivity licence = licenceScreen();
        shadowOf(Looper.getMainLooper()).idle();
        assertDialog(R.string.internet_error);
        assertEquals(-1, retry());
    }

    @Test
    public void timeoutShowsTheControlsAfterThirtySeconds() {
        setRetry(2);
        SamsungLicenseActivity licence = licenceScreen();
        // Twenty-nine seconds of looper time must not show "Timeout", and one more second must.
        // This places the timeout at exactly thirty seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(29));
        TextView error = licence.findViewById(R.id.textViewError);
        // contentEquals compares against the CharSequence that getText returns.
        assertFalse("Timeout".contentEquals(error.getText()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("Timeout", error.getText().toString());
    }

    @Test
    public void uninstallControlRemovesAdminFirst() {
        shadowOf(dpm()).setActiveAdmin(admin);
        SamsungLicenseActivity licence = licenceScreen();
        licence.findViewById(R.id.button_uninstall).performClick();
        // An app with an active device admin cannot be uninstalled. So the admin must be gone
        // before the ACTION_DELETE intent is started.
        assertFalse(dpm().isAdminActive(admin));
        Intent delete = shadowOf(licence).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, delete.getAction());
    }
}
