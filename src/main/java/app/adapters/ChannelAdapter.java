/*
 * Lists live channels with logo, number, name and the programme now airing, and routes taps to a
 * player, a floating player, a tablet preview or the EPG screen. allChannels gathers every batch
 * passed to addChannels and is what filter searches, while visibleChannels is what gets drawn.
 * Each bind starts a ChannelEpgLoader thread that reads the programme list and index from
 * EpgRepository.repository. That thread posts a ProgrammeUiUpdater back to the UI thread to fill
 * the row's title, times and progress bar. Stream URLs are built from the host, username, password
 * and format in ProfilePreferences plus the channel's stream id.
 */
package app.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.toolbox.NetworkImageView;
import com.valbelor.xtreamplay.Activity.EPGTableActivity;
import com.valbelor.xtreamplay.Activity.LiveChannelsActivity;
import com.valbelor.xtreamplay.Fragments.DisplayFloat;
import com.valbelor.xtreamplay.Fragments.EPGTable;
import com.valbelor.xtreamplay.Models.Channel;
import com.valbelor.xtreamplay.Models.Programme;
import com.valbelor.xtreamplay.R;
import com.valbelor.xtreamplay.Utils.AppUtils;
import com.valbelor.xtreamplay.Utils.ProfilePreferences;
import com.valbelor.xtreamplay.Utils.TimeZoneLabels;

