package com.valbelor.xtreamplay.Models;

/**
 * An XMLTV programme; start and stop are "yyyyMMddHHmmss Z" and channel is the guide id.
 */
public class Programme {
    private final String start;
    private final String stop;
    private final String channel;
    private final String title;
    private final String desc;

    public Programme(String start, String stop, String channel, String title, String desc) {
        this.start = start;
        this.stop = stop;
        this.channel = channel;
        this.title = title;
        this.desc = desc;
    }

    /**
     * This is raw XMLTV text. AppUtils.formatTimeFromCompact turns it into "HH:mm", or "" when it
     * does not parse.
     */
    public String getStart() {
        return start;
    }

    public String getStop() {
        return stop;
    }

    public String getChannel() {
        return channel;
    }

    public String getTitle() {
        return title;
    }
}
