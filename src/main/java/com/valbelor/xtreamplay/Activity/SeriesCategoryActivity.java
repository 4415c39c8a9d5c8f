/*
 * Shows the list of series categories and lets the user move to the other main screens. onCreate
 * binds the progress bar to a static field so the category load can hide it through hideProgress.
 * When a network is available, initRecyclerView hands an empty adapter to XtreamApiLoader, which
 * fills it. The bottom bar and the D-pad left/right keys open sibling screens and finish this one.
 * Back must be pressed twice to leave.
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

import app.adapters.SeriesCategoriesCallback;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.valbelor.xtreamplay.Models.Category;
import com.valbelor.xtreamplay.R;
import com.valbelor.xtreamplay.Utils.ActivityTransitions;
import com.valbelor.xtreamplay.Utils.AppUtils;

import java.util.Collections;
import java.util.List;

import xtream.remote.AnalyticsHelper;
import xtream.remote.XtreamApiLoader;

@SuppressLint("Registered")
public class SeriesCategoryActivity extends AppCompatActivity {

    /**
     * Static so hideProgress can reach it without an instance; onCreate must assign it before
     * hideProgress is called, and each new instance overwrites it.
     */
    public static ProgressBar progressBar;
    XtreamApiLoader categoryPresenter = new XtreamApiLoader();
    private RecyclerView recyclerView;
    private RecyclerView.Adapter adapter;
    private BottomNavigationView bottomNavigation;
    List<Category> categories;

    public static void hideProgress() {
        progressBar.setVisibility(View.GONE);
    }

    /**
     * The adapter doubles as the load callback: loadSeriesCategories receives it cast to
     * SeriesCategoriesCallback, so category results reach the list through the adapter and not
     * through this activity.
     */
    private void initRecyclerView() {

        recyclerView = (RecyclerView) findViewById(R.id.card_recycler_view);
        recyclerView.setHasFixedSize(false);
        recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        // The list starts empty and immutable, so nothing shows until the loader delivers
        // categories through the adapter.
        categories = Collections.emptyList();
        adapter = new SeriesCategoriesCallback(getApplicationContext(), categories);
        categoryPresenter.loadSeriesCategories(getApplicationContext(), (SeriesCategoriesCallback) adapter);
        recyclerView.setAdapter(adapter);
    }

    private void initBottomNavigation() {
        bottomNavigation = (BottomNavigationView) findViewById(R.id.bottom_navigation);
        bottomNavigation.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem item) {
                Intent intent;
                // Series is this screen, so it returns true without navigating. Unknown ids return
                // false so the item is not marked selected. Every other branch slides to its
                // screen and finishes this one, so these screens do not pile up on the back stack.
                switch (item.getItemId()) {
                    case R.id.action_live:
                        intent = new Intent(getApplicationContext(), LiveCategoryActivity.class);
                        break;
                    case R.id.action_movie:
                        intent = new Intent(getApplicationContext(), MovieCategoryActivity.class);
                        break;
                    case R.id.action_series:
                        return true;
                    case R.id.action_profile:
                        intent = new Intent(getApplicationContext(), ProfileActivity.class);
                        break;
                    case R.id.action_options:
                        intent = new Intent(getApplicationContext(), OptionsActivity.class);
                        break;
                    default:
                        return false;
                }
                ActivityTransitions.startWithSlide(SeriesCategoryActivity.this, intent);
                finish();
                return true;
            }
        });
    }

    @Override
    public void onBackPressed() {
        long t = System.currentTimeMillis();

        // Double-press to exit: the first Back within a 2000 ms window only shows a toast, and a
        // second press inside that window finishes. AppUtils.lastBackPressTime is shared, so a
        // press on another screen also counts.
        if (t - AppUtils.lastBackPressTime > 2000) {
            AppUtils.lastBackPressTime = t;
            Toast.makeText(getApplicationContext(), R.string.exit_message, Toast.LENGTH_SHORT).show();
        } else
            finish();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category);

        progressBar = (ProgressBar) findViewById(R.id.categoryProgressBar);

        // Offline, the list is never built and no load starts, but navigation and the banner are
        // still set up.
        if (AppUtils.isNetworkConnected(this))
            initRecyclerView();
        else
            AppUtils.showToast(this, getString(R.string.network_error));

        initBottomNavigation();
        // Index 2 marks the third menu entry as checked, which ties this line to the order of the
        // menu resource.
        bottomNavigation.getMenu().getItem(2).setChecked(true);

        AnalyticsHelper.loadBanner(this);
    }

    /**
     * D-pad right opens ProfileActivity and left opens MovieCategoryActivity, finishing this
     * screen. Returning true consumes those keys, and every other key falls through to the default
     * handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Class<?> activity;
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                activity = ProfileActivity.class;
                break;
            case KeyEvent.KEYCODE_DPAD_LEFT:
                activity = MovieCategoryActivity.class;
                break;
            default:
                return super.onKeyDown(keyCode, event);
        }
        AppUtils.openActivityAndFinish(this, activity);
        return true;
    }
}
