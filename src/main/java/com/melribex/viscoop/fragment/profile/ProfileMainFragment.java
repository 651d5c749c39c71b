/*
 * Shows the signed-in user's profile screen: a menu list in a RecyclerView, a thumbnail, a
 * nickname and three counts fetched from the server. Setup runs in onActivityCreated, which reads
 * the stored user id, builds a Retrofit API on an OkHttp client carrying both cookie interceptors
 * and wires the views, but fetches nothing. The first time the fragment is shown through
 * onHiddenChanged, the menu is filled and the profile requested, and after that every onResume
 * fetches again. The header area stays unclickable until a fetch succeeds, then opens the account
 * settings screen.
 */
package com.melribex.viscoop.fragment.profile;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.melribex.viscoop.R;
import com.melribex.viscoop.activity.settings.AccountSettingActivity;
import com.melribex.viscoop.adapter.profile.ProfileMainAdapter;
import com.melribex.viscoop.model.MenuItem;
import com.melribex.viscoop.model.User;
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

import static android.content.Context.MODE_PRIVATE;

public class ProfileMainFragment extends Fragment {

    private Activity activity;
    private View view;
    private ProfileMainAdapter adapter;

    private LinearLayout leftLayout;

    private ViscoopAPI viscoopAPI;

    private String myId;

    /**
     * Set once, on the first show, and it gates both the one-time menu fill and the refetch in
     * onResume, so before the first show onResume fetches nothing.
     */
    public boolean hasLoaded = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_profile_main, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        activity = getActivity();
        view = getView();

        SharedPreferences sp = activity.getSharedPreferences("viscoop", MODE_PRIVATE);
        // The id is used both in the user-info request and in the image path built in showProfile;
        // if it was never stored, the default is used as it is.
        myId = sp.getString("myId", "");

        OkHttpClient client = new OkHttpClient();

        // Each request made through viscoopAPI passes through both interceptors, which are
        // constructed with the activity.
        OkHttpClient.Builder b = new OkHttpClient.Builder();
        b.addInterceptor(new AddCookiesInterceptor(activity));
        b.addInterceptor(new ReceivedCookiesInterceptor(activity));
        client = b.build();

        viscoopAPI = ApiUtils.getViscoopApi(client);

        // Must run after view and activity are set, since setupWidgets looks views up on the
        // former and creates the adapter with the latter.
        setupWidgets();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        // onHiddenChanged fires on show and hide transactions, not on first attach, so loading
        // waits until the fragment is first made visible; hasLoaded is set before the load so
        // later shows do not add the menu items again.
        if(!hidden && !hasLoaded){
            hasLoaded = true;
            fragmentLoadStart();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Refreshes the counts on every return to this screen, for example after coming back from
        // the account settings screen it opened.
        if(hasLoaded)
            getMyInformation();
    }

    private void setupWidgets(){
        RecyclerView recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        adapter = new ProfileMainAdapter(activity);
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new SimpleDividerItemDecoration(activity));

        leftLayout = view.findViewById(R.id.leftLayout);
        // Kept disabled so the settings screen cannot be opened before a profile has loaded;
        // getMyInformation enables it on the first successful response.
        leftLayout.setEnabled(false);
        leftLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, AccountSettingActivity.class);
                intent.putExtra("fromSetting", false);
                activity.startActivity(intent);
            }
        });
    }

    private void fragmentLoadStart(){
        // 메뉴 아이템들.
        setupMenu();

        // 정보 불러오기
        getMyInformation();
    }

    private void getMyInformation(){
        // The call runs asynchronously and Retrofit on Android delivers the callback on the main
        // thread, so the views can be touched directly there.
        viscoopAPI.getUserInfo(myId).enqueue(new Callback<User>() {
            @Override
            public void onResponse(Call<User> call, Response<User> response) {
                // Only success == 1 updates the screen. On any other value, an empty body or a
                // network failure, the old values stay and leftLayout keeps its current enabled
                // state. An answer that comes after the screen has gone is dropped.
                if(isAdded() && response.body() != null && response.body().getSuccess() == 1){
                    showProfile(response.body());
                    leftLayout.setEnabled(true);
                }
            }

            @Override
            public void onFailure(Call<User> call, Throwable t) {
                t.printStackTrace();
            }
        });

    }

    private void showProfile(User user){
        RoundedThumb profileThumb = view.findViewById(R.id.profileImageView);
        // The image address joins a fixed base, the stored id and the pic value from the response
        // with slashes.
        String profileUrl = "https://fd.example/propic/" + myId + "/" + user.getPic();
        Glide.with(activity).load(profileUrl).apply(RequestOptions.centerCropTransform()).into(profileThumb);

        TextView nicknameTextView = view.findViewById(R.id.nicknameTextView);
        nicknameTextView.setText(user.getNick());

        TextView likesCountTextView = view.findViewById(R.id.likesCountTextView);
        TextView followerCountTextView = view.findViewById(R.id.followerCountTextView);
        TextView followingCountTextView = view.findViewById(R.id.followingCountTextView);

        // "%,d" groups digits by thousands, so a likes count of 1234567 shows as 1,234,567.
        likesCountTextView.setText(String.format(Locale.KOREA, "%,d", user.getLikesCount()));
        followerCountTextView.setText(String.format(Locale.KOREA, "%,d", user.getFollowerCount()));
        followingCountTextView.setText(String.format(Locale.KOREA, "%,d", user.getFollowingCount()));
    }

    private void setupMenu(){
        List<MenuItem> menuItemList = new ArrayList<>();
        // Titles and ids are paired by index, so the second title goes with "shop"; the loop runs
        // over titleStrings.length, so a title added without a matching id throws
        // ArrayIndexOutOfBoundsException.
        String[] titleStrings = {
                getString(R.string.app_info_fragment_item1),
                getString(R.string.menu_list_text11),
                getString(R.string.tnk_text1),
                getString(R.string.activity_private_main_text1),
                getString(R.string.menu_list_text14),
                getString(R.string.broadcast_title)
        };
        String[] idStrings = {
                "notice",
                "shop",
                "heart",
                "message",
                "more",
                "broadcast"
        };

        for(int i = 0; i < titleStrings.length; i++){
            MenuItem item = new MenuItem();
            item.setTitle(titleStrings[i]);
            item.setId(idStrings[i]);

            menuItemList.add(item);
        }

        adapter.addData(menuItemList);
    }
}
