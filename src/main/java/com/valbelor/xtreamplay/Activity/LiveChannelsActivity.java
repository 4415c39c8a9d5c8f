/*
 * Lists the channels of one live category, switchable between list and grid and filterable by
 * search. On tablet layouts a tapped channel can preview in a mini video player. Each call to
 * loadChannels builds a new list, adapter and layout manager from the saved "LiveLayoutMode" and
 * current spanCount, and XtreamApiLoader fills the adapter. Layout toggles and phone rotations
 * call it again. Views are held in static fields so static helpers such as showChannelCount and
 * playMiniPreview can reach them from outside.
 */
package com.valbelor.xtreamplay.Activity;

import android.app.SearchManager;
import android.content.Context;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapters.ChannelAdapter;

import app.epg.EpgRepository;

import com.valbelor.xtreamplay.Fragments.DisplayFloat;
import com.valbelor.xtreamplay.Models.Channel;
import com.valbelor.xtreamplay.R;
import com.valbelor.xtreamplay.Utils.AppUtils;
import com.valbelor.xtreamplay.Utils.FullScreenVideoView;
import com.valbelor.xtreamplay.Utils.OrientationHelper;
import com.valbelor.xtreamplay.Utils.ProfilePreferences;

import java.util.ArrayList;
import java.util.List;

import xtream.remote.AnalyticsHelper;
import xtream.remote.XtreamApiLoader;

/**
 * Activity to display the list of channels.
 */
public class LiveChannelsActivity extends AppCompatActivity implements SearchView.OnQueryTextListener, OrientationHelper.OrientationListener {

	private RecyclerView recyclerView;
	public ChannelAdapter channelAdapter;
	/**
	 * Static fields are replaced by each new instance's onCreate; mini-player fields are only
	 * assigned on tablet layouts and otherwise keep whatever value they had.
	 */
	public static List<Channel> channelList;
	public static ProgressBar progressBar;
	public static ProgressBar miniProgressBar;
	public static TextView channelCountView;
	int categoryId;
	private int layoutMode;
	private ProfilePreferences settings;
	private OrientationHelper orientationHelper;
	public static FullScreenVideoView miniVideoView;
	public static FrameLayout miniPlayerFrame;

	private MenuItem linearMenuItem;
	private MenuItem gridMenuItem;

	/**
	 * Grid columns: 2 in portrait, 4 in landscape or on tablets; used only when layoutMode is 1.
	 */
	int spanCount = 2;

	/**
	 * Display the channel count.
	 * @param context Calling activity.
	 * @param quantity Number of channels.
	 */
	public static void showChannelCount(Context context, int quantity) {

		// For example a quantity of 25 gives "25 " followed by the title_channel string.
		String totalChannels = String.valueOf(quantity) + " " + context.getString(R.string.title_channel);
		channelCountView.setText(totalChannels);
		if (AppUtils.isTabletLayout(context)) {
			channelCountView.setTextSize(20F);
		}
	}

