/*
 * Manages how the user's streaming platforms are linked to the hub. YouTube and Twitch link state
 * comes from the server and is shown read-only. Facebook is driven by a stream key and a switch
 * stored locally. onCreate builds one OkHttpClient with cookie-adding and cookie-receiving
 * interceptors and shares it between both API clients. It binds the views before reading
 * preferences. Every onResume re-queries the login status, which refreshes the labels, the
 * youtubeStatus and twitchStatus codes the row click handlers branch on, and the "isYoutube" and
 * "isTwitch" flags in the "viscoop" preferences. For an authorized YouTube account, a second call
 * to checkYoutubeSettings decides the final "isYoutube" value.
 */
package com.melribex.viscoop.activity.settings;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.melribex.viscoop.R;
import com.melribex.viscoop.activity.settings.hubSettings.YoutubeRegWebViewActivity;
import com.melribex.viscoop.activity.settings.hubSettings.YoutubeSettingActivity;
import com.melribex.viscoop.model.MyLogin;
import com.melribex.viscoop.retrofit.AddCookiesInterceptor;
import com.melribex.viscoop.retrofit.ApiUtils;
import com.melribex.viscoop.retrofit.ReceivedCookiesInterceptor;
import com.melribex.viscoop.retrofit.ViscoopAPI;

