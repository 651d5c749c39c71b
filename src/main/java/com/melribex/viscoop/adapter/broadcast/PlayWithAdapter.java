/*
 * Shows one row per user id, each with a player view and progress bar, and gives every Holder its
 * own ExoPlayer pipeline state. addData appends ids and redraws, and binding hands the id at the
 * holder's adapter position to setup. Inside a holder, initializePlayer builds a SimpleExoPlayer
 * once and turns the user id into a stream address. It wraps that address in a media source whose
 * class buildMediaSource picks from the inferred content type, then prepares the player with it.
 * Data source factories come from the MyApplication passed in and share one static bandwidth
 * meter.
 */
package com.melribex.viscoop.adapter.broadcast;

import android.app.Application;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;

import com.melribex.viscoop.MyApplication;
import com.melribex.viscoop.R;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.ConcatenatingMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.MediaSourceEventListener;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.dash.DefaultDashChunkSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.source.smoothstreaming.DefaultSsChunkSource;
import com.google.android.exoplayer2.source.smoothstreaming.SsMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.ExoTrackSelection;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.util.EventLogger;
import com.google.android.exoplayer2.util.Util;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.ArrayList;
import java.util.List;

public class PlayWithAdapter extends RecyclerView.Adapter<PlayWithAdapter.Holder> {

    private List<String> userIdList = new ArrayList<>();
    private Context context;
    private Application application;
    /**
     * Static, so every holder's player and every metered data source factory share one bandwidth
     * estimator across all adapters in the process.
     */
    private static final DefaultBandwidthMeter BANDWIDTH_METER = new DefaultBandwidthMeter();

    /**
     * Becomes the process-wide default CookieHandler once a Holder is built;
     * ACCEPT_ORIGINAL_SERVER keeps only cookies whose domain matches the server that sent them.
     */
    private static final CookieManager DEFAULT_COOKIE_MANAGER;

