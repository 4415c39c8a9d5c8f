/*
 * Profile screen of the bottom navigation. onCreate stores its views in static fields and, when
 * the network is up, asks XtreamApiLoader.loadProfile for the account data. That data reaches the
 * screen only through the static showProfile and hideProgress, which therefore work only after
 * onCreate has run. Other tabs are opened with a slide and replace this screen. To leave, Back
 * must be pressed twice within two seconds.
 */
package com.valbelor.xtreamplay.Activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.valbelor.xtreamplay.R;
import com.valbelor.xtreamplay.Utils.ActivityTransitions;
import com.valbelor.xtreamplay.Utils.AppUtils;

import xtream.remote.AnalyticsHelper;
import xtream.remote.XtreamApiLoader;

/**
 * Profile tab: the account's user_info, filled by XtreamApiLoader.loadProfile through the static
 * views, and the way into the subscription day counter.
 */
public class ProfileActivity extends AppCompatActivity {
    /**
     * Static so XtreamApiLoader can reach them without an activity instance; each onCreate
     * reassigns them to the current layout.
     */
    public static ProgressBar progressBar;
    public static TextView usernameText, passwordText, statusText, createdText, expireText, connectionsText;
    private BottomNavigationView bottomNavigation;

    @SuppressLint("SetTextI18n")
    public static void showProfile(Context context, String username, String password, String status,
                                   String createdAt, String expDate, String maxCons, String activeCons) {
        // Assumes onCreate has assigned the views; before that they are null.
        usernameText.setText(username);
        passwordText.setText(password);
        statusText.setText(status);
        createdText.setText(AppUtils.formatUnixDate(createdAt, "00/00/0000"));
        expireText.setText(AppUtils.formatUnixDate(expDate, "00/00/0000"));
        // Shows active over maximum connections; for example, activeCons "1" and maxCons "2" give
        // "1 / 2".
        connectionsText.setText(activeCons + " / " + maxCons);
    }

    public static void hideProgress() {
        progressBar.setVisibility(View.GONE);
    }

    private void setupBottomNavigation() {
        bottomNavigation = (BottomNavigationView) findViewById(R.id.bottom_navigation);
        bottomNavigation.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem item) {
                Intent intent;
                switch (item.getItemId()) {
                    case R.id.action_live:
                        intent = new Intent(getApplicationContext(), LiveCategoryActivity.class);
                        break;
                    case R.id.action_movie:
                        intent = new Intent(getApplicationContext(), MovieCategoryActivity.class);
                        break;
                    case R.id.action_series:
                        intent = new Intent(getApplicationContext(), SeriesCategoryActivity.class);
                        break;
                    case R.id.action_profile:
                        // The current tab: reported as handled without starting anything.
                        return true;
                    case R.id.action_options:
                        intent = new Intent(getApplicationContext(), OptionsActivity.class);
                        break;
                    default:
                        // Returning false means the item is not shown as selected.
                        return false;
                }
                ActivityTransitions.startWithSlide(ProfileActivity.this, intent);
                // The tab is swapped rather than stacked, so this screen is not left on the back
                // stack.
                finish();
                return true;
            }
        });
    }

    @Override
    public void onBackPressed() {
        long now = System.currentTimeMillis();
        // Example: a press at t shows the toast and stores t. A second press at t + 1500 ms is
        // within 2000 ms and finishes the screen, while one at t + 2500 ms shows the toast again.
        // The time lives in AppUtils, not in this instance.
        if (now - AppUtils.lastBackPressTime > 2000) {
            AppUtils.lastBackPressTime = now;
            Toast.makeText(getApplicationContext(), R.string.exit_message, Toast.LENGTH_SHORT).show();
        } else {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        setTitle(getString(R.string.title_profile));

        // The views must be assigned before loadProfile is started below, since its results are
        // written through them.
        progressBar = (ProgressBar) findViewById(R.id.profileProgressBar);
        usernameText = (TextView) findViewById(R.id.profileUsername);
        passwordText = (TextView) findViewById(R.id.profilePassword);
        statusText = (TextView) findViewById(R.id.profileStatus);
        createdText = (TextView) findViewById(R.id.profileCreated);
        expireText = (TextView) findViewById(R.id.profileExpire);
        connectionsText = (TextView) findViewById(R.id.profileConnections);

        Button dayCounterButton = (Button) findViewById(R.id.profileDayCounter);
        dayCounterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the day counter on top of this screen; unlike a tab change, it does not
                // finish this one.
                ActivityTransitions.startWithSlide(ProfileActivity.this,
                        new Intent(getApplicationContext(), DayCounterActivity.class));
            }
        });

        setupBottomNavigation();
        // Index 3 is the profile tab in the bottom menu.
        bottomNavigation.getMenu().getItem(3).setChecked(true);

        // Without a connection no load starts and a toast explains why; the banner below loads
        // either way.
        if (AppUtils.isNetworkConnected(this)) {
            new XtreamApiLoader().loadProfile(getApplicationContext());
        } else {
            AppUtils.showToast(this, getString(R.string.network_error));
        }
        AnalyticsHelper.loadBanner(this);
    }
}
