/*
 * Tests PackageDetailsActivity under Robolectric. Before each test, Device.installFour prepares
 * the host packages, and each test reaches the screen as a user would, through a row click in
 * MainActivity. The checks compare the shown views with host state: size, data folder and running
 * processes. They also check that the disable, clear-data, uninstall, web-search and report
 * actions change that host state or start the expected intent or request. The details field always
 * holds the screen opened last, and the text and color helpers read from it.
 */
package com.welvirio.pakagedisablefree;

import static com.welvirio.pakagedisablefree.Device.BLOATWARE;
import static com.welvirio.pakagedisablefree.Device.SYSTEM;
import static com.welvirio.pakagedisablefree.Device.USER;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.view.View;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.welvirio.pakagedisablefree.config.SuperLockState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class PackageDetailsActivityTest {
    private PackageDetailsActivity details;

    @Before
    public void setUp() throws Exception {
        Device.installFour();
    }

    /** Opens the details of a package the way the list does: a row click, then the ad's close. */
    private PackageDetailsActivity open(String packageName) throws Exception {
        MainActivity main = Device.openMain();
        // Every row whose package matches gets clicked. If no row matches, no activity is started,
        // the next started-for-result entry is null and reading its intent throws
        // NullPointerException.
        for (int i = 0; i < main.getListAdapter().getCount(); i++) {
            if (packageName.equals(((ApplicationInfo) main.getListAdapter().getItem(i)).packageName)) {
                shadowOf(main.getListView()).performItemClick(i);
            }
        }
        Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
        // The intent MainActivity started for a result is replayed into a new
        // PackageDetailsActivity. setup drives it through create, start and resume, so the views
        // are filled before the test reads them.
        details = Robolectric.buildActivity(PackageDetailsActivity.class, intent).setup().get();
        return details;
    }

    private TextView text(int id) {
        return (TextView) details.findViewById(id);
    }

    private int color(int id) {
        return details.getResources().getColor(id);
    }

    @Test
    public void showsStateSizesPathAndSafeNote() throws Exception {
        // The install size is 3 * 1024 * 1024 = 3145728 bytes, which is expected back on screen as
        // "3.00 MB". The expected text is built with String.format so its decimal separator
        // follows the same default locale.
        ApplicationInfo app = Device.install("org.example.big", "Big", false, 3 * 1024 * 1024);
        try (FileOutputStream out = new FileOutputStream(new File(app.dataDir, "db"))) {
            // One file of 1048576 bytes under dataDir. ApplicationPolicy.getApplicationDataSize
            // adds up file lengths below that folder, so the data size reads "1.00 MB".
            out.write(new byte[1024 * 1024]);
        }
        // Both the process name and the package list carry the package. ApplicationPolicy.pids
        // accepts a match on either, so the running field shows yes.
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(
                "org.example.big", 4242, new String[] {"org.example.big"});
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(List.of(process));
        open("org.example.big");
        assertEquals("Big", text(R.id.app_name_dt).getText().toString());
        assertEquals(color(R.color.normal_package_color), text(R.id.app_packagename_dt).getCurrentTextColor());
        assertEquals(details.getString(R.string.package_details_yes), text(R.id.text_apprunning).getText().toString());
        assertEquals(String.format("%.2f", 3.0) + " MB", text(R.id.text_appcosesize).getText().toString());
        assertEquals(String.format("%.2f", 1.0) + " MB", text(R.id.text_datasize).getText().toString());
        assertEquals(app.sourceDir, text(R.id.text_packagepath).getText().toString());
        assertEquals(color(R.color.safe_package), text(R.id.textView_more_details).getCurrentTextColor());
        assertTrue(text(R.id.uninstallapp).isEnabled());
        assertEquals(details.getString(R.string.package_details_disable), text(R.id.enabledisablepkg).getText().toString());
    }

    @Test
    public void systemPathGatesDescriptionAndUninstall() throws Exception {
        // A second open replaces details, so after it the text helper reads the SYSTEM screen, not
        // the BLOATWARE one.
        open(BLOATWARE);
        assertEquals("Flipboard APP for news", text(R.id.textView_more_details).getText().toString());
        assertEquals(color(R.color.unsafe_package), text(R.id.textView_more_details).getCurrentTextColor());
        assertFalse(text(R.id.uninstallapp).isEnabled());
        open(SYSTEM);
        assertEquals(View.GONE, text(R.id.textView_more_details).getVisibility());
    }

    @Test
    public void disableEnableTogglesThePackageOnTheHost() throws Exception {
        open(USER);
        // The application object is expected to be a SuperLockState. Its count must rise by one on
        // a disable and come back to the starting value on the following enable.
        SuperLockState state = (SuperLockState) details.getApplication();
        int before = state.count;
        text(R.id.enabledisablepkg).performClick();
        assertFalse(Device.enabled(USER));
        assertEquals(before + 1, state.count);
        assertEquals(color(R.color.disabled_package_color), text(R.id.app_packagename_dt).getCurrentTextColor());
        assertEquals(details.getString(R.string.package_details_enable), text(R.id.enabledisablepkg).getText().toString());
        text(R.id.enabledisablepkg).performClick();
        assertTrue(Device.enabled(USER));
        assertEquals(before, state.count);
    }

    @Test
    public void clearDataEmptiesTheDataFolder() throws Exception {
        // The file is written before the screen opens, so its bytes already count toward the data
        // size that the screen shows.
        File data = new File(Device.packageManager().getApplicationInfo(USER, 0).dataDir, "prefs.xml");
        try (FileOutputStream out = new FileOutputStream(data)) {
            out.write(new byte[4096]);
        }
        open(USER);
        // The handler gets a null view, so this call only works while onClickClearData does not
        // use its argument.
        details.onClickClearData(null);
        assertFalse(data.exists());
        assertEquals(details.getString(R.string.success_notify), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void uninstallRemovesThePackageFromTheHost() throws Exception {
        open(USER);
        text(R.id.uninstallapp).performClick();
        // Robolectric's package manager only queues a deletePackage request. Running the pending
        // callbacks carries out the uninstall, and after that the package drops out of
        // getInstalledApplications.
        shadowOf(Device.packageManager()).doPendingUninstallCallbacks();
        assertTrue(Device.packageManager().getInstalledApplications(0).stream()
                .noneMatch(app -> USER.equals(app.packageName)));
        assertTrue(details.isFinishing());
    }

    @Test
    public void searchTheWebStartsAWebSearch() throws Exception {
        open(USER);
        details.onClickGoogleIt(null);
        Intent search = shadowOf(details).getNextStartedActivity();
        assertEquals(Intent.ACTION_WEB_SEARCH, search.getAction());
        // Notes is the label the USER package is expected to carry. The query is built as "What is
        // " + label + package name + " Android".
        assertEquals("What is Notes " + USER + " Android", search.getStringExtra(SearchManager.QUERY));
    }

    @Test
    public void reportReachesTheReportServer() throws Exception {
        URI url = URI.create(RuntimeEnvironment.getApplication().getString(R.string.report_url));
        BlockingQueue<String> reports = new ArrayBlockingQueue<String>(1);
        // The server binds to the host and port written in report_url. If the URL gives no port,
        // getPort returns -1 and InetSocketAddress throws IllegalArgumentException.
        HttpServer server = HttpServer.create(new InetSocketAddress(url.getHost(), url.getPort()), 0);
        server.createContext(url.getPath(), exchange -> {
            // The whole form body is URL-decoded. This keeps the & and = separators and turns the
            // encoded spaces in the tag back into spaces before the string comparison.
            reports.add(URLDecoder.decode(new String(exchange.getRequestBody().readAllBytes(),
                    StandardCharsets.UTF_8), StandardCharsets.UTF_8));
            // A length of -1 sends a 200 with no response body.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        try {
            // A fixed serial makes the serial field of the report predictable.
            ShadowBuild.setSerial("R58M12345");
            open(BLOATWARE);
            details.onClickReportBloatware(null);
            assertEquals(details.getString(R.string.package_details_thanks_for_reporting),
                    ShadowToast.getTextOfLatestToast());
            // The server handles requests on its own thread, so the body may arrive after the
            // toast check. poll therefore waits up to ten seconds instead of reading at once.
            assertEquals("package=" + BLOATWARE + "&serial=R58M12345&tag=PDPRO - true",
                    reports.poll(10, TimeUnit.SECONDS));
        } finally {
            server.stop(0);
        }
        // The first poll took the one expected report. An empty queue here shows no second report
        // was sent.
        assertNull(reports.poll());
    }
}
