/*
 * Drives the import/export screen from MainActivity's menu against Device's four fake packages.
 * Export writes the disabled package names as an XML PackageNameList, and import disables each
 * listed name. Each result intent is handed back to main to check the message it shows. Failed
 * writes and unreadable files must leave the screen open. The explorer test checks the order of
 * rows, moving between folders and what is returned for each mode.
 */
package com.welvirio.pakagedisablefree;

import static com.welvirio.pakagedisablefree.Device.BLOATWARE;
import static com.welvirio.pakagedisablefree.Device.SYSTEM;
import static com.welvirio.pakagedisablefree.Device.USER;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.welvirio.pakagedisablefree.filter.PackageInfo2;
import com.welvirio.pakagedisablefree.filter.PackageNameList;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.simpleframework.xml.core.Persister;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class ImportExportTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private MainActivity main;
    /**
     * browsed is the folder the explorer test makes under /sdcard; madeSdcard records whether the
     * test created /sdcard itself, so cleanup removes only what the test made.
     */
    private File browsed;
    private boolean madeSdcard;
    private Intent browseRequest;

    @Before
    public void setUp() throws Exception {
        Device.installFour();
        main = Device.openMain();
    }

    @After
    public void removeBrowsedFolder() {
        if (browsed != null) {
            for (File child : browsed.listFiles()) {
                child.delete();
            }
            browsed.delete();
            if (madeSdcard) {
                browsed.getParentFile().delete();
            }
        }
    }

    /** Opens the import/export screen from the main menu; returns the request it came with. */
    private Intent openFromMenu(int menuItem, ImportExportActivity[] screen) {
        shadowOf(main).clickMenuItem(menuItem);
        Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
        screen[0] = Robolectric.buildActivity(ImportExportActivity.class, request).setup().get();
        return request;
    }

    /**
     * Types the path and presses the single button, which exports or imports depending on which
     * menu item opened the screen.
     */
    private void run(ImportExportActivity screen, String path) {
        ((EditText) screen.findViewById(R.id.editText)).setText(path);
        screen.findViewById(R.id.button_export_import).performClick();
    }

    private String dialogText() {
        // The message dialogs checked here put their text in TextView_error_msg; this reads the
        // latest dialog, so call it right after the step that shows one.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.TextView_error_msg)).getText().toString();
    }

    @Test
    public void exportWritesTheDisabledPackagesAndMainShowsTheMessage() throws Exception {
        Device.disable(USER);
        Device.disable(SYSTEM);
        ImportExportActivity[] screen = new ImportExportActivity[1];
        Intent request = openFromMenu(R.id.menu_export_xml, screen);
        String path = new File(temp.getRoot(), "list.xml").getPath();
        run(screen[0], path);

        PackageNameList written = new Persister().read(PackageNameList.class, new File(path));
        // Only the two disabled packages are written; they are compared as sets because the order
        // in the file is not checked.
        assertEquals(Set.of(USER, SYSTEM), new HashSet<String>(written.getNames()));
        assertEquals(path, PreferenceManager.getDefaultSharedPreferences(main).getString("path", null));
        Intent result = shadowOf(screen[0]).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(screen[0]).getResultCode());
        assertEquals(2, result.getIntExtra("totalpackage", 0));

        shadowOf(main).receiveResult(request, Activity.RESULT_OK, result);
        assertEquals(" Exported - 2 packages  to :- " + path, dialogText());
    }

    @Test
    public void importDisablesEveryNameAndMainReloads() throws Exception {
        File list = temp.newFile("import.xml");
        try (FileWriter out = new FileWriter(list)) {
            // Hand-written XML in the shape Persister reads as a PackageNameList: names holds one
            // string element per package, here USER and BLOATWARE but not SYSTEM.
            out.write("<packageNameList><names><string>" + USER + "</string><string>" + BLOATWARE
                    + "</string></names></packageNameList>");
        }
        ImportExportActivity[] screen = new ImportExportActivity[1];
        Intent request = openFromMenu(R.id.menu_import_xml, screen);
        run(screen[0], list.getPath());
        assertFalse(Device.enabled(USER));
        assertFalse(Device.enabled(BLOATWARE));
        assertTrue(Device.enabled(SYSTEM));

        shadowOf(main).receiveResult(request, Activity.RESULT_OK, shadowOf(screen[0]).getResultIntent());
        // The message appears only after main has done its reload work, so waitFor idles the
        // looper until the dialog with the message view is there.
        Device.waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.TextView_error_msg) != null);
        // With two names disabled, the message is the disabled string, then 2, then the packages
        // string.
        assertEquals(main.getString(R.string.disabled) + 2 + main.getString(R.string.packages), dialogText());
    }

    @Test
    public void missingFileOrEmptyPathChangesNothing() {
        ImportExportActivity[] screen = new ImportExportActivity[1];
        openFromMenu(R.id.menu_import_xml, screen);
        // An empty path leaves the screen open. A path to a file that does not exist ends the
        // screen with RESULT_CANCELED. In neither case is any package disabled.
        run(screen[0], "");
        assertFalse(screen[0].isFinishing());
        run(screen[0], new File(temp.getRoot(), "missing.xml").getPath());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen[0]).getResultCode());
        assertTrue(Device.enabled(USER) && Device.enabled(SYSTEM) && Device.enabled(BLOATWARE));
    }

    @Test
    public void failedWriteOrReadShowsTheErrorAndStaysOpen() throws Exception {
        Device.disable(USER);
        ImportExportActivity[] screen = new ImportExportActivity[1];
        openFromMenu(R.id.menu_export_xml, screen);
        // The parent folder does not exist, so the write fails; the screen shows
        // export_error_notify as a toast and stays open for another path.
        run(screen[0], new File(temp.getRoot(), "no-such-folder/list.xml").getPath());
        assertEquals(main.getString(R.string.export_error_notify), ShadowToast.getTextOfLatestToast());
        assertFalse(screen[0].isFinishing());

        File notAList = temp.newFile("notes.xml");
        try (FileWriter out = new FileWriter(notAList)) {
            out.write("not a package list");
        }
        openFromMenu(R.id.menu_import_xml, screen);
        run(screen[0], notAList.getPath());
        assertEquals(main.getString(R.string.import_error_notify), ShadowToast.getTextOfLatestToast());
        assertFalse(screen[0].isFinishing());
    }

    private List<String> rows(FileExplorerActivity explorer) {
        ListView list = explorer.findViewById(R.id.file_folder_lv);
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each explorer row is a PackageInfo2 whose name is what the row shows, ".." included
            // for the parent folder.
            names.add(((PackageInfo2) list.getAdapter().getItem(i)).getName());
        }
        return names;
    }

    private void clickRow(FileExplorerActivity explorer, String name) {
        ListView list = explorer.findViewById(R.id.file_folder_lv);
        shadowOf(list).performItemClick(rows(explorer).indexOf(name));
    }

    /** From the import/export screen's browse control, through the ad, to the explorer. */
    private FileExplorerActivity browse(ImportExportActivity screen) {
        // getfile is the browse control's click handler. Its request is kept in browseRequest so
        // the explorer's result can be delivered back with receiveResult.
        screen.getfile(null);
        browseRequest = shadowOf(screen).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(FileExplorerActivity.class, browseRequest).setup().get();
    }

    @Test
    public void explorerListsFoldersThenXmlFilesAndReturnsTheChoice() throws Exception {
        // The explorer opens at /sdcard, so the test folder goes there; the nanoTime suffix keeps
        // runs from reusing one name.
        File sdcard = new File("/sdcard");
        madeSdcard = !sdcard.exists();
        browsed = new File(sdcard, "explorer-test-" + System.nanoTime());
        assertTrue(browsed.mkdirs());
        for (String folder : new String[] {"b", "A"}) {
            new File(browsed, folder).mkdir();
        }
        for (String file : new String[] {"z.xml", "a.XML", ".xml", "notes.txt"}) {
            new File(browsed, file).createNewFile();
        }
        ImportExportActivity[] screen = new ImportExportActivity[1];
        openFromMenu(R.id.menu_export_xml, screen);
        FileExplorerActivity explorer = browse(screen[0]);
        assertFalse(rows(explorer).contains(".."));
        clickRow(explorer, browsed.getName());
        // Expected order: ".." first, then the folders sorted ignoring case (A before b), then
        // files ending in .xml in either case, also sorted ignoring case. The dot file .xml and
        // notes.txt are left out.
        assertEquals(List.of("..", "A", "b", "a.XML", "z.xml"), rows(explorer));
        clickRow(explorer, "..");
        assertTrue(rows(explorer).contains(browsed.getName()));
        clickRow(explorer, browsed.getName());
        // In export mode the select-folder control returns the current folder as GetPath and the
        // default_export_file name as GetFileName.
        explorer.findViewById(R.id.select_folder_tv).performClick();
        Intent folder = shadowOf(explorer).getResultIntent();
        assertEquals(browsed.getPath(), folder.getStringExtra("GetPath"));
        assertEquals(explorer.getString(R.string.default_export_file), folder.getStringExtra("GetFileName"));

        openFromMenu(R.id.menu_import_xml, screen);
        explorer = browse(screen[0]);
        // In import mode the folder control is hidden, so a file has to be picked.
        assertEquals(View.GONE, explorer.findViewById(R.id.select_folder_tv).getVisibility());
        clickRow(explorer, browsed.getName());
        clickRow(explorer, "z.xml");
        shadowOf(screen[0]).receiveResult(browseRequest, Activity.RESULT_OK, shadowOf(explorer).getResultIntent());
        // The returned folder and file name are joined with "/" in the screen's path box.
        assertEquals(browsed.getPath() + "/z.xml",
                ((EditText) screen[0].findViewById(R.id.editText)).getText().toString());
    }
}
