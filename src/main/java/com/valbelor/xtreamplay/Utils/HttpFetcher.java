/*
 * Downloads a URL's body as text and reads any stream to its end: fetch opens the connection,
 * passes its stream to read, then disconnects, and read also serves callers that already hold a
 * stream.
 */
package com.valbelor.xtreamplay.Utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpFetcher {

    /**
     * GETs url and returns the body as UTF-8 text; an HTTP status of 400 or more throws.
     */
    public static String fetch(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try (InputStream in = connection.getInputStream()) {
            return read(in);
        } finally {
            // Runs whether reading succeeds or throws, after try-with-resources has closed the
            // stream.
            connection.disconnect();
        }
    }

    static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        // All bytes are collected before decoding, so a multi-byte UTF-8 character split across
        // two 8192-byte reads still decodes whole.
        return out.toString("UTF-8");
    }
}
