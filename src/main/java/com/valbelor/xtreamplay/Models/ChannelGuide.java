package com.valbelor.xtreamplay.Models;

/**
 * An XMLTV channel: its guide id and display name.
 */
public class ChannelGuide {
    private final String id;
    private final String name;

    /**
     * id is the value a Programme's channel holds for this channel.
     */
    public ChannelGuide(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
