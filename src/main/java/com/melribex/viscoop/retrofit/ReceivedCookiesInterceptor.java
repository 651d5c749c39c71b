package com.melribex.viscoop.retrofit;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.melribex.viscoop.MyApplication;

import java.io.IOException;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * Stores each cookie a response sets ("name=value", one entry per name) in the default preferences
 * under MyApplication.PREF_COOKIES, where AddCookiesInterceptor, ChatWebSocket and the media
 * player read it.
 */
public class ReceivedCookiesInterceptor implements Interceptor {

    private final Context context;

    public ReceivedCookiesInterceptor(Context context) {
        this.context = context;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Response response = chain.proceed(chain.request());
        List<String> setCookies = response.headers("Set-Cookie");
        if (!setCookies.isEmpty()) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            Set<String> cookies = new HashSet<>(prefs.getStringSet(MyApplication.PREF_COOKIES, new HashSet<String>()));
            for (String header : setCookies) {
                String cookie = header.split(";", 2)[0].trim();
                String name = cookie.split("=", 2)[0] + "=";
                for (String old : new HashSet<>(cookies)) {
                    if (old.startsWith(name)) cookies.remove(old);
                }
                cookies.add(cookie);
            }
            prefs.edit().putStringSet(MyApplication.PREF_COOKIES, cookies).apply();
        }
        return response;
    }
}
