/*
 * Shows episodes with title, an optional thumbnail, duration and release date. A tap hands the
 * row's Episode to the EpisodeClickListener given at construction. The list is held by reference,
 * replaced through setEpisodes, and a null list shows no rows.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.toolbox.NetworkImageView;
import com.valbelor.xtreamplay.Models.Episode;
import com.valbelor.xtreamplay.R;
import com.valbelor.xtreamplay.Utils.AppUtils;

import app.callback.EpisodeClickListener;
import xtream.remote.VolleySingleton;

import java.util.List;

/**
 * RecyclerView adapter for episodes.
 */
public class EpisodeAdapter extends RecyclerView.Adapter<EpisodeAdapter.EpisodeViewHolder> {

    private List<Episode> episodes;
    private Context context;
    /**
     * Receives each tapped episode. It is used from every row's click handler, so it must not be
     * null once rows exist.
     */
    private EpisodeClickListener episodeListener;

    public EpisodeAdapter(Context context, List<Episode> episodes, EpisodeClickListener episodeListener) {
        this.context = context;
        this.episodes = episodes;
        this.episodeListener = episodeListener;
    }

    @Override
    public int getItemCount() {
        if (episodes == null){
            return 0;
        }else {
            return episodes.size();
        }
    }

    @Override
    public void onBindViewHolder(EpisodeViewHolder holder, int position) {
        holder.titleView.setText(episodes.get(position).getTitle());
        // An empty image string hides the thumbnail with INVISIBLE, which keeps its space so rows
        // keep one height.
        if (episodes.get(position).getImage().length()>0) {
            holder.imageView.setVisibility(View.VISIBLE);
            holder.imageView.setImageUrl(episodes.get(position).getImage(), VolleySingleton.getInstance(context).getImageLoader());
        }else {
            holder.imageView.setVisibility(View.INVISIBLE);
        }
        // AppUtils.valueOrDefault supplies the fallback text, so an episode without a usable
        // duration shows "00:00:00" and one without a release date shows "01/01/2023".
        holder.durationView.setText(AppUtils.valueOrDefault(episodes.get(position).getDuration(),"00:00:00"));
        holder.releaseDateView.setText(AppUtils.valueOrDefault(episodes.get(position).getReleasedate(),"01/01/2023"));
    }

    /**
     * Replaces the list and redraws every row.
     */
    public void setEpisodes(List<Episode> episodes) {
        this.episodes = episodes;
        notifyDataSetChanged();
    }

    @Override
    public EpisodeViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View v = LayoutInflater.from(context).inflate(R.layout.episode_layout,viewGroup,false);
        return new EpisodeViewHolder(v);
    }

    class EpisodeViewHolder extends RecyclerView.ViewHolder{

        TextView titleView;
        NetworkImageView imageView;
        TextView durationView;
        TextView releaseDateView;

        EpisodeViewHolder(View v) {
            super(v);
            titleView = v.findViewById(R.id.episode_title);
            imageView = v.findViewById(R.id.episode_image);
            durationView = v.findViewById(R.id.episode_duration);
            releaseDateView = v.findViewById(R.id.episode_releasedate);

            // The listener is set once per holder rather than on each bind, so it looks up the
            // episode when tapped.
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition() is the holder's current position, read at click time so it follows the
                    // row's present place in the list.
                    episodeListener.onEpisodeClick(episodes.get(getAdapterPosition()));
                }
            });
        }
    }
}
