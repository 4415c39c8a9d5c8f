/*
 * Shows the subscription's elapsed, remaining and total days, with a circular-style progress bar,
 * and hosts the bottom navigation to the other main screens. The views live in static fields so
 * that the static methods can update this screen from outside an instance. Those fields are only
 * valid after onCreate has run, and onCreate starts the account-info load that is expected to feed
 * them. A double back press within two seconds closes the screen.
 */
package com.valbelor.xtreamplay.Activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.valbelor.xtreamplay.R;
import com.valbelor.xtreamplay.Utils.AppUtils;
import xtream.remote.XtreamApiLoader;

public class DayCounterActivity extends AppCompatActivity {
    private BottomNavigationView bottomNavigation;
    public static ProgressBar progressBar;
    public static TextView personDateText;
    public static ProgressBar dayProgressBar;
    public static TextView subTimeText;
    public static TextView remTimeText;
    public static TextView totTimeText;

    @SuppressLint({"SetTextI18n"})
    public static void updateSubscriptionView(Context context, String subscriptionDate, String subscriptionExpireDate) {
        String subscriptionDateFormat = AppUtils.formatUnixDate(subscriptionDate, "00/00/0000");
        String expireDateFormat = AppUtils.formatUnixDate(subscriptionExpireDate, "00/00/0000");
        if (!expireDateFormat.equals(subscriptionDateFormat)) {
            // Multiplying before dividing keeps the integer percentage from truncating to zero.
            // Remaining days times 100 divided by total days gives the remaining percentage.
            int progress = (AppUtils.getDaysBetween(expireDateFormat, "") * 100) / AppUtils.getDaysBetween(expireDateFormat, subscriptionDateFormat);
            String days = String.valueOf(AppUtils.getDaysBetween(expireDateFormat, ""));
            personDateText.setText(days);
            // The bar shows elapsed time, so it is set to the complement of the remaining
            // percentage.
            progressBar.setProgress(100 - progress);
            subTimeText.setText((AppUtils.getDaysBetween(expireDateFormat, subscriptionDateFormat) - AppUtils.getDaysBetween(expireDateFormat, "")) + " " + context.getString(R.string.subscription_day));
            remTimeText.setText(AppUtils.getDaysBetween(expireDateFormat, "") + " " + context.getString(R.string.subscription_day));
            totTimeText.setText(AppUtils.getDaysBetween(expireDateFormat, subscriptionDateFormat) + " " + context.getString(R.string.subscription_day));
            return;
        }
        personDateText.setText(R.string.subscription_test);
        progressBar.setProgress(100);
        subTimeText.setText("0 " + context.getString(R.string.subscription_day));
        remTimeText.setText("0 " + context.getString(R.string.subscription_day));
        totTimeText.setText("0 " + context.getString(R.string.subscription_day));
    }

    public static void hideDayProgressBar() {
        // Gone rather than invisible, so the bar also stops taking layout space.
        dayProgressBar.setVisibility(View.GONE);
    }

    private void initViews() {
        personDateText = (TextView) findViewById(R.id.personDate);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Max is 100, so progress values are percentages. Secondary progress at 100 draws the full
        // track behind the primary fill.
        progressBar.setSecondaryProgress(100);
        progressBar.setMax(100);
        subTimeText = (TextView) findViewById(R.id.subTime);
        remTimeText = (TextView) findViewById(R.id.remTime);
        totTimeText = (TextView) findViewById(R.id.totTime);
        // Started only after every static view above is assigned, so results that reach
        // updateSubscriptionView find non-null views.
        new XtreamApiLoader().loadAccountInfo(getApplicationContext());
    }

    private void setupBottomNavigation() {
        this.bottomNavigation = (BottomNavigationView) findViewById(R.id.bottom_navigation);
        // Each known item opens its screen and finishes this one, so screens replace each other
        // instead of stacking. An unknown id returns false and leaves the selection unchanged.
        this.bottomNavigation.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem item) {
                Intent intent;
                switch (item.getItemId()) {
                    case R.id.action_live:
                        intent = new Intent(DayCounterActivity.this.getApplicationContext(), LiveCategoryActivity.class);
                        break;
                    case R.id.action_movie:
                        intent = new Intent(DayCounterActivity.this.getApplicationContext(), MovieCategoryActivity.class);
                        break;
                    case R.id.action_options:
                        intent = new Intent(DayCounterActivity.this.getApplicationContext(), OptionsActivity.class);
                        break;
                    case R.id.action_profile:
                        intent = new Intent(DayCounterActivity.this.getApplicationContext(), ProfileActivity.class);
                        break;
                    case R.id.action_series:
                        intent = new Intent(DayCounterActivity.this.getApplicationContext(), SeriesCategoryActivity.class);
                        break;
                    default:
                        return false;
                }
                DayCounterActivity.this.startActivity(intent);
                DayCounterActivity.this.finish();
                return true;
            }
        });
    }

    @Override
    public void onBackPressed() {
        long now = System.currentTimeMillis();
        // Two back presses within 2000 ms exit; the first only shows a toast. lastBackPressTime
        // is a shared static in AppUtils, so a recent press on another screen also counts.
        if (now - AppUtils.lastBackPressTime > 2000) {
            AppUtils.lastBackPressTime = now;
            Toast.makeText(getApplicationContext(), R.string.exit_message, Toast.LENGTH_SHORT).show();
            return;
        }
        finish();
    }

    @Override
    @SuppressLint({"SetTextI18n"})
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_daycounter);
        // Assigned before initViews starts the account load, so hideDayProgressBar has a view to
        // hide once loading ends.
        dayProgressBar = (ProgressBar) findViewById(R.id.dayProgressBar);
        initViews();
        setupBottomNavigation();
        // Marks the fourth item as this screen's own entry in the navigation bar.
        this.bottomNavigation.getMenu().getItem(3).setChecked(true);
    }
}
