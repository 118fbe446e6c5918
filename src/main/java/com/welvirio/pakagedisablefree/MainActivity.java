/*
 * Lists the device's installed applications and lets the user narrow the list to all,
 * user-installed, system or bloatware packages, search it, open one package's details and
 * re-enable disabled packages in bulk. onCreate binds the views, prepares an interstitial ad and
 * starts LoadPackagesTask, which builds displayedApps, allPackages and packageAdapter off the UI
 * thread and attaches the adapter when done. The category methods rebuild displayedApps in place
 * and notify packageAdapter, which was given that list when it was built, while allPackages keeps
 * the last full load to filter from. Package state queries and changes go through the application
 * object cast to SuperLockState. Bulk enables run on plain worker threads and post their UI work
 * back through refreshHandler.
 */
package com.welvirio.pakagedisablefree;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.welvirio.pakagedisablefree.adapter.PackageListAdapter;
import com.welvirio.pakagedisablefree.config.SuperLockState;
import com.welvirio.pakagedisablefree.filter.DisableablePackages;
import com.welvirio.pakagedisablefree.filter.KnoxPackages;
import com.welvirio.pakagedisablefree.util.ActivityGuard;
import com.welvirio.pakagedisablefree.util.AppInitializer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Serves as the single click listener for every category button and submenu action bound in
 * bindViews; onClick dispatches on the view id.
 */
public class MainActivity extends ListActivity implements View.OnClickListener {

	/**
	 * Set in onCreate before LoadPackagesTask starts, because the background load and the label
	 * sort in filterPackages both read it.
	 */
	private PackageManager packageManager = null;
	/**
	 * Rows offered to the list: replaced on each load, then cleared and refilled by the show*
	 * methods. onListItemClick reads it by click position.
	 */
	private List<ApplicationInfo> displayedApps = null;
	/**
	 * Separate copy of the last full load, so category filters start from every loaded package
	 * even after displayedApps has been narrowed and cleared.
	 */
	private List<ApplicationInfo> allPackages;
	/**
	 * Stays null until the first LoadPackagesTask has built it, which is why the search listener,
	 * the filters and refreshAdapter all check for null.
	 */
	private PackageListAdapter packageAdapter = null;
	private final String externalStoragePath = Environment
			.getExternalStorageDirectory().getPath(); // sdcard
	private TextView spareTextA = null;
	private TextView spareTextC = null;

	private TextView spareTextB = null;

	/**
	 * Written on each list click and read by openPackageDetails, which may run later, once the
	 * interstitial ad is closed.
	 */
	private ApplicationInfo selectedApp;
	/**
	 * Holds this activity, so runnables posted from worker threads have a context for their
	 * dialogs.
	 */
	private Context context;
	private static int launchCount = 0;
	private InterstitialAd interstitialAd;
	private EditText searchInput;
	/**
	 * The application object seen as SuperLockState; it answers whether a package is enabled,
	 * lists and changes package states, and reports RAM figures.
	 */
	private SuperLockState appState;
	/**
	 * Looked up at the end of onCreate, which runs before onResume, so it is set before onResume
	 * calls updateMemoryText.
	 */
	private TextView memoryTotalTv = null;

	private TextView bloatwareAppDisableTv;

	private TextView menuAllButton;
	private TextView menuInstalledButton;
	private TextView menuBloatwareButton;
	private TextView allAppEnableTv;
	private TextView menuSystemButton;
	private LinearLayout allAppSubmenu;
	private LinearLayout installedAppSubmenu;
	private LinearLayout bloatwareAppSubmenu;
	private LinearLayout systemAppSubmenu;
	private TextView allAppDisabledListTv;
	private TextView bloatwareAppDisabledListTv;
	private TextView bloatwareAppEnableTv;
	private TextView installedAppEnableTv;
	private TextView installedAppDisabledListTv;
	private TextView systemAppDisabledListTv;
	private TextView systemAppEnableTv;
	/**
	 * Requests a new ad only when none is loaded, so the calls from onCreate and onAdClosed do not
	 * start a second load over a ready ad. The addTestDevice entries mark devices that should get
	 * test ads from the ads library.
	 */
	private void loadAd() {
		if (!interstitialAd.isLoaded()) {
			AdRequest adRequest = new AdRequest.Builder()
					.addTestDevice("3D81C12552B80067")
					.addTestDevice("3C96C6EBB2F02D2B").build();
			interstitialAd.loadAd(adRequest);
		}
	}

	/**
	 * Loads the package list in three steps: onPreExecute shows a progress dialog on the UI
	 * thread, doInBackground queries and filters packages, and onPostExecute attaches the new
	 * adapter and dismisses the dialog. Each reload creates a new task, since one AsyncTask
	 * instance can be executed only once.
	 */
	private class LoadPackagesTask extends AsyncTask<Void, Void, Void> {
		/**
		 * Created lazily by showProgress, so each task instance owns at most one dialog.
		 */
		private ProgressDialog progressDialog = null;

		@Override
		protected Void doInBackground(Void... params) {
			loadPackages(params);

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			updateAdapter(result);
		}

		@Override
		protected void onProgressUpdate(Void... values) {
			reportProgress(values);
		}

