/*
 * Binds one channel entry into a list row (title, nickname, audience count, blurred snapshot, live
 * badge) and, on demand, plays that channel inside the row with ExoPlayer. setup must run before
 * initializePlayer, because building the stream URI reads the bound channel. initializePlayer
 * either reuses the current player or builds a new one, then prepares a live stream or a recorded
 * MP4 for that channel. The player view stays hidden until the player reaches the ready state, and
 * every prepare leaves the player muted until toggleMute is called. releasePlayer frees the player
 * and records its play-when-ready flag and position, so the next initializePlayer builds a new
 * player.
 */
package com.melribex.viscoop.holder;

import android.app.Activity;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.request.RequestOptions;
import com.melribex.viscoop.MyApplication;
import com.melribex.viscoop.R;
import com.melribex.viscoop.model.Chanlist;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackPreparer;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.BehindLiveWindowException;
import com.google.android.exoplayer2.source.ConcatenatingMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.dash.DefaultDashChunkSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.source.smoothstreaming.DefaultSsChunkSource;
import com.google.android.exoplayer2.source.smoothstreaming.SsMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.trackselection.ExoTrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.util.EventLogger;
import com.google.android.exoplayer2.util.Util;
import com.google.android.exoplayer2.video.VideoListener;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.Random;

import jp.wasabeef.glide.transformations.BlurTransformation;

/**
 * Implementing PlaybackPreparer lets the PlayerView call preparePlayback, which just reruns
 * initializePlayer for the bound channel.
 */
public class SocialPlayerHolder extends RecyclerView.ViewHolder implements PlaybackPreparer {

    private Activity activity;

    private TextView titleTextView;
    private TextView nicknameTextView;
    private TextView audienceCountTextView;

    private PlayerView playerView;
    private SimpleExoPlayer player;
    private EventLogger eventLogger;
    private DataSource.Factory mediaDataSourceFactory;
    private DefaultTrackSelector trackSelector;
    /**
     * Compared by reference in onTracksChanged, and reset to null whenever a new player and track
     * selector are built.
     */
    private TrackGroupArray lastSeenTrackGroupArray;

    private ImageView imageView;
    private Chanlist chanlist;

    /**
     * Set by onPlayerError and cleared after each prepare; while it is true, position
     * discontinuities refresh the resume position.
     */
    private boolean inErrorState;

    /**
     * Starts true, is copied from the player on release, and becomes the play-when-ready flag of
     * the next new player.
     */
    private boolean shouldAutoPlay;
    /**
     * Hold the last window index and content position, or C.INDEX_UNSET and C.TIME_UNSET after
     * clearResumePosition.
     */
    private int resumeWindow;
    private long resumePosition;
    private Handler mainHandler;

    public static final String EXTENSION_EXTRA = "extension";
    /**
     * Static, so it is shared by every holder; it accepts cookies only from the server that set
     * them.
     */
    private static final CookieManager DEFAULT_COOKIE_MANAGER;
    /**
     * One meter shared by all holders' players and by their metered data source factories.
     */
    private static final DefaultBandwidthMeter BANDWIDTH_METER = new DefaultBandwidthMeter();

