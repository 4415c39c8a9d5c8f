package com.valbelor.xtreamplay.Utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.text.format.DateUtils;
import android.widget.Toast;

import com.valbelor.xtreamplay.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AppUtils {
    /** Time of the last back press, shared by the screens' press-back-twice-to-exit checks. */
    public static long lastBackPressTime;
    /** The store listing fetchStoreVersion reads; runs point it at a local stand-in. */
    public static String storeUrl = "https://play.google.com/store/apps/details?id=com.valbelor.xtreamplay&hl=en";
    private static final String PRO_APP_ID = "com.example.xtremeplay.pro";
    /**
     * Only the latest dialog is held. hideProgressDialog dismisses that one alone.
     */
    private static ProgressDialog progressDialog;

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Null when there is no active network.
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** True on screens at least 600dp wide in both directions, which use the two-pane layouts. */
    public static boolean isTabletLayout(Context context) {
        // The smallest width is the shorter side, so rotating does not change the answer.
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    public static String valueOrDefault(String value, String defaultValue) {
        // Both null and "" give the default. Whitespace counts as a value.
        return value == null || value.isEmpty() ? defaultValue : value;
    }

    public static float parseFloatOrZero(String value) {
        try {
            // Accepts forms like "7.5" or "1e3". Anything unparseable gives 0.
            return Float.parseFloat(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** Unix seconds as "dd/MM/yyyy" in the device's zone, or defaultValue when not a number. */
    public static String formatUnixDate(String unixSeconds, String defaultValue) {
        try {
            // Seconds times 1000 gives milliseconds. "86400" gives "02/01/1970" in a UTC zone, and
            // a null input also gives the default.
            return new SimpleDateFormat("dd/MM/yyyy", Locale.US).format(new Date(Long.parseLong(unixSeconds) * 1000));
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /**
     * Whole days from other to date, both "dd/MM/yyyy"; an empty other means today.
     */
    public static int getDaysBetween(String date, String other) {
        SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
        try {
            // An empty other becomes today's midnight, because formatting and parsing drop the
            // time of day. A date ten days later gives 10, an earlier one gives a negative count,
            // and an unparseable one gives 0.
            Date from = format.parse(other.isEmpty() ? format.format(new Date()) : other);
            // Rounded, so a daylight saving shift in between does not lose a day.
            return Math.round((format.parse(date).getTime() - from.getTime()) / (float) DateUtils.DAY_IN_MILLIS);
        } catch (ParseException e) {
            return 0;
        }
    }

    public static String getCurrentDateTime() {
        // Uses the device's zone and a 24-hour clock.
        return new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.US).format(new Date());
    }

    /**
     * An XMLTV time ("yyyyMMddHHmmss Z") as "HH:mm" in the "GMT+hh:mm" zone, or "" when it does
     * not parse.
     */
    public static String formatTimeFromCompact(String xmltvTime, String gmt) {
        SimpleDateFormat out = new SimpleDateFormat("HH:mm", Locale.US);
        // An ID TimeZone cannot read falls back to GMT. A "200000 +0000" start with "GMT+02:00"
        // gives "22:00".
        out.setTimeZone(TimeZone.getTimeZone(gmt));
        try {
            return out.format(new SimpleDateFormat("yyyyMMddHHmmss Z", Locale.US).parse(xmltvTime));
        } catch (ParseException e) {
            return "";
        }
    }

    /**
     * How far now is between start and stop, 0 to 100; all "HH:mm", and a stop before the start
     * means the programme crosses midnight. Unreadable times give 0.
     */
    public static int getProgressPercent(String now, String start, String stop) {
        try {
            // Each time is counted in minutes after midnight.
            int current = minutes(now), begin = minutes(start), end = minutes(stop);
            if (end < begin) {
                // A 23:00 to 01:00 programme gives begin 1380 and end 1500. At 00:30, current is
                // 1470, so (1470-1380)*100/120 = 75.
                end += 1440;
                // Only a time before the start is taken as past midnight.
                if (current < begin) current += 1440;
            }
            // Clamped to 0..100, and integer division truncates. Equal start and stop divide by
            // zero, which the catch turns into 0.
            return Math.max(0, Math.min(100, (current - begin) * 100 / (end - begin)));
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private static int minutes(String time) {
        String[] parts = time.split(":");
        // "H:mm" also works. Text without a colon throws, and the caller turns that into 0.
        return Integer.parseInt(parts[0]) * 60 + Integer.parseInt(parts[1]);
    }

    /** Shows the one shared spinner dialog. */
    public static void showProgressDialog(Context context, String message) {
        // context must be able to show a window, such as an Activity.
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(message);
        progressDialog.show();
    }

    public static void hideProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // Cleared even when the dialog was not showing.
        progressDialog = null;
    }

    public static void openActivityAndFinish(Activity activity, Class<?> target) {
        ActivityTransitions.startWithSlide(activity, new Intent(activity, target));
        // Finishing after the start removes the current screen from the back stack.
        activity.finish();
    }

    /**
     * Stores the default of each setting that has no value yet.
     */
    public static void initDefaultSettings(Context context) {
        ProfilePreferences prefs = ProfilePreferences.getInstance(context);
        for (String key : new String[]{"LiveLayoutMode", "MovieLayoutMode", "SeriesLayoutMode", "MovieSortMode",
                "SeriesSortMode", "PlayerSetMode", "InternalPlayerSetMode"}) {
            // Only missing keys are written, so the user's choices survive. Every int setting
            // defaults to 0.
            if (!prefs.contains(key)) prefs.putInt(key, 0);
        }
        if (!prefs.contains("StreamFormat")) prefs.putString("StreamFormat", ".ts");
        // Stores the device's offset at the first run. It is not updated if the zone changes
        // later.
        if (!prefs.contains("EPGTimeZone")) prefs.putString("EPGTimeZone", TimeZoneLabels.formatGmtOffset(TimeZone.getDefault()));
        if (!prefs.contains("UserAgent")) prefs.putString("UserAgent", "IPTVPlayer");
    }

    /**
     * Hands the stream to a video player app; a toast tells when there is none.
     */
    public static void playStream(Context context, String title, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.parse(url), "video/*");
        intent.putExtra(Intent.EXTRA_TITLE, title);
        // Needed because context need not be an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // PlayerSetMode picks the external player from the settings; entry 0 is the system default.
        String player = context.getResources().getStringArray(R.array.player_package_arraylist)[
                ProfilePreferences.getInstance(context).getInt("PlayerSetMode")];
        // An empty entry leaves the package unset, so the system picks the player.
        if (!player.isEmpty()) {
            intent.setPackage(player);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            showToast(context, context.getString(R.string.player_not_found));
        }
    }

    /**
     * Offers the Plus (Pro) app; buying opens its store page, in the store app or else the web.
     */
    public static void showBuyPlusDialog(final Context context) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(context, R.style.DialogStyle);
        dialog.setMessage(context.getString(R.string.plus_dialog_message));
        dialog.setPositiveButton(context.getString(R.string.plus_dialog_buy), (d, which) -> {
            try {
                // Only the store app handles market: links. Without it, this throws and the web
                // page is opened instead.
                context.startActivity(viewIntent("market://details?id=" + PRO_APP_ID));
            } catch (ActivityNotFoundException e) {
                context.startActivity(viewIntent("https://play.google.com/store/apps/details?id=" + PRO_APP_ID));
            }
        });
        dialog.setNegativeButton(context.getString(R.string.dialog_cancel), null);
        dialog.show();
    }

    private static Intent viewIntent(String url) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    /** The image at url, or null when it cannot be fetched or decoded. */
    public static Bitmap downloadBitmap(String url) {
        try {
            // This is blocking network I/O, so it must run off the main thread.
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            try (InputStream in = connection.getInputStream()) {
                // decodeStream returns null for data it cannot decode.
                return BitmapFactory.decodeStream(in);
            } finally {
                // Runs after the stream is closed, on success and on failure.
                connection.disconnect();
            }
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * The version shown on the store listing at storeUrl, or null when the page has none.
     */
    public static String fetchStoreVersion() throws IOException {
        // Takes the text between the tag and the next "<", trimmed. "> abc <" gives "abc", and
        // only the first match counts. A fetch error is thrown to the caller.
        Matcher matcher = Pattern.compile("itemprop=\"softwareVersion\">\\s*([^<]*?)\\s*<")
                .matcher(HttpFetcher.fetch(storeUrl));
        return matcher.find() ? matcher.group(1) : null;
    }
}
