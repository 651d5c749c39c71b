/*
 * Runs the sign-in screen: if the casting service is already running it jumps to the dashboard,
 * and otherwise it asks the server whether a session exists. With no session, it tries a silent
 * Google sign-in using the last account, or waits for the user to press the Google or "see more"
 * button. A Google account is handed to updateUI, which resets WebView cookies, sends the ID token
 * to the server, and then calls getAuthToken. getAuthToken stores an auth token and starts
 * CheckLoginAllowed, which opens MainActivity or shows a blocking dialog. While all this runs, a
 * Handler loop keeps typing and clearing letters in the font view.
 */
package com.melribex.viscoop.activity.login;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.melribex.viscoop.R;
import com.melribex.viscoop.activity.DashboardActivity;
import com.melribex.viscoop.activity.MainActivity;
import com.melribex.viscoop.activity.newLogin.NewSignUpActivity;
import com.melribex.viscoop.activity.webView.GoogleSignUpWebViewActivity;
import com.melribex.viscoop.http.HttpPostWithJsonAndAuth;
import com.melribex.viscoop.model.Auth;
import com.melribex.viscoop.model.GoogleEmail;
import com.melribex.viscoop.model.MyLogin;
import com.melribex.viscoop.retrofit.AddCookiesInterceptor;
import com.melribex.viscoop.retrofit.ApiUtils;
import com.melribex.viscoop.retrofit.ReceivedCookiesInterceptor;
import com.melribex.viscoop.retrofit.ViscoopAPI;
import com.melribex.viscoop.service.CastingService;
import com.melribex.viscoop.util.LottieFontViewGroup;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.tasks.Task;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import okhttp3.OkHttpClient;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SignInActivity extends AppCompatActivity {
    private ViscoopAPI viscoopAPI;
    private GoogleSignInClient mGoogleSignInClient;
    /**
     * Request code for the Google sign-in intent; onActivityResult acts only on results that carry
     * this code.
     */
    private final static int RC_SIGN_IN = 9090;
    private TextView seeMoreButton;
    private TextView googleSignInButton;
    private LottieFontViewGroup fontView;
    /**
     * Set in getAuthToken and then sent by CheckLoginAllowed as the bearer of its request, so it
     * must be filled before that task starts.
     */
    private String token;
    /**
     * Filled from the googleSignIn reply in updateUI and sent as "superid" when CheckLoginAllowed
     * runs with any type other than "device".
     */
    private String myId;

    private Handler handler;

    /**
     * Step of the letter animation, 0 to 7; step 7 resets it to -1 so the increment after the
     * switch brings it back to 0.
     */
    private int count = 0;
    /**
     * Counts repeat calls to getAuthToken after a non-200 reply; it lives on the activity, so the
     * limit of three covers every call made during this activity's life.
     */
    private int tryCount = 0;

    /**
     * Each tick types one letter of "VISCOOP" into fontView (steps 0 to 6), clears it on step 7,
     * and then schedules itself again.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            switch (count) {
                case 0:
                    fontView.onKeyUp(KeyEvent.KEYCODE_V, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_V));
                    break;
                case 1:
                    fontView.onKeyUp(KeyEvent.KEYCODE_I, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_I));
                    break;
                case 2:
                    fontView.onKeyUp(KeyEvent.KEYCODE_S, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_S));
                    break;
                case 3:
                    fontView.onKeyUp(KeyEvent.KEYCODE_C, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_C));
                    break;
                case 4:
                    fontView.onKeyUp(KeyEvent.KEYCODE_O, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_O));
                    break;
                case 5:
                    fontView.onKeyUp(KeyEvent.KEYCODE_O, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_O));
                    break;
                case 6:
                    fontView.onKeyUp(KeyEvent.KEYCODE_P, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_P));
                    break;
                case 7:
                    fontView.clear();
                    count = -1;
                    break;
            }

            count++;

            // After the P at step 6, count becomes 7, so the word stays on screen for 2000 ms; the
            // clear step leaves count at 0, so the next V follows 500 ms later, as do the other
            // letters.
            if (count == 7) {
                handler.postDelayed(runnable, 2000);
            } else {
                handler.postDelayed(runnable, 500);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_in);

        // When the casting service is running, the screen goes straight to the dashboard, and the
        // return skips all Google, network and animation setup.
        if (isCastingServiceRunning(CastingService.class)) {
            startActivity(new Intent(this, DashboardActivity.class));
            finish();
            return;
        }

        ImageView imageView = findViewById(R.id.imageView);
        Glide.with(this)
                .load(R.drawable.icecream_simple)
                .into(imageView);

        seeMoreButton = findViewById(R.id.seeMoreButton);
        googleSignInButton = findViewById(R.id.googleSignInButton);
        // Both buttons stay disabled until getLoginStatus answers, so a manual sign-in cannot race
        // the automatic one.
        seeMoreButton.setEnabled(false);
        googleSignInButton.setEnabled(false);

        // 더보기 클릭 시
        seeMoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showBottomDialog();
            }
        });

        // 구글 로그인 버튼 클릭 시
        googleSignInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                System.out.println("sdaflkjfsda google click");
                signIn();
            }
        });

        // The ID token requested here is what updateUI sends to the server; the same server client
        // id is used for the server auth code, and the two YouTube scopes are requested along with
        // profile.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestId()
                .requestProfile()
                .requestIdToken(getString(R.string.server_client_id))
                .requestServerAuthCode(getString(R.string.server_client_id))
                .requestScopes(new Scope("https://www.googleapis.com/auth/youtube")
                        , new Scope("https://www.googleapis.com/auth/youtube.upload"), new Scope("profile"))
                .build();

        mGoogleSignInClient = GoogleSignIn.getClient(this, gso);

        // Both cookie interceptors get this activity as their context, and the client built from
        // them backs every viscoopAPI call made on this screen.
        OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
        httpClient.addInterceptor(new AddCookiesInterceptor(this));
        httpClient.addInterceptor(new ReceivedCookiesInterceptor(this));

        viscoopAPI = ApiUtils.getViscoopApi(httpClient.build());

        handler = new Handler();
        fontView = findViewById(R.id.fontView);

        // Starts the letter loop after 200 ms; onDestroy removes it.
        handler.postDelayed(runnable, 200);

        // Must come after viscoopAPI is built, since the check runs through it.
        getLoginStatus();
    }

    /**
     * Asks the server for the current session. A reply with login == 1 saves the user id and
     * picture and goes straight to MainActivity; any other reply tries the last Google account and
     * then enables the buttons.
     */
    private void getLoginStatus() {
        viscoopAPI.getLoginStatus().enqueue(new Callback<MyLogin>() {
            @Override
            public void onResponse(Call<MyLogin> call, Response<MyLogin> response) {
                if (response.body() != null && response.body().login == 1) {
                    SharedPreferences.Editor editor = getSharedPreferences("viscoop", MODE_PRIVATE).edit();
                    editor.putString("myId", response.body().id);
                    // String.valueOf turns a null picture into the text "null" rather than
                    // failing.
                    editor.putString("myPic", String.valueOf(response.body().pic));
                    editor.apply();

                    Intent intent = new Intent(SignInActivity.this, MainActivity.class);
                    startActivity(intent);
                    finish();
                } else {
                    // 자동 구글 로그인하는 부분 기존에 로그인된 계정정보로 자동로그인
                    GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(SignInActivity.this);
                    updateUI(account);

                    googleSignInButton.setEnabled(true);
                    seeMoreButton.setEnabled(true);
                }
            }

            @Override
            public void onFailure(Call<MyLogin> call, Throwable t) {
                googleSignInButton.setEnabled(true);
                seeMoreButton.setEnabled(true);
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Opens the Google account picker; its result arrives in onActivityResult under RC_SIGN_IN.
     */
    private void signIn() {
        Intent signInIntent = mGoogleSignInClient.getSignInIntent();
        startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        System.out.println("devuser333 onActivityResult requestCode: " + requestCode);
        System.out.println("devuser333 onActivityResult resultCode: " + resultCode);

        // Results with any other request code are ignored.
        if (requestCode == RC_SIGN_IN) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            handleSignInResult(task);
        }
    }

    /**
     * 로그인시 처리결과 성공 or 실패
     */
    private void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);
            updateUI(account);
        } catch (ApiException e) {
            Log.w("GOOGLE", "signInResult:failed code=" + e.getStatusCode() + " , " + e.getStatusMessage());
            e.printStackTrace();
            updateUI(null);
        }

    }

    /**
     * 구글로그인 처리 완료해서 값이 넘어왔을 때 처리하는 메소드
     */
    private void updateUI(GoogleSignInAccount account) {
        if (account == null) return;

        // From API 22, CookieManager clears and flushes on its own; older devices need
        // CookieSyncManager around the removal so the change is written out.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            CookieManager.getInstance().removeAllCookies(null);
            CookieManager.getInstance().flush();
        } else {
            CookieSyncManager cookieSyncMngr = CookieSyncManager.createInstance(getApplicationContext());
            cookieSyncMngr.startSync();
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.removeAllCookie();
            cookieManager.removeSessionCookie();
            cookieSyncMngr.stopSync();
            cookieSyncMngr.sync();
        }

        SharedPreferences pref = getSharedPreferences("viscoop", MODE_PRIVATE);
        // With nothing saved, the literal text "default value" is set as the cookie; the language
        // falls back to "kr", giving "i18next=kr".
        String cookie = pref.getString("cookie", "default value");
        String i18next = pref.getString("i18next", "kr");
        // Every host gets the same pair, the saved cookie string plus the i18next language cookie.
        CookieManager.getInstance().setCookie("https://service.example", cookie);
        CookieManager.getInstance().setCookie("https://service.example", "i18next="+i18next);

        CookieManager.getInstance().setCookie("https://shop.service.example", cookie);
        CookieManager.getInstance().setCookie("https://shop.service.example", "i18next="+i18next);

        CookieManager.getInstance().setCookie("https://m.service.example", cookie);
        CookieManager.getInstance().setCookie("https://m.service.example", "i18next="+i18next);

        CookieManager.getInstance().setCookie("https://hubapi.service.example", cookie);
        CookieManager.getInstance().setCookie("https://hubapi.service.example", "i18next="+i18next);

        // The callback reads account after the method returns, so the account must stay valid for
        // the lifetime of the request.
        viscoopAPI.googleSignIn(account.getIdToken()).enqueue(new Callback<MyLogin>() {
            @Override
            public void onResponse(Call<MyLogin> call, Response<MyLogin> response) {
                System.out.println("sdalkfjsdjal : "+account.getEmail());
                // A 401 reply means this Google account has no server user yet, so the email is
                // passed to the sign-up web view; this screen stays open below it.
                if (response.code() == 401) {
                    System.out.println("sdalkfjsdjal : "+account.getEmail());
                    Intent intent = new Intent(SignInActivity.this, GoogleSignUpWebViewActivity.class);
                    intent.putExtra("email", account.getEmail());
                    startActivity(intent);
                } else {
                    // Any other reply counts as success only with a body showing login == 1; the
                    // user id is kept in both preferences and myId before the token request that
                    // needs it.
                    if (response.body() != null && response.body().login == 1) {
                        SharedPreferences.Editor editor = getSharedPreferences("viscoop", MODE_PRIVATE).edit();
                        editor.putString("myId", response.body().id);
                        editor.putString("myPic", String.valueOf(response.body().pic));
                        myId = response.body().id;
                        editor.apply();

                        getAuthToken(account.getEmail());
                    }
                }
            }

            @Override
            public void onFailure(Call<MyLogin> call, Throwable t) {
                System.out.println("googleSignIn fail");

                t.printStackTrace();
            }
        });
    }

    /**
     * 토큰 받아오는 처리
     */
    private void getAuthToken(final String email) {
        GoogleEmail googleEmail = new GoogleEmail(email);
        viscoopAPI.getAuthTokenWithEmail("https://api.service.example/api/users/joinwithemail", googleEmail).enqueue(new Callback<Auth>() {
            @Override
            public void onResponse(Call<Auth> call, Response<Auth> response) {
                if (response.code() != 200) {
                    if (tryCount < 3) {
                        tryCount++;
                        getAuthToken(email);
                    }
                    return;
                }

                // The token and the server's user id are saved before the permission check, which
                // reads token from the field set just below.
                SharedPreferences.Editor editor = getSharedPreferences("viscoop", MODE_PRIVATE).edit();
                editor.putString("token", response.body().getToken());
                token = response.body().getToken();
                editor.putString("authMyId", response.body().getUserid());
                editor.apply();

                // executeOnExecutor puts the task on the shared thread pool, so it does not wait
                // in line behind other AsyncTasks on the serial default executor.
                new CheckLoginAllowed("login").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }

            @Override
            public void onFailure(Call<Auth> call, Throwable t) {
            }
        });
    }

    /**
     * Shown when the server marks the account as "jail". It cannot be cancelled, and its only
     * button closes this activity, so the user never reaches MainActivity.
     */
    private void showJailDialog() {
        AlertDialog dialog = new AlertDialog.Builder(this, R.style.MyDialogTheme).create();
        dialog.setTitle(getString(R.string.some_string_83));
        dialog.setCancelable(false);
        dialog.setMessage(getString(R.string.some_string_86));
        dialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.broadcasting_activity_dialog3),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        finish();
                    }
                });
        dialog.show();
    }

    /**
     * 더보기 눌렀을 때 나타나는 바텀 다이얼로그
     */
    private void showBottomDialog() {
        BottomSheetDialog dialog = new BottomSheetDialog(this);
        dialog.setContentView(R.layout.dialog_sign_in_bottom);

        TextView firstButton = dialog.findViewById(R.id.firstButton);
        TextView secondButton = dialog.findViewById(R.id.secondButton);
        TextView thirdButton = dialog.findViewById(R.id.thirdButton);

        firstButton.setText(getString(R.string.sign_in_01));
        secondButton.setText(getString(R.string.sign_in_02));
        thirdButton.setText(getString(R.string.sign_in_03));

        firstButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

                Intent intent = new Intent(SignInActivity.this, NewSignUpActivity.class);
                startActivity(intent);
            }
        });
        secondButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

                Intent intent = new Intent(SignInActivity.this, EmailSignInActivity.class);
                startActivity(intent);
            }
        });
        thirdButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

                //비밀번호 찾기
                dialog.dismiss();
                Intent intent = new Intent(SignInActivity.this, FindPasswordActivity.class);
                startActivity(intent);
            }
        });

        dialog.show();
    }

    /**
     * 로그인 허용 여부를 확인하는 작업
     */
    private class CheckLoginAllowed extends AsyncTask<Void, Void, Void> {
        String type;

        /**
         * Written in doInBackground and read in onPostExecute; they stay null and 0 when building
         * the JSON body throws.
         */
        String result;
        int resCode;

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

                JSONObject jsonObject = new JSONObject();
                // This screen only creates the task with "login", so the superid branch is the one
                // used here.
                if (type.equals("device")) {
                    jsonObject.put("device", Build.SERIAL);
                } else {
                    jsonObject.put("superid", myId);
                }
                HttpPostWithJsonAndAuth task = new HttpPostWithJsonAndAuth(url, token, jsonObject);
                result = task.requestHttpPost();
                resCode = task.getResponseCode();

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

            // Only a 200 reply with a body is parsed. Its "stamp" value "jail" shows the dialog,
            // and any other value opens MainActivity. A reply without stamp throws JSONException
            // and leaves the screen unchanged, while any non-200 code also opens MainActivity.
            if (resCode == 200 && result != null) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String stamp = jsonObject.getString("stamp");
                    if (stamp.equals("jail")) {
                        showJailDialog();
                    } else {
                        Intent intent = new Intent(SignInActivity.this, MainActivity.class);
                        // NEW_TASK with CLEAR_TASK drops this sign-in screen and everything below
                        // it, so Back from MainActivity cannot return here.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                Intent intent = new Intent(SignInActivity.this, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        }
    }

    /**
     * 캐스팅 서비스가 돌고있는 지 확인하는 메소드
     *
     * @param serviceClass 서비스 클래스
     * @return 현재 실행되고있으면 true, 아니면 false
     */
    private boolean isCastingServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void onDestroy() {
        // Removing the callbacks stops the self-posting letter loop; without it, the Handler would
        // keep running the runnable and holding this activity after destruction.
        super.onDestroy();
        if (handler != null) {
            handler.removeCallbacks(runnable);
            handler = null;
        }
    }
}