		/**
		 * Any exception from dismissing is printed and swallowed, so updateAdapter still reaches
		 * its super call.
		 */
		private void dismissProgress() {
			try {
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		private void showProgress() {
			try {
				if (progressDialog == null) {
					progressDialog = new ProgressDialog(MainActivity.this);
					progressDialog
							.setMessage(getString(R.string.all_app_loading));
					progressDialog.setIndeterminate(false);
					progressDialog.setCancelable(false);
				}
				progressDialog.show();
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		/**
		 * Runs on the background thread. It builds the adapter here but leaves setListAdapter to
		 * updateAdapter, which runs on the UI thread. refreshHandler is handed to the adapter so
		 * that it can trigger memory text refreshes.
		 */
		protected Void loadPackages(Void... params) {

			displayedApps = filterPackages(packageManager
					.getInstalledApplications(PackageManager.GET_META_DATA));
			// A separate list, so that later clear() calls on displayedApps leave the full set
			// intact for showBloatware, showInstalledPackages and showSystemPackages.
			allPackages = new ArrayList<ApplicationInfo>(displayedApps);
			packageAdapter = new PackageListAdapter(MainActivity.this,
					R.layout.package_detail_row, displayedApps,refreshHandler);
			return null;
		}

		protected void reportProgress(Void... values) {
			super.onProgressUpdate();
		}

		/**
		 * On the UI thread, replaces any earlier adapter with the one just built; if none was
		 * built, the dialog is still dismissed.
		 */
		protected void updateAdapter(Void result) {
			if (packageAdapter != null) {
				setListAdapter(packageAdapter);
			}
			dismissProgress();
			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			showProgress();
			super.onPreExecute();
		}

	}

	/**
	 * Keeps every package that KnoxPackages.isKnoxPackage does not match. A matched package is
	 * kept only while appState reports it disabled, so an enabled matched package is dropped and
	 * reappears once disabled. The result is sorted by display label, loaded through
	 * packageManager; an empty input gives an empty list.
	 */
	private List<ApplicationInfo> filterPackages(List<ApplicationInfo> packages) {
		List<ApplicationInfo> temp = new ArrayList<ApplicationInfo>();
		for (ApplicationInfo pkginfo : packages) {
			if (KnoxPackages.isKnoxPackage(pkginfo.packageName)) {
				if (!appState.isPackageEnabled(pkginfo.packageName)) {
					temp.add(pkginfo);
				}
			} else {
				temp.add(pkginfo);
			}
		}
		Collections.sort(temp, new ApplicationInfo.DisplayNameComparator(
				packageManager));
		return temp;
	}

	/**
	 * Order matters: bindViews needs the inflated layout, and appState and packageManager must be
	 * set before LoadPackagesTask starts, since its background step reads both.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_main);
		context = this;
		bindViews();

		AppInitializer.initialize(this);
		ActivityGuard.guard(this);

		interstitialAd = new InterstitialAd(this);

		interstitialAd.setAdUnitId(getResources().getString(
				R.string.interstitial_ad_unit_id));

		// When an ad is dismissed, the next ad is requested and only then does the details screen
		// open for selectedApp, so the ad sits between the list click and the details.
		interstitialAd.setAdListener(new AdListener() {
			@Override
			public void onAdClosed() {
				loadAd();
				openPackageDetails();
			}
		});

		loadAd();

		// The application class must be SuperLockState, or this cast throws ClassCastException.
		appState = (SuperLockState) getApplicationContext();

		packageManager = getPackageManager();

		new LoadPackagesTask().execute();

		searchInput = (EditText) findViewById(R.id.inputSearch);

		/**
		 * Enabling Search Filter
		 * */
		searchInput.addTextChangedListener(new TextWatcher() {

			// Until the first load has built packageAdapter, typed text only logs and filters
			// nothing.
			@Override
			public void onTextChanged(CharSequence cs, int arg1, int arg2,
					int arg3) {
				// When user changed the Text
				if (packageAdapter != null)
					packageAdapter.getFilter().filter(cs);
				else
					Log.d("filter", "no filter availible");
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {

			}

			@Override
			public void afterTextChanged(Editable arg0) {
			}
		});

		appState.setAdminRemovableFlag(true);
		// Per the worker threads' own comments, false lists disabled packages, so count starts as
		// their number, or 0 when the list is null.
		final String[] packages = appState.listPackageStates(false);
		if (packages == null) {
			appState.count = 0;
		} else
			appState.count = packages.length;


		memoryTotalTv = (TextView) findViewById(R.id.memorytotal_tv);


	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu, menu);
		return true;
	}

	@Override
	// To launch the screen with details of a package
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);

		// Position indexes displayedApps directly. If an ad is ready, it is shown and
		// openPackageDetails waits for onAdClosed; otherwise the details open at once.
		selectedApp = displayedApps.get(position);

		if (interstitialAd.isLoaded()) {
			interstitialAd.show();
		} else {
			openPackageDetails();
		}
	}

