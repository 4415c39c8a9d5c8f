/*
 * Drives the movie and series screens against the provider server from the base class. Each test
 * starts an activity, waits through rows or waitFor for its lists and details to fill, then clicks
 * rows, menu items, tabs and dialog items. It checks the texts, started intents, images and
 * download requests that follow. Helpers build the intents each screen reads, submit searches,
 * step through sort modes, and poll for images by pixel colour or placeholder resource. Many
 * checks read static views of the info activities, so they always see the screen started last.
 */
package com.valbelor.xtreamplay;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.RequestQueue;
import com.google.android.material.tabs.TabLayout;
import com.valbelor.xtreamplay.Activity.MovieCategoryActivity;
import com.valbelor.xtreamplay.Activity.MovieInfoActivity;
import com.valbelor.xtreamplay.Activity.MoviesActivity;
import com.valbelor.xtreamplay.Activity.SeriesActivity;
import com.valbelor.xtreamplay.Activity.SeriesCategoryActivity;
import com.valbelor.xtreamplay.Activity.SeriesInfoActivity;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;


import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import xtream.remote.VolleySingleton;

/** Movies and series, through their screens against the provider stand-in. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h1400dp")
public class VodTest extends ProviderTestCase {
    /**
     * Movie titles in the order the "All" category lists them; the sort strings below pick from
     * this list by position.
     */
    private static final List<String> MOVIES = Arrays.asList("Steel Horizon", "Night Runner", "The Quiet Harbour",
            "Letters from Lisbon", "Zero Budget", "Accidental Chef");
    /**
     * Series names in the "All" order, indexed the same way by the series sort strings.
     */
    private static final List<String> SERIES = Arrays.asList("Harbour Police", "Cold Files", "Orbit Station");

    /** Volley's queue and image loader outlive a test, holding replies its looper dropped: each test gets new ones. */
    @Test
    public void movieCategoryOpensItsMoviesAndAMovieItsDetails() {
        // The category screen needs no extras, so a null intent is enough.
        MovieCategoryActivity categories = start(MovieCategoryActivity.class, null);
        // Waits for exactly four category rows; index 1 is "Action".
        assertEquals(Arrays.asList("All", "Action", "Drama", "Comedy"), rows(categories, R.id.card_recycler_view, R.id.category_name, 4));
        // A click only records the intent it would start, so the next line starts the movie screen
        // by hand with that intent.
        row(categories, R.id.card_recycler_view, 1).performClick();
        MoviesActivity movies = start(MoviesActivity.class, startedBy(categories));
        assertEquals("Action", movies.getSupportActionBar().getTitle());
        // Only the first two movies are in Action, so the list must settle at two rows.
        assertEquals(MOVIES.subList(0, 2), rows(movies, R.id.movies, R.id.movie_grid_name, 2));
        assertEquals("2 Movies", text(movies, R.id.totalMovieTextView));
        row(movies, R.id.movies, 1).performClick();
        Intent info = startedBy(movies);
        assertEquals(MovieInfoActivity.class.getName(), info.getComponent().getClassName());
        // Row 1 is "Night Runner", the same id 202 and format mkv that movie(202, ...) uses in
        // another test.
        assertEquals(202, info.getIntExtra("id", 0));
        assertEquals("Night Runner", info.getStringExtra("title"));
        assertEquals("mkv", info.getStringExtra("format"));
        // The icon extra is a full URL under the server's images path.
        assertEquals(server.url() + "images/nightrunner.png", info.getStringExtra("icon"));
    }

    @Test
    public void moviesMenuTogglesListAndGridAndSearchesOnSubmit() {
        // Category id 0 named "All" lists all six movies.
        MoviesActivity movies = start(MoviesActivity.class, category(MoviesActivity.class, 0));
        assertEquals("6 Movies", text(movies, R.id.totalMovieTextView));
        shadowOf(movies).clickMenuItem(R.id.action_linear);
        assertEquals(MOVIES, rows(movies, R.id.movies, R.id.movie_linear_name, 6));
        // After switching to the list layout the linear action view is gone from the screen, and
        // switching back to the grid brings it back.
        assertNull(movies.findViewById(R.id.action_linear));
        shadowOf(movies).clickMenuItem(R.id.action_grid);
        assertEquals(MOVIES, rows(movies, R.id.movies, R.id.movie_grid_name, 6));
        assertNotNull(movies.findViewById(R.id.action_linear));
        // The query is upper case, so it must match without regard to case: "HARBOUR" finds only
        // "The Quiet Harbour".
        search(movies, "HARBOUR");
        assertEquals(Arrays.asList("The Quiet Harbour"), rows(movies, R.id.movies, R.id.movie_grid_name, 1));
        // The cell that showed a poster shows the placeholder for a movie without one.
        waitForImage(row(movies, R.id.movies, 0).findViewById(R.id.movie_grid_logo), "quietharbour");
        // "CHEF" also leaves one movie, drawn in the same grid cell that just showed a poster, so
        // the check catches a cell that keeps the old image.
        search(movies, "CHEF");
        assertEquals(Arrays.asList("Accidental Chef"), rows(movies, R.id.movies, R.id.movie_grid_name, 1));
        waitForPlaceholder(row(movies, R.id.movies, 0).findViewById(R.id.movie_grid_logo), R.drawable.bg_cover_not);
    }

    @Test
    public void moviesWithoutNetworkSayItAndSearchNothing() {
        // Clearing the active network before start makes the screen find no connection as it
        // opens.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        MoviesActivity movies = start(MoviesActivity.class, category(MoviesActivity.class, 0));
        // The toast is read straight after start, with no waiting.
        assertEquals(context.getString(R.string.network_error), ShadowToast.getTextOfLatestToast());
        search(movies, "HARBOUR");
        // With no network the search fills nothing, so the list has no laid-out rows.
        assertEquals(0, ((RecyclerView) movies.findViewById(R.id.movies)).getChildCount());
    }

    @Test
    public void movieSortDialogOrdersByEachMode() {
        MoviesActivity movies = start(MoviesActivity.class, category(MoviesActivity.class, 0));
        // MOVIES indexes: name A-Z, Z-A, newest and oldest added, highest and lowest rating ("" counts as 0)
        String[] orders = {"012345", "531024", "420135", "402153", "351204", "205134", "431502"};
        // Each digit picks a title from MOVIES; the first string, "012345", expects the list as
        // given.
        assertSorts(movies, MOVIES, R.array.movie_sort_arraylist, orders);
    }

    @Test
    public void movieInfoShowsDetailsCoverAndSlideshow() {
        // Waiting for the static progress bar to be GONE marks that the detail reply has been
        // applied.
        MovieInfoActivity activity = start(MovieInfoActivity.class, movie(201, "Steel Horizon", "mp4", "steelhorizon"));
        waitFor(() -> MovieInfoActivity.progressBar.getVisibility() == View.GONE);
        // The bar shows half the ten-point rating: 7.8 / 2 = 3.9, within 0.01.
        assertEquals(3.9f, MovieInfoActivity.ratingBar.getRating(), 0.01f);
        assertEquals(Arrays.asList("Steel Horizon", "7.8", "2021-05-14", "01:52:00", "Action / Sci-Fi", "Mira Kovac",
                "Ana Ruiz, Tom Hale", "A test pilot must land a failing orbital craft."), texts(activity, R.id.name, R.id.rating,
                R.id.releasedate, R.id.duration, R.id.genre, R.id.director, R.id.cast, R.id.plot));
        // With two backdrops the single backdrop view stays hidden and both go into the flipper,
        // which keeps cycling.
        assertEquals(View.GONE, MovieInfoActivity.backdropImage.getVisibility());
        assertEquals(2, MovieInfoActivity.coverFlipper.getChildCount());
        assertTrue(MovieInfoActivity.coverFlipper.isFlipping());
        waitForImage((ImageView) MovieInfoActivity.coverFlipper.getChildAt(0), "steelhorizon-1");
        waitForImage(MovieInfoActivity.coverImage, "steelhorizon");
        // The Play button takes the cover's swatch, as the divider lines do.
        ColorDrawable line = (ColorDrawable) activity.findViewById(R.id.row_line_featured).getBackground();
        // The divider line leaves its default colour only once a swatch taken from the loaded
        // cover has been applied.
        waitFor(() -> line.getColor() != activity.getColor(R.color.colorLine));
        Button play = MovieInfoActivity.playButton;
        // Draws the Play button and samples the pixel an eighth across and halfway down, which
        // must carry the line's swatch colour.
        Bitmap shot = Bitmap.createBitmap(play.getWidth(), play.getHeight(), Bitmap.Config.ARGB_8888);
        play.draw(new Canvas(shot));
        assertEquals(line.getColor(), shot.getPixel(play.getWidth() / 8, play.getHeight() / 2));
        MovieInfoActivity.trailerButton.performClick();
        // The trailer click starts a view intent whose data is a watch address built from the
        // movie's trailer id.
        assertEquals("https://www.youtube.com/watch?v=aX9kT2mQp0s", startedBy(activity).getDataString());
    }

    @Test
    public void movieInfoShowsOneBackdropOrThePlaceholderAndNoTrailerWithoutId() {
        // Movie 202 has one backdrop, so the flipper stays empty and the plain backdrop view shows
        // it.
        start(MovieInfoActivity.class, movie(202, "Night Runner", "mkv", "nightrunner"));
        waitFor(() -> MovieInfoActivity.progressBar.getVisibility() == View.GONE);
        assertEquals(0, MovieInfoActivity.coverFlipper.getChildCount());
        waitForImage(MovieInfoActivity.backdropImage, "nightrunner-1");
        assertTrue(MovieInfoActivity.trailerButton.isEnabled());

        // Movie 205 has no backdrop; holding its replies until the screen is laid out means the
        // placeholder is set on a view that already has a size.
        startLaidOutBeforeReply(MovieInfoActivity.class, movie(205, "Zero Budget", "mp4", "zerobudget"));
        waitFor(() -> MovieInfoActivity.progressBar.getVisibility() == View.GONE);
        waitForPlaceholder(MovieInfoActivity.backdropImage, R.drawable.bg_backdrop_not);
        // An empty rating reads as "0", and without a trailer id the trailer button is disabled.
        assertEquals("0", MovieInfoActivity.ratingText.getText().toString());
        assertFalse(MovieInfoActivity.trailerButton.isEnabled());
    }

    @Test
    public void moviePlaysAndDownloadsAfterConfirmAndPermission() {
        MovieInfoActivity activity = start(MovieInfoActivity.class, movie(204, "Letters from Lisbon", "avi", "lisbon"));
        // Stream address: server base, "movie", account name and password, then the id with the
        // format as extension.
        String url = server.url() + "movie/demo/secret/204.avi";
        // Play needs no confirmation and starts the player intent at once.
        MovieInfoActivity.playButton.performClick();
        assertPlays(startedBy(activity), "Letters from Lisbon", url);
        MovieInfoActivity.downloadButton.performClick();
        // The message is the title followed by the download string; the runnable reopens the
        // dialog after permissions are granted; the file is named title plus extension.
        assertDownloads(activity, "Letters from Lisbon " + activity.getString(R.string.dialog_download_message),
                () -> MovieInfoActivity.downloadButton.performClick(), url, "Letters from Lisbon.avi");
    }

    @Test
    public void seriesCategoryOpensItsSeriesAndASeriesItsDetails() {
        SeriesCategoryActivity categories = start(SeriesCategoryActivity.class, null);
        assertEquals(Arrays.asList("All", "Crime", "Sci-Fi"), rows(categories, R.id.card_recycler_view, R.id.category_name, 3));
        row(categories, R.id.card_recycler_view, 1).performClick();
        SeriesActivity series = start(SeriesActivity.class, startedBy(categories));
        // The series screen puts the category name in the activity title rather than reading it
        // from the support action bar.
        assertEquals("Crime", series.getTitle());
        assertEquals(SERIES.subList(0, 2), rows(series, R.id.movies, R.id.movie_grid_name, 2));
        assertEquals("2 Series", text(series, R.id.totalMovieTextView));
        row(series, R.id.movies, 1).performClick();
        Intent info = startedBy(series);
        assertEquals(SeriesInfoActivity.class.getName(), info.getComponent().getClassName());
        assertEquals(302, info.getIntExtra("id", 0));
        assertEquals("Cold Files", info.getStringExtra("name"));
    }

    @Test
    public void seriesMenuTogglesLayoutSearchesAndSortsByEachMode() {
        SeriesActivity series = start(SeriesActivity.class, category(SeriesActivity.class, 0));
        shadowOf(series).clickMenuItem(R.id.action_linear);
        assertEquals(SERIES, rows(series, R.id.movies, R.id.movie_linear_name, 3));
        // In the list layout the "added" view of each row shows the name listed here, one per
        // series.
        assertEquals(Arrays.asList("Kari Moen", "Ron Vega", "Lena Ash"), rows(series, R.id.movies, R.id.movie_linear_added, 3));
        shadowOf(series).clickMenuItem(R.id.action_grid);
        assertEquals(SERIES, rows(series, R.id.movies, R.id.movie_grid_name, 3));
        // "OL" matches "Harbour Police" and "Cold Files" regardless of case, but not "Orbit
        // Station".
        search(series, "OL");
        assertEquals(SERIES.subList(0, 2), rows(series, R.id.movies, R.id.movie_grid_name, 2));
        // SERIES indexes: name A-Z, Z-A, highest and lowest rating
        assertSorts(series, SERIES, R.array.series_sort_arraylist, new String[]{"012", "102", "201", "012", "210"});
    }

    @Test
    public void seriesInfoShowsDetailsSeasonTabsAndTheirEpisodes() {
        // Series 301 with its name; its details arrive once the progress bar is GONE.
        SeriesInfoActivity activity = start(SeriesInfoActivity.class, series(301, "Harbour Police"));
        waitFor(() -> SeriesInfoActivity.progressBar.getVisibility() == View.GONE);
        assertEquals(Arrays.asList("Harbour Police", "Rating: 8.1", "2017-09-04", "Crime", "Director: Kari Moen",
                "Cast: Ola Berg, Finn Dahl", "Detectives of a port city's night shift."), texts(activity, R.id.name, R.id.rating,
                R.id.releasedate, R.id.genre, R.id.director, R.id.cast, R.id.plot));
        assertEquals(4.1f, SeriesInfoActivity.ratingBar.getRating(), 0.01f);
        waitForImage(SeriesInfoActivity.backdropImage, "harbourpolice-1");
        View info = activity.findViewById(R.id.infoLayout);
        // "More" shows the info block and "less" hides it again.
        activity.findViewById(R.id.moreTextView).performClick();
        assertEquals(View.VISIBLE, info.getVisibility());
        activity.findViewById(R.id.lessTextView).performClick();
        assertEquals(View.GONE, info.getVisibility());
        // One tab per season, titled "N. Season"; the first tab starts selected and lists its
        // episodes as "n. name - SxxEyy".
        assertEquals(Arrays.asList("1. Season", "2. Season"), tabs());
        assertEquals(Arrays.asList("1. Harbour Police - S01E01", "2. Harbour Police - S01E02", "3. Harbour Police - S01E03"),
                rows(activity, R.id.episode_recycler_view, R.id.episode_title, 3));
        assertEquals(Arrays.asList("00:45:00", "00:45:00", "00:45:00"), rows(activity, R.id.episode_recycler_view, R.id.episode_duration, 3));
        assertEquals(Arrays.asList("2017-09-04", "2017-09-11", "2017-09-18"), rows(activity, R.id.episode_recycler_view, R.id.episode_releasedate, 3));
        // Clicking the second tab's view replaces the list with season 2's two episodes.
        SeriesInfoActivity.tabLayout.getTabAt(1).view.performClick();
        assertEquals(Arrays.asList("1. Harbour Police - S02E01", "2. Harbour Police - S02E02"),
                rows(activity, R.id.episode_recycler_view, R.id.episode_title, 2));
    }

    @Test
    public void eachPresentSeasonHasOneTabShowingItsEpisodes() {
        // Series 302 has seasons 1 and 3; replies are held until layout, so the tabs appear only
        // after the reply arrives.
        SeriesInfoActivity activity = startLaidOutBeforeReply(SeriesInfoActivity.class, series(302, "Cold Files"));
        waitFor(() -> SeriesInfoActivity.tabLayout.getTabCount() == 2);
        // Tab titles carry the season number, not the tab position, so the gap shows as "3.
        // Season".
        assertEquals(Arrays.asList("1. Season", "3. Season"), tabs());
        SeriesInfoActivity.tabLayout.getTabAt(1).view.performClick();
        assertEquals(Arrays.asList("1. Cold Files - S03E01", "2. Cold Files - S03E02"),
                rows(activity, R.id.episode_recycler_view, R.id.episode_title, 2));
        waitForPlaceholder(SeriesInfoActivity.backdropImage, R.drawable.bg_backdrop_not);

        // Series 303 starts at season 2: the first tab shows season 2, its episodes numbered from
        // 1.
        activity = start(SeriesInfoActivity.class, series(303, "Orbit Station"));
        waitFor(() -> SeriesInfoActivity.tabLayout.getTabCount() == 2);
        assertEquals(Arrays.asList("2. Season", "4. Season"), tabs());
        assertEquals(Arrays.asList("1. Orbit Station - S02E01", "2. Orbit Station - S02E02"),
                rows(activity, R.id.episode_recycler_view, R.id.episode_title, 2));
        SeriesInfoActivity.tabLayout.getTabAt(1).view.performClick();
        assertEquals(Arrays.asList("1. Orbit Station - S04E01", "2. Orbit Station - S04E02", "3. Orbit Station - S04E03"),
                rows(activity, R.id.episode_recycler_view, R.id.episode_title, 3));
    }

    @Test
    public void episodeDialogPlaysOrDownloadsTheEpisode() {
        SeriesInfoActivity activity = start(SeriesInfoActivity.class, series(303, "Orbit Station"));
        // Called only to wait for the first tab's two episodes before clicking one.
        rows(activity, R.id.episode_recycler_view, R.id.episode_title, 2);
        // Episode address: "series", account name and password, then the episode id with extension
        // mkv.
        String url = server.url() + "series/demo/secret/303202.mkv";
        // Clicking the second episode opens a dialog titled with its name; item 0 plays it and
        // item 1 downloads it.
        Runnable choose = () -> {
            row(activity, R.id.episode_recycler_view, 1).performClick();
            assertEquals("Orbit Station - S02E02", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        };
        choose.run();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertPlays(startedBy(activity), "Orbit Station - S02E02", url);
        choose.run();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        // The download's file name puts the series name before the episode title.
        assertDownloads(activity, "Orbit Station - S02E02 " + activity.getString(R.string.dialog_download_message), () -> {
            choose.run();
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        }, url, "Orbit Station - Orbit Station - S02E02.mkv");
    }

    /**
     * Extras read by the list screens: the category id, 0 being "All", and its name.
     */
    private Intent category(Class<?> type, int id) {
        return new Intent(context, type).putExtra("id", id).putExtra("name", "All");
    }

    /**
     * The icon extra is built the way the movie list passes it, a full URL under the server's
     * images path.
     */
    private Intent movie(int id, String title, String format, String icon) {
        return new Intent(context, MovieInfoActivity.class).putExtra("id", id).putExtra("title", title)
                .putExtra("format", format).putExtra("icon", server.url() + "images/" + icon + ".png");
    }

    private Intent series(int id, String name) {
        return new Intent(context, SeriesInfoActivity.class).putExtra("id", id).putExtra("name", name);
    }

    /** Picks each sort mode in turn and checks the marked choice and the order shown. */
    private static void assertSorts(AppCompatActivity activity, List<String> names, int modes, String[] orders) {
        // One label per mode, read from the array resource; the counts of labels and order strings
        // must match.
        String[] labels = activity.getResources().getStringArray(modes);
        assertEquals(orders.length, labels.length);
        for (int mode = 0; mode < orders.length; mode++) {
            shadowOf(activity).clickMenuItem(R.id.action_sort);
            ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
            // The marked item is the one picked in the previous pass; on the first pass mode 0 is
            // marked as the default. Before picking mode 3, label 2 carries the "* ".
            int current = Math.max(mode - 1, 0);
            assertEquals("* " + labels[current], dialog.getItems()[current].toString());
            dialog.clickOnItem(mode);
            List<String> expected = new ArrayList<>();
            for (char index : orders[mode].toCharArray()) {
                // A digit character minus '0' gives its index, so each order string can only
                // address up to ten names.
                expected.add(names.get(index - '0'));
            }
            // The mode's label is the assertion message, naming the sort that failed.
            assertEquals(labels[mode], expected, rows(activity, R.id.movies, R.id.movie_grid_name, names.size()));
        }
    }

    private static void search(Activity activity, String query) {
        // Opens the search view from its menu action so its text field exists.
        activity.findViewById(R.id.action_movie_search).performClick();
        TextView field = activity.findViewById(androidx.appcompat.R.id.search_src_text);
        field.setText(query);
        // Sends the keyboard's search action, so the query is submitted rather than only typed.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    private static void assertPlays(Intent intent, String title, String url) {
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(url, intent.getDataString());
        assertEquals("video/*", intent.getType());
        assertEquals(title, intent.getStringExtra(Intent.EXTRA_TITLE));
    }

    /**
     * From the shown confirmation: confirming without storage permission asks for it and downloads
     * nothing; once granted, asking again (again) enqueues the file.
     */
    private void assertDownloads(Activity activity, String message, Runnable again, String url, String fileName) {
        DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        // From target SDK 33 the platform refuses these storage requests without asking.
        assertTrue(context.getApplicationInfo().targetSdkVersion < Build.VERSION_CODES.TIRAMISU);
        // First confirmation without permission: the screen asks for both storage permissions and
        // enqueues nothing.
        confirm(message);
        assertArrayEquals(new String[]{READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        assertEquals(0, shadowOf(manager).getRequestCount());
        // Permissions are granted on the application; the runnable then reopens the confirmation.
        shadowOf(activity.getApplication()).grantPermissions(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE);
        again.run();
        confirm(message);
        // Exactly one request after the grant, for the stream address and the expected file name.
        assertEquals(1, shadowOf(manager).getRequestCount());
        DownloadManager.Request request = shadowOf(manager).getRequest(0);
        assertEquals(url, shadowOf(request).getUri().toString());
        assertEquals(fileName, shadowOf(request).getTitle());
    }

    private static void confirm(String message) {
        // Takes the most recently shown dialog; after the positive click, one looper idle runs the
        // work the click posted.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(message, shadowOf(dialog).getMessage());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> true);
    }

    /**
     * Reads the static tab layout, that of the SeriesInfoActivity started last.
     */
    private static List<String> tabs() {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < SeriesInfoActivity.tabLayout.getTabCount(); i++) {
            titles.add(SeriesInfoActivity.tabLayout.getTabAt(i).getText().toString());
        }
        return titles;
    }

    /** Starts the screen with its replies held back until it has been laid out, as on a device. */
    private <T extends Activity> T startLaidOutBeforeReply(Class<T> type, Intent intent) {
        // Stopping the shared queue holds every reply while start runs the screen through create,
        // resume and layout; restarting the queue releases them.
        RequestQueue queue = VolleySingleton.getInstance(context).getRequestQueue();
        queue.stop();
        T activity = start(type, intent);
        queue.start();
        return activity;
    }

    /** Waits, letting the clock run for the next layout, until the view shows that placeholder. */
    private static void waitForPlaceholder(ImageView view, int placeholder) {
        waitFor(() -> {
            // Each poll advances the main looper's clock by 100 ms, so delayed layout work runs;
            // waitFor's own idle only runs what is already due.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Drawable drawable = view.getDrawable();
            // The view must be visible and hold a bitmap drawable with a bitmap, created from the
            // given resource id.
            return view.getVisibility() == View.VISIBLE && drawable instanceof BitmapDrawable
                    && ((BitmapDrawable) drawable).getBitmap() != null
                    && shadowOf(drawable).getCreatedFromResId() == placeholder;
        });
    }

    /** Waits, letting the clock run for Volley's batched image replies, until the view shows that stand-in image. */
    private static void waitForImage(ImageView view, String image) {
        // Expected colour is the hash of the image's path with the alpha byte forced to 0xFF, e.g.
        // "/images/steelhorizon.png"; it is compared with the top-left pixel.
        int colour = ("/images/" + image + ".png").hashCode() | 0xFF000000;
        waitFor(() -> {
            // Advancing the clock 100 ms per poll lets Volley's image loader deliver its batched
            // replies.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Bitmap bitmap = view.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) view.getDrawable()).getBitmap() : null;
            return bitmap != null && bitmap.getPixel(0, 0) == colour;
        });
    }

    /** Waits until the list shows count rows (after the progress bar, if any) and gives the texts of one view of each. */
    private static List<String> rows(Activity activity, int listId, int textId, int count) {
        RecyclerView list = activity.findViewById(listId);
        // Waits for exactly count rows whose views hold textId, so rows from the other layout
        // don't count; a list that never reaches count fails after 15 seconds.
        waitFor(() -> list.getChildCount() == count && list.getChildAt(0).findViewById(textId) != null);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            texts.add(((TextView) list.getChildAt(i).findViewById(textId)).getText().toString());
        }
        return texts;
    }

    private static View row(Activity activity, int listId, int index) {
        // Returns the laid-out child at that position among the visible rows, or null if there are
        // fewer.
        return ((ViewGroup) activity.findViewById(listId)).getChildAt(index);
    }

    /**
     * Texts come back in the order of the ids given.
     */
    private static List<String> texts(Activity activity, int... ids) {
        List<String> texts = new ArrayList<>();
        for (int id : ids) {
            texts.add(text(activity, id));
        }
        return texts;
    }

    /**
     * Reads the view's current text; it fails if the id is absent or not a text view.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
