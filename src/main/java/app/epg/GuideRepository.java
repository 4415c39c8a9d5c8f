/*
 * Contract for loading a channel guide and looking up programmes by channel. Its three list fields
 * are implicitly static and final, so every implementation shares the same mutable lists for the
 * whole process.
 */
package app.epg;

import android.content.Context;

import com.valbelor.xtreamplay.Models.ChannelGuide;
import com.valbelor.xtreamplay.Models.GuideProv;
import com.valbelor.xtreamplay.Models.Programme;

import java.util.ArrayList;
import java.util.List;

public interface GuideRepository {

    List<GuideProv> providers = new ArrayList<>();
    List<ChannelGuide> channelGuides = new ArrayList<>();
    List<Programme> programmes = new ArrayList<>();

    void setUrl(String url);

    void loadGuide(Context activity, int providerID);

    int indexOfChannel(String channelName);

    List<Programme> getProgrammes(String channelId);

    void clearProgrammes(String channelID);

    int findProgrammeIndex(String channelName);
}
