package com.valbelor.xtreamplay.Models;

/**
 * A live, movie or series category; id 0 is "all" and -1 the favourites.
 */
public class Category {
    private final int category_id;
    private final String category_name;
    private final int parent_id;

    /**
     * Values are kept as given, with no check.
     */
    public Category(int category_id, String category_name, int parent_id) {
        this.category_id = category_id;
        this.category_name = category_name;
        this.parent_id = parent_id;
    }

    public int getCategory_id() {
        return category_id;
    }

    public String getCategory_name() {
        return category_name;
    }
}
