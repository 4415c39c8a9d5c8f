/*
 * Lists the movies of one category, whose name and id come from the intent extras "name" and "id".
 * They appear in a RecyclerView as a grid or a list, chosen by the "MovieLayoutMode" preference.
 * loadMovies builds a new adapter on an empty list and hands it to XtreamApiLoader to fill. A
 * layout toggle, a sort choice or a rotation on phones runs it again. Submitted searches filter
 * the current adapter, and tapping a movie opens MovieInfoActivity through bindMovie. The static
 * totalMovieText and progressBar are reached through setTotalCount and hideProgress.
 */
package com.valbelor.xtreamplay.Activity;

import android.annotation.SuppressLint;
import android.app.ActivityOptions;
import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Pair;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapters.MoviesCallback;

import com.valbelor.xtreamplay.Models.Movie;
import com.valbelor.xtreamplay.R;
import com.valbelor.xtreamplay.Utils.AppUtils;
import com.valbelor.xtreamplay.Utils.OrientationHelper;
import com.valbelor.xtreamplay.Utils.ProfilePreferences;

import xtream.remote.AnalyticsHelper;
import xtream.remote.XtreamApiLoader;

import app.callback.MovieViewBinder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressLint("Registered")
public class MoviesActivity extends AppCompatActivity implements SearchView.OnQueryTextListener, OrientationHelper.OrientationListener, MovieViewBinder {
    private int layoutMode;
    private MenuItem linearMenuItem, gridMenuItem;
    int categoryId;
    private ProfilePreferences settings;
    public static TextView totalMovieText;
    MoviesCallback movieAdapter;
    public static ProgressBar progressBar;
    /**
     * Grid column count: 3 on phones in portrait, 6 in landscape and always 6 on tablets.
     */
    int spanCount = 3;
    private OrientationHelper orientationListener;

    /**
     * Shows only the item that switches to the other layout: in grid mode the linear item, in list
     * mode the grid item. Any other mode value leaves both items as they are.
     */
    private void updateLayoutMenuItems() {
        if (layoutMode == 0) {
            linearMenuItem.setVisible(true);
            gridMenuItem.setVisible(false);
        }
        if (layoutMode == 1) {
            linearMenuItem.setVisible(false);
            gridMenuItem.setVisible(true);
        }
    }

    /**
     * For example 25 becomes "25 " followed by the title_vod string; on tablets the text size
     * becomes 20 sp.
     */
    public static void setTotalCount(Context context, int totalCount) {
        String list = String.valueOf(totalCount) + " " + context.getString(R.string.title_vod);
        totalMovieText.setText(list);
        if (AppUtils.isTabletLayout(context))
            totalMovieText.setTextSize(20);
    }

    public static void hideProgress() {
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Reads the layout mode from settings, so toggleLayoutMode and the sort dialog only need to
     * store a value and call this method.
     */
    private void loadMovies() {
        progressBar.setVisibility(View.VISIBLE);
        // The adapter starts with an empty list, which the loader is given to fill.
        List<Movie> movieList = Collections.emptyList();
        XtreamApiLoader movieApiLoader = new XtreamApiLoader();
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.movies);
        recyclerView.setHasFixedSize(false);
        // layout mode 0 shows a grid, 1 a list
        layoutMode = settings.getInt("MovieLayoutMode");
        if (layoutMode == 0)
            recyclerView.setLayoutManager(new GridLayoutManager(getApplicationContext(), spanCount));
        if (layoutMode == 1)
            recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        // A fresh adapter on each call drops any search filter applied to the previous one.
        movieAdapter = new MoviesCallback(movieList, this, this);
        movieApiLoader.loadMovies(this, categoryId, movieAdapter);
        recyclerView.setAdapter(movieAdapter);
    }

    /**
     * Stores the opposite mode, then loadMovies reads it back into layoutMode before the menu
     * items are updated from it.
     */
    private void toggleLayoutMode() {
        if (layoutMode == 0)
            settings.putInt("MovieLayoutMode", 1);
        if (layoutMode == 1)
            settings.putInt("MovieLayoutMode", 0);
        loadMovies();
        updateLayoutMenuItems();
    }

