/*
 * Serves as the start screen. It checks the installed version against a store version and logs in
 * with the saved profile to open the live categories. onCreate starts VersionCheckTask when
 * online, and its result goes to checkVersion, which picks between a Facebook dialog, an update
 * dialog or nothing. The login button calls startLogin, which requires a saved host, username and
 * password and sends LoginCheckTask to the API URL from XtreamApiLoader. An "Active" status then
 * moves on to LiveCategoryActivity. The progress bar and the about link swap visibility while a
 * login check runs.
 */
package com.valbelor.xtreamplay.Activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.valbelor.xtreamplay.R;
import com.valbelor.xtreamplay.Utils.ActivityHelper;
import com.valbelor.xtreamplay.Utils.ActivityTransitions;
import com.valbelor.xtreamplay.Utils.AppUtils;
import com.valbelor.xtreamplay.Utils.HttpFetcher;
import com.valbelor.xtreamplay.Utils.ProfilePreferences;

import xtream.remote.AnalyticsHelper;
import xtream.remote.XtreamApiLoader;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {

    private Button loginButton;
    private ProgressBar startProgressBar;
    private TextView aboutText;

    private ProfilePreferences prefs;

    /**
     * A null or empty store version shows the Facebook dialog. "Varies with device" (any case)
     * shows nothing. Any other value that differs, ignoring case, from the installed versionName
     * shows the update dialog. Example: installed "1.2" and store "1.3" give the update dialog,
     * while "1.2" against "1.2" gives none.
     */
    private void checkVersion(String versionStore) {

        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            String versionCurrent = info.versionName;

            if (versionStore == null || versionStore.isEmpty()) {
                AboutUsActivity.showFacebookDialog(MainActivity.this);
            } else {
                if (!"Varies with device".equalsIgnoreCase(versionStore)) {
                    if (!versionCurrent.equalsIgnoreCase(versionStore)) {
                        AboutUsActivity.showUpdateDialog(MainActivity.this);
                    }
                }
            }
            Log.d("VERSION", "Current version: "+versionCurrent+" - PlayStore version: "+versionStore);

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    private void openLiveCategories() {

        // Swaps the about link for the progress bar before leaving, then finishes so Back does not
        // return here.
        aboutText.setVisibility(View.GONE);
        startProgressBar.setVisibility(View.VISIBLE);

        Intent intent = new Intent(getApplicationContext(), LiveCategoryActivity.class);
        // Sends epg_conf as true to LiveCategoryActivity.
        intent.putExtra("epg_conf", true);
        ActivityTransitions.startWithSlide(this, intent);
        finish();
    }

    private void startLogin() {

        XtreamApiLoader apiLoader = new XtreamApiLoader();
        // The request goes to the URL from XtreamApiLoader; the saved host, username and password
        // are read here only to check that none is empty.
        String urlApi = apiLoader.getApiUrl(this);

        prefs = ProfilePreferences.getInstance(this);
        String mHost     = prefs.getString("Host");
        String mUsername = prefs.getString("Username");
        String mPassword = prefs.getString("Password");

        // The non-short-circuit "|" evaluates all three checks. Any empty value shows the
        // empty-link error and sends no request.
        if (mHost.isEmpty() | mUsername.isEmpty() | mPassword.isEmpty()) {
            AppUtils.showToast(getApplicationContext(), getString(R.string.link_empty_error));
        } else {

            aboutText.setVisibility(View.GONE);
            startProgressBar.setVisibility(View.VISIBLE);

            new LoginCheckTask().execute(urlApi);
        }
    }

    @Override
    public void onBackPressed() {

        // Needs two presses within 2000 ms to exit. Example: a press at 10000 ms stores the time
        // and shows the toast, and a press at 11500 ms is 1500 ms later and finishes. The
        // timestamp is a static in AppUtils, also written by MovieCategoryActivity.onBackPressed.
        long now = System.currentTimeMillis();
        if ((now - AppUtils.lastBackPressTime) > 2000) {
            AppUtils.lastBackPressTime = now;
            AppUtils.showToast(getApplicationContext(), getString(R.string.exit_message));
        } else {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        startProgressBar = (ProgressBar) findViewById(R.id.startProgressBar);

        aboutText = (TextView) findViewById(R.id.mainAboutText);
        String[] options = getResources().getStringArray(R.array.option_arraylist);
        // Uses the fifth entry of option_arraylist as the underlined about link, so that array
        // needs at least five items.
        SpannableString content = new SpannableString(options[4]);
        content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
        aboutText.setText(content);
        aboutText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent aboutIntent = new Intent(getApplicationContext(), AboutUsActivity.class);
                ActivityTransitions.startWithSlide(MainActivity.this, aboutIntent);
            }
        });

        loginButton = (Button) findViewById(R.id.loginButton);
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppUtils.isNetworkConnected(getApplicationContext())) {
                    startLogin();
                } else {
                    AppUtils.showToast(getApplicationContext(), getString(R.string.network_error));
                }
            }
        });

        AnalyticsHelper.loadBanner(this);
        // Default settings are initialised on each start of this screen, before the version check.
        AppUtils.initDefaultSettings(this);
        ActivityHelper.setup(this);

        // The version check runs only when a network is available; offline, only a toast is shown.
        if (AppUtils.isNetworkConnected(getApplicationContext())) {
            new VersionCheckTask().execute();
        } else {
            AppUtils.showToast(MainActivity.this, getString(R.string.network_error));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);

        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_login) {
            // Finishes this screen when opening login; LoginActivity later starts a fresh
            // MainActivity through goToMain.
            ActivityTransitions.startWithSlide(this, new Intent(getApplicationContext(), LoginActivity.class));
            finish();
            return true;
        }

        if (id == R.id.action_help) {
            // Help opens on top of this screen without finishing it.
            ActivityTransitions.startWithSlide(this, new Intent(getApplicationContext(), HelpActivity.class));
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @SuppressLint("StaticFieldLeak")
    private class VersionCheckTask extends AsyncTask<String, Integer, String> {

        public VersionCheckTask(){}

        @Override
        protected String doInBackground(String... param) {
            try {
                return AppUtils.fetchStoreVersion();
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            checkVersion(result);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }

    @SuppressLint("StaticFieldLeak")
    class LoginCheckTask extends AsyncTask<String, Integer, String> {

        @Override
        protected String doInBackground(String... serverUrl) {
            try {
                // Any failure in the fetch becomes a null result, reported as a link error.
                return HttpFetcher.fetch(serverUrl[0]);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(String result) {

            if (result != null) {
                try {
                    JSONObject jsonResult = new JSONObject(result);
                    JSONObject jsonUserInfo = jsonResult.getJSONObject("user_info");
                    String status = jsonUserInfo.getString("status");
                    // Only a status of exactly "Active" opens the live categories. A null reply,
                    // another status, or JSON without user_info.status shows the link error.
                    if (status.equals("Active")) {
                        openLiveCategories();
                    } else {
                        AppUtils.showToast(getApplicationContext(), getString(R.string.link_error));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    AppUtils.showToast(getApplicationContext(), getString(R.string.link_error));
                }
            } else {
                AppUtils.showToast(getApplicationContext(), getString(R.string.link_error));
            }

            // Runs after every branch, restoring the about link and hiding the progress bar even
            // after openLiveCategories has started the next screen.
            aboutText.setVisibility(View.VISIBLE);
            startProgressBar.setVisibility(View.GONE);
        }
    }
}
