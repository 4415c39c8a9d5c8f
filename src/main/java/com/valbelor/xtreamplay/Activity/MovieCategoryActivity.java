/*
 * Shows the movie category list and lets the user switch to other sections with the bottom
 * navigation or the D-pad. onCreate assigns the static progress bar, builds the list only when a
 * network is available, and marks the second navigation item as checked. The adapter starts with
 * an empty list and is passed to XtreamApiLoader.loadMovieCategories as its callback. The static
 * hideProgress lets code outside this screen hide the progress bar through the shared reference.
 */
package com.valbelor.xtreamplay.Activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import xtream.remote.AnalyticsHelper;
import xtream.remote.XtreamApiLoader;

import app.adapters.MovieCategoriesCallback;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.valbelor.xtreamplay.Models.Category;
import com.valbelor.xtreamplay.R;
import com.valbelor.xtreamplay.Utils.ActivityTransitions;
import com.valbelor.xtreamplay.Utils.AppUtils;

import java.util.Collections;
import java.util.List;

@SuppressLint("Registered")
public class MovieCategoryActivity extends AppCompatActivity {

    /**
     * Assigned in onCreate; hideProgress dereferences it, so it must not be called before then.
     */
    public static ProgressBar categoryProgressBar;

    private BottomNavigationView bottomNavigation;
    private RecyclerView cardRecyclerView;

    List<Category> categories;
    XtreamApiLoader contentLoader = new XtreamApiLoader();
    private RecyclerView.Adapter categoryAdapter;

    public static void hideProgress(){
        categoryProgressBar.setVisibility(View.GONE);
    }

    private void setupRecycler() {
        cardRecyclerView = (RecyclerView) findViewById(R.id.card_recycler_view);
        cardRecyclerView.setHasFixedSize(false);
        cardRecyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));

        // The adapter starts empty; it is handed to loadMovieCategories as its callback and set on
        // the list right after.
        categories = Collections.emptyList();
        categoryAdapter = new MovieCategoriesCallback(getApplicationContext(), categories);

        contentLoader.loadMovieCategories(getApplicationContext(), (MovieCategoriesCallback) categoryAdapter);
        cardRecyclerView.setAdapter(categoryAdapter);
    }

    private void setupBottomNav() {

        bottomNavigation = (BottomNavigationView) findViewById(R.id.bottom_navigation);

        bottomNavigation.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem item) {

                Intent intent;

                // Choosing the movie item returns true without leaving this screen. Unknown items
                // return false and leave the selection unchanged. Any other item opens its screen
                // and finishes this one.
                switch (item.getItemId()) {

                    case R.id.action_live:
                        intent = new Intent(getApplicationContext(), LiveCategoryActivity.class);
                        break;
                    case R.id.action_movie:
                        return true;
                    case R.id.action_series:
                        intent = new Intent(getApplicationContext(), SeriesCategoryActivity.class);
                        break;
                    case R.id.action_options:
                        intent = new Intent(getApplicationContext(), OptionsActivity.class);
                        break;
                    case R.id.action_profile:
                        intent = new Intent(getApplicationContext(), ProfileActivity.class);
                        break;
                    default:
                        return false;
                }

                ActivityTransitions.startWithSlide(MovieCategoryActivity.this, intent);
                finish();

                return true;
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Same two-press exit as MainActivity, using the shared AppUtils.lastBackPressTime, so a
        // recent Back press on another screen that uses it also counts here.
        long now = System.currentTimeMillis();
        if ((now - AppUtils.lastBackPressTime) > 2000) {
            AppUtils.lastBackPressTime = now;
            Toast.makeText(getApplicationContext(), R.string.exit_message, Toast.LENGTH_SHORT).show();
        } else {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category);

        categoryProgressBar = (ProgressBar) findViewById(R.id.categoryProgressBar);

        if (AppUtils.isNetworkConnected(this)) {
            setupRecycler();
        } else {
            AppUtils.showToast(this, getString(R.string.network_error));
        }

        // Navigation is set up even offline, so the user can still switch sections when the list
        // is not loaded.
        setupBottomNav();
        bottomNavigation.getMenu().getItem(1).setChecked(true);

        AnalyticsHelper.loadBanner(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Class activityClass;

        // D-pad right goes to series and left to live. Other keys get the default handling.
        if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
            activityClass = SeriesCategoryActivity.class;

        } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
            activityClass = LiveCategoryActivity.class;

        } else {
            return super.onKeyDown(keyCode, event);
        }

        AppUtils.openActivityAndFinish(this, activityClass);
        return true;
    }
}
