/*
 * Signs a user in through a chain of asynchronous calls: the nickname and password are posted, a
 * successful reply triggers a login status request that stores the user's id and picture, that
 * triggers a token request, and the token is then used to ask the server whether the account is
 * blocked. Every call goes through the one Retrofit client built in onCreate, whose interceptors
 * carry cookies from one request to the next. The myId and token fields are filled by the earlier
 * steps and read by the background check. That check either shows a dialog that cannot be
 * cancelled or restarts the app at GcmActivity with a cleared task. The static
 * clearSessionAndRestart wipes the stored session for any caller and restarts the same way.
 */
package com.melribex.viscoop.activity.newLogin;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.melribex.viscoop.R;
import com.melribex.viscoop.gcm.GcmActivity;
import com.melribex.viscoop.http.HttpPostWithJsonAndAuth;
import com.melribex.viscoop.model.Auth;
import com.melribex.viscoop.model.MyLogin;
import com.melribex.viscoop.retrofit.AddCookiesInterceptor;
import com.melribex.viscoop.retrofit.ApiUtils;
import com.melribex.viscoop.retrofit.ReceivedCookiesInterceptor;
import com.melribex.viscoop.retrofit.ViscoopAPI;
import com.google.gson.JsonObject;

import java.util.HashSet;

