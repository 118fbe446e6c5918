/*
 * Lets the user browse the file system, starting at /sdcard/, and return a folder or an XML file
 * to the calling activity. loadDirectory lists one directory into a ListView: a parent entry
 * first, then subdirectories, then XML files, with each group sorted on its own. Tapping a
 * directory or the parent entry reloads the list and updates currentDir. Tapping a file, or
 * calling onSelectFolder, finishes with RESULT_OK and the extras GetPath and GetFileName.
 */
package com.welvirio.pakagedisablefree;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.welvirio.pakagedisablefree.adapter.InfoListAdapter;
import com.welvirio.pakagedisablefree.filter.PackageInfo2;
import com.welvirio.pakagedisablefree.util.ActivityGuard;

import java.io.File;
import java.sql.Date;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FileExplorerActivity extends Activity {

    /**
     * Directory whose contents are shown. Every returned GetPath comes from it, and each tap on a
     * directory entry replaces it.
     */
    private File currentDir;
    private ListView fileListView;
    /**
     * Rebuilt on every loadDirectory call, and the click listener reads items from whichever
     * adapter is current.
     */
    private InfoListAdapter chooserAdapter;
    private TextView selectFolderView;

    /**
     * True only when the text after the last dot equals xml in any case. A dot at index 0 does not
     * count, so list.XML matches but .xml and a name with no dot do not.
     */
    public boolean isXmlFile(String name) {
            boolean result = false;
            if(name==null || name.length()==0) return result;
            int pos = name.lastIndexOf('.');
            if(pos>0) {
                String ext = name.substring(pos+1);
                if(ext.equalsIgnoreCase("xml"))
                    result = true;
            }
            return result;
    }

    private void loadDirectory(File dir) {
        File[] dirs = dir.listFiles();
        this.setTitle("Current Dir: " + dir.getName());
        List<PackageInfo2> dirinfos = new ArrayList<PackageInfo2>();
        List<PackageInfo2> fileinfos= new ArrayList<PackageInfo2>();
        try {
            for (File file : dirs) {
                Date lastModifiedDate = new Date(file.lastModified());
                DateFormat formater = DateFormat.getDateTimeInstance();
                String date_modify = formater.format(lastModifiedDate);
                // Files that are not XML fall into the else branch, where listFiles returns null
                // for them, so they are left out.
                if (!file.isDirectory() && isXmlFile(file.getName())) {
                    PackageInfo2 fi = new PackageInfo2(file.getName(), file.length() + " Byte", date_modify, file.getAbsolutePath(), "file_icon");
                    fileinfos.add(fi);
                }
                else {
                    // Only entries that can be listed are shown as directories
                    File[] list = file.listFiles();
                    if (list != null) {
                            int size = list.length;
                            String numItems = String.valueOf(size);
                        // The label pairs the child count with a word, so a folder with 3 entries
                        // reads 3 items.
                        if (size == 0) numItems += " item";
                            else numItems += " items";
                            PackageInfo2 fi = new PackageInfo2(file.getName(), numItems, date_modify, file.getAbsolutePath(), "directory_icon");
                            dirinfos.add(fi);
                    }
                }
            }
        } 
        
        catch (Exception e1) {
            // An exception here is logged, and the entries gathered so far are still shown.
            e1.printStackTrace();
        }
        Collections.sort(dirinfos);
        Collections.sort(fileinfos);
        dirinfos.addAll(fileinfos);
        // At a directory named sdcard, in any case, no parent entry is added. Otherwise a .. entry
        // pointing at dir.getParent() goes first. Starting at /sdcard/ gives getName() sdcard, so
        // the first screen has no way up.
        if (!dir.getName().equalsIgnoreCase("sdcard"))
            dirinfos.add(0,new PackageInfo2("..", "Parent Directory", "",
                    dir.getParent(), "directory_up"));
        chooserAdapter = new InfoListAdapter(this,
                R.layout.chooser_info_row, dirinfos);
        fileListView.setAdapter(chooserAdapter);
        fileListView
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                            int position, long id) {
                        PackageInfo2 currentfi = chooserAdapter.getItemAt(position);
                        String image = currentfi.getImage();
                        // The image tag decides the action: both directory tags navigate, and any
                        // other tag returns the entry as the chosen file.
                        if (image.equalsIgnoreCase("directory_icon")
                                || image.equalsIgnoreCase("directory_up")) {
                            currentDir = new File(currentfi.getPath());
                            loadDirectory(currentDir);
                        } else {
                            onFileClick(currentfi);
                        }
                    }
                });
    }

    /**
     * Returns the current folder together with the default export file name from resources.
     */
    public void onSelectFolder(View view) {
        Intent retIntent = new Intent();
        retIntent.putExtra("GetPath", currentDir.toString());
        retIntent.putExtra("GetFileName", this.getResources().getString(
                R.string.default_export_file));
        setResult(RESULT_OK, retIntent);
        finish();
    }

    private void onFileClick(PackageInfo2 fi) {
        Intent retIntent = new Intent();
        // The caller builds the full path by joining GetPath and GetFileName with a slash.
        retIntent.putExtra("GetPath", currentDir.toString());
        retIntent.putExtra("GetFileName", fi.getName());
        setResult(RESULT_OK, retIntent);
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fileexplorer);


        ActivityGuard.check(this);

        fileListView = (ListView) this.findViewById(R.id.file_folder_lv);
        selectFolderView = (TextView) this
                .findViewById(R.id.select_folder_tv);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            int mode = extras.getInt("import_export");
            // ImportExportActivity passes 2 for import, so the folder button is hidden and a file
            // must be picked.
            if (mode == 2) {
                selectFolderView.setVisibility(View.GONE);
                }

        }
        else {
            // Without extras the activity is finished, though the code below still runs and loads
            // /sdcard/.
            finish();
        }

        currentDir = new File("/sdcard/");
        loadDirectory(currentDir);
    }
}
