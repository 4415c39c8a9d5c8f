/*
 * Drives the live TV screens under Robolectric against the test server, with each test setting
 * preferences and then starting screens through the base class. Most tests go through a chain of
 * helpers: categories opens LiveCategoryActivity the way the start screen does and can wait for a
 * guide download, then channels clicks one of its rows and starts the intent that click fired.
 * Expected texts come from the server's own current listing (onAir), rendered in ZONE by format,
 * time and row. That way a wrong offset or format in the app shows up as a mismatch. checkGuide is
 * shared by the tablet guide pane and the full guide screen, and checks the on-air highlight and
 * calendar reminders.
 */
package com.valbelor.xtreamplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.provider.CalendarContract.Events;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.valbelor.xtreamplay.Activity.EPGTableActivity;
import com.valbelor.xtreamplay.Activity.LiveCategoryActivity;
import com.valbelor.xtreamplay.Activity.LiveChannelsActivity;
import com.valbelor.xtreamplay.Activity.MovieCategoryActivity;
import com.valbelor.xtreamplay.Activity.MoviesActivity;
import com.valbelor.xtreamplay.Activity.OptionsActivity;
import com.valbelor.xtreamplay.Activity.ProfileActivity;
import com.valbelor.xtreamplay.Activity.SeriesCategoryActivity;
import com.valbelor.xtreamplay.Fragments.DisplayFloat;
import com.valbelor.xtreamplay.Fragments.EPGTable;
import com.valbelor.xtreamplay.Utils.HttpFetcher;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/** The live TV screens against the provider stand-in. */
public class LiveTvTest extends ProviderTestCase {
    /**
     * The same offset goes into the EPGTimeZone preference and into format, so expected and shown
     * times agree only if the app applies the preference.
     */
    private static final String ZONE = "GMT+03:00";

