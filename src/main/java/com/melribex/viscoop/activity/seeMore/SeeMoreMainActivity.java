/*
 * Builds a "see more" hub: a three-column grid of eleven menu entries, plus a header with the
 * signed-in user's nickname, email, picture and two balances. Every request goes through an API
 * client whose HTTP client carries AddCookiesInterceptor and ReceivedCookiesInterceptor, both
 * built with this activity as context. The profile is fetched once in onCreate. Both balances are
 * fetched again on each onResume, so returning to this screen refreshes them.
 */
package com.melribex.viscoop.activity.seeMore;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.melribex.viscoop.R;
import com.melribex.viscoop.adapter.seeMore.SeeMoreMainAdapter;
import com.melribex.viscoop.model.Cash;
import com.melribex.viscoop.model.Donation;
import com.melribex.viscoop.model.MenuItem;
import com.melribex.viscoop.model.MyLogin;
import com.melribex.viscoop.retrofit.AddCookiesInterceptor;
import com.melribex.viscoop.retrofit.ApiUtils;
import com.melribex.viscoop.retrofit.ReceivedCookiesInterceptor;
import com.melribex.viscoop.retrofit.ViscoopAPI;
import com.melribex.viscoop.util.RoundedThumb;
import com.melribex.viscoop.util.SimpleDividerItemDecoration;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SeeMoreMainActivity extends AppCompatActivity {

    private ViscoopAPI viscoopAPI;

    private SeeMoreMainAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_see_more_main);

        OkHttpClient okHttpClient = new OkHttpClient();
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.addInterceptor(new AddCookiesInterceptor(this));
        builder.addInterceptor(new ReceivedCookiesInterceptor(this));

        // The client built with the two interceptors is the one handed to ApiUtils, so each call
        // made through viscoopAPI passes through both.
        viscoopAPI = ApiUtils.getViscoopApi(builder.build());
        
        // setupWidgets must run before setupMenu, because setupMenu gives its list to the adapter
        // that setupWidgets creates.
        setupWidgets();
        setupMenu();
        getProfile();
    }
    
    private void setupWidgets() {
        findViewById(R.id.backButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        // Three columns, so the eleven entries fill rows of 3, 3, 3 and 2.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        recyclerView.addItemDecoration(new SimpleDividerItemDecoration(this));
        adapter = new SeeMoreMainAdapter(this);
        recyclerView.setAdapter(adapter);
    }

    private void setupMenu() {
        List<MenuItem> menuItemList = new ArrayList<>();

        // titles, ids and icons are parallel arrays: entry i takes titles[i], ids[i] and icons[i],
        // so a new entry needs the same index in all three, and the loop is bounded by
        // titles.length alone. The tenth title is a literal rather than a string resource, so it
        // does not change with the app's language.
        String[] titles = {getString(R.string.see_more_text18), getString(R.string.see_more_text19), getString(R.string.see_more_text20),
                getString(R.string.see_more_text21), getString(R.string.see_more_text22), getString(R.string.see_more_text26),
                getString(R.string.see_more_text24), getString(R.string.see_more_text23), getString(R.string.some_string_62), "팔로우 관리",
                getString(R.string.my_list_title)};

        // Fixed keys stored on each MenuItem; unlike the titles, they stay the same in every
        // language.
        String[] ids = new String[]{"items", "refund", "hub", "rec", "setting", "partners", "manager", "information", "ban", "follow", "savedVideos"};

        // The "rec" and "savedVideos" entries share the gray_video icon.
        Drawable[] icons = new Drawable[]{ContextCompat.getDrawable(this, R.drawable.gray_gift), ContextCompat.getDrawable(this, R.drawable.change_gray),
                ContextCompat.getDrawable(this, R.drawable.hub_icon), ContextCompat.getDrawable(this, R.drawable.gray_video),
                ContextCompat.getDrawable(this, R.drawable.gray_setting), ContextCompat.getDrawable(this, R.drawable.ice_cream_icon),
                ContextCompat.getDrawable(this, R.drawable.gray_manager), ContextCompat.getDrawable(this, R.drawable.gray_info),
                ContextCompat.getDrawable(this, R.drawable.ban_gray), ContextCompat.getDrawable(this, R.drawable.people_gray),
                ContextCompat.getDrawable(this, R.drawable.gray_video)};

        for (int i = 0; i < titles.length; i++) {
            MenuItem menuItem = new MenuItem();
            menuItem.setTitle(titles[i]);
            menuItem.setId(ids[i]);
            menuItem.setIcon(icons[i]);

            menuItemList.add(menuItem);
        }

        adapter.addData(menuItemList);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // onResume also runs right after onCreate, so on first launch the balances are requested
        // alongside the profile.
        getOwnCash();
        getOwnScoop();
    }

    private void getProfile() {
        viscoopAPI.getLoginStatus().enqueue(new Callback<MyLogin>() {
            @Override
            public void onResponse(Call<MyLogin> call, Response<MyLogin> response) {
                // A login value above zero is treated as signed in; a missing body or a zero or
                // negative value leaves the header as the layout draws it.
                if (response.body() != null && response.body().login > 0) {
                    // Retrofit on Android delivers callbacks on the main thread, so runOnUiThread
                    // runs the block right away.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            TextView nickTv = findViewById(R.id.nick);
                            TextView emailTv = findViewById(R.id.email);

                            nickTv.setText(response.body().nick);
                            emailTv.setText(response.body().email);

                            // Built from the user's id and picture name with a thumbnail query, so
                            // for id 7 and pic a.jpg the path ends in
                            // /propic/7/a.jpg?thumbnail=true.
                            String url = "https://files.streamly.example/propic/" + response.body().id + "/" + response.body().pic +
                                    "?thumbnail=true";

                            RoundedThumb thumb = findViewById(R.id.propic);
                            // Glide.with(activity) ties the image load to this activity's
                            // lifecycle.
                            Glide.with(SeeMoreMainActivity.this).load(url).into(thumb);
                        }
                    });
                }
            }

            @Override
            public void onFailure(Call<MyLogin> call, Throwable t) {

            }
        });
    }

    public void getOwnCash() {
        String url = "https://shop.streamly.example/api/v1/member/wallet/open";

        viscoopAPI.getCash(url).enqueue(new Callback<Cash>() {
            @Override
            public void onResponse(Call<Cash> call, Response<Cash> response) {
                if (response.body() != null) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            TextView ownCash = findViewById(R.id.ownCash);
                            // With Locale.KOREA, %,d groups digits in threes with commas, so
                            // 1234567 is shown as 1,234,567.
                            ownCash.setText(String.format(Locale.KOREA, "%,d", response.body().getCash()));
                        }
                    });
                }
            }

            @Override
            public void onFailure(Call<Cash> call, Throwable t) {

            }
        });
    }

    public void getOwnScoop() {
        String url = "https://shop.streamly.example/api/v1/member/donation/open";

        viscoopAPI.getDonation(url).enqueue(new Callback<Donation>() {
            @Override
            public void onResponse(Call<Donation> call, Response<Donation> response) {
                if (response.body() != null) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            TextView ownScoop = findViewById(R.id.ownScoop);
                            // Uses the same grouping as the cash balance; the two balance requests
                            // run independently, and either may finish first.
                            ownScoop.setText(String.format(Locale.KOREA, "%,d", response.body().getDonation()));
                        }
                    });
                }
            }

            @Override
            public void onFailure(Call<Donation> call, Throwable t) {

            }
        });
    }
}
