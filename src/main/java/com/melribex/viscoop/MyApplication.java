/*
 * Application subclass that records itself and its context in static fields, then in onCreate
 * computes an ExoPlayer user agent and opens a private preferences file. Its factory methods build
 * ExoPlayer data sources whose HTTP requests carry a stored session cookie. Those factories read
 * the static context and the user agent, so they must only be called after onCreate has run.
 */
package com.melribex.viscoop;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import androidx.multidex.MultiDexApplication;

import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.upstream.TransferListener;
import com.google.android.exoplayer2.util.Util;

import java.util.HashSet;
import java.util.Set;

public class MyApplication extends MultiDexApplication {

    public static final String PREF_COOKIES = "PREF_COOKIES";

    protected String userAgent;

    private SharedPreferences pref;

    /**
     * Set in the constructor, so it is available before onCreate, while the static context below
     * is still null.
     */
    private static MyApplication myApplication;
    public static MyApplication getMyApplication(){
        return myApplication;
    }

    public MyApplication(){
        myApplication = this;
    }

    public static Context context = null;

    @Override
    public void onCreate() {
        super.onCreate();
        MyApplication.context = getApplicationContext();

        userAgent = Util.getUserAgent(this, "Viscoop");

        pref = getSharedPreferences("viscoop", MODE_PRIVATE);
    }



    public boolean useExtensionRenderers() {
        return false;
    }

    /**
     * Wraps the HTTP factory so that non-HTTP URIs such as local files still resolve, and hands
     * the same listener to both layers.
     */
    public DataSource.Factory buildDataSourceFactory(TransferListener bandwidthMeter) {
        return new DefaultDataSourceFactory(this, bandwidthMeter, buildHttpDataSourceFactory(bandwidthMeter));
    }

    public HttpDataSource.Factory buildHttpDataSourceFactory(TransferListener bandwidthMeter) {
        final DefaultHttpDataSourceFactory fac = new DefaultHttpDataSourceFactory(userAgent, bandwidthMeter);

        // Send the stored session cookie with every media request
        Set<String> cookieSet = PreferenceManager.getDefaultSharedPreferences(MyApplication.context).getStringSet(PREF_COOKIES, new HashSet<String>());
        // If no stored cookie starts with "viscoop=", this empty string is sent as the cookie
        // header value.
        String cookies = "";
        // Cookies come from the default shared preferences, not from the private "viscoop" file
        // opened in onCreate. A set has no order, so if several entries match, whichever is met
        // first is used.
        for(String cookie : cookieSet){
            if(cookie.startsWith("viscoop=")) {
                cookies = cookie;
                break;
            }
        }
        // The header is fixed when the factory is built, so a cookie stored later only reaches
        // requests made through a newly built factory.
        fac.getDefaultRequestProperties().set("cookie", cookies);

        return fac;
    }



}
