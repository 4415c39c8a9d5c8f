/*
 * Shows one series' details and its episodes season by season, and plays or downloads a chosen
 * episode. onCreate reads host, username and password from ProfilePreferences. When online,
 * bindViews reads the series id and name from the intent and asks XtreamApiLoader for the seasons
 * and the series info. The views and helpers are public static, so setSeasonTab, populateDetails
 * and hideProgress work without an instance, and they always point at the most recently created
 * screen. Selecting a season tab builds a fresh EpisodeAdapter and loads that season into it.
 * Tapping an episode offers play or download, and both build the stream URL from the stored
 * credentials.
 */
package com.valbelor.xtreamplay.Activity;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.adapters.EpisodeAdapter;

import app.callback.EpisodeClickListener;

import com.android.volley.toolbox.NetworkImageView;
import com.google.android.material.tabs.TabLayout;
import com.valbelor.xtreamplay.Models.Episode;
import com.valbelor.xtreamplay.R;
import com.valbelor.xtreamplay.Utils.AppUtils;
import com.valbelor.xtreamplay.Utils.DownloadHelper;
import com.valbelor.xtreamplay.Utils.ProfilePreferences;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

import xtream.remote.AnalyticsHelper;
import xtream.remote.VolleySingleton;
import xtream.remote.XtreamApiLoader;

public class SeriesInfoActivity extends AppCompatActivity implements EpisodeClickListener {

    public static ProgressBar progressBar;
    public static TextView nameView, ratingView, releaseDateView, genreView, directorView, castView, plotView;
    public static ViewFlipper coverFlipper;

    public static NetworkImageView backdropImage;
    public static RatingBar ratingBar;
    /**
     * Read from the intent extra "id", with 0 when the extra is absent; every series, season and
     * episode load uses it.
     */
    public static int seriesId;
    public static TabLayout tabLayout;
    /**
     * Replaced on every season tab selection by initEpisodeList, and cast to EpisodeAdapter when
     * passed to the loader.
     */
    public static RecyclerView.Adapter episodeAdapter;
    public static XtreamApiLoader presenter = new XtreamApiLoader();
    public static Button trailerButton;
    /**
     * Взять имя сериала, пришедшее из activity с информацией о категориях
     */
    public String seriesName;
    /**
     * Used as the URL prefix with no separator added, so "series/" is appended directly: host "H/"
     * with id 12 and extension mkv gives "H/series/user/pass/12.mkv".
     */
    public String host;
    public String username;
    public String password;
    private Toolbar toolbar;
    private ViewPager viewPager;
    private RelativeLayout moreLayout;
    private TextView moreTextView, lessTextView;
    private LinearLayout infoLayout;
    private ProfilePreferences prefs;
    RecyclerView episodeRecyclerView;
    List<Episode> episodes;

    /**
     * The season number is kept as the tab's tag, so for 3 the title is "3. " followed by the
     * season label.
     */
    public static void setSeasonTab(Context context, int seasonNumber) {
        /* Заголовок вкладки - номер сезона. Пример - 1. Сезон */
        String tabTitle = String.valueOf(seasonNumber) + ". " + context.getString(R.string.seriesinfo_season_title);
        /* Новая вкладка */
        TabLayout.Tab tab = tabLayout.newTab();
        tab.setText(tabTitle); // set text to tab
        // The tag is boxed to an Integer, and onTabSelected casts it back. Every tab must
        // therefore be added through this method, or the cast in the listener fails.
        tab.setTag(seasonNumber);
        tabLayout.addTab(tab);
    }