import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class HubSettingActivity extends AppCompatActivity {

    private TextView youtubeMailText,youtubeDetailText,youtubeNoAuth,twitchMailText,twitchDetailText,twitchNoAuth;
    private Switch facebookSwitch;
    private EditText facebookStreamKey;
    /**
     * Both are built on the same client in onCreate, so requests from either send the cookies the
     * interceptors store.
     */
    private ViscoopAPI viscoopAPI,hubApi;

    private SharedPreferences pref;
    /**
     * Created once in setupPreference and reused by every listener and network callback. Each
     * write is followed by apply, which commits in the background.
     */
    private SharedPreferences.Editor editor;
    // 0: not linked, 1: linked but not authorized, 2: authorized, 3: not loaded yet
    private int youtubeStatus = 3;
    /**
     * Uses the same codes as youtubeStatus. Both start at 3, which no click handler matches, so
     * tapping a row does nothing until the first status response arrives.
     */
    private int twitchStatus = 3;
    /**
     * Set only when the server reports a linked Google account. It is passed to
     * YoutubeSettingActivity as the "emailAddress" extra.
     */
    public String youtubeEmail = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hub_setting);
        // Keeps the keyboard closed when the screen opens, even though it contains the stream key
        // field.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.addInterceptor(new AddCookiesInterceptor(this));
        builder.addInterceptor(new ReceivedCookiesInterceptor(this));
        OkHttpClient client = builder.build();
        viscoopAPI = ApiUtils.getViscoopApi(client);
        hubApi = ApiUtils.getHubApi(client);

        // Must run before setupPreference, which fills facebookStreamKey and attaches a listener
        // to youtubeDetailText; both are still null until setupWidget looks them up.
        setupWidget();
        setupPreference();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Placed in onResume rather than onCreate, so the status is reloaded each time the screen
        // returns to view, for example after the registration web view closes.
        loadMyInformation();
    }

    private void loadMyInformation(){
        // enqueue runs the request off the calling thread. A status other than 200 or 201, a null
        // body or a null google field leaves the screen unchanged. onFailure does nothing, so a
        // network error keeps the last values shown.
        viscoopAPI.getLoginStatus().enqueue(new Callback<MyLogin>() {
            @Override
            public void onResponse(Call<MyLogin> call, Response<MyLogin> response) {
                if (response.code()==200 || response.code()==201){
                    if (response.body()!=null){
                        MyLogin myGson = response.body();
                        if (myGson.google!=null){
                            // Keeps all view changes on the main thread, whichever thread delivers
                            // the callback.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Clears both labels before the branches below write their own
                                    // text.
                                    youtubeMailText.setText("");
                                    twitchMailText.setText("");
                                    // A value of "0" means no account is linked. It sets status 0,
                                    // hides both YouTube hint views and stores isYoutube as false.
                                    // Any other value is treated as the account's email.
                                    if(myGson.google.equals("0")){
                                        youtubeStatus = 0;
                                        youtubeDetailText.setVisibility(View.GONE);
                                        youtubeNoAuth.setVisibility(View.GONE);
                                        editor.putBoolean("isYoutube",false);
                                        editor.apply();
                                        youtubeMailText.setText(getString(R.string.hub_text2));
                                    }else {
                                        youtubeEmail = myGson.google;
                                        // A googleAuth value of "1" gives status 2 and shows the
                                        // detail link. isYoutube is not written here;
                                        // checkYoutubeSettings sets it from the server's setup
                                        // check. Any other googleAuth value gives status 1 and
                                        // stores isYoutube as false.
                                        if (myGson.googleAuth.equals("1")){
                                            youtubeStatus = 2;
                                            youtubeNoAuth.setVisibility(View.GONE);
                                            youtubeDetailText.setVisibility(View.VISIBLE);
                                            youtubeMailText.setText(myGson.google);
                                            checkYoutubeSettings();
                                        }else {
                                            youtubeStatus = 1;
                                            youtubeNoAuth.setVisibility(View.VISIBLE);
                                            youtubeMailText.setText(myGson.google);
                                            youtubeDetailText.setVisibility(View.GONE);
                                            editor.putBoolean("isYoutube",false);
                                            editor.apply();
                                        }
                                    }
                                    // Uses the same mapping as YouTube, except that an authorized
                                    // Twitch account sets isTwitch to true directly, without a
                                    // second check.
                                    if(myGson.twitch.equals("0")){
                                        twitchStatus = 0;
                                        twitchMailText.setText(getString(R.string.hub_text3));
                                        twitchNoAuth.setVisibility(View.GONE);
                                        editor.putBoolean("isTwitch",false);
                                        editor.apply();
                                    }else {
                                        if (myGson.twitchAuth.equals("1")){
                                            twitchStatus = 2;
                                            twitchMailText.setText(myGson.twitch);
                                            twitchNoAuth.setVisibility(View.GONE);
                                            editor.putBoolean("isTwitch",true);
                                            editor.apply();
                                        }else {
                                            twitchStatus = 1;
                                            twitchNoAuth.setVisibility(View.VISIBLE);
                                            twitchMailText.setText(myGson.twitch);
                                            editor.putBoolean("isTwitch",false);
                                            editor.apply();
                                        }
                                    }

                                }
                            });
                        }
                    }

                }
            }

            @Override
            public void onFailure(Call<MyLogin> call, Throwable t) {

            }
        });
    }

    /**
     * Asks the hub API whether the YouTube side is fully set up and reads a "status" string from
     * the JSON body. Only "ok" stores isYoutube as true; "no_token", "no_channel" and "no_stream"
     * store false. An unknown status, a missing key, an unreadable body, a status other than 200
     * or 201, or a failed call leaves the stored flag as it was.
     */
    private void checkYoutubeSettings() {
        hubApi.getYoutubeSetting().enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.code() == 200 || response.code() == 201) {
                    if (response.body() != null) {
                        try {
                            // Reads the whole body into a string once. That read can throw
                            // IOException, which is why it has its own try block outside the JSON
                            // parse.
                            String result = response.body().string();
                            try {
                                JSONObject json_data = new JSONObject(result);
                                String status = json_data.getString("status");
                                switch (status) {
                                    case "ok":
                                        System.out.println("Success");
                                        editor.putBoolean("isYoutube",true);
                                        editor.apply();
                                        break;
                                    case "no_token":
                                        editor.putBoolean("isYoutube",false);
                                        editor.apply();
                                        break;
                                    case "no_channel":
                                        editor.putBoolean("isYoutube",false);
                                        editor.apply();
                                        break;
                                    case "no_stream":
                                        editor.putBoolean("isYoutube",false);
                                        editor.apply();
                                        break;
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {

            }
        });
    }

    /**
     * Caches the views that the network callbacks and listeners write to, and makes the back
     * button close the screen.
     */
    private void setupWidget() {
        findViewById(R.id.backButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        youtubeMailText = findViewById(R.id.youtubeMailText);
        youtubeDetailText = findViewById(R.id.youtubeDetailText);
        youtubeNoAuth = findViewById(R.id.youtubeNoAuth);
        twitchMailText = findViewById(R.id.twitchMailText);
        twitchDetailText = findViewById(R.id.twitchDetailText);
        twitchNoAuth = findViewById(R.id.twitchNoAuth);
        facebookStreamKey = findViewById(R.id.facebookStreamKey);
    }

    private void setupPreference() {
        // Uses the same "viscoop" preferences file that the status callbacks write to.
        pref = getSharedPreferences("viscoop",MODE_PRIVATE);
        editor = pref.edit();
        // The saved key is restored before the watcher is attached, so filling the field here does
        // not write it straight back.
        facebookStreamKey.setText(pref.getString("facebookStreamKey",""));
        facebookStreamKey.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String facebookKey = s.toString();
                editor.putString("facebookStreamKey",facebookKey);
                editor.apply();
            }
        });

        TextView facebookGetStreamKey = findViewById(R.id.facebookGetStreamKey);
        // ORs in the underline flag, keeping the existing paint flags, so the text looks like a
        // link.
        facebookGetStreamKey.setPaintFlags(facebookGetStreamKey.getPaintFlags()|Paint.UNDERLINE_TEXT_FLAG);
        facebookGetStreamKey.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the page in whichever app handles ACTION_VIEW for that address.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://blog.example/post/220771010076"));
                startActivity(intent);
            }
        });

        findViewById(R.id.whatHubButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Linkify combined with LinkMovementMethod makes the web addresses in this text
                // tappable. A plain dialog message would show them but not react to taps, so the
                // text goes in a custom view.
                final TextView message = new TextView(HubSettingActivity.this);
                final SpannableString s = new SpannableString(
                        HubSettingActivity.this.getResources().getString(R.string.hub_setting_activity_text1));
                Linkify.addLinks(s, Linkify.WEB_URLS);
                message.setText(s);
                message.setMovementMethod(LinkMovementMethod.getInstance());
                AlertDialog.Builder dialog = new AlertDialog.Builder(HubSettingActivity.this, R.style.MyDialogTheme);
                AlertDialog alertDialog = dialog.create();
                alertDialog.setTitle(HubSettingActivity.this.getResources().getString(R.string.broadcasting_activity_dialog1));
                alertDialog.setMessage(HubSettingActivity.this.getResources().getString(R.string.broadcasting_activity_dialog2));
                alertDialog.setView(message);
                alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL,
                        HubSettingActivity.this.getResources().getString(R.string.broadcasting_activity_dialog3), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                alertDialog.show();
            }
        });

        facebookSwitch = findViewById(R.id.facebookSwitch);
        // Restored before the listener is attached, so setting the saved state does not fire a
        // write or a toast.
        facebookSwitch.setChecked(pref.getBoolean("isFacebook",false));
        facebookSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Turning the switch on requires a non-empty stream key. Example: with an empty
                // key, the user flips the switch on, setChecked(false) re-enters this listener
                // with isChecked false, isFacebook is stored as false and the "off" toast is shown
                // alongside the centered warning toast.
                if(isChecked){
                    if(facebookStreamKey.getText().toString().equals("")){
                        facebookSwitch.setChecked(false);
                        Toast toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.hub_setting_activity_toast1), Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }else {
                        editor.putBoolean("isFacebook",isChecked);
                        editor.apply();
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.hub_setting_activity_toast6), Toast.LENGTH_SHORT).show();
                    }
                }else {
                    editor.putBoolean("isFacebook",isChecked);
                    editor.apply();
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.hub_setting_activity_toast7), Toast.LENGTH_SHORT).show();
                }
            }
        });

        RelativeLayout youtubeLayout = findViewById(R.id.youtubeLayout);
        youtubeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Statuses 0 and 1 both open the registration web view for YouTube. Status 2 only
                // logs, and status 3 (not loaded yet) does nothing.
                if(youtubeStatus == 0){
                    System.out.println("VISCOOP HUB youtubeStatus " + youtubeStatus);
                    Intent intent = new Intent(HubSettingActivity.this, YoutubeRegWebViewActivity.class);
                    intent.putExtra("whichPlatform","youtube");
                    startActivity(intent);
                }else if (youtubeStatus ==1){
                    System.out.println("VISCOOP HUB youtubeStatus " + youtubeStatus);
                    Intent intent = new Intent(HubSettingActivity.this, YoutubeRegWebViewActivity.class);
                    intent.putExtra("whichPlatform","youtube");
                    startActivity(intent);
                }else if(youtubeStatus == 2){
                    System.out.println("VISCOOP HUB youtubeStatus " + youtubeStatus);
                }
            }
        });

        RelativeLayout twitchLayout = findViewById(R.id.twitchLayout);
        twitchLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same branching as the YouTube row, with "twitch" as the platform extra.
                if(twitchStatus == 0){
                    Intent intent = new Intent(HubSettingActivity.this, YoutubeRegWebViewActivity.class);
                    intent.putExtra("whichPlatform","twitch");
                    startActivity(intent);
                }else if (twitchStatus ==1){
                    Intent intent = new Intent(HubSettingActivity.this, YoutubeRegWebViewActivity.class);
                    intent.putExtra("whichPlatform","twitch");
                    startActivity(intent);
                }else if(twitchStatus == 2){

                }
            }
        });

        // This view is only made visible at status 2, so the settings screen always opens with an
        // authorized account's email.
        youtubeDetailText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               Intent intent = new Intent(HubSettingActivity.this, YoutubeSettingActivity.class);
               intent.putExtra("emailAddress",youtubeEmail);
               startActivity(intent);
            }
        });

    }
}
