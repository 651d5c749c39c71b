/*
 * Shows my own recordings. onCreate builds the adapter in owner mode and an API client with both
 * cookie interceptors. onResume, which Android runs after onCreate and again on each return,
 * fetches the list and replaces the adapter's rows.
 */
package com.melribex.viscoop.activity.seeMore;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melribex.viscoop.R;
import com.melribex.viscoop.adapter.profile.RecListAdapter;
import com.melribex.viscoop.model.RecList;
import com.melribex.viscoop.retrofit.AddCookiesInterceptor;
import com.melribex.viscoop.retrofit.ApiUtils;
import com.melribex.viscoop.retrofit.ReceivedCookiesInterceptor;
import com.melribex.viscoop.retrofit.ViscoopAPI;

import java.util.List;

import okhttp3.OkHttpClient;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * My saved videos: the recordings of my broadcasts (myId). A tap opens the player as the owner.
 */
public class MyListActivity extends AppCompatActivity {

    /**
     * Read once from preferences in onCreate; both the adapter and each list request use it.
     */
    private String myId;
    private RecListAdapter adapter;
    private ViscoopAPI viscoopAPI;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_list);
        ((TextView) findViewById(R.id.titleTextView)).setText(R.string.my_list_title);
        findViewById(R.id.backButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        myId = getSharedPreferences("viscoop", MODE_PRIVATE).getString("myId", "");
        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // true marks the rows as mine, and false tells the adapter that it was not opened from the
        // recorded-video player.
        adapter = new RecListAdapter(this, true, myId, false);
        recyclerView.setAdapter(adapter);

        // The client is built after the adapter; the order is harmless because onResume, the first
        // user of viscoopAPI, runs after onCreate returns.
        OkHttpClient.Builder b = new OkHttpClient.Builder();
        b.addInterceptor(new AddCookiesInterceptor(this));
        b.addInterceptor(new ReceivedCookiesInterceptor(this));
        viscoopAPI = ApiUtils.getViscoopApi(b.build());
    }

    /**
     * Reloaded on every return, so that a recording deleted in the player is gone from the list.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // The same fixed arguments as ProfileActivity's list request. clear runs before addData so
        // that repeated resumes do not duplicate rows; a null body or a failure keeps the old
        // rows.
        viscoopAPI.getRecList(myId, "0", "50", "live").enqueue(new Callback<List<RecList>>() {
            @Override
            public void onResponse(Call<List<RecList>> call, Response<List<RecList>> response) {
                if (response.body() != null) {
                    adapter.clear();
                    adapter.addData(response.body());
                }
            }

            @Override
            public void onFailure(Call<List<RecList>> call, Throwable t) {
                t.printStackTrace();
            }
        });
    }
}
