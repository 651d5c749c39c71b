/*
 * Collects the broadcast settings inside BroadcastActivity and runs two background tasks against
 * the API. One joins the restreaming hub when its switch turns on. The other prepares the
 * broadcast and then launches ScreenCaptureActivity. Both API clients share one OkHttp client with
 * the cookie interceptors. JoinHub stores the hub stream key in a field that StartBroadcast
 * requires before it will restream, so the hub is used only after a successful join. The chosen
 * game app is read back from BroadcastActivity's selectedAppName and selectedAppPackageName
 * fields.
 */
package com.melribex.viscoop.fragment.broadcast;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.melribex.viscoop.R;
import com.melribex.viscoop.activity.BroadcastActivity;
import com.melribex.viscoop.activity.ScreenCaptureActivity;
import com.melribex.viscoop.activity.broadcast.ChooseAppActivity;
import com.melribex.viscoop.model.BroadcastMongo;
import com.melribex.viscoop.model.Category;
import com.melribex.viscoop.model.OnlySuccess;
import com.melribex.viscoop.model.hub.Hub;
import com.melribex.viscoop.model.hub.HubRTMP;
import com.melribex.viscoop.retrofit.AddCookiesInterceptor;
import com.melribex.viscoop.retrofit.ApiUtils;
import com.melribex.viscoop.retrofit.ReceivedCookiesInterceptor;
import com.melribex.viscoop.retrofit.ViscoopAPI;

import java.io.IOException;

import okhttp3.OkHttpClient;

/**
 * The broadcast settings tab of BroadcastActivity: title, category, the game app to launch, the
 * orientation and, when YouTube or Twitch is linked (HubSettingActivity), restreaming through the
 * hub. Start sets the channel up and hands over to ScreenCaptureActivity.
 */
public class BroadcastSettingFragment extends Fragment {

    /**
     * onActivityResult matches this code to recognise the answer from ChooseAppActivity.
     */
    private static final int CHOOSE_APP_REQ_CODE = 3456;
    /** The stream host's RTMP ingest; the stream name is the broadcast's id. */
    private static final String RTMP_ADDRESS = "rtmp://play1.stream-host.example/live/";
    /** The hub's platform numbers. */
    private static final int YOUTUBE = 1, TWITCH = 2;

    private BroadcastActivity activity;
    private ViscoopAPI viscoopAPI, hubApi;
    /**
     * Which platforms are linked is read from preferences in onCreateView. These flags decide
     * whether the hub section is visible and which platforms StartBroadcast enables or disables.
     */
    private boolean isYoutube, isTwitch;
    /**
     * Stays null until JoinHub succeeds. Once it is set, turning the switch on again skips the
     * join, and StartBroadcast restreams only while it is set.
     */
    private String hubStreamKey;

