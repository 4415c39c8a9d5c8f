package com.valbelor.xtreamplay.Utils;

import android.app.Activity;
import android.app.ProgressDialog;

/**
 * Horizontal progress dialogs that may be driven from a worker thread: every change is posted to
 * the UI thread, and a null dialog is ignored.
 */
public class ProgressDialogs {

    /**
     * Must be called on the UI thread.
     */
    public static ProgressDialog show(Activity activity, String title, int max) {
        ProgressDialog dialog = new ProgressDialog(activity);
        dialog.setTitle(title);
        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        dialog.setMax(max);
        // Back and outside touches cannot close it; only dismiss does.
        dialog.setCancelable(false);
        // On the UI thread this runs at once, so the dialog is showing when show returns.
        activity.runOnUiThread(dialog::show);
        return dialog;
    }

    public static void dismiss(Activity activity, final ProgressDialog dialog) {
        if (dialog == null) return;
        activity.runOnUiThread(() -> {
            // Checked inside the post, since the dialog may already be closed when it runs.
            if (dialog.isShowing()) dialog.dismiss();
        });
    }

    public static void setProgress(Activity activity, final ProgressDialog dialog, final int progress) {
        if (dialog == null) return;
        activity.runOnUiThread(() -> dialog.setProgress(progress));
    }

    public static void setProgressFormat(Activity activity, final ProgressDialog dialog, final String format) {
        if (dialog == null) return;
        // A String.format pattern over current and max, like the default "%1d/%2d".
        activity.runOnUiThread(() -> dialog.setProgressNumberFormat(format));
    }
}
