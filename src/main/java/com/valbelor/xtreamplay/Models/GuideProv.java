package com.valbelor.xtreamplay.Models;

/**
 * A guide provider: its name, the XMLTV address and the file it is saved to.
 */
public class GuideProv {
    private final String name;
    private final String url;
    private final String file;

    /**
     * Values are kept as given. url and file are not checked or resolved here.
     */
    public GuideProv(String name, String url, String file) {
        this.name = name;
        this.url = url;
        this.file = file;
    }

    public String getUrl() {
        return url;
    }

    public String getFile() {
        return file;
    }
}
