/*
 * Shows a two-column grid of "social" channels loaded from the API 40 at a time. Reaching the
 * bottom of the list appends the next page, and pull-to-refresh clears the grid and starts again
 * from offset 0. isLoading and loadIndex are shared by the scroll listener, onRefresh and
 * loadChannelList: they stop loads from overlapping and give the next offset. Tapping a channel
 * looks up its "live" recordings. If there are any, the first one opens in the player; otherwise
 * the channel's profile opens. Playback lives in the adapter; this fragment releases it on pause
 * and restarts it when asked.
 */
package com.melribex.viscoop.fragment.live;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.melribex.viscoop.R;
import com.melribex.viscoop.activity.MainActivity;
import com.melribex.viscoop.activity.player.LastVideoPlayerActivity;
import com.melribex.viscoop.activity.profile.ProfileActivity;
import com.melribex.viscoop.adapter.live.CommunicationLiveAdapter;
import com.melribex.viscoop.model.ChanlistParent;
import com.melribex.viscoop.model.RecList;
import com.melribex.viscoop.retrofit.AddCookiesInterceptor;
import com.melribex.viscoop.retrofit.ApiUtils;
import com.melribex.viscoop.retrofit.ReceivedCookiesInterceptor;
import com.melribex.viscoop.retrofit.ViscoopAPI;
import com.melribex.viscoop.util.GridSpacingItemDecorationSeconde;

import java.util.List;

