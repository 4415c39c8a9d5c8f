/*
 * Single-method callback that is handed the Episode a click event refers to.
 */
package app.callback;

import com.valbelor.xtreamplay.Models.Episode;

public interface EpisodeClickListener {
    void onEpisodeClick(Episode episode);

}