    /**
     * Marks the current sort mode with "* ": if the stored mode is 1, the second entry reads "* "
     * plus its label. Picking an entry stores its index and reloads the list.
     */
    private void showSortDialog() {
        String[] data = getResources().getStringArray(R.array.movie_sort_arraylist);
        List<String> sortData = new ArrayList<>();
        for (int i = 0; i < data.length; i++) {
            String string;
            if (i == settings.getInt("MovieSortMode"))
                string = "* " + data[i];
            else
                string = data[i];
            sortData.add(string);
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.DialogStyle);
        builder.setItems(sortData.toArray(new String[0]), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                settings.putInt("MovieSortMode", which);
                loadMovies();
            }
        });
        builder.create().show();
    }

    /**
     * Passes id, title, format and icon to MovieInfoActivity, whose loadMovie reads them. On API
     * 21 and later the cover and name views are shared as "MovieCover" and "MovieName", and the
     * options bundle is passed on API 23 and later.
     */
    @Override
    public void bindMovie(Movie movie, ImageView movieImageView, TextView movieNameTextView) {
        Intent intent = new Intent(this, MovieInfoActivity.class);
        intent.putExtra("id", movie.getStream_id());
        intent.putExtra("title", movie.getName());
        intent.putExtra("format", movie.getContainer_extension());
        intent.putExtra("icon", movie.getStream_icon());
        Bundle bundle = null;
        ActivityOptions options;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            options = ActivityOptions.makeSceneTransitionAnimation(this,
                    new Pair<View, String>(movieImageView, "MovieCover"),
                    new Pair<View, String>(movieNameTextView, "MovieName"));
            bundle = options.toBundle();
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            startActivity(intent, bundle);
        } else
            startActivity(intent);
    }

    /**
     * Acts only with auto-rotate on and a connection. Portrait gives 3 columns and landscape 6,
     * and the list is reloaded so the grid uses the new count. Any other orientation keeps the
     * count but still reloads.
     */
    @Override
    public void onOrientationChanged(OrientationHelper.Orientation orientation) {
        if (orientationListener.isAutoRotateOn(this))
            if (AppUtils.isNetworkConnected(this)) {
                switch (orientation) {
                    case PORTRAIT:
                    case REVERSED_PORTRAIT:
                        spanCount = 3;
                        break;
                    case LANDSCAPE:
                    case REVERSED_LANDSCAPE:
                        spanCount = 6;
                        break;
                    default:
                        break;
                }
                loadMovies();
            } else
                AppUtils.showToast(this, getString(R.string.network_error));
    }


    /**
     * Filtering happens only on submit; onQueryTextChange returns false, so typing alone does not
     * filter.
     */
    @Override
    public boolean onQueryTextSubmit(String query) {
        if (movieAdapter != null)
            movieAdapter.filter(query);
        return true;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The intent must carry extras, because the name and id are read from them unchecked.
        Bundle bundle = getIntent().getExtras();
        String categoryName = bundle.getString("name");
        categoryId = bundle.getInt("id");
        if (getSupportActionBar() != null)
            getSupportActionBar().setTitle(categoryName);
        setContentView(R.layout.activity_movies);
        settings = ProfilePreferences.getInstance(this);
        progressBar = (ProgressBar) findViewById(R.id.movieProgressBar);
        totalMovieText = (TextView) findViewById(R.id.totalMovieTextView);
        AnalyticsHelper.loadBanner(this);
        orientationListener = new OrientationHelper(this, SensorManager.SENSOR_DELAY_NORMAL, this);
        // Tablets keep 6 columns with the orientation sensor off; phones start at 3 and listen for
        // rotation to switch between 3 and 6.
        if (AppUtils.isTabletLayout(this)) {
            spanCount = 6;
            orientationListener.disable();
        } else {
            spanCount = 3;
            orientationListener.enable();
        }
        if (AppUtils.isNetworkConnected(this))
            loadMovies();
        else
            AppUtils.showToast(this, getString(R.string.network_error));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The sensor listener enabled in onCreate would outlive the screen.
        orientationListener.disable();
    }

    /**
     * Uses the same visibility rule as updateLayoutMenuItems. If the screen opened offline,
     * loadMovies never ran and layoutMode is still 0, so the menu shows grid mode.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_movie, menu);
        linearMenuItem = menu.findItem(R.id.action_linear);
        gridMenuItem = menu.findItem(R.id.action_grid);
        if (layoutMode == 0) {
            linearMenuItem.setVisible(true);
            gridMenuItem.setVisible(false);
        }
        if (layoutMode == 1) {
            linearMenuItem.setVisible(false);
            gridMenuItem.setVisible(true);
        }
        return true;
    }

    /**
     * Both layout items toggle, since only the one for the other mode is visible.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_linear)
            toggleLayoutMode();
        if (id == R.id.action_grid)
            toggleLayoutMode();
        if (id == R.id.action_sort)
            showSortDialog();
        return super.onOptionsItemSelected(item);
    }

    /**
     * The search view gets this activity as its query listener and the searchable info each time
     * the menu is prepared.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        SearchView searchView = (SearchView) menu.findItem(R.id.action_movie_search).getActionView();
        searchView.setOnQueryTextListener(this);
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        return super.onPrepareOptionsMenu(menu);
    }
}