import app.epg.AppConfig;
import app.epg.EpgRepository;
import xtream.remote.VolleySingleton;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class ChannelAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Static, so it is shared by every instance and reassigned by each method that reads
     * preferences.
     */
    public static ProfilePreferences prefs;
    /**
     * Only grows: each addChannels call appends, and nothing here removes entries.
     */
    private List<Channel> allChannels = new ArrayList<>();
    Context context;
    /**
     * The rows drawn. It is the constructor's list, the last batch added, or a new filtered list.
     */
    List<Channel> visibleChannels;
    /**
     * The position bound just before this one. It picks the entry animation's direction.
     */
    private int lastPosition = -1;


    public ChannelAdapter(RecyclerView recyclerView, Context context, List<Channel> channels) {
        this.visibleChannels = channels;
        this.context = context;

        // GridLayoutManager extends LinearLayoutManager, so this cast holds in both the linear and
        // the grid layout modes.
        final LinearLayoutManager layoutManager = (LinearLayoutManager)recyclerView.getLayoutManager();

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
                int totalItemCount = layoutManager.getItemCount();
            }
        });
    }

    @Override
    public int getItemCount() {
        if (visibleChannels == null){
            return 0;
        }else {
            return visibleChannels.size();
        }
    }

    /**
     * Matching is a case-insensitive substring test over allChannels. For example, "one" matches
     * "BBC One", and empty text keeps every channel in allChannels.
     */
    public void filter(String text) {
     visibleChannels = new ArrayList<>();
        for( Channel channel : allChannels) {
            if(channel.getName().toLowerCase().contains(text.toLowerCase())) {
                visibleChannels.add(channel);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * visibleChannels becomes the passed list itself, so the rows show just this batch while
     * filter still searches everything added so far.
     */
    public void addChannels(List<Channel> channels) {
        allChannels.addAll(channels);
        visibleChannels = channels;
        notifyDataSetChanged();
    }

    /**
     * Returns the accumulating list itself, so edits by the caller change what filter searches.
     */
    public List<Channel> getChannels() {
        return allChannels;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        prefs = ProfilePreferences.getInstance(context);
        // Mode 0 inflates the linear row and 1 the grid row. Both layouts must carry the view ids
        // ChannelViewHolder looks up.
        final int layoutMode = prefs.getInt("LiveLayoutMode");

        if (layoutMode == 0) { // for linear layout
            View v = LayoutInflater.from(context).inflate(R.layout.channel_linearlayout, viewGroup, false);
            return new ChannelViewHolder(v);
        } else if (layoutMode == 1) { // for grid layout
            View v = LayoutInflater.from(context).inflate(R.layout.channel_gridlayout, viewGroup, false);
            return new ChannelViewHolder(v);
        } else {
            return null;
        }
    }

    @SuppressLint({"SimpleDateFormat", "SetTextI18n"})
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof ChannelViewHolder) {
            // An empty icon string hides the logo with INVISIBLE, which keeps its space so names
            // stay aligned across rows.
            if (visibleChannels.get(position).getStream_icon().length() > 0) {
                ((ChannelViewHolder) holder).logoView.setVisibility(View.VISIBLE);
                ((ChannelViewHolder) holder).logoView.setImageUrl(visibleChannels.get(position).getStream_icon(), VolleySingleton.getInstance(context).getImageLoader());
            } else {
                ((ChannelViewHolder) holder).logoView.setVisibility(View.INVISIBLE);
            }

            ((ChannelViewHolder) holder).nameView.setText(visibleChannels.get(position).getName());
            ((ChannelViewHolder) holder).numberView.setText(String.valueOf(position + 1) + ". " + context.getString(R.string.title_channel));

            ((ChannelViewHolder) holder).epgIconView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is captured at bind time. Each bind sets a fresh listener, so a
                    // recycled row opens its current channel.
                    openEpgActivity(visibleChannels.get(position));
                }
            });

            // EPG lookup runs off the UI thread, one thread per bind. The result is posted back
            // through runOnUiThread, which needs the context to be an Activity. The holder keeps
            // its latest loader, so a result for an earlier bind is dropped.
            new Thread(((ChannelViewHolder) holder).epgLoader = new ChannelEpgLoader(this, position, (ChannelViewHolder ) holder)).start();

            // Binding a higher position than the last bind slides the row up from the bottom,
            // otherwise it slides in from the left. With lastPosition 5, binding 6 uses
            // up_from_bottom and binding 3 uses slide_in_left.
            Animation animation = AnimationUtils.loadAnimation(context, (position > lastPosition) ? R.anim.up_from_bottom : android.R.anim.slide_in_left);
            holder.itemView.startAnimation(animation);
            lastPosition = position;
        }
    }

    /**
     * type 0 formats the programme's start and any other value its stop.
     */
    @SuppressLint("SimpleDateFormat")
    private String formatProgrammeTime(Programme programme, int type) {
        prefs = ProfilePreferences.getInstance(context);
        String timeZone = prefs.getString("EPGTimeZone");
        boolean autoTimeZone = prefs.getBoolean("EPGAutoTimeZone");
        // Only the text before the first space of the stored EPGTimeZone is used as the offset.
        String[] gmt = timeZone.split(" ");

        // With auto time zone on, the device's default zone offset replaces the stored one.
        if (autoTimeZone) {
            gmt[0] = TimeZoneLabels.formatGmtOffset(TimeZone.getDefault());
        }

        String inputTime;
        if (type == 0) {
            inputTime = programme.getStart();
        } else {
            inputTime = programme.getStop();
        }
        return AppUtils.formatTimeFromCompact(inputTime, gmt[0]);
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        // Turns Volley caching back on once the RecyclerView no longer uses this adapter.
        VolleySingleton.getInstance(context).getCacheState().setCacheEnabled(true);
    }

    class ChannelViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        NetworkImageView logoView;
        ImageView epgIconView;
        TextView nameView;
        TextView numberView;
        TextView durationView;
        TextView epgStartView;
        TextView epgEndView;
        ProgressBar progressBar;
        /**
         * The loader started by the latest bind. ProgrammeUiUpdater compares against it, so
         * results from earlier binds of a recycled row are ignored.
         */
        ChannelEpgLoader epgLoader;

        public ChannelViewHolder(View v) {
            super(v);
            logoView = v.findViewById(R.id.channel_logo);
            epgIconView = v.findViewById(R.id.epg_icon);
            nameView = v.findViewById(R.id.channel_name);
            numberView = v.findViewById(R.id.channel_number);
            durationView = v.findViewById(R.id.episode_duration);
            epgStartView =  v.findViewById(R.id.epg_start);
            epgEndView =  v.findViewById(R.id.epg_end);
            progressBar = v.findViewById(R.id.progressEPG);

            v.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The network is checked before any playback path starts. Without a connection only a
            // toast appears.
            if (AppUtils.isNetworkConnected(context)) {
                openChannel();
            } else {
                AppUtils.showToast(context, context.getString(R.string.network_error));
            }
        }

        private void openChannel(){
            // On tablet layouts a tap shows the EPG fragment with a mini preview, and otherwise it
            // goes through playChannel.
            if (AppUtils.isTabletLayout(context)){
                showEpgFragment(context,visibleChannels.get(getAdapterPosition()));
            }else {
                playChannel(visibleChannels.get(getAdapterPosition()));
            }
        }
    }

    /**
     * A positive programme index means guide data exists, so a dialog offers item 0 to play and
     * item 1 to open the EPG. Without guide data the channel plays at once. Any exception is
     * printed and playback does not start.
     */
    private void playChannel(final Channel channel) {
        final ProfilePreferences prefs = ProfilePreferences.getInstance(context);
        final boolean playerMode = prefs.getBoolean("PlayerMode");
        final int mode = prefs.getInt("InternalPlayerSetMode");

        try {
            int i = EpgRepository.repository.findProgrammeIndex(channel.getName());
            if (i > 0) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context,R.style.DialogStyle);
                builder.setItems(R.array.live_select_arraylist, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int position)
                    {
                        if ( position == 0 ) {
                            // The floating player is used only when PlayerMode is on and
                            // InternalPlayerSetMode is 0. Every other combination opens the full
                            // player.
                            if (playerMode && mode == 0) {
                                showFloatingPlayer(context, channel);
                            } else {
                                openPlayer(context, channel);
                            }
                        }

                        if ( position == 1 ) {
                          try {
                              // The floating player is stopped before leaving for the EPG screen.
                              // A failure here is printed so the EPG still opens.
                              DisplayFloat.stopAndHide();
                          }catch (Exception e){
                              e.printStackTrace();
                          }

                          openEpgActivity(channel);
                        }
                    }
                });
                AlertDialog alert = builder.create();
                alert.show();
            } else {
                // Same choice as in the dialog: floating only for PlayerMode with mode 0,
                // otherwise openPlayer.
                if (playerMode) {
                    if (mode == 0) {
                        showFloatingPlayer(context, channel);
                    } else {
                        openPlayer(context, channel);
                    }
                } else {
                    openPlayer(context, channel);
                }
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Passes the stream id, the channel name as the title, and the EPG channel id to the EPG
     * screen.
     */
    private void openEpgActivity(Channel channel){
        Intent i = new Intent(context, EPGTableActivity.class);
        i.putExtra("id", channel.getStream_id());
        i.putExtra("title", channel.getName());
        i.putExtra("epg_id",channel.getEpg_channel_id());
        context.startActivity(i);
    }

    /**
     * A static nested class, so it keeps explicit references to the adapter and holder rather than
     * an implicit outer instance.
     */
    static class ChannelEpgLoader implements Runnable {
        private final ChannelAdapter adapter;

        private final ChannelViewHolder holder;

        private final String name;

        ChannelEpgLoader(ChannelAdapter adapter, int position, ChannelViewHolder holder) {
            this.adapter = adapter;
            this.holder = holder;
            // Read at bind time on the UI thread, before the list can change.
            this.name = adapter.visibleChannels.get(position).getName();

        }

        public void run() {
            // When AppConfig.enabled is false nothing is posted, and the row keeps whatever EPG
            // text it showed before.
            if (AppConfig.enabled) {
                List<Programme> programmeList = EpgRepository.repository.getProgrammes(name);
                // A positive index means the current programme is at index - 1 in the list. For
                // example, index 3 selects element 2.
                int index = EpgRepository.repository.findProgrammeIndex(name);
                ((Activity)this.adapter.context).runOnUiThread(new ProgrammeUiUpdater(this, index, programmeList));
            }
        }

        static class ProgrammeUiUpdater implements Runnable {
            private final List<Programme> programmes;

            private final int position;

            private final ChannelEpgLoader loader;

            ProgrammeUiUpdater(ChannelEpgLoader loader, int position, List<Programme> programmes) {
                this.loader = loader;
                this.position = position;
                this.programmes = programmes;
            }

            public void run() {
                // Drops the result when the holder has been rebound since this loader started.
                if (this.loader.holder.epgLoader != this.loader) return;
                // Zero or less means no current programme. The bar is hidden, the times are
                // cleared and the epg_error text is shown.
                if (this.position > 0) {
                    Programme programme = this.programmes.get(this.position - 1);
                    this.loader.holder.durationView.setText(programme.getTitle());
                    this.loader.holder.epgStartView.setText(this.loader.adapter.formatProgrammeTime(programme, 0));
                    this.loader.holder.epgEndView.setText(this.loader.adapter.formatProgrammeTime(programme, 1));
                    Calendar calendar = Calendar.getInstance();
                    // The current time as HH:mm in the guide's zone, like the start and stop, is
                    // compared with them to fill the progress bar. For example, 10:30 within
                    // 10:00–11:00 gives about 50%.
                    String now = (new SimpleDateFormat("yyyyMMddHHmmss Z", Locale.US)).format(calendar.getTime());
                    // Wrapping now as both start and stop of a throwaway Programme sends it
                    // through the same zone formatting as the real times.
                    String time = this.loader.adapter.formatProgrammeTime(new Programme(now, now, null, null, null), 0);
                    String start = this.loader.adapter.formatProgrammeTime(programme, 0);
                    String stop = this.loader.adapter.formatProgrammeTime(programme, 1);
                    int progress = AppUtils.getProgressPercent(time, start, stop);
                    this.loader.holder.progressBar.setVisibility(View.VISIBLE);
                    this.loader.holder.progressBar.setProgress(progress);
                } else {
                    this.loader.holder.progressBar.setVisibility(View.GONE);
                    this.loader.holder.epgStartView.setText("");
                    this.loader.holder.epgEndView.setText("");
                    this.loader.holder.durationView.setText(this.loader.adapter.context.getText(R.string.epg_error));
                }
            }
        }
    }

    /**
     * The URL is host + "live/" + username + "/" + password + "/" + stream id + format. For
     * example, host "H/", user "u", password "p", id 42 and format ".ts" give "H/live/u/p/42.ts",
     * so the stored host needs its trailing slash. context must be an Activity for the cast to its
     * FragmentManager.
     */
    public static void showFloatingPlayer(Context context, Channel channel) {
       prefs = ProfilePreferences.getInstance(context);
        String host = prefs.getString("Host");
        String username = prefs.getString("Username");
        String password = prefs.getString("Password");
        String streamFormat =prefs.getString("StreamFormat");
        String url = host + "live/" + username + "/" + password + "/" + channel.getStream_id() + streamFormat;

        Fragment fragment = new DisplayFloat();
        Bundle args = new Bundle();
        FragmentManager fragmentManager = ((Activity) context).getFragmentManager();
        // The back stack is popped, then DisplayFloat replaces whatever occupies
        // fragmentDisplayFloat, so at most one floating player is shown there.
        fragmentManager.popBackStack();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        args.putString("url", url);
        fragment.setArguments(args);
        transaction.replace(R.id.fragmentDisplayFloat, fragment);
        transaction.commit();
    }

    /**
     * Replaces the fragmentEPGTable slot with an EPGTable that gets the stream id and channel
     * name, then starts a mini preview of the same stream. Exceptions are printed and not thrown.
     */
    public static void showEpgFragment(Context context,Channel channel){
        prefs = ProfilePreferences.getInstance(context);
        String host = prefs.getString("Host");
        String username = prefs.getString("Username");
        String password = prefs.getString("Password");
        String streamFormat = prefs.getString("StreamFormat");
        String url = host+"live/"+username+"/"+password+"/"+channel.getStream_id()+streamFormat;

        try {
            //fragment preview
            Fragment fragment = new EPGTable();
            Bundle args = new Bundle();
            FragmentManager fragmentManager = ((Activity) context).getFragmentManager();
            fragmentManager.popBackStack();
            FragmentTransaction transaction = fragmentManager.beginTransaction();

            args.putInt("id", channel.getStream_id());
            args.putString("title", channel.getName());
            fragment.setArguments(args);

            transaction.replace(R.id.fragmentEPGTable, fragment);
            transaction.commit();

            //play channel
            if (url!=null){
                LiveChannelsActivity.playMiniPreview(context,channel.getName(),url);

            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Builds the same URL as showFloatingPlayer and hands it to AppUtils.playStream with the
     * channel name.
     */
    public static void openPlayer(Context context, Channel channel) {
        prefs = ProfilePreferences.getInstance(context);
        String host = prefs.getString("Host");
        String username = prefs.getString("Username");
        String password = prefs.getString("Password");
        String streamFormat = prefs.getString("StreamFormat");
        String url = host + "live/" + username + "/" + password + "/" + channel.getStream_id() + streamFormat;
        AppUtils.playStream(context, channel.getName(), url);
    }

}
