/*
 * Reads the stored user id, builds the API client with cookie interceptors, and asks the server
 * for the current login status. When a 200 or 201 response with a body arrives, it builds a
 * profile-picture URL from the stored id and the returned pic value. Glide then loads that
 * picture, center-cropped and blurred, into the image view. Failures and other status codes leave
 * the image empty.
 */
package com.melribex.viscoop.activity.broadcast;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.request.RequestOptions;
import com.melribex.viscoop.R;
import com.melribex.viscoop.model.MyLogin;
import com.melribex.viscoop.retrofit.AddCookiesInterceptor;
import com.melribex.viscoop.retrofit.ApiUtils;
import com.melribex.viscoop.retrofit.ReceivedCookiesInterceptor;
import com.melribex.viscoop.retrofit.ViscoopAPI;

import jp.wasabeef.glide.transformations.BlurTransformation;

import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class NewReportActivity extends AppCompatActivity {

    private ImageView imageView;

    private ViscoopAPI viscoopAPI;
    private String myId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_report);

        SharedPreferences pref = getSharedPreferences("viscoop", Context.MODE_PRIVATE);

        // Defaults to an empty string when no id is stored, which leaves an empty path segment in
        // the picture URL.
        myId = pref.getString("myId", "");

        /*
         * API
         */
        OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
        // One interceptor adds stored cookies to outgoing requests and the other records cookies
        // from responses, so the login-status call carries the session.
        httpClient.addInterceptor(new AddCookiesInterceptor(this));
        httpClient.addInterceptor(new ReceivedCookiesInterceptor(this));
        viscoopAPI = ApiUtils.getViscoopApi(httpClient.build());

        /*
         * Widgets
         */
        setupWidgets();

        /*
         * Get my info
         */
        getMyInfo();
    }

    private void setupWidgets() {
        imageView = findViewById(R.id.imageView);
    }

    private void getMyInfo() {
        viscoopAPI.getLoginStatus().enqueue(new Callback<MyLogin>() {
            @Override
            public void onResponse(@NonNull Call<MyLogin> call, @NonNull Response<MyLogin> response) {
                // Only 200 and 201 count as success; any other code is ignored silently, like a
                // network failure.
                if (response.code() == 200 || response.code() == 201) {
                    if (response.body() != null) {
                        setLayout(response.body());
                    }
                }
            }
            @Override
            public void onFailure(@NonNull Call<MyLogin> call, @NonNull Throwable t) {

            }
        });
    }

    private void setLayout(MyLogin myLogin) {
        // Posts the image load to the UI thread, so it runs there whichever thread delivers the
        // callback.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The image is center-cropped first and then blurred with radius 25, so the blur
                // applies to the cropped result.
                MultiTransformation multi2 = new MultiTransformation(new CenterCrop(), new BlurTransformation(25));
                // For example, myId "42" and pic "a.jpg" give ".../propic/42/a.jpg".
                String url = "https://fd.media.example/propic/" + myId + "/" + myLogin.pic;
                Glide.with( NewReportActivity.this).load(url).apply(RequestOptions.bitmapTransform(multi2)).into(imageView);
            }
        });
    }
}
