/*
 * Shows a platform account's channel and streaming status as switches, and sends the user to a web
 * page to change each one. onCreate builds an HTTP client with cookie interceptors and gets the
 * hub API from it. It also wires each switch and row to start YoutubeSettingWebViewActivity with a
 * setting key and the user's email. onResume asks the server for the current status each time the
 * screen returns to the foreground, so the server's answer replaces any switch state changed
 * locally once the web view closes. A failed call, a missing body or an "error" body shows a
 * dialog that ends the activity.
 */
package com.melribex.viscoop.activity.settings.hubSettings;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Switch;

import androidx.appcompat.app.AppCompatActivity;

import com.melribex.viscoop.R;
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

public class YoutubeSettingActivity extends AppCompatActivity {

    private ViscoopAPI viscoopAPI;
    /**
     * Context for showTimeoutDialog. It is set at the start of onCreate, so the dialog cannot be
     * built before then.
     */
    private Activity activity;
    private String emailAddress = "";

    private Switch makeChannelSwitch;
    private Switch streamingSwitch;
    private Switch openSwitch;

    private SharedPreferences pref;
    private SharedPreferences.Editor editor;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_youtube_setting);

        activity = this;

        // Both interceptors are registered, in this order, on the client that the hub API uses for
        // every call in this activity.
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.addInterceptor(new AddCookiesInterceptor(this));
        builder.addInterceptor(new ReceivedCookiesInterceptor(this));
        OkHttpClient client = builder.build();

        viscoopAPI = ApiUtils.getHubApi(client);

        findViewById(R.id.backButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                finish();
            }
        });

        // Read from the "emailAddress" extra but passed on under the key "email". With no extras,
        // getExtras() returns null and this line throws.
        emailAddress = getIntent().getExtras().getString("emailAddress");

        pref = getSharedPreferences("viscoop", MODE_PRIVATE);
        editor = pref.edit();

        makeChannelSwitch = findViewById(R.id.makeChannelSwitch);
        streamingSwitch = findViewById(R.id.streamingSwitch);
        openSwitch = findViewById(R.id.openSwitch);

        // A Switch flips its own checked state before its click listener runs, so tapping it both
        // toggles it and opens the web page. The row listeners below toggle their switch by hand
        // to give the same effect.
        makeChannelSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                Intent intent = new Intent(YoutubeSettingActivity.this, YoutubeSettingWebViewActivity.class);
                intent.putExtra("whichSetting", "makeChannel");
                intent.putExtra("email", emailAddress);
                startActivity(intent);
            }
        });

        streamingSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                Intent intent = new Intent(YoutubeSettingActivity.this, YoutubeSettingWebViewActivity.class);
                intent.putExtra("whichSetting", "streamingService");
                intent.putExtra("email", emailAddress);
                startActivity(intent);
            }
        });

        findViewById(R.id.makeChannelLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // Worked case: the switch is off and the row is tapped, so the switch shows on and
                // the web page opens. On return, onResume reloads the status, and "no_channel",
                // for example, sets the switch back to off.
                if (makeChannelSwitch.isChecked()) {
                    makeChannelSwitch.setChecked(false);
                } else {
                    makeChannelSwitch.setChecked(true);
                }

                Intent intent = new Intent(YoutubeSettingActivity.this, YoutubeSettingWebViewActivity.class);
                intent.putExtra("whichSetting", "makeChannel");
                intent.putExtra("email", emailAddress);
                startActivity(intent);
            }
        });

        findViewById(R.id.streamingLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (streamingSwitch.isChecked()) {
                    streamingSwitch.setChecked(false);
                } else {
                    streamingSwitch.setChecked(true);
                }

                Intent intent = new Intent(YoutubeSettingActivity.this, YoutubeSettingWebViewActivity.class);
                intent.putExtra("whichSetting", "streamingService");
                intent.putExtra("email", emailAddress);
                startActivity(intent);
            }
        });

        findViewById(R.id.openLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // openSwitch is not sent anywhere, and the server response never sets it.
                if (openSwitch.isChecked()) {
                    openSwitch.setChecked(false);
                } else {
                    openSwitch.setChecked(true);
                }

                Intent intent = new Intent(YoutubeSettingActivity.this, YoutubeSettingWebViewActivity.class);
                intent.putExtra("whichSetting", "channelOpened");
                intent.putExtra("email", emailAddress);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Called from onResume rather than onCreate, so the status is fetched when the screen
        // first appears and again after each return from the web view.
        getYoutubeSettings();
    }

    private void getYoutubeSettings() {
        viscoopAPI.getYoutubeSetting().enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(final Call<ResponseBody> call, final Response<ResponseBody> response) {
                // Only 200 and 201 are handled; any other code leaves the switches as they are and
                // shows no dialog.
                if (response.code() == 200 || response.code() == 201) {
                    if (response.body() != null) {
                        try {
                            // A response body can be read only once, so it is read here into a
                            // final string that the UI runnable captures.
                            final String res = response.body().string();
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The server can answer with the plain text "error" instead of
                                    // JSON, and that answer is treated like a connection failure.
                                    if (res.equals("error")) {
                                        showTimeoutDialog();
                                    } else {
                                        try {
                                            System.out.println("SKLDJFKJDSF res : " + res);

                                            JSONObject resObj = new JSONObject(res);
                                            final String status = resObj.getString("status");

                                            // Status mapping: "ok" turns both switches on;
                                            // "no_token" and "no_channel" turn both off;
                                            // "no_stream" keeps the channel switch on and turns
                                            // streaming off. Any other status, or a body without
                                            // "status" (JSONException), leaves both switches
                                            // unchanged.
                                            if (status.equals("ok")) {
                                                makeChannelSwitch.setChecked(true);
                                                streamingSwitch.setChecked(true);
                                            } else if (status.equals("no_token")) {
                                                makeChannelSwitch.setChecked(false);
                                                streamingSwitch.setChecked(false);
                                            } else if (status.equals("no_channel")) {
                                                makeChannelSwitch.setChecked(false);
                                                streamingSwitch.setChecked(false);
                                            } else if (status.equals("no_stream")) {
                                                makeChannelSwitch.setChecked(true);
                                                streamingSwitch.setChecked(false);
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            });
                        } catch (IOException e) {
                            // A failed body read is only logged; the switches keep their state and
                            // no dialog appears.
                            e.printStackTrace();
                        }
                    } else {
                        showTimeoutDialog();
                    }
                }
            }

            @Override
            public void onFailure(final Call<ResponseBody> call, final Throwable t) {
                System.out.println("SKLDJFKJDSF : error");
                t.printStackTrace();
                // Network errors and timeouts arrive here, and the dialog then closes the screen.
                showTimeoutDialog();
            }
        });
    }

    //서버 연결 실패 혹은 타임아웃 다이얼로그 띄우기 -- S

    public void showTimeoutDialog() {
        // Non-cancelable, so back presses and outside taps do not dismiss it. Its only button
        // dismisses it and finishes the activity, so tapping it always ends this screen.
        AlertDialog alertDialog = new AlertDialog.Builder(activity).create();

        alertDialog.setMessage(getString(R.string.camera_text42));
        alertDialog.setCancelable(false);

        alertDialog.setButton(
            AlertDialog.BUTTON_POSITIVE,
            getString(R.string.broadcasting_activity_dialog3),
            new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialog, final int which) {
                    dialog.dismiss();
                    finish();
                }
            });

        alertDialog.show();
    }

    //서버 연결 실패 혹은 타임아웃 다이얼로그 띄우기 -- E
}
