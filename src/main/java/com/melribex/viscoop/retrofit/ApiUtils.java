package com.melribex.viscoop.retrofit;

import android.os.Handler;
import android.os.Looper;

import com.melribex.viscoop.Constant;

import java.util.concurrent.Executor;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
 * Builds the ViscoopAPI clients: the web host (/s/... calls, with the session cookies of the given
 * client), the new API host (/api/... calls, no cookies) and the hub host. Callbacks of enqueued
 * calls run on the main thread.
 */
public class ApiUtils {

    private static final Executor MAIN_THREAD = new Executor() {
        @Override
        public void execute(Runnable command) {
            new Handler(Looper.getMainLooper()).post(command);
        }
    };

    public static ViscoopAPI getViscoopApi(OkHttpClient client) {
        return create(Constant.BASE_URL, client);
    }

    public static ViscoopAPI getViscoopNewApi() {
        return create(Constant.NEW_BASE_URL, new OkHttpClient());
    }

    public static ViscoopAPI getHubApi(OkHttpClient client) {
        return create(Constant.HUB_BASE_URL, client);
    }

    private static ViscoopAPI create(String baseUrl, OkHttpClient client) {
        return new Retrofit.Builder()
                .baseUrl(baseUrl + "/")
                .client(client)
                .callbackExecutor(MAIN_THREAD)
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(ViscoopAPI.class);
    }
}
