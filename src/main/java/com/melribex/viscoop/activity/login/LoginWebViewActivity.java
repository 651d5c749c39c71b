/*
 * Hosts a WebView that runs the social, email and signup login flows and shows the terms and
 * privacy pages, picking one by an integer intent extra. setupWebView installs a WebViewClient and
 * registers a JavaScript bridge under the name "android". The client records each page's URL,
 * shows or hides the progress bar, and swaps the signup URLs for a bundled HTML asset the first
 * time one appears. Pages call the bridge's openPage. On an https sample-app.example page, the
 * messages "RegBack", "Back" or "/auth/..." copy a session cookie into SharedPreferences and onto
 * several subdomains, then start GcmActivity and finish. The isSignup flag is shared by the client
 * callbacks, the switch and the bridge.
 */
package com.melribex.viscoop.activity.login;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;

import com.melribex.viscoop.R;
import com.melribex.viscoop.gcm.GcmActivity;

import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

public class LoginWebViewActivity extends AppCompatActivity {
    private WebView webView;
    /**
     * Becomes true once a signup page has been loaded or replaced, and nothing resets it to false,
     * so the asset replacement in onPageStarted runs at most once per activity.
     */
    private boolean isSignup = false;
    /**
     * Selects the flow in the switch at the end of setupWebView; a value with no case there (for
     * example 8) loads nothing and leaves the WebView empty.
     */
    private int whichLogin;
    private AndroidLoginBridge webBridge;
    private ProgressBar progressBar;
    /**
     * Written on the UI thread in onPageStarted and read by openPage, which a page's JavaScript
     * call runs on the WebView's background bridge thread, hence volatile.
     */
    private volatile String currentUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_webview);

        // 여기서 무슨 동작으로 넘어왔는지 분석

        // case 0 : 페이스북
        // case 1 : 트위터
        // case 3 : 이메일 로그인
        // case 4 : 구글 회원가입
        // case 5 : 이용약관
        // case 6 : 개인정보처리방침
        // case 7 : 구글 로그인

        whichLogin = getIntent().getExtras().getInt("whichLogin");
        System.out.println("asdkjlfa : " + whichLogin);
        // setupWidgets must run before setupWebView, because the client callbacks and the switch
        // use webView and progressBar.
        setupWidgets();

        setupWebView();

    }

    private void setupWidgets() {
        webView = findViewById(R.id.webView);
        progressBar = findViewById(R.id.progressBar);
    }

    private void setupWebView() {
        // Created before the client is installed, because onPageStarted calls webBridge.openPage
        // directly.
        webBridge = new AndroidLoginBridge(this);

        // Passing true also drops cached files on disk, so each flow fetches its pages from the
        // network.
        webView.clearCache(true);

        webView.setWebChromeClient(new WebChromeClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Stored first so that the isAppPage check inside openPage, including the direct
                // call just below, sees the URL of the page now starting.
                currentUrl = url;
                super.onPageStarted(view, url, favicon);

                System.out.println("asdf url + " + url);

                progressBar.setVisibility(View.VISIBLE);

                if (url.equals("https://sample-app.example/#_=_")) {
                    webBridge.openPage("Back");
                }

                String[] urlsplit = url.split("#");

                // The three branches differ only in the signup path. The network page is replaced
                // by a bundled asset, loaded with both the base URL and the history URL set to
                // that same signup address. Relative links and script origin then resolve as if
                // the page came from there.
                if(urlsplit[0].equals("https://m.sample-app.example/m/signup/twitter")) {
                    // 회원가입 페이지다

                    if (!isSignup) {

                        try {
                            // A device language of "ko" picks local_mobilelogin.html; every other
                            // language picks local_mobilelogin_forglobal.html.
                            if(Locale.getDefault().getLanguage().equals("ko")) {
                                webView.loadDataWithBaseURL(
                                        "https://m.sample-app.example/m/signup/twitter",
                                        readText("local_mobilelogin.html"),
                                        "text/html",
                                        "utf-8",
                                        "https://m.sample-app.example/m/signup/twitter"
                                );
                            }
                            else {
                                webView.loadDataWithBaseURL(
                                        "https://m.sample-app.example/m/signup/twitter",
                                        readText("local_mobilelogin_forglobal.html"),
                                        "text/html",
                                        "utf-8",
                                        "https://m.sample-app.example/m/signup/twitter"
                                );
                            }

                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    // Set whether or not this branch just loaded the asset, so later starts on any
                    // of the three signup URLs leave the page as it is.
                    isSignup = true;
                } else if(urlsplit[0].equals("https://m.sample-app.example/m/signup/facebook")) {
                    // 회원가입 페이지다

                    if (!isSignup) {

                        try {
                            if(Locale.getDefault().getLanguage().equals("ko")) {
                                webView.loadDataWithBaseURL(
                                        "https://m.sample-app.example/m/signup/facebook",
                                        readText("local_mobilelogin.html"),
                                        "text/html",
                                        "utf-8",
                                        "https://m.sample-app.example/m/signup/facebook"
                                );
                            }
                            else {
                                webView.loadDataWithBaseURL(
                                        "https://m.sample-app.example/m/signup/facebook",
                                        readText("local_mobilelogin_forglobal.html"),
                                        "text/html",
                                        "utf-8",
                                        "https://m.sample-app.example/m/signup/facebook"
                                );
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    isSignup = true;
                } else if(urlsplit[0].equals("https://m.sample-app.example/m/signup/google")) {

                    // 회원가입 페이지다

                    if (!isSignup) {

                        try {
                            if(Locale.getDefault().getLanguage().equals("ko")) {
                                webView.loadDataWithBaseURL(
                                        "https://m.sample-app.example/m/signup/google",
                                        readText("local_mobilelogin.html"),
                                        "text/html",
                                        "utf-8",
                                        "https://m.sample-app.example/m/signup/google"
                                );
                            }
                            else {
                                webView.loadDataWithBaseURL(
                                        "https://m.sample-app.example/m/signup/google",
                                        readText("local_mobilelogin_forglobal.html"),
                                        "text/html",
                                        "utf-8",
                                        "https://m.sample-app.example/m/signup/google"
                                );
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
                // Paired with the VISIBLE call in onPageStarted, so the bar shows from each page
                // start until that page finishes.
                progressBar.setVisibility(View.GONE);
            }
        });

        // Page scripts reach the bridge as the global "android", for example
        // android.openPage("Back"); only methods marked @JavascriptInterface are callable.
        webView.addJavascriptInterface(webBridge,"android");

        switch (whichLogin) {
            case 0 :
                webView.loadUrl("https://m.sample-app.example/auth/facebook");
                break;
            case 1 :
                webView.loadUrl("https://m.sample-app.example/auth/twitter");
                break;
            case 2 :
                webView.loadUrl("");
                break;
            case 7:
                // Unlike the other login cases, this uses the host without the "m." prefix.
                webView.loadUrl("https://sample-app.example/auth/google");
                break;
            case 3 :
                webView.loadUrl("https://m.sample-app.example/m/login");
                System.out.println("email login load start");
                break;
            case 4 :
                // Set before loading so that onPageStarted for this Google signup URL does not
                // load the same asset a second time.
                isSignup = true;


                try {
                    if(Locale.getDefault().getLanguage().equals("ko")) {
                        webView.loadDataWithBaseURL(
                                "https://m.sample-app.example/m/signup/google",
                                readText("local_mobilelogin.html"),
                                "text/html",
                                "utf-8",
                                "https://m.sample-app.example/m/signup/google"
                        );
                    } else {
                        webView.loadDataWithBaseURL(
                                "https://m.sample-app.example/m/signup/google",
                                readText("local_mobilelogin_forglobal.html"),
                                "text/html",
                                "utf-8",
                                "https://m.sample-app.example/m/signup/google"
                        );
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                break;

            case 5 :
                // Korean devices get an http page here. Any openPage call made from it returns
                // early, because isAppPage accepts only https.
                if(Locale.getDefault().getLanguage().equals("ko")) {
                    webView.loadUrl("http://cs.sample-app.example/center/sub/mterms.html");
                } else {
                    webView.loadUrl("http://cs.sample-app.example/center/sub/terms_global.php");
                }
                break;
            case 6 :
                if(Locale.getDefault().getLanguage().equals("ko")) {
                    webView.loadUrl("http://cs.sample-app.example/center/sub/privacy.html");
                } else {
                    // The non-Korean privacy page is on sample-app-kr.example, which matches
                    // neither host test in isAppPage, so bridge calls from it are ignored.
                    webView.loadUrl("https://cs.sample-app-kr.example/sub/privacy_global.php");
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the interface and blanking the page means no page script can reach this
        // activity's bridge after it is destroyed.
        if (webView != null) {
            webView.removeJavascriptInterface("android");
            webView.loadUrl("about:blank");
            webView = null;
        }
    }

    /**
     * An inner, non-static class, so it reads and writes the activity's isSignup, webView and
     * currentUrl and calls its startActivity and finish.
     */
    public class AndroidLoginBridge {

        /**
         * The activity passed in by setupWebView; used to open the "viscoop" preferences and to
         * build the GcmActivity intent.
         */
        Context context;

        public AndroidLoginBridge(Context context) {
            this.context = context;
        }

        /**
         * Runs off the UI thread, so all WebView and navigation work is posted to webView. The two
         * message tests are independent, but "RegBack" neither equals "Back" nor starts with
         * "/auth/", so at most one block runs per call.
         */
        @JavascriptInterface
        public void openPage(String message) {
            // Messages are handled only while the current page is https on sample-app.example or
            // one of its subdomains; otherwise the call does nothing.
            if (!isAppPage(currentUrl)) {
                return;
            }
            System.out.println("asdf openPage + " + message);

            if (message.equals("RegBack")) {

                // Set before posting, so the flag is already true when the posted runnable runs.
                isSignup = true;

                System.out.println("LOGIN openPage RegBack");

                webView.post(new Runnable() {
                    @Override
                    public void run() {

                        SharedPreferences settings = context.getSharedPreferences("viscoop", MODE_PRIVATE);

                        CookieManager cookieManager = CookieManager.getInstance();
                        String cookies = cookieManager.getCookie("https://sample-app.example");
                        // With no cookies for the host, the loop does nothing, but the page is
                        // still blanked and GcmActivity still starts.
                        String[] arrayCookies = cookies == null ? new String[0] : cookies.split(";");
                        for (String s : arrayCookies) {
                            // Keeps entries that contain "viscoop" but not the domain text. For
                            // example, " viscoop=abc" passes and is trimmed to "viscoop=abc".
                            if (!s.contains("viscoop"))
                                continue;
                            if (s.contains("sample-app.example"))
                                continue;

                            s = s.trim();

                            // Each matching entry overwrites the same "cookie" key, so the last
                            // match in the header is the one stored.
                            SharedPreferences.Editor editor = settings.edit();
                            editor.putString("cookie", s);
                            editor.apply();

                            // Falls back to "default value" when no language has been stored, and
                            // that text is then sent as the i18next cookie.
                            final String i18next = settings.getString("i18next", "default value");

                            final String finalS = s;
                            // The same three strings are set on the root host and on the shop, m
                            // and hubapi subdomains, in that order.
                            CookieManager.getInstance().setCookie("https://sample-app.example", finalS);
                            CookieManager.getInstance().setCookie("https://sample-app.example", "i18next=" + i18next);
                            CookieManager.getInstance().setCookie("https://sample-app.example", "domain=.sample-app.example");

                            CookieManager.getInstance().setCookie("https://shop.sample-app.example", finalS);
                            CookieManager.getInstance().setCookie("https://shop.sample-app.example", "i18next=" + i18next);
                            CookieManager.getInstance().setCookie("https://shop.sample-app.example", "domain=.sample-app.example");

                            CookieManager.getInstance().setCookie("https://m.sample-app.example", finalS);
                            CookieManager.getInstance().setCookie("https://m.sample-app.example", "i18next=" + i18next);
                            CookieManager.getInstance().setCookie("https://m.sample-app.example", "domain=.sample-app.example");

                            CookieManager.getInstance().setCookie("https://hubapi.sample-app.example", finalS);
                            CookieManager.getInstance().setCookie("https://hubapi.sample-app.example", "i18next=" + i18next);
                            CookieManager.getInstance().setCookie("https://hubapi.sample-app.example", "domain=.sample-app.example");
                        }

                        // Blanks the login page before leaving, so its scripts stop once the next
                        // activity is launched.
                        webView.loadUrl("about:blank");

                        Intent i = new Intent(context, GcmActivity.class);
                        // NEW_TASK is required here because the intent is built from a Context
                        // reference, not started through an activity result.
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(i);

                        // Closes the login screen, so Back from GcmActivity does not return to it.
                        finish();

                    }
                });

            }

            // Also handles messages such as "/auth/google", and the direct "Back" sent by
            // onPageStarted at the end of a login.
            if (message.equals("Back") || message.startsWith("/auth/")) {

                System.out.println("LOGIN openPage Back");


                webView.post(new Runnable() {
                    @Override
                    public void run() {

                        SharedPreferences settings = context.getSharedPreferences("viscoop", MODE_PRIVATE);

                        CookieManager cookieManager = CookieManager.getInstance();
                        String cookies = cookieManager.getCookie("https://sample-app.example");
                        String[] arrayCookies = cookies == null ? new String[0] : cookies.split(";");
                        for (String s : arrayCookies) {
                            if (!s.contains("viscoop"))
                                continue;
                            if (s.contains("sample-app.example"))
                                continue;

                            s = s.trim();

                            SharedPreferences.Editor editor = settings.edit();
                            editor.putString("cookie", s);
                            editor.apply();

                            final String i18next = settings.getString("i18next", "default value");

                            final String finalS = s;
                            CookieManager.getInstance().setCookie("https://sample-app.example", finalS);
                            CookieManager.getInstance().setCookie("https://sample-app.example", "i18next=" + i18next);
                            CookieManager.getInstance().setCookie("https://sample-app.example", "domain=.sample-app.example");

                            CookieManager.getInstance().setCookie("https://shop.sample-app.example", finalS);
                            CookieManager.getInstance().setCookie("https://shop.sample-app.example", "i18next=" + i18next);
                            CookieManager.getInstance().setCookie("https://shop.sample-app.example", "domain=.sample-app.example");

                            CookieManager.getInstance().setCookie("https://m.sample-app.example", finalS);
                            CookieManager.getInstance().setCookie("https://m.sample-app.example", "i18next=" + i18next);
                            CookieManager.getInstance().setCookie("https://m.sample-app.example", "domain=.sample-app.example");

                            CookieManager.getInstance().setCookie("https://hubapi.sample-app.example", finalS);
                            CookieManager.getInstance().setCookie("https://hubapi.sample-app.example", "i18next=" + i18next);
                            CookieManager.getInstance().setCookie("https://hubapi.sample-app.example", "domain=.sample-app.example");
                        }

                        webView.loadUrl("about:blank");

                        // Both branches start GcmActivity with the same flag, so the result here
                        // does not depend on isSignup.
                        if (isSignup) {
                            Intent i = new Intent(context, GcmActivity.class);
                            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(i);

                        } else {
                            Intent i = new Intent(context, GcmActivity.class);
                            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(i);

                        }

                        finish();

                    }
                });
            }
        }
    }

    private static boolean isAppPage(String url) {
        if (url == null) {
            return false;
        }
        Uri uri = Uri.parse(url);
        String host = uri.getHost();
        return "https".equalsIgnoreCase(uri.getScheme()) && host != null
                && (host.equalsIgnoreCase("sample-app.example")
                || host.toLowerCase(Locale.ROOT).endsWith(".sample-app.example"));
    }

    /**
     * Reads a file from the app's assets into a String. The buffer is sized from available() and
     * filled by one read call. The bytes are decoded with the platform default charset, which on
     * Android is UTF-8. An IOException from opening the asset goes to the caller, which prints it.
     */
    private String readText(String filename) throws IOException {
        InputStream is = getAssets().open(filename);


        int size = is.available();

        byte[] buffer = new byte[size];

        is.read(buffer);

        is.close();

        String text = new String(buffer);

        return text;
    }

}
