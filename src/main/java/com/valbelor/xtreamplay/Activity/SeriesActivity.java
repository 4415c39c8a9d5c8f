/*
 * Shows the series of the category whose id and name arrive in the intent extras, as a grid or a
 * list picked by the stored "SeriesLayoutMode". onCreate binds the views and calls loadSeries only
 * when the network is connected. loadSeries builds a SeriesCallback over an empty list, passes it
 * to XtreamApiLoader.loadSeries with this screen and categoryId, and attaches it to the
 * RecyclerView. The layout toggle and the sort dialog each write their choice to
 * ProfilePreferences and then rerun loadSeries. The static setTotalCount and hideProgress reach
 * the count label and spinner without an instance, and search submits go to the adapter's filter.
 */
package com.valbelor.xtreamplay.Activity;

import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapters.SeriesCallback;
import com.valbelor.xtreamplay.Models.Series;
import com.valbelor.xtreamplay.R;
import com.valbelor.xtreamplay.Utils.AppUtils;
import com.valbelor.xtreamplay.Utils.ProfilePreferences;
import xtream.remote.AnalyticsHelper;
import xtream.remote.XtreamApiLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Lists the series of one category in a grid or list, with search and sorting; it shares the
 * movie screen's layout and menu.
 */
public class SeriesActivity extends AppCompatActivity implements SearchView.OnQueryTextListener {
    /**
     * 0 is grid and 1 is list, persisted as "SeriesLayoutMode".
     */
    private int layoutMode;
    /**
     * Set in onCreateOptionsMenu, so they stay null until the menu exists; updateLayoutMenuItems
     * runs only from there and from a menu selection.
     */
    private MenuItem linearMenuItem, gridMenuItem;
    int categoryId;
    private ProfilePreferences settings;
    /**
     * Static so setTotalCount can reach it; it holds the view of the most recently created
     * SeriesActivity.
     */
    public static TextView totalSeriesText;
    SeriesCallback seriesAdapter;
    public static ProgressBar progressBar;
    /**
     * Grid columns; onCreate sets 6 on tablet layouts and 3 otherwise.
     */
    int spanCount = 3;

    /**
     * Only the item that switches away is shown: the list item in grid mode (0), the grid item in
     * list mode (1).
     */
    private void updateLayoutMenuItems() {
        linearMenuItem.setVisible(layoutMode == 0);
        gridMenuItem.setVisible(layoutMode == 1);
    }

    public static void setTotalCount(Context context, int totalCount) {
        // For example a totalCount of 42 shows "42 " followed by the title_series string.
        totalSeriesText.setText(totalCount + " " + context.getString(R.string.title_series));
        if (AppUtils.isTabletLayout(context))
            totalSeriesText.setTextSize(20);
    }

    public static void hideProgress() {
        progressBar.setVisibility(View.GONE);
    }

    private void loadSeries() {
        progressBar.setVisibility(View.VISIBLE);
        List<Series> seriesList = Collections.emptyList();
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.movies);
        // Read again on every load, so after toggleLayoutMode stores the new mode this line also
        // updates the field that updateLayoutMenuItems checks.
        layoutMode = settings.getInt("SeriesLayoutMode");
        if (layoutMode == 0)
            recyclerView.setLayoutManager(new GridLayoutManager(getApplicationContext(), spanCount));
        if (layoutMode == 1)
            recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        seriesAdapter = new SeriesCallback(seriesList, this);
        // The adapter starts over the empty list and is attached to the RecyclerView on the next
        // line.
        new XtreamApiLoader().loadSeries(this, categoryId, seriesAdapter);
        recyclerView.setAdapter(seriesAdapter);
    }

    private void toggleLayoutMode() {
        // Stores the opposite mode; loadSeries must run before updateLayoutMenuItems so layoutMode
        // already holds the new value.
        settings.putInt("SeriesLayoutMode", layoutMode == 0 ? 1 : 0);
        loadSeries();
        updateLayoutMenuItems();
    }

    private void showSortDialog() {
        String[] data = getResources().getStringArray(R.array.series_sort_arraylist);
        List<String> sortData = new ArrayList<>();
        for (int i = 0; i < data.length; i++)
            sortData.add(i == settings.getInt("SeriesSortMode") ? "* " + data[i] : data[i]);
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.DialogStyle);
        builder.setItems(sortData.toArray(new String[0]), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // which is the index of the tapped entry, in the order of series_sort_arraylist.
                settings.putInt("SeriesSortMode", which);
                loadSeries();
            }
        });
        builder.create().show();
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Still null when onCreate skipped loadSeries for lack of a network.
        if (seriesAdapter != null)
            seriesAdapter.filter(query);
        return true;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Returning false leaves typing to the SearchView, so the list is filtered only on submit.
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getIntent().getExtras();
        // The extras must carry "id" and "name"; an intent without extras makes getExtras return
        // null and this line throw.
        categoryId = bundle.getInt("id");
        setContentView(R.layout.activity_movies);
        setTitle(bundle.getString("name"));
        settings = ProfilePreferences.getInstance(this);
        progressBar = (ProgressBar) findViewById(R.id.movieProgressBar);
        totalSeriesText = (TextView) findViewById(R.id.totalMovieTextView);
        AnalyticsHelper.loadBanner(this);
        // Set before loadSeries because the grid layout manager reads spanCount.
        spanCount = AppUtils.isTabletLayout(this) ? 6 : 3;
        if (AppUtils.isNetworkConnected(this))
            loadSeries();
        else
            AppUtils.showToast(this, getString(R.string.network_error));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_movie, menu);
        linearMenuItem = menu.findItem(R.id.action_linear);
        gridMenuItem = menu.findItem(R.id.action_grid);
        updateLayoutMenuItems();
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Both items call the same toggle, since only the one for the other mode is visible.
        if (id == R.id.action_linear || id == R.id.action_grid)
            toggleLayoutMode();
        if (id == R.id.action_sort)
            showSortDialog();
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        SearchView searchView = (SearchView) menu.findItem(R.id.action_movie_search).getActionView();
        searchView.setOnQueryTextListener(this);
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        return super.onPrepareOptionsMenu(menu);
    }
}
