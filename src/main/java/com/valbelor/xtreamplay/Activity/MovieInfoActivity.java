/*
 * Shows the details of one movie and lets the user play, download or watch its trailer. loadMovie
 * reads the extras from MoviesActivity.bindMovie and builds the stream URL from the stored
 * profile. It binds every view into a static field, wires the play and download buttons, then asks
 * XtreamApiLoader to fetch the details. The static bindMovieInfo, applyCoverPalette and
 * hideProgress read those shared fields, so they work only after loadMovie has assigned them.
 * bindMovieInfo picks a backdrop layout, fills the text fields and starts a background thread that
 * tints the screen from the cover's dominant colour.
 */
package com.valbelor.xtreamplay.Activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.palette.graphics.Palette;

import xtream.remote.AnalyticsHelper;
import xtream.remote.VolleySingleton;
import xtream.remote.XtreamApiLoader;

import com.android.volley.toolbox.NetworkImageView;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.valbelor.xtreamplay.R;
import com.valbelor.xtreamplay.Utils.AppUtils;
import com.valbelor.xtreamplay.Utils.DownloadHelper;
import com.valbelor.xtreamplay.Utils.ProfilePreferences;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class MovieInfoActivity extends AppCompatActivity {
    /**
     * The view fields are static and shared by every instance, so each new screen overwrites them
     * in loadMovie, and static helpers reach the current screen through them.
     */
    public static RatingBar ratingBar;
    public static TextView ratingText, releaseDateText, durationText, directorText, castText, plotText;
    public static TextView nameText, genreText;
    public static View featuredLine, summaryLine;
    public static ViewFlipper coverFlipper;
    public static NetworkImageView backdropImage, coverImage;
    public static Button playButton, downloadButton, trailerButton;
    /**
     * Set from the "title" extra and used for the toolbar, the download dialog message and the
     * downloaded file's name.
     */
    public static String movieTitle;
    public static ProgressBar progressBar;
    /**
     * containerFormat is the file extension from the "format" extra, and coverUrl the poster URL
     * from the "icon" extra.
     */
    public static String containerFormat, coverUrl;
    ProfilePreferences settings;

    /**
     * downloadBitmap fetches the cover synchronously, so this runs on the worker thread started in
     * bindMovieInfo, and the colours are applied in the palette listener.
     */
    public static void applyCoverPalette(final Context context) {
        Bitmap bitmap = AppUtils.downloadBitmap(coverUrl);
        if (bitmap != null) {
            Palette.from(bitmap).generate(new Palette.PaletteAsyncListener() {
                @Override
                public void onGenerated(Palette palette) {
                    Palette.Swatch swatch = palette.getDominantSwatch();
                    // With no dominant swatch nothing is tinted and the views keep their layout
                    // colours.
                    if (swatch != null) {
                        // The play button takes the swatch colour, with its title text colour for
                        // readable text, only on non-tablet layouts.
                        if (!AppUtils.isTabletLayout(context))
                            tintButton(playButton, swatch.getRgb(), swatch.getTitleTextColor());
                        featuredLine.setBackgroundColor(swatch.getRgb());
                        summaryLine.setBackgroundColor(swatch.getRgb());
                        // The rating bar's progress drawable is cast to a LayerDrawable and tinted
                        // as a whole, so every layer of the stars gets the same colour.
                        LayerDrawable drawable = (LayerDrawable) ratingBar.getProgressDrawable();
                        tintDrawable(drawable, swatch.getRgb());
                    }
                }
            });
        }
    }

    public static void playTrailer(Context context, String trailerId) {
        String videoUrl = "https://www.youtube.com/watch?v=" + trailerId;
        Intent videoIntent = new Intent(Intent.ACTION_VIEW);
        videoIntent.setData(Uri.parse(videoUrl));
        videoIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(videoIntent);
    }

    /**
     * Adds one centre-cropped image per URL to coverFlipper, so slides accumulate on repeated
     * calls. With the 3000 ms interval each slide shows for three seconds, sliding in from the
     * left and out to the right; an empty list adds nothing.
     */
    public static void showCoverSlides(Context context, List<String> coverUrlList) {
        for (String url : coverUrlList) {
            NetworkImageView networkImageView = new NetworkImageView(context);
            networkImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            networkImageView.setImageUrl(url, VolleySingleton.getInstance(context).getImageLoader());
            coverFlipper.addView(networkImageView);
            coverFlipper.setFlipInterval(3000);
            coverFlipper.setAutoStart(true);
            coverFlipper.startFlipping();
            coverFlipper.setInAnimation(context, android.R.anim.slide_in_left);
            coverFlipper.setOutAnimation(context, android.R.anim.slide_out_right);
        }
    }

    /**
     * Fills the detail views; it reads the static views and coverUrl, so it must run after
     * loadMovie.
     */
    @SuppressLint("SetTextI18n")
    public static void bindMovieInfo(Context context, JSONArray backdrop, String rating, String releaseDate,
                                     String genre, String duration, String director, String cast,
                                     String plot, String trailerId) {
        // Copies the backdrop URLs; an entry getString rejects is skipped, so the list can be
        // shorter than the array.
        List<String> backdropList = new ArrayList<>();
        if (backdrop != null) {
            for (int i = 0; i < backdrop.length(); i++) {
                try {
                    backdropList.add(backdrop.getString(i));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        // Null or empty array shows the placeholder backdrop; exactly one URL loads into
        // backdropImage; two or more hide it and run them as a slideshow, for example three URLs
        // give three flipping slides.
        if (backdrop != null && backdrop.length() != 0) {
            if (backdrop.length() >= 2) {
                backdropImage.setVisibility(View.GONE);
                showCoverSlides(context, backdropList);
            } else {
                backdropImage.setVisibility(View.VISIBLE);
                try {
                    backdropImage.setImageUrl(backdrop.getString(0), VolleySingleton.getInstance(context).getImageLoader());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else {
            backdropImage.setVisibility(View.VISIBLE);
            backdropImage.setDefaultImageResId(R.drawable.bg_backdrop_not);
        }
        // The empty-cover image shows while a URL loads; an empty coverUrl swaps in the
        // not-available image and skips the palette thread.
        coverImage.setDefaultImageResId(R.drawable.bg_cover_empty);
        if (!coverUrl.isEmpty()) {
            coverImage.setImageUrl(coverUrl, VolleySingleton.getInstance(context).getImageLoader());
            // A separate thread keeps the blocking bitmap download off the calling thread.
            new Thread(() -> applyCoverPalette(context)).start();
        } else
            coverImage.setDefaultImageResId(R.drawable.bg_cover_not);
        // If a network load fails, these placeholder images replace the backdrop and cover.
        backdropImage.setErrorImageResId(R.drawable.bg_backdrop_not);
        coverImage.setErrorImageResId(R.drawable.bg_cover_not);
        // The bar gets half the rating, for example "7.4" gives 3.7 stars, while ratingText shows
        // the raw value. A null or empty rating leaves the bar untouched.
        if (rating != null && rating.length() > 0) {
            float movieRating = 0;
            try {
                movieRating = Float.parseFloat(rating) / 2;
            } catch (Exception e) {
                // an unparsable rating leaves the bar at zero
            }
            ratingBar.setRating(movieRating);
        }
        // valueOrDefault receives each field with a fallback: "0" for the rating, a fixed date and
        // zero duration, and the unknown-error string for the free-text fields.
        String unknownError = context.getString(R.string.unknow_error);
        ratingText.setText(AppUtils.valueOrDefault(rating, "0"));
        releaseDateText.setText(AppUtils.valueOrDefault(releaseDate, "01/01/2023"));
        durationText.setText(AppUtils.valueOrDefault(duration, "00:00:00"));
        genreText.setText(AppUtils.valueOrDefault(genre, unknownError));
        directorText.setText(AppUtils.valueOrDefault(director, unknownError));
        castText.setText(AppUtils.valueOrDefault(cast, unknownError));
        plotText.setText(AppUtils.valueOrDefault(plot, unknownError));
        // An id shorter than two characters, such as "" or "x", counts as no trailer: the button
        // is greyed and disabled. Otherwise a click opens the trailer.
        if (trailerId.length() < 2) {
            trailerButton.setTextColor(context.getResources().getColor(R.color.colorNavTextDark));
            trailerButton.setEnabled(false);
        } else
            trailerButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    playTrailer(context, trailerId);
                }
            });
    }

    /**
     * On API 21 and later DrawableCompat.setTint tints the drawable; older versions use an SRC_IN
     * colour filter, which paints the colour over the drawable's visible pixels and keeps its
     * transparency.
     */
    @SuppressWarnings("deprecation")
    public static void tintDrawable(Drawable drawable, int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            DrawableCompat.setTint(drawable, color);
        else drawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
    }

    /**
     * On API 21 and later the background gets an SRC_IN colour filter; older versions tint a
     * DrawableCompat wrapper and set the unwrapped drawable back as the background. The text
     * colour is set in both cases.
     */
    @SuppressWarnings("deprecation")
    public static void tintButton(Button button, int bgColor, int textColor) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            button.getBackground().setColorFilter(bgColor, PorterDuff.Mode.SRC_IN);
        else {
            Drawable drawable = DrawableCompat.wrap(button.getBackground());
            DrawableCompat.setTint(drawable, bgColor);
            button.setBackgroundDrawable(DrawableCompat.unwrap(drawable));
        }
        button.setTextColor(textColor);
    }

    /**
     * Asks for confirmation before downloading: the title begins the message, only the positive
     * button downloads, and cancel just closes the dialog.
     */
    private void showDownloadDialog(final String url) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.DialogStyle);
        builder.setMessage(movieTitle + " " + getString(R.string.dialog_download_message));
        builder.setPositiveButton(getString(R.string.movieinfo_download_button), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                downloadFile(url);
            }
        });
        builder.setNegativeButton(getString(R.string.dialog_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.show();
    }

    /**
     * On API 23 and later a missing storage permission is requested with request code 200, and
     * this call then downloads nothing. Otherwise the file is named title.format, for example
     * "Movie.mp4".
     */
    private void downloadFile(String url) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!PastActivity.hasStoragePermission(this)) {
                String[] Permissions = {
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE};
                ActivityCompat.requestPermissions(this, Permissions, 200);
            } else
                DownloadHelper.download(this, url, movieTitle + "." + containerFormat);
        } else
            DownloadHelper.download(this, url, movieTitle + "." + containerFormat);
    }

    public static void hideProgress() {
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Hides the cover once the app bar is fully collapsed and shows it again as soon as it
     * expands.
     */
    private void setupCollapsingToolbar() {
        final CollapsingToolbarLayout collapsingToolbar = (CollapsingToolbarLayout) findViewById(R.id.toolbar_layout);
        final AppBarLayout appBarLayout = (AppBarLayout) findViewById(R.id.app_bar);
        appBarLayout.setExpanded(true);
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            boolean coverHidden = false;
            int scrollRange = -1;

            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // The scroll range is read on the first offset callback, when the layout has been
                // measured, and kept afterwards.
                if (scrollRange == -1) {
                    scrollRange = appBarLayout.getTotalScrollRange();
                }
                // The offset runs from 0 when expanded to minus the scroll range when collapsed.
                // With a range of 400, an offset of -400 sums to zero and hides the cover.
                // coverHidden makes the cover visible again only once per collapse.
                if (scrollRange + verticalOffset == 0) {
                    coverImage.setVisibility(View.GONE);
                    coverHidden = true;
                } else if (coverHidden) {
                    coverImage.setVisibility(View.VISIBLE);
                    coverHidden = false;
                }
            }
        });
    }

    /**
     * Reads the extras set by MoviesActivity.bindMovie. A missing "id" becomes 0. The stream
     * URL is host + "movie/" + user + "/" + password + "/" + id.format, for example
     * ".../movie/u/p/42.mp4".
     */
    private void loadMovie() {
        int id = getIntent().getIntExtra("id", 0);
        movieTitle = getIntent().getStringExtra("title");
        containerFormat = getIntent().getStringExtra("format");
        coverUrl = getIntent().getStringExtra("icon");
        // For example id 42 with format "mp4" gives "42.mp4".
        String movieId = id + "." + containerFormat;
        setTitle(movieTitle);
        settings = ProfilePreferences.getInstance(this);
        final String streamUrl = settings.getString("Host") + "movie/" + settings.getString("Username") + "/" + settings.getString("Password") + "/" + movieId;
        nameText = (TextView) findViewById(R.id.name);
        ratingBar = (RatingBar) findViewById(R.id.ratingBar);
        ratingText = (TextView) findViewById(R.id.rating);
        releaseDateText = (TextView) findViewById(R.id.releasedate);
        genreText = (TextView) findViewById(R.id.genre);
        durationText = (TextView) findViewById(R.id.duration);
        directorText = (TextView) findViewById(R.id.director);
        castText = (TextView) findViewById(R.id.cast);
        plotText = (TextView) findViewById(R.id.plot);
        featuredLine = findViewById(R.id.row_line_featured);
        summaryLine = findViewById(R.id.row_line_summary);
        coverFlipper = (ViewFlipper) findViewById(R.id.coverFlipper);
        backdropImage = (NetworkImageView) findViewById(R.id.backdrop);
        coverImage = (NetworkImageView) findViewById(R.id.coverMovie);
        trailerButton = (Button) findViewById(R.id.trailer);
        // The title shows before the details arrive, because the loader is called only at the end
        // of this method.
        nameText.setText(movieTitle);
        playButton = (Button) findViewById(R.id.play);
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Connectivity is checked again on each click, since the network may drop after
                // the screen opened.
                if (AppUtils.isNetworkConnected(getApplicationContext()))
                    AppUtils.playStream(MovieInfoActivity.this, movieTitle, streamUrl);
                else
                    AppUtils.showToast(getApplicationContext(), getString(R.string.network_error));
            }
        });
        downloadButton = (Button) findViewById(R.id.download);
        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (AppUtils.isNetworkConnected(getApplicationContext()))
                    showDownloadDialog(streamUrl);
                else
                    AppUtils.showToast(getApplicationContext(), getString(R.string.network_error));
            }
        });
        // Runs after every view is bound, because the fetched details fill those static views.
        new XtreamApiLoader().loadMovieInfo(getApplicationContext(), id);
        setupCollapsingToolbar();
    }

    /**
     * progressBar is assigned before the network check, but the other views are bound only when
     * loadMovie runs.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_movie_info);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        progressBar = (ProgressBar) findViewById(R.id.movieInfoProgressBar);
        // Offline, no views are bound and no details load; a toast is shown, and the banner still
        // loads.
        if (AppUtils.isNetworkConnected(this))
            loadMovie();
        else
            AppUtils.showToast(this, getString(R.string.network_error));
        AnalyticsHelper.loadBanner(this);
    }
}