	/**
	 * Play the live channel in the mini video view player.
	 * @param context Calling activity.
	 * @param streamTitle Channel title.
	 * @param streamUrl Channel stream url.
	 */
	public static void playMiniPreview(final Context context, final String streamTitle, final String streamUrl) {

		// Does nothing unless the mini player was found, which only happens on tablet layouts.
		if(miniVideoView != null) {
			miniVideoView.setVisibility(View.VISIBLE);
			miniProgressBar.setVisibility(View.VISIBLE);
			Uri uri = Uri.parse(streamUrl);
			miniVideoView.setVideoURI(uri);
			miniVideoView.requestFocus();
			miniVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

				@Override
				public void onPrepared(MediaPlayer mp) {
					// The spinner follows buffering: it shows while the stream stalls and hides
					// when buffering ends or the first frame renders.
					mp.setOnInfoListener(new MediaPlayer.OnInfoListener() {

						@Override
						public boolean onInfo(MediaPlayer mp, int whatInfo, int extra) {
							switch (whatInfo) {
								case MediaPlayer.MEDIA_INFO_BUFFERING_START:
									miniProgressBar.setVisibility(View.VISIBLE);
									return true;
								case MediaPlayer.MEDIA_INFO_BUFFERING_END:
									miniProgressBar.setVisibility(View.GONE);
									return true;
								case MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
									miniProgressBar.setVisibility(View.GONE);
									return true;
								default:
									return false;
							}
						}
					});
				}
			});
			miniVideoView.start();
			miniPlayerFrame.setFocusable(true);
			// Clicking the preview frame opens the same stream full screen through
			// AppUtils.playStream.
			miniPlayerFrame.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					AppUtils.playStream(context, streamTitle, streamUrl);
				}
			});
		}
	}

	/**
	 * Hide the loading progress bar.
	 */
	public static void hideProgress() {
		progressBar.setVisibility(View.GONE);
	}

	/**
	 * Initialize the RecyclerView with the list of channels.
	 */
	private void loadChannels() {

		// Replaces the list and adapter on every call, so a reload drops any active search filter.
		progressBar.setVisibility(View.VISIBLE);
		channelList = new ArrayList<>();
		XtreamApiLoader dataHelper = new XtreamApiLoader();
		recyclerView = (RecyclerView) findViewById(R.id.live_channels);
		recyclerView.setHasFixedSize(false);

		// Only 0 (linear) and 1 (grid) set a layout manager; any other stored value leaves the
		// RecyclerView without one.
		layoutMode = settings.getInt("LiveLayoutMode");
		if (layoutMode == 0)
			recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
		if (layoutMode == 1)
			recyclerView.setLayoutManager(new GridLayoutManager(getApplicationContext(), spanCount));

		channelAdapter = new ChannelAdapter(recyclerView, this, channelList);
		dataHelper.loadLiveChannels(this.getApplicationContext(), categoryId, channelAdapter);
		recyclerView.setAdapter(channelAdapter);
	}

	/**
	 * Change the channels items layout between list and grid.
	 */
	private void toggleLayoutMode() {

		// Writes the opposite mode but leaves the layoutMode field alone. loadChannels reloads it
		// from settings, and updateLayoutMenu must run after it to see the new value.
		if (layoutMode == 0)
			settings.putInt("LiveLayoutMode", 1);

		if (layoutMode == 1)
			settings.putInt("LiveLayoutMode", 0);

		loadChannels();
		updateLayoutMenu();
	}

	/**
	 * Change the layout menu icon between list and grid.
	 */
	private void updateLayoutMenu() {

		if (layoutMode == 0) {
			linearMenuItem.setVisible(false);
			gridMenuItem.setVisible(true);
		}
		if (layoutMode == 1) {
			linearMenuItem.setVisible(true);
			gridMenuItem.setVisible(false);
		}
	}

	@Override
	public void onOrientationChanged(OrientationHelper.Orientation orientation) {

		// Rotation reloads channels only when system auto-rotate is on and the network is up;
		// landscape gives 4 columns and portrait 2, and the reload happens even in list mode.
		if (orientationHelper.isAutoRotateOn(this)) {
			if(AppUtils.isNetworkConnected(this)) {
				switch (orientation) {
					case LANDSCAPE:
					case REVERSED_LANDSCAPE:
						spanCount = 4;
						break;
					case PORTRAIT:
					case REVERSED_PORTRAIT:
						spanCount = 2;
						break;
					default:
						break;
				}
				loadChannels();
			} else {
				AppUtils.showToast(this, getString(R.string.network_error));
			}
		}
	}

	@Override
	public boolean onQueryTextSubmit(String query) {
		// Filtering happens only on submit; onQueryTextChange returns false, so typing alone does
		// not filter.
		if (channelAdapter != null) {
			channelAdapter.filter(query);
		}
		return true;
	}

	@Override
	public boolean onQueryTextChange(String newText) {
		return false;
	}

	@Override
	public void onBackPressed() {
		try {
			// The floating player's display model 1 is stepped to 2 first, and model 2 stops and
			// hides it. With no floating player, any exception falls back to the normal back
			// action.
			if (DisplayFloat.floatVideoView.getPlayer().getDisplayModel() == 1) {
				DisplayFloat.floatVideoView.getPlayer().setDisplayModel(2);
			} else if (DisplayFloat.floatVideoView.getPlayer().getDisplayModel() == 2) {
				DisplayFloat.stopAndHide();
			} else {
				super.onBackPressed();
			}
		} catch (Exception e) {
			e.printStackTrace();
			super.onBackPressed();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getIntent().getExtras();
		// Expects the "name" and "id" extras; a missing id reads as category 0.
		String categoryName = bundle.getString("name");
		categoryId = bundle.getInt("id");
		if(getSupportActionBar() != null) {
			getSupportActionBar().setTitle(categoryName);
		}
		setContentView(R.layout.activity_live_channels);
		// Asks the shared EpgRepository to load the guide, passing 0, before the channel list is
		// built.
		EpgRepository.repository.loadGuide(this, 0);

		settings = ProfilePreferences.getInstance(this);
		progressBar = (ProgressBar) findViewById(R.id.liveProgressBar);
		channelCountView = (TextView) findViewById(R.id.totalLiveTextView);

		orientationHelper = new OrientationHelper(this, SensorManager.SENSOR_DELAY_NORMAL, this);
		// Tablets always use 4 columns with the orientation sensor off, while phones switch
		// columns on rotation.
		if (AppUtils.isTabletLayout(this)) {
			miniProgressBar = (ProgressBar) findViewById(R.id.miniProgressBar);
			miniVideoView = (FullScreenVideoView) findViewById(R.id.miniVideoView);
			miniPlayerFrame = (FrameLayout) findViewById(R.id.miniPlayerFrame);
			miniVideoView.setFocusable(false);
			miniVideoView.setFocusableInTouchMode(false);
			miniVideoView.setSelected(false);
			miniVideoView.setClickable(false);
			spanCount = 4;
			orientationHelper.disable();
		} else {
			spanCount = 2;
			orientationHelper.enable();
		}

		if(AppUtils.isNetworkConnected(this)) {
			loadChannels();
		} else {
			AppUtils.showToast(this, getString(R.string.network_error));
		}
		AnalyticsHelper.loadBanner(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The sensor listener enabled in onCreate would outlive the screen.
		orientationHelper.disable();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		getMenuInflater().inflate(R.menu.menu_live, menu);
		linearMenuItem = menu.findItem(R.id.action_linear);
		gridMenuItem = menu.findItem(R.id.action_grid);

		// Shows only the item for the mode not in use; it repeats updateLayoutMenu because the
		// menu items only exist from this point on.
		if (layoutMode == 0) {
			linearMenuItem.setVisible(false);
			gridMenuItem.setVisible(true);
		}
		if (layoutMode == 1) {
			linearMenuItem.setVisible(true);
			gridMenuItem.setVisible(false);
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		int id = item.getItemId();
		if (id == R.id.action_linear) {
			toggleLayoutMode();
		}
		if (id == R.id.action_grid) {
			toggleLayoutMode();
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onPause() {
		super.onPause();

		try {
			// Pauses the preview when the screen leaves the foreground, and onResume restarts it.
			if(miniVideoView != null) {
				miniVideoView.pause();
			}
		} catch(Exception ex) {
			ex.printStackTrace();
			AppUtils.showToast(this, ex.getMessage());
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {

		// Wires the search field each time the menu is prepared; this activity receives the
		// submitted queries.
		SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
		MenuItem menuItem = menu.findItem(R.id.action_live_search);
		SearchView searchView = (SearchView) menuItem.getActionView();
		searchView.setOnQueryTextListener(this);
		searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public void onResume() {
		super.onResume();

		try {
			if(miniVideoView != null) {
				miniVideoView.start();
			}
		} catch(Exception ex) {
			ex.printStackTrace();
			AppUtils.showToast(this, ex.getMessage());
		}
	}
}
