/*
 * Builds player API request URLs from the host and credentials stored in the profile preferences,
 * sends them through the shared Volley request queue, and turns the JSON replies into categories,
 * channels, movies, series, episodes, EPG rows and account details. Each public load method
 * appends an action query to getApiUrl, and its anonymous listener parses the reply and hands the
 * result to an adapter, a callback or static methods of an activity or fragment, usually hiding
 * that screen's progress indicator last. Replies arrive asynchronously, so a load method returns
 * before any data exists. loadShortEpg chains into loadEpg with the id of the current listing. The
 * instance fields are overwritten by whichever request finishes last, so they only reflect the
 * most recent reply of their kind.
 */
package xtream.remote;

import android.content.Context;
import android.net.Uri;
import android.util.Base64;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import app.adapters.CategoryAdapter;
import app.adapters.ChannelAdapter;
import app.adapters.EpisodeAdapter;
import app.adapters.MovieCategoriesCallback;
import app.adapters.MoviesCallback;
import app.adapters.SeriesCallback;
import app.adapters.SeriesCategoriesCallback;

import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.valbelor.xtreamplay.Activity.DayCounterActivity;
import com.valbelor.xtreamplay.Activity.EPGTableActivity;
import com.valbelor.xtreamplay.Activity.LiveCategoryActivity;
import com.valbelor.xtreamplay.Activity.LiveChannelsActivity;
import com.valbelor.xtreamplay.Activity.MovieCategoryActivity;
import com.valbelor.xtreamplay.Activity.MovieInfoActivity;
import com.valbelor.xtreamplay.Activity.MoviesActivity;
import com.valbelor.xtreamplay.Activity.ProfileActivity;
import com.valbelor.xtreamplay.Activity.SeriesActivity;
import com.valbelor.xtreamplay.Activity.SeriesCategoryActivity;
import com.valbelor.xtreamplay.Activity.SeriesInfoActivity;
import com.valbelor.xtreamplay.Fragments.EPGTable;
import com.valbelor.xtreamplay.Models.Category;
import com.valbelor.xtreamplay.Models.Channel;
import com.valbelor.xtreamplay.Models.Episode;
import com.valbelor.xtreamplay.Models.Movie;
import com.valbelor.xtreamplay.Models.Series;
import com.valbelor.xtreamplay.R;
import com.valbelor.xtreamplay.Utils.ProfilePreferences;
import com.valbelor.xtreamplay.Utils.AppUtils;
import com.valbelor.xtreamplay.Utils.EpgUtils;
import com.valbelor.xtreamplay.Utils.TimeZoneLabels;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class XtreamApiLoader {
    /**
     * Shared by the live, movie and series category loaders, so it holds whichever of those three
     * lists was parsed most recently.
     */
    private List<Category> categories;
    /**
     * Reassigned on every getApiUrl, getXmltvUrl and loadEpg call rather than set once.
     */
    private ProfilePreferences settings;
    /**
     * Set to null by loadMovieInfo when the reply has no usable backdrop array, so readers must
     * handle null.
     */
    private JSONArray backdropPath;
    /**
     * These detail strings are only written by loadMovieInfo and become empty strings for keys the
     * reply lacks.
     */
    private String rating;
    private String releaseDate;
    private String genre;
    private String duration;
    private String director;
    private String cast;
    private String plot;
    private String youtubeTrailer;


    /**
     * Turns a failed lookup into an empty string after printing the stack trace, so callers can
     * build models without handling JSONException for optional text fields.
     */
    private String getJsonString(JSONObject info, String target){
        try {
            return info.getString(target);
        } catch (JSONException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Returns the smallest numeric key that is at least from and maps to a JSON array, or null
     * when there is none. Example: with keys "1", "3" and "extra" and from 2, "extra" fails to
     * parse, 1 is below from, and 3 is returned.
     */
    private Integer nextSeason(JSONObject allEpisodes, int from){
        Integer next = null;
        Iterator<String> keys = allEpisodes.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            try {
                int num = Integer.parseInt(key);
                // The round-trip check rejects keys such as "01" or "+3" that parse to a number
                // but are not written in canonical form, so the returned number always rebuilds
                // the exact key through String.valueOf.
                if (num >= from && String.valueOf(num).equals(key)
                        && allEpisodes.optJSONArray(key) != null
                        && (next == null || num < next)) {
                    next = num;
                }
            } catch (NumberFormatException e) {
                // not a season number
            }
        }
        return next;
    }

    /**
     * The result always starts with a synthetic entry of id 0, followed by a favorites entry of id
     * -1 only when favorite is 1, then the server categories in reply order. An empty reply
     * therefore still yields one or two entries.
     */
    private List<Category> parseCategories(Context context, JSONArray response, int favorite){
        List<Category> categoryList = new ArrayList<>();
        categoryList.add(new Category(0,
                context.getString(R.string.category_all_title), 0));
        //favorites category follows the "all" category, before the server's categories
        if(favorite==1) {
            categoryList.add(new Category(-1,
                    context.getString(R.string.category_favorites_title), -1));
        }
        // An item missing category_id, category_name or parent_id, or holding a non-numeric id, is
        // skipped on its own, so one bad entry does not drop the rest.
        for (int i = 0; i < response.length(); i++) {
            try {
                JSONObject item = response.getJSONObject(i);
                Category cat = new Category(item.getInt("category_id"),
                        item.getString("category_name"), item.getInt("parent_id"));
                categoryList.add(cat);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return categoryList;
    }

    /**
     * All six fields are read strictly, so an item lacking any of them, or with a non-integer
     * stream_id, tv_archive or tv_archive_duration, is left out of the list. An empty reply gives
     * an empty list.
     */
    private List<Channel> parseChannels(JSONArray response){
        List<Channel> channels = new ArrayList<>();
        for (int i = 0; i < response.length(); i++) {
            try {
                JSONObject item = response.getJSONObject(i);
                Channel channel = new Channel(item.getString("name"), item.getInt("stream_id"),
                        item.getString("stream_icon"), (item.getString("epg_channel_id")),
                        item.getInt("tv_archive"), item.getInt("tv_archive_duration"));
                channels.add(channel);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return channels;
    }

    /**
     * Requests the base URL with no action, which returns the account object read here. The day
     * progress bar is hidden only after created_at and exp_date have both been read and passed on.
     */
    public void loadAccountInfo(final Context context) {
        String apiUrl = getApiUrl(context);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest
                (Request.Method.GET, apiUrl, null, new Response.Listener<JSONObject>() {
            private void showAccountInfo(JSONObject response){
                try {
                    JSONObject info = response.getJSONObject("user_info");
                    String createdAt = info.getString("created_at");
                    String expDate = info.getString("exp_date");

                    DayCounterActivity.updateSubscriptionView(context, createdAt, expDate);
                    DayCounterActivity.hideDayProgressBar();

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onResponse(JSONObject response) {
                showAccountInfo(response);
            }

        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("Shadow", "Error getting Movie Info" + error.toString());
            }
        });
        VolleySingleton.getInstance(context).addToRequestQueue(jsonObjectRequest);
    }

    /**
     * Fetches a single short-EPG listing to learn which programme is current, then starts the full
     * loadEpg request for the same stream, so two requests run in sequence.
     */
    public void loadShortEpg(final Context context, final int streamId) {
        String apiUrl = getApiUrl(context);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest
                (Request.Method.GET, apiUrl + "&action=get_short_epg&stream_id=" + streamId + "&limit=1", null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                // Stays 0 when the listing array or its id is absent. loadEpg then receives "0",
                // and its selection stays on the first row unless some listing has the id "0".
                int epgId = 0;
                try {

                    epgId = Integer.parseInt(
                            response.getJSONArray("epg_listings")
                                    .getJSONObject(0).getString("id")
                    );
                } catch (JSONException e) {
                }
                // The id is passed as loadEpg's selectedListingId and matched there against each
                // listing's "id" to pick the row to highlight.
                loadEpg(context, streamId, String.valueOf(epgId));
            }

        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("Shadow", "Error getting EPG" + error.toString());
            }
        });
        VolleySingleton.getInstance(context).addToRequestQueue(jsonObjectRequest);
    }

    /**
     * Fetches the full series info and shows the episodes of the requested season, moving forward
     * to the next present season when that one is absent.
     */
    public void loadSeriesEpisodes(final Context context, int seriesId, final int season, final EpisodeAdapter adapter) {
        final String apiUrl = getApiUrl(context);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest
                (Request.Method.GET, apiUrl + "&action=get_series_info&series_id=" + seriesId, null, new Response.Listener<JSONObject>() {
            // Numbers titles from 1 using a counter that advances only for items that parse, so
            // the numbering stays contiguous. Example: if the second of three items cannot be
            // read, the others become "1. A" and "2. C".
            private List<Episode> parseEpisodes(JSONArray jsonArray){
                String title;
                String id;
                String extension;
                String cover;
                String duration;
                String releaseDate;
                List<Episode> episodes = new ArrayList<Episode>();
                int counter = 1;
                for (int i = 0; i < jsonArray.length(); i++) {
                    try {
                        JSONObject episode = jsonArray.getJSONObject(i);
                        id = getJsonString(episode, "id");
                        title = counter + ". " + getJsonString(episode, "title");
                        extension = getJsonString(episode, "container_extension");
                        JSONObject info;
                        // A missing info object leaves cover, duration and release date as empty
                        // strings instead of dropping the episode.
                        try {
                            info = episode.getJSONObject("info");
                            cover = getJsonString(info, "movie_image");
                            duration = getJsonString(info, "duration");
                            releaseDate = getJsonString(info, "releasedate");
                        } catch (JSONException e) {
                            cover = "";
                            duration = "";
                            releaseDate = "";
                        }


                        episodes.add(new Episode(id, title, extension, cover, duration, releaseDate));
                        counter++;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                return episodes;
            }
            // getJSONArray throws when the season key is absent or not an array. The catch block
            // then asks nextSeason for the next present season above seasonNum and recurses.
            // Because nextSeason only returns keys that map to arrays, the recursive call finds
            // its array and the recursion stops. Example: season 2 requested with keys "1" and "3"
            // shows season 3. When no later season exists, the adapter is left unchanged.
            private void findEpisodes(JSONObject allEpisodes, int seasonNum){
                try {
                    JSONArray episodes = allEpisodes.getJSONArray(String.valueOf(seasonNum));
                    if(String.valueOf(parseEpisodes(episodes)).length()>0)
                        adapter.setEpisodes(parseEpisodes(episodes));
                } catch (JSONException e) {
                    // season missing: try the next one
                    Integer next = nextSeason(allEpisodes, seasonNum + 1);
                    if (next != null)
                        findEpisodes(allEpisodes, next);
                    e.printStackTrace();
                }

            }
            // A reply without an episodes object leaves the adapter unchanged.
            private void readEpisodes(JSONObject response){
                try {
                    JSONObject allEpisodes = response.getJSONObject("episodes");
                    findEpisodes(allEpisodes, season);


                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }


            @Override
            public void onResponse(JSONObject response) {
                readEpisodes(response);

            }

        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("Shadow", "Error getting Movie Info" + error.toString());
            }
        });
        VolleySingleton.getInstance(context).addToRequestQueue(jsonObjectRequest);
    }

    /**
     * Lists the live streams of one category, hands them to the adapter, and updates the channel
     * count shown on screen.
     */
    public void loadLiveChannels(final Context context, int categoryId, final ChannelAdapter adapter) {
        String apiUrl = getApiUrl(context);
        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest
                (Request.Method.GET, apiUrl + "&action=get_live_streams&category_id=" + categoryId, null, new Response.Listener<JSONArray>() {

            @Override
            public void onResponse(JSONArray response) {
                adapter.addChannels(parseChannels(response));
                // The count is read from the adapter after adding, so it reflects everything the
                // adapter holds rather than only this reply.
                LiveChannelsActivity.showChannelCount(context, adapter.getChannels().size());
                LiveChannelsActivity.hideProgress();
            }

        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
        VolleySingleton.getInstance(context).addToRequestQueue(jsonArrayRequest);

    }

    /**
     * Lists the VOD streams of one category and passes them to the callback. The total shown comes
     * from the callback's full movie list.
     */
    public void loadMovies(final Context context, int categoryId, final MoviesCallback callback) {
        String apiUrl = getApiUrl(context);
        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest
                (Request.Method.GET, apiUrl + "&action=get_vod_streams&category_id=" + categoryId, null, new Response.Listener<JSONArray>() {
            // Only stream_id is read strictly, so an item lacking it is skipped, while other
            // missing fields become empty strings.
            private List<Movie> parseMovies(JSONArray jsonArray){
                List<Movie> movies = new ArrayList<Movie>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    try {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        Movie movie = new Movie(getJsonString(jsonObject, "name"),
                                jsonObject.getInt("stream_id"),
                                getJsonString(jsonObject, "stream_icon"),
                                getJsonString(jsonObject, "container_extension"),
                                getJsonString(jsonObject, "rating"),
                                getJsonString(jsonObject, "added"));
                        movies.add(movie);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                return movies;
            }

            @Override
            public void onResponse(JSONArray response) {

                callback.addMovies(parseMovies(response));
                MoviesActivity.setTotalCount(context, callback.getMovies().size());
                MoviesActivity.hideProgress();

            }

        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
        VolleySingleton.getInstance(context).addToRequestQueue(jsonArrayRequest);

    }

    /**
     * Lists the series of one category. The total shown comes from the callback's full series
     * list.
     */
    public void loadSeries(final Context context, int categoryId, final SeriesCallback callback) {
        String apiUrl = getApiUrl(context);
        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest
                (Request.Method.GET, apiUrl + "&action=get_series&category_id=" + categoryId, null, new Response.Listener<JSONArray>() {
            // Only series_id is read strictly, so items without it are skipped, while missing text
            // fields become empty strings.
            private List<Series> parseSeries(JSONArray jsonArray){
                List<Series> series = new ArrayList<Series>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    try {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        Series serie = new Series(getJsonString(jsonObject, "name"),
                                jsonObject.getInt("series_id"),
                                getJsonString(jsonObject, "cover"),
                                getJsonString(jsonObject, "director"),
                                getJsonString(jsonObject, "rating"));
                        series.add(serie);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                return series;
            }

            @Override
            public void onResponse(JSONArray response) {
                callback.addSeries(parseSeries(response));
                SeriesActivity.setTotalCount(context, callback.getSeries().size());
                SeriesActivity.hideProgress();
            }

        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
        VolleySingleton.getInstance(context).addToRequestQueue(jsonArrayRequest);

    }

    /**
     * selectedListingId is compared with each listing's "id" to find the row that is initially
     * selected.
     */
    public void loadEpg(final Context context, final int streamID, final String selectedListingId) {
        // The preferences are read once when the request is built, so a change made while the
        // request is pending does not affect that reply. Only the first space-separated token of
        // the stored time zone is used, and only when automatic time zone is off.
        settings = ProfilePreferences.getInstance(context);
        String timezone = settings.getString("EPGTimeZone");
        final boolean autoTimeZone = settings.getBoolean("EPGAutoTimeZone");
        final String[] splitTimezone = timezone.split(" ");
        String apiUrl = getApiUrl(context);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest
                (Request.Method.GET, apiUrl + "&action=get_simple_data_table&stream_id=" + streamID, null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                parseEpg(response, selectedListingId);
            }

            // Builds five parallel lists, one entry per listing at the same index, and picks the
            // selected row as the index of the last listing whose id equals selectedListingId,
            // defaulting to 0. Any JSON error inside the loop aborts the whole parse, so nothing
            // is shown and the loading indicator stays.
            private List<String> parseEpg(JSONObject response, String selectedListingId){
                List<String> titles = new ArrayList<>();
                List<String> times = new ArrayList<>();
                List<String> descriptions = new ArrayList<>();
                List<String> startList = new ArrayList<>();
                List<String> endList = new ArrayList<>();
                try {
                    JSONArray listings = response.getJSONArray("epg_listings");
                    int counter = 0;
                    String title, start, end, currentListing, epgTime, desc;
                    for (int i = 0; i < listings.length(); i++) {
                        JSONObject listing = listings.getJSONObject(i);
                        // Titles and descriptions arrive Base64-encoded, and the bytes are read with the
                        // platform default charset.
                        title = new String(Base64.decode(listing.getString("title"), Base64.DEFAULT));
                        currentListing = listing.getString("id");
                        start = listing.getString("start");
                        end = listing.getString("end");
                        String timezone;
                        // In automatic mode the label is derived from the device's current default
                        // zone for every listing. Otherwise the stored token is used.
                        if(autoTimeZone) {
                            timezone = TimeZoneLabels.formatGmtOffset(TimeZone.getDefault());
                        }else{
                            timezone = splitTimezone[0];
                        }

                        // The time line reads as start time, a dash, end time, two spaces and the
                        // decoded title. The times list then prefixes it with the formatted day.
                        epgTime = EpgUtils
                                .formatTime(start, timezone) + "-" + EpgUtils
                                .formatTime(end, timezone);

                        epgTime += "  " + title;
                        desc = new String(Base64.decode(listing.getString("description"), Base64.DEFAULT));
                        titles.add(title);
                        times.add(EpgUtils
                                .formatDay(start, timezone) + " " + epgTime);
                        descriptions.add(desc);
                        // The start and end values are converted with the same zone label as the
                        // displayed text, so the table positions match the times shown.
                        startList.add(EpgUtils
                                .convertTime(start, timezone));
                        endList.add(EpgUtils
                                .convertTime(end, timezone));
                        // If several listings share the id, the later one wins because counter is
                        // overwritten.
                        if (currentListing.equals(selectedListingId))
                            counter = i;
                    }
                    // Tablet layouts render the EPG in the fragment, while other layouts use the
                    // activity. Both receive the same lists and selected index.
                    if (AppUtils.isTabletLayout(context)) {
                        EPGTable.populateEpg(context, titles, times, descriptions, startList, endList, counter);
                        EPGTable.hideLoading();
                    } else {
                        EPGTableActivity.showEpgList(context, titles, times, descriptions, startList, endList, counter);
                        EPGTableActivity.hideProgress();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return times;
            }

        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("Shadow", "Error getting Movie Info" + error.toString());
            }
        });
        VolleySingleton.getInstance(context).addToRequestQueue(jsonObjectRequest);
    }

    /**
     * Passes 1 as the favorite flag, so only the live category list gets the favorites entry after
     * the all entry.
     */
    public void loadLiveCategories(final Context context, final CategoryAdapter adapter) {
        String apiUrl = getApiUrl(context);
        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest
                (Request.Method.GET, apiUrl + "&action=get_live_categories", null, new Response.Listener<JSONArray>() {

            @Override
            public void onResponse(JSONArray response) {
                // Stored in the shared categories field before reaching the adapter, so a later
                // movie or series category load replaces it.
                categories = parseCategories(context, response, 1);
                adapter.setCategories(categories);
                LiveCategoryActivity.hideProgress();
            }

        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
        VolleySingleton.getInstance(context).addToRequestQueue(jsonArrayRequest);

    }

    /**
     * Passes 0 as the favorite flag, so the movie list contains the all entry followed by the
     * server categories.
     */
    public void loadMovieCategories(final Context context, final MovieCategoriesCallback callback) {
        String apiUrl = getApiUrl(context);
        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest
                (Request.Method.GET, apiUrl + "&action=get_vod_categories", null, new Response.Listener<JSONArray>() {

            @Override
            public void onResponse(JSONArray response) {
                categories = parseCategories(context, response, 0);
                callback.setCategories(categories);
                MovieCategoryActivity.hideProgress();
            }

        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
        VolleySingleton.getInstance(context).addToRequestQueue(jsonArrayRequest);

    }

    /**
     * Same shape as the movie categories, also without a favorites entry, and it also overwrites
     * the shared categories field.
     */
    public void loadSeriesCategories(final Context context, final SeriesCategoriesCallback callback) {
        String apiUrl = getApiUrl(context);
        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest
                (Request.Method.GET, apiUrl + "&action=get_series_categories", null, new Response.Listener<JSONArray>() {

            @Override
            public void onResponse(JSONArray response) {
                categories = parseCategories(context, response, 0);
                callback.setCategories(categories);
                SeriesCategoryActivity.hideProgress();
            }

        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
        VolleySingleton.getInstance(context).addToRequestQueue(jsonArrayRequest);

    }

    /**
     * The stored host is concatenated directly before the script name, so it must already contain
     * the scheme and a trailing slash. Uri.encode percent-encodes the username and password, so a
     * value like "a b&c" becomes "a%20b%26c" and cannot split the query.
     */
    public String getXmltvUrl(Context context){
        settings = ProfilePreferences.getInstance(context);
        return  settings.getString("Host") +
                "xmltv.php?username=" + Uri.encode(settings.getString("Username")) +
                "&password=" + Uri.encode(settings.getString("Password"));
    }

    /**
     * Copies the info fields into instance fields, then passes them to the movie info screen in
     * one call.
     */
    public void loadMovieInfo(final Context context, int streamID) {
        String apiUrl = getApiUrl(context);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest
                (Request.Method.GET, apiUrl + "&action=get_vod_info&vod_id=" + streamID, null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                try {
                    JSONObject info = response.getJSONObject("info");

                    // Any failure, including a backdrop_path that is absent or not an array,
                    // yields null instead of aborting the rest of the details.
                    try {
                        backdropPath = info.getJSONArray("backdrop_path");

                    } catch (Exception e) {
                        backdropPath = null;
                    }
                    rating = getJsonString(info, "rating");
                    releaseDate = getJsonString(info, "releasedate");
                    genre = getJsonString(info, "genre");
                    duration = getJsonString(info, "duration");
                    director = getJsonString(info, "director");
                    cast = getJsonString(info, "cast");
                    plot = getJsonString(info, "plot");
                    youtubeTrailer = getJsonString(info, "youtube_trailer");
                    MovieInfoActivity.bindMovieInfo(context, backdropPath, rating, releaseDate, genre
                            , duration, director, cast, plot, youtubeTrailer);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Runs outside the try block, so the progress indicator is hidden even when the
                // reply has no info object.
                MovieInfoActivity.hideProgress();

            }

        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("Shadow", "Error getting Movie Info" + error.toString());
            }
        });
        VolleySingleton.getInstance(context).addToRequestQueue(jsonObjectRequest);
    }

    /**
     * All seven account fields are read strictly, so if any is absent nothing is shown and the
     * progress indicator stays visible.
     */
    public void loadProfile(final Context context) {
        String apiUrl = getApiUrl(context);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest
                (Request.Method.GET, apiUrl, null, new Response.Listener<JSONObject>() {
            private void showProfile(JSONObject response){
                try {
                    JSONObject info = response.getJSONObject("user_info");
                    String username = info.getString("username");
                    String password = info.getString("password");
                    String status = info.getString("status");
                    String createdAt = info.getString("created_at");
                    String expDate = info.getString("exp_date");
                    String maxCons = info.getString("max_connections");
                    String activeCons = info.getString("active_cons");
                    ProfileActivity.showProfile(context, username, password, status, createdAt, expDate, maxCons, activeCons);
                    ProfileActivity.hideProgress();

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onResponse(JSONObject response) {
                showProfile(response);
            }

        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("Shadow", "Error getting Movie Info" + error.toString());
            }
        });
        VolleySingleton.getInstance(context).addToRequestQueue(jsonObjectRequest);
    }

    /**
     * Fetches the series detail object and shows it. Text fields fall back to empty strings, and
     * the backdrop falls back to null.
     */
    public void loadSeriesInfo(final Context context, int seriesId) {
        String apiUrl = getApiUrl(context);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest
                (Request.Method.GET, apiUrl + "&action=get_series_info&series_id=" + seriesId, null, new Response.Listener<JSONObject>() {
            private void showSeriesInfo(JSONObject response){
                try {
                    JSONObject info = response.getJSONObject("info");

                    // A missing or non-array backdrop becomes null so the remaining details can
                    // still be shown.
                    JSONArray backdrop;
                    try {
                        backdrop = info.getJSONArray("backdrop_path");
                    } catch (JSONException e) {
                        e.printStackTrace();
                        backdrop = null;
                    }
                    SeriesInfoActivity.populateDetails(context,
                            getJsonString(info, "name"),
                            getJsonString(info, "cover"),
                            backdrop,
                            getJsonString(info, "rating"),
                            getJsonString(info, "releaseDate"),
                            getJsonString(info, "genre"),
                            getJsonString(info, "director"),
                            getJsonString(info, "cast"),
                            getJsonString(info, "plot"),
                            getJsonString(info, "youtube_trailer"));
                    SeriesInfoActivity.hideProgress();

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onResponse(JSONObject response) {
                showSeriesInfo(response);

            }

        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("Shadow", "Error getting Movie Info" + error.toString());
            }
        });
        VolleySingleton.getInstance(context).addToRequestQueue(jsonObjectRequest);
    }

    /**
     * Base URL shared by every request in this class. Actions are appended with "&action=...", and
     * with no action the server returns the account object read by loadAccountInfo and
     * loadProfile. It has the same trailing-slash requirement on the host as getXmltvUrl.
     */
    public String getApiUrl(Context context){
        settings = ProfilePreferences.getInstance(context);
        return settings.getString("Host") +
                "player_api.php?username=" + Uri.encode(settings.getString("Username")) +
                "&password=" + Uri.encode(settings.getString("Password"));
    }

    /**
     * Fetches the series info again, this time only to create one season tab for each season
     * present in the episodes object.
     */
    public void loadSeasonEpisodes(final Context context, int seriesId) {
        String apiUrl = getApiUrl(context);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest
                (Request.Method.GET, apiUrl + "&action=get_series_info&series_id=" + seriesId, null, new Response.Listener<JSONObject>() {
            // Collects each episode's id, skipping entries that have no id or are not objects.
            private List<String> parseIds(JSONArray jsonArray){
                List<String> ids = new ArrayList<String>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    try {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        ids.add(jsonObject.getString("id"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                return ids;
            }
            // Adds a tab for seasonNum when its key holds an array. Otherwise it moves on to the
            // next present season through nextSeason, in the same way as findEpisodes.
            private void findSeason(Context context, JSONObject allEpisodes, int seasonNum){
                try {
                    JSONArray episodes = allEpisodes.getJSONArray(String.valueOf(seasonNum));
                    if(String.valueOf(parseIds(episodes)).length()>0)
                        SeriesInfoActivity.setSeasonTab(context, seasonNum);
                } catch (JSONException e) {
                    // season missing: try the next one
                    Integer next = nextSeason(allEpisodes, seasonNum + 1);
                    if (next != null)
                        findSeason(context, allEpisodes, next);
                    e.printStackTrace();
                }

            }
            // Keys given in any order come out sorted, so keys "2", "1" and "5" give tabs 1, 2 and
            // 5. An empty episodes object gives no tabs. A reply with no episodes object at all
            // falls back to a single tab for season 1.
            private void readSeasons(JSONObject response){
                try {
                    JSONObject allEpisodes = response.getJSONObject("episodes");
                    // One tab for each present season, in ascending order.
                    for (Integer i = nextSeason(allEpisodes, 0); i != null; i = nextSeason(allEpisodes, i + 1)) {
                        findSeason(context, allEpisodes, i);
                    }

                } catch (JSONException e) {
                    SeriesInfoActivity.setSeasonTab(context, 1);
                    e.printStackTrace();
                }
            }


            @Override
            public void onResponse(JSONObject response) {
                readSeasons(response);

            }

        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("Shadow", "Error getting Movie Info" + error.toString());
            }
        });
        VolleySingleton.getInstance(context).addToRequestQueue(jsonObjectRequest);
    }
}
