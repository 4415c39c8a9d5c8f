/*
 * Shows movies in a RecyclerView as either grid cells or linear rows, chosen by the
 * MovieLayoutMode preference, and orders them by the MovieSortMode preference. addMovies appends a
 * batch to allMovies, makes that batch the displayed list and sorts it in place. filter rebuilds
 * the displayed list from every accumulated movie whose name contains the search text, then sorts
 * it. Each holder fixes its layout mode when it is created, and onBindViewHolder fills only the
 * views for that mode. Taps are passed, together with the poster and name views, to the
 * MovieViewBinder given to the constructor.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.callback.MovieViewBinder;
import xtream.remote.VolleySingleton;
import com.android.volley.toolbox.NetworkImageView;
import com.valbelor.xtreamplay.Models.Movie;
import com.valbelor.xtreamplay.R;
import com.valbelor.xtreamplay.Utils.AppUtils;
import com.valbelor.xtreamplay.Utils.ProfilePreferences;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MoviesCallback extends RecyclerView.Adapter<MoviesCallback.MovieViewHolder> {

    /**
     * Position of the last bound row. It starts at -1 so that the first bind (position 0) counts
     * as moving down.
     */
    private int lastPosition = -1;

    private Context context;
    /**
     * The list the rows show. After addMovies it is the caller's own list, which sorting reorders
     * in place.
     */
    private List<Movie> displayedMovies;
    /**
     * Every movie ever passed to addMovies, in arrival order; filter searches this list, not
     * displayedMovies.
     */
    private List<Movie> allMovies = new ArrayList<>();

    private MovieViewBinder clickListener;

    private ProfilePreferences prefs;

    public MoviesCallback(List<Movie> displayedMovies, Context context, MovieViewBinder clickListener) {
        this.displayedMovies = displayedMovies;
        this.context = context;
        this.clickListener = clickListener;
    }

    /*SORT MOVIES ARRAY LIST ACCORDING TO SELECTED SORTER*/
    private void sortMovies() {
        // The mode is read fresh on each call, so a changed preference applies on the next filter
        // or addMovies. Modes: 1 name A to Z, 2 name Z to A, 3 newest added first, 4 oldest first,
        // 5 highest rating first, 6 lowest first. Mode 0 and any other value keep the current
        // order.
        prefs = ProfilePreferences.getInstance(context);
        switch (prefs.getInt("MovieSortMode")) {
            case 0:
                break;
            case 1:
                Collections.sort(displayedMovies, new MovieNameComparator());
                break;
            case 2:
                Collections.sort(displayedMovies, new MovieNameComparator());
                // Collections.sort is stable, so reversing also flips the relative order of movies
                // whose names compare equal.
                Collections.reverse(displayedMovies);
                break;
            case 3:
                Collections.sort(displayedMovies, new MovieAddedDescComparator());
                break;
            case 4:
                Collections.sort(displayedMovies, new MovieAddedAscComparator());
                break;
            case 5:
                Collections.sort(displayedMovies, new MovieRatingComparator());
                break;
            case 6:
                Collections.sort(displayedMovies, new MovieRatingComparator());
                Collections.reverse(displayedMovies);
                break;
            default:
                break;
        }
    }

    @Override
    public int getItemCount() {
        return (displayedMovies==null)? 0:displayedMovies.size();
    }

    @Override
    public void onBindViewHolder(final MovieViewHolder holder, final int position) {
        // layoutMode was fixed when the holder was created, so a holder keeps its layout even if
        // the preference changes later.
        if (holder.layoutMode == 0) {
            // This image shows while the URL loads. An empty icon string clears a recycled cell's
            // URL and shows bg_cover_not. The icon must be non-null because length() is called on it
            // directly.
            holder.gridPoster.setDefaultImageResId(R.drawable.bg_cover_empty);
            if (displayedMovies.get(position).getStream_icon().length() > 0) {
                String imageURL = displayedMovies.get(position).getStream_icon();
                holder.gridPoster.setImageUrl(imageURL, VolleySingleton.getInstance(context).getImageLoader());
            } else {
                holder.gridPoster.setDefaultImageResId(R.drawable.bg_cover_not);
                holder.gridPoster.setImageUrl(null, VolleySingleton.getInstance(context).getImageLoader());
            }
            holder.gridName.setText(displayedMovies.get(position).getName());
            holder.gridRating.setText((AppUtils.valueOrDefault(displayedMovies.get(position).getRating(), "0")));
        }

        if (holder.layoutMode == 1) {
            // Unlike grid mode, no placeholder is set before a URL load. An empty icon swaps in
            // bg_cover_not and clears any URL left over from a recycled row.
            if (displayedMovies.get(position).getStream_icon().length() > 0) {
                String imageURL = displayedMovies.get(position).getStream_icon();
                holder.linearPoster.setImageUrl(imageURL, VolleySingleton.getInstance(context).getImageLoader());
            } else {
                holder.linearPoster.setDefaultImageResId(R.drawable.bg_cover_not);
                holder.linearPoster.setImageUrl(null, VolleySingleton.getInstance(context).getImageLoader());
            }
            holder.linearPoster.setErrorImageResId(R.drawable.bg_cover_empty);
            holder.linearName.setText(displayedMovies.get(position).getName());
            holder.linearAdded.setText(AppUtils.formatUnixDate(displayedMovies.get(position).getAdded(), "00/00/0000"));

            // A null or empty rating shows 0 stars.
            String rating = displayedMovies.get(position).getRating();
            holder.linearRating.setRating(0);
            if (rating != null && rating.length() > 0) {
                float result = 0;
                try {
                    // The rating is halved for the star bar: "7.4" gives 3.7 stars. Text that
                    // doesn't parse leaves result at 0.
                    result = Float.parseFloat(rating) / 2;
                } catch (Exception e) {
                    //Rating has wrong format
                }
                holder.linearRating.setRating(result);
            }
        }
        // A row bound at a higher position than the previous bind (scrolling down) rises from the
        // bottom. Any other row, such as one revealed while scrolling up, slides in from the left.
        Animation animation = AnimationUtils.loadAnimation(context, (position > lastPosition)
                ? R.anim.up_from_bottom
                : android.R.anim.slide_in_left);
        holder.itemView.startAnimation(animation);
        lastPosition = position;
    }

    /*FILTER MOVIES ARRAY LIST BASED ON SEARCH TEXT INPUT*/
    public void filter(String text) {
        // A new list replaces displayedMovies, so the batch passed to addMovies is not changed by
        // filtering. Matching ignores case, an empty text keeps every movie, and text must be
        // non-null.
        displayedMovies = new ArrayList<>();
        for (Movie movie : allMovies) {
            if (movie.getName().toLowerCase().contains(text.toLowerCase())) {
                displayedMovies.add(movie);
            }
        }
        sortMovies();
        notifyDataSetChanged();
    }

    public void addMovies(List<Movie> movies) {
        // allMovies grows before the sort, so it keeps arrival order. After a second call, only
        // the second batch shows until filter runs.
        allMovies.addAll(movies);
        displayedMovies=movies;
        sortMovies();
        notifyDataSetChanged();
    }

    public List<Movie> getMovies() {
        return allMovies;
    }

    @Override
    public MovieViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        prefs = ProfilePreferences.getInstance(context);
        // The holder constructor reads this same preference again to set its own layoutMode, which
        // decides which views onBindViewHolder fills.
        int layoutMode = prefs.getInt("MovieLayoutMode");

        MovieViewHolder mh = null;
        if (layoutMode == 0){
            View movieGridView = LayoutInflater.from(context).inflate(R.layout.movie_gridlayout, parent, false);
            mh = new MovieViewHolder(movieGridView);
        } if (layoutMode == 1){
            View movieLinearView = LayoutInflater.from(context).inflate(R.layout.movie_linearlayout, parent, false);
            mh = new MovieViewHolder(movieLinearView);
        }
        return mh;
    }

    class MovieViewHolder extends RecyclerView.ViewHolder {

        NetworkImageView gridPoster;
        TextView gridName;
        TextView gridRating;
        int layoutMode;

        NetworkImageView linearPoster;
        TextView linearName;
        TextView linearAdded;
        RatingBar linearRating;

        MovieViewHolder(View itemView) {
            super(itemView);


            // Both sets of fields are looked up in whichever layout was inflated. Ids missing from
            // that layout leave their fields null, and only the set matching layoutMode is used.
            gridPoster = itemView.findViewById(R.id.movie_grid_logo);
            gridName = itemView.findViewById(R.id.movie_grid_name);
            gridRating = itemView.findViewById(R.id.movie_grid_rating);
            ImageView gridFlag = itemView.findViewById(R.id.movie_grid_flag);

            linearPoster = itemView.findViewById(R.id.movie_linear_logo);
            linearName = itemView.findViewById(R.id.movie_linear_name);
            linearAdded = itemView.findViewById(R.id.movie_linear_added);
            linearRating = itemView.findViewById(R.id.movie_linear_rating);

            prefs = ProfilePreferences.getInstance(context);
            layoutMode = prefs.getInt("MovieLayoutMode");

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The position is read at tap time, so the movie passed is the one the row
                    // shows now, after any filter or sort.
                    if (layoutMode == 0) {
                        clickListener.bindMovie(displayedMovies.get(getAdapterPosition()), gridPoster, gridName);
                    }
                    if (layoutMode == 1) {
                        clickListener.bindMovie(displayedMovies.get(getAdapterPosition()), linearPoster, linearName);
                    }
                }
            });
        }
    }

    /*MOVIE SORTING COMPARATORS (SORT MOVIES BY ALPHABETICAL ORDER, RATING AND ADDED DATE)*/
    private class MovieNameComparator implements Comparator<Movie> {
        @Override
        public int compare(Movie object1, Movie object2) {
            // Names are compared lowercased and trimmed, so " Alien" and "alien" compare equal; a
            // null name throws NullPointerException.
            String movieName1 = object1.getName().toLowerCase().trim();
            String movieName2 = object2.getName().toLowerCase().trim();
            return movieName1.compareTo(movieName2);
        }
    }

    private class MovieRatingComparator implements Comparator<Movie> {
        @Override
        public int compare(Movie object1, Movie object2) {
            // Ratings are parsed through AppUtils.parseFloatOrZero, and the higher rating sorts
            // first, so "8" comes before "6.5". Equal ratings reach the middle branch, whose
            // result is 0.
            float movieRating1 = AppUtils.parseFloatOrZero(object1.getRating());
            float movieRating2 = AppUtils.parseFloatOrZero(object2.getRating());
            if (movieRating1 > movieRating2) {
                return -1;
            } else if (movieRating1 == movieRating2) {
                return (int) movieRating1 - (int) movieRating2;
            } else {
                return 1;
            }
        }
    }

    private class MovieAddedDescComparator implements Comparator<Movie> {
        @Override
        public int compare(Movie object1, Movie object2) {
            // added must hold a decimal integer, with surrounding spaces allowed because it is
            // trimmed; otherwise parseInt throws NumberFormatException and the sort stops. Larger
            // values sort first, so 200 comes before 100.
            int movieAdded1 = Integer.parseInt(object1.getAdded().trim());
            int movieAdded2 = Integer.parseInt(object2.getAdded().trim());
            if (movieAdded1 > movieAdded2) {
                return -1;
            } else if (movieAdded1 == movieAdded2) {
                return movieAdded1 - movieAdded2;
            } else {
                return 1;
            }
        }
    }

    private class MovieAddedAscComparator implements Comparator<Movie> {
        @Override
        public int compare(Movie object1, Movie object2) {
            // Parses the same way as the descending comparator, but smaller added values sort
            // first.
            int movieAdded1 = Integer.parseInt(object1.getAdded().trim());
            int movieAdded2 = Integer.parseInt(object2.getAdded().trim());
            if (movieAdded1 < movieAdded2) {
                return -1;
            } else if (movieAdded1 == movieAdded2) {
                return movieAdded1 - movieAdded2;
            } else {
                return 1;
            }
        }
    }
}
