/*
 * Drives the account screens under Robolectric: profile and day counter, the options list and what
 * each row opens, settings, speed test, help, about with its update check, and the banner on each
 * screen. Screens are started with start from the base class, and background loads are awaited
 * with waitFor on a progress view or dialog. The intent each screen launched is read with
 * startedBy. prefs, context and server also come from the base class, so tests set preferences or
 * server replies before starting a screen and read stored values afterwards.
 */
package com.valbelor.xtreamplay;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.Preference;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.valbelor.xtreamplay.Activity.AboutUsActivity;
import com.valbelor.xtreamplay.Activity.DayCounterActivity;
import com.valbelor.xtreamplay.Activity.HelpActivity;
import com.valbelor.xtreamplay.Activity.HelpViewActivity;
import com.valbelor.xtreamplay.Activity.MainActivity;
import com.valbelor.xtreamplay.Activity.OptionsActivity;
import com.valbelor.xtreamplay.Activity.ProfileActivity;
import com.valbelor.xtreamplay.Activity.SettingsActivity;
import com.valbelor.xtreamplay.Activity.SpeedTestActivity;
import com.valbelor.xtreamplay.Utils.AppUtils;
import com.valbelor.xtreamplay.Utils.HttpFetcher;
import com.valbelor.xtreamplay.Utils.TimeZoneLabels;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import xtream.remote.AnalyticsHelper;
import xtream.remote.XtreamApiLoader;

/**
 * The profile, day counter, options and the screens they open, against the provider and store
 * stand-ins (account created 30 days ago, expiring in 335).
 */
@Config(qualifiers = "w360dp-h900dp")
public class AccountOptionsTest extends ProviderTestCase {

