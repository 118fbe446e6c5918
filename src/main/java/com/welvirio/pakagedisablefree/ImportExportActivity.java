/*
 * Exports package names to an XML file or imports them from one, depending on the importexport
 * extra, which is tested for import or export. The path sits in an EditText. It is prefilled from
 * the path key in the default SharedPreferences and saved back on each run. It can also be picked
 * through FileExplorerActivity, which opens after an interstitial ad when one is loaded. XML is
 * mapped to PackageNameList with the Simple XML Persister, and package states are read and changed
 * on the SuperLockState application object. A successful run sets RESULT_OK with the package count
 * and path, then finishes.
 */
package com.welvirio.pakagedisablefree;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.welvirio.pakagedisablefree.filter.PackageNameList;
import com.welvirio.pakagedisablefree.config.SuperLockState;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.simpleframework.xml.core.Persister;

public class ImportExportActivity extends Activity {
    /**
     * The application object, cast in onCreate. Export and import both depend on it.
     */
    private SuperLockState appState;
    /**
     * Text of the importexport extra. Views and actions test it with contains, not equality.
     */
    private String mode;
    private String fileName;
    private EditText pathEdit;
    private InterstitialAd interstitialAd; 
    
    private void loadAd() {
        if (!interstitialAd.isLoaded()) {
            AdRequest adRequest = new AdRequest.Builder().addTestDevice("TEST_DEVICE_ID_1").addTestDevice("TEST_DEVICE_ID_2")
                    .build();
            interstitialAd.loadAd(adRequest);

        }
    }
    /**
     * With no disabled packages, or when the file cannot be written, this throws IOException
     * without setting a result or finishing.
     */
    private void exportPackages(String path) throws IOException {
        PackageNameList packageList = new PackageNameList();
        String[] disabledPackages = appState.listPackageStates(false);
        if (disabledPackages == null || disabledPackages.length < 1)
            throw new IOException("No disabled packages to export");
        // The names are copied into an ArrayList for the list object. For example, three names
        // give totalpackage 3 in the result.
        packageList.setNames(new ArrayList<String>(Arrays.asList(disabledPackages)));
        File f1 = new File(path);

        // An existing file is deleted first, so the written XML fully replaces it.
        if (f1.exists()) {
            f1.delete();
            f1 = new File(path);
        }
        Persister xmlPersister = new Persister();
        try {
            // Result extras carry the package count and the path. Write errors reach the caller as
            // IOException.
            xmlPersister.write(packageList, f1);
            Intent intent = new Intent();
            intent.putExtra("totalpackage", disabledPackages.length);
            intent.putExtra("path", path);
            setResult(Activity.RESULT_OK, intent);
            finish();
        } catch (Exception e) {
            e.printStackTrace();
            throw new IOException(e);
        }
    }

    /**
     * Reads a PackageNameList and disables every name in it. A missing or unreadable file throws
     * IOException.
     */
    private void importPackages(String path) throws IOException {
        File f = new File(path);
        if (f.exists()) {
            Persister xmlPersister = new Persister();
            try {
                // Any parse or state-change failure is wrapped in IOException, so the caller shows
                // one error toast.
                PackageNameList listObj = xmlPersister.read(PackageNameList.class, f);
                List<String> disabledPackages = listObj.getNames();
                String[] array = disabledPackages.toArray(new String[disabledPackages
                        .size()]);
                appState.setPackageStates(array, false);
                Intent intent = new Intent();
                intent.putExtra("totalpackage", array.length);
                intent.putExtra("path", path);
                setResult(Activity.RESULT_OK, intent);
                finish();
            } catch (Exception e) {
                e.printStackTrace();
                throw new IOException(e);
            }
        } else {
            throw new FileNotFoundException(path);
        }
    }

