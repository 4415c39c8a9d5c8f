/*
 * A mutable record of one earlier login, with a default constructor and a setter for each field so
 * Gson can build it from stored JSON.
 */
package com.valbelor.xtreamplay.Models;

/**
 * A previous login, stored as JSON with Gson.
 */
public class Past {
    private String host;
    private String username;
    private String password;
    /**
     * Kept as text, with no parsing or checks here.
     */
    private String date;

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
