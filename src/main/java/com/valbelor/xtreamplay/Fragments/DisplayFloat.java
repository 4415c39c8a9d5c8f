package com.valbelor.xtreamplay.Fragments;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valbelor.xtreamplay.R;
import com.valbelor.xtreamplay.Utils.ProfilePreferences;

import tcking.github.com.giraffeplayer2.VideoView;
import tcking.github.com.giraffeplayer2.h;
import tcking.github.com.giraffeplayer2.p;

public class DisplayFloat extends Fragment {

    /**
     * Static so stopAndHide can reach the view without an instance; it points to the view from the
     * latest onCreateView.
     */
    @SuppressLint("StaticFieldLeak")
    public static VideoView floatVideoView;
    public static String currentUrl;
    public ProfilePreferences settings;

    /**
     * Call only after onCreateView, which assigns both settings and floatVideoView.
     */
    public void playUrl(String url) {
        String defaultAgent = settings.getString("UserAgent");
        floatVideoView.setVisibility(View.VISIBLE);
        floatVideoView.a(url).getPlayer().start();
        floatVideoView.getPlayer().f(2);
        floatVideoView.getPlayer().a(3);
        p playerOptions = floatVideoView.getPlayer().f();
        playerOptions.a(h.a(4, "subtitle", 1L));
        playerOptions.a(h.a(4, "framedrop", 5L));
        playerOptions.a(h.a(1, "multiple_requests", 1L));
        playerOptions.a(h.a(1, "headers", "User-Agent:" + defaultAgent));
        playerOptions.a(h.a(2, "skip_loop_filter", (long) 48));
    }

    public DisplayFloat() {
        // Required empty public constructor
    }

    public static void stopAndHide() {
        // Null until some instance has created its view, and then this does nothing.
        if (floatVideoView != null) {
            try {
                floatVideoView.getPlayer().f(0);
                floatVideoView.getPlayer().l();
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
        // Must be set before playUrl below, which reads the user agent from it.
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