    @Test
    public void categoriesFollowAllAndFavouritesAndTabsOpenSections() {
        LiveCategoryActivity activity = categories(false);
        RecyclerView list = activity.findViewById(R.id.card_recycler_view);
        // The first two rows are fixed entries, and the other three are the server's categories in
        // server order.
        assertEquals(Arrays.asList("All", "Favourites", "News", "Sports", "Music"), texts(list, R.id.category_name));
        // Row 1 is Favourites. It shows a dialog and starts no screen.
        list.getChildAt(1).performClick();
        assertEquals(context.getString(R.string.plus_dialog_message),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertEquals(null, startedBy(activity));

        BottomNavigationView tabs = activity.findViewById(R.id.bottom_navigation);
        int[] ids = {R.id.action_movie, R.id.action_series, R.id.action_profile, R.id.action_options};
        Class<?>[] screens = {MovieCategoryActivity.class, SeriesCategoryActivity.class, ProfileActivity.class, OptionsActivity.class};
        // Each tab is checked against the next started intent. The screens array is kept in the
        // same order as ids.
        for (int i = 0; i < ids.length; i++) {
            tabs.setSelectedItemId(ids[i]);
            assertEquals(screens[i].getName(), startedBy(activity).getComponent().getClassName());
        }
        // Switching tabs also finishes the category screen.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void changedGuideSizeDownloadsGuideAndStoresSize() throws Exception {
        // With EPGAuto on and a stored size of 1, the size cannot match the server's guide, so the
        // download runs.
        categories(true);
        String guide = new String(Files.readAllBytes(new File(context.getFilesDir(), "epg.xml").toPath()), StandardCharsets.UTF_8);
        // The file must hold a full guide: a channel name from the server and the closing tag
        // followed by a newline.
        assertTrue(guide.contains("<display-name>Jazz Lounge</display-name>") && guide.endsWith("</tv>\n"));
        // The stored EPGSize must equal the file's byte length; the int is widened to long for the
        // comparison.
        assertEquals(new File(context.getFilesDir(), "epg.xml").length(), prefs.getInt("EPGSize"));
    }

    @Test
    public void channelsShowCountAndToggleListAndGrid() {
        // Row 0 is All, which lists all six channels.
        LiveChannelsActivity activity = channels(0, false);
        RecyclerView list = activity.findViewById(R.id.live_channels);
        assertEquals("6 Ch.", LiveChannelsActivity.channelCountView.getText().toString());
        assertFalse(list.getLayoutManager() instanceof GridLayoutManager);
        shadowOf(activity).clickMenuItem(R.id.action_grid);
        // Switching layout rebuilds the list, so the test waits until the six items are back
        // before checking the layout manager.
        waitFor(() -> list.getAdapter().getItemCount() == 6);
        assertTrue(list.getLayoutManager() instanceof GridLayoutManager);
        shadowOf(activity).clickMenuItem(R.id.action_linear);
        waitFor(() -> list.getAdapter().getItemCount() == 6);
        assertFalse(list.getLayoutManager() instanceof GridLayoutManager);
    }

    @Test
    public void listScreensStopFollowingRotationWhenClosed() {
        SensorManager sensors = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        // A registered accelerometer gives the screens a sensor to listen to, so their listener
        // count can be checked.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        // The category screen is opened first. The count below must then be exactly one, which
        // means it leaves no listener of its own.
        categories(false);
        for (Class<? extends Activity> type : Arrays.asList(LiveChannelsActivity.class, MoviesActivity.class)) {
            ActivityController<? extends Activity> screen = Robolectric.buildActivity(type,
                    new Intent(context, type).putExtra("id", 0).putExtra("name", "All")).setup();
            // Right after setup, the newly built screen holds the only listener.
            assertEquals(1, shadowOf(sensors).getListeners().size());
            // Once the screen is destroyed no listener may remain. The next loop pass expects a
            // count of one again, which it only gets if this removal worked.
            screen.pause().stop().destroy();
            // The screen's simple name is the failure message, so a failure names the screen that
            // kept its listener.
            assertTrue(type.getSimpleName(), shadowOf(sensors).getListeners().isEmpty());
        }
    }

    @Test
    public void searchFiltersChannelsOnSubmitIgnoringCase() {
        LiveChannelsActivity activity = channels(0, false);
        RecyclerView list = activity.findViewById(R.id.live_channels);
        Toolbar bar = activity.findViewById(androidx.appcompat.R.id.action_bar);
        bar.getMenu().findItem(R.id.action_live_search).expandActionView();
        SearchView search = (SearchView) bar.getMenu().findItem(R.id.action_live_search).getActionView();
        // Typing without submitting must not filter, so all six items stay.
        search.setQuery("NEWS", false);
        // An always-true condition: the call is there for whatever waitFor does between checks, so
        // any filtering would have had time to run.
        waitFor(() -> true);
        assertEquals(6, list.getAdapter().getItemCount());
        // Only on submit does the filter apply, and "NEWS" matches "Newsline 24" regardless of
        // case.
        search.setQuery("NEWS", true);
        waitFor(() -> list.getChildCount() == 1);
        assertEquals(Arrays.asList("Newsline 24"), texts(list, R.id.channel_name));
    }

    @Test
    public void rowsShowProgrammeOnAirOrGuideError() throws Exception {
        // Row 4 is Music, whose first two channels are streams 105 and 106, with the guide
        // downloaded.
        LiveChannelsActivity activity = channels(4, true);
        RecyclerView list = activity.findViewById(R.id.live_channels);
        // Waits until every row has filled its programme text, whether with a title or with the
        // error text.
        waitFor(() -> texts(list, R.id.episode_duration).stream().noneMatch(String::isEmpty));
        JSONObject now = onAir(105);
        View hits = list.getChildAt(0);
        assertEquals(Arrays.asList(now.getString("title"), time(now, "start"), time(now, "end")),
                Arrays.asList(text(hits, R.id.episode_duration), text(hits, R.id.epg_start), text(hits, R.id.epg_end)));
        // Minutes since the epoch, since the server timestamps are seconds: a listing from 10:00
        // to 11:00 gives 60 minutes, and at 10:15 the percent is 15 × 100 / 60 = 25.
        long start = now.getLong("start_timestamp") / 60, minutes = now.getLong("stop_timestamp") / 60 - start;
        long percent = (System.currentTimeMillis() / 60000 - start) * 100 / minutes;
        // A tolerance of 1 allows for integer rounding and for a minute passing between the app's
        // computation and this one.
        assertEquals(percent, ((ProgressBar) hits.findViewById(R.id.progressEPG)).getProgress(), 1);
        View jazz = list.getChildAt(1);
        // The second row, Jazz Lounge, is expected to show the guide error text and hide its
        // progress bar.
        assertEquals(context.getString(R.string.epg_error), text(jazz, R.id.episode_duration));
        assertEquals(View.GONE, jazz.findViewById(R.id.progressEPG).getVisibility());
    }

    @Test
    public void channelWithGuideOffersPlayInFloatingPlayerOrGuide() {
        // With PlayerMode on, the test expects the first choice to play in the floating player.
        prefs.putBoolean("PlayerMode", true);
        LiveChannelsActivity activity = channels(4, true);
        RecyclerView list = activity.findViewById(R.id.live_channels);
        list.getChildAt(0).performClick();
        AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
        // Item 0 of the choice dialog plays the channel. The test waits until the floating view is
        // attached before reading its player.
        shadowOf(choice).clickOnItem(0);
        waitFor(() -> DisplayFloat.floatVideoView != null && DisplayFloat.floatVideoView.isAttachedToWindow());
        assertEquals(stream(105), DisplayFloat.floatVideoView.getPlayer().getUrl());
        assertTrue(DisplayFloat.floatVideoView.getPlayer().isPlaying());
        // Back closes the floating player first: the view hides, playback stops, and the activity
        // keeps running.
        activity.onBackPressed();
        assertEquals(View.GONE, DisplayFloat.floatVideoView.getVisibility());
        assertFalse(DisplayFloat.floatVideoView.getPlayer().isPlaying() || activity.isFinishing());

        list.getChildAt(0).performClick();
        // Item 1 opens the guide screen for the clicked stream instead.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent guide = startedBy(activity);
        assertEquals(EPGTableActivity.class.getName(), guide.getComponent().getClassName());
        assertEquals(105, guide.getIntExtra("id", 0));
    }

    @Test
    public void channelWithoutGuidePlaysInExternalPlayer() {
        // With the automatic guide off, clicking the second row skips the choice dialog and hands
        // the stream to another app through ACTION_VIEW, with the channel name as title.
        LiveChannelsActivity activity = channels(4, false);
        RecyclerView list = activity.findViewById(R.id.live_channels);
        list.getChildAt(1).performClick();
        Intent play = startedBy(activity);
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals(stream(106), play.getDataString());
        assertEquals("Jazz Lounge", play.getStringExtra(Intent.EXTRA_TITLE));
    }

    @Test
    @Config(qualifiers = "w1280dp-h800dp")
    public void tabletClickShowsGuidePaneAndPreview() throws Exception {
        // Row 2 is News, whose first channel is stream 101, Newsline 24.
        LiveChannelsActivity activity = channels(2, false);
        RecyclerView list = activity.findViewById(R.id.live_channels);
        list.getChildAt(0).performClick();
        waitFor(() -> activity.getFragmentManager().findFragmentById(R.id.fragmentEPGTable) instanceof EPGTable
                && EPGTable.epgList.getExpandableListAdapter() != null);
        assertEquals(stream(101), shadowOf(LiveChannelsActivity.miniVideoView).getVideoURIString());
        assertEquals(View.VISIBLE, LiveChannelsActivity.miniVideoView.getVisibility());
        checkGuide(activity, EPGTable.epgList, 101, "Newsline 24");
    }

    @Test
    public void guideHighlightsCurrentListingAndAddsReminders() throws Exception {
        // The guide screen is started directly with a stream id and title, so it needs the zone
        // set here rather than through categories.
        prefs.putString("EPGTimeZone", ZONE + " Europe/Moscow");
        EPGTableActivity activity = start(EPGTableActivity.class,
                new Intent().putExtra("id", 103).putExtra("title", "Sport Arena"));
        ExpandableListView list = activity.findViewById(R.id.expandableListView);
        waitFor(() -> list.getExpandableListAdapter() != null);
        checkGuide(activity, list, 103, "Sport Arena");
    }

    /**
     * The listings show the one on air in bold and scrolled into view; expanding the last asks for
     * calendar access, then with it offers a reminder that gets that listing's times.
     */
    private void checkGuide(Activity activity, ExpandableListView list, int streamId, String channel) throws Exception {
        // The adapter is read directly because its rows are checked whether or not they are on
        // screen.
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        JSONObject now = onAir(streamId);
        List<String> bold = new ArrayList<>();
        int current = -1;
        for (int i = 0; i < adapter.getGroupCount(); i++) {
            TextView group = (TextView) adapter.getGroupView(i, false, null, list);
            // The on-air row is the one drawn in colorText. Every row in that colour is collected,
            // so a second highlighted row fails the next assertion.
            if (group.getCurrentTextColor() == context.getColor(R.color.colorText)) {
                bold.add(group.getText().toString());
                current = i;
            }
        }
        assertEquals(Arrays.asList(row(date(now, "start"), date(now, "end"), now.getString("title"))), bold);
        // The current row must be among the visible rows, which is how being scrolled into view is
        // checked.
        assertTrue(list.getFirstVisiblePosition() <= current && current <= list.getLastVisiblePosition());

        int last = adapter.getGroupCount() - 1;
        list.expandGroup(last);
        // Without calendar permission, expanding the last listing only asks for it, with request
        // code 200.
        assertEquals(200, shadowOf(activity).getLastRequestedPermission().requestCode);
        // The group is collapsed and expanded again after the grant, so the expand handling runs
        // once more with permission present.
        list.collapseGroup(last);
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);
        list.expandGroup(last);
        // The dialog's positive button adds the reminder; the first insert on the content resolver
        // is that event.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> true);
        ContentValues event = shadowOf(activity.getContentResolver()).getInsertStatements().get(0).getContentValues();
        String title = event.getAsString(Events.TITLE);
        // The event title is "<listing title>, <channel>". Cutting the channel name plus its
        // two-character separator leaves the listing title.
        assertTrue(title.endsWith(", " + channel));
        // Rebuilding the row text from the event's start and end millis must give the group text,
        // so the reminder carries the listing's own times.
        assertEquals(adapter.getGroup(last), row(new Date(event.getAsLong(Events.DTSTART)), new Date(event.getAsLong(Events.DTEND)),
                title.substring(0, title.length() - channel.length() - 2)));
    }

