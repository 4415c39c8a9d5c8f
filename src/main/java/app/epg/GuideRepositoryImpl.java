package app.epg;

import android.content.Context;
import android.util.Xml;

import com.valbelor.xtreamplay.Models.ChannelGuide;
import com.valbelor.xtreamplay.Models.GuideProv;
import com.valbelor.xtreamplay.Models.Programme;

import org.xmlpull.v1.XmlPullParser;

import java.io.FileInputStream;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Reads the XMLTV guide that EpgUpdateTask saved and answers lookups by channel name or id.
 */
public class GuideRepositoryImpl implements GuideRepository {

    /**
     * Registers the provider's guide under the same name and file that EpgUpdateTask uses.
     */
    @Override
    public void setUrl(String url) {
        providers.clear();
        providers.add(new GuideProv("EPGList", url, "epg.xml"));
    }

    /**
     * Parses AppConfig.directory + "/" + the provider's file. AppConfig.enabled tells whether any
     * programme was read; a missing or broken file leaves the guide empty.
     */
    @Override
    public synchronized void loadGuide(Context activity, int providerID) {
        // Both lists are emptied before reading, so a reload never mixes in entries from an
        // earlier file. A parse error partway keeps only what was read before it.
        channelGuides.clear();
        programmes.clear();
        try (InputStream in = new FileInputStream(AppConfig.directory + "/" + providers.get(providerID).getFile())) {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, null);
            // channelId is shared: a display-name takes the id of the latest channel tag, and a
            // programme tag overwrites it with its own channel.
            String channelId = null, start = null, stop = null, title = "", desc = "";
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    switch (parser.getName()) {
                        case "channel":
                            channelId = parser.getAttributeValue(null, "id");
                            break;
                        case "display-name":
                            // nextText reads up to the matching end tag, so the parser never meets
                            // this element's text as a separate event.
                            channelGuides.add(new ChannelGuide(channelId, parser.nextText()));
                            break;
                        case "programme":
                            start = parser.getAttributeValue(null, "start");
                            stop = parser.getAttributeValue(null, "stop");
                            channelId = parser.getAttributeValue(null, "channel");
                            // Reset for each programme, so one without a title or desc gets ""
                            // rather than the previous programme's text.
                            title = "";
                            desc = "";
                            break;
                        case "title":
                            title = parser.nextText();
                            break;
                        case "desc":
                            desc = parser.nextText();
                            break;
                    }
                } else if (event == XmlPullParser.END_TAG && "programme".equals(parser.getName())) {
                    // The programme is stored at its end tag, once its title and desc have been
                    // read.
                    programmes.add(new Programme(start, stop, channelId, title, desc));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // This runs even after an exception, so enabled follows whatever was read.
        AppConfig.enabled = !programmes.isEmpty();
    }

    /**
     * Index in channelGuides of the channel with this display name, or -1.
     */
    @Override
    public int indexOfChannel(String channelName) {
        for (int i = 0; i < channelGuides.size(); i++) {
            // Matching ignores case and the first match wins. A null name matches nothing and
            // gives -1.
            if (channelGuides.get(i).getName().equalsIgnoreCase(channelName)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The programmes of the channel named channelId (a display name, or else a guide id), in file
     * order.
     */
    @Override
    public synchronized List<Programme> getProgrammes(String channelId) {
        int index = indexOfChannel(channelId);
        // A name that matches no display name is used as the guide id itself.
        String id = index >= 0 ? channelGuides.get(index).getId() : channelId;
        List<Programme> result = new ArrayList<>();
        for (Programme programme : programmes) {
            // The id comparison is exact and case-sensitive, unlike the name lookup.
            if (programme.getChannel().equals(id)) {
                result.add(programme);
            }
        }
        return result;
    }

    /**
     * Drops the named channel's programmes (name or id, as in getProgrammes) until the next
     * loadGuide.
     */
    @Override
    public synchronized void clearProgrammes(String channelID) {
        List<Programme> channelProgrammes = getProgrammes(channelID);
        programmes.removeAll(channelProgrammes);
    }

    /**
     * 1-based position in getProgrammes(channelName) of the programme on air now, 0 when none.
     */
    @Override
    public int findProgrammeIndex(String channelName) {
        // Guide times are 14 digits followed by a space and a zone offset such as +0100. Start is
        // inclusive and stop exclusive, so at a handover instant the next programme counts as on
        // air.
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss Z", Locale.US);
        long now = System.currentTimeMillis();
        List<Programme> channelProgrammes = getProgrammes(channelName);
        for (int i = 0; i < channelProgrammes.size(); i++) {
            try {
                if (format.parse(channelProgrammes.get(i).getStart()).getTime() <= now
                        && now < format.parse(channelProgrammes.get(i).getStop()).getTime()) {
                    return i + 1;
                }
            } catch (ParseException e) {
                // not a guide time: skip the programme
            }
        }
        return 0;
    }
}
