/*
 * Holds one live stream's fields, set once by the constructor and read through getters. The
 * archive flag and duration are stored along with the rest.
 */
package com.valbelor.xtreamplay.Models;

/**
 * A live stream as listed by get_live_streams.
 */
public class Channel {
    private final String name;
    private final int stream_id;
    private final String stream_icon;
    private final String epg_channel_id;
    private final int tv_archive;
    private final int tv_archive_duration;

    /**
     * Arguments come in the same order as the fields.
     */
    public Channel(String name, int stream_id, String stream_icon, String epg_channel_id,
                   int tv_archive, int tv_archive_duration) {
        this.name = name;
        this.stream_id = stream_id;
        this.stream_icon = stream_icon;
        this.epg_channel_id = epg_channel_id;
        this.tv_archive = tv_archive;
        this.tv_archive_duration = tv_archive_duration;
    }

    public String getName() {
        return name;
    }

    public int getStream_id() {
        return stream_id;
    }

    public String getStream_icon() {
        return stream_icon;
    }

    /**
     * The guide id, which can be null or empty when a stream has no guide entry.
     */
    public String getEpg_channel_id() {
        return epg_channel_id;
    }
}
