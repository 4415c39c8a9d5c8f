/*
 * Home screen listing live TV categories, with a bottom navigation bar to the other sections.
 * onCreate fills the category list through XtreamApiLoader, points the shared EpgRepository at the
 * XMLTV URL and, when automatic EPG is on and the intent says setup is done, downloads the guide
 * and rebuilds it if its size changed. In the background it also fetches the store version and
 * shows an update or fallback dialog. Back must be pressed twice within two seconds to exit.
 */
package com.valbelor.xtreamplay.Activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapters.CategoryAdapter;

import app.epg.AppConfig;
import app.epg.EpgRepository;
import app.epg.EpgUpdateTask;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.valbelor.xtreamplay.Models.Category;
import com.valbelor.xtreamplay.R;
import com.valbelor.xtreamplay.Utils.ActivityHelper;
import com.valbelor.xtreamplay.Utils.ActivityTransitions;
import com.valbelor.xtreamplay.Utils.AppUtils;
import com.valbelor.xtreamplay.Utils.ProfilePreferences;

import java.util.Collections;
import java.util.List;

import xtream.remote.AnalyticsHelper;
import xtream.remote.VolleySingleton;
import xtream.remote.XtreamApiLoader;

/**
 * Activity to display the list of Live categories.
 */
public class LiveCategoryActivity extends AppCompatActivity implements EpgRepository {

	private ProfilePreferences settings;
	/**
	 * Static so hideProgress can be called without an instance; only valid after onCreate has run.
	 */
	@SuppressLint("StaticFieldLeak")
	public static ProgressBar progressBar;

	List<Category> categories;
	private BottomNavigationView bottomNavigation;
	private RecyclerView recyclerView;
	private RecyclerView.Adapter adapter;
	XtreamApiLoader dataHelper = new XtreamApiLoader();

	/**
	 * Check for the last APK update available.
	 * @param onlineVersion Online version name.
	 */
	private void checkVersion(String onlineVersion) {

		try {
			PackageInfo pInfo = this.getPackageManager().getPackageInfo(this.getPackageName(), 0);
			String localVersion = pInfo.versionName;
			// A null result, which also comes back when the fetch threw, shows the Facebook dialog
			// instead. "Varies with device" is skipped, and any other version that differs (not
			// only a newer one) shows the update dialog; for example local "1.3" against store
			// "1.2" still prompts.
			if(onlineVersion != null && !onlineVersion.isEmpty()) {
				if(!("Varies with device".equalsIgnoreCase(onlineVersion))) {
					if (!localVersion.equalsIgnoreCase(onlineVersion)) {
						AboutUsActivity.showUpdateDialog(this);
					}
				}
			} else {
				AboutUsActivity.showFacebookDialog(this);
			}
			Log.d("VERSION", "Current version: " + localVersion +
					" - PlayStore version: " + onlineVersion);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Check if the EPG needs to be updated from source.
	 * @param url EPG link.
	 */
	private void checkEpgUpdate(String url) {

		VolleySingleton volley = VolleySingleton.getInstance(this.getApplicationContext());
		StringRequest request = new StringRequest(Request.Method.GET, url,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						// Change detection compares only the body length in characters with the
						// stored "EPGSize". A guide with different content but the same length is
						// treated as unchanged. On a change the rebuild thread starts and the new
						// size is saved.
						if (settings.getInt("EPGSize") != response.length()) {
							startEpgThread();
							AppUtils.hideProgressDialog();
							settings.putInt("EPGSize", response.length());
						} else {
							AppUtils.hideProgressDialog();
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {

						// On a network error the stored size stays as it was, so the next check
						// still sees the old value.
						try {
							AppUtils.hideProgressDialog();
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}
				});
		volley.addToRequestQueue(request);
	}

	/**
	 * Hide the loading progress bar.
	 */
	public static void hideProgress() {
		progressBar.setVisibility(View.GONE);
	}

	/**
	 * Initialize the RecyclerView.
	 */
	private void setupRecyclerView() {

		recyclerView = (RecyclerView) findViewById(R.id.card_recycler_view);
		recyclerView.setHasFixedSize(false);
		recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));

		// The adapter starts from an empty list; loadLiveCategories receives the adapter and fills
		// it when the data arrives.
		categories = Collections.emptyList();
		adapter = new CategoryAdapter(this, categories);
		dataHelper.loadLiveCategories(this, (CategoryAdapter) adapter);

		recyclerView.setAdapter(adapter);
	}

	/**
	 * Initialize the bottom navigation menu.
	 */
	private void setupBottomNavigation() {

		bottomNavigation = (BottomNavigationView) findViewById(R.id.bottom_navigation);
		bottomNavigation.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {

			@Override
			public boolean onNavigationItemSelected(MenuItem item) {

				Intent intent = null;
				// The live tab is this screen, so it leaves intent null and just reports the item
				// as handled. Unknown ids return false so the item is not selected.
				switch (item.getItemId()) {
					case R.id.action_movie:
						intent = new Intent(LiveCategoryActivity.this.getApplicationContext(), MovieCategoryActivity.class);
						break;

					case R.id.action_series:
						intent = new Intent(LiveCategoryActivity.this.getApplicationContext(), SeriesCategoryActivity.class);
						break;

					case R.id.action_profile:
						intent = new Intent(LiveCategoryActivity.this.getApplicationContext(), ProfileActivity.class);
						break;

					case R.id.action_options:
						intent = new Intent(LiveCategoryActivity.this.getApplicationContext(), OptionsActivity.class);
						break;

					case R.id.action_live:
						break;

					default:
						return false;
				}
				if (intent != null) {
					ActivityTransitions.startWithSlide(LiveCategoryActivity.this, intent);
					// Finishing after starting the next section keeps the back stack from growing
					// as the user switches tabs.
					LiveCategoryActivity.this.finish();
					return true;
				}
				return true;
			}
		});
	}

