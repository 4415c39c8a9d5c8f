/*
 * Holds one episode's fields as strings, set once by the constructor. Duration and release date
 * are kept as received, with no parsing here.
 */
package com.valbelor.xtreamplay.Models;

/**
 * One episode of a season from get_series_info.
 */
public class Episode {
    private final String id;
    private final String title;
    private final String container_extension;
    private final String image;
    private final String duration;
    private final String releasedate;

    /**
     * Arguments come in field order, all as text, including the id.
     */
    public Episode(String id, String title, String container_extension, String image,
                   String duration, String releasedate) {
        this.id = id;
        this.title = title;
        this.container_extension = container_extension;
        this.image = image;
        this.duration = duration;
        this.releasedate = releasedate;
    }

    /**
     * The id is a String here, while streams and series use int ids.
     */
    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getContainer_extension() {
        return container_extension;
    }

    public String getImage() {
        return image;
    }

    public String getDuration() {
        return duration;
    }

    public String getReleasedate() {
        return releasedate;
    }
}
