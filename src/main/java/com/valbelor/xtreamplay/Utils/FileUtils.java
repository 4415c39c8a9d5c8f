package com.valbelor.xtreamplay.Utils;

import java.io.IOException;

public class FileUtils {

    /**
     * The whole text at url.
     */
    public String readString(String url) throws IOException {
        // An HTTP error status arrives as the IOException that fetch throws.
        return HttpFetcher.fetch(url);
    }
}
