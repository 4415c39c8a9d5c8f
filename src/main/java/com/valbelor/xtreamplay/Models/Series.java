/*
 * Holds one series' list entry, set once by the constructor and read through getters.
 */
package com.valbelor.xtreamplay.Models;

/**
 * A series as listed by get_series.
 */
public class Series {
    private final String name;
    private final int series_id;
    private final String cover;
    private final String director;
    /**
     * Text like the other models' ratings, so callers parse it.
     */
    private final String rating;

    /**
     * Arguments come in field order; cover, director and rating may come through as null.
     */
    public Series(String name, int series_id, String cover, String director, String rating) {
        this.name = name;
        this.series_id = series_id;
        this.cover = cover;
        this.director = director;
        this.rating = rating;
    }

    public String getName() {
        return name;
    }

    public int getSeries_id() {
        return series_id;
    }

    public String getCover() {
        return cover;
    }

    public String getDirector() {
        return director;
    }

    public String getRating() {
        return rating;
    }
}
