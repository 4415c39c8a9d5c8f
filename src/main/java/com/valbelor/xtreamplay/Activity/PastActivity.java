/*
 * Shows the saved logins, read as JSON from PastStorage and turned into a list by Gson. Tapping a
 * row hands its host, username and password to LoginActivity.fillCredentials and closes this
 * screen with a backward slide. It also holds a static check for read and write storage
 * permission.
 */
package com.valbelor.xtreamplay.Activity;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.valbelor.xtreamplay.Models.Past;
import com.valbelor.xtreamplay.R;
import com.valbelor.xtreamplay.Utils.ActivityTransitions;
import com.valbelor.xtreamplay.Utils.PastStorage;

import app.adapters.PastAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the logins saved by LoginActivity; picking one fills the login form and returns to it.
 */
public class PastActivity extends AppCompatActivity {

    /**
     * Downloads need both read and write storage access.
     */
    public static boolean hasStoragePermission(Activity activity) {
        // True only when both permissions are granted; if either is missing the result is false.
        return ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        ActivityTransitions.slideBack(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_past);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(getString(R.string.past_title));

        // The anonymous TypeToken subclass keeps the generic type List<Past>, which erasure would
        // otherwise lose.
        List<Past> stored = new Gson().fromJson(new PastStorage(this).loadJson(), new TypeToken<List<Past>>() {
        }.getType());
        // Gson can return null, for example on empty input, so an empty list stands in to keep the
        // adapter and click handler working.
        final List<Past> pastList = stored == null ? new ArrayList<Past>() : stored;

        ListView listView = (ListView) findViewById(R.id.pastListView);
        listView.setAdapter(new PastAdapter(this, pastList));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes the same list the adapter shows.
                Past past = pastList.get(position);
                LoginActivity.fillCredentials(past.getHost(), past.getUsername(), past.getPassword());
                onBackPressed();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up arrow enabled in onCreate acts like Back, including the slide.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
