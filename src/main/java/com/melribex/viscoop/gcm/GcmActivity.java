/*
 * Splash screen that also ensures the device has a Google Cloud Messaging registration id and
 * shares it with the app server. onCreate shows the splash layout and stores a language code in
 * the app preferences, and each onResume calls startGcmActivity. When the launching intent brings
 * no id, registerGCM reuses a cached id tied to the current versionCode or starts RegisterTask to
 * register and cache one. enableGCM then starts ShareRegTask, which sends the id and Build.SERIAL
 * through ShareExternalServer. Each task runs at most once per activity instance.
 */
package com.melribex.viscoop.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.CookieSyncManager;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.melribex.viscoop.R;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;
import java.util.Locale;

public class GcmActivity extends AppCompatActivity
{

  Context context;
  GoogleCloudMessaging gcm;
  /**
   * Also read as an intent extra in startGcmActivity, where a non-empty value skips registration
   * and sharing.
   */
  public static final String REG_ID = "regId"; // shared prefenrece key
  /**
   * A stored value that differs from the current versionCode makes the cached id count as absent.
   */
  private static final String APP_VERSION = "appVersion"; // 앱 버전아이디 값
  /**
   * Filled from the intent, the cache, or by RegisterTask on its background thread; ShareRegTask
   * reads it when it runs.
   */
  String regId;
  private View circleView;
  private View bottomCircleView;
  boolean isFromKakao;
  /**
   * An AsyncTask can execute only once, so this single instance is nulled when it finishes and
   * never recreated.
   */
  ShareRegTask shareRegidTask = new ShareRegTask();
  RegisterTask registerTask = new RegisterTask();
  ShareExternalServer appUtil;
  /**
   * Set in onCreate, cleared in onDestroy, and handed to the server share call.
   */
  public static GcmActivity instance;

  SharedPreferences prefs = null;

  @Override protected void onResume() {
    super.onResume();
    // Cookie sync runs only while the activity is resumed; onPause stops it.
    CookieSyncManager.getInstance().startSync();

    Intent kakaoIntent = getIntent();
    if (kakaoIntent.hasExtra("isFromKakaoInviting")) {
      // Removing the extra stops a later resume on the same intent from setting the flag again.
      kakaoIntent.removeExtra("isFromKakaoInviting");
      isFromKakao = true;
    }

    // Called on every resume; the task guards keep registration and sharing to one run each.
    startGcmActivity();
  }//onResume

  @Override protected void onPause() {
    CookieSyncManager.getInstance().stopSync();
    super.onPause();
  }//onPause

