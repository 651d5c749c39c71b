/*
 * Lists the users banned from my chat room and lets me lift a ban from each row. The activity is
 * both the adapter's context and its ToggleClick listener, so a row's button lands in toggleClick.
 * toggleClick sends the release and, once the server reports success, calls loadBanList to fetch
 * the whole list again. The list is fetched in onCreate and after each successful release, and not
 * again when the screen is returned to.
 */
package com.melribex.viscoop.activity.seeMore;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melribex.viscoop.R;
import com.melribex.viscoop.adapter.seeMore.BanUserListAdapter;
import com.melribex.viscoop.model.Ban;
import com.melribex.viscoop.model.OnlySuccess;
import com.melribex.viscoop.retrofit.AddCookiesInterceptor;
import com.melribex.viscoop.retrofit.ApiUtils;
import com.melribex.viscoop.retrofit.ReceivedCookiesInterceptor;
import com.melribex.viscoop.retrofit.ViscoopAPI;
import com.melribex.viscoop.util.SimpleDividerItemDecoration;

import java.util.List;

import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The users banned from my chat room (my room is my own id, pref "myId"). A row's button releases
 * the ban (releaseBanUser with off=1), and the list is loaded again.
 */
public class BanManageActivity extends AppCompatActivity implements BanUserListAdapter.ToggleClick {

    private ViscoopAPI viscoopAPI;
    private BanUserListAdapter adapter;
    /**
     * My id from preferences, read once in onCreate; it is sent as the room with each release.
     */
    private String myId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_see_more_list);
        ((TextView) findViewById(R.id.titleTextView)).setText(R.string.some_string_62);
        findViewById(R.id.backButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        myId = getSharedPreferences("viscoop", Context.MODE_PRIVATE).getString("myId", "");
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.addInterceptor(new AddCookiesInterceptor(this));
        builder.addInterceptor(new ReceivedCookiesInterceptor(this));
        viscoopAPI = ApiUtils.getViscoopApi(builder.build());

        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new SimpleDividerItemDecoration(this));
        adapter = new BanUserListAdapter(this, this);
        recyclerView.setAdapter(adapter);

        loadBanList();
    }

    /**
     * The rows are cleared and refilled only when a body arrives; after a failure or a null body,
     * the rows on screen stay as they were.
     */
    private void loadBanList() {
        viscoopAPI.getBanList().enqueue(new Callback<List<Ban>>() {
            @Override
            public void onResponse(Call<List<Ban>> call, Response<List<Ban>> response) {
                if (response.body() != null) {
                    adapter.clear();
                    adapter.addData(response.body());
                }
            }

            @Override
            public void onFailure(Call<List<Ban>> call, Throwable t) {
                t.printStackTrace();
            }
        });
    }

    @Override
    public void toggleClick(Ban ban) {
        // The final 1 is the "off" value that makes this call a release. Only a success of 1
        // fetches the list again; any other answer or a failure leaves the row in place and shows
        // the user no message.
        viscoopAPI.releaseBanUser(myId, ban.getId(), 1).enqueue(new Callback<OnlySuccess>() {
            @Override
            public void onResponse(Call<OnlySuccess> call, Response<OnlySuccess> response) {
                if (response.body() != null && response.body().getSuccess() == 1) {
                    loadBanList();
                }
            }

            @Override
            public void onFailure(Call<OnlySuccess> call, Throwable t) {
                t.printStackTrace();
            }
        });
    }
}
