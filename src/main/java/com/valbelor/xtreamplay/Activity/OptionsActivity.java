/*
 * Options tab: a vertical list of Option entries built from two parallel resource arrays of names
 * and icons, above a bottom navigation with its fifth item checked. Choosing another tab starts
 * that screen with a slide and finishes this one, while D-pad left opens the profile screen. Back
 * exits only when pressed twice within two seconds.
 */
package com.valbelor.xtreamplay.Activity;

import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapters.OptionAdapter;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.valbelor.xtreamplay.Models.Option;
import com.valbelor.xtreamplay.R;
import com.valbelor.xtreamplay.Utils.ActivityTransitions;
import com.valbelor.xtreamplay.Utils.AppUtils;

import xtream.remote.AnalyticsHelper;

import java.util.ArrayList;

public class OptionsActivity extends AppCompatActivity {
    private RecyclerView optionsRecycler;
    private OptionAdapter optionsAdapter;
    private BottomNavigationView bottomNavigation;

    private void setupRecycler() {
        optionsRecycler = (RecyclerView) findViewById(R.id.card_recycler_view);
        optionsRecycler.setHasFixedSize(true);
        optionsRecycler.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        ArrayList<Option> optionsList = buildOptions();
        optionsAdapter = new OptionAdapter(getApplicationContext(), this, optionsList);
        optionsRecycler.setAdapter(optionsAdapter);
        optionsAdapter.notifyDataSetChanged();
        setupBottomNavigation();
        Menu menu = bottomNavigation.getMenu();
        // Index 4 is the fifth menu item, checked so that the bar shows this tab as current; the
        // menu must have at least five items.
        MenuItem menuItem = menu.getItem(4);
        menuItem.setChecked(true);

    }

    /**
     * Names and icons are paired by index, so the icon array must be at least as long as the name
     * array. An icon entry that is not a resource gives -1.
     */
    private ArrayList<Option> buildOptions() {
        Option option;
        ArrayList<Option> optionsList = new ArrayList<>();
        String[] optionName = getResources().getStringArray(R.array.option_arraylist);
        TypedArray optionIcon = getResources().obtainTypedArray(R.array.option_icon_arraylist);
        final int[] resId = new int[optionIcon.length()];
        for (int i = 0; i < optionIcon.length(); i++)
            resId[i] = optionIcon.getResourceId(i, -1);
        // The ids are copied into resId before recycling, because the TypedArray must not be used
        // after recycle.
        optionIcon.recycle();
        for (int i = 0; i < optionName.length; i++) {
            option = new Option();
            option.setName(optionName[i]);
            option.setImage(resId[i]);
            optionsList.add(option);
        }
        return optionsList;
    }

    private void setupBottomNavigation() {
        bottomNavigation = (BottomNavigationView) findViewById(R.id.bottom_navigation);
        bottomNavigation.setOnNavigationItemSelectedListener(
                new BottomNavigationView.OnNavigationItemSelectedListener() {
                    @Override
                    public boolean onNavigationItemSelected(MenuItem item) {
                        Intent i;
                        switch (item.getItemId()) {
                            case R.id.action_live:
                                i = new Intent(getApplicationContext(),
                                        LiveCategoryActivity.class);
                                ActivityTransitions.startWithSlide(OptionsActivity.this,
                                        i);
                                finish();
                                return true;
                            case R.id.action_movie:
                                i = new Intent(getApplicationContext(), MovieCategoryActivity.class);
                                ActivityTransitions.startWithSlide(OptionsActivity.this, i);
                                finish();
                                return true;
                            case R.id.action_series:
                                i = new Intent(getApplicationContext(), SeriesCategoryActivity.class);
                                ActivityTransitions.startWithSlide(OptionsActivity.this, i);
                                finish();
                                return true;
                            case R.id.action_profile:
                                i = new Intent(getApplicationContext(), ProfileActivity.class);
                                ActivityTransitions.startWithSlide(OptionsActivity.this, i);
                                finish();
                                return true;
                            // This screen is already the options tab, so the selection is accepted
                            // without starting anything.
                            case R.id.action_options:
                                return true;
                        }
                        // Any other id returns false, so that item is not shown as selected.
                        return false;
                    }
                });
    }

    /**
     * The first press shows the exit toast and records the time; a second press within 2000 ms
     * finishes. For example, presses at 10000 and 11500 ms are 1500 ms apart and exit. The
     * timestamp lives in AppUtils, so a press on another screen also counts.
     */
    @Override
    public void onBackPressed() {
        long current = System.currentTimeMillis();
        if (current - AppUtils.lastBackPressTime > 2000) {
            AppUtils.lastBackPressTime = current;
            Toast.makeText(getApplicationContext(), R.string.exit_message, Toast.LENGTH_SHORT).show();
        } else {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_options);
        setupRecycler();
        AnalyticsHelper.loadBanner(this);
    }

    /**
     * D-pad right is consumed with no action; D-pad left opens the profile screen and finishes
     * this one. Other keys go to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_DPAD_RIGHT))
            return true;
        if ((keyCode == KeyEvent.KEYCODE_DPAD_LEFT)) {
            AppUtils.openActivityAndFinish(this, ProfileActivity.class);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