    /** Opens the live categories as the start screen does, waiting for a guide download when asked. */
    private LiveCategoryActivity categories(boolean guide) {
        prefs.putString("EPGTimeZone", ZONE + " Europe/Moscow");
        prefs.putBoolean("EPGAuto", guide);
        // A size of 1 never matches a real guide file, so with EPGAuto on a download always
        // starts.
        prefs.putInt("EPGSize", 1);
        LiveCategoryActivity activity = start(LiveCategoryActivity.class, new Intent().putExtra("epg_conf", true));
        RecyclerView list = activity.findViewById(R.id.card_recycler_view);
        // Five category rows are needed either way. With a guide, the stored size must also have
        // changed and the download dialog must have closed.
        waitFor(() -> list.getChildCount() == 5 && (!guide || prefs.getInt("EPGSize") != 1 && downloaded()));
        return activity;
    }

    private boolean downloaded() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Only a closed progress dialog with the download title counts, so an open one or any
        // other dialog leaves the wait running.
        return dialog instanceof ProgressDialog && !dialog.isShowing()
                && context.getString(R.string.epg_download_title).equals(shadowOf(dialog).getTitle().toString());
    }

    /** Opens the category in that row of the live categories. */
    private LiveChannelsActivity channels(int row, boolean guide) {
        LiveCategoryActivity categories = categories(guide);
        ((RecyclerView) categories.findViewById(R.id.card_recycler_view)).getChildAt(row).performClick();
        // Robolectric records started intents without launching them, so the channel screen is
        // started here from the intent the row click produced.
        LiveChannelsActivity activity = start(LiveChannelsActivity.class, startedBy(categories));
        RecyclerView list = activity.findViewById(R.id.live_channels);
        waitFor(() -> list.getChildCount() > 0);
        return activity;
    }

    /** The stand-in's listing on air now, with its title decoded. */
    private JSONObject onAir(int streamId) throws Exception {
        // limit=1 asks the server for its current listing only, and the first entry of
        // epg_listings is taken.
        JSONObject listing = new JSONObject(HttpFetcher.fetch(server.url() + "player_api.php?username=" + server.username()
                + "&password=" + server.password() + "&action=get_short_epg&limit=1&stream_id=" + streamId))
                .getJSONArray("epg_listings").getJSONObject(0);
        // The server sends titles Base64 encoded. The decoded text is written back so callers read
        // the title as plain UTF-8.
        return listing.put("title", new String(Base64.getDecoder().decode(listing.getString("title")), StandardCharsets.UTF_8));
    }

    /**
     * Listing times are plain "yyyy-MM-dd HH:mm:ss" text and are read as UTC.
     */
    private static Date date(JSONObject listing, String key) throws Exception {
        SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        return utc.parse(listing.getString(key));
    }

    private static String format(String pattern, Date date) {
        // English locale keeps day names such as "Sat" independent of the machine's locale.
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.ENGLISH);
        format.setTimeZone(TimeZone.getTimeZone(ZONE));
        return format.format(date);
    }

    private static String time(JSONObject listing, String key) throws Exception {
        return format("HH:mm", date(listing, key));
    }

    /** A guide row as the listings show it in ZONE. */
    private static String row(Date start, Date end, String title) {
        // At +03:00, a listing from 10:00 to 11:00 UTC titled News gives the day name and dd/MM,
        // then "13:00-14:00", two spaces, and "News".
        return format("EEE dd/MM HH:mm", start) + "-" + format("HH:mm", end) + "  " + title;
    }

    private String stream(int id) {
        // The live stream address is the server URL, then live/, username, password and "<id>.ts".
        return server.url() + "live/" + server.username() + "/" + server.password() + "/" + id + ".ts";
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Only laid-out children are read, so the result covers rows on screen, not every adapter
     * item.
     */
    private static List<String> texts(RecyclerView list, int id) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(text(list.getChildAt(i), id));
        }
        return texts;
    }
}
