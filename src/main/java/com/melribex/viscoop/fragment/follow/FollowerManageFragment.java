/*
 * Fetches one list of follow relations through a Retrofit client built with the app's cookie
 * interceptors and shows it in a RecyclerView, replacing all rows on each successful load.
 * isFollowing() picks both the list type sent to the server and whether the adapter draws a
 * per-row button, so a subclass that overrides it switches both together. The fragment is itself
 * the adapter's ToggleClick, so a row's button calls back into buttonClicked, which toggles the
 * follow through ToggleFollow and then runs loadList again.
 */
package com.melribex.viscoop.fragment.follow;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melribex.viscoop.R;
import com.melribex.viscoop.adapter.follow.FollowerManageAdapter;
import com.melribex.viscoop.model.Follow;
import com.melribex.viscoop.retrofit.AddCookiesInterceptor;
import com.melribex.viscoop.retrofit.ApiUtils;
import com.melribex.viscoop.retrofit.ReceivedCookiesInterceptor;
import com.melribex.viscoop.retrofit.ToggleFollow;
import com.melribex.viscoop.retrofit.ViscoopAPI;
import com.melribex.viscoop.util.SimpleDividerItemDecoration;

import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The followers tab of FollowActivity (GET /s/likelist, type "follower"). A row opens the user's
 * profile. FollowingManageFragment shows the followings the same way, with an unfollow button.
 */
public class FollowerManageFragment extends Fragment implements FollowerManageAdapter.ToggleClick {

    /** Most rows one list shows. */
    private static final int ITEMS = 100;

    /**
     * Built in onCreateView, so loadList and buttonClicked can only run after that.
     */
    private ViscoopAPI viscoopAPI;
    private FollowerManageAdapter adapter;

    /** False for the followers tab: its rows have no unfollow button. */
    protected boolean isFollowing() {
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_see_more_list, container, false);

        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.addInterceptor(new AddCookiesInterceptor(getActivity()));
        builder.addInterceptor(new ReceivedCookiesInterceptor(getActivity()));
        // Both interceptors are added before build(), because the client cannot take more once it
        // is built.
        viscoopAPI = ApiUtils.getViscoopApi(builder.build());

        RecyclerView recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.addItemDecoration(new SimpleDividerItemDecoration(getActivity()));
        // isFollowing() is read here and again in loadList, so the button shown and the list
        // requested always match.
        adapter = new FollowerManageAdapter(getActivity(), isFollowing(), this);
        recyclerView.setAdapter(adapter);

        // The first load starts as soon as the views exist.
        loadList();
        return view;
    }

    private void loadList() {
        // Every load passes 0 and ITEMS, so a reload fetches the same first 100 rows again rather
        // than paging onward.
        viscoopAPI.getFollowList(isFollowing() ? "following" : "follower", 0, ITEMS).enqueue(new Callback<Follow>() {
            @Override
            public void onResponse(Call<Follow> call, Response<Follow> response) {
                // Only a non-null list reaches the adapter, and clearing first means it replaces
                // the old rows rather than appending; a missing body leaves the current rows as
                // they were.
                if (response.body() != null && response.body().getList() != null && adapter != null) {
                    adapter.clear();
                    adapter.addData(response.body().getList());
                }
            }

            @Override
            public void onFailure(Call<Follow> call, Throwable t) {
                // A failed call is only logged, and the list on screen stays unchanged.
                t.printStackTrace();
            }
        });
    }

    /** Unfollows the row's user (the button shows on the followings tab only), then reloads. */
    @Override
    public void buttonClicked(String id) {
        new ToggleFollow(viscoopAPI, new ToggleFollow.ToggleListener() {
            @Override
            public void toggleResult(int result) {
                // The toggle result is not examined, so the list is reloaded whatever it is and
                // the server's answer decides what shows.
                loadList();
            }
        }).toggleFollow(id);
    }
}
