/*
 * Signs a user in with nickname and password through a chain of asynchronous calls, each started
 * from the previous one's callback. trySignIn requires both fields to be filled. The sign-in call
 * must then answer success 1, the login status must report login 1, and the token request must
 * return 200 before CheckLoginAllowed asks the server whether this account may log in. Along the
 * way the chain stores the user id, picture, token and auth user id in the "viscoop" preferences.
 * It also keeps myId and token in fields that the background task reads. The check ends by opening
 * GcmActivity as a new task, or by a blocking dialog when the reply's stamp is jail.
 */
package com.melribex.viscoop.activity.login;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.melribex.viscoop.R;
import com.melribex.viscoop.activity.MainActivity;
import com.melribex.viscoop.gcm.GcmActivity;
import com.melribex.viscoop.http.HttpPostWithJsonAndAuth;
import com.melribex.viscoop.model.Auth;
import com.melribex.viscoop.model.MyLogin;
import com.melribex.viscoop.model.SignInRequest;
import com.melribex.viscoop.model.SignInResponse;
import com.melribex.viscoop.retrofit.AddCookiesInterceptor;
import com.melribex.viscoop.retrofit.ApiUtils;
import com.melribex.viscoop.retrofit.ReceivedCookiesInterceptor;
import com.melribex.viscoop.retrofit.ViscoopAPI;
import com.google.gson.JsonObject;

