/*
 * Holds one VOD stream's fields, set once by the constructor and read through getters. Rating and
 * added stay strings, so callers parse them.
 */
package com.valbelor.xtreamplay.Models;

/**
 * A VOD stream as listed by get_vod_streams; added is a Unix time in seconds.
 */
public class Movie {
    private final String name;
    private final int stream_id;
    private final String stream_icon;
    private final String container_extension;
    /**
     * Text; AppUtils.parseFloatOrZero turns a non-numeric rating into 0.
     */
    private final String rating;
    /**
     * With a UTC device zone, AppUtils.formatUnixDate gives "02/01/1970" for "86400", and a
     * non-number falls back to its default.
     */
    private final String added;

    public Movie(String name, int stream_id, String stream_icon, String container_extension,
                 String rating, String added) {
        this.name = name;
        this.stream_id = stream_id;
        this.stream_icon = stream_icon;
        this.container_extension = container_extension;
        this.rating = rating;
        this.added = added;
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

    public String getContainer_extension() {
        return container_extension;
    }

    public String getRating() {
        return rating;
    }

    public String getAdded() {
        return added;
    }
}
