/*
 * Shows details for one package passed in extras and offers actions on it. onCreate reads the
 * package name, display name, source directory and icon bytes. updateViews then queries the
 * SuperLockState application object for the enabled and running state and the code, RAM and data
 * sizes, and fills the screen. Each button handler calls one SuperLockState operation (clear data,
 * enable or disable, report, uninstall) or starts a web search. The clear-data and enable/disable
 * handlers refresh the screen through updateViews. Whether the package counts as system depends
 * only on its source directory containing /system/.
 */
package com.welvirio.pakagedisablefree;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.welvirio.pakagedisablefree.filter.DisableablePackages;
import com.welvirio.pakagedisablefree.filter.PackageDescriptions;
import com.welvirio.pakagedisablefree.config.SuperLockState;

public class PackageDetailsActivity extends Activity {

    private String packageName = "";
    private String appName = "";
    private String sourceDir = "";
    private Bitmap appIcon;
    private Context context;
    private SuperLockState appState;
    /**
     * Set from DisableablePackages in updateViews and sent as part of the bloatware report tag.
     */
    private boolean isSafe = false;

    private void updateViews() {
        TextView appNameTV = (TextView) findViewById(R.id.app_name_dt);
        appNameTV.setText(appName);
        isSafe = DisableablePackages.isDisableablePackage(packageName);

        TextView pm_packagename = (TextView) findViewById(R.id.app_packagename_dt);
        pm_packagename.setText(packageName);
        // The package name colour shows the current state: the normal colour when enabled, the
        // disabled colour otherwise.
        if (appState.isPackageEnabled(packageName)) {
            pm_packagename.setTextColor(getResources().getColor(
                    R.color.normal_package_color));

        } else {
            pm_packagename.setTextColor(getResources().getColor(
                    R.color.disabled_package_color));
        }

        ImageView imgview = (ImageView) findViewById(R.id.app_icon_dt);
        imgview.setImageBitmap(appIcon);

        TextView textpkgrunning = (TextView) findViewById(R.id.text_apprunning);
        if (appState.isPackageRunning(packageName)) {
            textpkgrunning
                    .setText(R.string.package_details_yes);
        } else {
            textpkgrunning
                    .setText(R.string.package_details_no);
        }

        TextView textpkgcode = (TextView) findViewById(R.id.text_appcosesize);
        // Sizes are bytes divided by 1024*1024 and printed with two decimals in the default
        // locale, so 5242880 bytes shows 5.00 MB.
        textpkgcode.setText(String.format("%.2f", ((double)appState.getCodeSize(packageName))/(1024*1024)) + " MB");

        TextView textpkgpath = (TextView) findViewById(R.id.text_packagepath);
        textpkgpath.setText(sourceDir);

        TextView textpkgram = (TextView) findViewById(R.id.text_ramusage);
        textpkgram.setText(String.format("%.2f", ((double)appState.getMemoryUsage(packageName))/(1024*1024)) + " MB");

        TextView textpkgdata = (TextView) findViewById(R.id.text_datasize);
        textpkgdata.setText(String.format("%.2f", ((double)appState.getDataSize(packageName))/(1024*1024)) + " MB");

        // A source directory such as /system/app/X.apk counts as system, and one under /data/app/
        // does not.
        boolean isSystem = true;
        if(!sourceDir.contains("/system/"))
            isSystem = false;
            
        TextView moreDetailsView = (TextView) findViewById(R.id.textView_more_details);
        // Non-system packages get a fixed safe message. System packages show a known description
        // in the unsafe colour, or the view is hidden when no description exists.
        if(!isSystem) {
            moreDetailsView.setText("More info: This package is safe to disable");
            moreDetailsView.setTextColor(getResources().getColor(
                    R.color.safe_package));
        }
        else {
            String desc = PackageDescriptions.getDescription(packageName);
            if(desc!=null) {
                moreDetailsView.setVisibility(View.VISIBLE);
                moreDetailsView.setText(desc);
                moreDetailsView.setTextColor(getResources().getColor(
                        R.color.unsafe_package));
            } else {
                moreDetailsView.setVisibility(View.GONE);
            }
        }
        
        final TextView enableDisableText = (TextView) findViewById(R.id.enabledisablepkg);
        final TextView uninstallText = (TextView) findViewById(R.id.uninstallapp);
        // Uninstall is offered only for non-system packages.
        if(!isSystem)
            uninstallText.setEnabled(true);
        else 
            uninstallText.setEnabled(false);
        // The toggle label names the action a tap will take, so an enabled package shows the
        // disable text.
        if (appState.isPackageEnabled(packageName)) {
            enableDisableText.setText(R.string.package_details_disable);
            enableDisableText.setTextColor(getResources().getColor(
                    R.color.white));
        } else {
            enableDisableText.setText(R.string.package_details_enable);
            enableDisableText.setTextColor(getResources().getColor(
                    R.color.grey));
        }

    }
    
