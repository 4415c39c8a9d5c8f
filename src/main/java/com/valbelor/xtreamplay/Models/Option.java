package com.valbelor.xtreamplay.Models;

/**
 * One row of the options menu: its title and icon resource id.
 */
public class Option {
    private String name;
    private int image;

    /**
     * name is null and image is 0 until set.
     */
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getImage() {
        return image;
    }

    public void setImage(int image) {
        this.image = image;
    }
}
