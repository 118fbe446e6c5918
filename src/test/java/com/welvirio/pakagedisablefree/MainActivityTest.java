/*
 * Each test installs Device's four fake packages, opens MainActivity and waits for its list. It
 * then acts through views, menu items or handlers and checks the outcome: enabled states read from
 * the Robolectric package manager, the adapter's ApplicationInfo rows, SuperLockState.count,
 * toasts, dialogs and started intents. A disable made by the screen is therefore seen by
 * Device.enabled.
 */
package com.welvirio.pakagedisablefree;

import static com.welvirio.pakagedisablefree.Device.BLOATWARE;
import static com.welvirio.pakagedisablefree.Device.KNOX;
import static com.welvirio.pakagedisablefree.Device.SYSTEM;
import static com.welvirio.pakagedisablefree.Device.USER;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.welvirio.pakagedisablefree.config.SuperLockState;
import com.welvirio.pakagedisablefree.util.AdminReceiver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        Device.installFour();
        activity = Device.openMain();
    }

    private List<String> shown() {
        // Reads the adapter as it is now, so a call after a search or category click sees the new
        // contents.
        ListAdapter adapter = activity.getListAdapter();
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < adapter.getCount(); i++) {
            names.add(((ApplicationInfo) adapter.getItem(i)).packageName);
        }
        return names;
    }

    @Test
    public void listsPackagesByLabelAndHidesEnabledKnox() {
        List<String> names = shown();
        // Rows are ordered by label, giving Briefing, Notes, Phone; the Knox Bridge package is
        // enabled and is therefore not listed.
        assertTrue(names.indexOf(BLOATWARE) < names.indexOf(USER));
        assertTrue(names.indexOf(USER) < names.indexOf(SYSTEM));
        assertFalse(names.contains(KNOX));
    }

    @Test
    public void searchBoxNarrowsTheList() throws Exception {
        ((EditText) activity.findViewById(R.id.inputSearch)).setText("notes");
        // The list is narrowed after the text change rather than at once, so the test waits until
        // one row is left, the Notes package.
        Device.waitFor(() -> shown().size() == 1);
        assertEquals(List.of(USER), shown());
    }

    private CheckBox rowBox(String packageName) {
        int position = shown().indexOf(packageName);
        // Builds the row for that position straight from the adapter, so no scrolling or layout
        // pass is needed to reach its checkbox.
        View row = activity.getListAdapter().getView(position, null, activity.getListView());
        return (CheckBox) row.findViewById(R.id.checkBox1);
    }

    @Test
    public void rowBoxDisablesAndEnablesThePackage() {
        SuperLockState state = (SuperLockState) activity.getApplication();
        int before = state.count;
        CheckBox box = rowBox(USER);
        assertFalse(box.isChecked());
        box.performClick();
        assertFalse(Device.enabled(USER));
        // count goes up by one for each disable from a row and back down by one on the matching
        // enable.
        assertEquals(before + 1, state.count);
        box.performClick();
        assertTrue(Device.enabled(USER));
        assertEquals(before, state.count);
    }

    @Test
    public void failedDisableUnticksTheBoxAndKeepsTheCount() {
        SuperLockState state = (SuperLockState) activity.getApplication();
        int before = state.count;
        CheckBox box = rowBox(USER);
        // Deleting the package makes the disable fail, so the box is unticked again, count is
        // unchanged and the disable-error toast is shown.
        shadowOf(Device.packageManager()).deletePackage(USER);
        box.performClick();
        assertFalse(box.isChecked());
        assertEquals(before, state.count);
        assertEquals(activity.getString(R.string.app_adapter_package_disable_error), ShadowToast.getTextOfLatestToast());
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
    }

    @Test
    public void categoriesSplitBySystemFlagAndBloatwareList() {
        // The Installed tab shows packages without the system flag and the System tab shows
        // flagged ones. The Bloatware tab shows only BLOATWARE, the one fake package on the
        // bloatware list.
        click(R.id.menu_installed_bt);
        assertTrue(shown().contains(USER));
        assertFalse(shown().contains(SYSTEM));
        click(R.id.menu_system_bt);
        assertTrue(shown().contains(SYSTEM));
        assertFalse(shown().contains(USER));
        click(R.id.menu_bloatware_bt);
        assertEquals(List.of(BLOATWARE), shown());
    }

    @Test
    public void disabledListKeepsOnlyDisabledPackages() {
        Device.disable(SYSTEM);
        click(R.id.menu_system_bt);
        // The disabled-list control narrows the System tab to the packages that are currently
        // disabled.
        click(R.id.systemapp_disabledlist_tv);
        assertEquals(List.of(SYSTEM), shown());
    }

    @Test
    public void enableAllInACategoryEnablesTheDisabledOnesShown() throws Exception {
        Device.disable(USER);
        Device.disable(SYSTEM);
        click(R.id.menu_installed_bt);
        click(R.id.installedapp_enable_tv);
        // Enable-all finishes after the click returns, so the test waits for USER to be enabled
        // and the result dialog to show. SYSTEM stays disabled because it is not in the Installed
        // tab, and the message ends with the count 1.
        Device.waitFor(() -> Device.enabled(USER) && ShadowDialog.getLatestDialog() instanceof AlertDialog);
        assertTrue(Device.enabled(USER));
        assertFalse(Device.enabled(SYSTEM));
        TextView message = ShadowDialog.getLatestDialog().findViewById(R.id.TextView_error_msg);
        assertEquals(activity.getString(R.string.all_app_total_packages_enabled) + 1, message.getText().toString());
    }

    @Test
    public void bloatwareDisableOnlyOpensTheUpgradePrompt() {
        click(R.id.menu_bloatware_bt);
        click(R.id.bloatwareapp_disable_tv);
        Dialog prompt = ShadowDialog.getLatestDialog();
        // Disable on the Bloatware tab shows the Upgrade Pro prompt and leaves the package
        // enabled.
        assertEquals("Upgrade Pro", shadowOf(prompt).getTitle());
        assertTrue(Device.enabled(BLOATWARE));
    }

    private Intent started() {
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void optionsMenuItems() {
        shadowOf(activity).clickMenuItem(R.id.menu_help);
        Intent help = started();
        assertEquals(HelpActivity.class.getName(), help.getComponent().getClassName());
        // Help opened from the menu passes help_flag true, which hides the intro checkbox on the
        // help screen.
        assertTrue(help.getBooleanExtra("help_flag", false));

        shadowOf(activity).clickMenuItem(R.id.menu_sharebutton);
        assertEquals(Intent.ACTION_CHOOSER, started().getAction());

        shadowOf(activity).clickMenuItem(R.id.menu_about);
        TextView header = ShadowDialog.getLatestDialog().findViewById(R.id.textView_header);
        assertEquals(activity.getString(R.string.about_title), header.getText().toString());

        activity.buyPro(null);
        // buyPro opens the market page for com.welvirio.pakagedisable, and moreApp opens a market
        // search.
        assertEquals("market://details?id=com.welvirio.pakagedisable", started().getDataString());
        activity.moreApp(null);
        assertTrue(started().getDataString().startsWith("market://search"));
    }

    @Test
    public void uninstallThisAppDeactivatesTheAdminFirst() {
        DevicePolicyManager dpm = (DevicePolicyManager) activity.getSystemService(Context.DEVICE_POLICY_SERVICE);
        ComponentName admin = new ComponentName(activity, AdminReceiver.class);
        shadowOf(dpm).setActiveAdmin(admin);
        // An active device admin cannot be uninstalled, so this menu item first removes the admin
        // and then starts ACTION_DELETE for this app's own package.
        shadowOf(activity).clickMenuItem(R.id.menu_uninstall);
        assertFalse(dpm.isAdminActive(admin));
        Intent delete = started();
        assertEquals(Intent.ACTION_DELETE, delete.getAction());
        assertEquals("package:" + activity.getPackageName(), delete.getDataString());
    }

    @Test
    public void rowClickOpensDetailsAfterTheAd() {
        int position = shown().indexOf(USER);
        // Clicking a row starts PackageDetailsActivity with the row's package name in the
        // packagename extra.
        shadowOf(activity.getListView()).performItemClick(position);
        Intent details = started();
        assertEquals(PackageDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals(USER, details.getStringExtra("packagename"));
    }
}
