package com.melribex.viscoop.retrofit;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.melribex.viscoop.MyApplication;

import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * A java.net.CookieStore kept in the same place as the interceptors' cookies (default preferences,
 * MyApplication.PREF_COOKIES, "name=value" entries), so it survives restarts and sees the session.
 */
public class PersistentCookieStore implements CookieStore {

    private final SharedPreferences prefs;

    public PersistentCookieStore(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    private Set<String> stored() {
        return new HashSet<>(prefs.getStringSet(MyApplication.PREF_COOKIES, new HashSet<String>()));
    }

    @Override
    public synchronized void add(URI uri, HttpCookie cookie) {
        Set<String> cookies = stored();
        removeNamed(cookies, cookie.getName());
        if (!cookie.hasExpired()) cookies.add(cookie.getName() + "=" + cookie.getValue());
        prefs.edit().putStringSet(MyApplication.PREF_COOKIES, cookies).apply();
    }

    @Override
    public List<HttpCookie> get(URI uri) {
        return getCookies();
    }

    @Override
    public synchronized List<HttpCookie> getCookies() {
        List<HttpCookie> cookies = new ArrayList<>();
        for (String entry : stored()) {
            String[] pair = entry.split("=", 2);
            HttpCookie cookie = new HttpCookie(pair[0], pair.length > 1 ? pair[1] : "");
            cookie.setVersion(0);
            cookies.add(cookie);
        }
        return cookies;
    }

    @Override
    public List<URI> getURIs() {
        return new ArrayList<>();
    }

    @Override
    public synchronized boolean remove(URI uri, HttpCookie cookie) {
        Set<String> cookies = stored();
        boolean removed = removeNamed(cookies, cookie.getName());
        prefs.edit().putStringSet(MyApplication.PREF_COOKIES, cookies).apply();
        return removed;
    }

    @Override
    public synchronized boolean removeAll() {
        boolean had = !stored().isEmpty();
        prefs.edit().putStringSet(MyApplication.PREF_COOKIES, new HashSet<String>()).apply();
        return had;
    }

    private static boolean removeNamed(Set<String> cookies, String name) {
        boolean removed = false;
        for (String entry : new HashSet<>(cookies)) {
            if (entry.startsWith(name + "=")) removed |= cookies.remove(entry);
        }
        return removed;
    }
}
