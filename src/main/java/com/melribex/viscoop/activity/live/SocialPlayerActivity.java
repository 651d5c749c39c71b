/*
 * Plays one live channel's stream with ExoPlayer and runs that channel's chat room over
 * ChatWebSocket, with hearts, gifts, follows, moderation, reports and live quizzes on the same
 * screen. onCreate reads channelId and nickname from the intent and the viewer's ids from shared
 * preferences, then builds the views and the player. The socket opens only after
 * CheckBroadcastAllowed returns a stamp other than jail. ChatInterface callbacks bring chat rows,
 * heart totals, member lists, live status and quiz events back onto the UI thread, and loadChannel
 * tears down and rebuilds socket, chat and player when another channel is picked. Several Handlers
 * drive timed work such as live pings, moderation re-checks, chat prompts, the quiz countdown and
 * result animations, and onDestroy removes their callbacks.
 */
package com.melribex.viscoop.activity.live;

import android.Manifest;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.melribex.viscoop.MyApplication;
import com.melribex.viscoop.R;
import com.melribex.viscoop.activity.MainActivity;
import com.melribex.viscoop.adapter.chat.ChattingAdapter;
import com.melribex.viscoop.adapter.dialog.MemberDialogAdapter;
import com.melribex.viscoop.adapter.live.LiveRecommendAdapter;
import com.melribex.viscoop.adapter.live.quiz.QuizSettlementAdapter;
import com.melribex.viscoop.http.HttpGetWithAuth;
import com.melribex.viscoop.http.HttpPostWithJsonAndAuth;
import com.melribex.viscoop.model.BroadcastMongo;
import com.melribex.viscoop.model.Chanlist;
import com.melribex.viscoop.model.ChanlistParent;
import com.melribex.viscoop.model.Chat;
import com.melribex.viscoop.model.GetInfo;
import com.melribex.viscoop.model.GiftRequest;
import com.melribex.viscoop.model.Member;
import com.melribex.viscoop.model.OnlySuccess;
import com.melribex.viscoop.model.User;
import com.melribex.viscoop.model.quiz.Quiz;
import com.melribex.viscoop.model.quiz.QuizResult;
import com.melribex.viscoop.model.quiz.QuizSettlement;
import com.melribex.viscoop.model.quiz.SubmitAnswer;
import com.melribex.viscoop.model.quiz.SubmitAnswerMultiple;
import com.melribex.viscoop.retrofit.AddCookiesInterceptor;
import com.melribex.viscoop.retrofit.ApiUtils;
import com.melribex.viscoop.retrofit.ReceivedCookiesInterceptor;
import com.melribex.viscoop.retrofit.ToggleFollow;
import com.melribex.viscoop.retrofit.ViscoopAPI;
import com.melribex.viscoop.util.CustomGestureListener;
import com.melribex.viscoop.util.RoundedThumb;
import com.melribex.viscoop.util.SwippeableRelativeLayout;
import com.melribex.viscoop.webSocket.ChatWebSocket;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackPreparer;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.mediacodec.MediaCodecRenderer;
import com.google.android.exoplayer2.mediacodec.MediaCodecUtil;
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
import com.google.android.exoplayer2.ui.PlayerControlView;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.util.EventLogger;
import com.google.android.exoplayer2.util.Util;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SocialPlayerActivity extends AppCompatActivity implements
        PlaybackPreparer,
        PlayerControlView.VisibilityListener,
        ChatWebSocket.ChatInterface,
        View.OnClickListener {

    /**
     * Intent extra key read by initializePlayer. When a caller supplies an extension such as
     * "m3u8", buildMediaSource infers the stream type from ".m3u8" instead of from the URI. When
     * the extra is absent the value is null and the URI decides.
     */
    public static final String EXTENSION_EXTRA = "extension";
    /**
     * One cookie manager shared by the whole process. onCreate installs it as the default
     * CookieHandler unless it already is the default, so reopening this screen keeps the cookies
     * it has gathered instead of swapping in another manager.
     */
    private static final CookieManager DEFAULT_COOKIE_MANAGER;
    /**
     * Static, so the data source factory from buildDataSourceFactory(true) and every player built
     * in initializePlayer report to, and read estimates from, the same meter across player
     * rebuilds and channel switches.
     */
    private static final DefaultBandwidthMeter BANDWIDTH_METER = new DefaultBandwidthMeter();
    /**
     * Request code passed with the storage permission request in startReport and matched in
     * onRequestPermissionsResult. The two sides must agree; the value only has to differ from
     * other request codes this activity uses.
     */
    private static final int WRITE_STORAGE_PERMISSION = 1692;

    static {
        DEFAULT_COOKIE_MANAGER = new CookieManager();
        // ACCEPT_ORIGINAL_SERVER keeps only cookies whose domain matches the server that sent
        // them.
        DEFAULT_COOKIE_MANAGER.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER);
    }

    /**
     * Chat mode chosen by the two input buttons: the balloon button sets it and the chatting
     * button clears it. sendMessage routes text to sendSazafu or sendMessage on the socket by this
     * flag.
     */
    private boolean isSazafu = false;
    /**
     * Set by shareLink just before the share chooser opens. onPause then keeps the player alive
     * while the chooser covers the screen, and the next onResume clears the flag instead of
     * preparing the stream again.
     */
    private boolean justClickedShare = false;
    /**
     * Shared guard for the follow actions. The follow prompt in the chat list sends a request only
     * while this is false, and every follow path sets it first, so a second tap before the reply
     * arrives sends nothing.
     */
    private boolean alreadyFollowed = false;
    /**
     * Becomes true on the first sent message and stays true for the activity's life, which turns
     * the 20-second greeting prompt into a no-op.
     */
    private boolean hasChatted = false;
    /**
     * Holds the last live flag from the socket. onBackPressed returns the stream address to the
     * caller only while this is true.
     */
    private boolean isLiveNow =true;

    /**
     * Filled by showProfile. It is sent as the report title and returned to the caller on back.
     */
    private String channelTitle;

    /**
     * Built on the OkHttp client carrying both cookie interceptors, so calls through it send
     * stored cookies and keep new ones. The second API object below is built without that client.
     */
    private ViscoopAPI viscoopAPI;
    private ViscoopAPI viscoopNewApi;

    /**
     * Bearer token for the raw HTTP report, upload and moderation-check tasks. Like the ids below,
     * it is read from shared preferences and is empty when nothing was stored.
     */
    private String token;
    private String channelId;
    /**
     * Own id, compared against chat user ids, quiz winners and the channel id, and sent as the
     * superid in moderation checks and reports. Empty means nothing was stored, and getUserProfile
     * then opens no profiles.
     */
    private String myId;
    /**
     * Second own id, sent as the report author and as the MongoUserId of quiz submissions.
     * onCreate reads it with an empty default.
     */
    private String authMyId;
    /**
     * Hex colour without '#', "2fc4e9" by default, sent with every chat message. The settings
     * sheet changes it and persists it through editor.
     */
    private String selectedChattingColor;
    private SharedPreferences.Editor editor;
    private String nickname;
    private String myPic;
    /**
     * Gift item key chosen in showGiftDetail and read by the send-gift button, so a gift can be
     * sent only after a detail panel has been opened.
     */
    private String selectedItemId;
    /**
     * Report target kept in fields because startReport may have to wait for the permission
     * callback before takeScreenshot, showReportDialog and the report tasks can read it.
     */
    private String reportingId;
    private User reportingUser;
    /**
     * True when the reported user is the channel master. It switches the report reasons and
     * category codes to the live-broadcast set.
     */
    private boolean toMaster;

    /**
     * Adapter of the side list of other live channels. Its item click switches this screen to the
     * tapped channel.
     */
    private LiveRecommendAdapter adapter;
    private ChattingAdapter chattingAdapter;
    /**
     * Created once in onCreate and reused across channel switches. loadChannel closes it and
     * startWebSocket reopens it.
     */
    private ChatWebSocket chatWebSocket;

    /*
    ExoPlayer Observation Hook
     */
    private EventLogger eventLogger;
    /**
     * Built once in onCreate with the shared bandwidth meter. Every media source reuses it,
     * including after the player is released and rebuilt.
     */
    private DataSource.Factory mediaDataSourceFactory;
    private SimpleExoPlayer player;
    private DefaultTrackSelector trackSelector;
    /**
     * Last track group array for which unsupported-track warnings were checked. onTracksChanged
     * compares it by reference, and each new player resets it to null.
     */
    private TrackGroupArray lastSeenTrackGroupArray;
    /**
     * Whether the next player starts playing as soon as it is ready. releasePlayer copies the old
     * player's flag here, so a rebuilt player keeps the pause or play state.
     */
    private boolean shouldAutoPlay;
    /**
     * True from a player error until the next prepare. While it is set, position jumps refresh the
     * saved resume point.
     */
    private boolean inErrorState;
    /**
     * Resume point saved by releasePlayer and by player errors, and consumed by initializePlayer.
     * clearResumePosition sets both to the unset constants so the next prepare starts from the
     * default position.
     */
    private int resumeWindow;
    private long resumePosition;



    /*
    Social Player Main View
     */
    private PlayerView playerView;
    /**
     * Spinner over the video, shown while the player buffers and hidden once it is ready.
     */
    private ProgressBar progressBar;
    /**
     * Shows the broadcast's running time, refreshed each time the socket reports live information.
     */
    private TextView timeTextView;



    /**
     * Created in onCreate and posting showNoChatAlert once after 20 seconds. onDestroy removes the
     * callback and nulls the handler.
     */
    private Handler howLongTimeNoChat;
    /**
     * Greets only viewers who have not chatted yet. The nickname is read when the runnable runs,
     * so after a channel switch it names the current channel. Only onCreate posts it, so the
     * prompt can appear at most once per activity.
     */
    Runnable showNoChatAlert = new Runnable() {
        @Override
        public void run() {
            if(!hasChatted) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        induceChatLayout.setVisibility(View.VISIBLE);
                        TextView induceChatTextView = findViewById(R.id.induceChatTextView);
                        induceChatTextView.setText(nickname + "님에게 인사를 건네 보세요!");
                    }
                });
            }
        }
    };


    /**
     * Created by startWebSocket, so getUserInformation can schedule the follow prompt only once a
     * socket session has started. onDestroy removes both the share prompt and the follow prompt
     * from it.
     */
    private Handler showChatAlertHandler;
    /**
     * Dimming layer behind the live list. Tapping it hides the list through onClick.
     */
    private View translucenceBlackView;
    private RelativeLayout liveListLayout;
    private RecyclerView recyclerView;
    private ImageView profileImageView;
    private TextView nickTextView;
    private TextView followCountTextView;
    private TextView heartCountTextView;
    private EditText chatEditText;
    private TextView balloonButton;
    private RelativeLayout induceChatLayout;
    private RoundedThumb induceChatImageView;
    private TextView subscribeButton;
    private ImageView giftStartButton;
    private ImageView giftLayoutClose;
    private LinearLayout giftLayout;
    private ImageView giftDetailLayoutClose;
    private RelativeLayout giftDetailLayout;
    private TextView giftDetailTextView;
    private EditText giftAmountEditText;
    private ImageView giftImageView;
    private ImageView heartDetailLayoutClose;
    private RelativeLayout heartDetailLayout;
    private ImageView heartImageViewInDetail;
    private TextView heartDetailTextView;
    private EditText heartAmountEditText;
    private LinearLayout liveLayout;
    /**
     * Shared with the top layout: both its touch listener and setGestureDetector feed it. Left
     * swipes become showLiveList and plain touches become hideLiveList.
     */
    private GestureDetector mGestureDetector;
    private ProgressBar liveProgressBar;
    /**
     * Created on the first STATE_ENDED event and reused for later retries. onDestroy removes any
     * pending retry.
     */
    private Handler retryHandler;


    /*
        Quiz Layout Objects
     */
    private TextView quizTopTitleTextView;
    private TextView quizCountDownTextView;
    private LinearLayout quizSettlementLayout;
    private RecyclerView settlementRecyclerView;
    /**
     * Lists the per-user quiz ranking built by calculateSettlement.
     */
    private QuizSettlementAdapter quizSettlementAdapter;
    private TextView settlementTitleTextView;
    private ImageView settlementCloseButtonImageView;


    /*
        Quiz Layout
     */
    private LinearLayout quizLayout;

    private TextView quizNumberTextView;
    private TextView quizContentTextView;
    private TextView quizRewardTextView;

    private RelativeLayout answerOneLayout;
    private RelativeLayout answerTwoLayout;
    private RelativeLayout answerThreeLayout;
    private RelativeLayout answerFourLayout;

    private TextView answerOneTextView;
    private TextView answerTwoTextView;
    private TextView answerThreeTextView;
    private TextView answerFourTextView;

    private SeekBar firstGraph;
    private SeekBar secondGraph;
    private SeekBar thirdGraph;
    private SeekBar forthGraph;

    private TextView answerOneCountTextView;
    private TextView answerTwoCountTextView;
    private TextView answerThreeCountTextView;
    private TextView answerFourCountTextView;

    private TextView correctAnimationTextView;
    private TextView incorrectAnimationTextView;

    private RelativeLayout congratulationLayout;

    private EditText shortAnswerEditText;
    private LinearLayout shortAnswerLayout;
    private LinearLayout multipleQuizLayout;

    private TextView congTitleTextView;
    private TextView congMiddleTextView;
    private TextView congBottomTextView;

    /*
        Quiz Flow Objects
     */
    private int quizCountDown;
    /**
     * Multiple-choice answer picked by the viewer: 1 to 4, or 0 when nothing was picked.
     * showQuizLayout resets it and submitAnswer compares it to currentQuizCorrectAnswer.
     */
    private int selectedMultipleQuestionNumber;
    /**
     * Open only from showQuizLayout until the countdown ends. selectMultipleQuestionAnswer ignores
     * taps while it is false.
     */
    private boolean canIChooseQuiz = false;
    /**
     * Correct choice number copied from the quiz, 1 to 4, so checking the pick is a plain int
     * comparison.
     */
    private int currentQuizCorrectAnswer;
    /**
     * Handlers for the frame-by-frame result animations and the countdown. Each is created lazily
     * and removed and nulled in onDestroy.
     */
    private Handler correctHandler;
    private Handler incorrectHandler;
    private Handler quizCountDownHandler;

    /**
     * The quiz currently shown. submitAnswer reads its ids, type, reward and correct answers when
     * the countdown reaches zero.
     */
    private Quiz currentQuiz;
    /**
     * Broadcast id fetched by getBroadcastUuid and used as the key for the quiz ranking request.
     * It is null until that request succeeds.
     */
    private String broadcastUuid;


    /**
     * Sets up the screen in a fixed order. Views come first, because every later callback writes
     * to them. Then come the player for channelId and the user-info and broadcast-id requests. The
     * chat socket is constructed here but opened only when the moderation check answers with a
     * stamp other than jail. The intent must carry extras holding channelId and nickname.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        shouldAutoPlay = true;
        // Clearing before the first initializePlayer makes the first prepare start from the
        // default position instead of seeking.
        clearResumePosition();
        mediaDataSourceFactory = buildDataSourceFactory(true);
        mainHandler = new Handler();
        // Installation is skipped when the shared manager is already the default, which keeps the
        // cookies it gathered for an earlier instance.
        if (CookieHandler.getDefault() != DEFAULT_COOKIE_MANAGER) {
            CookieHandler.setDefault(DEFAULT_COOKIE_MANAGER);
        }


        setContentView(R.layout.activity_up_and_down);

        // getExtras() is dereferenced directly, so starting this activity without extras fails
        // here. channelId and nickname are overwritten later on channel switches.
        channelId = getIntent().getExtras().getString("channelId");
        nickname = getIntent().getExtras().getString("nickname");


        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.addInterceptor(new AddCookiesInterceptor(SocialPlayerActivity.this));
        builder.addInterceptor(new ReceivedCookiesInterceptor(SocialPlayerActivity.this));
        OkHttpClient client = builder.build();

        viscoopAPI = ApiUtils.getViscoopApi(client);
        viscoopNewApi = ApiUtils.getViscoopNewApi();

        // Missing preference values become empty strings, except the chat colour, which falls back
        // to "2fc4e9".
        SharedPreferences sharedPreferences = getSharedPreferences("viscoop", MODE_PRIVATE);
        myId = sharedPreferences.getString("myId", "");
        authMyId = sharedPreferences.getString("authMyId", "");
        this.token = sharedPreferences.getString("token", "");
        myPic = sharedPreferences.getString("myPic", "");
        editor = sharedPreferences.edit();
        selectedChattingColor = sharedPreferences.getString("lastChattingColor", "2fc4e9");

        // Must run before anything below it: the player, the network callbacks and the socket
        // handlers all write to views found here.
        setupWidget();
        // Created before any socket session, so loadChannel can remove its ping callback even if
        // the socket was never started.
        liveNowHandler = new Handler();
        setupExoPlayer();


        progressBar = findViewById(R.id.progressBar);

        // Only constructs the socket wrapper, with this activity as its listener. startWebSocket
        // makes the connection.
        chatWebSocket = new ChatWebSocket(this, this);
        getUserInformation();
        initializePlayer();

        getBroadcastUuid();


        // Keeps the display on while watching. onDestroy clears the flag.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        howLongTimeNoChat = new Handler();
        howLongTimeNoChat.postDelayed(showNoChatAlert, 20000);


        // First moderation check. With isFirst true, a passing result opens the chat socket, so
        // without a 200 reply carrying a stamp the chat never starts.
        checkBroadcastAllowed(true);
    }

    /**
     * Runs the check on the shared thread pool, so it does not queue behind other AsyncTasks. The
     * "chat" type makes the request body carry the superid instead of the device serial.
     */
    private void checkBroadcastAllowed(boolean isFirst) {
        new CheckBroadcastAllowed("chat", isFirst).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Re-checks moderation every 3 minutes (1000 * 60 * 3 = 180000 ms) with isFirst false. A
     * passing re-check never reopens the socket, while a jail result shows the blocking dialog.
     * The null check ends the chain once onDestroy has nulled the handler.
     */
    Runnable checkJailRunnable = new Runnable() {
        @Override
        public void run() {
            checkBroadcastAllowed(false);
            if(checkJailHandler != null) {
                checkJailHandler.postDelayed(checkJailRunnable, 1000 * 60 * 3);
            }
        }
    };
    /**
     * Created only by the first startWebSocket, so channel switches do not start a second re-check
     * chain.
     */
    private Handler checkJailHandler;

    /**
     * Non-cancellable dialog whose only button finishes the activity, so a jailed viewer can only
     * leave.
     */
    private void showJailDialog() {
        AlertDialog dialog = new AlertDialog.Builder(this, R.style.MyDialogTheme).create();
        dialog.setTitle(getString(R.string.some_string_83));
        dialog.setCancelable(false);
        dialog.setMessage(getString(R.string.some_string_86));
        dialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.broadcasting_activity_dialog3), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        dialog.show();



    }


    /**
     * Switches the screen to the channelId and nickname the list click has just set. Teardown
     * comes before setup. The socket is closed and the chat cleared, then the player is released
     * and the resume point cleared. releasePlayer has just saved the old channel's position, and
     * the new stream must not seek to it. Pending live pings stop. startWebSocket then reopens the
     * room directly, without a new moderation check.
     */
    private void loadChannel() {

        chatWebSocket.closeWebSocket();
        chattingAdapter.clear();
        releasePlayer();
        clearResumePosition();
        liveNowHandler.removeCallbacks(sendLiveNowRunnable);
        hideLiveList();

        getUserInformation();
        initializePlayer();
        getBroadcastUuid();
        startWebSocket();

    }

    /**
     * Finds every view, wires click and touch listeners, creates the three adapters and loads
     * static drawables with Glide. It only builds the UI and sends no requests.
     */
    private void setupWidget() {
        induceChatLayout = findViewById(R.id.induceChatLayout);
        induceChatImageView = findViewById(R.id.induceChatImageView);

        View induceChatCloseButton = findViewById(R.id.induceChatCloseButton);
        induceChatCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                induceChatLayout.setVisibility(View.GONE);
            }
        });

        SwippeableRelativeLayout topLayout = findViewById(R.id.topLayout);


        // Sets the top layout's height to the display width, making it square: on a 1080 x 2340
        // display it becomes 1080 px tall.
        ViewGroup.LayoutParams layoutParams = topLayout.getLayoutParams();
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        layoutParams.height = size.x;
        // Only two gestures act: a left swipe opens the live list and a plain touch closes it.
        // Right swipes are only logged, and each callback returns false.
        mGestureDetector = new GestureDetector(this, new CustomGestureListener(topLayout) {
            @Override
            public boolean onSwipeRight() {
                Log.e("SWIPE", "RIGHT");
                return false;
            }

            @Override
            public boolean onSwipeLeft() {
                Log.e("SWIPE", "LEFT");
                showLiveList();
                return false;
            }

            @Override
            public boolean onTouch() {
                hideLiveList();
                Log.e("SWIPE", "TOUCH");
                return false;
            }


        });
        // The listener reports the event as consumed exactly when the gesture detector did not
        // consume it.
        topLayout.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                return !mGestureDetector.onTouchEvent(event);
            }
        });
        topLayout.setGestureDetector(mGestureDetector);

        liveProgressBar = findViewById(R.id.liveProgressBar);

        liveListLayout = findViewById(R.id.liveListLayout);
        translucenceBlackView = findViewById(R.id.translucenceBlackView);
        translucenceBlackView.setOnClickListener(this);
        RecyclerView liveRecyclerView = findViewById(R.id.liveRecyclerView);
        liveRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The tapped channel replaces channelId and nickname before loadChannel reads them.
        adapter = new LiveRecommendAdapter(this, new LiveRecommendAdapter.ItemClick() {
            @Override
            public void itemClicked(List<Chanlist> liveChannelListItems, Chanlist channel) {
                channelId = channel.getId();
                nickname = channel.getNick();

                loadChannel();
            }
        });
        liveRecyclerView.setAdapter(adapter);


        profileImageView = findViewById(R.id.profileImageView);
        findViewById(R.id.profileImageView).setOnClickListener(this);
        nickTextView = findViewById(R.id.nickTextView);
        followCountTextView = findViewById(R.id.followCountTextView);
        heartCountTextView = findViewById(R.id.heartCountTextView);

        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Chat rows call back into this activity. Tapping a user opens their profile, and the
        // share and follow prompts in the list run shareLink and a follow request.
        chattingAdapter = new ChattingAdapter(this, new ChattingAdapter.ChatListClick() {
            @Override
            public void clickUser(String s) {
               getUserProfile(s);
            }

            @Override
            public void shareButtonClick() {
                shareLink();
            }

            @Override
            public void followButtonClick() {
                // alreadyFollowed is set before the request leaves, so repeated taps send at most
                // one toggle. The subscribe button is hidden only when the result is 1.
                if(!alreadyFollowed) {
                    alreadyFollowed = true;
                    new ToggleFollow(viscoopAPI, new ToggleFollow.ToggleListener() {
                        @Override
                        public void toggleResult(int result) {
                            if(result == 1){
                                Toast.makeText(SocialPlayerActivity.this, getString(R.string.social_player_act_02), Toast.LENGTH_SHORT).show();
                                subscribeButton.setVisibility(View.GONE);
                            }
                        }
                    }).toggleFollow(channelId);
                }
            }
        });
        recyclerView.setAdapter(chattingAdapter);
        ImageView heartImageView = findViewById(R.id.heartImageView);
        TextView chattingButton = findViewById(R.id.chattingButton);
        balloonButton = findViewById(R.id.balloonButton);
        timeTextView = findViewById(R.id.timeTextView);
        liveLayout = findViewById(R.id.liveLayout);

        heartImageView.setOnClickListener(this);
        chattingButton.setOnClickListener(this);
        balloonButton.setOnClickListener(this);



        chatEditText = findViewById(R.id.chatEditText);

        // Only the keyboard's send action sends the text. Returning false leaves the event to the
        // default handling.
        chatEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if(actionId == EditorInfo.IME_ACTION_SEND) {
                    sendMessage();
                }
                return false;
            }
        });

        Glide.with(this).load(R.drawable.heart_beauty).into(heartImageView);
        giftStartButton = findViewById(R.id.giftStartButton);
        giftStartButton.setOnClickListener(this);
        ImageView recommendImageView = findViewById(R.id.recommendButton);
        Glide.with(this).load(R.drawable.thumbs_up).into(recommendImageView);
        recommendImageView.setOnClickListener(this);


        giftLayoutClose = findViewById(R.id.giftLayoutClose);
        giftLayoutClose.setOnClickListener(this);
        giftLayout = findViewById(R.id.giftLayout);
        Glide.with(this).load(R.drawable.giftbutton).into(giftStartButton);


        ImageView roseImageView = findViewById(R.id.roseImageView);
        Glide.with(this).load(R.drawable.rose_icon).into(roseImageView);
        ImageView sapImageView = findViewById(R.id.sapImageView);
        Glide.with(this).load(R.drawable.sapphire_icon).into(sapImageView);
        ImageView staminaImageView = findViewById(R.id.staminaImageView);
        Glide.with(this).load(R.drawable.stamina_drink).into(staminaImageView);
        ImageView bananaImageView = findViewById(R.id.bananaImageView);
        Glide.with(this).load(R.drawable.banana_icon).into(bananaImageView);

        ImageView heartImageViewInBottom = findViewById(R.id.heartImageViewInBottom);
        Glide.with(this).load(R.drawable.heart_beauty).into(heartImageViewInBottom);

        giftImageView = findViewById(R.id.giftImageView);
        giftDetailLayoutClose = findViewById(R.id.giftDetailLayoutClose);
        giftDetailLayoutClose.setOnClickListener(this);
        giftDetailLayout = findViewById(R.id.giftDetailLayout);
        giftDetailTextView = findViewById(R.id.giftDetailTextView);
        giftAmountEditText = findViewById(R.id.giftAmountEditText);

        //heart layout
        heartDetailLayoutClose = findViewById(R.id.heartDetailLayoutClose);
        heartDetailLayoutClose.setOnClickListener(this);
        heartDetailLayout = findViewById(R.id.heartDetailLayout);
        heartImageViewInDetail = findViewById(R.id.heartImageViewInDetail);
        heartDetailTextView = findViewById(R.id.heartDetailTextView);
        heartAmountEditText = findViewById(R.id.heartAmountEditText);

        subscribeButton = findViewById(R.id.subscribeButton);
        subscribeButton.setOnClickListener(this);


        ImageView settingImageView = findViewById(R.id.settingButton);
        ImageView userListImageView = findViewById(R.id.userListButton);
        settingImageView.setOnClickListener(this);
        userListImageView.setOnClickListener(this);
        Glide.with(this).load(R.drawable.setting_key).into(settingImageView);
        Glide.with(this).load(R.drawable.menu_key).into(userListImageView);

        // The four gift tiles and the many-hearts tile route to onClick, which opens the matching
        // detail panel.
        findViewById(R.id.bananaLayout).setOnClickListener(this);
        findViewById(R.id.sapLayout).setOnClickListener(this);
        findViewById(R.id.staminaLayout).setOnClickListener(this);
        findViewById(R.id.roseLayout).setOnClickListener(this);
        findViewById(R.id.heartManyLayout).setOnClickListener(this);

        // Taps on the top and bottom areas reach onClick, which closes any open gift or heart
        // panel.
        findViewById(R.id.bottomLayout).setOnClickListener(this);
        findViewById(R.id.topLayout).setOnClickListener(this);

        findViewById(R.id.sendGiftButton).setOnClickListener(this);
        findViewById(R.id.sendHeartButton).setOnClickListener(this);
        // Giving the detail panels a listener makes taps inside them land on the panel itself.
        // onClick has no case for these ids, so such taps do nothing and do not reach the areas
        // behind.
        findViewById(R.id.giftDetailLayout).setOnClickListener(this);
        findViewById(R.id.heartDetailLayout).setOnClickListener(this);


        //quiz layout
        quizLayout = findViewById(R.id.quizLayout);
        // Same for the quiz panel: its case in onClick is empty, so taps on it are absorbed there.
        quizLayout.setOnClickListener(this);
        quizTopTitleTextView = findViewById(R.id.quizTopTitleTextView);
        quizCountDownTextView = findViewById(R.id.quizCountDownTextView);
        quizNumberTextView = findViewById(R.id.quizNumberTextView);
        quizContentTextView = findViewById(R.id.quizContentTextView);
        quizRewardTextView = findViewById(R.id.quizRewardTextView);

        answerOneTextView = findViewById(R.id.answerOneTextView);
        answerTwoTextView = findViewById(R.id.answerTwoTextView);
        answerThreeTextView = findViewById(R.id.answerThreeTextView);
        answerFourTextView = findViewById(R.id.answerFourTextView);

        answerOneLayout = findViewById(R.id.answerOneLayout);
        answerOneLayout.setOnClickListener(this);
        answerTwoLayout = findViewById(R.id.answerTwoLayout);
        answerTwoLayout.setOnClickListener(this);
        answerThreeLayout = findViewById(R.id.answerThreeLayout);
        answerThreeLayout.setOnClickListener(this);
        answerFourLayout = findViewById(R.id.answerFourLayout);
        answerFourLayout.setOnClickListener(this);


        firstGraph = findViewById(R.id.firstGraph);
        secondGraph = findViewById(R.id.secondGraph);
        thirdGraph = findViewById(R.id.thirdGraph);
        forthGraph = findViewById(R.id.forthGraph);
        // Each thumb is mutated before it is hidden so the shared drawable is not changed for
        // other bars. Without thumbs the SeekBars act as plain bars for the answer graphs.
        firstGraph.getThumb().mutate().setAlpha(0);
        secondGraph.getThumb().mutate().setAlpha(0);
        thirdGraph.getThumb().mutate().setAlpha(0);
        forthGraph.getThumb().mutate().setAlpha(0);
        // Each bar's touch listener returns true, so touches never move the bar. Any touch selects
        // that answer, provided the quiz is still open.
        firstGraph.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                selectMultipleQuestionAnswer(1);
                return true;
            }
        });
        secondGraph.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                selectMultipleQuestionAnswer(2);
                return true;
            }
        });
        thirdGraph.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                selectMultipleQuestionAnswer(3);
                return true;
            }
        });
        forthGraph.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                selectMultipleQuestionAnswer(4);
                return true;
            }
        });

        answerOneCountTextView = findViewById(R.id.answerOneCountTextView);
        answerTwoCountTextView = findViewById(R.id.answerTwoCountTextView);
        answerThreeCountTextView = findViewById(R.id.answerThreeCountTextView);
        answerFourCountTextView = findViewById(R.id.answerFourCountTextView);

        correctAnimationTextView = findViewById(R.id.correctAnimationTextView);
        incorrectAnimationTextView = findViewById(R.id.incorrectAnimationTextView);

        congratulationLayout = findViewById(R.id.congratulationLayout);
        ImageView congratulationImageView = findViewById(R.id.congratulationImageView);
        Glide.with(this).load(R.drawable.congratulation_background).apply(RequestOptions.centerCropTransform()).into(congratulationImageView);

        shortAnswerEditText = findViewById(R.id.shortAnswerEditText);


        multipleQuizLayout = findViewById(R.id.multipleQuizLayout);
        shortAnswerLayout = findViewById(R.id.shortAnswerLayout);

        congTitleTextView = findViewById(R.id.congTitleTextView);
        congMiddleTextView = findViewById(R.id.congMiddleTextView);
        congBottomTextView = findViewById(R.id.congBottomTextView);

        // Both views open the quiz ranking through showQuizAllResult.
        findViewById(R.id.quizResultTestButton).setOnClickListener(this);
        findViewById(R.id.quizMakeUpTextView).setOnClickListener(this);



        settlementTitleTextView = findViewById(R.id.settlementTitleTextView);

        quizSettlementLayout = findViewById(R.id.quizSettlementLayout);
        // Close button for the ranking panel. onClick hides the panel with a slide to the bottom.
        settlementCloseButtonImageView  = findViewById(R.id.settlementCloseButtonImageView);
        Glide.with(this).load(R.drawable.notice_close).into(settlementCloseButtonImageView);
        settlementCloseButtonImageView.setOnClickListener(this);


        settlementRecyclerView = findViewById(R.id.settlementRecyclerView);
        settlementRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        quizSettlementAdapter = new QuizSettlementAdapter(this);
        settlementRecyclerView.setAdapter(quizSettlementAdapter);



    }

    // Words masked with "**" in outgoing chat messages
    private String[] badWords = {"간나새끼", "개간나", "쌍간나", "갈보", "시발", "개간년", "개년",
            "개새끼", "개씨발", "개씹", "개좆", "느개비", "느금마", "니미럴", "니기미", "니상년", "닥쳐", "돼지새끼", "등신", "똘추",
            "똥개", "맘충", "미친년", "미친새끼", "변태새끼", "병신", "보지", "보지년", "보추", "븅딱", "빠가", "빨통", "빡대가리", "뻐큐",
            "상폐녀", "싸가지", "씨발", "쌍놈", "쌍년", "씨부랄", "씨방새", "씨방놈", "씨방년", "씨방짭새", "씹새끼", "씹새", "씹창", "씹년",
            "씹치남", "씹치녀", "애자", "양아치", "엠창", "엠창인생", "육변기", "육시럴", "인간쓰레기", "잡놈", "정신병자", "저능아",
            "장애인", "조센징", "졸라", "종간나새끼", "좆간나새끼", "좆같다", "좆까", "좆나", "존나", "좆망", "좆물", "좆밥", "좆만이",
            "존만이", "좆만한게", "좆대가리", "짭새", "짱깨", "찐따", "창녀", "창놈", "틀딱충", "한남", "한남충", "호구",
            "호로", "후레자식", "호모", "화냥년", "후장", "후빨"};


    /**
     * Sends the typed text through the socket. Empty text returns before any state changes.
     * Otherwise every occurrence of each listed word is replaced by "**", so "abc" with "b" listed
     * becomes "a**c". Entries are checked in array order, so when one entry is contained in a
     * later one, the earlier replacement runs first. Only exactly empty input is skipped; text
     * made of spaces still goes out.
     */
    private void sendMessage() {
        String chat = chatEditText.getText().toString();
        if(chat.equals("")) {
            return;
        }

        for (int i = 0; i < badWords.length; i++) {
            if(chat.contains(badWords[i])) {
                chat = chat.replace(badWords[i], "**");
            }
        }

        if(induceChatLayout.isShown()) {
            induceChatLayout.setVisibility(View.GONE);
        }

        // Set before sending, so the 20-second prompt is suppressed even when no socket exists.
        hasChatted = true;

        if(chatWebSocket != null) {
            if(isSazafu) {
                chatWebSocket.sendSazafu(chat, selectedChattingColor);
            } else {
                chatWebSocket.sendMessage(chat, selectedChattingColor);
            }

        }

        // Cleared whether or not the socket existed.
        chatEditText.setText("");
    }



    /**
     * Fetches the current channel owner's profile through the cookie-aware API. Retrofit delivers
     * the callback on the main thread, so showProfile touches views directly. Failures and replies
     * whose success is not 1 are ignored. When the viewer does not follow the channel (like is 0),
     * a follow prompt is added to the chat 5 seconds later, but only if the prompt handler already
     * exists.
     */
    private void getUserInformation() {
        viscoopAPI.getUserInfo(channelId).enqueue(new Callback<User>() {
            @Override
            public void onResponse(Call<User> call, Response<User> response) {
                if(response.body() != null && response.body().getSuccess() == 1) {
                    showProfile(response.body());

                    if(response.body().getLike() == 0) {
                        if(showChatAlertHandler != null) {
                            showChatAlertHandler.postDelayed(showFollowChatRunnable, 5000);
                        }
                    }

                }
            }

            @Override
            public void onFailure(Call<User> call, Throwable t) {

            }
        });
    }

    // Keeps telling the chat server that this viewer is watching, once per second
    private Runnable sendLiveNowRunnable = new Runnable() {
        @Override
        public void run() {
            // The first ping runs 2 s after startWebSocket. loadChannel and onDestroy remove
            // pending pings, and a null socket only skips the send while the chain goes on.
            if(chatWebSocket != null) {
                chatWebSocket.sendLiveNow();
            }

            liveNowHandler.postDelayed(sendLiveNowRunnable, 1000);
        }
    };

    private Handler liveNowHandler;


    /**
     * Fills the header from the profile. Counts use Korean-locale grouping, so 12345 followers
     * shows as "12,345". The subscribe button is hidden on one's own channel or when like is above
     * 0. The picture name is joined with channelId into an image address, which is loaded
     * round-cropped in the header and center-cropped in the greeting prompt.
     */
    private void showProfile(User user) {

        this.channelTitle = user.getTitle();
        nickTextView.setText(user.getNick());
        followCountTextView.setText(String.format(Locale.KOREA, "%,d", user.getFollowerCount()));
        heartCountTextView.setText(String.format(Locale.KOREA, "%,d", user.getLikesCount()));

        if(channelId.equals(myId)) {
            subscribeButton.setVisibility(View.GONE);
        } else {
            if(user.getLike() > 0) {
                subscribeButton.setVisibility(View.GONE);
            } else {
                subscribeButton.setVisibility(View.VISIBLE);
            }
        }

        String s = "https://fd.liveapp.example/propic/" + channelId + "/" + user.getPic();
        Glide.with(this).load(s).apply(RequestOptions.circleCropTransform()).into(profileImageView);
        Glide.with(this).load(s).apply(RequestOptions.centerCropTransform()).into(induceChatImageView);

    }

    /**
     * Only looks up the PlayerView. initializePlayer creates the player lazily.
     */
    private void setupExoPlayer() {
        playerView = findViewById(R.id.player_view);
    }

    /**
     * Sets window and position to their unset constants. initializePlayer seeks only when the
     * window index differs from the unset one.
     */
    private void clearResumePosition() {
        resumeWindow = C.INDEX_UNSET;
        resumePosition = C.TIME_UNSET;
    }
    /**
     * With true, data loads feed the shared bandwidth meter used for adaptive selection. The DASH
     * and SmoothStreaming manifest factories in buildMediaSource pass false, so their factory gets
     * a null meter.
     */
    private DataSource.Factory buildDataSourceFactory(boolean useBandwidthMeter) {
        return ((MyApplication) getApplication())
                .buildDataSourceFactory(useBandwidthMeter ? BANDWIDTH_METER : null);
    }

    /**
     * Builds the player only when none exists, so calls from onResume, the player view's retry and
     * the end-of-stream retry reuse it. The media source is rebuilt and prepared on every call.
     * With an empty channel id it returns before doing anything. A saved resume point is applied
     * by seeking before prepare.
     */
    private void initializePlayer() {
        if(channelId.equals("")) {
            return;
        }
        boolean needNewPlayer = player == null;
        if (needNewPlayer) {
            // Adaptive selection lets the player switch among quality tracks using the shared
            // meter's estimates.
            ExoTrackSelection.Factory adaptiveTrackSelectionFactory =
                    new AdaptiveTrackSelection.Factory();
            trackSelector = new DefaultTrackSelector(this, adaptiveTrackSelectionFactory);
            lastSeenTrackGroupArray = null;
            eventLogger = new EventLogger(trackSelector);

            // Extension renderers are switched on only when the application object says so.
            int extensionRendererMode =
                    ((MyApplication) getApplication()).useExtensionRenderers()
                            ? DefaultRenderersFactory.EXTENSION_RENDERER_MODE_ON
                            : DefaultRenderersFactory.EXTENSION_RENDERER_MODE_OFF;
            DefaultRenderersFactory renderersFactory =
                    new DefaultRenderersFactory(this, extensionRendererMode);

            player = new SimpleExoPlayer.Builder(this, renderersFactory).setTrackSelector(trackSelector)
                    .setBandwidthMeter(BANDWIDTH_METER).build();

            player.addListener(new PlayerEventListener());
            player.addAnalyticsListener(eventLogger);

            // Uses the saved play state: true at first, and later copied from the old player by
            // releasePlayer.
            player.setPlayWhenReady(shouldAutoPlay);


            playerView.setPlayer(player);
            // Registering this activity as playback preparer lets the player view's retry control
            // call preparePlayback, which runs initializePlayer again.
            playerView.setPlaybackPreparer(this);
        }

        String videoAddress = "http://play1.liveapp.example:8080/live/" + channelId + "_orig.flv";
        String videoAddress1 = "https://play1.liveapp.example:25671/live/play/" + channelId + "/orig";
        Uri[] uris;
        String[] extensions;

        uris = new Uri[1];
        extensions = new String[1];

        // This single URI is the one played. Its extension comes from the intent extra; when that
        // is null, the URI's path decides the type.
        uris[0] = Uri.parse(videoAddress1);
        extensions[0] = getIntent().getStringExtra(EXTENSION_EXTRA);



        // When the utility asks for storage permission, preparation stops here and no source is
        // built.
        if (Util.maybeRequestReadExternalStoragePermission(this, uris)) {
            return;
        }

        MediaSource[] mediaSources = new MediaSource[uris.length];
        for (int i = 0; i < uris.length; i++) {
            mediaSources[i] = buildMediaSource(uris[i], extensions[i]);
        }
        // A single source is used as is; several would be joined into one concatenated playlist.
        MediaSource mediaSource =
                mediaSources.length == 1 ? mediaSources[0] : new ConcatenatingMediaSource(mediaSources);



        // With a resume point, the player seeks first and prepare gets resetPosition false, so
        // prepare keeps the seek. Without one, prepare resets to the default position.
        boolean haveResumePosition = resumeWindow != C.INDEX_UNSET;
        if (haveResumePosition) {
            player.seekTo(resumeWindow, resumePosition);
        }

        player.prepare(mediaSource, !haveResumePosition, false);
        inErrorState = false;
    }

    /**
     * Chooses the source class by content type: DASH, SmoothStreaming, HLS, or progressive for
     * TYPE_OTHER. A non-empty override such as "mpd" is inferred from ".mpd". Otherwise the URI's
     * own path decides, and a path without a recognised streaming extension yields TYPE_OTHER and
     * a progressive source.
     */
    private MediaSource buildMediaSource(Uri uri, String overrideExtension) {
        @C.ContentType
        int type =
                TextUtils.isEmpty(overrideExtension)
                        ? Util.inferContentType(uri)
                        : Util.inferContentType("." + overrideExtension);
        switch (type) {
            case C.TYPE_DASH:
                return new DashMediaSource.Factory(
                        new DefaultDashChunkSource.Factory(mediaDataSourceFactory), buildDataSourceFactory(false))
                        .createMediaSource(MediaItem.fromUri(uri));
            case C.TYPE_SS:
                return new SsMediaSource.Factory(
                        new DefaultSsChunkSource.Factory(mediaDataSourceFactory), buildDataSourceFactory(false))
                        .createMediaSource(MediaItem.fromUri(uri));
            case C.TYPE_HLS:
                return new HlsMediaSource.Factory(mediaDataSourceFactory)
                        .createMediaSource(MediaItem.fromUri(uri));
            case C.TYPE_OTHER:
                return new ProgressiveMediaSource.Factory(mediaDataSourceFactory)
                        .createMediaSource(MediaItem.fromUri(uri));
            default: {
                // Any other content type stops here with an IllegalStateException naming the type.
                throw new IllegalStateException("Unsupported type: " + type);
            }
        }
    }

    /**
     * Stores where playback is. Negative positions are clamped to 0, so a later seek never gets a
     * negative time.
     */
    private void updateResumePosition() {
        resumeWindow = player.getCurrentWindowIndex();
        resumePosition = Math.max(0, player.getContentPosition());
    }

    /**
     * True only for source errors whose cause chain contains a BehindLiveWindowException, meaning
     * the player fell behind the part of the live stream still available. Renderer and other error
     * types return false without walking the chain.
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

    /**
     * Both overloads show a long toast on the application context.
     */
    private void showToast(int messageId) {
        showToast(getString(messageId));
    }

    private void showToast(String message) {
        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
    }

    /**
     * Releases the player, saving its state, unless the pause came from opening the share chooser.
     */
    @Override
    public void onPause() {
        super.onPause();
        if(!justClickedShare) {
            releasePlayer();
        }
    }

    /**
     * Releases the player and the socket, then removes the pending callbacks of every handler and
     * nulls each one. Runnables that re-post themselves check their handler for null, so this also
     * ends those chains. The keep-screen-on flag is cleared here as well.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        releasePlayer();

        if(chatWebSocket != null) {
            chatWebSocket.closeWebSocket();
        }

        if(liveNowHandler != null) {
            liveNowHandler.removeCallbacks(sendLiveNowRunnable);
            liveNowHandler = null;
        }

        if(showChatAlertHandler != null) {
            showChatAlertHandler.removeCallbacks(showChatAlertRunnable);
            showChatAlertHandler.removeCallbacks(showFollowChatRunnable);
            showChatAlertHandler = null;
        }




        if(howLongTimeNoChat != null) {
            howLongTimeNoChat.removeCallbacks(showNoChatAlert);
            howLongTimeNoChat = null;
        }

        if(retryHandler != null){
            retryHandler.removeCallbacks(retryRunnable);
            retryHandler = null;
        }

        if(checkJailHandler != null) {
            checkJailHandler.removeCallbacks(checkJailRunnable);
            checkJailHandler = null;
        }

        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        if(correctHandler != null) {
            correctHandler.removeCallbacks(correctRunnable);
            correctHandler = null;
        }

        if(incorrectHandler != null) {
            incorrectHandler.removeCallbacks(incorrectRunnable);
            incorrectHandler = null;
        }

        if(quizCountDownHandler != null){
            quizCountDownHandler.removeCallbacks(quizCountDownRunnable);
            quizCountDownHandler = null;
        }

    }

    /**
     * Saves play state and position before releasing, then drops the player, selector and logger.
     * initializePlayer then builds new ones and resumes where this player stopped. With no player
     * it does nothing.
     */
    private void releasePlayer() {
        if (player != null) {
            shouldAutoPlay = player.getPlayWhenReady();
            updateResumePosition();
            player.release();
            player = null;
            trackSelector = null;
            eventLogger = null;
        }
    }

    /**
     * Checks device blocking on every resume. The stream is prepared again unless the screen is
     * returning from the share chooser. In that case only the flag is cleared, because onPause
     * kept the player running.
     */
    @Override
    protected void onResume() {
        super.onResume();

        checkIsMyDeviceBlocked();

        if(!justClickedShare) {
            initializePlayer();
        } else {
            justClickedShare = false;
        }
    }

    /**
     * Sends the device's ANDROID_ID to the second API. Only HTTP status 255 counts as blocked: the
     * "reason" field of its JSON body goes into a non-cancellable dialog that finishes the
     * activity. Other statuses, failures and unreadable bodies leave the screen open.
     */
    private void checkIsMyDeviceBlocked() {
        String deviceUniqueId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        System.out.println("checkIsMyDeviceBlocked deviceUniqueId : " + deviceUniqueId);
        HashMap<String, String> options = new HashMap<>();
        options.put("deviceUniqueId", deviceUniqueId);

        viscoopNewApi.isMyDeviceBlocked(options).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                System.out.println("checkIsMyDeviceBlocked code : " + response.code());
                System.out.println("checkIsMyDeviceBlocked body : " + response.body());


                if(response.code() == 255) {
                    String reason = "";
                    try {
                        String body = response.body().string();
                        JSONObject jsonObject = new JSONObject(body);
                        reason = jsonObject.getString("reason");
                        showDeviceBlockDialog(reason);
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {

            }
        });
    }


    /**
     * The same dialog as the jail dialog, with the server's reason appended after the message.
     */
    private void showDeviceBlockDialog(String reason) {
        AlertDialog dialog = new AlertDialog.Builder(this, R.style.MyDialogTheme).create();
        dialog.setTitle(getString(R.string.some_string_83));
        dialog.setCancelable(false);
        dialog.setMessage(getString(R.string.some_string_86) + " 사유 : " + reason);
        dialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.broadcasting_activity_dialog3), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        dialog.show();
    }



    private Handler mainHandler;
    /**
     * Called by the player view when the user asks to retry. Rebuilding goes through
     * initializePlayer, so the saved resume point applies.
     */
    @Override
    public void preparePlayback() {
        initializePlayer();
    }

    /**
     * Player listener that shows the spinner while buffering, retries after the stream ends, turns
     * decoder errors into toasts and keeps the resume point current.
     */
    private class PlayerEventListener implements Player.EventListener {

        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            switch (playbackState) {
                case Player.STATE_IDLE:
                    System.out.println("SDFKLJDSL SOCIAL STATE_IDLE");
                    break;
                case Player.STATE_BUFFERING:
                    progressBar.setVisibility(View.VISIBLE);
                    System.out.println("SDFKLJDSL SOCIAL STATE_BUFFERING");
                    break;
                case Player.STATE_READY:
                    progressBar.setVisibility(View.GONE);
                    System.out.println("SDFKLJDSL SOCIAL STATE_READY");
                    break;
                // An ended stream is retried 500 ms later by retryRunnable, which releases and
                // rebuilds the player. The handler is created on first use and reused.
                case Player.STATE_ENDED:
                    System.out.println("SDFKLJDSL SOCIAL STATE_ENDED");
                    if(retryHandler == null) {
                        retryHandler = new Handler();
                    }
                    retryHandler.postDelayed(retryRunnable, 500);
                    break;
                default:
                    break;
            }
        }



        /**
         * Refreshes the saved point only while an error is pending, so seeks made before a retry
         * are kept.
         */
        @Override
        public void onPositionDiscontinuity(@Player.DiscontinuityReason int reason) {
            if (inErrorState) {
                updateResumePosition();
            }
        }

        /**
         * Maps decoder start-up failures to readable toasts: a failed decoder query, a missing
         * secure decoder, no decoder for the MIME type, or a named decoder that failed to start.
         * Afterwards, falling behind the live window restarts from the default position with a
         * fresh prepare. Any other error only saves the position for the next retry.
         */
        @Override
        public void onPlayerError(ExoPlaybackException e) {
            System.out.println("SDFKLJDSL SOCIAL ERROR!!!!!");
            e.printStackTrace();
            System.out.println("SDFKLJDSL SOCIAL ERROR!!!!! END");
            String errorString = null;
            if (e.type == ExoPlaybackException.TYPE_RENDERER) {
                Exception cause = e.getRendererException();
                if (cause instanceof MediaCodecRenderer.DecoderInitializationException) {
                    MediaCodecRenderer.DecoderInitializationException decoderInitializationException =
                            (MediaCodecRenderer.DecoderInitializationException) cause;
                    if (decoderInitializationException.codecInfo == null) {
                        if (decoderInitializationException.getCause() instanceof MediaCodecUtil.DecoderQueryException) {
                            errorString = getString(R.string.error_querying_decoders);
                        } else if (decoderInitializationException.secureDecoderRequired) {
                            errorString =
                                    getString(
                                            R.string.error_no_secure_decoder, decoderInitializationException.mimeType);
                        } else {
                            errorString = getString(R.string.error_no_decoder, decoderInitializationException.mimeType);
                        }
                    } else {
                        errorString =
                                getString(
                                        R.string.error_instantiating_decoder,
                                        decoderInitializationException.codecInfo.name);
                    }
                }
            }
            if (errorString != null) {
                showToast(errorString);
            }
            inErrorState = true;
            // Clearing the resume point first makes initializePlayer prepare without seeking back
            // to the stale position.
            if (isBehindLiveWindow(e)) {
                clearResumePosition();
                initializePlayer();
            } else {
                updateResumePosition();
            }
        }

        /**
         * Checks support once per new track group array. When the mapped info shows video or audio
         * tracks that no renderer supports, a toast says so. The reference is stored afterwards,
         * so the same array does not warn twice.
         */
        @Override
        public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
            if (trackGroups != lastSeenTrackGroupArray) {
                MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
                if (mappedTrackInfo != null) {
                    if (mappedTrackInfo.getTypeSupport(C.TRACK_TYPE_VIDEO)
                            == MappingTrackSelector.MappedTrackInfo.RENDERER_SUPPORT_UNSUPPORTED_TRACKS) {
                        showToast(R.string.error_unsupported_video);
                    }
                    if (mappedTrackInfo.getTypeSupport(C.TRACK_TYPE_AUDIO)
                            == MappingTrackSelector.MappedTrackInfo.RENDERER_SUPPORT_UNSUPPORTED_TRACKS) {
                        showToast(R.string.error_unsupported_audio);
                    }
                }
                lastSeenTrackGroupArray = trackGroups;
            }
        }
    }

    /**
     * Posted 500 ms after STATE_ENDED. Release followed by initializePlayer rebuilds the player
     * for the same channel, carrying play state and position through releasePlayer.
     */
    Runnable retryRunnable = new Runnable() {
        @Override
        public void run() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    releasePlayer();
                    initializePlayer();
                }
            });
        }
    };

    /**
     * Asks for confirmation; only the positive button calls submitRecommendation.
     */
    private void sendRecommendation() {
        System.out.println("SD:FKDJFSLKJDF");
        final androidx.appcompat.app.AlertDialog dialog = new androidx.appcompat.app.AlertDialog.Builder(this, R.style.MyDialogTheme).create();
        dialog.setTitle(getString(R.string.some_string_51));
        dialog.setMessage(getString(R.string.some_string_52));

        dialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.broadcast_act_02), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                submitRecommendation();
            }
        });

        dialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.broadcast_act_03), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        dialog.show();

    }

    /**
     * Sends a recommendation for channelId with the source tag "social". The reply is only logged.
     */
    private void submitRecommendation() {
        viscoopAPI.sendRecommendation(channelId, "social").enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                Log.e("RECOMMEND", response.code() + "");
                Log.e("RECOMMEND", response.body() + "");
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {

            }
        });
    }


    /**
     * Single click handler for every view registered with this activity, dispatched by view id.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.settingButton:
                showSettingBottomDialog();
                break;
            case R.id.translucenceBlackView:
              hideLiveList();
              break;
            case R.id.profileImageView:
                getUserProfile(channelId);
                break;
            // One tap sends a single heart. Larger amounts go through the heart panel.
            case R.id.heartImageView:
                if(chatWebSocket != null) {
                    chatWebSocket.sendHeart(1);
                }
                break;
            case R.id.chattingButton:
                isSazafu = false;
                // Switching back to normal chat resets the button and input colours to the default
                // scheme.
                balloonButton.setBackgroundColor(ContextCompat.getColor(this, R.color.textColor));
                balloonButton.setBackgroundColor(ContextCompat.getColor(this, R.color.weak_key_color));
                chatEditText.setBackgroundColor(ContextCompat.getColor(this, R.color.gray_color));
                chatEditText.setTextColor(ContextCompat.getColor(this, R.color.black));

                break;
            case R.id.balloonButton:
                isSazafu = true;
                balloonButton.setBackgroundColor(ContextCompat.getColor(this, R.color.gray_color));
                balloonButton.setBackgroundColor(ContextCompat.getColor(this, R.color.key_color));
                chatEditText.setBackgroundColor(ContextCompat.getColor(this, R.color.weak_key_color));
                chatEditText.setTextColor(ContextCompat.getColor(this, R.color.white));
                break;
            // Unlike the chat prompt, this path hides the button and shows the toast for any
            // result value, without checking for 1.
            case R.id.subscribeButton:
                alreadyFollowed = true;
                new ToggleFollow(viscoopAPI, new ToggleFollow.ToggleListener() {
                    @Override
                    public void toggleResult(int result) {
                        subscribeButton.setVisibility(View.GONE);
                        Toast.makeText(SocialPlayerActivity.this, getString(R.string.social_player_act_02), Toast.LENGTH_SHORT).show();
                    }
                }).toggleFollow(channelId);
                break;
            case R.id.giftStartButton:
                // Swaps the gift button for the gift grid and its close button.
                if(giftStartButton.isShown()) {
                    giftStartButton.setVisibility(View.GONE);
                }
                giftLayout.setVisibility(View.VISIBLE);
                giftLayoutClose.setVisibility(View.VISIBLE);
                break;
            case R.id.giftLayoutClose:
                giftLayout.setVisibility(View.GONE);
                giftLayoutClose.setVisibility(View.GONE);
                giftStartButton.setVisibility(View.VISIBLE);
                break;

            // These item keys must match the cases in showGiftDetail; the chosen key is sent as
            // the item id when the gift is given.
            case R.id.bananaLayout:
                showGiftDetail("first_fruit_banana");
                break;
            case R.id.sapLayout:
                showGiftDetail("first_gem_sapphire");
                break;
            case R.id.staminaLayout:
                showGiftDetail("first_drug_powerdrink");
                break;
            case R.id.roseLayout:
                showGiftDetail("first_flower_rose");
                break;
            case R.id.recommendButton:sendRecommendation();
                break;
            case R.id.heartManyLayout :
                showHeartDetail();
                break;
            // Tapping either area while a gift or heart panel is open closes all of them and
            // restores the gift button. With no panel open the tap does nothing.
            case R.id.bottomLayout:
            case R.id.topLayout:
                if(giftLayout.isShown() || giftDetailLayout.isShown() || heartDetailLayout.isShown()) {
                    giftLayout.setVisibility(View.GONE);
                    giftLayoutClose.setVisibility(View.GONE);
                    giftDetailLayout.setVisibility(View.GONE);
                    giftDetailLayoutClose.setVisibility(View.GONE);
                    heartDetailLayout.setVisibility(View.GONE);
                    heartDetailLayoutClose.setVisibility(View.GONE);
                    giftStartButton.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.giftDetailLayoutClose:
                giftDetailLayout.setVisibility(View.GONE);
                giftDetailLayoutClose.setVisibility(View.GONE);
                giftStartButton.setVisibility(View.VISIBLE);
                break;
            case R.id.heartDetailLayoutClose:
                heartDetailLayout.setVisibility(View.GONE);
                heartDetailLayoutClose.setVisibility(View.GONE);
                giftStartButton.setVisibility(View.VISIBLE);
                break;
            // An empty amount sends nothing; otherwise the typed number of the selected item is
            // given.
            case R.id.sendGiftButton:
                if(giftAmountEditText.getText().toString().equals("")) {
                    return;
                }

                int giftAmount = Integer.parseInt(giftAmountEditText.getText().toString());
                giveGift(selectedItemId, giftAmount);
                break;
            // Heart gifts need at least 100. "50" gets a toast and the panel stays open; "150"
            // sends 150, then the field resets to "100" and the panel closes.
            case R.id.sendHeartButton:
                if(heartAmountEditText.getText().toString().equals("")) {
                    return;
                }

                if(Integer.parseInt(heartAmountEditText.getText().toString()) < 100) {
                    Toast.makeText(SocialPlayerActivity.this, getString(R.string.social_player_act_01), Toast.LENGTH_SHORT).show();
                    return;
                }

                int heartAmount = Integer.parseInt(heartAmountEditText.getText().toString());

                if(chatWebSocket != null) {
                    chatWebSocket.sendHeart(heartAmount);
                }

                heartAmountEditText.setText("100");
                heartDetailLayout.setVisibility(View.GONE);
                heartDetailLayoutClose.setVisibility(View.GONE);
                giftStartButton.setVisibility(View.VISIBLE);

                break;
            case R.id.quizLayout:
                break;
            case R.id.answerOneLayout:
                selectMultipleQuestionAnswer(1);
                break;
            case R.id.answerTwoLayout:
                selectMultipleQuestionAnswer(2);
                break;
            case R.id.answerThreeLayout:
                selectMultipleQuestionAnswer(3);
                break;
            case R.id.answerFourLayout:
                selectMultipleQuestionAnswer(4);
                break;
            case R.id.quizResultTestButton:
            case R.id.quizMakeUpTextView:
                showQuizAllResult();
                break;
            case R.id.userListButton:
                showMemberList();
                break;
            // Hides the ranking panel and plays the slide-out on it.
            case R.id.settlementCloseButtonImageView:

                quizSettlementLayout.setVisibility(View.GONE);
                quizSettlementLayout.startAnimation(outToBottomAnimation());
                break;
            default:
                break;
        }
    }


    /**
     * Closes the gift grid if it is shown and opens the heart panel with the nickname in its text.
     */
    private void showHeartDetail() {
        if(giftLayout.isShown()) {
            giftLayout.setVisibility(View.GONE);
            giftLayoutClose.setVisibility(View.GONE);
        }

        heartDetailLayout.setVisibility(View.VISIBLE);
        heartDetailLayoutClose.setVisibility(View.VISIBLE);

        Glide.with(this).load(R.drawable.heart_beauty).into(heartImageViewInDetail);
        heartDetailTextView.setText(getString(R.string.social_player_act_03) + nickname + getString(R.string.social_player_act_04));
    }

    /**
     * Only asks the socket for members. The list comes back through getMemberList, which opens the
     * bottom sheet.
     */
    private void showMemberList() {

        if(chatWebSocket != null) {
            chatWebSocket.getMemberList();
        }
    }

    /**
     * Opens the gift detail panel for one of four item keys and remembers the key for sending. An
     * unknown key still opens the panel and sets selectedItemId, but leaves the previous image and
     * text in place.
     */
    private void showGiftDetail(String itemId) {


        if(giftLayout.isShown()) {
            giftLayout.setVisibility(View.GONE);
            giftLayoutClose.setVisibility(View.GONE);
        }

        giftDetailLayout.setVisibility(View.VISIBLE);
        giftDetailLayoutClose.setVisibility(View.VISIBLE);

        selectedItemId = itemId;
        switch(itemId){
            case "first_fruit_banana":
                Glide.with(this).load(R.drawable.banana_icon).into(giftImageView);
                giftDetailTextView.setText(getString(R.string.social_player_act_05) + nickname + getString(R.string.social_player_act_09));
                break;
            case "first_flower_rose":
                Glide.with(this).load(R.drawable.rose_icon).into(giftImageView);
                giftDetailTextView.setText(getString(R.string.social_player_act_08) + nickname + getString(R.string.social_player_act_09));
                break;
            case "first_gem_sapphire":
                Glide.with(this).load(R.drawable.sapphire_icon).into(giftImageView);
                giftDetailTextView.setText(getString(R.string.social_player_act_06) + nickname + getString(R.string.social_player_act_09));
                break;
            case "first_drug_powerdrink":
                Glide.with(this).load(R.drawable.stamina_drink).into(giftImageView);
                giftDetailTextView.setText(getString(R.string.social_player_act_07) + nickname + getString(R.string.social_player_act_09));
                break;
        }
    }

    /**
     * Posts the gift (amount, channel and item) to a fixed address through the cookie-aware API.
     * The panels close at once without waiting for the reply. On success or failure the amount
     * field resets to "1", and the reply is only logged.
     */
    private void giveGift(String itemId, int amount) {
        GiftRequest giftRequest = new GiftRequest(amount, channelId, itemId);
        String url = "https://shop.liveapp.example/api/v1/member/donate/product";

        viscoopAPI.giveGift(url, giftRequest).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                Log.e("GIFT", "success: " + response.body());
                Log.e("GIFT", "success: " + response.code());
                Log.e("GIFT", "success: " + response.message());

                SocialPlayerActivity.this.runOnUiThread(() -> {
                    giftAmountEditText.setText("1");
                });



            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.e("GIFT", "failure");

                SocialPlayerActivity.this.runOnUiThread(() -> {
                    giftAmountEditText.setText("1");
                });

            }
        });

        giftLayout.setVisibility(View.GONE);
        giftLayoutClose.setVisibility(View.GONE);
        giftDetailLayout.setVisibility(View.GONE);
        giftDetailLayoutClose.setVisibility(View.GONE);
        giftStartButton.setVisibility(View.VISIBLE);
    }

    /**
     * Opens the chat session in this order: init, connect, select the room by channelId, enter
     * with the nickname. It then schedules live pings after 2 s and the share prompt after 11 s.
     * The moderation re-check starts 20 s after the first session only; later calls from
     * loadChannel find its handler already set.
     */
    private void startWebSocket() {
        chatWebSocket.initWebSocket();
        chatWebSocket.startWebSocket();
        chatWebSocket.setRoomNumber(channelId);
        chatWebSocket.enterRoom(nickname);

        if(liveNowHandler == null) {
            liveNowHandler = new Handler();
        }
        liveNowHandler.postDelayed(sendLiveNowRunnable, 2000);

        if(showChatAlertHandler == null) {
            showChatAlertHandler = new Handler();
        }
        showChatAlertHandler.postDelayed(showChatAlertRunnable, 11000);

        if(checkJailHandler == null) {
            checkJailHandler = new Handler();
            checkJailHandler.postDelayed(checkJailRunnable, 1000 * 20);
        }


    }


    /**
     * Plain messages are only logged; chat rows arrive through the typed callbacks below.
     */
    @Override
    public void getMessage(String chat) {
        Log.e("CHAT!!", chat);
    }

    /**
     * Hands the quiz to showQuizLayout, which moves its view work onto the UI thread.
     */
    @Override
    public void getQuizData(Quiz quiz) {
        showQuizLayout(quiz);
    }

    /**
     * Shows the result of a quiz round. userInfoList is a JSON array of objects with userId and
     * nick_name. Every nickname is listed, and the viewer wins when any userId equals myId. For
     * nicknames a and b, the middle line is the fixed prefix, then " a, b," and the closing " 님".
     * A parse error keeps the entries read before it. With no winners a consolation text replaces
     * the list. The viewer's own animation plays either way and ends in the result layout.
     */
    @Override
    public void getQuizResultData(QuizResult quizResult) {
        System.out.println("SDKJFLDKSFJLKSDFJ " + quizResult.getUserInfoList());
        System.out.println("SDKJFLDKSFJLKSDFJ " + quizResult.getReward());

        int rewardForWinner = quizResult.getReward();
        String userInfoListJsonArrayString = quizResult.getUserInfoList();

        boolean amIWinner = false;
        List<String> options = new ArrayList<>();

        try {
            JSONArray commentsJsonArray = new JSONArray(userInfoListJsonArrayString);
            System.out.println("SDKJFLDKSFJLKSDFJ length : " + commentsJsonArray.length());
            for (int i = 0; i < commentsJsonArray.length(); i++) {
                String userId = commentsJsonArray.getJSONObject(i).getString("userId");
                System.out.println("SDKJFLDKSFJLKSDFJ userId : " +userId);

                String nick_name = commentsJsonArray.getJSONObject(i).getString("nick_name");
                options.add(nick_name);
                if(userId.equals(myId)) {
                    amIWinner = true;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        final boolean finalAmIWinner = amIWinner;
        System.out.println("SDKJFLDKSFJLKSDFJ amIWinner : " +finalAmIWinner);

        String viscorText = "비스커 ";

        boolean hasWinner = false;

        if(options.size() > 0) {
            for (int i = 0; i < options.size(); i++) {
                viscorText = viscorText + " " + options.get(i) + ",";
            }
            viscorText = viscorText + " 님";

            hasWinner = true;
        }


        final boolean finalHasWinner = hasWinner;
        final String finalViscorString = viscorText;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(finalHasWinner) {
                        congTitleTextView.setText("축하합니다!!");
                        congMiddleTextView.setText(finalViscorString);
                        congBottomTextView.setText("하트 " + rewardForWinner + "개씩 드립니다.");
                } else {
                    congTitleTextView.setText("아쉽습니다!!");
                    congMiddleTextView.setText("아쉽게도 맞춘 사람이 없습니다.");
                    congBottomTextView.setText("");
                }

                if(finalAmIWinner) {
                    showCorrectAnimation();
                } else {
                    showFailAnimation();
                }
            }
        });
    }

    /**
     * Socket callbacks may come from another thread, so each row is added on the UI thread and the
     * list then scrolls to its last row. The other chat callbacks below follow the same pattern.
     */
    @Override
    public void getNormalMessage(Chat chat) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                chattingAdapter.add(chat);
                recyclerView.smoothScrollToPosition(chattingAdapter.getChatListSize() - 1);
            }
        });
    }

    @Override
    public void getSazafu(Chat chat) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                chattingAdapter.add(chat);
                recyclerView.smoothScrollToPosition(chattingAdapter.getChatListSize() - 1);
            }
        });
    }

    @Override
    public void getSilenceMessage(Chat chat) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                chattingAdapter.add(chat);
                recyclerView.smoothScrollToPosition(chattingAdapter.getChatListSize() - 1);
            }
        });
    }

    @Override
    public void getLikedMessage(Chat chat) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                chattingAdapter.add(chat);
                recyclerView.smoothScrollToPosition(chattingAdapter.getChatListSize() - 1);
            }
        });
    }

    @Override
    public void getInMessage(Chat chat) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                chattingAdapter.add(chat);
                recyclerView.smoothScrollToPosition(chattingAdapter.getChatListSize() - 1);
            }
        });
    }

    /**
     * A closed socket is only logged; no reconnect is attempted here.
     */
    @Override
    public void closedSocket(String reason, int code) {
        Log.e("CHAT!!CLOSE", reason + " code : " + code);
    }

    /**
     * "1" marks the broadcast live and "0" not live; any other value changes nothing but the
     * timer. The live layout and the subscribe button's alignment change only on a real
     * transition, because each branch checks the layout's current visibility. Going offline also
     * opens the list of other live channels. startTime is parsed as epoch milliseconds for the
     * elapsed-time label.
     */
    @Override
    public void getIsLiveInformation(String isLive, String startTime) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(isLive.equals("1")) {
                    isLiveNow = true;

                    if(!liveLayout.isShown()) {
                        System.out.println("This Broad is Live");


                        hideLiveList();

                        liveLayout.setVisibility(View.VISIBLE);
                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) subscribeButton.getLayoutParams();
                        layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_END);
                        subscribeButton.setLayoutParams(layoutParams);
                    }

                } else if (isLive.equals("0")) {
                    isLiveNow = false;

                    if(liveLayout.isShown()) {

                        System.out.println("This Broad is NOT Live");
                        showLiveList();

                        liveLayout.setVisibility(View.GONE);
                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) subscribeButton.getLayoutParams();
                        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_END);
                        subscribeButton.setLayoutParams(layoutParams);
                    }

                }

                timeTextView.setText(printDifference(Long.parseLong(startTime), System.currentTimeMillis()));
            }
        });
    }

    /**
     * Splits endDate - startDate into days, hours, minutes and seconds by repeated division and
     * remainder. 3,725,000 ms gives 1 h, 2 min and 5 s, shown as "01:02:05". 65,000 ms gives
     * "01:05", and 90,061,000 ms gives "1days 01:01:01". Only zero units above the minutes are
     * left out.
     */
    private String printDifference(long startDate, long endDate){
        long different = endDate - startDate;
        long secondsInMilli = 1000;
        long minutesInMilli = secondsInMilli * 60;
        long hoursInMilli = minutesInMilli * 60;
        long daysInMilli = hoursInMilli * 24;
        long elapsedDays = different / daysInMilli;
        different = different % daysInMilli;
        long elapsedHours = different / hoursInMilli;
        different = different % hoursInMilli;
        long elapsedMinutes = different / minutesInMilli;
        different = different % minutesInMilli;
        long elapsedSeconds = different / secondsInMilli;
        if(elapsedDays != 0) {
            return elapsedDays + "days " + NumToStr(elapsedHours) + ":" + NumToStr(elapsedMinutes) + ":" + NumToStr(elapsedSeconds);
        } else if (elapsedHours != 0) {
            return NumToStr(elapsedHours) + ":" + NumToStr(elapsedMinutes) + ":" + NumToStr(elapsedSeconds);
        } else {
            return NumToStr(elapsedMinutes) + ":" + NumToStr(elapsedSeconds);
        }
    }

    /**
     * Pads values below 10 with one zero: 7 becomes "07", and 42 stays "42".
     */
    public String NumToStr(long num) {
        if(num < 10) {
            return "0" + Long.toString(num);
        } else {
            return Long.toString(num);
        }
    }

    /**
     * The total count always updates, but the event shows in chat only for amounts of 100 or more.
     * Single-heart taps change the counter without adding rows.
     */
    @Override
    public void getHeartReceived(Chat chat) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                heartCountTextView.setText(String.format(Locale.KOREA, "%,d", chat.getCount()));
                if(chat.getAmount() >= 100) {
                    chattingAdapter.add(chat);
                    recyclerView.smoothScrollToPosition(chattingAdapter.getChatListSize() - 1);
                }

            }
        });
    }

    @Override
    public void getDonateReceived(Chat chat) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                chattingAdapter.add(chat);
                recyclerView.smoothScrollToPosition(chattingAdapter.getChatListSize() - 1);
            }
        });
    }

    /**
     * Opens the viewer list in a bottom sheet on the UI thread.
     */
    @Override
    public void getMemberList(List<Member> members, JSONArray rbadges, JSONObject rbadgemap) {
        Log.e("MEMBER", members.size() + ":size");

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showMemberListBottomDialog(members);
            }
        });
    }

    @Override
    public void getHubMessage(Chat chat) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                chattingAdapter.add(chat);
                recyclerView.smoothScrollToPosition(chattingAdapter.getChatListSize() - 1);
            }
        });
    }

    /**
     * Bottom sheet listing viewers under a title that names the broadcaster. Tapping a viewer
     * opens that user's profile through getUserProfile.
     */
    private void showMemberListBottomDialog(List<Member> members) {
        final BottomSheetDialog dialog = new BottomSheetDialog(this);
        dialog.setContentView(R.layout.dialog_member_list_in_bottom);
        TextView memberTitleTextView = dialog.findViewById(R.id.memberTitleTextView);
        memberTitleTextView.setText(nickname + "님 방송의 시청자 리스트");

        RecyclerView memberRecyclerView = dialog.findViewById(R.id.memberRecyclerView);
        memberRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        MemberDialogAdapter memberDialogAdapter = new MemberDialogAdapter(this, new MemberDialogAdapter.MemberClickListener() {
            @Override
            public void clickUser(String id, Member member) {
              getUserProfile(id);
            }
        });
        memberRecyclerView.setAdapter(memberDialogAdapter);
        memberDialogAdapter.addData(members);
        dialog.show();
    }

    /**
     * Each of the twelve swatches sets the chat colour to a fixed hex code, persists it under
     * lastChattingColor so onCreate restores it next time, and closes the sheet. The report button
     * only closes the sheet.
     */
    private void showSettingBottomDialog() {
        final BottomSheetDialog dialog = new BottomSheetDialog(this);
        dialog.setContentView(R.layout.dialog_setting_bottom);


        dialog.findViewById(R.id.oneColor).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedChattingColor = "2fc4e9";
                editor.putString("lastChattingColor", selectedChattingColor);
                editor.apply();
                dialog.dismiss();
            }
        });


        dialog.findViewById(R.id.twoColor).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedChattingColor = "498ae2";
                editor.putString("lastChattingColor", selectedChattingColor);
                editor.apply();
                dialog.dismiss();
            }
        });


        dialog.findViewById(R.id.threeColor).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedChattingColor = "ef7ab7";
                editor.putString("lastChattingColor", selectedChattingColor);
                editor.apply();
                dialog.dismiss();
            }
        });


        dialog.findViewById(R.id.fourColor).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedChattingColor = "e94376";
                editor.putString("lastChattingColor", selectedChattingColor);
                editor.apply();
                dialog.dismiss();
            }
        });


        dialog.findViewById(R.id.fiveColor).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedChattingColor = "83bc7a";
                editor.putString("lastChattingColor", selectedChattingColor);
                editor.apply();
                dialog.dismiss();
            }
        });


        dialog.findViewById(R.id.sixColor).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedChattingColor = "28a41f";
                editor.putString("lastChattingColor", selectedChattingColor);
                editor.apply();
                dialog.dismiss();
            }
        });


        dialog.findViewById(R.id.sevenColor).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedChattingColor = "ffbe33";
                editor.putString("lastChattingColor", selectedChattingColor);
                editor.apply();
                dialog.dismiss();
            }
        });


        dialog.findViewById(R.id.eightColor).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedChattingColor = "ae1818";
                editor.putString("lastChattingColor", selectedChattingColor);
                editor.apply();
                dialog.dismiss();
            }
        });


        dialog.findViewById(R.id.nineColor).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedChattingColor = "d17878";
                editor.putString("lastChattingColor", selectedChattingColor);
                editor.apply();
                dialog.dismiss();
            }
        });


        dialog.findViewById(R.id.tenColor).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedChattingColor = "1c9675";
                editor.putString("lastChattingColor", selectedChattingColor);
                editor.apply();
                dialog.dismiss();
            }
        });


        dialog.findViewById(R.id.elevenColor).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedChattingColor = "c14de2";
                editor.putString("lastChattingColor", selectedChattingColor);
                editor.apply();
                dialog.dismiss();
            }
        });


        dialog.findViewById(R.id.twelveColor).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedChattingColor = "cf4419";
                editor.putString("lastChattingColor", selectedChattingColor);
                editor.apply();
                dialog.dismiss();
            }
        });

        dialog.findViewById(R.id.reportButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Skips the viewer's own id, and does nothing when no own id is stored. A profile with success
     * 1 goes on to getInfoInChat, which adds role data before the dialog opens.
     */
    private void getUserProfile(String id) {
        if (!id.equals(myId) && !myId.equals("")) {
            viscoopAPI.getUserInfo(id).enqueue(new Callback<User>() {
                @Override
                public void onResponse(Call<User> call, Response<User> response) {
                    // An error status has no body, and success 0 (no such member) no profile to show.
                    if (response.body() == null || response.body().getSuccess() != 1) return;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            getInfoInChat(id, response.body());
                        }
                    });
                }

                @Override
                public void onFailure(Call<User> call, Throwable t) {

                }
            });
        }
    }

    /**
     * Collects the viewer's role in this channel and the target's state. myRole is the first entry
     * of my, defaulting to "normal". Manager and master come from the target's room badges, ban
     * from the more list, and blocked == 1 means ignored. Only status 200 opens the dialog; other
     * statuses and failures show nothing.
     */
    private void getInfoInChat(String id, User user) {
        viscoopAPI.getInfoInChat(id, channelId).enqueue(new Callback<GetInfo>() {
            @Override
            public void onResponse(Call<GetInfo> call, Response<GetInfo> response) {
                if (response.code() == 200) {
                    String myRole = "normal";
                    boolean isBan = false;
                    boolean isIgnore = false;
                    boolean isMaster = false;
                    boolean isManager = false;

                    if (response.body().getMy().size() != 0) {
                        myRole = response.body().getMy().get(0);
                    }

                    if (response.body().getRbadges().size() != 0) {
                        for (int i = 0; i < response.body().getRbadges().size(); i++) {
                            if (response.body().getRbadges().get(i).equals("manager")) {
                                isManager = true;
                                break;
                            }
                        }

                        for (int i = 0; i < response.body().getRbadges().size(); i++) {
                            if (response.body().getRbadges().get(i).equals("master")) {
                                isMaster = true;
                                break;
                            }
                        }
                    }

                    if (response.body().getMore().size() != 0) {
                        for (int i = 0; i < response.body().getMore().size(); i++) {
                            if (response.body().getMore().get(i).equals("ban")) {
                                isBan = true;
                                break;
                            }
                        }
                    }

                    if (response.body().getBlocked() == 1) {
                        isIgnore = true;
                    }

                    showUserProfile(user, id, myRole, isManager, isBan, isIgnore, isMaster);
                }
            }

            @Override
            public void onFailure(Call<GetInfo> call, Throwable t) {

            }
        });
    }

    /**
     * Builds the profile dialog. Follow is offered only for other users not yet followed. The
     * viewer's role picks the actions: "normal" sees ignore and report, "manager" also sees entry
     * ban, kick and silence, and any other role in the default branch also gets set-manager.
     * Moderation items stay hidden for a master target, while report stays available. Labels
     * switch to their reverse text when the target is already banned, ignored or a manager.
     */
    private void showUserProfile(User user, final String id, String myRole, final boolean isManager, boolean isBan, boolean isIgnore, final boolean isMaster) {
        System.out.println(" dkslafjla result id : " + id + " nick : " + user.getNick() + " myRole : " + myRole + " isManager : " + isManager + " isBan : " + isBan + " isIgnore : " +
                isIgnore + " isMaster : " + isMaster);

        String s = "https://fd.liveapp.example/propic/" + id + "/" + user.getPic();

        View view = getLayoutInflater().inflate(R.layout.dialog_profile, null);
        ImageView circleProfileImage = view.findViewById(R.id.circleProfileImage);
        TextView nicknameInFloating = view.findViewById(R.id.nicknameInFloating);
        TextView subjectInFloating = view.findViewById(R.id.subjectInFloating);
        TextView followerCountInFloating = view.findViewById(R.id.followerCountInFloating);
        TextView heartCountInFloating = view.findViewById(R.id.heartCountInFloating);
        TextView viewCountInFloating = view.findViewById(R.id.viewCountInFloating);
        LinearLayout followLayout = view.findViewById(R.id.followLayout);

        Glide.with(this).load(s).apply(RequestOptions.circleCropTransform()).into(circleProfileImage);

        nicknameInFloating.setText(user.getNick());
        subjectInFloating.setText(user.getTitle());
        followerCountInFloating.setText(String.format(Locale.KOREA, "%,d", user.getFollowerCount()));
        heartCountInFloating.setText(String.format(Locale.KOREA, "%,d", user.getLikesCount()));
        // The accumulated view count arrives as a string and is parsed before grouping, so "12345"
        // shows as "12,345".
        viewCountInFloating.setText(String.format(Locale.KOREA, "%,d", Integer.parseInt(user.getAccucount())));

        final ImageView followImageView = view.findViewById(R.id.followImageView);
        if (id.equals(myId)) {
            followLayout.setVisibility(View.GONE);
        } else {
            followLayout.setVisibility(View.VISIBLE);

            if (user.getLike() > 0) {
                followLayout.setVisibility(View.GONE);
            } else {
                Glide.with(this).load(R.drawable.add_follow_white).into(followImageView);
            }
        }

        TextView prohibitComeInTextView = view.findViewById(R.id.prohibitComeIn);
        TextView pushOutTextView = view.findViewById(R.id.pushOut);
        TextView shutDownTextView = view.findViewById(R.id.shutDown);
        TextView ignoreTextView = view.findViewById(R.id.ignore);
        TextView setManagerTextView = view.findViewById(R.id.setManager);
        TextView reportUserTextView = view.findViewById(R.id.reportUser);


        switch (myRole) {
            default: {
                if (!isMaster) {
                    prohibitComeInTextView.setVisibility(View.VISIBLE);
                }

                if (isBan) {
                    prohibitComeInTextView.setText(getString(R.string.social_player_act_11));
                }

                if (!isMaster) {
                    pushOutTextView.setVisibility(View.VISIBLE);
                }

                if (!isMaster) {
                    shutDownTextView.setVisibility(View.VISIBLE);
                }

                if (!isMaster) {
                    ignoreTextView.setVisibility(View.VISIBLE);
                }

                if (isIgnore) {
                    ignoreTextView.setText(getString(R.string.social_player_act_10));
                }

                if (!isMaster) {
                    setManagerTextView.setVisibility(View.VISIBLE);
                }

                if (isManager) {
                    setManagerTextView.setText(getString(R.string.social_player_act_12));
                }

                reportUserTextView.setVisibility(View.VISIBLE);
                break;
            }
            case "manager": {
                if (!isMaster) {
                    prohibitComeInTextView.setVisibility(View.VISIBLE);
                }

                if (isBan) {
                    prohibitComeInTextView.setText(getString(R.string.social_player_act_11));
                }

                if (!isMaster) {
                    pushOutTextView.setVisibility(View.VISIBLE);
                }

                if (!isMaster) {
                    shutDownTextView.setVisibility(View.VISIBLE);
                }

                if (!isMaster) {
                    ignoreTextView.setVisibility(View.VISIBLE);
                }

                if (isIgnore) {
                    ignoreTextView.setText(getString(R.string.social_player_act_10));
                }

                reportUserTextView.setVisibility(View.VISIBLE);
                break;
            }
            case "normal": {
                if (!isMaster) {
                    ignoreTextView.setVisibility(View.VISIBLE);
                }

                if (isIgnore) {
                    ignoreTextView.setText(getString(R.string.social_player_act_10));
                }

                reportUserTextView.setVisibility(View.VISIBLE);
                break;
            }
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(view);
        final AlertDialog dialog = builder.create();
        dialog.show();

        // Each action gets the target's current flags, so it toggles: a manager target is released
        // and a banned one unbanned. Every action closes the dialog right after sending.
        setManagerTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                setManager(isManager, id);
                dialog.dismiss();
            }
        });
        shutDownTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setSilence(isManager, id);
                dialog.dismiss();
            }
        });
        pushOutTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                kickUser(isManager, id);
                dialog.dismiss();
            }
        });
        prohibitComeInTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                banUser(isManager, isBan, id);
                dialog.dismiss();
            }
        });

        ignoreTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ignoreUser(id, isIgnore);
                dialog.dismiss();
            }
        });

        // Following from a profile also sets alreadyFollowed, which stops the chat prompt from
        // sending its own request, even when the target is not the channel owner.
        followLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alreadyFollowed = true;
                new ToggleFollow(viscoopAPI, new ToggleFollow.ToggleListener() {
                    @Override
                    public void toggleResult(int result) {
                        if (result == 1) {
                            Toast.makeText(SocialPlayerActivity.this, getString(R.string.social_player_act_02), Toast.LENGTH_SHORT).show();
                        }
                    }
                }).toggleFollow(id);

                dialog.dismiss();
            }
        });

        // Closes the dialog before the report flow takes its screenshots.
        reportUserTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                startReport(user, isMaster, id);
            }
        });



    }
    /**
     * Stores the target, then needs write access. Without it the permission request goes out and
     * onRequestPermissionsResult continues the flow; with it the screenshots are taken at once.
     */
    private void startReport(User user, boolean isMaster, String id) {
        reportingUser = user;
        reportingId = id;
        toMaster = isMaster;



        if(ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED){
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, WRITE_STORAGE_PERMISSION);
        } else {
            takeScreenshot();
        }

    }

    /**
     * Continues a report after the storage prompt. A grant takes the screenshots; a denial, or a
     * cancelled prompt with empty results, shows a toast.
     */
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case WRITE_STORAGE_PERMISSION: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    takeScreenshot();
                } else {

                    Toast.makeText(SocialPlayerActivity.this, "권한을 허락하여야 사용 가능합니다.", Toast.LENGTH_SHORT).show();
                }
                return;
            }
        }
    }

    private String imageFileName;

    private File imageFile;
    /**
     * Saves two JPEG files at quality 100 in external storage, named from the current time in
     * "yyyy-MM-dd_hh:mm:ss" form, with hh on a 12-hour clock. The video frame gets a "_video"
     * suffix. The first file copies the window's drawing cache. The second casts the player's
     * surface view to TextureView and takes its frame, so another surface type throws. Any failure
     * is printed and the report dialog is then not shown.
     */
    private void takeScreenshot() {
        Date now = new Date();
        CharSequence date = DateFormat.format("yyyy-MM-dd_hh:mm:ss", now);

        try {
            imageFileName = Environment.getExternalStorageDirectory().toString() + "/" + date + ".jpg";
            videoImageFileName = Environment.getExternalStorageDirectory().toString() + "/" + date + "_video.jpg";

            View rootView = getWindow().getDecorView().getRootView();
            rootView.setDrawingCacheEnabled(true);
            // The bitmap is copied before the cache is disabled, so it stays valid after the cache
            // is dropped.
            Bitmap bitmap = Bitmap.createBitmap(rootView.getDrawingCache());
            rootView.setDrawingCacheEnabled(false);

            imageFile = new File(imageFileName);
            FileOutputStream outputStream = new FileOutputStream(imageFile);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
            outputStream.flush();
            outputStream.close();

            bitmap.recycle();

            //VideoScreenShot
            Bitmap b = ((TextureView)playerView.getVideoSurfaceView()).getBitmap();
            videoImageFile = new File(videoImageFileName);
            FileOutputStream outtt = new FileOutputStream(videoImageFile);
            b.compress(Bitmap.CompressFormat.JPEG, 100, outtt);
            outtt.flush();
            outtt.close();
            b.recycle();

            //and view
            showReportDialog();

        } catch (Throwable e){
            e.printStackTrace();
        }
    }
    private String videoImageFileName;
    private File videoImageFile;


    /**
     * Report form with both screenshots, the target's nickname, a reason spinner and a required
     * detail text. The reason lists differ: a viewer target has four reasons and a master target
     * five. Spinner positions map by index to category codes, so the list order and the switch
     * cases must stay aligned.
     */
    private void showReportDialog() {
        View view = getLayoutInflater().inflate(R.layout.dialog_report, null);
        ImageView screenShotImageView = view.findViewById(R.id.screenShotImageView);
        ImageView videoScreenShotImageView = view.findViewById(R.id.videoScreenShotImageView);
        TextView reportNicknameTextView = view.findViewById(R.id.reportNicknameTextView);
        TextView cancelButton = view.findViewById(R.id.cancelButton);
        TextView reportSubmitButton = view.findViewById(R.id.reportSubmitButton);
        Spinner reportSpinner = view.findViewById(R.id.reportSpinner);
        final EditText reportDetailEditText = view.findViewById(R.id.reportDetailEditText);
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M)
            reportDetailEditText.getBackground().setColorFilter(getColor(R.color.key_color), PorterDuff.Mode.SRC_IN);
        else
            reportDetailEditText.getBackground().setColorFilter(getResources().getColor(R.color.key_color),PorterDuff.Mode.SRC_IN);


        final List<String> reportReasons = new ArrayList<>();
        reportReasons.add(getString(R.string.some_string_71));
        reportReasons.add(getString(R.string.some_string_72));
        reportReasons.add(getString(R.string.some_string_73));
        reportReasons.add(getString(R.string.some_string_77));

        if(toMaster) {
            reportReasons.clear();
            reportReasons.add(getString(R.string.some_string_71));
            reportReasons.add(getString(R.string.some_string_74));
            reportReasons.add(getString(R.string.some_string_75));
            reportReasons.add(getString(R.string.some_string_76));
            reportReasons.add(getString(R.string.some_string_77));
        }

        // A one-element array lets the spinner listener change the category. Its default covers a
        // submit made before any selection event.
        final String[] selectedReason = {"TO_VIEWER_모욕"};

        if(toMaster) {
            selectedReason[0] = "TO_LIVE_모욕";
        }



        reportSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View itemView, int position, long rowId) {
                if(toMaster) {
                    switch (position) {
                        case 0:
                            selectedReason[0] = "TO_LIVE_모욕";
                            break;
                        case 1:
                            selectedReason[0] = "TO_LIVE_혐오";
                            break;
                        case 2:
                            selectedReason[0] = "TO_LIVE_저작권";
                            break;
                        case 3:
                            selectedReason[0] = "TO_LIVE_음란";
                            break;
                        case 4:
                            selectedReason[0] = "TO_LIVE_기타";
                            break;
                    }
                } else {
                    switch (position) {
                        case 0:
                            selectedReason[0] = "TO_VIEWER_모욕";
                            break;
                        case 1:
                            selectedReason[0] = "TO_VIEWER_방해";
                            break;
                        case 2:
                            selectedReason[0] = "TO_VIEWER_음란";
                            break;
                        case 3:
                            selectedReason[0] = "TO_VIEWER_기타";
                            break;
                    }
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        ArrayAdapter<String> stringAdapter = new ArrayAdapter<>(this, R.layout.spinner_item, reportReasons);
        reportSpinner.setAdapter(stringAdapter);

        Glide.with(SocialPlayerActivity.this).load(imageFile).into(screenShotImageView);
        reportNicknameTextView.setText(reportingUser.getNick());

        Glide.with(SocialPlayerActivity.this).load(videoImageFile).into(videoScreenShotImageView);

        AlertDialog.Builder builder = new AlertDialog.Builder(SocialPlayerActivity.this);
        builder.setView(view);
        final AlertDialog dialog = builder.create();
        dialog.show();

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // Empty detail text shows a toast and keeps the dialog open. Otherwise the content is the
        // detail, " : " and the target's nickname, such as "spam : nick", and it goes with the
        // category into createReport.
        reportSubmitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String detailReason = reportDetailEditText.getText().toString();

                if(detailReason.equals("")) {
                    Toast.makeText(SocialPlayerActivity.this, getString(R.string.some_string_91), Toast.LENGTH_SHORT).show();
                    return;
                }

                dialog.dismiss();
                String category = selectedReason[0];
                String content = detailReason + " : " + reportingUser.getNick();

                createReport(category, content);
            }
        });
    }

    /**
     * Starts the report chain: GetUserCode resolves the target id, CreateReportTask files the
     * report, and SendImageToServerTask attaches both screenshots.
     */
    private void createReport(String category, String detailReason) {
        new GetUserCode(category, detailReason).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    // SEND IMAGE TO SERVER ------------------------------------------------------------------------
    private class SendImageToServerTask extends AsyncTask<Void, Void, Void> {

        /**
         * The second upload overwrites result and resCode, so onPostExecute reports on the video
         * frame's upload when that upload ran.
         */
        int resCode;
        String result;
        String reportId;

        public SendImageToServerTask(String reportId) {
            this.reportId = reportId;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        /**
         * Uploads the window screenshot and then the video frame, each as its own multipart POST
         * with the bearer token to the media address of reportId. The body is "--*****", a file
         * header, a blank line, the bytes, then "--*****--". Bytes go in chunks of at most 1 MiB:
         * a 2,500,000-byte file is sent as 1,048,576, 1,048,576 and 402,848 bytes, and a
         * zero-length read ends the loop. If the first file is missing, the second is not tried.
         */
        @Override
        protected Void doInBackground(Void... key) {

            File sourceFile = new File(imageFileName);

            if (!sourceFile.isFile()) {
                return null;
            }
            try {
                FileInputStream mFileInputStream = new FileInputStream(sourceFile);
                String urlString = "https://api.liveapp.example/api/medias/" + reportId;
                String lineEnd = "\r\n";
                String twoHyphens = "--";
                String boundary = "*****";
                int bytesRead, bytesAvailable, bufferSize;
                byte[] buffer;

                int maxBufferSize = 1024 * 1024;

                URL url = new URL(urlString);

                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setDoInput(true);
                conn.setDoOutput(true);
                conn.setUseCaches(false);

                conn.setRequestMethod("POST");
                conn.addRequestProperty("Authorization", "bearer " + token);
                conn.setRequestProperty("Connection", "Keep-Alive");
                conn.setRequestProperty("ENCTYPE", "multipart/form-data");
                conn.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);

                DataOutputStream dos = new DataOutputStream(conn.getOutputStream());

                dos.writeBytes(twoHyphens + boundary + lineEnd);
                dos.writeBytes("Content-Disposition: form-data; name=\"file\";filename=\"" + imageFileName
                        + "\"" + lineEnd);

                dos.writeBytes(lineEnd);

                bytesAvailable = mFileInputStream.available();

                bufferSize = Math.min(bytesAvailable, maxBufferSize);
                buffer = new byte[bufferSize];

                bytesRead = mFileInputStream.read(buffer, 0, bufferSize);
                while (bytesRead > 0) {
                    dos.write(buffer, 0, bytesRead);
                    bytesAvailable = mFileInputStream.available();
                    bufferSize = Math.min(bytesAvailable, maxBufferSize);
                    bytesRead = mFileInputStream.read(buffer, 0, bufferSize);
                }

                dos.writeBytes(lineEnd);
                dos.writeBytes(twoHyphens + boundary + twoHyphens + lineEnd);



                // Reading the response code completes the request; the whole body has been written
                // before this point.
                resCode = conn.getResponseCode();

                result = conn.getResponseMessage();

                mFileInputStream.close();
                dos.flush();
                dos.close();
            } catch (Exception e) {
                e.printStackTrace();
            }


            File sourceFile2 = new File(videoImageFileName);

            if (!sourceFile2.isFile()) {
                return null;
            }
            try {
                FileInputStream mFileInputStream = new FileInputStream(sourceFile2);
                String urlString = "https://api.liveapp.example/api/medias/" + reportId;
                String lineEnd = "\r\n";
                String twoHyphens = "--";
                String boundary = "*****";
                int bytesRead, bytesAvailable, bufferSize;
                byte[] buffer;

                int maxBufferSize = 1024 * 1024;

                URL url = new URL(urlString);

                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setDoInput(true);
                conn.setDoOutput(true);
                conn.setUseCaches(false);

                conn.setRequestMethod("POST");
                conn.addRequestProperty("Authorization", "bearer " + token);
                conn.setRequestProperty("Connection", "Keep-Alive");
                conn.setRequestProperty("ENCTYPE", "multipart/form-data");
                conn.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);

                DataOutputStream dos = new DataOutputStream(conn.getOutputStream());

                dos.writeBytes(twoHyphens + boundary + lineEnd);
                dos.writeBytes("Content-Disposition: form-data; name=\"file\";filename=\"" + videoImageFileName
                        + "\"" + lineEnd);

                dos.writeBytes(lineEnd);

                bytesAvailable = mFileInputStream.available();

                bufferSize = Math.min(bytesAvailable, maxBufferSize);
                buffer = new byte[bufferSize];

                bytesRead = mFileInputStream.read(buffer, 0, bufferSize);
                while (bytesRead > 0) {
                    dos.write(buffer, 0, bytesRead);
                    bytesAvailable = mFileInputStream.available();
                    bufferSize = Math.min(bytesAvailable, maxBufferSize);
                    bytesRead = mFileInputStream.read(buffer, 0, bufferSize);
                }

                dos.writeBytes(lineEnd);
                dos.writeBytes(twoHyphens + boundary + twoHyphens + lineEnd);



                resCode = conn.getResponseCode();

                result = conn.getResponseMessage();

                mFileInputStream.close();
                dos.flush();
                dos.close();
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        /**
         * A success toast appears only when the last upload returned 200 or 201.
         */
        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            System.out.println("SendImageToServerTask result : " +result);
            System.out.println("SendImageToServerTask resCode : " + resCode);

            if (resCode == 201 || resCode == 200 ) {

                Toast.makeText(SocialPlayerActivity.this, getString(R.string.some_string_79), Toast.LENGTH_SHORT).show();
            }
        }
    }
    // END OF SEND IMAGE TO SERVER -----------------------------------------------------------------

    // CREATE REPORT -------------------------------------------------------------------------------
    private class CreateReportTask extends AsyncTask<Void, Void, Void> {

        /**
         * Report fields: the category code, the detail text with the nickname, and the target id
         * from GetUserCode, which is "empty" when the lookup returned 404.
         */
        String detailReason;
        String category;
        String userId;

        CreateReportTask(String category, String detailReason, String userId) {
            this.detailReason = detailReason;
            this.category = category;
            this.userId = userId;
        }

        int resCode;
        String result;


        @Override
        protected void onPreExecute() {
            super.onPreExecute();



        }

        /**
         * Builds the report JSON from the viewer's two ids, the target's two ids, type BROADCAST,
         * the category, the content, the channel title and channelId. It posts it with the bearer
         * token on the background thread.
         */
        @Override
        protected Void doInBackground(Void... params) {

            try {
                JSONObject jsonObject = new JSONObject();

                jsonObject.put("author", authMyId);
                jsonObject.put("authorSuperId", myId);
                jsonObject.put("toUser", userId);
                jsonObject.put("toUserSuperId", reportingId);
                jsonObject.put("type", "BROADCAST");
                jsonObject.put("category", category);
                jsonObject.put("content", detailReason);
                jsonObject.put("title", channelTitle);
                jsonObject.put("broadId", channelId);

                HttpPostWithJsonAndAuth http = new HttpPostWithJsonAndAuth("https://api.liveapp.example/api/reports", token, jsonObject);
                result = http.requestHttpPost();
                resCode = http.getResponseCode();

            } catch (JSONException e) {
                e.printStackTrace();
            }


            return null;
        }

        /**
         * On 200 or 201, the new report's "_id" starts the screenshot upload. Any other code or an
         * unparsable body ends the chain silently.
         */
        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            System.out.println("CreateReportTask result : " +result);
            System.out.println("CreateReportTask resCode : " + resCode);

            if (resCode == 200 || resCode == 201) {
                if (result != null) {

                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        String id = jsonObject.getString("_id");
                        sendImageToServer(id);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
    // END OF CREATE REPORT ------------------------------------------------------------------------

    // GET USER CODE -------------------------------------------------------------------------------
    private class GetUserCode extends AsyncTask<Void, Void, Void> {

        String result;
        int resCode;
        String category;
        String detailReason;

        GetUserCode(String category, String detailReason) {
            this.category = category;
            this.detailReason = detailReason;

            System.out.println("category : " + category + " detailReason: " + detailReason);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        /**
         * Turns reportingId into the target's other user id through the superid2id lookup, sent
         * with the bearer token.
         */
        @Override
        protected Void doInBackground(Void... params) {



            final String myURL = "https://api.liveapp.example/api/users/" + reportingId + "/superid2id";
            HttpGetWithAuth http = new HttpGetWithAuth(myURL, token);
            result = http.requestHttpGet();
            resCode = http.getResponseCode();

            return null;
        }

        /**
         * On 200 or 201 the body's quotes are stripped, so "\"abc\"" becomes abc, before the
         * report is filed. A 404 files it with "empty" as the target id. Any other code stops the
         * chain.
         */
        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            System.out.println("GetUserCode result : " +result);
            System.out.println("GetUserCode resCode : " + resCode);

            if (resCode == 200 || resCode == 201) {
                if (result != null) {

                    result = result.replace("\"", "");

                    new CreateReportTask(category, detailReason, result).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            } else if (resCode == 404) {
                result = "empty";
                new CreateReportTask(category, detailReason, result).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

            }
        }
    }
    // END OF GET USER CODE ------------------------------------------------------------------------

    // CHECK BROADCAST ALLOWED -----------------------------------------------------------------------------------
    private class CheckBroadcastAllowed extends AsyncTask<Void, Void, Void> {

        /**
         * type picks the address suffix and the body field; isFirst decides whether a passing
         * result opens the chat socket.
         */
        String type;
        String result;
        int resCode;
        boolean isFirst;

        CheckBroadcastAllowed(String type, boolean isFirst) {
            this.type = type;
            this.isFirst = isFirst;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        /**
         * For "device" the body holds the build serial; for any other type it holds the viewer's
         * superid. The POST to the type's check address carries the bearer token.
         */
        @Override
        protected Void doInBackground(Void... params) {

            try {
                String url = "https://api.liveapp.example/api/police/check/" + type;
                JSONObject jsonObject = new JSONObject();
                if(type.equals("device")) {
                    jsonObject.put("device", Build.SERIAL);
                } else {
                    jsonObject.put("superid", myId);
                }

                System.out.println("CheckBroadcastAllowed url : " + url);
                System.out.println("CheckBroadcastAllowed myId : " + myId);

                HttpPostWithJsonAndAuth http = new HttpPostWithJsonAndAuth(url, token,jsonObject);
                result = http.requestHttpPost();
                resCode = http.getResponseCode();


            } catch (JSONException e) {
                e.printStackTrace();
            }

            return null;
        }

        /**
         * Only a 200 reply with a JSON "stamp" leads to any action. "jail" shows the blocking
         * dialog, and anything else opens the socket on the first check. Errors and other codes do
         * nothing, which on the first check leaves the chat closed.
         */
        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            System.out.println("CheckBroadcastAllowed result : " +result);
            System.out.println("CheckBroadcastAllowed resCode : " + resCode);
            if (resCode == 200) {
                if (result != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        String stamp = jsonObject.getString("stamp");

                        if(stamp.equals("jail")) {
                            showJailDialog();
                        } else {
                            if(isFirst) {
                                startWebSocket();
                            }
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
    // END OF CHECK BROADCAST ALLOWED -------------------------------------------------------------------------------


    private void sendImageToServer(String id) {
        new SendImageToServerTask(id).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Toggles ignore: a target not yet ignored is ignored, and an ignored one is released. Replies
     * are not checked.
     */
    private void ignoreUser(String id, boolean isIgnore) {
        if (!isIgnore) {
            viscoopAPI.ignoreUser(id).enqueue(new Callback<OnlySuccess>() {
                @Override
                public void onResponse(Call<OnlySuccess> call, Response<OnlySuccess> response) {

                }

                @Override
                public void onFailure(Call<OnlySuccess> call, Throwable t) {
                }
            });
        } else {
            viscoopAPI.releaseIgnoreUser(id, 1).enqueue(new Callback<OnlySuccess>() {
                @Override
                public void onResponse(Call<OnlySuccess> call, Response<OnlySuccess> response) {

                }

                @Override
                public void onFailure(Call<OnlySuccess> call, Throwable t) {
                }
            });
        }
    }

    /**
     * Toggles the entry ban in this channel. When the target is a manager, nothing is sent.
     */
    private void banUser(boolean isManager, boolean isBan, String id) {
        if (!isManager) {
            if (!isBan) {
                viscoopAPI.banUser(channelId, id).enqueue(new Callback<OnlySuccess>() {
                    @Override
                    public void onResponse(Call<OnlySuccess> call, Response<OnlySuccess> response) {

                    }

                    @Override
                    public void onFailure(Call<OnlySuccess> call, Throwable t) {

                    }
                });
            } else {
                viscoopAPI.releaseBanUser(channelId, id, 1).enqueue(new Callback<OnlySuccess>() {
                    @Override
                    public void onResponse(Call<OnlySuccess> call, Response<OnlySuccess> response) {

                    }

                    @Override
                    public void onFailure(Call<OnlySuccess> call, Throwable t) {
                    }
                });
            }
        }
    }

    /**
     * Kicks the target from this channel unless it is a manager. Failures are only printed.
     */
    private void kickUser(boolean isManager, String id) {
        if (!isManager) {
            viscoopAPI.kickUser(channelId, id).enqueue(new Callback<OnlySuccess>() {
                @Override
                public void onResponse(Call<OnlySuccess> call, Response<OnlySuccess> response) {

                }

                @Override
                public void onFailure(Call<OnlySuccess> call, Throwable t) {
                    t.printStackTrace();
                }
            });
        }
    }

    /**
     * Silences the target in this channel unless it is a manager. Failures are only printed.
     */
    private void setSilence(boolean isManager, String id) {
        if (!isManager) {
            viscoopAPI.setSilence(channelId, id).enqueue(new Callback<OnlySuccess>() {
                @Override
                public void onResponse(Call<OnlySuccess> call, Response<OnlySuccess> response) {

                }

                @Override
                public void onFailure(Call<OnlySuccess> call, Throwable t) {
                    t.printStackTrace();
                }
            });
        }
    }

    /**
     * Toggles manager rights: a manager is released and anyone else is made a manager.
     */
    private void setManager(boolean isManager, String id) {
        if (isManager) {
            viscoopAPI.releaseManager(channelId, id, 1).enqueue(new Callback<OnlySuccess>() {
                @Override
                public void onResponse(Call<OnlySuccess> call, Response<OnlySuccess> response) {
                }

                @Override
                public void onFailure(Call<OnlySuccess> call, Throwable t) {
                    t.printStackTrace();
                }
            });
        } else {
            viscoopAPI.setManager(channelId, id).enqueue(new Callback<OnlySuccess>() {
                @Override
                public void onResponse(Call<OnlySuccess> call, Response<OnlySuccess> response) {

                }

                @Override
                public void onFailure(Call<OnlySuccess> call, Throwable t) {
                    t.printStackTrace();
                }
            });
        }
    }


    //UI
    private Runnable showChatAlertRunnable = new Runnable() {
        @Override
        public void run() {
            // Local prompt added 11 s after each socket start. The row carries the share address
            // for the adapter's share button and is never sent to the server.
            runOnUiThread(() -> {
                Chat chat = new Chat();
                chat.setType("shareAlert");
                chat.setMsg(nickname + "님의 방송을 공유해주세요.");
                chat.setShareLink("https://m.liveapp.example/share/f/"+ channelId);

                chattingAdapter.add(chat);
                recyclerView.smoothScrollToPosition(chattingAdapter.getChatListSize() - 1);
            });

        }
    };

    /**
     * Local follow prompt, posted by getUserInformation 5 s after a profile shows the viewer does
     * not follow. It jumps straight to the last row instead of scrolling smoothly.
     */
    private Runnable showFollowChatRunnable = () -> runOnUiThread(() -> {
        Chat chat = new Chat();
        chat.setType("followAlert");
        chat.setMsg(nickname + "님을 팔로우 해보세요.");

        chattingAdapter.add(chat);
        recyclerView.scrollToPosition(chattingAdapter.getChatListSize() - 1);
    });

    /**
     * Back closes the topmost layer first, in this order: ranking, gift grid, gift detail, heart
     * detail, live list. With none open it leaves the screen. As the task root it first starts the
     * main screen. While live it also returns the low-quality stream address, nickname, channel id
     * and title as an OK result.
     */
    @Override
    public void onBackPressed() {
        if (quizSettlementLayout.isShown()) {
            quizSettlementLayout.setVisibility(View.GONE);
            quizSettlementLayout.startAnimation(outToBottomAnimation());

        } else if (giftLayout.isShown()) {
            giftLayout.setVisibility(View.GONE);
            giftLayoutClose.setVisibility(View.GONE);
            giftStartButton.setVisibility(View.VISIBLE);
        }
        else if (giftDetailLayout.isShown()) {
            giftDetailLayout.setVisibility(View.GONE);
            giftDetailLayoutClose.setVisibility(View.GONE);
            giftStartButton.setVisibility(View.VISIBLE);
        } else if (heartDetailLayout.isShown()) {
            heartDetailLayout.setVisibility(View.GONE);
            heartDetailLayoutClose.setVisibility(View.GONE);
            giftStartButton.setVisibility(View.VISIBLE);
        } else if (liveListLayout.isShown()) {
            hideLiveList();
        } else {
            if (isTaskRoot()) {
                startActivity(new Intent(this, MainActivity.class));
            }

            if(isLiveNow) {
                Intent intent = new Intent();
                intent.putExtra("videoAddress", "https://play1.liveapp.example:25671/live/play/" + channelId + "/low");
                intent.putExtra("fromClass", "SocialPlayerActivity");
                intent.putExtra("nickname", nickname);
                intent.putExtra("channelId", channelId);
                intent.putExtra("title", channelTitle);
                setResult(Activity.RESULT_OK, intent);
            }

            finish();
        }

    }

    /**
     * Hides the list and the dimming layer with slide-outs. It does nothing when the list is not
     * shown.
     */
    private void hideLiveList() {

        if (liveListLayout.isShown()) {
            liveListLayout.setVisibility(View.GONE);
            liveListLayout.startAnimation(outToRightAnimation());

            translucenceBlackView.setVisibility(View.GONE);
            translucenceBlackView.startAnimation(outToLeftAnimation());
        }

    }

    /**
     * Opens the list only when it is hidden. It clears old items, slides in the list and the
     * dimming layer, then asks for 30 channels of category "second" from offset 0. Only live
     * channels other than the current one are kept, so 30 results with 5 live, this one included,
     * show 4. An empty result shows the no-live text. The spinner hides on any reply, success or
     * failure.
     */
    private void showLiveList() {

        if (liveListLayout.isShown()) {
            return;
        }

        adapter.clear();

        liveListLayout.setVisibility(View.VISIBLE);
        liveListLayout.startAnimation(inFromRightAnimation());

        translucenceBlackView.setVisibility(View.VISIBLE);
        translucenceBlackView.startAnimation(inFromLeftAnimation());
        liveProgressBar.setVisibility(View.VISIBLE);
        viscoopAPI.getChannelList("second", 0, 30).enqueue(new Callback<ChanlistParent>() {
            @Override
            public void onResponse(Call<ChanlistParent> call, Response<ChanlistParent> response) {


                if (response.code() == 200 || response.code() == 201) {
                    List<Chanlist> chanlist = new ArrayList<>();
                    for (int i = 0; i < response.body().getChanlist().size(); i++) {
                        if (response.body().getChanlist().get(i).getIsLive().equals("1") && !response.body().getChanlist().get(i).getId().equals(channelId)) {
                            chanlist.add(response.body().getChanlist().get(i));
                        }
                    }

                    TextView noLiveText = findViewById(R.id.noLiveText);
                    if (chanlist.size() == 0) {
                        noLiveText.setVisibility(View.VISIBLE);
                    } else {
                        noLiveText.setVisibility(View.GONE);
                        adapter.addData(chanlist);
                    }
                }

                SocialPlayerActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        liveProgressBar.setVisibility(View.GONE);
                    }
                });
            }

            @Override
            public void onFailure(Call<ChanlistParent> call, Throwable t) {

                SocialPlayerActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        liveProgressBar.setVisibility(View.GONE);
                    }
                });

            }
        });
    }

    /**
     * Opens the system share chooser with a text built from the nickname and the channel's share
     * address. justClickedShare is set first, so the player keeps running while the chooser covers
     * the screen.
     */
    private void shareLink() {
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        String shareBody = getResources().getString(R.string.player_activity_share1);
        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, shareBody);
        sharingIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.player_activity_share2) + nickname +
                getResources().getString(R.string.player_activity_share3) + "https://m.liveapp.example/share/f/" + channelId);
        sharingIntent.putExtra(Intent.EXTRA_TITLE, nickname + getResources().getString(R.string.player_activity_share4));
        sharingIntent.setType("text/plain");
        sharingIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        justClickedShare = true;
        startActivity(Intent.createChooser(sharingIntent, getResources().getString(R.string.player_activity_share5)));
    }

    /**
     * Translations are fractions of the parent. This one starts one parent width to the right
     * (+1.0) and ends in place over 500 ms, accelerating; the other three horizontal ones mirror
     * it.
     */
    private Animation inFromRightAnimation() {
        Animation inFromRight = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, +1.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
        inFromRight.setDuration(500);
        inFromRight.setInterpolator(new AccelerateInterpolator());
        return inFromRight;
    }

    private Animation inFromLeftAnimation() {
        Animation inFromLeft = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, -1.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
        inFromLeft.setDuration(500);
        inFromLeft.setInterpolator(new AccelerateInterpolator());
        return inFromLeft;
    }

    private Animation outToLeftAnimation() {
        Animation outToLeft = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, -1.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
        outToLeft.setDuration(500);
        outToLeft.setInterpolator(new AccelerateInterpolator());
        return outToLeft;
    }

    private Animation outToRightAnimation() {
        Animation outToRight = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, +1.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
        outToRight.setDuration(500);
        outToRight.setInterpolator(new AccelerateInterpolator());
        return outToRight;
    }

    /**
     * Vertical counterparts for the quiz and ranking panels: one slides up from one parent height
     * below, the other slides down out of view.
     */
    public static Animation inFromBottomAnimation() {
        Animation inFromRight = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 1.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
        inFromRight.setDuration(500);
        inFromRight.setInterpolator(new AccelerateInterpolator());
        return inFromRight;
    }

    public static Animation outToBottomAnimation() {
        Animation inFromRight = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 1.0f);
        inFromRight.setDuration(500);
        inFromRight.setInterpolator(new AccelerateInterpolator());
        return inFromRight;
    }

    //QUIZ
    private void showQuizLayout(final Quiz quiz) {
        // Cancels any running countdown, so a new quiz never has two timers decrementing the same
        // counter.
        if(quizCountDownHandler != null){
            quizCountDownHandler.removeCallbacks(quizCountDownRunnable);
        }

        currentQuiz = quiz;
        selectedMultipleQuestionNumber = 0;

        // Seconds left, such as 10; quizCountDownRunnable takes one off per second.
        quizCountDown = quiz.getCount();
        canIChooseQuiz = true;
        currentQuizCorrectAnswer = quiz.getMultipleChoiceCorrectAnswer();

        String nickname = quiz.getNick_name();
        String quizCount = quiz.getQuizNumber() + " 번째 퀴즈 진행중 …";
        String quizContent = quiz.getContent();
        String quizReward = "퀴즈 리워드 : 하트 " + quiz.getReward() + "개씩 쏜다!";
        String one = quiz.getAnswerOne();
        String two = quiz.getAnswerTwo();
        String three = quiz.getAnswerThree();
        String four = quiz.getAnswerFour();


        // The view updates are posted to the UI thread because this method is reached from a
        // socket callback.
        runOnUiThread(() -> {

            // Type 0 shows the four choice rows; type 1 shows the short-answer box, emptied for
            // the new quiz.
            if(quiz.getQuizType() == 0) {
                shortAnswerLayout.setVisibility(View.GONE);
                multipleQuizLayout.setVisibility(View.VISIBLE);
                answerOneTextView.setText(one);
                answerTwoTextView.setText(two);
                answerThreeTextView.setText(three);
                answerFourTextView.setText(four);

            } else if (quiz.getQuizType()  == 1) {
                multipleQuizLayout.setVisibility(View.GONE);
                shortAnswerLayout.setVisibility(View.VISIBLE);
                shortAnswerEditText.setText("");
            }

            // Resets counts, colours and bars from the previous quiz, so no earlier pick stays
            // highlighted.
            answerOneCountTextView.setText("");
            answerTwoCountTextView.setText("");
            answerThreeCountTextView.setText("");
            answerFourCountTextView.setText("");
            answerOneTextView.setTextColor(Color.parseColor("#999999"));
            answerTwoTextView.setTextColor(Color.parseColor("#999999"));
            answerThreeTextView.setTextColor(Color.parseColor("#999999"));
            answerFourTextView.setTextColor(Color.parseColor("#999999"));
            firstGraph.setProgressDrawable(ContextCompat.getDrawable(this, R.drawable.none_seekbar_progress));
            secondGraph.setProgressDrawable(ContextCompat.getDrawable(this, R.drawable.none_seekbar_progress));
            thirdGraph.setProgressDrawable(ContextCompat.getDrawable(this, R.drawable.none_seekbar_progress));
            forthGraph.setProgressDrawable(ContextCompat.getDrawable(this, R.drawable.none_seekbar_progress));

            firstGraph.setProgress(0);
            secondGraph.setProgress(0);
            thirdGraph.setProgress(0);
            forthGraph.setProgress(0);

            quizLayout.setVisibility(View.VISIBLE);
            quizLayout.startAnimation(inFromBottomAnimation());

            quizTopTitleTextView.setText(nickname);
            quizCountDownTextView.setText(quiz.getCount() + "");
            quizNumberTextView.setText(quizCount);
            quizContentTextView.setText(quizContent);
            quizRewardTextView.setText(quizReward);


            if(quizCountDownHandler == null) {
                quizCountDownHandler = new Handler();
            }

            // The first tick comes one second after the panel appears.
            quizCountDownHandler.postDelayed(quizCountDownRunnable, 1000);

        });

    }

    /**
     * Counts down one step per second. From 10 it shows 9 through 1; on the tenth tick it reaches
     * 0, locks the choices and submits.
     */
    private Runnable quizCountDownRunnable = new Runnable() {
        @Override
        public void run() {
            quizCountDown = quizCountDown - 1;
            if (quizCountDown > 0) {
                quizCountDownTextView.setText(quizCountDown + "");

                if(quizCountDownHandler == null) {
                    quizCountDownHandler = new Handler();
                }
                quizCountDownHandler.postDelayed(quizCountDownRunnable, 1000);
            } else if (quizCountDown == 0) {
                canIChooseQuiz = false;
                quizCountDownTextView.setText(quizCountDown + "");
                submitAnswer();
            }
        }
    };

    /**
     * Decides correctness on the device and posts one submission: the quiz's ids, the viewer's ids
     * and picture, the answer, and the reward when correct, 0 otherwise. A multiple-choice answer
     * goes as its number string, "0" when nothing was picked. A short answer must equal the stored
     * answer exactly, so "seoul" against "Seoul" counts as wrong. Only a 201 reply is logged.
     */
    private void submitAnswer() {

        if(currentQuiz.getQuizType() == 0){
            SubmitAnswer submitAnswer = new SubmitAnswer();
            submitAnswer.setQuizCode(currentQuiz.get_id());
            submitAnswer.setUserId(myId);
            submitAnswer.setMongoUserId(authMyId);

            submitAnswer.setBroadcastUuid(currentQuiz.getBroadcastUuid());
            submitAnswer.setMasterUserId(currentQuiz.getUserId());
            submitAnswer.setMasterMongoUserId(currentQuiz.getMongoUserId());

            if (selectedMultipleQuestionNumber == currentQuizCorrectAnswer) {
                submitAnswer.setCorrect(true);
                submitAnswer.setReward(currentQuiz.getReward());
            } else {
                submitAnswer.setCorrect(false);
                submitAnswer.setReward(0);
            }
            submitAnswer.setQuizType(0);
            submitAnswer.setAnswer(String.valueOf(selectedMultipleQuestionNumber));

            submitAnswer.setQuizNumber(currentQuiz.getQuizNumber());

            submitAnswer.setPic(myPic);

            viscoopNewApi.createSubmitAnswer(submitAnswer).enqueue(new Callback<SubmitAnswer>() {
                @Override
                public void onResponse(Call<SubmitAnswer> call, Response<SubmitAnswer> response) {
                    if(response.code() == 201) {
                        if(response.body() != null) {
                            System.out.println("SubmitAnswer POST OK");
                        }
                    }
                }

                @Override
                public void onFailure(Call<SubmitAnswer> call, Throwable t) {

                }
            });

        } else if (currentQuiz.getQuizType()  == 1) {
            SubmitAnswer submitAnswer = new SubmitAnswer();
            submitAnswer.setQuizCode(currentQuiz.get_id());
            submitAnswer.setUserId(myId);
            submitAnswer.setMongoUserId(authMyId);


            submitAnswer.setBroadcastUuid(currentQuiz.getBroadcastUuid());
            submitAnswer.setMasterUserId(currentQuiz.getUserId());
            submitAnswer.setMasterMongoUserId(currentQuiz.getMongoUserId());

            String answer  = shortAnswerEditText.getText().toString();
            if (answer.equals(currentQuiz.getShortAnswerCorrectAnswer())) {
                submitAnswer.setCorrect(true);
                submitAnswer.setReward(currentQuiz.getReward());
            } else {
                submitAnswer.setCorrect(false);
                submitAnswer.setReward(0);
            }
            submitAnswer.setQuizType(1);
            submitAnswer.setAnswer(answer);

            submitAnswer.setQuizNumber(currentQuiz.getQuizNumber());

            submitAnswer.setPic(myPic);

            viscoopNewApi.createSubmitAnswer(submitAnswer).enqueue(new Callback<SubmitAnswer>() {
                @Override
                public void onResponse(Call<SubmitAnswer> call, Response<SubmitAnswer> response) {
                    if(response.code() == 201) {
                        if(response.body() != null) {
                            System.out.println("SubmitAnswer POST OK");
                        }
                    }
                }

                @Override
                public void onFailure(Call<SubmitAnswer> call, Throwable t) {

                }
            });
        }
    }

    private void showMultipleQuestionResult(int total, int one, int two, int three, int four) {

        int firstProgress = (int) ((double) one / (double) total * 1000);
        int secondProgress = (int) ((double) two / (double) total * 1000);
        int thirdProgress  = (int) ((double) three / (double) total * 1000);
        int forthProgress = (int) ((double) four / (double) total * 1000);

        System.out.println("1 : " + firstProgress + " 2 : " + secondProgress + " 3 : " + thirdProgress + " 4 : " + forthProgress);

        answerOneCountTextView.setText(one + "");
        answerTwoCountTextView.setText(two + "");
        answerThreeCountTextView.setText(three + "");
        answerFourCountTextView.setText(four + "");


        firstGraph.setProgressDrawable(ContextCompat.getDrawable(this, R.drawable.none_seekbar_progress));
        secondGraph.setProgressDrawable(ContextCompat.getDrawable(this, R.drawable.none_seekbar_progress));
        thirdGraph.setProgressDrawable(ContextCompat.getDrawable(this, R.drawable.none_seekbar_progress));
        forthGraph.setProgressDrawable(ContextCompat.getDrawable(this, R.drawable.none_seekbar_progress));

        answerOneTextView.setTextColor(Color.parseColor("#999999"));
        answerTwoTextView.setTextColor(Color.parseColor("#999999"));
        answerThreeTextView.setTextColor(Color.parseColor("#999999"));
        answerFourTextView.setTextColor(Color.parseColor("#999999"));


        switch (currentQuizCorrectAnswer) {
            case 1:
                firstGraph.setProgressDrawable(ContextCompat.getDrawable(this, R.drawable.correct_seekbar_progress));
                answerOneTextView.setTextColor(Color.parseColor("#f7ff36"));
                break;
            case 2:
                secondGraph.setProgressDrawable(ContextCompat.getDrawable(this, R.drawable.correct_seekbar_progress));
                answerTwoTextView.setTextColor(Color.parseColor("#f7ff36"));
                break;
            case 3:
                thirdGraph.setProgressDrawable(ContextCompat.getDrawable(this, R.drawable.correct_seekbar_progress));
                answerThreeTextView.setTextColor(Color.parseColor("#f7ff36"));
                break;
            case 4:
                forthGraph.setProgressDrawable(ContextCompat.getDrawable(this, R.drawable.correct_seekbar_progress));
                answerFourTextView.setTextColor(Color.parseColor("#f7ff36"));
                break;
        }

        switch (selectedMultipleQuestionNumber) {
            case 1:
                if (selectedMultipleQuestionNumber != currentQuizCorrectAnswer) {
                    firstGraph.setProgressDrawable(ContextCompat.getDrawable(this, R.drawable.incorrect_seekbar_progress));
                    answerOneTextView.setTextColor(Color.parseColor("#999999"));
                }
                break;
            case 2:
                if (selectedMultipleQuestionNumber != currentQuizCorrectAnswer) {
                    secondGraph.setProgressDrawable(ContextCompat.getDrawable(this, R.drawable.incorrect_seekbar_progress));
                    answerTwoTextView.setTextColor(Color.parseColor("#999999"));
                }
                break;
            case 3:
                if (selectedMultipleQuestionNumber != currentQuizCorrectAnswer) {
                    thirdGraph.setProgressDrawable(ContextCompat.getDrawable(this, R.drawable.incorrect_seekbar_progress));
                    answerThreeTextView.setTextColor(Color.parseColor("#999999"));
                }
                break;
            case 4:
                if (selectedMultipleQuestionNumber != currentQuizCorrectAnswer) {
                    forthGraph.setProgressDrawable(ContextCompat.getDrawable(this, R.drawable.incorrect_seekbar_progress));
                    answerFourTextView.setTextColor(Color.parseColor("#999999"));
                }
                break;
        }


        ValueAnimator firstAnimator = ValueAnimator.ofInt(0, firstProgress);
        firstAnimator.setDuration(1000);
        firstAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (int) animation.getAnimatedValue();
                firstGraph.setProgress(value);
            }
        });
        firstAnimator.start();


        ValueAnimator secondAnimator = ValueAnimator.ofInt(0, secondProgress);
        secondAnimator.setDuration(1000);
        secondAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (int) animation.getAnimatedValue();
                secondGraph.setProgress(value);
            }
        });
        secondAnimator.start();

        ValueAnimator thirdAnimator = ValueAnimator.ofInt(0, thirdProgress);
        thirdAnimator.setDuration(1000);
        thirdAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (int) animation.getAnimatedValue();
                thirdGraph.setProgress(value);
            }
        });
        thirdAnimator.start();


        ValueAnimator forthAnimator = ValueAnimator.ofInt(0, forthProgress);
        forthAnimator.setDuration(1000);
        forthAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (int) animation.getAnimatedValue();
                forthGraph.setProgress(value);
            }
        });
        forthAnimator.start();

        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                if (selectedMultipleQuestionNumber == currentQuizCorrectAnswer) {
                    showCorrectAnimation();
                } else {
                    showFailAnimation();
                }
            }
        }, 2000);


    }

    /**
     * State of the correct-answer animation: the phase (0 to 4), the hold-tick counter, and the
     * label's original size and text size for restoring.
     */
    private int firstCorrectIndex = 0;
    private int correctIndex = 0;
    private int firstCorrectWidth;
    private int firstCorrectHeight;
    private float firstCorrectTextSize;
    // Grows, shrinks and grows the "correct" label again, holds it, then restores it and shows the result layout
    private Runnable correctRunnable = new Runnable() {
        @Override
        public void run() {

            // Each step runs 15 ms after the last. Phase 0 adds 3 px to the size and 1.5 px to the
            // text until the measured width reaches the original plus 100. Phase 1 shrinks until
            // it is at most the original plus 20, and phase 2 grows to the original plus 125.
            // Growing 100 px at 3 px per step takes about 34 steps, roughly half a second. The
            // width comes from the laid-out view, so it can lag one layout pass behind the params.
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) correctAnimationTextView.getLayoutParams();

            if (firstCorrectIndex == 0) {
                int width = correctAnimationTextView.getWidth();
                if (width < firstCorrectWidth + 100) {
                    lp.width = lp.width + 3;
                    lp.height = lp.height + 3;
                    float textSize = correctAnimationTextView.getTextSize();
                    textSize = textSize + 1.5f;
                    correctAnimationTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                    correctAnimationTextView.setLayoutParams(lp);
                } else {
                    firstCorrectIndex = 1;
                }
            } else if (firstCorrectIndex == 1) {
                int width = correctAnimationTextView.getWidth();
                if (width > firstCorrectWidth + 20) {
                    lp.width = lp.width - 3;
                    lp.height = lp.height - 3;
                    float textSize = correctAnimationTextView.getTextSize();
                    textSize = textSize - 1.5f;
                    correctAnimationTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                    correctAnimationTextView.setLayoutParams(lp);
                } else {
                    firstCorrectIndex = 2;
                }
            } else if (firstCorrectIndex == 2) {
                int width = correctAnimationTextView.getWidth();
                if (width < firstCorrectWidth + 125) {
                    lp.width = lp.width + 3;
                    lp.height = lp.height + 3;
                    float textSize = correctAnimationTextView.getTextSize();
                    textSize = textSize + 1.5f;
                    correctAnimationTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                    correctAnimationTextView.setLayoutParams(lp);
                } else {
                    firstCorrectIndex = 3;
                }
            }


            if (firstCorrectIndex < 3) {

                if (correctHandler == null) {
                    correctHandler = new Handler();
                }
                correctHandler.postDelayed(correctRunnable, 15);
            } else {
                // Phase 3 holds the enlarged label for 101 steps, about 1.5 s. Phase 4 then
                // restores the saved size and text size, hides the label and shows the result
                // layout.
                if (firstCorrectIndex == 3) {
                    correctIndex++;
                    if (correctIndex > 100) {
                        firstCorrectIndex = 4;
                    }

                    if (correctHandler == null) {
                        correctHandler = new Handler();
                    }
                    correctHandler.postDelayed(correctRunnable, 15);
                } else {
                    lp.width = firstCorrectWidth;
                    lp.height = firstCorrectHeight;
                    correctAnimationTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, firstCorrectTextSize);
                    correctAnimationTextView.setLayoutParams(lp);

                    correctAnimationTextView.setVisibility(View.GONE);

                    showQuizResultLayout();

                }
            }
        }
    };
    /**
     * Shows the label, resets the phase counters and stores the original size and text size so the
     * run can restore them. The first step runs 20 ms later.
     */
    private void showCorrectAnimation() {

        correctAnimationTextView.setVisibility(View.VISIBLE);

        firstCorrectIndex = 0;
        correctIndex = 0;
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) correctAnimationTextView.getLayoutParams();
        firstCorrectWidth = lp.width;
        firstCorrectHeight = lp.height;
        firstCorrectTextSize = correctAnimationTextView.getTextSize();

        if (correctHandler == null) {
            correctHandler = new Handler();
        }
        correctHandler.postDelayed(correctRunnable,20);
    }


    private int firstIncorrectIndex = 0;
    private int incorrectIndex = 0;
    private int firstIncorrectWidth;
    private int firstIncorrectHeight;
    private float firstIncorrectTextSize;
    /**
     * Same phases and timings as the correct-answer animation, applied to the incorrect label with
     * a text step of 1.2 px instead of 1.5 px.
     */
    private Runnable incorrectRunnable = new Runnable() {
        @Override
        public void run() {

            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) incorrectAnimationTextView.getLayoutParams();

            if (firstIncorrectIndex == 0) {
                int width = incorrectAnimationTextView.getWidth();
                if (width < firstIncorrectWidth + 100) {
                    lp.width = lp.width + 3;
                    lp.height = lp.height + 3;
                    float textSize = incorrectAnimationTextView.getTextSize();
                    textSize = textSize + 1.2f;
                    incorrectAnimationTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                    incorrectAnimationTextView.setLayoutParams(lp);
                } else {
                    firstIncorrectIndex = 1;
                }
            } else if (firstIncorrectIndex == 1) {
                int width = incorrectAnimationTextView.getWidth();
                if (width > firstIncorrectWidth + 20) {
                    lp.width = lp.width - 3;
                    lp.height = lp.height - 3;
                    float textSize = incorrectAnimationTextView.getTextSize();
                    textSize = textSize - 1.2f;
                    incorrectAnimationTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                    incorrectAnimationTextView.setLayoutParams(lp);
                } else {
                    firstIncorrectIndex = 2;
                }
            } else if (firstIncorrectIndex == 2) {
                int width = incorrectAnimationTextView.getWidth();
                if (width < firstIncorrectWidth + 125) {
                    lp.width = lp.width + 3;
                    lp.height = lp.height + 3;
                    float textSize = incorrectAnimationTextView.getTextSize();
                    textSize = textSize + 1.2f;
                    incorrectAnimationTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                    incorrectAnimationTextView.setLayoutParams(lp);
                } else {
                    firstIncorrectIndex = 3;
                }
            }


            if (firstIncorrectIndex < 3) {

                if (incorrectHandler == null) {
                    incorrectHandler = new Handler();
                }
                incorrectHandler.postDelayed(incorrectRunnable, 15);
            } else {
                if (firstIncorrectIndex == 3) {
                    incorrectIndex++;
                    if (incorrectIndex > 100) {
                        firstIncorrectIndex = 4;
                    }

                    if (incorrectHandler == null) {
                        incorrectHandler = new Handler();
                    }
                    incorrectHandler.postDelayed(incorrectRunnable, 15);
                } else {
                    lp.width = firstIncorrectWidth;
                    lp.height = firstIncorrectHeight;
                    incorrectAnimationTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, firstIncorrectTextSize);
                    incorrectAnimationTextView.setLayoutParams(lp);

                    incorrectAnimationTextView.setVisibility(View.GONE);

                    showQuizResultLayout();

                }
            }
        }
    };

    /**
     * Counterpart of showCorrectAnimation for the incorrect label, capturing its own original size
     * and text size.
     */
    private void showFailAnimation() {
        incorrectAnimationTextView.setVisibility(View.VISIBLE);

        firstIncorrectIndex = 0;
        incorrectIndex = 0;
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) incorrectAnimationTextView.getLayoutParams();
        firstIncorrectWidth = lp.width;
        firstIncorrectHeight = lp.height;
        firstIncorrectTextSize = incorrectAnimationTextView.getTextSize();

        if (incorrectHandler == null) {
            incorrectHandler = new Handler();
        }
        incorrectHandler.postDelayed(incorrectRunnable,20);
    }


    /**
     * Slides the result layout in from the right. Five seconds later goneQuizProcess hides both it
     * and the quiz panel.
     */
    private void showQuizResultLayout() {
        congratulationLayout.setVisibility(View.VISIBLE);
        congratulationLayout.startAnimation(inFromRightAnimation());

        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                goneQuizProcess();
            }
        },5000);


    }

    /**
     * Ignored once the countdown has closed the quiz. The chosen bar is filled to 1000 with the
     * correct-style drawable and its text turns yellow, while the other bars reset to 0 with gray
     * text. Numbers outside 1 to 4 are stored but change no view.
     */
    private void selectMultipleQuestionAnswer(int number) {
        if (!canIChooseQuiz) {
            return;
        }
        selectedMultipleQuestionNumber = number;
        switch (number) {
            case 1:
                firstGraph.setProgressDrawable(ContextCompat.getDrawable(this, R.drawable.correct_seekbar_progress));
                secondGraph.setProgressDrawable(ContextCompat.getDrawable(this, R.drawable.none_seekbar_progress));
                thirdGraph.setProgressDrawable(ContextCompat.getDrawable(this, R.drawable.none_seekbar_progress));
                forthGraph.setProgressDrawable(ContextCompat.getDrawable(this, R.drawable.none_seekbar_progress));

                firstGraph.setProgress(1000);
                secondGraph.setProgress(0);
                thirdGraph.setProgress(0);
                forthGraph.setProgress(0);

                answerOneTextView.setTextColor(ContextCompat.getColor(this, R.color.yellow));

                answerTwoTextView.setTextColor(ContextCompat.getColor(this, R.color.quiz_gray));
                answerThreeTextView.setTextColor(ContextCompat.getColor(this, R.color.quiz_gray));
                answerFourTextView.setTextColor(ContextCompat.getColor(this, R.color.quiz_gray));

                break;
            case 2:
                firstGraph.setProgressDrawable(ContextCompat.getDrawable(this, R.drawable.none_seekbar_progress));
                secondGraph.setProgressDrawable(ContextCompat.getDrawable(this, R.drawable.correct_seekbar_progress));
                thirdGraph.setProgressDrawable(ContextCompat.getDrawable(this, R.drawable.none_seekbar_progress));
                forthGraph.setProgressDrawable(ContextCompat.getDrawable(this, R.drawable.none_seekbar_progress));

                firstGraph.setProgress(0);
                secondGraph.setProgress(1000);
                thirdGraph.setProgress(0);
                forthGraph.setProgress(0);

                answerTwoTextView.setTextColor(ContextCompat.getColor(this, R.color.yellow));

                answerOneTextView.setTextColor(ContextCompat.getColor(this, R.color.quiz_gray));
                answerThreeTextView.setTextColor(ContextCompat.getColor(this, R.color.quiz_gray));
                answerFourTextView.setTextColor(ContextCompat.getColor(this, R.color.quiz_gray));

                break;
            case 3:
                firstGraph.setProgressDrawable(ContextCompat.getDrawable(this, R.drawable.none_seekbar_progress));
                secondGraph.setProgressDrawable(ContextCompat.getDrawable(this, R.drawable.none_seekbar_progress));
                thirdGraph.setProgressDrawable(ContextCompat.getDrawable(this, R.drawable.correct_seekbar_progress));
                forthGraph.setProgressDrawable(ContextCompat.getDrawable(this, R.drawable.none_seekbar_progress));

                firstGraph.setProgress(0);
                secondGraph.setProgress(0);
                thirdGraph.setProgress(1000);
                forthGraph.setProgress(0);

                answerThreeTextView.setTextColor(ContextCompat.getColor(this, R.color.yellow));

                answerOneTextView.setTextColor(ContextCompat.getColor(this, R.color.quiz_gray));
                answerTwoTextView.setTextColor(ContextCompat.getColor(this, R.color.quiz_gray));

                answerFourTextView.setTextColor(ContextCompat.getColor(this, R.color.quiz_gray));
                break;
            case 4:
                firstGraph.setProgressDrawable(ContextCompat.getDrawable(this, R.drawable.none_seekbar_progress));
                secondGraph.setProgressDrawable(ContextCompat.getDrawable(this, R.drawable.none_seekbar_progress));
                thirdGraph.setProgressDrawable(ContextCompat.getDrawable(this, R.drawable.none_seekbar_progress));
                forthGraph.setProgressDrawable(ContextCompat.getDrawable(this, R.drawable.correct_seekbar_progress));

                firstGraph.setProgress(0);
                secondGraph.setProgress(0);
                thirdGraph.setProgress(0);
                forthGraph.setProgress(1000);

                answerFourTextView.setTextColor(ContextCompat.getColor(this, R.color.yellow));
                answerOneTextView.setTextColor(ContextCompat.getColor(this, R.color.quiz_gray));
                answerTwoTextView.setTextColor(ContextCompat.getColor(this, R.color.quiz_gray));
                answerThreeTextView.setTextColor(ContextCompat.getColor(this, R.color.quiz_gray));

                break;
        }
    }


    /**
     * Hides both quiz layers with slide-outs.
     */
    private void goneQuizProcess() {
        quizLayout.setVisibility(View.GONE);
        quizLayout.startAnimation(SocialPlayerActivity.outToBottomAnimation());
        congratulationLayout.setVisibility(View.GONE);
        congratulationLayout.startAnimation(outToRightAnimation());
    }

    /**
     * Requests all submissions of this broadcast; broadcastUuid is null until getBroadcastUuid has
     * answered. Only a 200 reply with a body builds the ranking.
     */
    private void showQuizAllResult() {
        HashMap<String, String> options = new HashMap<>();
        options.put("broadcastUuid", broadcastUuid);

        viscoopNewApi.getQuizSettlement(options).enqueue(new Callback<List<SubmitAnswerMultiple>>() {
            @Override
            public void onResponse(Call<List<SubmitAnswerMultiple>> call, Response<List<SubmitAnswerMultiple>> response) {
                if(response.code() == 200) {
                    if(response.body() != null) {
                        calculateSettlement(response.body());
                    }
                }
            }

            @Override
            public void onFailure(Call<List<SubmitAnswerMultiple>> call, Throwable t) {

            }
        });
    }

    /**
     * Folds submissions into one row per userId: a right answer adds a win, a wrong one a loss,
     * and rewards add up. One user answering correct (10), wrong (0), correct (10) gets 2 wins, 1
     * loss and 20 hearts. The nickname and picture come from the user's first submission, with an
     * empty picture when it is null.
     */
    private void calculateSettlement(List<SubmitAnswerMultiple> responseList) {

        quizSettlementAdapter.clear();
        List<QuizSettlement> settlementList = new ArrayList<>();

        System.out.println("FJKLDJSLKFLKDJ : " + responseList.size());
        for(int i = 0; i < responseList.size(); i++) {
            SubmitAnswerMultiple submitAnswerMultiple = responseList.get(i);

            boolean hasThisUser = false;
            int hasIndex = 0;
            for (int j = 0; j < settlementList.size(); j++) {
                if (settlementList.get(j).getUserId().equals(submitAnswerMultiple.getUserId())) {
                    hasThisUser = true;
                    hasIndex = j;
                }
            }

            if (hasThisUser) {
                QuizSettlement quizSettlement = settlementList.get(hasIndex);
                if(submitAnswerMultiple.getCorrect()) {
                    quizSettlement.setWinCount(quizSettlement.getWinCount() + 1);
                } else {
                    quizSettlement.setLoseCount(quizSettlement.getLoseCount() + 1);
                }
                quizSettlement.setTotalReward(quizSettlement.getTotalReward() + submitAnswerMultiple.getReward());
                settlementList.set(hasIndex, quizSettlement);
            } else {
                QuizSettlement quizSettlement = new QuizSettlement();
                quizSettlement.setUserId(submitAnswerMultiple.getUserId());
                quizSettlement.setNickname(submitAnswerMultiple.getMongoUserId().getNick_name());

                if(submitAnswerMultiple.getCorrect()) {
                    quizSettlement.setWinCount(1);
                    quizSettlement.setLoseCount(0);
                } else {
                    quizSettlement.setLoseCount(1);
                    quizSettlement.setWinCount(0);
                }

                quizSettlement.setTotalReward(submitAnswerMultiple.getReward());

                if(submitAnswerMultiple.getPic() != null) {
                    quizSettlement.setPic(submitAnswerMultiple.getPic());
                } else {
                    quizSettlement.setPic("");
                }

                settlementList.add(quizSettlement);
            }
        }

        // The adapter ranks by position: best first, most right answers, then most hearts.
        Collections.sort(settlementList, new Comparator<QuizSettlement>() {
            @Override
            public int compare(QuizSettlement a, QuizSettlement b) {
                // Three users, C with 3 wins and 10 hearts, B with 2 wins and 30, A with 2 wins
                // and 20, sort as C, B, A.
                if (a.getWinCount() != b.getWinCount()) return b.getWinCount() - a.getWinCount();
                return b.getTotalReward() - a.getTotalReward();
            }
        });
        settlementTitleTextView.setText("비스커 " + nickname + "님 방송\n실시간 퀴즈 랭킹");
        quizSettlementAdapter.addData(settlementList);

        System.out.println("FJKLDJSLKFLKDJ settlementList : " + settlementList.size());

        quizSettlementLayout.setVisibility(View.VISIBLE);
        quizSettlementLayout.startAnimation(inFromBottomAnimation());
    }

    /**
     * Fetches the broadcast id for channelId's owner. loadChannel calls it again, so quiz rankings
     * follow the new channel.
     */
    private void getBroadcastUuid() {
        HashMap<String, String> options = new HashMap<>();
        options.put("userId", channelId);

        viscoopAPI.getBroadcastUuidWithUserId(options).enqueue(new Callback<BroadcastMongo>() {
            @Override
            public void onResponse(Call<BroadcastMongo> call, Response<BroadcastMongo> response) {

                if(response.code() == 200) {
                    if(response.body() != null) {
                        broadcastUuid = response.body().mongoId;
                        System.out.println("BroadcastUUID!! : " + broadcastUuid);
                    }
                }
            }

            @Override
            public void onFailure(Call<BroadcastMongo> call, Throwable t) {

            }
        });
    }

    /**
     * Required by the player view's visibility listener interface; control visibility changes need
     * no action here.
     */
    @Override
    public void onVisibilityChange(int visibility) {

    }
}