	/**
	 * Passes the label, package name, source directory and icon of selectedApp as extras. Request
	 * code 40 has no branch in onActivityResult, so the details screen's result has no effect
	 * here.
	 */
	private void openPackageDetails() {

		Intent i = new Intent(context, PackageDetailsActivity.class);
		i.putExtra("name", selectedApp.loadLabel(packageManager));
		i.putExtra("packagename", selectedApp.packageName);
		i.putExtra("sourcedir", selectedApp.sourceDir);
		// The icon is handed over as PNG bytes, so the detail screen needs no PackageManager
		// lookup of its own. The icon, adaptive ones included, is drawn onto a bitmap first.
		// PNG is lossless, so the quality value 100 has no effect.
		Drawable icon = selectedApp.loadIcon(getPackageManager());
		Bitmap bit = Bitmap.createBitmap(icon.getIntrinsicWidth(),
				icon.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
		icon.setBounds(0, 0, bit.getWidth(), bit.getHeight());
		icon.draw(new Canvas(bit));
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		bit.compress(Bitmap.CompressFormat.PNG, 100, stream);
		byte[] byteArray = stream.toByteArray();
		i.putExtra("app_icon", byteArray);

		startActivityForResult(i, 40);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;

		// Export and import use request codes 1 and 2, which onActivityResult checks.
		// menu_uninstall and menu_uninstall2 lead to the same action.
		switch (item.getItemId()) {
		case R.id.menu_help:
			Intent i = new Intent(getApplicationContext(), HelpActivity.class);
			i.putExtra("help_flag", true);
			startActivity(i);
			result = true;
			break;

		case R.id.menu_uninstall:
			uninstallApp();
			result = true;
			break;

		case R.id.menu_export_xml:
			// A failure to start the screen is only printed; the item still counts as handled.
			try {
				Intent nw = new Intent(this, ImportExportActivity.class);
				nw.putExtra("importexport", "export");
				startActivityForResult(nw, 1);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			result = true;
			break;

		case R.id.menu_import_xml:
			try {
				Intent nw = new Intent(this, ImportExportActivity.class);
				nw.putExtra("importexport", "import");
				startActivityForResult(nw, 2);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			result = true;
			break;

		case R.id.menu_uninstall2:
			uninstallApp();
			result = true;
			break;

		case R.id.menu_sharebutton:
			shareApp();
			result = true;
			break;
		case R.id.menu_about:
			showAboutDialog();
			result = true;
			break;

		default:
			result = super.onOptionsItemSelected(item);
			break;
		}

		return result;
	}

	/**
	 * The negative button opens this app's own store page via the market scheme and then closes
	 * the dialog; the positive button, labelled Cancel, only closes it.
	 */
	private void showAboutDialog() {
		LayoutInflater layoutInflater = LayoutInflater.from(MainActivity.this);
		View promptView = layoutInflater.inflate(R.layout.custom_about_dialog,
				null);

		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
				MainActivity.this);
		alertDialogBuilder.setView(promptView);

		TextView header_tv = (TextView) promptView
				.findViewById(R.id.textView_header);
		header_tv.setText(getString(R.string.about_title));
		TextView message_tv = (TextView) promptView
				.findViewById(R.id.about_content);
		message_tv.setText(getString(R.string.about_desc));

		alertDialogBuilder.setNegativeButton(
				getString(R.string.all_apps_know_more),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri
								.parse("market://details?id="
										+ getPackageName()));
						startActivity(intent);
						dialog.cancel();
					}
				});