  @Override protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_splash);
    context = getApplicationContext();
    instance = this;

    //초기 설정
    prefs = getSharedPreferences("viscoop", Context.MODE_PRIVATE);
    final SharedPreferences.Editor edit = prefs.edit();

    //CookieSyncManager를 설정한다.
    CookieSyncManager.createInstance(this);

    circleView = findViewById(R.id.circleView);
    circleView.setX(300);
    circleView.setY(-600);

    bottomCircleView = findViewById(R.id.bottomCircleView);
    bottomCircleView.setX(-100);
    bottomCircleView.setY(300);

    final ImageView loadingImageView = findViewById(R.id.logoTextImageView);
    Glide.with(this).load(R.drawable.splash_image).into(loadingImageView);

    // zh is stored as zh-TW, Java's legacy code in for Indonesian is stored as id, and any
    // unlisted language falls back to en.
    String currentLang = Locale.getDefault().getLanguage();
    if (currentLang.equals("ko")) {
      edit.putString("i18next", "ko");
      edit.apply();
    } else if (currentLang.equals("ja")) {
      edit.putString("i18next", "ja");
      edit.apply();
    } else if (currentLang.equals("en")) {
      edit.putString("i18next", "en");
      edit.apply();
    } else if (currentLang.equals("th")) {
      edit.putString("i18next", "th");
      edit.apply();
    } else if (currentLang.equals("zh")) {
      edit.putString("i18next", "zh-TW");
      edit.apply();
    } else if (currentLang.equals("in")) {
      edit.putString("i18next", "id");
      edit.apply();
    } else {
      edit.putString("i18next", "en");
      edit.apply();
    }
  }//onCreate

  public void startGcmActivity()
  {
    regId = getIntent().getStringExtra(REG_ID);
    System.out.println("wklaefjelw regID : " + regId);
    // An id passed in the intent means nothing is registered or shared on this resume.
    if (TextUtils.isEmpty(regId)) {
      regId = registerGCM();
      System.out.println("wklaefjelw regID 2 : " + regId);

      enableGCM();
    }
  }//startGcmActivity

  public String registerGCM() {
    //이 return이름을 isFromKakao 여부 상관없이 regId로 리턴함.

    gcm = GoogleCloudMessaging.getInstance(this);
    regId = getRegistrationId(context);
    if (TextUtils.isEmpty(regId)) {
      System.out.println("HEYHEY 1");
      registerInBackground();
    } else {
      System.out.println("HEYHEY 2");
    }
    return regId;
  } // registerGCM

  private String getRegistrationId(Context context) {
    // Uses a preferences file named after this class, separate from the app preferences written in
    // onCreate.
    final SharedPreferences prefs = getSharedPreferences(GcmActivity.class.getSimpleName(), Context.MODE_PRIVATE);
    String registrationId = prefs.getString(REG_ID, "");
    if (registrationId.isEmpty()) {
      return "";
    }

    // Integer.MIN_VALUE as the default means a missing version never matches a real versionCode.
    int registeredVersion = prefs.getInt(APP_VERSION, Integer.MIN_VALUE);
    int currentVersion = getAppVersion(context);
    // After an app update the cached id counts as absent, which forces a new registration.
    if (registeredVersion != currentVersion) {
      return "";
    }

    return registrationId;
  }//getRegistrationId

  private static int getAppVersion(Context context) {
    // Looking up the running app's own package is not expected to fail, so NameNotFoundException
    // is rethrown unchecked.
    try { PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0); return packageInfo.versionCode; }
    catch (PackageManager.NameNotFoundException e) { throw new RuntimeException(e); }
  }

  private void enableGCM() {
    appUtil = new ShareExternalServer();

    try{
      Log.e("STASDLKFJ","" + shareRegidTask.getStatus());
      // An already running task returns early. Once onPostExecute has nulled the field, getStatus
      // throws NullPointerException, which is caught here, and the null check below then skips
      // execution.
      if (shareRegidTask.getStatus().name().equals("RUNNING")) {
        Log.e("STASDLKFJ","Got RUNNINg!!!");
        return;
      } } catch( NullPointerException e) { e.printStackTrace(); }

    if(shareRegidTask != null)
      shareRegidTask.execute(null, null, null);
  }

  /**
   * Executes RegisterTask only while it is still PENDING, since a second execute on an AsyncTask
   * throws IllegalStateException; once the task finishes the field is null and this does nothing.
   */
  private void registerInBackground() {

        /*
        클라이언트 애플리케이션이GCM 서비스에
        접근해 자기 자신을 등록하려면 백그라운드 프로세스를 생성해
        GoogleCloudMessaging.register()를 호출해야 한다.
        인수로는 프로젝트 번호를 전달한다.
         */
    if (registerTask != null && registerTask.getStatus() == AsyncTask.Status.PENDING)
      registerTask.execute(null, null, null);

  }//registerInBackground


  //registerInBackground에서 비동기로 실행
  private class RegisterTask extends AsyncTask<Void, Void, String>
  {

    @Override protected String doInBackground(Void... params) {
      String msg = "";
      try {
        if (null == gcm) {
          gcm = GoogleCloudMessaging.getInstance(context);
        }
        // 입력 값은 프로젝트번호
        regId = gcm.register("YOUR_GCM_SENDER_ID");
        msg = "Device registered, registration ID=" + regId;

        // The id is cached with the current versionCode so getRegistrationId can reuse it until
        // the next app update.
        storeRegistrationId(context, regId);
      }
      // On failure regId stays empty, and ShareRegTask then shares no id.
      catch (IOException ex) { msg = "Error :" + ex.getMessage(); }
      return msg;
    }

    @Override protected void onPostExecute(String msg) {
      // Nulling the field keeps registerInBackground from starting registration again in this
      // activity.
      registerTask = null;
    }
  }// class RegisterTask

  private class ShareRegTask extends AsyncTask<Void, Void, String>
  {

    /**
     * Runs on a background thread and passes the static instance along with the id and serial.
     */
    @Override protected String doInBackground(Void... params) {
      //등록아이디(registration id)를 기기의 시리얼 번호와 함께 앱 서버로 전송한다.
      String result = appUtil.shareRegIdWithAppServer(context, regId, Build.SERIAL, instance);
      return result;
    }

    /**
     * Nulling the field makes later enableGCM calls skip sharing.
     */
    @Override protected void onPostExecute(String result) { shareRegidTask = null; }

  }//class ShareRegTask


  /**
   * Stores the registration ID and app versionCode in the application's
   * shared preferences.
   */
  private void storeRegistrationId(Context context, String regId) {
    final SharedPreferences prefs = getSharedPreferences(GcmActivity.class.getSimpleName(), Context.MODE_PRIVATE);
    int appVersion = getAppVersion(context);
    SharedPreferences.Editor editor = prefs.edit();
    editor.putString(REG_ID, regId);
    editor.putInt(APP_VERSION, appVersion);
    // apply updates the in-memory preferences at once and writes to disk asynchronously.
    editor.apply();
  }

  @Override protected void onDestroy() {
    super.onDestroy();
    // Cleared only while it still points at this activity, so a newer instance set by its own
    // onCreate is not wiped.
    if (instance == this) instance = null;
  }
}