	/**
	 * Start a thread to read and save the EPG locally.
	 */
	private void startEpgThread() {

		// Passes filter 0 to EpgUpdateTask, which runs on a plain thread so the guide parse stays
		// off the UI thread.
		int filter = 0;
		EpgUpdateTask epgThread = new EpgUpdateTask(this, filter);
		new Thread(epgThread).start();
	}

	@Override
	public void onBackPressed() {

		long currentTime = System.currentTimeMillis();
		// lastBackPressTime is static in AppUtils and shared by other screens. A press at t shows
		// the toast, a second press at t+1500 ms finishes, and a second press at t+2500 ms only
		// shows the toast again.
		if (currentTime - AppUtils.lastBackPressTime > 2000) {
			AppUtils.lastBackPressTime = currentTime;
			Toast.makeText(this.getApplicationContext(), R.string.exit_message, Toast.LENGTH_SHORT).show();
		} else {
			finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_category);

		setupRecyclerView();
		setupBottomNavigation();

		settings = ProfilePreferences.getInstance(this.getApplicationContext());
		progressBar = (ProgressBar) findViewById(R.id.categoryProgressBar);

		bottomNavigation.getMenu().getItem(0).setChecked(true);

		// The guide directory and the repository URL are set before any EPG check uses them.
		AppConfig.directory = this.getApplicationContext().getFilesDir().toString();

		// This local loader shadows the dataHelper field and is used only to build the URL.
		XtreamApiLoader dataHelper = new XtreamApiLoader();

		String epgUrl = dataHelper.getXmltvUrl(this);

		EpgRepository.repository.setUrl(epgUrl);

		boolean setupDone = getIntent().getBooleanExtra("epg_conf", false);

		// The check needs both the "EPGAuto" setting and the "epg_conf" intent extra; the progress
		// dialog opened here is hidden by either Volley callback.
		if(settings.getBoolean("EPGAuto") && setupDone) {

			AppUtils.showProgressDialog(this, getString(R.string.loading));
			checkEpgUpdate(epgUrl);
		}

		AnalyticsHelper.loadBanner(this);
		AppUtils.initDefaultSettings(this);
		ActivityHelper.setup(this);

		// The version lookup runs only with a network connection, so the update and fallback
		// dialogs never appear offline.
		if(AppUtils.isNetworkConnected(this)) {
			new VersionCheckTask().execute();
		} else {
			AppUtils.showToast(this, getString(R.string.network_error));
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// D-pad right jumps to the movie section, like the next tab. Left is consumed and does
		// nothing, since live is the first section.
		if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
			AppUtils.openActivityAndFinish(LiveCategoryActivity.this, MovieCategoryActivity.class);
			return true;
		}
		if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Check the latest APK version available in Play Store.
	 */
	@SuppressLint("StaticFieldLeak")
	private class VersionCheckTask extends AsyncTask<String, Integer, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		public VersionCheckTask() {
		}

		@Override
		protected String doInBackground(String... params) {

			// Any exception is swallowed here and turns into null, which checkVersion treats as no
			// version and answers with the fallback dialog.
			try {
				return AppUtils.fetchStoreVersion();
			} catch (Exception e) {
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Runs on the UI thread, so checkVersion can show dialogs directly.
			checkVersion(result);
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}
	}
}
