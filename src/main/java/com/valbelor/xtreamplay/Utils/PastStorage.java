package com.valbelor.xtreamplay.Utils;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Keeps the past logins' JSON in "past.json" under the app's files directory.
 */
public class PastStorage {
    private final File file;

    public PastStorage(Context context) {
        file = new File(context.getFilesDir(), "past.json");
    }

    /**
     * The stored JSON, or null when nothing was stored yet.
     */
    public String loadJson() {
        if (!file.exists()) {
            return null;
        }
        try (InputStream in = new FileInputStream(file)) {
            return HttpFetcher.read(in);
        } catch (IOException e) {
            // A read failure also gives null, so callers cannot tell it from a missing file.
            e.printStackTrace();
            return null;
        }
    }

    public void saveJson(String json) {
        // Replaces the whole file. A null json throws NullPointerException, which is not caught;
        // write failures are only printed.
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
