package com.melribex.viscoop.retrofit;

import android.content.Context;
import android.preference.PreferenceManager;

import com.melribex.viscoop.MyApplication;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Sends the cookies that ReceivedCookiesInterceptor stored with every request, and the session a
 * web page's bridge stored.
 */
public class AddCookiesInterceptor implements Interceptor {

    private final Context context;

    public AddCookiesInterceptor(Context context) {
        this.context = context;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request.Builder builder = chain.request().newBuilder();
        Set<String> cookies = PreferenceManager.getDefaultSharedPreferences(context)
                .getStringSet(MyApplication.PREF_COOKIES, new HashSet<String>());
        for (String cookie : cookies) {
            builder.addHeader("Cookie", cookie);
        }
        // The session a sign-up or login web page started, stored by its bridge ("viscoop" prefs,
        // key "cookie"), goes along unless a response has since set a cookie of that name.
        String webCookie = context.getSharedPreferences("viscoop", Context.MODE_PRIVATE).getString("cookie", "");
        String name = webCookie.split("=", 2)[0] + "=";
        boolean known = false;
        for (String cookie : cookies) known |= cookie.startsWith(name);
        if (webCookie.contains("=") && !known) {
            builder.addHeader("Cookie", webCookie);
        }
        return chain.proceed(builder.build());
    }
}
