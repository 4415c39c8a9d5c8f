/*
 * Single-method callback that fills a thumbnail ImageView and a title TextView from a Movie.
 */
package app.callback;

import android.widget.ImageView;
import android.widget.TextView;

import com.valbelor.xtreamplay.Models.Movie;

public interface MovieViewBinder {
    void bindMovie(Movie movie, ImageView thumbnailView, TextView titleView);
}