    static {
        DEFAULT_COOKIE_MANAGER = new CookieManager();
        DEFAULT_COOKIE_MANAGER.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER);
    }

    public ImageView speakerImageView;
    /**
     * Starts true to match the white speaker icon that setup loads.
     */
    private boolean isMute = true;
    private TextView liveTextView;


    /**
     * clipHeight sets only the shadow overlay's height; the player view starts hidden until
     * playback is ready.
     */
    public SocialPlayerHolder(View itemView, Activity activity, int clipHeight) {
        super(itemView);
        this.activity = activity;

        shouldAutoPlay = true;
        clearResumePosition();
        // This metered factory is used for media data; buildMediaSource builds an unmetered one
        // for DASH and SmoothStreaming manifests.
        mediaDataSourceFactory = buildDataSourceFactory(true);
        mainHandler = new Handler();
        // The shared cookie manager is installed as the process-wide default only when some other
        // handler is current, so later holders don't reinstall it.
        if (CookieHandler.getDefault() != DEFAULT_COOKIE_MANAGER) {
            CookieHandler.setDefault(DEFAULT_COOKIE_MANAGER);
        }

        liveTextView = itemView.findViewById(R.id.liveTextView);

        titleTextView = itemView.findViewById(R.id.titleTextView);
        nicknameTextView = itemView.findViewById(R.id.nicknameTextView);

        playerView = itemView.findViewById(R.id.player_view);

        shadowView = itemView.findViewById(R.id.shadowView);
        audienceCountTextView = itemView.findViewById(R.id.audienceCountTextView);


        imageView = itemView.findViewById(R.id.imageView);

        othersLayout = itemView.findViewById(R.id.othersLayout);

        // The cast assumes shadowView sits in a RelativeLayout; any other parent layout would
        // throw ClassCastException here.
        RelativeLayout.LayoutParams params = ((RelativeLayout.LayoutParams) shadowView.getLayoutParams());
        params.height = clipHeight;
        shadowView.setLayoutParams(params);

        speakerImageView = itemView.findViewById(R.id.speakerImageView);

        playerView.setVisibility(View.GONE);

    }

    private RelativeLayout shadowView;
    private RelativeLayout othersLayout;

    /**
     * A recycled row hides its player view again, so nothing from the previous binding is shown
     * until a new player reports the ready state; the player itself is not touched here.
     */
    public void setup(Chanlist chanlist) {
        this.chanlist = chanlist;

        playerView.setVisibility(View.GONE);
        titleTextView.setText(chanlist.getTitle());
        nicknameTextView.setText(chanlist.getNick());

        audienceCountTextView.setText(""+chanlist.getLivecount());

        // The snapshot is center-cropped first and then blurred with radius 25; its URL is built
        // from the channel id.
        MultiTransformation multi = new MultiTransformation(new CenterCrop(), new BlurTransformation(25));
        Glide.with(activity).load("https://media.example/r/snapshot/" + chanlist.getId() + ".jpg").apply(RequestOptions.bitmapTransform(multi)).into(imageView);


        // Only the exact string "1" counts as live; any other value is treated as a recording, and
        // a null value would throw here.
        if (chanlist.getIsLive().equals("1")) {
            liveTextView.setVisibility(View.VISIBLE);
        } else {
            liveTextView.setVisibility(View.GONE);
        }

        // Resets the icon to the muted look.
        Glide.with(activity).load(R.drawable.speaker_white).into(speakerImageView);
    }


    // Recorded clips start playing from a third of their duration
    private void goRandomPosition() {
        // For a recording with a duration of 90000 ms, this seeks to 30000 ms; an unknown duration
        // is C.TIME_UNSET, which is negative, so the time > 0 check skips it.
        if (player == null) return;
        if (chanlist.getIsLive().equals("1")) return;
        long time = player.getDuration();
        Random r = new Random();
        int randomNumber = r.nextInt(3) + 1;

        System.out.println("SKLDFJLKFSD : " + time);
        if (time > 0) {
            System.out.println("SKLDFJLKFSD randomNumber : " + randomNumber);
            player.seekTo(time/3);
        }

    }

    /**
     * Captured only from a newly built player before it is muted; it stays 0 until then.
     */
    private float defaultVolume;

    /**
     * Switches between volume 0 and defaultVolume and swaps the speaker icon to match; it does
     * nothing if no player exists yet.
     */
    public void toggleMute() {
        if (player == null) {
            System.out.println("SDLJFLFSDJ PLAYER NULL!!!!!");
            return;
        }

        if (isMute) {
            System.out.println("SDLJFLFSDJ defaultVolume: " + defaultVolume);
            player.setVolume(defaultVolume);
            Glide.with(activity).load(R.drawable.speaker_key).into(speakerImageView);
            isMute = false;
        } else {
            player.setVolume(0);
            Glide.with(activity).load(R.drawable.speaker_white).into(speakerImageView);
            isMute = true;
        }
    }

    /**
     * A new player is built only when none exists; an existing player is reused and prepared again
     * with a new source.
     */
    public void initializePlayer() {
        boolean needNewPlayer = player == null;
        if (needNewPlayer) {
            ExoTrackSelection.Factory adaptiveTrackSelectionFactory = new AdaptiveTrackSelection.Factory();
            trackSelector = new DefaultTrackSelector(activity, adaptiveTrackSelectionFactory);
            lastSeenTrackGroupArray = null;
            eventLogger = new EventLogger(trackSelector);

            // The application decides whether extension renderers are enabled.
            DefaultRenderersFactory renderersFactory =
                    new DefaultRenderersFactory(activity, ((MyApplication) activity.getApplication()).useExtensionRenderers() ? DefaultRenderersFactory.EXTENSION_RENDERER_MODE_ON : DefaultRenderersFactory.EXTENSION_RENDERER_MODE_OFF);

            player = new SimpleExoPlayer.Builder(activity, renderersFactory).setTrackSelector(trackSelector)
                    .setBandwidthMeter(BANDWIDTH_METER).build();

            player.addListener(new PlayerEventListener());
            player.addAnalyticsListener(eventLogger);

            player.setPlayWhenReady(shouldAutoPlay);

            // The seek runs on a video size callback, not right after prepare, because right after
            // prepare the duration can still be C.TIME_UNSET, which goRandomPosition skips.
            player.addVideoListener(new VideoListener() {
                @Override
                public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
                    goRandomPosition();
                }

                @Override
                public void onRenderedFirstFrame() {

                }
            });

            playerView.setPlayer(player);
            playerView.setPlaybackPreparer(this);
        }

        // Uses a one-element array, so the ternary below takes the single source directly and
        // never concatenates.
        Uri[] uri = new Uri[1];

        // Live channels are addressed by id; recordings are addressed by uuid and use an .mp4
        // path.
        if (chanlist.getIsLive().equals("1")) {
            uri[0] = Uri.parse("https://play.stream.example:25671/live/play/" + chanlist.getId() + "/low");
        } else {
            uri[0] = Uri.parse("https://s3.ap-northeast-2.amazonaws.com/media-bucket/" + chanlist.getUuid() + ".mp4");
        }

        String[] extensions = new String[1];
        // Taken from the launching Intent; a null or empty value means the content type is
        // inferred from the URI itself.
        extensions[0] = activity.getIntent().getStringExtra(EXTENSION_EXTRA);

        // Returns without preparing when ExoPlayer starts a storage permission request, which
        // happens only for URIs that need storage read access.
        if (Util.maybeRequestReadExternalStoragePermission(activity, uri)) {
            return;
        }

        MediaSource[] mediaSources = new MediaSource[uri.length];
        if (mainHandler == null) {
            mainHandler = new Handler();
        }
        for (int i = 0; i < uri.length; i++) {
            mediaSources[i] = buildMediaSource(uri[i], extensions[i]);
        }

        MediaSource mediaSource = mediaSources.length == 1 ? mediaSources[0] : new ConcatenatingMediaSource(mediaSources);

        // resetPosition is true, so playback starts at the default position; the saved resume
        // position is not applied.
        player.prepare(mediaSource, true, false);
        inErrorState = false;

        // Volume is read from a new player, before muting, so toggleMute can restore it; a reused
        // player may already be muted. Every prepare leaves the player silent, and the speaker
        // state and icon say so.
        if (needNewPlayer) defaultVolume = player.getVolume();
        player.setVolume(0);
        isMute = true;
        Glide.with(activity).load(R.drawable.speaker_white).into(speakerImageView);
    }

    @Override
    public void preparePlayback() {
        initializePlayer();
    }


    /**
     * With an override such as "m3u8", the type is inferred from ".m3u8" (HLS). Otherwise the URI
     * decides: the recorded ".mp4" URI and the live URI, whose path has no extension, both give
     * TYPE_OTHER and so use a progressive source.
     */
    private MediaSource buildMediaSource(Uri uri, String overrideExtension) {
        int type = TextUtils.isEmpty(overrideExtension) ? Util.inferContentType(uri) : Util.inferContentType("." + overrideExtension );

        switch (type) {
            case C.TYPE_SS:
                // For SmoothStreaming and DASH, chunks are loaded through the metered factory and
                // the manifest through a fresh unmetered one.
                return new SsMediaSource.Factory(new DefaultSsChunkSource.Factory(mediaDataSourceFactory), buildDataSourceFactory(false))
                        .createMediaSource(MediaItem.fromUri(uri));
            case C.TYPE_DASH:
                return new DashMediaSource.Factory(new DefaultDashChunkSource.Factory(mediaDataSourceFactory), buildDataSourceFactory(false))
                        .createMediaSource(MediaItem.fromUri(uri));
            case C.TYPE_HLS:
                return new HlsMediaSource.Factory(mediaDataSourceFactory).createMediaSource(MediaItem.fromUri(uri));
            case C.TYPE_OTHER: {
                return new ProgressiveMediaSource.Factory(mediaDataSourceFactory)
                        .createMediaSource(MediaItem.fromUri(uri));
            }
            default:
                throw new IllegalStateException("Unsupported type: " + type);
        }
    }

    /**
     * Records play-when-ready and the resume position before releasing, then clears the player
     * references so the next initializePlayer builds a new player and captures its volume again.
     */
    public void releasePlayer() {
        if (player != null) {
            shouldAutoPlay = player.getPlayWhenReady();
            updateResumePosition();
            player.release();
            player = null;
            trackSelector = null;
            eventLogger = null;
            mainHandler = null;
        }
    }

    /**
     * Resets both values to ExoPlayer's unset sentinels.
     */
    private void clearResumePosition() {
        resumeWindow = C.INDEX_UNSET;
        resumePosition = C.TIME_UNSET;
    }

    /**
     * Passes either the shared meter or null to the application's factory builder.
     */
    private DataSource.Factory buildDataSourceFactory(boolean useBandwidthMeter) {
        return ((MyApplication) activity.getApplication()).buildDataSourceFactory(useBandwidthMeter ? BANDWIDTH_METER : null);
    }

    private class PlayerEventListener implements Player.EventListener {

        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            switch (playbackState) {
                case Player.STATE_IDLE:
                    System.out.println("SDFKLJDSL STATE_IDLE");
                    break;
                case Player.STATE_BUFFERING:
                    System.out.println("SDFKLJDSL STATE_BUFFERING");
                    break;
                // This is the only place that shows the player view, which setup and the
                // constructor hide.
                case Player.STATE_READY:
                    playerView.setVisibility(View.VISIBLE);
                    System.out.println("SDFKLJDSL STATE_READY");
                    break;
                case Player.STATE_ENDED:
                    System.out.println("SDFKLJDSL STATE_ENDED");
                    break;
            }
        }

        @Override
        public void onPositionDiscontinuity(int reason) {
            if (inErrorState) {
                updateResumePosition();
            }
        }

        @Override
        public void onPlayerError(ExoPlaybackException e) {

            System.out.println("SDFKLJDSL ERROR!!!!!");
            e.printStackTrace();
            System.out.println("SDFKLJDSL ERROR!!!!! END");

            if (e.type == ExoPlaybackException.TYPE_RENDERER) {
                Exception cause = e.getRendererException();
            }

            inErrorState = true;
            // Falling behind a live window discards the saved position and prepares the same
            // player again with a new source, which also mutes it again; any other error only
            // records the position.
            if (isBehindLiveWindow(e)) {
                clearResumePosition();
                initializePlayer();
            } else {
                updateResumePosition();
            }
        }

        @Override
        public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
            // Runs once for each new track group array, checked by reference identity.
            if (trackGroups != lastSeenTrackGroupArray) {
                MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
                if (mappedTrackInfo != null) {
                    mappedTrackInfo.getTypeSupport(C.TRACK_TYPE_VIDEO);
                    mappedTrackInfo.getTypeSupport(C.TRACK_TYPE_AUDIO);
                }
                lastSeenTrackGroupArray = trackGroups;
            }
        }
    }

    /**
     * Needs a non-null player; Math.max clamps a negative content position to 0.
     */
    private void updateResumePosition() {
        resumeWindow = player.getCurrentWindowIndex();
        resumePosition = Math.max(0, player.getContentPosition());
    }

    /**
     * Only source errors qualify. The cause chain is walked all the way down, so a
     * BehindLiveWindowException wrapped inside another exception is still found.
     */
    private static boolean isBehindLiveWindow(ExoPlaybackException e) {
        if (e.type != ExoPlaybackException.TYPE_SOURCE) {
            return false;
        }
        Throwable cause = e.getSourceException();
        while (cause != null) {
            if (cause instanceof BehindLiveWindowException) {
                return true;
            }
            cause = cause.getCause();
        }
        return false;
    }


}