    /**
     * Заполнить форму информацией о сериале
     */
    @SuppressLint("SetTextI18n")
    public static void populateDetails(Context context, String name, String coverImg, JSONArray backdrop, String rating,
                                       String releaseDate, String genre, String director, String cast,
                                       String plot, String trailer) {
        // Each backdrop entry becomes a URL string. An entry that cannot be read as a string is
        // logged and skipped, so coverImages can be shorter than backdrop.
        List<String> coverImages = new ArrayList<>();
        if (backdrop != null) {
            for (int i = 0; i < backdrop.length(); i++) {
                try {
                    coverImages.add(backdrop.getString(i));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        // The choice uses backdrop.length(), not coverImages: zero entries show the fallback
        // drawable on the single image view; two or more hide that view and fill the flipper;
        // exactly one loads into the single view through the Volley image loader.
        if (backdrop == null || backdrop.length() == 0) {
            backdropImage.setVisibility(View.VISIBLE);
            backdropImage.setDefaultImageResId(R.drawable.bg_backdrop_not);
        } else {
            if (backdrop.length() >= 2) {
                backdropImage.setVisibility(View.GONE);
                setBackdrops(context, coverImages);
            } else {
                backdropImage.setVisibility(View.VISIBLE);
                try {
                    backdropImage.setImageUrl(backdrop.getString(0), VolleySingleton.getInstance(context).getImageLoader());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        // Set after the branch so a failed single-image load also falls back to the same drawable.
        backdropImage.setErrorImageResId(R.drawable.bg_backdrop_not);

        if (rating != null && rating.length() > 0) {
            float rate = 0.0f;
            try {
                // The rating is halved for the bar, so "8.4" gives 4.2. Text that does not parse
                // leaves 0. A null or empty rating skips this block and leaves the bar as it was.
                rate = Float.parseFloat(rating) / 2;
            } catch (Exception ignored) {
            }

            ratingBar.setRating(rate);
        }

        final String unknow_error = context.getString(R.string.unknow_error);

        nameView.setText(name);
        ratingView.setText(context.getString(R.string.movieinfo_rating) + ": " + AppUtils.valueOrDefault(rating, "0.0"));
        releaseDateView.setText(AppUtils.valueOrDefault(releaseDate, "01/01/2023"));
        genreView.setText(AppUtils.valueOrDefault(genre, unknow_error));
        directorView.setText(context.getString(R.string.movieinfo_director) + ": " + AppUtils.valueOrDefault(director, unknow_error));
        castView.setText(context.getString(R.string.movieinfo_cast) + ": " + AppUtils.valueOrDefault(cast, unknow_error));
        plotView.setText(AppUtils.valueOrDefault(plot, unknow_error));

        // The trailer must be non-null. Under two characters, the button is greyed and disabled.
        // Otherwise, a click plays it through MovieInfoActivity.playTrailer.
        if (trailer.length() < 2) {
            trailerButton.setTextColor(context.getResources().getColor(R.color.colorNavTextDark));
            trailerButton.setEnabled(false);
        } else {
            trailerButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MovieInfoActivity.playTrailer(context, trailer);
                }
            });
        }
    }

    /**
     * Each URL becomes a center-cropped NetworkImageView added to the flipper. The interval (3000
     * ms), auto-start and slide animations are reapplied on each pass with the same values.
     * Calling this again adds the images a second time.
     */
    public static void setBackdrops(Context context, List<String> images) {
        for (String image : images) {
            NetworkImageView networkImageView = new NetworkImageView(context);
            networkImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            networkImageView.setImageUrl(image, VolleySingleton.getInstance(context).getImageLoader());
            coverFlipper.addView(networkImageView);

                /* Установить интервал между двумя изображениями*/
            coverFlipper.setFlipInterval(3000);

                /* Автоматический запуск */
            coverFlipper.setAutoStart(true);

                /* Анимация */
            coverFlipper.startFlipping(); // Эта метода позволяет начать скользить.
            coverFlipper.setInAnimation(context, android.R.anim.slide_in_left);
            coverFlipper.setOutAnimation(context, android.R.anim.slide_out_right);
        }
    }

    /**
     * Построить ссылку на серию и воспроизвести
     *
     * @param seriesInfo серия, выбранная в списке.
     * @param tabTitle  название серии для плеера.
     */
    private void playEpisode(Episode seriesInfo, String tabTitle) {
        // Same URL layout as in showDownloadDialog: for id 12 and extension mkv, the path ends in
        // "series/user/pass/12.mkv". When offline, only a toast is shown.
        String getUrl = host + "series/" + username + "/" + password + "/" + seriesInfo.getId() + "." + seriesInfo.getContainer_extension();

        if (AppUtils.isNetworkConnected(this))
            /* Воспроизвести телепередачу */
            AppUtils.playStream(this, tabTitle, getUrl);
        else
            AppUtils.showToast(this, getString(R.string.network_error));
    }

    /**
     * Скачать серию.
     *
     * @param info - информация о серии (API)
     * @param url    - ссылка на необходимое медиа.
     * @param name   - имя серии в имени файла.
     */
    private void downloadEpisode(Episode info, String url, String name) {
        // From Android M on, missing storage permission requests both permissions with request
        // code 200 and returns without downloading, so the user has to pick download again once it
        // is granted. The file name is seriesName, " - ", the episode name and the extension, e.g.
        // "Show - Pilot.mkv".
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!PastActivity.hasStoragePermission(this)) {
                ActivityCompat.requestPermissions(
                        this,
                        new String[]{READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE},
                        200
                );
            } else {
                DownloadHelper.download(this, url,
                        seriesName + " - " + name + "." + info.getContainer_extension());
            }
        } else {
            DownloadHelper.download(this, url,
                    seriesName + " - " + name + "." + info.getContainer_extension());
        }
    }

    /**
     * Диалоговое окно загрузки
     *
     * @param info серия для загрузки
     */
    private void showDownloadDialog(final Episode info) {
        /* Ссылка на серию */
        final String url = host + "series/" + username + "/" + password + "/" + info.getId() + "." + info.getContainer_extension();

        /* Диалоговое окно */
        final AlertDialog.Builder alertDialog = new AlertDialog.Builder(this, R.style.DialogStyle);
        alertDialog.setTitle(seriesName);
        // Keeps only the text after the first ". ", so "3. Pilot" becomes "Pilot". That name goes
        // into both the message and the saved file name.
        final String epName = info.getTitle().substring(info.getTitle().indexOf(". ") + 2);
        alertDialog.setMessage(epName + " " + getString(R.string.dialog_download_message));
        alertDialog.setPositiveButton(getString(R.string.movieinfo_download_button), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                downloadEpisode(info, url, epName);
            }
        });

