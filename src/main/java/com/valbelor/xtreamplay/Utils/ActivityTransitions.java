package com.valbelor.xtreamplay.Utils;

import android.app.Activity;
import android.content.Intent;

import com.valbelor.xtreamplay.R;

/**
 * Screen changes with a horizontal slide.
 */
public class ActivityTransitions {

    public static void startWithSlide(Activity activity, Intent intent) {
        activity.startActivity(intent);
        // Must follow startActivity, because it applies to the transition just started.
        activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /**
     * Called when leaving a screen, so the previous one slides back in from the left.
     */
    public static void slideBack(Activity activity) {
        // Same rule: call it right after finish or super.onBackPressed.
        activity.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
    }
}
