/*
 * Drives a sign-up flow in a WebView: it loads a bundled HTML page chosen by device language and
 * exposes a JavaScript bridge named "android". When the page calls openPage("RegBack"), the bridge
 * copies matching session cookies from the WebView into preferences and onto several hosts, then
 * asks the server for the login state through a Retrofit client built with cookie interceptors. On
 * a logged-in answer it stores the user id and picture, waits two seconds, and requests an auth
 * token for the email passed in the launching intent. Token success, token failure and a failed
 * login request all restart GcmActivity as a new task with the old task cleared; a login answer
 * other than 1 leaves the blank page in place. isSignup and tryCount are state shared across these
 * callbacks.
 */
package com.melribex.viscoop.activity.webView;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import com.melribex.viscoop.R;
import com.melribex.viscoop.gcm.GcmActivity;
import com.melribex.viscoop.model.Auth;
import com.melribex.viscoop.model.GoogleEmail;
import com.melribex.viscoop.model.MyLogin;
import com.melribex.viscoop.retrofit.AddCookiesInterceptor;
import com.melribex.viscoop.retrofit.ApiUtils;
import com.melribex.viscoop.retrofit.ReceivedCookiesInterceptor;
import com.melribex.viscoop.retrofit.ViscoopAPI;

import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

// viscoop 회원가입용
public class GoogleSignUpWebViewActivity extends AppCompatActivity {

    private WebView webView;
    /**
     * Created in setupWebView; besides page JavaScript, onPageStarted also calls it directly for
     * one URL.
     */
    private AndroidLoginBridge webBridge;
    /**
     * Read from the "email" extra in onCreate and sent as the body of the token request.
     */
    private String googleEmail;

