/*
 * Shows a vertical list of "game" channels, loaded 40 at a time. The first load waits until the
 * page is both visible and set up, and it happens only once, through hasLoaded. After that,
 * further pages load at the bottom of the list and pull-to-refresh restarts from offset 0. Tapping
 * a live channel hands it to MainActivity to play. Tapping a channel that is not live looks up its
 * "live" recordings and opens the first one or the profile; isRecListLoading allows only one such
 * lookup at a time. The adapter owns playback, which this fragment releases on pause.
 */
package com.melribex.viscoop.fragment.live;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.melribex.viscoop.R;
import com.melribex.viscoop.activity.MainActivity;
import com.melribex.viscoop.activity.player.LastVideoPlayerActivity;
import com.melribex.viscoop.activity.profile.ProfileActivity;
import com.melribex.viscoop.adapter.live.GameLiveAdapter;
import com.melribex.viscoop.model.Chanlist;
import com.melribex.viscoop.model.ChanlistParent;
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

public class GameLiveFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
  private Activity activity;

  private View view;

  private GameLiveAdapter adapter;

  private ViscoopAPI viscoopAPI;

  private ProgressBar progressBar;

  /**
   * Set right after the first load is started, not when it succeeds. If that first load fails,
   * becoming visible again does not retry it; only a refresh or a scroll to the bottom will.
   */
  private boolean hasLoaded = false;

  private SwipeRefreshLayout swipeLayout;

  private boolean isLoading = false;
  private int loadIndex = 0;

  /**
   * While true, taps on channels that are not live are dropped. This stops a second lookup from
   * starting while one is pending.
   */
  private boolean isRecListLoading = false;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
    // Inflate the layout for this fragment
    return inflater.inflate(R.layout.fragment_game_live, container, false);
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    activity = getActivity();
    view = getView();

    // The widgets and adapter must exist before the client is built, because loading can start at
    // the end of this method.
    setupWidgets();

    OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
    httpClient.addInterceptor(new AddCookiesInterceptor(activity));
    httpClient.addInterceptor(new ReceivedCookiesInterceptor(activity));
    viscoopAPI = ApiUtils.getViscoopApi(httpClient.build());

    // A page the pager showed before this setup ran loads now.
    if (getUserVisibleHint()) setUserVisibleHint(true);
  }

  @Override
  public void setUserVisibleHint(boolean isVisibleToUser) {
    System.out.println("sadfjhkasdfhasd setUserVisibleHint");
    super.setUserVisibleHint(isVisibleToUser);
    // Before onActivityCreated there is no list or client yet; it loads from there.
    if (isVisibleToUser && viscoopAPI != null) {
      if (!hasLoaded) {
        loadData();
        hasLoaded = true;
      }
    }
  }

  @Override
  public void onPause() {
    super.onPause();

    System.out.println("sdfjklsfdljkaf PUASE");
    releasePlayer();
  }

  @Override
  public void onResume() {
    super.onResume();
  }

  public void releasePlayer() {
    if (adapter != null)
      adapter.releasePlayerHolder();
  }

  public void playAgain() {
    if (adapter != null)
      adapter.playAgain();
  }

  private void setupWidgets() {
    progressBar = view.findViewById(R.id.progressBar);

    RecyclerView recyclerView = view.findViewById(R.id.recyclerView);
    recyclerView.setLayoutManager(new LinearLayoutManager(activity));

    Display display = activity.getWindowManager().getDefaultDisplay();
    Point size = new Point();
    display.getSize(size);

    int screenWidth = size.x;
    // The adapter gets the screen width and a Glide request manager tied to the activity for its
    // images.
    adapter = new GameLiveAdapter(activity, screenWidth, activity, Glide.with(activity), new GameLiveAdapter.ListItemClickListener() {
      @Override
      public void itemClicked(Chanlist chanList) {
        ((MainActivity)activity).playVideo(chanList);
      }

      @Override
      public void noLiveItemClicked(String channelId, RecyclerView.ViewHolder holder) {
        if (isRecListLoading)
          return;
        getUserRecList(channelId, holder);
      }
    });
    recyclerView.setAdapter(adapter);
    recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
      @Override
      public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
      }

      @Override
      public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);

        if (!recyclerView.canScrollVertically(1)) {
          if (!isLoading) {
            // Same paging as the first load: with three pages loaded (loadIndex 3), this asks for
            // offset 120, limit 40.
            int startIndex = loadIndex * 40;
            loadChannelList("second", startIndex, 40);
          }
        }
      }
    });

    swipeLayout = view.findViewById(R.id.swipeLayout);
    swipeLayout.setOnRefreshListener(this);
  }

  /**
   * Always requests the first page, at offset 0 with limit 40, in category "second".
   */
  private void loadData() {
    loadChannelList("second", 0, 40);
  }

  @Override
  public void onRefresh() {
    if (!isLoading) {
      // Clearing the list and resetting loadIndex before the request means the refreshed list
      // starts at offset 0. A swipe during a load is skipped, but the pending callback still stops
      // the spinner.
      adapter.clear();
      loadIndex = 0;
      loadData();
    }
  }

  private void loadChannelList(String category, int offset, int limit) {
    System.out.println("SDLKJFKL start " + offset + " end " + limit);

    progressBar.setVisibility(View.VISIBLE);
    isLoading = true;
    // Every caller in this fragment passes "second" as the category, always paired with "game".
    viscoopAPI.getChannelListWithCategory(category, offset, limit, "game").enqueue(new Callback<ChanlistParent>() {
      @Override
      public void onResponse(Call<ChanlistParent> call, Response<ChanlistParent> response) {
        if (response.body() != null && response.body().getSuccess() == 1) {
          if (response.body().getItems() > 0) {
            adapter.addItems(response.body().getChanlist());
            // Only a successful, non-empty page moves the offset on. An empty page means the same
            // offset is asked for again next time.
            loadIndex ++;
          }
        }

        activity.runOnUiThread(new Runnable() {
          @Override
          public void run() {
            progressBar.setVisibility(View.GONE);
            swipeLayout.setRefreshing(false);
          }
        });
        // Cleared after the UI update has been posted. In both callbacks this lets later scrolls
        // and refreshes load again.
        isLoading = false;
      }

      @Override
      public void onFailure(Call<ChanlistParent> call, Throwable t) {
        activity.runOnUiThread(new Runnable() {
          @Override
          public void run() {
            progressBar.setVisibility(View.GONE);
            swipeLayout.setRefreshing(false);
          }
        });
        isLoading = false;
      }
    });
  }

  private void getUserRecList(String channelId, RecyclerView.ViewHolder holder) {
    // Set before the request is queued and cleared in both callbacks, so each lookup has at most
    // one pending response.
    isRecListLoading = true;
    viscoopAPI.getRecList(channelId, "0", "50", "live").enqueue(new Callback<List<RecList>>() {
      @Override
      public void onResponse(Call<List<RecList>> call, Response<List<RecList>> response) {
        isRecListLoading = false;
        // A page the user has left has no context to open anything from.
        if (isAdded() && (response.code() == 200 || response.code() == 201)) {
          List<RecList> recs = response.body();
          if (recs.size() > 0) {
            activity.runOnUiThread(new Runnable() {
              @Override
              public void run() {
                Toast.makeText(activity, getString(R.string.channel_text1), Toast.LENGTH_SHORT).show();
              }
            });

            RecList lastReview = recs.get(0);

            Intent intent = new Intent(activity, LastVideoPlayerActivity.class);
            intent.putExtra("videoUuid", lastReview.getUuid());
            intent.putExtra("isMine", false);
            intent.putExtra("userId", channelId);
            // Started from the activity, so the result under PLAYER_REQUEST_CODE reaches the activity's
            // onActivityResult, not this fragment.
            activity.startActivityForResult(intent, MainActivity.PLAYER_REQUEST_CODE);
          } else {
            Intent intent = new Intent(activity, ProfileActivity.class);
            intent.putExtra("userId", channelId);
            startActivity(intent);
          }
        }
        // Runs on every response, including a non-success code or a fragment that is no longer
        // added, so the tapped item always responds again.
        holder.itemView.setEnabled(true);
      }

      @Override
      public void onFailure(Call<List<RecList>> call, Throwable t) {
        isRecListLoading = false;
        holder.itemView.setEnabled(true);
      }
    });
  }
}