import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CommunicationLiveFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
  private Activity activity;

  private View view;

  private CommunicationLiveAdapter adapter;

  private ViscoopAPI viscoopAPI;

  private ProgressBar progressBar;

  private SwipeRefreshLayout swipeLayout;

  /**
   * isLoading is true from the start of a channel request until its callback runs. loadIndex
   * counts the pages that actually added items, so the next offset is loadIndex * 40.
   */
  private boolean isLoading = false;
  private int loadIndex = 0;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
    // Inflate the layout for this fragment
    return inflater.inflate(R.layout.fragment_communication_live, container, false);
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    activity = getActivity();
    view = getView();

    Display display = activity.getWindowManager().getDefaultDisplay();
    Point size = new Point();
    display.getSize(size);

    int screenWidth = size.x;
    // Worked example: a 1080 px wide screen at density 3 gives 35 dp = 105 px, so imageSize = 540
    // - 105 = 435 px. With 30 dp = 90 px, titleWidth = 1080 - 90 = 990 px.
    int imageSize = screenWidth / 2 - (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 35, activity.getResources().getDisplayMetrics());
    int titleWidth = screenWidth - (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, activity.getResources().getDisplayMetrics());;

    RecyclerView recyclerView = view.findViewById(R.id.recyclerView);

    GridLayoutManager mLayoutManager = new GridLayoutManager(activity, 2);
    // The lookup lets items of view type 0 take both columns and every other item take one.
    mLayoutManager.setSpanSizeLookup(onSpanSizeLookup);
    recyclerView.setLayoutManager(mLayoutManager);

    int spanCount = 2;
    // Gaps of 15 dp between cells, with no spacing at the outer edges.
    int spacing = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, getResources().getDisplayMetrics());
    boolean includeEdge = false;
    recyclerView.addItemDecoration(new GridSpacingItemDecorationSeconde(spanCount, spacing, includeEdge));

    // The adapter reports the tapped channel's user id together with its holder, so the item can
    // be enabled again once the lookup ends.
    adapter = new CommunicationLiveAdapter(activity, imageSize, titleWidth, new CommunicationLiveAdapter.ItemClick() {
      @Override
      public void itemClicked(String userId, RecyclerView.ViewHolder holder) {
        getUserRecList(userId, holder);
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

        // canScrollVertically(1) is false once the list cannot move further down. For example,
        // with two pages loaded (loadIndex 2), this asks for offset 80, limit 40.
        if (!recyclerView.canScrollVertically(1)) {
          if (!isLoading) {
            int startIndex = loadIndex * 40;
            loadChannelList(startIndex, 40);
          }
        }
      }
    });

    progressBar = view.findViewById(R.id.progressBar);
    swipeLayout = view.findViewById(R.id.swipeLayout);
    swipeLayout.setOnRefreshListener(this);

    OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
    httpClient.addInterceptor(new AddCookiesInterceptor(activity));
    httpClient.addInterceptor(new ReceivedCookiesInterceptor(activity));
    // Every request from this fragment goes through this client, which has both cookie
    // interceptors added to it.
    viscoopAPI = ApiUtils.getViscoopApi(httpClient.build());

    // The first page loads straight away during setup, whether or not the page is visible.
    loadChannelList(0, 40);
  }

  @Override
  public void onPause() {
    super.onPause();

    releasePlayer();
  }

  @Override
  public void setUserVisibleHint(boolean isVisibleToUser) {
    super.setUserVisibleHint(isVisibleToUser);
    isVisible();
  }

  @Override
  public void onResume() {
    super.onResume();
  }

  /**
   * Null-checked because the host may call this before onActivityCreated has created the adapter.
   */
  public void releasePlayer() {
    if (adapter != null)
      adapter.releasePlayerHolder();
  }

  public void playAgain() {
    if (adapter != null)
      adapter.playAgain();
  }

  /**
   * This field is set when the fragment is constructed, but it reads adapter only at layout time.
   * By then onActivityCreated has assigned it.
   */
  GridLayoutManager.SpanSizeLookup onSpanSizeLookup = new GridLayoutManager.SpanSizeLookup() {
    @Override
    public int getSpanSize(int position) {
      // The span size of each item depends on its view type.
      return (adapter.getItemViewType(position) == 0) ? 2 : 1;
    }
  };

  private void getUserRecList(String channelId, RecyclerView.ViewHolder holder) {
    // Asks for up to 50 "live" recordings of the channel, starting at index 0, with both numbers
    // sent as strings.
    viscoopAPI.getRecList(channelId, "0", "50", "live").enqueue(new Callback<List<RecList>>() {
      @Override
      public void onResponse(Call<List<RecList>> call, Response<List<RecList>> response) {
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

            // The first entry of the response is the one that gets played.
            RecList lastReview = recs.get(0);

            Intent intent = new Intent(activity, LastVideoPlayerActivity.class);
            intent.putExtra("videoUuid", lastReview.getUuid());
            intent.putExtra("isMine", false);
            intent.putExtra("userId", channelId);
            // Started from the activity, so the result under PLAYER_REQUEST_CODE goes to the activity's
            // onActivityResult, not to this fragment.
            activity.startActivityForResult(intent, MainActivity.PLAYER_REQUEST_CODE);
            // Enables the tapped item again so it responds to a later tap.
            holder.itemView.setEnabled(true);
          } else {
            Intent intent = new Intent(activity, ProfileActivity.class);
            intent.putExtra("userId", channelId);
            startActivity(intent);
            holder.itemView.setEnabled(true);
          }
        }
      }

      @Override
      public void onFailure(Call<List<RecList>> call, Throwable t) {
        holder.itemView.setEnabled(true);
      }
    });
  }

  /**
   * Shows the progress bar and marks a load in flight, then appends the returned channels. Only a
   * successful, non-empty page increases loadIndex. An empty page leaves loadIndex as it was, so
   * the next time the bottom is reached the same offset is requested again.
   */
  private void loadChannelList(int offset, int limit) {
    progressBar.setVisibility(View.VISIBLE);
    isLoading = true;
    viscoopAPI.getChannelListWithCategory("second", offset, limit, "social").enqueue(new Callback<ChanlistParent>() {
      @Override
      public void onResponse(Call<ChanlistParent> call, Response<ChanlistParent> response) {
        if (response.body() != null && response.body().getSuccess() == 1) {
          if (response.body().getItems() > 0) {
            adapter.addData(response.body().getChanlist());
            loadIndex ++;
          }
        }
        // Cleared on every answer, so scrolling and pull-to-refresh work again after the last page.
        isLoading = false;

        activity.runOnUiThread(new Runnable() {
          @Override
          public void run() {
            swipeLayout.setRefreshing(false);
            progressBar.setVisibility(View.GONE);
          }
        });
      }

      @Override
      public void onFailure(Call<ChanlistParent> call, Throwable t) {
        // On failure the list and loadIndex are left unchanged, so a later scroll to the bottom
        // retries the same offset.
        t.printStackTrace();
        isLoading = false;
        activity.runOnUiThread(new Runnable() {
          @Override
          public void run() {
            swipeLayout.setRefreshing(false);
            progressBar.setVisibility(View.GONE);
          }
        });
      }
    });
  }

  @Override
  public void onRefresh() {
    // A swipe during a load is ignored here. The spinner the swipe started is still stopped by the
    // pending request's callback, which calls setRefreshing(false).
    if (!isLoading) {
      adapter.clear();
      loadIndex = 0;
      loadChannelList(0, 40);
    }
  }
}