    private EditText titleEditText;
    private RadioGroup categoryGroup;
    private TextView chooseAppButton, hubStreamKeyTextView, startButton;
    private Switch horizontalSwitch, hubSwitch;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_broadcast_setting, container, false);
        // The cast is unchecked, so this fragment works only inside BroadcastActivity.
        activity = (BroadcastActivity) getActivity();
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.addInterceptor(new AddCookiesInterceptor(activity));
        builder.addInterceptor(new ReceivedCookiesInterceptor(activity));
        // One client, built with both cookie interceptors, serves the main API and the hub API
        // alike.
        OkHttpClient client = builder.build();
        viscoopAPI = ApiUtils.getViscoopApi(client);
        hubApi = ApiUtils.getHubApi(client);

        titleEditText = view.findViewById(R.id.titleEditText);
        categoryGroup = view.findViewById(R.id.categoryGroup);
        horizontalSwitch = view.findViewById(R.id.horizontalSwitch);
        hubStreamKeyTextView = view.findViewById(R.id.hubStreamKeyTextView);
        chooseAppButton = view.findViewById(R.id.chooseAppButton);
        chooseAppButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The fragment, not the activity, starts this request, so the answer arrives in
                // this fragment's onActivityResult.
                startActivityForResult(new Intent(activity, ChooseAppActivity.class), CHOOSE_APP_REQ_CODE);
            }
        });

        // The hub restreams to the platforms linked in the hub settings.
        SharedPreferences pref = activity.getSharedPreferences("viscoop", Context.MODE_PRIVATE);
        isYoutube = pref.getBoolean("isYoutube", false);
        isTwitch = pref.getBoolean("isTwitch", false);
        // When neither platform is linked, the whole hub section is hidden, so the switch cannot
        // be turned on.
        view.findViewById(R.id.hubLayout).setVisibility(isYoutube || isTwitch ? View.VISIBLE : View.GONE);
        hubSwitch = view.findViewById(R.id.hubSwitch);
        hubSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // A join starts only when the switch turns on and no key is held yet. Turning it
                // off does nothing, and any key already fetched stays cached.
                if (isChecked && hubStreamKey == null) new JoinHub().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        });

        startButton = view.findViewById(R.id.startButton);
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button stays disabled until StartBroadcast finishes, so repeated taps cannot
                // start several setups at once.
                startButton.setEnabled(false);
                new StartBroadcast().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        });
        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // ChooseAppActivity leaves its choice on BroadcastActivity.
        if (requestCode == CHOOSE_APP_REQ_CODE && resultCode == android.app.Activity.RESULT_OK) {
            // The name is read from the activity's field. A cancelled pick leaves the button's
            // text as it was.
            chooseAppButton.setText(activity.selectedAppName);
        }
    }

    private void showFailure() {
        Toast.makeText(activity, R.string.camera_text42, Toast.LENGTH_SHORT).show();
    }

    /** Joins the hub when not yet a member, then shows the hub's stream key. */
    private class JoinHub extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... voids) {
            try {
                // This runs on a pool thread, so the calls use blocking execute. A null status
                // body ends the join with no key.
                Hub status = hubApi.getHubStatus().execute().body();
                if (status == null) return null;
                // A non-zero error code is taken to mean the user has not joined yet: the join is
                // tried, and a missing body fails it. With error code 0 the join is skipped and
                // the key is fetched directly.
                if (status.errorcode != 0 && hubApi.joinHub().execute().body() == null) return null;
                Hub key = hubApi.getHubStreamKey().execute().body();
                // The key counts only when success is exactly 1. Any other value, or a missing
                // body, gives null, and onPostExecute treats that as failure.
                return key == null || key.success != 1 ? null : key.streamkey;
            } catch (IOException e) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(String streamKey) {
            // The fragment's view may be gone by the time the task ends; if so, nothing is
            // touched.
            if (getView() == null) return;
            if (streamKey == null) {
                // Unchecking fires the listener with false, and that starts no new join.
                hubSwitch.setChecked(false);
                showFailure();
                return;
            }
            // The key is stored before it is shown, so a start pressed afterwards sees it.
            hubStreamKey = streamKey;
            hubStreamKeyTextView.setText(getString(R.string.broadcast_hub_key) + streamKey);
        }
    }

    /**
     * Title and category of the channel (and of the hub), a new broadcast id, the hub's platforms
     * and ingest servers; then the screen capture with its extras.
     */
    private class StartBroadcast extends AsyncTask<Void, Void, Intent> {
        /**
         * These fields are filled when the click handler constructs the task, which happens on the
         * main thread. doInBackground runs on a pool thread, where the views should not be read.
         */
        private final String title = titleEditText.getText().toString();
        /**
         * Any checked button other than the game radio, or no checked button at all (id -1), gives
         * social.
         */
        private final String category = categoryGroup.getCheckedRadioButtonId() == R.id.gameRadio ? "game" : "social";
        /**
         * If the switch is checked but no key is held yet, because the join is still running or
         * has failed, the broadcast starts without restreaming.
         */
        private final boolean hubOn = hubSwitch.isChecked() && hubStreamKey != null;
        private final boolean isHorizontal = horizontalSwitch.isChecked();
        /**
         * When no app has been chosen, an empty package name is sent instead of null.
         */
        private final String packageName = activity.selectedAppPackageName == null ? "" : activity.selectedAppPackageName;

        @Override
        protected Intent doInBackground(Void... voids) {
            try {
                OnlySuccess changed = viscoopAPI.changeTitle(title, category).execute().body();
                // The title change must report success 1. Otherwise nothing more is sent and the
                // start fails.
                if (changed == null || changed.getSuccess() != 1) return null;
                Category broadcastCategory = new Category();
                broadcastCategory.category = category;
                // The answer to the category call is not checked; only an I/O error stops the task
                // here.
                viscoopAPI.setBroadcastCategory(broadcastCategory).execute();
                BroadcastMongo broadcast = viscoopAPI.getBroadcastMongoInformation().execute().body();
                // The broadcast id names the stream. For a uuid u, the ingest address is
                // RTMP_ADDRESS followed directly by u.
                if (broadcast == null || broadcast.uuid == null) return null;

                Intent intent = new Intent(activity, ScreenCaptureActivity.class);
                intent.putExtra("rtmpAddress", RTMP_ADDRESS + broadcast.uuid);
                intent.putExtra("selectedAppPackageName", packageName);
                intent.putExtra("isLocation", false);
                intent.putExtra("isHorizontal", isHorizontal);
                // Each platform is enabled if it is linked and disabled if not. The answers to
                // these calls and to the hub title change are not checked.
                if (hubOn) {
                    (isYoutube ? hubApi.setPlatformEnable(YOUTUBE, true) : hubApi.setPlatformDisable(YOUTUBE)).execute();
                    (isTwitch ? hubApi.setPlatformEnable(TWITCH, true) : hubApi.setPlatformDisable(TWITCH)).execute();
                    viscoopAPI.changeHubTitle(title, category).execute();
                    HubRTMP ingests = hubApi.getHubRTMP().execute().body();
                    // At least one hub ingest server is required. With none, the start fails, even
                    // though the channel title has already been changed.
                    if (ingests == null || ingests.result == null || ingests.result.isEmpty()) return null;
                    intent.putExtra("hubOn", true);
                    intent.putExtra("hubStreamKey", hubStreamKey);
                    intent.putExtra("isYoutube", isYoutube);
                    intent.putExtra("isTwitch", isTwitch);
                    intent.putExtra("hubFirstRTMPAddress", ingests.result.get(0).getName());
                    // A single server gives an empty second address: with one result, the first
                    // address is its name and the second is the empty string.
                    intent.putExtra("hubSecondRTMPAddress", ingests.result.size() > 1 ? ingests.result.get(1).getName() : "");
                }
                return intent;
            } catch (IOException e) {
                // Any I/O error fails the whole start, and calls already made are not undone.
                return null;
            }
        }

        @Override
        protected void onPostExecute(Intent intent) {
            if (getView() == null) return;
            // The button is re-enabled on success and on failure alike, so a failed start can be
            // tried again.
            startButton.setEnabled(true);
            if (intent == null) {
                showFailure();
            } else {
                startActivity(intent);
            }
        }
    }
}
