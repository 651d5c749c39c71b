/*
 * Registers a new account, and on each resume asks the server whether this device is blocked. For
 * the device check, the build serial is used below API 26; on API 26 and above, ANDROID_ID is used
 * once READ_PHONE_STATE is granted. The id is posted without a token from a background task, and a
 * "jail" stamp shows a dialog that finishes the activity. Sign-up chains three asynchronous calls
 * on one cookie-carrying Retrofit client: the registration post, a login status call that stores
 * the user's id and picture, and a token call. The token call stores the token and opens
 * MainActivity with a cleared task. The terms and privacy links open in WebViewInSettingActivity.
 */
package com.melribex.viscoop.activity.newLogin;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.bumptech.glide.Glide;
import com.melribex.viscoop.R;
import com.melribex.viscoop.activity.MainActivity;
import com.melribex.viscoop.activity.settings.WebViewInSettingActivity;
import com.melribex.viscoop.http.HttpPostWithJsonWithoutToken;
import com.melribex.viscoop.model.Auth;
import com.melribex.viscoop.model.MyLogin;
import com.melribex.viscoop.model.OldSignUp;
import com.melribex.viscoop.retrofit.AddCookiesInterceptor;
import com.melribex.viscoop.retrofit.ApiUtils;
import com.melribex.viscoop.retrofit.ReceivedCookiesInterceptor;
import com.melribex.viscoop.retrofit.ViscoopAPI;

