/*
 * Measures download speed by fetching the address XtreamApiLoader.getXmltvUrl returns.
 * SpeedTestTask reads the whole response in the background, counting bytes and elapsed time;
 * onPostExecute then hides the spinner and shows either the error text or the speed, size and
 * time. Back and the up arrow both leave through onBackPressed, so each gets the slideBack
 * animation.
 */
package com.valbelor.xtreamplay.Activity;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.valbelor.xtreamplay.R;
import com.valbelor.xtreamplay.Utils.ActivityTransitions;

import xtream.remote.XtreamApiLoader;

import java.io.InputStream;
import java.net.URL;

/**
 * Times a download of the provider's guide (getXmltvUrl) and shows the speed it reached.
 */
public class SpeedTestActivity extends AppCompatActivity {
    private ProgressBar progressBar;
    private TextView resultText;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        ActivityTransitions.slideBack(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_speed_test);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(getString(R.string.title_speed_test));

        progressBar = (ProgressBar) findViewById(R.id.speedProgressBar);
        resultText = (TextView) findViewById(R.id.speedResultText);
        resultText.setText(R.string.speed_test_running);
        // A single address is passed, which doInBackground reads as urls[0].
        new SpeedTestTask().execute(new XtreamApiLoader().getXmltvUrl(this));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Returns {bytes read, elapsed milliseconds}, or null when the download fails.
     */
    @SuppressLint("StaticFieldLeak")
    private class SpeedTestTask extends AsyncTask<String, Integer, long[]> {

        @Override
        protected long[] doInBackground(String... urls) {
            // nanoTime is monotonic, and the span includes connecting as well as reading.
            long start = System.nanoTime();
            long bytes = 0;
            try (InputStream in = new URL(urls[0]).openStream()) {
                byte[] buffer = new byte[8192];
                // The bytes are only counted and the buffer is reused; read returns -1 at the end
                // of the stream.
                for (int read; (read = in.read(buffer)) != -1; ) {
                    bytes += read;
                }
            } catch (Exception e) {
                e.printStackTrace();
                // null tells onPostExecute to show the error text.
                return null;
            }
            // The millisecond count is at least 1 so the speed never divides by zero; 5,000,000
            // bytes in 4000 ms give 10 Mbit/s, 4882 KiB and 4000 ms.
            return new long[]{bytes, Math.max(1, (System.nanoTime() - start) / 1000000)};
        }

        @Override
        protected void onPostExecute(long[] result) {
            // Runs on the main thread, so the views can be touched here.
            progressBar.setVisibility(View.GONE);
            if (result == null) {
                resultText.setText(R.string.speed_test_error);
            } else {
                // bits per millisecond / 1000 = megabits per second
                resultText.setText(getString(R.string.speed_test_result,
                        result[0] * 8 / 1000.0 / result[1], result[0] / 1024, result[1]));
            }
        }
    }
}