    static {
        DEFAULT_COOKIE_MANAGER = new CookieManager();
        DEFAULT_COOKIE_MANAGER.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER);
    }

    /**
     * application must be a MyApplication: initializePlayer and buildDataSourceFactory cast it and
     * would throw ClassCastException otherwise.
     */
    public PlayWithAdapter(Context context, Application application) {
        this.context = context;
        this.application = application;
    }

    public void addData(List<String> userIds) {
        userIdList.addAll(userIds);
        notifyDataSetChanged();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.adapter_play_with, parent, false);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        bind(holder);
    }

    private void bind(final Holder holder) {
        holder.setup(userIdList.get(holder.getAdapterPosition()));
    }

    @Override
    public int getItemCount() {
        return userIdList.size();
    }

    public class Holder extends RecyclerView.ViewHolder {

        private PlayerView playerView;
        private ProgressBar progressBar;
        private boolean shouldAutoPlay;
        private DataSource.Factory mediaDataSourceFactory;
        private SimpleExoPlayer player;
        private DefaultTrackSelector trackSelector;
        private TrackGroupArray lastSeenTrackGroupArray;
        private boolean inErrorState;

        private Handler mainHandler;
        private EventLogger eventLogger;

        public static final String EXTENSION_EXTRA = "extension";

        /**
         * resumeWindow at C.INDEX_UNSET means no saved position; initializePlayer treats any other
         * value as a window to seek to at resumePosition.
         */
        private int resumeWindow;
        private long resumePosition;

        /**
         * Runs once per created holder, not per bind, so the data source factory, handler and
         * cookie setup are kept while the holder is recycled across user ids.
         */
        public Holder(View itemView) {
            super(itemView);

            playerView = itemView.findViewById(R.id.player_view);
            progressBar = itemView.findViewById(R.id.progressBar);

            shouldAutoPlay = true;
            clearResumePosition();
            mediaDataSourceFactory = buildDataSourceFactory(true);
            // The no-argument Handler binds to the looper of the thread building the holder, which
            // for RecyclerView is the main thread; it is passed to buildMediaSource for media
            // source events.
            mainHandler = new Handler();
            // Compared by identity: the manager is installed when the default is anything else,
            // including null, and left alone when it is already in place.
            if (CookieHandler.getDefault() != DEFAULT_COOKIE_MANAGER) {
                CookieHandler.setDefault(DEFAULT_COOKIE_MANAGER);
            }

        }

        /**
         * The player, track selector and event logger are built only on the first call; later
         * calls reuse them and only prepare a new source, so one holder keeps one player across
         * user ids.
         */
        private void initializePlayer(String userId) {

            if (player == null) {
                ExoTrackSelection.Factory trackSelectionFactory = new AdaptiveTrackSelection.Factory();
                trackSelector = new DefaultTrackSelector(context, trackSelectionFactory);
                lastSeenTrackGroupArray = null;
                eventLogger = new EventLogger(trackSelector);

                // Extension renderers follow MyApplication.useExtensionRenderers, read once when
                // the player is built.
                int extensionRendererMode = ((MyApplication) application).useExtensionRenderers()
                        ? DefaultRenderersFactory.EXTENSION_RENDERER_MODE_ON
                        : DefaultRenderersFactory.EXTENSION_RENDERER_MODE_OFF;
                DefaultRenderersFactory renderersFactory =
                        new DefaultRenderersFactory(context, extensionRendererMode);

                player = new SimpleExoPlayer.Builder(context, renderersFactory).setTrackSelector(trackSelector)
                        .setBandwidthMeter(BANDWIDTH_METER).build();
                player.addAnalyticsListener(eventLogger);
                player.setPlayWhenReady(shouldAutoPlay);
                playerView.setPlayer(player);
            }

            String rtmpUrl = "http://play1.stream-host.example:8080/live/" + userId + "_orig.flv";
            String hlsUrl = "https://play1.stream-host.example:25671/live/play/" + userId + "/orig";

            Uri[] uris = new Uri[1];
            uris[0] = Uri.parse(hlsUrl);

            MediaSource[] mediaSources = new MediaSource[uris.length];
            for (int i = 0; i < uris.length; i++) {
                mediaSources[i] = buildMediaSource(uris[i], null, mainHandler, null);
            }
            // With one URI its source is used directly; more would be played back to back inside a
            // ConcatenatingMediaSource.
            MediaSource mediaSource = mediaSources.length == 1 ? mediaSources[0]
                    : new ConcatenatingMediaSource(mediaSources);
            // With a saved window, seek first and pass resetPosition false to prepare so the seek
            // is kept; with none, resetPosition true starts at the stream's default position.
            boolean haveResumePosition = resumeWindow != C.INDEX_UNSET;
            if (haveResumePosition) {
                player.seekTo(resumeWindow, resumePosition);
            }
            player.prepare(mediaSource, !haveResumePosition, false);
            inErrorState = false;

        }

        private void clearResumePosition() {
            resumeWindow = C.INDEX_UNSET;
            resumePosition = C.TIME_UNSET;
        }

        /**
         * A non-empty overrideExtension replaces the URI for type inference, so "mpd" is checked
         * as ".mpd" and picks DASH; an empty or null one falls back to the URI's own path.
         */
        private MediaSource buildMediaSource(Uri uri, String overrideExtension,
                                             Handler mainHandler, MediaSourceEventListener listener) {
            @C.ContentType int type = TextUtils.isEmpty(overrideExtension) ? Util.inferContentType(uri)
                    : Util.inferContentType("." + overrideExtension);
            MediaSource source;
            switch (type) {
                // DASH and SmoothStreaming fetch media chunks through the metered factory, but
                // their manifests through an unmetered one from buildDataSourceFactory(false).
                case C.TYPE_DASH:
                    source = new DashMediaSource.Factory(
                            new DefaultDashChunkSource.Factory(mediaDataSourceFactory),
                            buildDataSourceFactory(false))
                            .createMediaSource(MediaItem.fromUri(uri));
                    break;
                case C.TYPE_SS:
                    source = new SsMediaSource.Factory(
                            new DefaultSsChunkSource.Factory(mediaDataSourceFactory),
                            buildDataSourceFactory(false))
                            .createMediaSource(MediaItem.fromUri(uri));
                    break;
                case C.TYPE_HLS:
                    source = new HlsMediaSource.Factory(mediaDataSourceFactory)
                            .createMediaSource(MediaItem.fromUri(uri));
                    break;
                // TYPE_OTHER, returned when no known streaming extension is found, plays the URI
                // as one progressive file.
                case C.TYPE_OTHER:
                    source = new ProgressiveMediaSource.Factory(mediaDataSourceFactory)
                            .createMediaSource(MediaItem.fromUri(uri));
                    break;
                default: {
                    throw new IllegalStateException("Unsupported type: " + type);
                }
            }
            // As with the old three-argument createMediaSource, the listener is attached only when
            // both it and its handler are given.
            if (mainHandler != null && listener != null) {
                source.addEventListener(mainHandler, listener);
            }
            return source;
        }

        public void setup(String userId) {
        }
    }

    /**
     * true passes the static meter so transfers are measured, false passes null for an unmetered
     * factory.
     */
    private DataSource.Factory buildDataSourceFactory(boolean useBandwidthMeter) {
        return ((MyApplication) application).buildDataSourceFactory(useBandwidthMeter ? BANDWIDTH_METER : null);
    }

}