import okhttp3.OkHttpClient;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class NewSignUpActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Request code for the phone state permission, which onRequestPermissionsResult matches on.
     */
    private static final int PHONE_STATUS_PER = 4916;

    private View circleView, bottomCircleView;
    private EditText emailEditText, passwordEditText, nicknameEditText;
    private ImageView logoImageView;

    private ViscoopAPI viscoopAPI;
    /**
     * Counts token retries. It is never reset, so the limit covers the whole life of this
     * activity.
     */
    private int tryCount = 0;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_sign_up);

        OkHttpClient.Builder httpClient = new OkHttpClient.Builder();

        // 쿠키 송수신 인터셉터
        httpClient.addInterceptor(new AddCookiesInterceptor(this));
        httpClient.addInterceptor(new ReceivedCookiesInterceptor(this));
        // Every sign-up call uses this one client, so the session cookie from registration is
        // carried to the status and token calls.
        viscoopAPI = ApiUtils.getViscoopApi(httpClient.build());

        setupWidgets();
    }



    private void setupWidgets(){
        // UI
        circleView = findViewById(R.id.circleView);
        circleView.setX(300);
        circleView.setY(-600);

        bottomCircleView = findViewById(R.id.bottomCircleView);
        bottomCircleView.setX(-100);
        bottomCircleView.setY(300);

        logoImageView = findViewById(R.id.logoImageView);
        // The decorative circles use the same pixel offsets as the sign-in screen.
        Glide.with(this).load(R.drawable.viscopp_sign_up).into(logoImageView);

        emailEditText = findViewById(R.id.emailEditText);
        passwordEditText = findViewById(R.id.passwordEditText);
        nicknameEditText = findViewById(R.id.nicknameEditText);

        // All three clickable views share this activity as their listener, and onClick tells them
        // apart by id.
        findViewById(R.id.signUpButton).setOnClickListener(this);
        findViewById(R.id.termsTextView).setOnClickListener(this);
        findViewById(R.id.privacyTextView).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.privacyTextView:
                Intent privateIntent = new Intent(NewSignUpActivity.this, WebViewInSettingActivity.class);
                privateIntent.putExtra("url", "http://cs.viscoop.com/center/sub/privacy.html");
                privateIntent.putExtra("title", getString(R.string.app_info_fragment_item4));
                startActivity(privateIntent);
                break;
            case R.id.signUpButton:
                trySignUp();
                break;
            case R.id.termsTextView:
                // Both links use the same title resource; only the address differs.
                Intent termsIntent = new Intent(NewSignUpActivity.this, WebViewInSettingActivity.class);
                termsIntent.putExtra("url", "http://cs.viscoop.com/center/sub/mterms.html");
                termsIntent.putExtra("title", getString(R.string.app_info_fragment_item4));
                startActivity(termsIntent);
                break;
        }
    }



    /**
     * 화면 복귀 시 기기 정지 여부 확인
     */
    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume, including the first one after onCreate, so the device check can be
        // sent many times in one session.
        checkBroadcastAllowed();
    }

    /**
     * 이 기기가 정지된 기기인지 서버에 확인 요청
     */
    private void checkBroadcastAllowed() {
        // Below API 26 the build serial is used as is, with no permission check.
        String androidDeviceSerial = android.os.Build.SERIAL;

        String[] PERMISSIONS = {Manifest.permission.READ_PHONE_STATE};

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int permissionCheck = ActivityCompat.checkSelfPermission(NewSignUpActivity.this, Manifest.permission.READ_PHONE_STATE);

            // Without the permission, the request is shown and the check is skipped for now;
            // onRequestPermissionsResult sends it after a grant.
            if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(PERMISSIONS, PHONE_STATUS_PER);

                androidDeviceSerial = "NONE";
            } else {
                // With the permission granted, ANDROID_ID is sent instead of the serial.
                androidDeviceSerial = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
            }
        }

        // "NONE" marks only the missing-permission case; any real id goes on to the server.
        if (androidDeviceSerial.equals("NONE")) return ;

        //Request Server
        new CheckBroadcastAllowed("device", androidDeviceSerial).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * 전화 상태 권한 요청 결과 처리
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {


        switch (requestCode) {

            case PHONE_STATUS_PER:
                // A denial, or an empty result array from an interrupted request, shows the toast
                // and finishes the activity.
                if (!(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    Toast.makeText(NewSignUpActivity.this, "권한이 필요합니다", Toast.LENGTH_SHORT).show();
                    finish();
                } else {

                    // The version test matches checkBroadcastAllowed, which requests the
                    // permission only on API 26 and above.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        if (checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                            return;
                        }

                        // Uses the same id source as the granted branch in checkBroadcastAllowed,
                        // so both paths send the same value.
                        String androidDeviceSerial = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);

                        new CheckBroadcastAllowed("device", androidDeviceSerial).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                }
                break;
        }

    }

    /**
     * 기기 정지(jail) 여부 확인
     */
    private class CheckBroadcastAllowed extends AsyncTask<Void, Void, Void> {

        /**
         * Appended to the check URL; both callers in this activity pass "device".
         */
        String type;
        String result;
        /**
         * The device id to send. The "NONE" case never reaches this class.
         */
        String serial;
        /**
         * Stays 0 if building the JSON throws, and 0 is treated as not 200.
         */
        int resCode;

        CheckBroadcastAllowed(String type, String serial) {
            this.type = type;
            this.serial = serial;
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

                jsonObject.put("device", serial);

                // Posted without a token, unlike the check run by the sign-in screen.
                HttpPostWithJsonWithoutToken httpPost = new HttpPostWithJsonWithoutToken(api_url, jsonObject);
                result = httpPost.requestHttpPost();
                resCode = httpPost.getResCode();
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
            // Only a 200 reply with stamp "jail" has any effect. Any other outcome leaves the
            // screen as it is, whereas the sign-in check navigates away instead.
            if (resCode == 200) {
                if (result != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        String stamp = jsonObject.getString("stamp");
                        if (stamp.equals("jail")) {
                            showJailDialog();
                            return ;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    private void showJailDialog() {
        AlertDialog mAlertDialog = new AlertDialog.Builder(this, R.style.MyDialogTheme).create();
        mAlertDialog.setTitle(getString(R.string.some_string_83));
        // Because the dialog is not cancellable, its button, which finishes the activity, is the
        // only way to close it.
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



    /**
     * 회원가입 API 시도
     */
    private void trySignUp(){
        String nickname = nicknameEditText.getText().toString();
        String email = emailEditText.getText().toString();
        String password = passwordEditText.getText().toString();

        // All three fields must be non-empty. No trimming is done, so a field holding only spaces
        // passes.
        if (nickname.equals("") || email.equals("") || password.equals("")){
            Toast.makeText(this, getString(R.string.email_sign_in_act_01), Toast.LENGTH_SHORT).show();
        }else{
            oldSignUpRequest(nickname, email, password);
        }
    }

    private void oldSignUpRequest(String nickname, String email, String password){
        // The fields are sent in the order nickname, email, password.
        viscoopAPI.oldSingUp(nickname, email, password)
                .enqueue(new Callback<OldSignUp>() {
                    @Override
                    public void onResponse(Call<OldSignUp> result, Response<OldSignUp> response) {
                        // Both 200 and 201 count as a reply. Any other code ends here with no
                        // message.
                        if (response.code() == 200 || response.code() == 201) {
                            // A success of 0 means the sign-up was rejected, and the email and
                            // nick flags choose which message appears. Any other success value
                            // continues the chain.
                            if (response.body().success == 0) {

                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // email is compared as a number and nick as the text "1",
                                        // with email checked first, so when both are set only the
                                        // email message shows. If neither is set, the third
                                        // message appears and the pass field is logged.
                                        if (response.body().email == 1) {
                                            Toast.makeText(NewSignUpActivity.this, getString(R.string.some_string_46), Toast.LENGTH_SHORT).show();
                                        } else if( response.body().nick.equals("1")) {
                                            Toast.makeText(NewSignUpActivity.this, getString(R.string.some_string_47), Toast.LENGTH_SHORT).show();
                                        } else {
                                            Log.e("SIGIN", "oldSignUpRequest pass!!! "+response.body().pass);
                                            Toast.makeText(NewSignUpActivity.this, getString(R.string.some_string_48), Toast.LENGTH_SHORT).show();
                                        }

                                    }
                                });
                            } else {
                                // 성공
                                getMyLoginStatus();
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<OldSignUp> result, Throwable t) {
                        // Only network or conversion failures arrive here; HTTP error codes go to
                        // onResponse.
                        Toast.makeText(NewSignUpActivity.this, getString(R.string.camera_text42), Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * The same status step as sign-in, except the id goes only to preferences because no later
     * check here reads it from a field.
     */
    private void getMyLoginStatus(){
        viscoopAPI.getLoginStatus().enqueue(new Callback<MyLogin>() {
            @Override
            public void onResponse(Call<MyLogin> call, Response<MyLogin> response) {

                // A null body or a login value other than 1 stops the chain without a message.
                if (response.body() != null && response.body().login == 1){
                    SharedPreferences.Editor editor = getSharedPreferences("viscoop", MODE_PRIVATE).edit();

                    // 로그인에 성공하면 내 myid 저장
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

    // 토큰 받기 (실패 시 최대 3회 재시도)
    private void getAuthToken(){

        viscoopAPI.getAuthToken("https://api.viscoop.com/api/users/viscoopjoin").enqueue(new Callback<Auth>() {
            @Override
            public void onResponse(Call<Auth> call, Response<Auth> response) {

                // On 200, the token and user id are stored and MainActivity opens directly,
                // without the blocked-account check that sign-in runs.
                if (response.code() == 200){
                    SharedPreferences.Editor edit = getSharedPreferences("viscoop", MODE_PRIVATE).edit();
                    edit.putString("token", response.body().getToken());
                    edit.putString("authMyId", response.body().getUserid());
                    edit.apply();

                    Intent intent = new Intent(NewSignUpActivity.this, MainActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);

                }else if (tryCount < 3){
                    // tryCount is checked before it is incremented, so retries happen at 0, 1 and
                    // 2: at most three retries and four requests in total.
                    tryCount++;
                    getAuthToken();
                }
            }

            // A network failure ends the chain with no message and no retry.
            @Override
            public void onFailure(Call<Auth> call, Throwable t) {

            }
        });
    }
}
