/*
 * Hosts one video view that stays hidden until a stream URL is played and is hidden again by
 * stopAndHide. onCreateView inflates the layout, stores the view in a static field, loads the
 * profile settings and, when the arguments carry a "url", plays it through playUrl. Because the
 * view and the current URL are static, stopAndHide can be called without a fragment instance and
 * acts on whichever view was created last.
 */
package com.valbelor.xtreamplay.Fragments;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valbelor.xtreamplay.R;
import com.valbelor.xtreamplay.Utils.ProfilePreferences;

import tcking.github.com.giraffeplayer2.Option;
import tcking.github.com.giraffeplayer2.VideoInfo;
import tcking.github.com.giraffeplayer2.VideoView;

public class DisplayFloat extends Fragment {

    @SuppressLint("StaticFieldLeak")
    public static VideoView floatVideoView;
    public static String currentUrl;
    public ProfilePreferences settings;

    /**
     * Reads settings and floatVideoView, both assigned in onCreateView, so calling it before the
     * view exists throws a NullPointerException. The profile's UserAgent value is passed to the
     * player as a User-Agent request header option.
     */
    public void playUrl(String url) {
        String userAgent = settings.getString("UserAgent");
        floatVideoView.setVisibility(View.VISIBLE);
        floatVideoView.setVideoPath(url).getPlayer().start();
        floatVideoView.getPlayer().setDisplayModel(2);
        floatVideoView.getPlayer().aspectRatio(3);
        VideoInfo playerOptions = floatVideoView.getPlayer().getVideoInfo();
        playerOptions.addOption(Option.create(4, "subtitle", 1L));
        playerOptions.addOption(Option.create(4, "framedrop", 5L));
        playerOptions.addOption(Option.create(1, "multiple_requests", 1L));
        playerOptions.addOption(Option.create(1, "headers", "User-Agent:" + userAgent));
        playerOptions.addOption(Option.create(2, "skip_loop_filter", 48L));
    }

    public DisplayFloat() {
        // Required empty public constructor
    }

    public static void stopAndHide() {
        if (floatVideoView != null) {
            // Player calls are wrapped so a failure is only logged; if stop throws, setVisibility
            // is skipped and the view stays visible.
            try {
                floatVideoView.getPlayer().setDisplayModel(0);
                floatVideoView.getPlayer().stop();
                floatVideoView.setVisibility(View.GONE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_displayfloat, container, false);
        floatVideoView = rootView.findViewById(R.id.display_float);
        floatVideoView.setVisibility(View.GONE);
        // Must be assigned before playUrl runs below, because playUrl reads the UserAgent from it.
        settings = ProfilePreferences.getInstance(getActivity());
        Bundle args = getArguments();
        if (args!=null) {
            currentUrl = args.getString("url");
            if (currentUrl != null) {
                playUrl(currentUrl);
            }
        }
        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();

    }
}
