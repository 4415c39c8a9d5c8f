/*
 * Shows series in a RecyclerView as grid cells or linear rows, chosen by the SeriesLayoutMode
 * preference, and orders them by SeriesSortMode. addSeries appends a batch to allSeries, shows
 * that batch and sorts it in place. filter rebuilds the shown list from all accumulated series
 * whose name contains the text, then sorts it. Both layouts reuse the movie cell layouts and their
 * view ids, and the linear row's added-date field holds the director. A tap opens
 * SeriesInfoActivity with the series id and name.
 */
package app.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import xtream.remote.VolleySingleton;
import com.android.volley.toolbox.NetworkImageView;
import com.valbelor.xtreamplay.Activity.SeriesInfoActivity;
import com.valbelor.xtreamplay.Models.Series;
import com.valbelor.xtreamplay.R;
import com.valbelor.xtreamplay.Utils.AppUtils;
import com.valbelor.xtreamplay.Utils.ProfilePreferences;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SeriesCallback extends RecyclerView.Adapter<SeriesCallback.SeriesViewHolder> {

    /**
     * Last bound position, used to pick each row's entry animation. It starts at -1 so that the
     * first bind counts as moving down.
     */
    private int lastPosition = -1;

    private Context context;
    private List<Series>displayedSeries;
    /**
     * Every series ever added, in arrival order; this is the list filter searches.
     */
    private List<Series>allSeries = new ArrayList<>();

    private ProfilePreferences prefs;

    public SeriesCallback(List<Series>displayedSeries, Context context) {
        this.displayedSeries = displayedSeries;
        this.context = context;
    }

    private void sortSeries() {
        prefs = ProfilePreferences.getInstance(context);
        // The mode is read on each call. Modes: 1 name A to Z, 2 name Z to A, 3 highest rating
        // first, 4 lowest first; 0 and any other value keep the current order. Because the sort is
        // stable, reversing also flips the order of ties.
        switch (prefs.getInt("SeriesSortMode")) {
            case 0:
                break;
            case 1:
                Collections.sort(displayedSeries, new SeriesNameComparator());
                break;
            case 2:
                Collections.sort(displayedSeries, new SeriesNameComparator());
                Collections.reverse(displayedSeries);
                break;
            case 3:
                Collections.sort(displayedSeries, new SeriesRatingComparator());
                break;
            case 4:
                Collections.sort(displayedSeries, new SeriesRatingComparator());
                Collections.reverse(displayedSeries);
                break;
            default:
                break;
        }
    }


    //Return number of series
    @Override
    public int getItemCount() {
        return (displayedSeries==null)? 0:displayedSeries.size();
    }

    // Binds series data to the row
    @Override
    public void onBindViewHolder(SeriesViewHolder holder, final int position) {
        // Only the views of the holder's layout mode are filled, and that mode was fixed when the
        // holder was created.
        if (holder.layoutMode == 0) {
            holder.gridPoster.setDefaultImageResId(R.drawable.bg_cover_empty);
            // getCover must be non-null. An empty cover shows bg_cover_not and clears any URL left
            // over from a recycled cell.
            if (displayedSeries.get(position).getCover().length() > 0) {
                String imageURL = displayedSeries.get(position).getCover();
                holder.gridPoster.setImageUrl(imageURL, VolleySingleton.getInstance(context).getImageLoader());
            } else {
                holder.gridPoster.setDefaultImageResId(R.drawable.bg_cover_not);
                holder.gridPoster.setImageUrl(null, VolleySingleton.getInstance(context).getImageLoader());
            }
            holder.gridName.setText(displayedSeries.get(position).getName());
            holder.gridRating.setText((AppUtils.valueOrDefault(displayedSeries.get(position).getRating(), "0")));
        }
        if (holder.layoutMode == 1) {
            // In linear mode the placeholder is not reset before a URL load, and bg_cover_empty is
            // used only when the request fails.
            if (displayedSeries.get(position).getCover().length() > 0) {
                String imageURL = displayedSeries.get(position).getCover();
                holder.linearPoster.setImageUrl(imageURL, VolleySingleton.getInstance(context).getImageLoader());
            } else {
                holder.linearPoster.setDefaultImageResId(R.drawable.bg_cover_not);
                holder.linearPoster.setImageUrl(null, VolleySingleton.getInstance(context).getImageLoader());
            }
            holder.linearPoster.setErrorImageResId(R.drawable.bg_cover_empty);
            holder.linearName.setText(displayedSeries.get(position).getName());
            // The director goes into the view with id movie_linear_added.
            holder.linearDirector.setText(displayedSeries.get(position).getDirector());
            String rating = displayedSeries.get(position).getRating();
            // A null or empty rating shows 0 stars.
            holder.linearRating.setRating(0);
            if (rating != null && rating.length() > 0) {
                float result = 0;
                try {
                    // The rating is halved for the five-star bar: "8" gives 4 stars. Text that
                    // won't parse leaves result at 0.
                    result = Float.parseFloat(rating) / 2;
                } catch (Exception e) {
                    //Rating has wrong format
                }
                holder.linearRating.setRating(result);
            }
        }

        // A higher position than the last bind (scrolling down) rises from the bottom; a lower one
        // slides in from the left.
        Animation animation = AnimationUtils.loadAnimation(context, (position > lastPosition)
                ? R.anim.up_from_bottom
                : android.R.anim.slide_in_left);
        holder.itemView.startAnimation(animation);
        lastPosition = position;
    }

    public void filter(String text) {
        // A new list replaces displayedSeries, so the batch passed to addSeries is not changed by
        // filtering. Matching ignores case, an empty text keeps all series, and text must be
        // non-null.
        displayedSeries = new ArrayList<>();
        for (Series serie : allSeries) {
            if (serie.getName().toLowerCase().contains(text.toLowerCase())) {
                displayedSeries.add(serie);
            }
        }
        sortSeries();
        notifyDataSetChanged();
    }

    public void addSeries(List<Series> series) {
        // allSeries grows before the sort, so it keeps arrival order; only the newest batch is
        // shown until filter runs.
        allSeries.addAll(series);
        displayedSeries = series;
        sortSeries();
        notifyDataSetChanged();
    }


    public List<Series> getSeries() {
        // Returns the live list, so callers see later additions.
        return allSeries;
    }

    //Create a view holder for object, depending on selected layout, grid or linear layout is used
    @Override
    public SeriesViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        prefs = ProfilePreferences.getInstance(context);
        // Mode 0 uses the movie grid cell and mode 1 the movie linear row. The holder reads this
        // preference again for its own layoutMode.
        int layoutMode = prefs.getInt("SeriesLayoutMode");

        SeriesViewHolder mh = null;
        if (layoutMode == 0){
            View serieGridView = LayoutInflater.from(context).inflate(R.layout.movie_gridlayout, parent, false);
            mh = new SeriesViewHolder(serieGridView);
        } if (layoutMode == 1){
            View serieLinearView = LayoutInflater.from(context).inflate(R.layout.movie_linearlayout, parent, false);
            mh = new SeriesViewHolder(serieLinearView);
        }
        return mh;
    }

    // Holds the views of one series row
    class SeriesViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        NetworkImageView gridPoster;
        TextView gridName;
        TextView gridRating;
        int layoutMode;

        NetworkImageView linearPoster;
        TextView linearName;
        TextView linearDirector;
        RatingBar linearRating;


        SeriesViewHolder(View itemView) {
            super(itemView);

            // Both sets of fields are looked up in whichever layout was inflated. Ids missing from
            // that layout leave their fields null, and only the set for layoutMode is used.
            gridPoster = itemView.findViewById(R.id.movie_grid_logo);
            gridName = itemView.findViewById(R.id.movie_grid_name);
            gridRating = itemView.findViewById(R.id.movie_grid_rating);

            linearPoster = itemView.findViewById(R.id.movie_linear_logo);
            linearName = itemView.findViewById(R.id.movie_linear_name);
            linearDirector = itemView.findViewById(R.id.movie_linear_added);
            linearRating = itemView.findViewById(R.id.movie_linear_rating);

            prefs = ProfilePreferences.getInstance(context);
            layoutMode = prefs.getInt("SeriesLayoutMode");

            itemView.setOnClickListener(this);
        }

        //Opens SeriesInfoActivity for the clicked series
        @Override
        public void onClick(View v) {
            // The position is read at tap time, so the extras match the series the row shows now.
            Intent intent = new Intent(context, SeriesInfoActivity.class);
            intent.putExtra("id", displayedSeries.get(getAdapterPosition()).getSeries_id());
            intent.putExtra("name", displayedSeries.get(getAdapterPosition()).getName());
            context.startActivity(intent);
        }
    }

    private class SeriesRatingComparator implements Comparator<Series> {
        @Override
        public int compare(Series object1, Series object2) {
            // Ratings are parsed through AppUtils.parseFloatOrZero, and the higher one sorts
            // first. Equal ratings reach the middle branch, whose result is 0.
            float serieRating1 = AppUtils.parseFloatOrZero(object1.getRating());
            float serieRating2 = AppUtils.parseFloatOrZero(object2.getRating());
            if (serieRating1 > serieRating2) {
                return -1;
            } else if (serieRating1 == serieRating2) {
                return (int) serieRating1 - (int) serieRating2;
            } else {
                return 1;
            }
        }
    }

    private class SeriesNameComparator implements Comparator<Series> {
        @Override
        public int compare(Series object1, Series object2) {
            // Names are compared lowercased and trimmed, so " Lost" equals "lost"; a null name
            // throws NullPointerException.
            String serieName1 = object1.getName().toLowerCase().trim();
            String serieName2 = object2.getName().toLowerCase().trim();
            return serieName1.compareTo(serieName2);
        }
    }
}