        // The no-op listener still shows a cancel button, and pressing it closes the dialog.
        alertDialog.setNegativeButton(getString(R.string.dialog_cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        alertDialog.show();
    }

    /**
     * Relies on progressBar having been bound in onCreate.
     */
    public static void hideProgress() {
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Besides binding the detail views, this reads the intent, starts the season, episode and info
     * loads, and attaches the tab listener. onCreate calls it only when online, and only after
     * tabLayout, viewPager and episodeRecyclerView are assigned, because it uses them.
     */
    private void bindViews() {
        nameView = (TextView) findViewById(R.id.name);
        ratingBar = (RatingBar) findViewById(R.id.ratingBar);
        ratingView = (TextView) findViewById(R.id.rating);
        releaseDateView = (TextView) findViewById(R.id.releasedate);
        genreView = (TextView) findViewById(R.id.genre);
        TextView durationView = (TextView) findViewById(R.id.duration);
        directorView = (TextView) findViewById(R.id.director);
        castView = (TextView) findViewById(R.id.cast);
        plotView = (TextView) findViewById(R.id.plot);
        backdropImage = (NetworkImageView) findViewById(R.id.backdrop);
        trailerButton = (Button) findViewById(R.id.trailer);
        coverFlipper = (ViewFlipper) findViewById(R.id.coverFlipper);
        infoLayout = (LinearLayout) findViewById(R.id.infoLayout);
        moreLayout = (RelativeLayout) findViewById(R.id.moreLayout);
        moreTextView = (TextView) findViewById(R.id.moreTextView);
        lessTextView = (TextView) findViewById(R.id.lessTextView);

        // The "more" and "less" links swap which of infoLayout and moreLayout is visible, so
        // exactly one of the two shows after either click.
        moreTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                infoLayout.setVisibility(View.VISIBLE);
                moreLayout.setVisibility(View.GONE);
            }
        });

        lessTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                infoLayout.setVisibility(View.GONE);
                moreLayout.setVisibility(View.VISIBLE);
            }
        });

        seriesId = getIntent().getIntExtra("id", 0);
        seriesName = getIntent().getStringExtra("name");

        setTitle(seriesName);

        /* Загрузить информацию о сериале по идентификатору*/

        presenter.loadSeasonEpisodes(getApplicationContext(), seriesId);
        presenter.loadSeriesInfo(getApplicationContext(), seriesId);

        /* Таб слушатель (seasons)*/
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Each tab holds its season number.
                int seasonNumber = (Integer) tab.getTag();
                // A new adapter is built on every selection, so the previous season's episodes are
                // dropped before the loader fills the new one. Reselecting the current tab does
                // nothing and does not reload.
                initEpisodeList();
                presenter.loadSeriesEpisodes(getApplicationContext(), seriesId, seasonNumber, (EpisodeAdapter) episodeAdapter);
            }
        });
    }

    /**
     * The activity is passed both as the context and as the EpisodeClickListener, so taps on rows
     * come back to onEpisodeClick.
     */
    private void initEpisodeList() {
        episodeRecyclerView.setHasFixedSize(false);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
        episodeRecyclerView.setLayoutManager(layoutManager);

        episodes = Collections.emptyList();
        episodeAdapter = new EpisodeAdapter(this, episodes, this);
        episodeRecyclerView.setAdapter(episodeAdapter);
    }

    @Override
    public void onEpisodeClick(Episode info) {
        /* Название серии без номера: всё после ". " */
        final String tabTitle = info.getTitle().substring(info.getTitle().indexOf(". ") + 2);

        final AlertDialog.Builder alertDialog = new AlertDialog.Builder(this, R.style.DialogStyle);
        alertDialog.setTitle(tabTitle);
        // Items come from the episode_select_arraylist array resource: index 0 plays the episode,
        // index 1 opens the download dialog, and any other index does nothing.
        alertDialog.setItems(R.array.episode_select_arraylist, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0)
                    /* Воспроизвести телепередачу */
                    playEpisode(info, tabTitle);
                if (which == 1)
                    /* Скачать телепередачу */
                    showDownloadDialog(info);
            }
        });
        alertDialog.create().show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_series_info);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // The credentials are read before bindViews because playEpisode and showDownloadDialog
        // build URLs from them.
        prefs = ProfilePreferences.getInstance(this);
        host = prefs.getString("Host");
        username = prefs.getString("Username");
        password = prefs.getString("Password");

        progressBar = (ProgressBar) findViewById(R.id.seriesInfoProgressBar);
        tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        viewPager = (ViewPager) findViewById(R.id.viewPaper);
        episodeRecyclerView = (RecyclerView) findViewById(R.id.episode_recycler_view);

        // Offline, no loads start and no tab listener is attached, so the screen stays empty apart
        // from the toolbar and the banner.
        if (AppUtils.isNetworkConnected(this)) {
            bindViews();
        } else {
            AppUtils.showToast(this, getString(R.string.network_error));
        }

        AnalyticsHelper.loadBanner(this);
    }
}
