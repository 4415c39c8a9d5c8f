package com.valbelor.xtreamplay.Utils;

import android.app.Activity;
import android.view.WindowManager;

public class ActivityHelper {

    /**
     * Keeps the screen on; with "ThiefMode" on, the window is also secure, so it shows in no
     * screenshot or recents preview.
     */
    public static void setup(Activity activity) {
        // Flags apply to this window only, so each screen has to call setup itself.
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Read once per call, so a change takes effect on screens set up afterwards.
        if (ProfilePreferences.getInstance(activity).getBoolean("ThiefMode")) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
    }
}
