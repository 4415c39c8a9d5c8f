/*
 * Background job that saves the XMLTV guide to a local file while showing a progress dialog. run
 * calls downloadGuide. That method adds one provider built from the loader's XMLTV URL and fetches
 * that URL once as text to learn its byte size. It then shows the dialog on the UI thread and
 * streams the same URL again into AppConfig.directory through downloadFile. The dialog, the total
 * size and the byte counter are fields shared between the worker thread and UI-thread runnables,
 * and each run ends with a dismiss posted to the UI thread.
 */
package app.epg;

import android.app.Activity;
import android.app.ProgressDialog;

import com.valbelor.xtreamplay.Models.GuideProv;
import com.valbelor.xtreamplay.R;
import com.valbelor.xtreamplay.Utils.FileUtils;
import com.valbelor.xtreamplay.Utils.ProgressDialogs;

import java.io.BufferedInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

import xtream.remote.XtreamApiLoader;

public class EpgUpdateTask implements Runnable {
    /**
     * Filled only in downloadGuide; on a new task it holds just the one entry added there.
     */
    List<GuideProv> providers;
    private Activity activity;
    private int providerIndex;
    private ProgressDialog progressDialog;
    private int totalSize = 0;
    /**
     * Running byte count across downloadFile calls; it is never reset, unlike the per-call size.
     */
    private long downloadedBytes = 0;


    public EpgUpdateTask(Activity activity, int providerIndex) {
        this.activity = activity;
        this.providers = new ArrayList<>();
        this.providerIndex = providerIndex;
    }

    /**
     * Divides by powers of 1024 and keeps at most two decimals, e.g. 1536 gives 1536 / 1024.0 =
     * 1.5, shown as "1.5 KB" in an English locale.
     */
    private String formatSize(long bytes) {
        String hrSize;
        NumberFormat df = new DecimalFormat();
        df.setMaximumFractionDigits(2);
        try {
            if (bytes < 1024.0) hrSize = df.format(bytes) + " Byte";
            else if (bytes < 1048576.0) hrSize = df.format(bytes / 1024.0) + " KB";
            else if (bytes < 1073741824.0) hrSize = df.format(bytes / 1048576.0) + " MB";
            else if (bytes < 1099511627776.0) hrSize = df.format(bytes / 1073741824.0) + " GB";
            else hrSize = df.format(bytes / 1099511627776.0) + " TB";
        } catch (Exception e) {
            hrSize = bytes + " Byte";
        }
        return hrSize;
    }

    private void downloadGuide() {

        XtreamApiLoader xtreamApiLoader = new XtreamApiLoader();
        String url = xtreamApiLoader.getXmltvUrl(activity);
        providers.add(new GuideProv("EPGList", url, "epg.xml"));

        String url_path;
        // providerIndex must be 0 on a fresh task, since the list holds only the entry added
        // above; any other value throws IndexOutOfBoundsException, which neither catch handles,
        // though the finally block still runs.
        GuideProv provider = providers.get(providerIndex);
        url_path = provider.getUrl();
        try {
            FileUtils fileUtils = new FileUtils();
            // The progress total is the UTF-8 byte length of the fully fetched text, read before
            // the file download starts, as the progress counts bytes.
            totalSize = fileUtils.readString(url_path).getBytes("UTF-8").length;

            // The dialog is built on the UI thread, and the download below starts without waiting
            // for this runnable to finish.
            activity.runOnUiThread(new Runnable() {
                public void run() {

                    progressDialog = ProgressDialogs.show(
                            activity,
                            activity.getString(R.string.epg_download_title),
                            totalSize
                    );

                    if (totalSize > 1024) progressDialog.setMax(totalSize);
                    else {
                        // Small guides need no progress dialog
                        ProgressDialogs.dismiss(activity, progressDialog);
                    }
                }
            });
            // If AppConfig.directory is still null, string concatenation makes the path
            // "null/epg.xml".
            downloadFile(activity, AppConfig.directory + "/" + provider.getFile(), url_path);
        } catch (MalformedURLException e) {
            e.printStackTrace();
            ProgressDialogs.dismiss(activity, progressDialog);
        } catch (IOException e) {
            e.printStackTrace();
            ProgressDialogs.dismiss(activity, progressDialog);
        } finally {
            // Posted after the dialog's show, so it closes even when the download ends first.
            activity.runOnUiThread(() -> ProgressDialogs.dismiss(activity, progressDialog));
        }
    }

    private void downloadFile(Activity activity, String dest, String url_address) {
        int size = 0;
        try (BufferedInputStream in = new BufferedInputStream(new URL(url_address).openStream());
             FileOutputStream fileOutputStream = new FileOutputStream(dest)) {
            // Copies in chunks of up to 1024 bytes; try-with-resources closes both streams on
            // success or failure.
            byte dataBuffer[] = new byte[1024];
            int bytesRead;
            while ((bytesRead = in.read(dataBuffer, 0, 1024)) != -1) {
                fileOutputStream.write(dataBuffer, 0, bytesRead);
                size += bytesRead;
                downloadedBytes += bytesRead;
                // The long counter is passed as an int; past Integer.MAX_VALUE parseInt throws,
                // and the catch below stops the copy and dismisses the dialog.
                ProgressDialogs.setProgress(activity, progressDialog, Integer.parseInt(String.valueOf(downloadedBytes)));
                ProgressDialogs.setProgressFormat(activity, progressDialog, formatSize(size) + "/" + formatSize(totalSize));
            }
        } catch (Exception e) {
            // A failure mid-copy leaves the bytes written so far in the destination file.
            e.printStackTrace();
            ProgressDialogs.dismiss(activity, progressDialog);
        }
    }

    @Override
    public void run() {
        downloadGuide();
    }
}