    private void setupViews() {
        pathEdit = (EditText) this.findViewById(R.id.editText);
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // With nothing saved, the field shows /sdcard/ followed by the default export file name
        // resource.
        String path = sharedPreferences.getString("path", "/sdcard/"+getResources().getString(R.string.default_export_file));
        pathEdit.setText(path);
        Button ioButton = (Button) this.findViewById(R.id.button_export_import);
        TextView bannerText = (TextView) this.findViewById(R.id.textview_heading);
        TextView captionText = (TextView) this.findViewById(R.id.import_export_intro);
        // A mode containing neither word leaves the layout's default texts.
        if (mode.contains("import")) {
            ioButton.setText(R.string.file_import);
            bannerText.setText(R.string.file_import_from);
            captionText.setText(R.string.import_xml_file_intro);
        } else if (mode.contains("export")) {
            ioButton.setText(R.string.file_export);
            bannerText.setText(R.string.file_export_to);
            captionText.setText(R.string.export_xml_file_intro);
        }
    }

        
    public void getfile(View view) {
        // When an ad is shown, the explorer opens only after the ad closes, from the listener set
        // in onCreate.
        if (interstitialAd.isLoaded()) {
            interstitialAd.show();
        } else {
            openFileExplorer();
        }       
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 is the file explorer. Its parts are joined with a slash, so
        // /sdcard/Download and list.xml give /sdcard/Download/list.xml. Cancelling leaves the
        // field unchanged.
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                fileName = data.getStringExtra("GetFileName");
                String newPath = data.getStringExtra("GetPath");
                pathEdit.setText(newPath + "/" + fileName);
            }
        }
    }

    /**
     * Handles both directions. Export is tried first and returns on success or error, and import
     * runs only when mode contains import.
     */
    public void onClickExport(View view) {
        String path = pathEdit.getText().toString();
        // An empty field does nothing and is not saved.
        if (path == null || path.isEmpty()) {
            return;
        }
        else {
        SharedPreferences sharedPreferences = PreferenceManager
                .getDefaultSharedPreferences(this);
        SharedPreferences.Editor editPrefs = sharedPreferences.edit();
        editPrefs.putString("path", path);
        // commit writes synchronously, so the path is stored before the file work starts, even if
        // that work then fails.
        editPrefs.commit();
          try {
            if (mode.contains("export")) {
                    exportPackages(path);
                    Toast.makeText(this, R.string.export_success_notify,
                            Toast.LENGTH_LONG).show();
                    finish();
                    return;
            }
        } catch(IOException e) {
            e.printStackTrace();
            Toast.makeText(this, R.string.export_error_notify,
                    Toast.LENGTH_LONG).show();
            return;
            }
            if (mode.contains("import")) {
               try {
                    importPackages(path);
                    Toast.makeText(this, R.string.import_success_notify,
                            Toast.LENGTH_LONG).show();
                    finish();
                } catch (IOException e) {
                    e.printStackTrace();
                    Toast.makeText(this, R.string.import_error_notify,
                            Toast.LENGTH_LONG).show();
                }
            }
        }
    }
   
    public void openFileExplorer() {
        Intent mStartActivity = new Intent(ImportExportActivity.this,
                FileExplorerActivity.class);
        // A mode containing export sends 1, and any other mode sends 2, which makes the explorer
        // hide its folder button.
        if (mode.contains("export")) {
            mStartActivity.putExtra("import_export", 1);
        } else {
            mStartActivity.putExtra("import_export", 2);
        }
        startActivityForResult(mStartActivity, 1);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_import_export);
        
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getResources().getString(
                R.string.interstitial_ad_unit_id));

        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                loadAd();
               openFileExplorer();
            }
        });

        loadAd();
        // The Application object is cast to SuperLockState, and a different Application class
        // would make this cast throw ClassCastException.
        appState = (SuperLockState) getApplicationContext();

        Bundle extras = this.getIntent().getExtras();
        if (extras != null) {
            mode = extras.getString("importexport");
        }
        
        // setupViews runs after mode is read, since it branches on it.
        setupViews(); 
    }
}