    /**
     * Reads a TextView's text by id, and fails with ClassCastException if the view is not a
     * TextView.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String date(int daysFromNow) {
        // The L literal makes the product a long: 335 days is 28,944,000,000 ms, which is beyond
        // int range.
        return new SimpleDateFormat("dd/MM/yyyy", Locale.US).format(new Date(System.currentTimeMillis() + daysFromNow * 86400000L));
    }

    private static String startedClass(Activity activity) {
        // Only the class name of the launched intent is compared, so extras and flags are not
        // checked here.
        return startedBy(activity).getComponent().getClassName();
    }

    private static View row(OptionsActivity options, int position) {
        // findViewHolderForAdapterPosition returns only rows that are laid out, so the screen size
        // set on the class lets all seven option rows be found.
        return ((RecyclerView) options.findViewById(R.id.card_recycler_view)).findViewHolderForAdapterPosition(position).itemView;
    }

    private static AlertDialog dialog() {
        // The most recent AlertDialog shown in the test, whichever screen opened it.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Presses a button of the latest dialog; its handler runs on the main looper. */
    private static void press(int button) {
        dialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void profileShowsUserInfoAndOpensDayCounter() {
        ProfileActivity profile = start(ProfileActivity.class, null);
        // progressBar is a static field on the activity, which hides it when the account load
        // ends, so the fields below are filled by then.
        waitFor(() -> ProfileActivity.progressBar.getVisibility() == View.GONE);
        assertEquals("demo", text(profile, R.id.profileUsername));
        assertEquals("secret", text(profile, R.id.profilePassword));
        assertEquals("Active", text(profile, R.id.profileStatus));
        // The account dates, relative to now, formatted the same way the screen shows them.
        assertEquals(date(-30), text(profile, R.id.profileCreated));
        assertEquals(date(335), text(profile, R.id.profileExpire));
        assertEquals("0 / 2", text(profile, R.id.profileConnections));
        profile.findViewById(R.id.profileDayCounter).performClick();
        // Tapping the day counter entry launches DayCounterActivity.
        assertEquals(DayCounterActivity.class.getName(), startedClass(profile));
    }

    @Test
    public void bottomNavigationLeadsToProfile() {
        OptionsActivity options = start(OptionsActivity.class, null);
        ((BottomNavigationView) options.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.action_profile);
        // Choosing the profile item launches the profile and finishes the options screen, so the
        // two do not stack.
        assertEquals(ProfileActivity.class.getName(), startedClass(options));
        assertTrue(options.isFinishing());
        ProfileActivity profile = start(ProfileActivity.class, null);
        BottomNavigationView navigation = profile.findViewById(R.id.bottom_navigation);
        // The profile screen marks its own item as selected when it opens.
        assertEquals(R.id.action_profile, navigation.getSelectedItemId());
        navigation.setSelectedItemId(R.id.action_options);
        assertEquals(OptionsActivity.class.getName(), startedClass(profile));
    }

    @Test
    public void dayCounterShowsSubscriptionDays() {
        DayCounterActivity counter = start(DayCounterActivity.class, null);
        waitFor(() -> DayCounterActivity.dayProgressBar.getVisibility() == View.GONE);
        // 30 days elapsed plus 335 remaining gives the 365-day total, and personDate shows only
        // the remaining count.
        assertEquals("335", text(counter, R.id.personDate));
        assertEquals("30 days", text(counter, R.id.subTime));
        assertEquals("335 days", text(counter, R.id.remTime));
        assertEquals("365 days", text(counter, R.id.totTime));
        // 335 * 100 / 365 truncates to 91 left, so the bar shows 9
        assertEquals(9, ((ProgressBar) counter.findViewById(R.id.progressBar)).getProgress());
    }

    @Test
    public void equalDatesShowTheTrialState() {
        DayCounterActivity counter = start(DayCounterActivity.class, null);
        waitFor(() -> DayCounterActivity.dayProgressBar.getVisibility() == View.GONE);
        // The same value for both dates gives a zero-day span, which the screen shows as the trial
        // state.
        DayCounterActivity.updateSubscriptionView(counter, "1700000000", "1700000000");
        assertEquals("Trial", text(counter, R.id.personDate));
        // With a zero span the bar is full instead of showing a percentage.
        assertEquals(100, ((ProgressBar) counter.findViewById(R.id.progressBar)).getProgress());
        for (int id : new int[]{R.id.subTime, R.id.remTime, R.id.totTime}) {
            assertEquals("0 days", text(counter, id));
        }
    }

    @Test
    public void optionsListSevenRowsWithIcons() {
        OptionsActivity options = start(OptionsActivity.class, null);
        String[] names = {"Settings", "Speed test", "Upgrade to Plus", "Help", "About us", "Sign out", "Back to main"};
        // The adapter holds exactly the seven rows named above.
        assertEquals(names.length, ((RecyclerView) options.findViewById(R.id.card_recycler_view)).getAdapter().getItemCount());
        for (int i = 0; i < names.length; i++) {
            assertEquals(names[i], ((TextView) row(options, i).findViewById(R.id.option_name)).getText().toString());
            assertNotNull(((ImageView) row(options, i).findViewById(R.id.option_icon)).getDrawable());
        }
    }

    @Test
    public void optionRowsOpenTheirScreens() {
        OptionsActivity options = start(OptionsActivity.class, null);
        // Rows 2 and 5 open dialogs instead of screens and are checked in the tests below.
        int[] rows = {0, 1, 3, 4, 6};
        List<Class<?>> screens = List.of(SettingsActivity.class, SpeedTestActivity.class, HelpActivity.class,
                AboutUsActivity.class, MainActivity.class);
        for (int i = 0; i < rows.length; i++) {
            row(options, rows[i]).performClick();
            assertEquals(screens.get(i).getName(), startedClass(options));
        }
        assertTrue(options.isFinishing());
        // Opening screens leaves the stored login as it was, unlike Sign out.
        assertEquals("demo", prefs.getString("Username"));
    }

    @Test
    public void plusRowOffersThePlusApp() {
        OptionsActivity options = start(OptionsActivity.class, null);
        row(options, 2).performClick();
        // The Plus row shows a dialog first, and only its positive button opens the store page.
        assertEquals("Favourites need the Plus version.", shadowOf(dialog()).getMessage().toString());
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("market://details?id=com.example.xtremeplay.pro", startedBy(options).getDataString());
    }

    @Test
    public void signOutAsksFirstAndYesClearsTheLogin() {
        // Set beforehand so the test can see that sign-out clears it.
        prefs.putBoolean("RememberMe", true);
        OptionsActivity options = start(OptionsActivity.class, null);
        row(options, 5).performClick();
        assertEquals("Do you want to sign out?", shadowOf(dialog()).getMessage().toString());
        for (int button : new int[]{DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_POSITIVE}) {
            // Both dialog buttons use the app's primary colour.
            assertEquals(context.getColor(R.color.colorPrimary), dialog().getButton(button).getCurrentTextColor());
        }
        press(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("demo", prefs.getString("Username"));
        // Pressing No keeps the login and launches nothing.
        assertNull(startedBy(options));
        row(options, 5).performClick();
        // Pressing Yes clears the host, username and password, turns RememberMe off, and returns
        // to the main screen while finishing this one.
        press(DialogInterface.BUTTON_POSITIVE);
        for (String key : new String[]{"Host", "Username", "Password"}) {
            assertEquals("", prefs.getString(key));
        }
        assertFalse(prefs.getBoolean("RememberMe"));
        assertEquals(MainActivity.class.getName(), startedClass(options));
        assertTrue(options.isFinishing());
    }

    private static void change(SettingsActivity settings, String key, Object value) {
        Preference preference = settings.findPreference(key);
        // Calls the listener directly, which skips the preference's own saving, so any value found
        // in prefs afterwards was written by the listener. The assertion also checks that the
        // listener accepts the change.
        assertTrue(preference.getOnPreferenceChangeListener().onPreferenceChange(preference, value));
    }

    private static String summary(SettingsActivity settings, String key) {
        // String.valueOf turns a null summary into "null", so the comparison fails instead of
        // throwing.
        return String.valueOf(settings.findPreference(key).getSummary());
    }

    @Test
    public void settingsShowStoredValuesUnderTheirToolbar() {
        for (String key : new String[]{"AutoMode", "ThiefMode", "PlayerMode", "EPGAuto", "EPGAutoTimeZone"}) {
            prefs.putBoolean(key, true);
        }
        prefs.putInt("PlayerSetMode", 2);
        prefs.putInt("InternalPlayerSetMode", 1);
        prefs.putString("UserAgent", "Agent/1");
        prefs.putString("StreamFormat", ".ts");
        prefs.putString("EPGTimeZone", "GMT+05:00 Asia/Karachi");
        // The values are stored before the screen starts, so its setup must read them from prefs
        // to build the summaries.
        SettingsActivity settings = start(SettingsActivity.class, null);
        // Stored ints and strings map to labels: PlayerSetMode 2 shows MX Player,
        // InternalPlayerSetMode 1 shows the full-screen player, and ".ts" shows the MPEG-TS label.
        String[][] summaries = {{"autoplay_switch", "Playback starts by itself"}, {"thief_switch", "Thief mode is on"},
                {"player_switch", "Streams play in the built-in player"}, {"player_select_switch", "MX Player"},
                {"player_internal_select_switch", "Full-screen player"}, {"player_useragent_switch", "Agent/1"},
                {"stream_format_switch", "MPEG-TS (.ts)"}, {"auto_epg_switch", "The guide is updated at start when it has changed"},
                {"auto_epg_timezone_switch", "The time zone of this device is used"}, {"epg_timezone_switch", "GMT+05:00 Asia/Karachi"}};
        for (String[] expected : summaries) {
            // The key is the assertion message, so a failure names the preference.
            assertEquals(expected[0], expected[1], summary(settings, expected[0]));
        }
        View list = settings.findViewById(android.R.id.list);
        // The toolbar is the first child three parents above the preference list.
        Toolbar bar = (Toolbar) ((ViewGroup) list.getParent().getParent().getParent()).getChildAt(0);
        assertEquals("Settings", bar.getTitle().toString());
        ArrayList<View> back = new ArrayList<>();
        // The back button has no id here, so it is found by its "Back" content description.
        bar.findViewsWithText(back, "Back", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        back.get(0).performClick();
        assertTrue(settings.isFinishing());
    }

    @Test
    public void settingsStoreEachChange() {
        SettingsActivity settings = start(SettingsActivity.class, null);
        change(settings, "autoplay_switch", true);
        change(settings, "thief_switch", true);
        // List preferences send the chosen index as a string: "1" is stored as PlayerSetMode 1,
        // shown as VLC, and stream format "0" is stored as ".ts".
        change(settings, "player_select_switch", "1");
        change(settings, "player_internal_select_switch", "1");
        change(settings, "player_useragent_switch", "Agent/2");
        change(settings, "stream_format_switch", "0");
        change(settings, "auto_epg_switch", true);
        // "3" selects the fourth entry of getAllTimeZoneLabels, and the label text itself is
        // stored, not the index.
        change(settings, "epg_timezone_switch", "3");
        assertTrue(prefs.getBoolean("AutoMode") && prefs.getBoolean("ThiefMode") && prefs.getBoolean("EPGAuto"));
        assertEquals(1, prefs.getInt("PlayerSetMode"));
        assertEquals("VLC", summary(settings, "player_select_switch"));
        assertEquals(1, prefs.getInt("InternalPlayerSetMode"));
        assertEquals("Agent/2", prefs.getString("UserAgent"));
        assertEquals(".ts", prefs.getString("StreamFormat"));
        assertEquals("MPEG-TS (.ts)", summary(settings, "stream_format_switch"));
        assertEquals(TimeZoneLabels.getAllTimeZoneLabels().get(3), prefs.getString("EPGTimeZone"));
        assertEquals(prefs.getString("EPGTimeZone"), summary(settings, "epg_timezone_switch"));
    }

    @Test
    public void playerAndTimeZoneSwitchesEnableTheirLists() {
        SettingsActivity settings = start(SettingsActivity.class, null);
        String[] playerLists = {"player_select_switch", "player_internal_select_switch", "player_useragent_switch"};
        change(settings, "player_switch", true);
        assertTrue(prefs.getBoolean("PlayerMode"));
        // Turning the built-in player on disables the external player list and enables the
        // internal player and user-agent settings. Turning it off reverses all three.
        assertArrayEquals(new boolean[]{false, true, true}, enabled(settings, playerLists));
        change(settings, "player_switch", false);
        assertFalse(prefs.getBoolean("PlayerMode"));
        assertArrayEquals(new boolean[]{true, false, false}, enabled(settings, playerLists));
        change(settings, "auto_epg_timezone_switch", true);
        assertTrue(prefs.getBoolean("EPGAutoTimeZone"));
        // With the device time zone in use, the manual time zone list is disabled.
        assertFalse(settings.findPreference("epg_timezone_switch").isEnabled());
    }

    private static boolean[] enabled(SettingsActivity settings, String[] keys) {
        boolean[] out = new boolean[keys.length];
        for (int i = 0; i < keys.length; i++) {
            out[i] = settings.findPreference(keys[i]).isEnabled();
        }
        return out;
    }

    @Test
    public void speedTestTimesTheGuideDownload() throws Exception {
        SpeedTestActivity speed = start(SpeedTestActivity.class, null);
        waitFor(() -> speed.findViewById(R.id.speedProgressBar).getVisibility() == View.GONE);
        // The same guide URL is fetched again and sized with integer division: for example, 5,000
        // bytes give 4 KB, matching the size the screen shows.
        int kb = HttpFetcher.fetch(new XtreamApiLoader().getXmltvUrl(context)).getBytes("UTF-8").length / 1024;
        String result = text(speed, R.id.speedResultText);
        // Speed and time vary between runs, so only their shape is checked: two decimals of Mbit/s
        // and whole milliseconds.
        assertTrue(result, result.matches("\\d+\\.\\d\\d Mbit/s \\(" + kb + " KB in \\d+ ms\\)"));
    }

    @Test
    public void speedTestReportsAFailedDownload() {
        // A wrong password makes the guide download fail on the server side.
        prefs.putString("Password", "wrong");
        SpeedTestActivity speed = start(SpeedTestActivity.class, null);
        waitFor(() -> speed.findViewById(R.id.speedProgressBar).getVisibility() == View.GONE);
        assertEquals("The speed test failed", text(speed, R.id.speedResultText));
    }

    private String asset(String path) throws Exception {
        // new String without a charset decodes with the platform default.
        return new String(context.getAssets().open(path).readAllBytes());
    }

    @Test
    public void helpListsEntriesAndOpensTheirText() throws Exception {
        HelpActivity help = start(HelpActivity.class, null);
        ListView list = help.findViewById(R.id.helpListView);
        String[] titles = {"Live TV and guide", "Movies", "Series", "Settings", "Account and login"};
        assertEquals(titles.length, list.getCount());
        for (int i = 0; i < titles.length; i++) {
            assertEquals(titles[i], ((TextView) list.getChildAt(i).findViewById(R.id.help_name)).getText().toString());
            assertNotNull(((ImageView) list.getChildAt(i).findViewById(R.id.help_Icon)).getDrawable());
        }
        // Clicking position 2 should open "Series", whose text lives in 2.help.
        list.performItemClick(list.getChildAt(2), 2, 0);
        // HelpViewActivity is started with the exact intent the help list launched.
        HelpViewActivity view = start(HelpViewActivity.class, startedBy(help));
        assertEquals("Series", view.getTitle().toString());
        assertEquals(asset("help/en/2.help"), text(view, R.id.helpTextView));
    }

    @Test
    @Config(qualifiers = "de")
    public void helpFallsBackToEnglishWithoutTheDeviceLanguage() throws Exception {
        // FilePath holds only the file name. The screen picks the language folder, and with German
        // configured it falls back to the English one.
        Intent intent = new Intent(context, HelpViewActivity.class).putExtra("FilePath", "1.help");
        assertEquals(asset("help/en/1.help"), text(start(HelpViewActivity.class, intent), R.id.helpTextView));
    }

    @Test
    public void aboutShowsVersionAndLinksStartTheirIntents() {
        AboutUsActivity about = start(AboutUsActivity.class, null);
        assertEquals("Version 0.10b", text(about, R.id.aboutVersion));
        Object[][] links = {{R.id.aboutPlus, "market://details?id=com.example.xtremeplay.pro"},
                {R.id.aboutRate, "market://details?id=com.valbelor.xtreamplay"},
                {R.id.aboutTranslate, "https://drive.google.com/drive/folders/EXAMPLE_FOLDER_ID"},
                {R.id.aboutFacebook, "https://m.me/appdevpage"}, {R.id.aboutSkype, "skype:appdevpage"}};
        for (Object[] link : links) {
            about.findViewById((int) link[0]).performClick();
            Intent intent = startedBy(about);
            assertEquals(Intent.ACTION_VIEW, intent.getAction());
            assertEquals(link[1], intent.getDataString());
        }
        about.findViewById(R.id.aboutSuggestUs).performClick();
        // Suggest wraps an ACTION_SEND intent inside the launched intent's EXTRA_INTENT.
        Intent share = startedBy(about).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("play.google.com/store/apps/details"));
        about.findViewById(R.id.aboutReportError).performClick();
        Intent chooser = startedBy(about);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The error report is a chooser around an email intent addressed to one recipient.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("message/rfc822", mail.getType());
        assertArrayEquals(new String[]{"appdevpage@mail.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
    }

    private static void checkUpdate(AboutUsActivity about) {
        about.findViewById(R.id.aboutCheck).performClick();
        // The latest dialog is the progress dialog that the check shows, and waiting for it to
        // close means the check has finished.
        Dialog progress = ShadowDialog.getLatestDialog();
        waitFor(() -> !progress.isShowing());
    }

    @Test
    public void updateCheckComparesTheStoreVersion() {
        AboutUsActivity about = start(AboutUsActivity.class, null);
        checkUpdate(about);
        // The store reports the installed version, so only a toast appears.
        assertEquals("You have the latest version", ShadowToast.getTextOfLatestToast());
        // A newer store version turns the result into an update prompt whose positive button opens
        // the store listing.
        server.setStoreVersion("0.11");
        checkUpdate(about);
        assertEquals("A new version is available. Update now?", shadowOf(dialog()).getMessage().toString());
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("market://details?id=com.valbelor.xtreamplay", startedBy(about).getDataString());
        // storeUrl is static, so pointing it at a path the server lacks makes the check fail.
        AppUtils.storeUrl = server.url() + "missing";
        checkUpdate(about);
        assertEquals(context.getString(R.string.about_update_error_playstore_message), shadowOf(dialog()).getMessage().toString());
        // The error dialog cannot be dismissed without a choice, and its positive button opens the
        // developer page and finishes the screen.
        assertFalse(shadowOf(dialog()).isCancelable());
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("https://www.facebook.com/appdevpage", startedBy(about).getDataString());
        assertTrue(about.isFinishing());
    }

    @Test
    public void bannerScreensShowTheAdAndCountIt() {
        List<Class<? extends Activity>> screens = List.of(ProfileActivity.class, OptionsActivity.class,
                HelpActivity.class, HelpViewActivity.class, AboutUsActivity.class);
        for (int i = 0; i < screens.size(); i++) {
            // The FilePath extra is there for HelpViewActivity and is passed to every screen
            // started in the loop.
            Activity screen = start(screens.get(i), new Intent().putExtra("FilePath", "0.help"));
            assertTrue(text(screen, R.id.adView).startsWith("Ad banner"));
            // Each banner screen adds exactly one to the ad count, so after i + 1 screens the
            // count is i + 1, starting from zero in this test.
            assertEquals(i + 1, AnalyticsHelper.getAdCount(context));
        }
    }
}