import okhttp3.OkHttpClient;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class NewSignInActivity extends AppCompatActivity implements View.OnClickListener {

    private View circleView, bottomCircleView;
    private EditText nicknameTextView, passwordTextView;
    private ImageView logoImageView;
    private TextView signInButton;
    private SharedPreferences.Editor editor;

    private ViscoopAPI viscoopAPI;
    /**
     * Set by getMyLoginStatus before getAuthToken is called, and sent as superid by
     * CheckLoginAllowed; it stays null until then.
     */
    private String myId;
    /**
     * Set from the token reply just before CheckLoginAllowed starts, which sends it with its
     * request.
     */
    private String token;
    /**
     * Counts token retries after non-200 replies. It is never reset, so the limit covers the whole
     * life of this activity instance.
     */
    private int tryCount = 0;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_sign_in);

        // The network callbacks below open their own editors on the same "viscoop" preferences
        // file rather than using this one.
        editor = getSharedPreferences("viscoop", MODE_PRIVATE).edit();

        OkHttpClient.Builder httpClient = new OkHttpClient.Builder();

        // 쿠키 송수신 인터셉터
        httpClient.addInterceptor(new AddCookiesInterceptor(this));
        // Both interceptors sit on one client, so cookies received on the login call can be sent
        // on the later status and token calls.
        httpClient.addInterceptor(new ReceivedCookiesInterceptor(this));
        // Built once per activity, and every API call in this class goes through this instance.
        viscoopAPI = ApiUtils.getViscoopApi(httpClient.build());

        setupWidgets();
    }



    private void setupWidgets(){
        // UI
        circleView = findViewById(R.id.circleView);
        // setX and setY take pixels, so these fixed offsets push the circles partly off screen by
        // an amount that depends on screen density.
        circleView.setX(300);
        circleView.setY(-600);

        bottomCircleView = findViewById(R.id.bottomCircleView);
        bottomCircleView.setX(-100);
        bottomCircleView.setY(300);

        nicknameTextView = findViewById(R.id.nicknameEditText);
        passwordTextView = findViewById(R.id.passwordEditText);

        logoImageView = findViewById(R.id.logoImageView);
        Glide.with(this).load(R.drawable.viscoop_login).into(logoImageView);

        signInButton = findViewById(R.id.signInButton);
        signInButton.setOnClickListener(this);
    }



    @Override
    public void onClick(View v) {
        // Only the sign-in button is registered in setupWidgets, so any other id falls through
        // with no action.
        switch (v.getId()){
            case R.id.signInButton:
                trySignIn();
                break;
        }
    }

    // 로그인 시도
    private void trySignIn(){
        String nickname = nicknameTextView.getText().toString();
        String password = passwordTextView.getText().toString();

        // Empty fields stop here with a toast. No trimming is done, so a field holding only spaces
        // passes and is sent.
        if (nickname.equals("") || password.equals("")){
            Toast.makeText(this, getString(R.string.email_sign_in_act_01), Toast.LENGTH_SHORT).show();
        }else{
            requestOriginalSignIn(nickname, password);
        }
    }

    // API 로그인 시도 1. 기존 로그인 시도
    private void requestOriginalSignIn(String nickname, String password){
        // Retrofit on Android delivers this callback on the main thread, so the toast and the
        // follow-up call can run directly.
        viscoopAPI.originalLogIn(nickname, password)
            .enqueue(new Callback<JsonObject>() {
                @Override
                public void onResponse(Call<JsonObject> result, Response<JsonObject> response) {
                    Log.e("SIGIN", "cookieHeaders"+(response.headers().get("set-cookie") != null));
                    Log.e("SIGIN", "code"+response.code());
                    Log.e("SIGIN", "code"+response.message());
                    Log.e("SIGIN", "body"+String.valueOf(response.body()));

                    // A 200 reply whose success is not 1, any code other than 200 or 500, or a
                    // network failure ends the flow with no message to the user.
                    if (response.code() == 200 && response.body() != null) {
                        int success = response.body().get("success").getAsInt();

                        if (success == 1) {
                            // 성공
                            getMyLoginStatus();
                        }
                    } else if (response.code() == 500) {  // 탈퇴한 유저
                        // A 500 reply is treated as a withdrawn account: after the toast, the
                        // stored session is wiped and the app restarts.
                        Toast.makeText(NewSignInActivity.this, "탈퇴한 유저입니다", Toast.LENGTH_SHORT).show();

                        clearSessionAndRestart(NewSignInActivity.this);
                    }
                }

                @Override
                public void onFailure(Call<JsonObject> result, Throwable t) {

                }
            });
    }

    /** Ends the session on this device (WebView cookies, stored cookies, my id, token, links) and starts again at the splash. */
    public static void clearSessionAndRestart(Context context) {
        // 쿠키 플러시
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            // On API 22 and above, CookieManager removes the WebView cookies and flush writes the
            // change to storage. Older versions need the CookieSyncManager sequence instead.
            CookieManager.getInstance().removeAllCookies(null);
            CookieManager.getInstance().flush();
        } else {
            CookieSyncManager cookieSyncMngr = CookieSyncManager.createInstance(context.getApplicationContext());
            cookieSyncMngr.startSync();
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.removeAllCookie();
            cookieManager.removeSessionCookie();
            cookieSyncMngr.stopSync();
            cookieSyncMngr.sync();
        }

        // 빈 쿠키 다시 적용
        SharedPreferences.Editor edit = PreferenceManager
                .getDefaultSharedPreferences(context).edit();
        // Writes an empty set under PREF_COOKIES in the default preferences instead of removing
        // the key.
        edit.putStringSet("PREF_COOKIES", new HashSet<String>()).apply();
        edit.apply();

        // 내 아이디, 토큰, 접속 아이디값, 연동 상태 초기화
        SharedPreferences.Editor edit2 = context.getSharedPreferences("viscoop", MODE_PRIVATE).edit();
        // These keys are overwritten with empty strings and false rather than removed.
        edit2.putString("myId", "");
        edit2.putString("token", "");
        edit2.putString("authMyId", "");
        edit2.putBoolean("isYoutube", false);
        edit2.putBoolean("isTwitch", false);
        edit2.putBoolean("isFacebook", false);
        edit2.apply();


        Intent intent = new Intent(context, GcmActivity.class);
        // NEW_TASK is required because the context may not be an activity. CLEAR_TASK drops the
        // existing back stack, so back cannot return to a signed-in screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    // API 로그인 시도 2. 내정보 요청 및 저장
    private void getMyLoginStatus(){
        // Runs after the login call in the same cookie session. A null body, such as from an error
        // status, stops the chain silently.
        viscoopAPI.getLoginStatus().enqueue(new Callback<MyLogin>() {
            @Override
            public void onResponse(Call<MyLogin> call, Response<MyLogin> response) {
                if (response.body() == null) return;
                Log.e("SIGIN", "getLoginStatus login "+response.body().login);
                Log.e("SIGIN", "getLoginStatus id "+response.body().id);
                Log.e("SIGIN", "getLoginStatus body "+response.code());
                Log.e("SIGIN", "getLoginStatus body "+response.message());
                Log.e("SIGIN", "getLoginStatus body "+response.errorBody());

                // Only login equal to 1 continues; any other value leaves the stored data
                // untouched and stops.
                if (response.body().login == 1){
                    SharedPreferences.Editor editor = getSharedPreferences("viscoop", MODE_PRIVATE).edit();

                    // 로그인에 성공하면 내 myid 저장
                    myId = response.body().id;
                    editor.putString("myId", response.body().id);
                    editor.putString("myPic", String.valueOf(response.body().pic));
                    editor.apply();

                    // 토큰을 받아옴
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

    // API 로그인 시도 3. 토큰 받기 (실패 시 최대 3회 재시도)
    private void getAuthToken(){

        // The full address is passed on each call instead of relying on the client's base URL.
        viscoopAPI.getAuthToken("https://api.viscoop.com/api/users/viscoopjoin").enqueue(new Callback<Auth>() {
            @Override
            public void onResponse(Call<Auth> call, Response<Auth> response) {
                Log.e("SIGIN", "getLoginStatus api code "+response.code());
                Log.e("SIGIN", "getLoginStatus api body "+(response.body() != null));
                // Only 200 counts as success. tryCount is checked before it is incremented, so the
                // values 0, 1 and 2 each allow one retry: at most three retries and four requests.
                // A network failure goes to onFailure and is not retried.
                if (response.code() == 200){
                    SharedPreferences.Editor edit = getSharedPreferences("viscoop", MODE_PRIVATE).edit();
                    edit.putString("token", response.body().getToken());
                    token = response.body().getToken();
                    edit.putString("authMyId", response.body().getUserid());
                    edit.apply();

                    // 로그인 허용 여부 확인
                    new CheckLoginAllowed("login").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                }else if (tryCount < 3){
                    tryCount++;
                    getAuthToken();
                }
            }

            @Override
            public void onFailure(Call<Auth> call, Throwable t) {
                t.printStackTrace();
            }
        });
    }

    // 정지(jail) 계정인지 서버에 확인
    private class CheckLoginAllowed extends AsyncTask<Void, Void, Void> {

        /**
         * Appended to the check URL, and also chooses the body: "device" sends the build serial,
         * and any other value sends myId as superid.
         */
        String type;
        /**
         * Raw response text, written in doInBackground and read in onPostExecute on the main
         * thread.
         */
        String result;
        /**
         * Stays 0 if a JSONException stops doInBackground, and onPostExecute treats 0 like any
         * other non-200 code.
         */
        int resCode;

        CheckLoginAllowed(String type) {
            this.type = type;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                String api_url = "https://api.viscoop.com/api/police/check/" + type;

                JSONObject jsonObject = new JSONObject();
                if (type.equals("device")) {
                    jsonObject.put("device", android.os.Build.SERIAL);
                } else {
                    jsonObject.put("superid", myId);
                }

                // The token from the previous step is sent together with the JSON body.
                HttpPostWithJsonAndAuth httpPost = new HttpPostWithJsonAndAuth(api_url, token, jsonObject);
                result = httpPost.requestHttpPost();
                resCode = httpPost.getResponseCode();
            }  catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            System.out.println("CheckBroadcastAllowed result : " + result);
            System.out.println("CheckBroadcastAllowed resCode : " + resCode);
            // Sign-in is blocked only by a 200 reply whose JSON has stamp "jail". Any other code,
            // a null result, or a different stamp falls through to the restart. A missing stamp or
            // unparsable JSON returns early, leaving the user on this screen with no message.
            if (resCode == 200) {
                if (result != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        String stamp = jsonObject.getString("stamp");
                        if (stamp.equals("jail")) {

                            // The dialog takes the place of navigation, and its only button
                            // finishes this activity.
                            showJailDialog();

                            return ;
                        }
                    } catch (JSONException e){
                        e.printStackTrace();
                        return ;
                    }
                }
            }

            // Sign-in completes by restarting at GcmActivity in a new task with the back stack
            // cleared, so back does not return here.
            Intent intent = new Intent(NewSignInActivity.this, GcmActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }
    }

    private void showJailDialog() {
        // Because the dialog is not cancellable, its button is the only way to close it.
        AlertDialog mAlertDialog = new AlertDialog.Builder(this, R.style.MyDialogTheme).create();
        mAlertDialog.setTitle(getString(R.string.some_string_83));
        mAlertDialog.setCancelable(false);
        mAlertDialog.setMessage(getString(R.string.some_string_86));
        mAlertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.broadcasting_activity_dialog3), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        mAlertDialog.show();
    }

}