    /**
     * Assigned after setupWebView, but it is only used from callbacks that run after onCreate
     * returns, so the initial page load never touches it.
     */
    private ViscoopAPI viscoopAPI;
    /**
     * Created lazily on the first logged-in answer; onDestroy uses it to cancel a pending token
     * request.
     */
    private Handler delayHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_google_sign_up_web_view);
        setupWebView();

        OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
        // The launching intent must carry extras holding an "email" string.
        googleEmail = getIntent().getExtras().getString("email");

        // Both interceptors take this activity as context; OkHttp runs application interceptors in
        // the order they are added.
        httpClient.addInterceptor(new AddCookiesInterceptor(this));
        httpClient.addInterceptor(new ReceivedCookiesInterceptor(this));
        viscoopAPI = ApiUtils.getViscoopApi(httpClient.build());
    }

    private void setupWebView() {
        webView = findViewById(R.id.webView);

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                System.out.println("asdff onPageStarted : " + url);

                // Exact match only, including the "#_=_" fragment; the bridge is invoked from Java
                // as if the page had called it.
                if (url.equals("https://appsite.example/#_=_")) {
                    webBridge.openPage("Back");
                }

                // Drops the fragment before comparing, e.g. ".../m/signup/google#top" yields
                // ".../m/signup/google" in strArr[0].
                String[] strArr = url.split("#");

                // The three signup branches differ only in URL: on a start while isSignup is
                // false, the page is replaced by the bundled HTML, with the same URL as base and
                // history URL so relative links and script origin resolve against it.
                if (strArr[0].equals("https://m.appsite.example/m/signup/twitter")) {
                    if (!isSignup) {
                        try {
                            // A "ko" language selects the Korean page; every other language gets
                            // the global page.
                            if (Locale.getDefault().getLanguage().equals("ko")) {
                                String htmlData = readText("local_mobilelogin.html");
                                webView.loadDataWithBaseURL("https://m.appsite.example/m/signup/twitter", htmlData, "text/html", "utf-8", "https://m.appsite.example/m/signup/twitter");
                            } else {
                                String htmlData = readText("local_mobilelogin_forglobal.html");
                                webView.loadDataWithBaseURL("https://m.appsite.example/m/signup/twitter", htmlData, "text/html", "utf-8", "https://m.appsite.example/m/signup/twitter");
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    // Set even when reading the asset failed, so each signup path is replaced at
                    // most once per activity.
                    isSignup = true;
                } else if (strArr[0].equals("https://m.appsite.example/m/signup/facebook")) {
                    if (!isSignup) {
                        try {
                            if (Locale.getDefault().getLanguage().equals("ko")) {
                                String htmlData = readText("local_mobilelogin.html");
                                webView.loadDataWithBaseURL("https://m.appsite.example/m/signup/facebook", htmlData, "text/html", "utf-8", "https://m.appsite.example/m/signup/facebook");
                            } else {
                                String htmlData = readText("local_mobilelogin_forglobal.html");
                                webView.loadDataWithBaseURL("https://m.appsite.example/m/signup/facebook", htmlData, "text/html", "utf-8", "https://m.appsite.example/m/signup/facebook");
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    isSignup = true;
                } else if (strArr[0].equals("https://m.appsite.example/m/signup/google")) {
                    if (!isSignup) {
                        try {
                            if (Locale.getDefault().getLanguage().equals("ko")) {
                                String htmlData = readText("local_mobilelogin.html");
                                webView.loadDataWithBaseURL("https://m.appsite.example/m/signup/google", htmlData, "text/html", "utf-8", "https://m.appsite.example/m/signup/google");
                            } else {
                                String htmlData = readText("local_mobilelogin_forglobal.html");
                                webView.loadDataWithBaseURL("https://m.appsite.example/m/signup/google", htmlData, "text/html", "utf-8", "https://m.appsite.example/m/signup/google");
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    isSignup = true;
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                System.out.println("asdff onPageFinished : " + url);
            }
        });

        webView.setWebChromeClient(new WebChromeClient());

        // Enable Javascript
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);

        // The bridge is added before the first load because an added interface only becomes
        // visible to pages loaded afterwards.
        webBridge = new AndroidLoginBridge(this);
        webView.addJavascriptInterface(webBridge, "android");
        // Set before the first load so onPageStarted finds it already true and lets this load
        // stand instead of loading the asset again.
        isSignup = true;
        try {
            String htmlData = readText(Locale.getDefault().getLanguage().equals("ko") ? "local_mobilelogin.html" : "local_mobilelogin_forglobal.html");
            webView.loadDataWithBaseURL("https://m.appsite.example/m/signup/google", htmlData, "text/html", "utf-8", "https://m.appsite.example/m/signup/google");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sizes the buffer by available() and fills it with one read, then decodes the bytes with the
     * platform's default charset; the WebView is told the result is utf-8.
     */
    private String readText(String filename) throws IOException {
        InputStream input = getAssets().open(filename);

        int size = input.available();
        byte[] buffer = new byte[size];

        input.read(buffer);
        input.close();

        return new String(buffer);
    }

    private boolean isSignup = false;
    /**
     * Counts token retries over the activity's lifetime and caps them at three.
     */
    private int tryCount = 0;

    public class AndroidLoginBridge {
        Context context;

        AndroidLoginBridge(Context context) {
            this.context = context;
        }

        /**
         * Script calls arrive on a WebView background thread, so the work is posted to the
         * WebView's UI thread, where WebView and CookieManager calls belong.
         */
        @JavascriptInterface
        public void openPage(String url) {
            System.out.println("asdff openPage + " + url);

            if (url.equals("RegBack")) {
                webView.post(new Runnable() {
                    @Override
                    public void run() {
                        SharedPreferences sf = context.getSharedPreferences("viscoop", MODE_PRIVATE);
                        String cookie = CookieManager.getInstance().getCookie("https://appsite.example");
                        // With no cookies the loop runs zero times, yet the page is still blanked
                        // and the login check still runs.
                        String[] arrCookie = cookie == null ? new String[0] : cookie.split(";");

                        for (String s : arrCookie) {
                            // Keeps pairs containing "viscoop" but not the domain text, e.g. "
                            // viscoop_s=abc" is stored trimmed as "viscoop_s=abc".
                            if (s.contains("viscoop") && !s.contains("appsite.example")) {
                                String trimStr = s.trim();
                                SharedPreferences.Editor editor = sf.edit();
                                // Each matching pair overwrites the "cookie" key, so with several
                                // matches the last one wins.
                                editor.putString("cookie", trimStr);
                                editor.apply();

                                // If no language was ever saved, the literal "default value" is
                                // what gets written as the i18next cookie.
                                String i18next = sf.getString("i18next", "default value");

                                // The same three strings are set on each of four hosts, so pages
                                // and API calls on any of them receive the session and language
                                // pairs.
                                CookieManager.getInstance().setCookie("https://appsite.example", trimStr);
                                CookieManager.getInstance().setCookie("https://appsite.example", "i18next=" + i18next);
                                CookieManager.getInstance().setCookie("https://appsite.example", "domain=.appsite.example");
                                CookieManager.getInstance().setCookie("https://shop.appsite.example", trimStr);
                                CookieManager.getInstance().setCookie("https://shop.appsite.example", "i18next=" + i18next);
                                CookieManager.getInstance().setCookie("https://shop.appsite.example", "domain=.appsite.example");
                                CookieManager.getInstance().setCookie("https://m.appsite.example", trimStr);
                                CookieManager.getInstance().setCookie("https://m.appsite.example", "i18next=" + i18next);
                                CookieManager.getInstance().setCookie("https://m.appsite.example", "domain=.appsite.example");
                                CookieManager.getInstance().setCookie("https://hubapi.appsite.example", trimStr);
                                CookieManager.getInstance().setCookie("https://hubapi.appsite.example", "i18next=" + i18next);
                                CookieManager.getInstance().setCookie("https://hubapi.appsite.example", "domain=.appsite.example");
                            }
                        }

                        // Blanking before the login check is what leaves a blank page behind when
                        // the check fails or reports not logged in.
                        webView.loadUrl("about:blank");
                        getLoginStatus();
                    }
                });
            }
        }
    }

    private void getLoginStatus() {
        // Retrofit on Android delivers these callbacks on the main thread, so starting activities
        // and touching the handler here is allowed.
        viscoopAPI.getLoginStatus().enqueue(new Callback<MyLogin>() {
            @Override
            public void onResponse(Call<MyLogin> call, Response<MyLogin> response) {
                Log.e("SIGIN", "getLoginStatus code " + response.code());
                // Only login == 1 counts; an empty body or any other value ends the flow here with
                // no navigation.
                if (response.body() != null && response.body().login == 1) { // 로그인
                    Log.e("SIGIN", "getLoginStatus login " + response.body().login);
                    Log.e("SIGIN", "getLoginStatus id " + response.body().id);
                    Log.e("SIGIN", "getLoginStatus nick " + response.body().nick);
                    SharedPreferences sf = getSharedPreferences("viscoop", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sf.edit();
                    editor.putString("myId", response.body().id);
                    editor.putString("myPic", String.valueOf(response.body().pic));
                    editor.apply();
                    if (delayHandler == null) delayHandler = new Handler();
                    // The token is requested two seconds after the logged-in answer; onDestroy
                    // cancels this if the activity closes first.
                    delayHandler.postDelayed(delayRunnable, 2000);
                }
            }

            @Override
            public void onFailure(Call<MyLogin> call, Throwable t) {
                // The page is already blank: start again at the splash, which routes on the login state.
                Intent intent = new Intent(GoogleSignUpWebViewActivity.this, GcmActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });
    }

    /**
     * Kept as one field instance so onDestroy can remove exactly this callback from the handler.
     */
    Runnable delayRunnable = new Runnable() {
        @Override
        public void run() {
            getAuthToken();
        }
    };

    // 인증토큰 가져오기
    private void getAuthToken() {
        GoogleEmail googleEmail2 = new GoogleEmail(googleEmail);
        viscoopAPI.getAuthTokenWithEmail("https://api.appsite.example/api/users/joinwithemail", googleEmail2).enqueue(new Callback<Auth>() {
            @Override
            public void onResponse(Call<Auth> call, Response<Auth> response) {
                // A non-200 answer retries while tryCount is below three: failures at counts 0, 1
                // and 2 retry, and the fourth answer is handled whatever its code.
                if (response.code() != 200 && tryCount < 3) {
                    tryCount++;
                    getAuthToken();
                    return;
                }

                // Retrofit leaves body() null for non-2xx answers, so a fourth failure lands here
                // and restarts without storing a token.
                if (response.body() == null) {
                    Intent intent = new Intent(GoogleSignUpWebViewActivity.this, GcmActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                } else {
                    SharedPreferences sf = getSharedPreferences("viscoop", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sf.edit();
                    // apply() updates the in-memory preferences at once, so GcmActivity can read
                    // the token and user id even before the disk write ends.
                    editor.putString("token", response.body().getToken());
                    editor.putString("authMyId", response.body().getUserid());
                    editor.apply();
                    Intent intent = new Intent(GoogleSignUpWebViewActivity.this, GcmActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                }
            }

            @Override
            public void onFailure(Call<Auth> call, Throwable t) {
                // As when no token came after the retries: on to the splash without one.
                Intent intent = new Intent(GoogleSignUpWebViewActivity.this, GcmActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Removes the bridge and blanks the page before dropping the reference, so no script can
        // call back into this destroyed activity.
        super.onDestroy();

        if (webView != null) {
            webView.removeJavascriptInterface("android");
            webView.loadUrl("about:blank");
            webView = null;
        }

        if (delayHandler != null) {
            // Only cancels the delayed token request; calls already enqueued still deliver their
            // callbacks.
            delayHandler.removeCallbacks(delayRunnable);
            delayHandler = null;
        }
    }
}