import okhttp3.OkHttpClient;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class EmailSignInActivity extends AppCompatActivity {

    /**
     * Editor made in onCreate over the "viscoop" preferences; only requestSignIn writes through
     * it, while the other callbacks open their own editor.
     */
    private SharedPreferences.Editor editor;

    private EditText nicknameTextView;
    private EditText passwordTextView;

    private ViscoopAPI viscoopAPI;

    /**
     * Set in getAuthToken's callback before CheckLoginAllowed starts, and read by that task on a
     * worker thread.
     */
    private String token;
    /**
     * Set from the login status reply before getAuthToken runs, so CheckLoginAllowed sends the
     * current user's id.
     */
    private String myId;

    /**
     * Counts token retries for the life of this activity; it is never reset, so once three retries
     * are used, a later sign-in attempt gets none.
     */
    private int tryCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_email_sign_in);

        SharedPreferences preferences = getSharedPreferences("viscoop", MODE_PRIVATE);
        editor = preferences.edit();

        findViewById(R.id.backButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        findViewById(R.id.registerButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                trySignIn();
            }
        });

        // Every API call in this activity goes through this one client, so the two cookie
        // interceptors see the sign-in call and the later status and token calls alike.
        OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
        httpClient.addInterceptor(new AddCookiesInterceptor(this));
        httpClient.addInterceptor(new ReceivedCookiesInterceptor(this));
        OkHttpClient okHttpClient = httpClient.build();
        viscoopAPI = ApiUtils.getViscoopApi(okHttpClient);

        nicknameTextView = findViewById(R.id.nicknameTextView);
        passwordTextView = findViewById(R.id.passwordTextView);
    }

    private void trySignIn() {
        String nicknameStr = nicknameTextView.getText().toString();
        String passwoardStr = passwordTextView.getText().toString();

        // Both fields must be non-empty; whitespace-only input still passes this check.
        if (!nicknameStr.equals("") && !passwoardStr.equals("")) {
            requestOriginalSignIn(nicknameStr, passwoardStr);
        } else {
            Toast.makeText(this, getString(R.string.email_sign_in_act_01), Toast.LENGTH_SHORT).show();
        }
    }

    private void requestOriginalSignIn(String nickname, String password) {
        viscoopAPI.originalLogIn(nickname, password).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {

                Log.e("SIGIN", "cookieHeaders" + (response.headers().get("set-cookie") != null));
                Log.e("SIGIN", "code" + response.code());
                Log.e("SIGIN", "code" + response.message());
                Log.e("SIGIN", "body" + response.body());

                // Only a body whose success field is 1 continues; any other value, or a missing
                // body, ends the chain with no message.
                if (response.body() != null && response.body().get("success").getAsInt() == 1) {
                    getMyLoginStatus();
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {

            }
        });
    }

    private void getMyLoginStatus() {
        viscoopAPI.getLoginStatus().enqueue(new Callback<MyLogin>() {
            @Override
            public void onResponse(Call<MyLogin> call, Response<MyLogin> response) {
                // Retrofit delivers these callbacks on the main thread, so the preference writes
                // and the later requests start from there.
                if (response.body() == null) return;
                Log.e("SIGIN", "getLoginStatus login " + response.body().login);
                Log.e("SIGIN", "getLoginStatus id " + response.body().id);
                Log.e("SIGIN", "getLoginStatus body " + response.code());
                Log.e("SIGIN", "getLoginStatus body " + response.message());
                Log.e("SIGIN", "getLoginStatus body " + response.errorBody());
                if (response.body().login == 1) {
                    SharedPreferences sharedPreferences = getSharedPreferences("viscoop", MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPreferences.edit();

                    // Stored in the field before getAuthToken, because CheckLoginAllowed reads
                    // myId when it builds its request body.
                    myId = response.body().id;

                    editor.putString("myId", response.body().id);
                    editor.putString("myPic", String.valueOf(response.body().pic));
                    editor.apply();

                    getAuthToken();
                }
            }

            @Override
            public void onFailure(Call<MyLogin> call, Throwable t) {
                Log.e("SIGIN", "getLoginStatus onFailure ");
                t.printStackTrace();
            }
        });
    }

    private void getAuthToken() {
        viscoopAPI.getAuthToken("https://api.service.example/api/users/appjoin").enqueue(new Callback<Auth>() {
            @Override
            public void onResponse(Call<Auth> call, Response<Auth> response) {
                // Retry up to three times; with no token after that, stay on this screen
                if (response.code() != 200) {
                    // With tryCount starting at 0, the first three non-200 replies each retry, so
                    // at most four token requests are made. Only non-200 codes retry; a network
                    // failure reaching onFailure ends the chain.
                    if (tryCount < 3) {
                        tryCount++;
                        getAuthToken();
                    }
                    return;
                }

                SharedPreferences sharedPreferences = getSharedPreferences("viscoop", MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();

                // The same token goes to preferences and to the field, which CheckLoginAllowed
                // passes as its auth value.
                editor.putString("token", response.body().getToken());
                token = response.body().getToken();
                editor.putString("authMyId", response.body().getUserid());
                editor.apply();

                // "login" makes the task send superid with myId rather than the device serial.
                new CheckLoginAllowed("login").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

            }

            @Override
            public void onFailure(Call<Auth> call, Throwable t) {

            }
        });
    }

    /**
     * Posts a JSON body to the check endpoint whose path ends in type, sending the stored token,
     * and acts on the reply back on the main thread.
     */
    private class CheckLoginAllowed extends AsyncTask<Void, Void, Void> {

        String result;
        int resCode;

        String type;

        CheckLoginAllowed(String type) {
            this.type = type;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... voids) {

            try {
                String url = "https://api.service.example/api/police/check/" + type;
                JSONObject jsonObjectSend = new JSONObject();
                // Only "device" sends the build serial; any other type, including "login", sends
                // myId under superid.
                if (type.equals("device")) {
                    jsonObjectSend.put("device", Build.SERIAL);
                } else {
                    jsonObjectSend.put("superid", myId);
                }

                HttpPostWithJsonAndAuth hpwj = new HttpPostWithJsonAndAuth(url, token, jsonObjectSend);
                result = hpwj.requestHttpPost();
                resCode = hpwj.getResponseCode();
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            System.out.println("CheckBroadcastAllowed result : " + result);
            System.out.println("CheckBroadcastAllowed resCode : " + resCode);

            // Only a 200 reply whose stamp is exactly "jail" blocks the user; a null body or any
            // other code proceeds to GcmActivity.
            if (resCode == 200) {
                if (result != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        if (jsonObject.getString("stamp").equals("jail")) {
                            showJailDialog();
                        } else {
                            Intent intent = new Intent(EmailSignInActivity.this, GcmActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    Intent intent = new Intent(EmailSignInActivity.this, GcmActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                }
            } else {
                Intent intent = new Intent(EmailSignInActivity.this, GcmActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }

        }
    }

    private void showJailDialog() {
        AlertDialog alertDialog = new AlertDialog.Builder(this, R.style.MyDialogTheme).create();
        alertDialog.setTitle(getString(R.string.some_string_83));
        // Not cancelable, so back and outside taps do nothing, and the button's finish is the only
        // way out.
        alertDialog.setCancelable(false);
        alertDialog.setMessage(getString(R.string.some_string_86));
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.broadcasting_activity_dialog3), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                finish();
            }
        });

        alertDialog.show();
    }

    /**
     * Sends a SignInRequest object; on a 200 reply it puts the token and uid into the editor field
     * and opens MainActivity as a new task, and other codes only log the status.
     */
    private void requestSignIn(String nickname, String password) {
        SignInRequest signInRequest = new SignInRequest(nickname, password);
        viscoopAPI.signInRequest(signInRequest).enqueue(new Callback<SignInResponse>() {
            @Override
            public void onResponse(Call<SignInResponse> call, Response<SignInResponse> response) {
                Log.e("LOGIN", "res code : " + response.code());
                if (response.code() == 200) {
                    editor.putString("token", response.body().getToken());
                    editor.putString("myId", response.body().getUid());

                    Intent intent = new Intent(EmailSignInActivity.this, MainActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                }
            }

            @Override
            public void onFailure(Call<SignInResponse> call, Throwable t) {
                Log.e("LOGIN", "FAILED");
                t.printStackTrace();
            }
        });
    }
}
