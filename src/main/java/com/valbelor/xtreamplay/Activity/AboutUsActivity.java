/*
 * A screen of support links: the Pro app, sharing, rating, translation, error reports, an update
 * check and contact pages. Store links first try the store app's market scheme and fall back to
 * the web page when no app handles it. The update check runs as a background task: it shows a
 * progress dialog, fetches the store version off the main thread, then compares it with the
 * installed version on the UI thread. The result is a toast, the update dialog, or a dialog that
 * sends the user to the developer page.
 */
package com.valbelor.xtreamplay.Activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.valbelor.xtreamplay.R;
import com.valbelor.xtreamplay.Utils.ActivityTransitions;
import com.valbelor.xtreamplay.Utils.AppUtils;
import xtream.remote.AnalyticsHelper;

public class AboutUsActivity extends AppCompatActivity {
    private TextView aboutVersionText;
    private TextView checkUpdateText;
    private TextView facebookText;
    private TextView plusText;
    private TextView rateText;
    private TextView reportErrorText;
    private TextView skypeText;
    private TextView suggestUsText;
    private TextView translateText;

    /**
     * Non-cancelable dialog shown when the store version could not be read. The context must be an
     * Activity, because the OK handler casts it to start the page with a slide transition and then
     * finishes that same Activity.
     */
    public static void showFacebookDialog(final Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.DialogStyle);
        builder.setMessage(context.getString(R.string.about_update_error_playstore_message));
        builder.setCancelable(false);
        builder.setPositiveButton(context.getString(R.string.past_dialog_oke), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent("android.intent.action.VIEW");
                intent.setData(Uri.parse("https://www.facebook.com/appdevpage"));
                ActivityTransitions.startWithSlide((Activity) context, intent);
                ((Activity) context).finish();
            }
        });
        builder.show();
    }

    /**
     * Offers the update. On OK it opens this app's own store listing, using the package name from
     * the context.
     */
    public static void showUpdateDialog(final Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.DialogStyle);
        builder.setMessage(context.getString(R.string.about_update_dialog_message));
        builder.setPositiveButton(context.getString(R.string.about_update_dialog_oke), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String appPackageName = context.getPackageName();
                Intent intent = null;
                // If no installed app can handle the market scheme, startActivity throws
                // ActivityNotFoundException, and the catch opens the same listing as a web page.
                try {
                    intent = new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=" + appPackageName));
                    context.startActivity(intent);
                } catch (ActivityNotFoundException ex) {
                    context.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                }
            }
        });
        builder.show();
    }

    // Compares the installed version with the one reported by the store
    private void checkVersion(String version) {
        try {
            PackageManager manager = getPackageManager();
            PackageInfo info = manager.getPackageInfo(getPackageName(), 0);
            String currentVersion = info.versionName;
            if (version != null && !version.isEmpty()) {
                // The store gives this literal instead of a number; a toast is shown instead of the
                // update dialog.
                if ("Varies with device".equalsIgnoreCase(version)) {
                    AppUtils.showToast(this, getString(R.string.about_update_chech_config_beta));
                } else if (!currentVersion.equalsIgnoreCase(version)) {
                    showUpdateDialog(this);
                } else {
                    AppUtils.showToast(this, getString(R.string.about_update_chech_config));
                }
            } else {
                showFacebookDialog(this);
            }
            Log.d("VERSION", "Current version: " + currentVersion + " - PlayStore version: " + version);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Checks connectivity before building the intent, so offline taps get a network-error toast
     * instead of an attempt to open the page. Web and skype: URIs both go through here.
     */
    private void openUrl(String url) {
        if (AppUtils.isNetworkConnected(this)) {
            Intent webPage = new Intent("android.intent.action.VIEW");
            webPage.setData(Uri.parse(url));
            ActivityTransitions.startWithSlide(this, webPage);
        } else {
            AppUtils.showToast(this, getString(R.string.network_error));
        }
    }

    /**
     * Uses the same market-then-web fallback as openRateApp, but with a fixed package id for the
     * Pro app instead of this app's own.
     */
    private void openProAppInStore() {
        Intent intent = null;
        try {
            intent = new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=com.example.xtremeplay.pro"));
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://play.google.com/store/apps/details?id=com.example.xtremeplay.pro")));
        }
    }

    private void openRateApp() {
        String appPackageName = getPackageName();
        try {
            Intent intent = new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=" + appPackageName));
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
        }
    }

    /**
     * Builds an email intent with a fixed recipient and shows a chooser. If no app can receive it,
     * a toast explains that instead.
     */
    private void reportError() {
        Intent intent = new Intent("android.intent.action.SEND");
        intent.setType("message/rfc822");
        intent.putExtra("android.intent.extra.EMAIL", new String[]{"appdevpage@mail.example"});
        try {
            startActivity(Intent.createChooser(intent, getString(R.string.about_help_me_report_error)));
        } catch (ActivityNotFoundException e) {
            AppUtils.showToast(this, getString(R.string.about_report_error_not_message));
        }
    }

    @Override
    public void onBackPressed() {
        // The slide-back transition is applied after the default back handling, so the exit
        // animation matches the slide used to open pages.
        super.onBackPressed();
        ActivityTransitions.slideBack(this);
    }

    @Override
    @SuppressLint({"SetTextI18n"})
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The title is the fifth entry, index 4, of the options array, so the order of that array
        // decides this screen's title.
        setTitle(getResources().getStringArray(R.array.option_arraylist)[4]);
        this.aboutVersionText = (TextView) findViewById(R.id.aboutVersion);
        // The version label is a fixed literal appended to the localized prefix. It is not read
        // from the package info that checkVersion uses.
        this.aboutVersionText.setText(getString(R.string.version) + " 0.10b");
        this.plusText = (TextView) findViewById(R.id.aboutPlus);
        this.plusText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AboutUsActivity.this.openProAppInStore();
            }
        });
        this.suggestUsText = (TextView) findViewById(R.id.aboutSuggestUs);
        this.suggestUsText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AboutUsActivity.this.suggestUs();
            }
        });
        this.rateText = (TextView) findViewById(R.id.aboutRate);
        this.rateText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AboutUsActivity.this.openRateApp();
            }
        });
        this.translateText = (TextView) findViewById(R.id.aboutTranslate);
        this.translateText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AboutUsActivity.this.openUrl("https://drive.google.com/drive/folders/EXAMPLE_FOLDER_ID");
            }
        });
        this.reportErrorText = (TextView) findViewById(R.id.aboutReportError);
        this.reportErrorText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AboutUsActivity.this.reportError();
            }
        });
        this.checkUpdateText = (TextView) findViewById(R.id.aboutCheck);
        this.checkUpdateText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The connectivity check happens before the task is created. Offline, no progress
                // dialog appears and no fetch is attempted.
                if (AppUtils.isNetworkConnected(AboutUsActivity.this)) {
                    new UpdateCheckTask().execute(new String[0]);
                } else {
                    AppUtils.showToast(AboutUsActivity.this, AboutUsActivity.this.getString(R.string.network_error));
                }
            }
        });
        this.facebookText = (TextView) findViewById(R.id.aboutFacebook);
        this.facebookText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AboutUsActivity.this.openUrl("https://m.me/appdevpage");
            }
        });
        this.skypeText = (TextView) findViewById(R.id.aboutSkype);
        this.skypeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AboutUsActivity.this.openUrl("skype:appdevpage");
            }
        });
        // Runs last, after every view and listener is set up.
        AnalyticsHelper.loadBanner(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home (up) arrow is routed to onBackPressed so it also gets the slide-back
        // transition. The item is then still passed to super.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Shares the app name and its store link as plain text, with the app name as subject, through
     * a chooser.
     */
    public void suggestUs() {
        Intent sendIntent = new Intent("android.intent.action.SEND");
        sendIntent.setType("text/plain");
        sendIntent.putExtra("android.intent.extra.TEXT", getString(R.string.app_name) + "\nhttps://play.google.com/store/apps/details?id=com.example.xtreamplay");
        sendIntent.putExtra("android.intent.extra.SUBJECT", getString(R.string.app_name));
        startActivity(Intent.createChooser(sendIntent, getString(R.string.about_support_suggest_us)));
    }

    /**
     * An inner, non-static task, so it holds the activity in order to call checkVersion and reach
     * its strings and context.
     */
    @SuppressLint("StaticFieldLeak")
    private class UpdateCheckTask extends AsyncTask<String, Integer, String> {
        public UpdateCheckTask() {
        }

        @Override
        protected String doInBackground(String... first) {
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
            AboutUsActivity.this.checkVersion(result);
            AppUtils.hideProgressDialog();
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onPreExecute() {
            // Shows the progress dialog before the background fetch starts. onPostExecute hides
            // it.
            super.onPreExecute();
            AppUtils.showProgressDialog(AboutUsActivity.this, AboutUsActivity.this.getString(R.string.loading_check));
        }
    }
}