    public void onClickClearData(View view) {
        // Refreshing afterwards lets the data size line show the value after wiping.
        appState.wipePackageData(packageName);
        updateViews();
        Toast.makeText(this,
                getResources().getString(R.string.success_notify),
                Toast.LENGTH_LONG).show();
    }
    
    /**
     * Tapping flips the state: an enabled package is disabled and a disabled one is enabled.
     */
    public void onClickDisablePackage(View view) {
        if (appState.isPackageEnabled(packageName)) {
            if(appState.disablePackage(packageName)) {
                // The shared count on the application object goes up on each successful disable
                // and down on each successful enable. Failed calls leave it unchanged.
                appState.count++;
                Toast.makeText(
                    context,
                    getString(R.string.package_details_package_disabled)
                            + packageName, Toast.LENGTH_SHORT).show();
            }
            else {
                Toast.makeText(
                        context,
                        R.string.package_details_uninstall_error, Toast.LENGTH_LONG)
                        .show();
            }
        } else {
            if(appState.enablePackage(packageName)) {
                Toast.makeText(
                    context,
                    getString(R.string.package_details_package_enabled) + packageName,
                    Toast.LENGTH_SHORT).show();
                appState.count--;
            }
            else {
                Toast.makeText(
                        context,
                        R.string.package_details_uninstall_error, Toast.LENGTH_LONG)
                        .show();
            }
        }
        // Refreshes the colours and the toggle label whether or not the change succeeded.
        updateViews();
    }
    
    public void onClickGoogleIt(View view) {
        Intent i;
        try {
            i = new Intent(Intent.ACTION_WEB_SEARCH);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
            // With appName Notes and packageName a.b.notes, the query reads What is Notes
            // a.b.notes Android. A failure to start the search is only logged.
            i.putExtra(SearchManager.QUERY, "What is "+appName+" "+packageName+" Android");
            startActivity(i);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    public void onClickReportBloatware(View view) {
        try {
            // The tag records isSafe, for example PDPRO - true for a package that
            // DisableablePackages lists. Exceptions are logged and no thanks toast is shown.
            appState.sendReport(packageName,
                    appState.getSerialNumber(), "PDPRO - "+isSafe);
            Toast.makeText(context,
                    R.string.package_details_thanks_for_reporting,
                    Toast.LENGTH_LONG).show();
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }
    
    public void onClickUninstall(View view) {
        // finish is called before the toast, which is still shown through the stored context.
        if (appState.uninstallPackage(packageName, false)) {
            finish();
            Toast.makeText(context,
                  R.string.success_notify,
                    Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(context,
                   R.string.package_details_uninstall_error,
                    Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_package_details);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            packageName = extras.getString("packagename");
            appName = extras.getString("name");
            sourceDir = extras.getString("sourcedir");
            byte[] iconbyte = extras.getByteArray("app_icon");
            // The icon arrives as encoded bytes and is decoded here into the Bitmap shown by
            // updateViews.
            appIcon = BitmapFactory.decodeByteArray(iconbyte, 0,
                    iconbyte.length);
        }
        context = this;
        // appState must be set before updateViews, which queries it for most lines of the screen.
        appState = (SuperLockState) getApplicationContext();
        updateViews();   
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The settings item is consumed with no action.
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