		alertDialogBuilder.setPositiveButton("Cancel",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});

		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();

	}

	/**
	 * Enables every package appState lists as disabled, whether or not it is in the current list.
	 * Example: with 5 disabled packages, all 5 are enabled, count becomes 0 and the message
	 * reports 5. Unlike the other enable methods, it also reloads the whole list afterwards.
	 */
	private void enableAllPackages() throws IOException {
		final ProgressDialog progressDialog = new ProgressDialog(
				MainActivity.this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage(getString(R.string.all_app_progress_wait));
		progressDialog.setIndeterminate(true);
		progressDialog.setCancelable(false);
		progressDialog.show();
		// The progress dialog is shown on the UI thread and the state change runs on this worker
		// thread. Once it is done, the list reload and the result dialog are posted to
		// refreshHandler because both must run on the UI thread. With no disabled packages, or a
		// null list, the dialog is only dismissed and no message appears.
		new Thread() {
			@Override
			public void run() {

				// Get currently disabled packages
				final String[] packages = appState.listPackageStates(false);

				if (packages != null && packages.length >= 1) {
					appState.setPackageStates(packages, true);
					// Zero, because every package just reported disabled has been passed to
					// setPackageStates with true.
					appState.count = 0;
					progressDialog.dismiss();
					// Any message on refreshHandler refreshes the memory text; the runnable posted
					// next also runs on the UI thread, after this message.
					refreshHandler.sendEmptyMessage(0);

					refreshHandler.post(new Runnable() {

						@Override
						public void run() {
							// A full reload is needed because filterPackages depends on enable
							// state, so rows it hid or showed can change after enabling.
							reloadPackages();
							showMessage(
									context,
									getString(R.string.all_app_packages),
									(getString(R.string.all_app_total_packages_enabled) + packages.length));
						}
					});
				} else {
					progressDialog.dismiss();
				}
			}
		}.start();
	}

	/**
	 * Used by the installed-apps submenu; onClick calls showInstalledPackages right after this
	 * returns, while the worker is still running on its own copy of the rows. Unlike
	 * enableAllPackages, it does not reload the list.
	 */
	private void enableInstalledPackages() throws IOException {
		final ProgressDialog progressDialog = new ProgressDialog(
				MainActivity.this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage(getString(R.string.all_app_progress_wait));
		progressDialog.setIndeterminate(true);
		progressDialog.setCancelable(false);
		progressDialog.show();
		// The rows shown now are copied here, as the UI thread refills displayedApps right after.
		final List<ApplicationInfo> shownApps = new ArrayList<ApplicationInfo>(displayedApps);

		new Thread() {
			@Override
			public void run() {

				// Get currently disabled packages
				final String[] packages = appState.listPackageStates(false);

				// Only disabled packages that also appear in displayedApps are enabled. The set
				// changed is therefore whatever the list shows when enable is tapped. Names are
				// compared ignoring case. For example, with 40 disabled packages of which 3 are in
				// the list, 3 are enabled and the message reports 3.
				if (packages != null && packages.length >= 1) {
					// A disabled name that matches more than one listed package is added once per
					// match and counted once per match in total. The nested loops do rows times
					// disabled-names comparisons; for example, 200 rows and 40 names give 8000.
					ArrayList<String> tmp = new ArrayList<String>();
					for (ApplicationInfo appInf : shownApps) {
						for (String disabledPackage : packages) {
							if (appInf.packageName
									.equalsIgnoreCase(disabledPackage)) {
								tmp.add(disabledPackage);
							}
						}
					}
					final int total = tmp.size();
					final String[] tmpSet = tmp
							.toArray(new String[tmp.size()]);
					appState.setPackageStates(tmpSet, true);
					appState.count = 0;
					progressDialog.dismiss();
					refreshHandler.sendEmptyMessage(0);

					refreshHandler.post(new Runnable() {

						@Override
						public void run() {
							showMessage(
									context,
									getString(R.string.all_app_packages),
									(getString(R.string.all_app_total_packages_enabled) + total));
						}
					});
				} else {
					progressDialog.dismiss();
				}
			}
		}.start();
	}

	/**
	 * Same flow as enableInstalledPackages, run from the bloatware submenu; the rows it checks are
	 * whatever showBloatware or a later filter left in displayedApps.
	 */
	private void enableBloatwarePackages() throws IOException {
		final ProgressDialog progressDialog = new ProgressDialog(
				MainActivity.this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage(getString(R.string.all_app_progress_wait));
		progressDialog.setIndeterminate(true);
		progressDialog.setCancelable(false);
		progressDialog.show();
		// The rows shown now are copied here, as the UI thread refills displayedApps right after.
		final List<ApplicationInfo> shownApps = new ArrayList<ApplicationInfo>(displayedApps);
		new Thread() {
			@Override
			public void run() {

				// Get currently disabled packages
				final String[] packages = appState.listPackageStates(false);

				if (packages != null && packages.length >= 1) {
					ArrayList<String> tmp = new ArrayList<String>();
					for (ApplicationInfo appInf : shownApps) {
						for (String disabledPackage : packages) {
							if (appInf.packageName
									.equalsIgnoreCase(disabledPackage)) {
								tmp.add(disabledPackage);
							}

						}
					}
					final int total = tmp.size();
					final String[] tmpSet = tmp
							.toArray(new String[tmp.size()]);
					appState.setPackageStates(tmpSet, true);
					appState.count = 0;
					progressDialog.dismiss();
					refreshHandler.sendEmptyMessage(0);

					refreshHandler.post(new Runnable() {

						@Override
						public void run() {
							showMessage(
									context,
									getString(R.string.all_app_packages),
									(getString(R.string.all_app_total_packages_enabled) + total));
						}
					});
				} else {
					progressDialog.dismiss();
				}
			}
		}.start();
	}


	/**
	 * Same flow as enableInstalledPackages, run from the system-apps submenu on the rows
	 * showSystemPackages left in displayedApps.
	 */
	private void enableSystemPackages() throws IOException {
		final ProgressDialog progressDialog = new ProgressDialog(
				MainActivity.this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage(getString(R.string.all_app_progress_wait));
		progressDialog.setIndeterminate(true);
		progressDialog.setCancelable(false);
		progressDialog.show();
		// The rows shown now are copied here, as the UI thread refills displayedApps right after.
		final List<ApplicationInfo> shownApps = new ArrayList<ApplicationInfo>(displayedApps);
		new Thread() {
			@Override
			public void run() {

				// Get currently disabled packages
				final String[] packages = appState.listPackageStates(false);

				if (packages != null && packages.length >= 1) {
					ArrayList<String> tmp = new ArrayList<String>();
					for (ApplicationInfo appInf : shownApps) {
						for (String disabledPackage : packages) {
							if (appInf.packageName
									.equalsIgnoreCase(disabledPackage)) {
								tmp.add(disabledPackage);
							}
						}
					}
					final int total = tmp.size();
					final String[] tmpSet = tmp
							.toArray(new String[tmp.size()]);
					appState.setPackageStates(tmpSet, true);
					appState.count = 0;
					progressDialog.dismiss();
					refreshHandler.sendEmptyMessage(0);

					refreshHandler.post(new Runnable() {

						@Override
						public void run() {
							showMessage(
									context,
									getString(R.string.all_app_packages),
									(getString(R.string.all_app_total_packages_enabled) + total));
						}
					});
				} else {
					progressDialog.dismiss();
				}
			}
		}.start();
	}

	/**
	 * Sends a plain-text share through the system chooser, so the user picks the target app.
	 */
	private void shareApp() {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT,
				"Package Disabler - An excellent app to disable all bloatwares");
		intent.putExtra(Intent.EXTRA_TEXT,
				"Disable all bloatwares in a single click (Samsung only)"
						+ " \n https://play.google.com/store/apps/details?id=com.welvirio.pakagedisablefree"
						+ " \nWill improve battery life and performance");

		startActivity(Intent.createChooser(intent, "Share this app"));
	}

	/**
	 * Starts a new LoadPackagesTask each time; the call returns at once and the list changes only
	 * when the task's post-execute step runs.
	 */
	private void reloadPackages() {
		try {
			new LoadPackagesTask().execute();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Narrows displayedApps from its own current contents rather than from allPackages, so it
	 * applies on top of the chosen category. Example: after showSystemPackages, only disabled
	 * system packages remain. Null entries are skipped, and a second call leaves the list
	 * unchanged.
	 */
	private void showDisabledPackages() {
		ArrayList<ApplicationInfo> tmp = null;
		try {
			tmp = new ArrayList<ApplicationInfo>();
			for (ApplicationInfo appInf : displayedApps) {
				if (appInf != null) {
					if (!appState.isPackageEnabled(appInf.packageName)) {
						tmp.add(appInf);
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		displayedApps.clear();
		displayedApps.addAll(tmp);
		if (packageAdapter != null) {
			packageAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Starts from allPackages, so any earlier narrowing is dropped, and keeps only the packages
	 * that DisableablePackages.isDisableablePackage matches.
	 */
	private void showBloatware() {
		ArrayList<ApplicationInfo> tmp = null;
		try {
			tmp = new ArrayList<ApplicationInfo>();
			for (ApplicationInfo appInf : allPackages) {
				if (appInf != null) {
					if (DisableablePackages
							.isDisableablePackage(appInf.packageName)) {
						tmp.add(appInf);
					}
				}
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}

		displayedApps.clear();
		if (tmp != null)
			displayedApps.addAll(tmp);
		if (packageAdapter != null) {
			packageAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Starts from allPackages, replacing any earlier narrowing; together with showSystemPackages
	 * it splits the full load into two disjoint sets.
	 */
	private void showInstalledPackages() {
		ArrayList<ApplicationInfo> tmp = null;
		try {
			tmp = new ArrayList<ApplicationInfo>();
			for (ApplicationInfo appInf : allPackages) {
				if (appInf != null) {
					// This keeps only packages without the system flag.
					if ((appInf.flags & ApplicationInfo.FLAG_SYSTEM) != ApplicationInfo.FLAG_SYSTEM) {
						tmp.add(appInf);
					}
				}
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}

		displayedApps.clear();
		if (tmp != null)
			displayedApps.addAll(tmp);
		if (packageAdapter != null) {
			packageAdapter.notifyDataSetChanged();
		}

	}


	/**
	 * Example: a package whose flags include FLAG_SYSTEM shows here and never in
	 * showInstalledPackages.
	 */
	private void showSystemPackages() {
		ArrayList<ApplicationInfo> tmp = null;
		try {
			tmp = new ArrayList<ApplicationInfo>();
			for (ApplicationInfo appInf : allPackages) {
				if (appInf != null) {
					// Only packages with FLAG_SYSTEM are kept; these are the complement of
					// showInstalledPackages.
					if ((appInf.flags & ApplicationInfo.FLAG_SYSTEM) == ApplicationInfo.FLAG_SYSTEM) {
						tmp.add(appInf);
					}
				}
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}

		displayedApps.clear();
		if (tmp != null)
			displayedApps.addAll(tmp);
		if (packageAdapter != null) {
			packageAdapter.notifyDataSetChanged();
		}

	}


	/**
	 * Acts on this app's own package, not on the selected row. deactivateAdmin is called before
	 * the system uninstall screen opens.
	 */
	private void uninstallApp() {
		appState.setAdminRemovableFlag(true);
		appState.deactivateAdmin();

		Intent intent = new Intent(Intent.ACTION_DELETE,
				Uri.parse("package:"
						+ getApplicationContext().getPackageName()));
		startActivity(intent);
	}

	/**
	 * data is read only when the result is RESULT_OK; a missing totalpackage extra reads as 0.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

			if (requestCode == 1) {
				if (resultCode == RESULT_OK) {
					int totalPackage = data.getIntExtra("totalpackage", 0);
					String path = data.getStringExtra("path");
					showMessage(
							this,
							getResources().getString(R.string.export_package),
							" Exported - " + totalPackage
									+ " packages  to :- " + path, path);
				}
			}

			if (requestCode == 2) {
				if (resultCode == RESULT_OK) {

					final int totalpackage = data.getIntExtra("totalpackage", 0);
					// The reload is asynchronous, so the dialog posted below can appear before the
					// refreshed list does.
					reloadPackages();

					refreshHandler.sendEmptyMessage(0);

					refreshHandler.post(new Runnable() {

						@Override
						public void run() {
							showMessage(
									context,
									getString(R.string.import_packages),
									getString(R.string.disabled)
											+ totalpackage
											+ getString(R.string.packages));
						}
					});
				}
			}
	}

	/**
	 * Builds the dialog from custom_dialog with the given header and text; the OK button only
	 * closes it.
	 */
	public void showMessage(Context context, String header, String text,
			String path) {
		LayoutInflater layoutInflater = LayoutInflater.from(context);
		View promptView = layoutInflater.inflate(R.layout.custom_dialog, null);

		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
		alertDialogBuilder.setView(promptView);

		TextView header_tv = (TextView) promptView
				.findViewById(R.id.textView_header);
		header_tv.setText(header);
		TextView message_tv = (TextView) promptView
				.findViewById(R.id.TextView_error_msg);
		message_tv.setText(text);

		alertDialogBuilder.setPositiveButton(R.string.common_text_ok,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {

					}
				});

		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
	}

	/**
	 * Same dialog as the four-argument form, called from the runnables that worker threads post
	 * through refreshHandler.
	 */
	public void showMessage(Context context, String header, String text) {
		LayoutInflater layoutInflater = LayoutInflater.from(context);
		View promptView = layoutInflater.inflate(R.layout.custom_dialog, null);

		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
		alertDialogBuilder.setView(promptView);

		TextView header_tv = (TextView) promptView
				.findViewById(R.id.textView_header);
		header_tv.setText(header);
		TextView message_tv = (TextView) promptView
				.findViewById(R.id.TextView_error_msg);
		message_tv.setText(text);

		alertDialogBuilder.setPositiveButton(R.string.common_text_ok,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {

					}
				});

		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
	}

	/**
	 * Built during construction with the no-argument Handler constructor, so it is bound to the
	 * looper of the creating thread, here the UI thread. Every message, whatever its what value,
	 * refreshes the memory text, and runnables posted to it run on that same thread.
	 */
	private final Handler refreshHandler = new Handler() {

		public void handleMessage(Message message) {
			switch (message.what) {
			default:
				updateMemoryText();
				break;
			}
		}

	};

	/**
	 * Orders packages by package name with a locale-aware Collator rather than by plain string
	 * comparison.
	 */
	private final static Comparator<ApplicationInfo> packageNameComparator = new Comparator<ApplicationInfo>() {
		final Collator collator = Collator.getInstance();

		public int compare(ApplicationInfo lhs, ApplicationInfo rhs) {
			return comparePackageNames(lhs, rhs);
		}

		public int comparePackageNames(ApplicationInfo lhs, ApplicationInfo rhs) {
			return collator.compare(lhs.packageName, rhs.packageName);
		}

	};

	/**
	 * Divides bytes by 1,000,000, so sizes are decimal megabytes, and the percentage is truncated.
	 * Example: 1,500,000,000 free of 3,000,000,000 gives "1500 / 3000 MB (50%)". With a total of
	 * 0, the float division yields NaN when ram is also 0, which casts to 0, and Infinity
	 * otherwise, which casts to Integer.MAX_VALUE.
	 */
	private void updateMemoryText() {
		long ram = appState.getAvailableRam();
		long totalRam = appState.getTotalRam();
		String availableRam = Long.toString(ram / 1000000);
		String totalRamInString = Long.toString(totalRam / 1000000);
		long percentage = (int) ((ram / (float) totalRam) * 100);
		memoryTotalTv.setText(availableRam + " / " + totalRamInString
				+ " MB (" + percentage + "%)");
	}

	/**
	 * Runs on every return to this screen, for example after the details screen, so the rows and
	 * the memory line reflect any state change made elsewhere.
	 */
	@Override
	protected void onResume() {
		refreshAdapter();
		updateMemoryText();

		super.onResume();
	}

	/**
	 * Only redraws the adapter's rows; it does not rebuild displayedApps, so rows removed or added
	 * by an enable step need a filter or a reload.
	 */
	public void refreshAdapter() {
		try {
			if (packageAdapter != null) {
				packageAdapter.notifyDataSetChanged();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Opens the store listing for a separate package id through the market scheme.
	 */
	public void buyPro(View view) {
		Intent proIntent = new Intent(Intent.ACTION_VIEW);
		proIntent.setData(Uri.parse("market://details?id="
				+ "com.welvirio.pakagedisable"));
		startActivity(proIntent);
	}

	/**
	 * Opens a store search by publisher through the market scheme.
	 */
	public void moreApp(View view) {
		Intent moreIntent = new Intent(Intent.ACTION_VIEW);
		moreIntent.setData(Uri.parse("market://search?q=pub:Example Studio"));
		startActivity(moreIntent);
	}

	/**
	 * Must run after setContentView, since it looks up views in the inflated layout. Every
	 * category button and submenu action gets this activity as its click listener, and all
	 * submenus start hidden.
	 */
	public void bindViews() {
		menuAllButton = (TextView) findViewById(R.id.menu_all_bt);
		menuAllButton.setOnClickListener(this);
		menuBloatwareButton = (TextView) findViewById(R.id.menu_bloatware_bt);
		menuBloatwareButton.setOnClickListener(this);
		menuInstalledButton = (TextView) findViewById(R.id.menu_installed_bt);
		menuInstalledButton.setOnClickListener(this);
		menuSystemButton = (TextView) findViewById(R.id.menu_system_bt);
		menuSystemButton.setOnClickListener(this);
		allAppSubmenu = (LinearLayout) findViewById(R.id.submenu_allapp_ll);
		installedAppSubmenu = (LinearLayout) findViewById(R.id.submenu_installedapp_ll);
		bloatwareAppSubmenu = (LinearLayout) findViewById(R.id.submenu_bloatwareapp_ll);
		systemAppSubmenu = (LinearLayout) findViewById(R.id.submenu_systemapp_ll);
		hideSubmenus();

		allAppDisabledListTv = (TextView) findViewById(R.id.allapp_disabledlist_tv);
		allAppDisabledListTv.setOnClickListener(this);
		allAppEnableTv = (TextView) findViewById(R.id.allapp_enable_tv);
		allAppEnableTv.setOnClickListener(this);
		
		installedAppDisabledListTv = (TextView) findViewById(R.id.installedapp_disabledlist_tv);
		installedAppDisabledListTv.setOnClickListener(this);
		installedAppEnableTv = (TextView) findViewById(R.id.installedapp_enable_tv);
		installedAppEnableTv.setOnClickListener(this);
		
		bloatwareAppDisabledListTv = (TextView) findViewById(R.id.bloatwareapp_disabledlist_tv);
		bloatwareAppDisabledListTv.setOnClickListener(this);
		bloatwareAppDisableTv = (TextView) findViewById(R.id.bloatwareapp_disable_tv);
		bloatwareAppDisableTv.setOnClickListener(this);
		bloatwareAppEnableTv = (TextView) findViewById(R.id.bloatwareapp_enable_tv);
		bloatwareAppEnableTv.setOnClickListener(this);
		systemAppDisabledListTv = (TextView) findViewById(R.id.systemapp_disabledlist_tv);
		systemAppDisabledListTv.setOnClickListener(this);
		systemAppEnableTv = (TextView) findViewById(R.id.systemapp_enable_tv);
		systemAppEnableTv.setOnClickListener(this);
		
	}

	/**
	 * Hides at once, with no animation; used while binding so that no submenu is open at start.
	 */
	public void hideSubmenus() {
		if (allAppSubmenu.getVisibility() == View.VISIBLE) {
			allAppSubmenu.setVisibility(View.GONE);
		}

		if (installedAppSubmenu.getVisibility() == View.VISIBLE) {
			installedAppSubmenu.setVisibility(View.GONE);
		}

		if (bloatwareAppSubmenu.getVisibility() == View.VISIBLE) {
			bloatwareAppSubmenu.setVisibility(View.GONE);
		}

		if (systemAppSubmenu.getVisibility() == View.VISIBLE) {
			systemAppSubmenu.setVisibility(View.GONE);
		}
	}
	
		/**
		 * For each visible submenu, starts a slide-down fade but sets it to GONE in
		 * onAnimationStart, so the submenu vanishes as the animation begins. The animation mainly
		 * leaves translation and alpha at their hidden values, which the opening branches in
		 * onClick animate back from.
		 */
		public void collapseSubmenus(){
			if (allAppSubmenu.getVisibility() == View.VISIBLE) {
				allAppSubmenu.animate().translationY(allAppSubmenu.getHeight()).alpha(0.0f).setListener(new AnimatorListenerAdapter() {
					@Override
					public void onAnimationStart(Animator animation) {
						super.onAnimationStart(animation);
						allAppSubmenu.setVisibility(View.GONE);
					}
				});
			}

			if (installedAppSubmenu.getVisibility() == View.VISIBLE) {
				installedAppSubmenu.animate().translationY(installedAppSubmenu.getHeight()).alpha(0.0f).setListener(new AnimatorListenerAdapter() {
					@Override
					public void onAnimationStart(Animator animation) {
						super.onAnimationStart(animation);
						installedAppSubmenu.setVisibility(View.GONE);
					}
				});
			}

			if (bloatwareAppSubmenu.getVisibility() == View.VISIBLE) {
				bloatwareAppSubmenu.animate().translationY(bloatwareAppSubmenu.getHeight()).alpha(0.0f).setListener(new AnimatorListenerAdapter() {
					@Override
					public void onAnimationStart(Animator animation) {
						super.onAnimationStart(animation);
						bloatwareAppSubmenu.setVisibility(View.GONE);
					}
				});
			}

			if (systemAppSubmenu.getVisibility() == View.VISIBLE) {
				systemAppSubmenu.animate().translationY(systemAppSubmenu.getHeight()).alpha(0.0f).setListener(new AnimatorListenerAdapter() {
					@Override
					public void onAnimationStart(Animator animation) {
						super.onAnimationStart(animation);
						systemAppSubmenu.setVisibility(View.GONE);
					}
				});
			}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.menu_all_bt:
			// Unlike the other category buttons, this one reloads from the package manager instead
			// of filtering allPackages, so state changes made since the last load show up.
			reloadPackages();

			collapseSubmenus();
			// collapseSubmenus only starts animations, and its GONE is set from an animation
			// callback, so this check still sees an open submenu as visible and takes the closing
			// branch; tapping the same button twice toggles the submenu.
			if (allAppSubmenu.getVisibility() == View.GONE) {

				// At the start, the submenu is made visible at alpha 0 so that it fades in to 1
				// while moving to translation 0.
				allAppSubmenu.animate().translationY(0).alpha(1.0f).setListener(new AnimatorListenerAdapter() {
					@Override
					public void onAnimationStart(Animator animation) {
						super.onAnimationStart(animation);
						allAppSubmenu.setVisibility(View.VISIBLE);
						allAppSubmenu.setAlpha(0.0f);
					}
				});

			} 
			else{
				// Slides down by its own height and fades out; here GONE is set only at the end,
				// so the closing motion stays visible.
				allAppSubmenu.animate().translationY(allAppSubmenu.getHeight() ).alpha(0.0f).setListener(new AnimatorListenerAdapter() {
					@Override
					public void onAnimationEnd(Animator animation) {
						super.onAnimationEnd(animation);
						allAppSubmenu.setVisibility(View.GONE);
					}
				});
			}
			break;
		case R.id.menu_installed_bt:
			// Filters the loaded lists locally rather than reloading, as do the bloatware and
			// system buttons.
			showInstalledPackages();
			collapseSubmenus();
			if (installedAppSubmenu.getVisibility() == View.GONE) {
				
				installedAppSubmenu.animate().translationY(0).alpha(1.0f).setListener(new AnimatorListenerAdapter() {
					@Override
					public void onAnimationStart(Animator animation) {
						super.onAnimationStart(animation);
						installedAppSubmenu.setVisibility(View.VISIBLE);
						installedAppSubmenu.setAlpha(0.0f);
					}
				});
			} else{
				installedAppSubmenu.animate().translationY(installedAppSubmenu.getHeight() ).alpha(0.0f).setListener(new AnimatorListenerAdapter() {
					@Override
					public void onAnimationEnd(Animator animation) {
						super.onAnimationEnd(animation);
						installedAppSubmenu.setVisibility(View.GONE);
					}
				});
			}
			break;

		case R.id.menu_bloatware_bt:
			showBloatware();
			collapseSubmenus();
			if (bloatwareAppSubmenu.getVisibility() == View.GONE) {
				bloatwareAppSubmenu.animate().translationY(0).alpha(1.0f).setListener(new AnimatorListenerAdapter() {
					@Override
					public void onAnimationStart(Animator animation) {
						super.onAnimationStart(animation);
						bloatwareAppSubmenu.setVisibility(View.VISIBLE);
						bloatwareAppSubmenu.setAlpha(0.0f);
					}
				});
			} else{
				bloatwareAppSubmenu.animate().translationY(bloatwareAppSubmenu.getHeight() ).alpha(0.0f).setListener(new AnimatorListenerAdapter() {
					@Override
					public void onAnimationEnd(Animator animation) {
						super.onAnimationEnd(animation);
						bloatwareAppSubmenu.setVisibility(View.GONE);
					}
				});
			}
			break;
		case R.id.menu_system_bt:
			showSystemPackages();
		
			collapseSubmenus();
			if (systemAppSubmenu.getVisibility() == View.GONE) {
				systemAppSubmenu.animate().translationY(0).alpha(1.0f).setListener(new AnimatorListenerAdapter() {
					@Override
					public void onAnimationStart(Animator animation) {
						super.onAnimationStart(animation);
						systemAppSubmenu.setVisibility(View.VISIBLE);
						systemAppSubmenu.setAlpha(0.0f);
					}
				});
			} else{
				systemAppSubmenu.animate().translationY(systemAppSubmenu.getHeight() ).alpha(0.0f).setListener(new AnimatorListenerAdapter() {
					@Override
					public void onAnimationEnd(Animator animation) {
						super.onAnimationEnd(animation);
						systemAppSubmenu.setVisibility(View.GONE);
					}
				});
			}
			break;
		// Each category's disabled-list action calls the same showDisabledPackages, which works on
		// whatever displayedApps currently holds.
		case R.id.allapp_disabledlist_tv:
			try {
				showDisabledPackages();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case R.id.allapp_enable_tv:
			try {
				
				enableAllPackages();
				
			} catch (IOException e1) {
				e1.printStackTrace();
				// Only an IOException reaches this toast; other exceptions from starting the
				// worker are not caught here.
				Toast.makeText(MainActivity.this, R.string.error_notify,
						Toast.LENGTH_LONG).show();
			}
			break;
			
			
			
		case R.id.installedapp_disabledlist_tv:
			try {
				showDisabledPackages();
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			break;
		case R.id.installedapp_enable_tv:
			try {
				
				enableInstalledPackages();
				// Runs on the UI thread as soon as the worker has started, so the list is
				// refiltered before the enable step has finished.
				showInstalledPackages();
			} catch (IOException e1) {
				e1.printStackTrace();
				Toast.makeText(MainActivity.this, R.string.error_notify,
						Toast.LENGTH_LONG).show();
			}
			break;
			
			
			
			
		case R.id.bloatwareapp_disabledlist_tv:
			try {
				showDisabledPackages();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		// Does not disable anything itself: it shows an upgrade dialog whose OK button opens a
		// separate store listing, while Cancel only closes the dialog.
		case R.id.bloatwareapp_disable_tv:
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("Upgrade Pro");
			TextView messageText = new TextView(this);
			String messageBody = getString(R.string.upgrade_pro_ms);
			messageText.setText(messageBody + "");
			messageText.setGravity(Gravity.CENTER);
			messageText.setPadding(10, 20, 10, 20);
			builder.setView(messageText);
			builder.setNegativeButton("OK",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Intent intent = new Intent(Intent.ACTION_VIEW);
							intent.setData(Uri.parse("market://details?id="
									+ "com.welvirio.pakagedisable"));
							startActivity(intent);
						}
					});

			builder.setPositiveButton("Cancel",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					});
			builder.show();

			break;
		case R.id.bloatwareapp_enable_tv:
			try {
				enableBloatwarePackages();
				// Refilters from allPackages right after the worker starts; the worker reads its
				// own copy of the earlier rows, so the two do not interfere.
				showBloatware();
			} catch (Exception e1) {
				e1.printStackTrace();
				Toast.makeText(MainActivity.this, R.string.error_notify,
						Toast.LENGTH_LONG).show();
			}

			break;
			
			
			
		case R.id.systemapp_disabledlist_tv:
			try {
				showDisabledPackages();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case R.id.systemapp_enable_tv:
			try {

				enableSystemPackages();
				// The filter and toast below run when the worker has been started; the enable
				// result arrives later through the dialog posted to refreshHandler.
				showSystemPackages();
				Toast.makeText(MainActivity.this, R.string.success_notify,
						Toast.LENGTH_LONG).show();
			} catch (Exception e1) {
				e1.printStackTrace();
				Toast.makeText(MainActivity.this, R.string.error_notify,
						Toast.LENGTH_LONG).show();
			}
			break;
		default:
			break;
		}
	}
}
