/*
 * Pages through chart sessions, one page per ChartList, each holding its own RecyclerView backed
 * by a new EachChartAdapter. When the pager creates a page, this adapter reads that session's
 * year, month and week and requests the chart asynchronously through the Retrofit API built in the
 * constructor. The page's list fills when the response arrives. A progress bar on each page shows
 * while the request runs and is hidden on both success and failure, and the page view itself is
 * the key object the pager compares and removes.
 */
package com.melribex.viscoop.adapter.ranking;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;

import com.melribex.viscoop.R;
import com.melribex.viscoop.model.ChartDetail;
import com.melribex.viscoop.model.ChartList;
import com.melribex.viscoop.retrofit.AddCookiesInterceptor;
import com.melribex.viscoop.retrofit.ApiUtils;
import com.melribex.viscoop.retrofit.ReceivedCookiesInterceptor;
import com.melribex.viscoop.retrofit.ViscoopAPI;

import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RankingPagerAdapter extends PagerAdapter {
    private Context context;

    private ViscoopAPI viscoopAPI;
    private LayoutInflater inflater;

    private List<ChartList> sessionList = new ArrayList<>();

    public RankingPagerAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);


        OkHttpClient okHttpClient = new OkHttpClient();
        OkHttpClient.Builder builder = new OkHttpClient.Builder();

        // Both interceptors go on one builder, and the client built from it is the one the API is
        // created with, so each request made through viscoopAPI passes through them.
        builder.addInterceptor(new AddCookiesInterceptor(context));
        builder.addInterceptor(new ReceivedCookiesInterceptor(context));
        okHttpClient = builder.build();

        viscoopAPI = ApiUtils.getViscoopApi(okHttpClient);
    }

    /**
     * Appends sessions; the page count grows with the list, and notifyDataSetChanged lets the
     * pager create the new pages.
     */
    public void addData(List<ChartList> sessionList) {
        this.sessionList.addAll(sessionList);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return sessionList.size();
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        View view = inflater.inflate(R.layout.slide_ranking_each_session, container, false);

        RecyclerView recyclerView = view.findViewById(R.id.recyclerView);
        final ProgressBar progressBar = view.findViewById(R.id.progressBar);

        // Each page gets its own adapter and its own request, so a page that is destroyed and
        // later re-created fetches its chart again.
        final EachChartAdapter eachChartAdapter = new EachChartAdapter(context);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(eachChartAdapter);

        ChartList chartList = sessionList.get(position);

        getChart(chartList.getYear(), chartList.getMonth(), chartList.getWeek(), eachChartAdapter, progressBar);

        // The PagerAdapter contract requires the view to be added to the container before it is
        // returned as the page key.
        container.addView(view, 0);
        return view;
    }

    private void getChart(int year, int month, int weeks, final EachChartAdapter eachChartAdapter, final ProgressBar progressBar) {
        progressBar.setVisibility(View.VISIBLE);
        String codeFormat = "/s/chart/top100/";
        // The three values are joined with slashes after the chart path, so month 3 and week 2
        // make the URL end in /3/2.
        String urlFormat = "https://m.service.example" + codeFormat + year + "/" + month + "/" + weeks;
        System.out.println("RANK GOGO : " + urlFormat);
        Call<ChartDetail> call = viscoopAPI.getRanking(urlFormat);
        call.enqueue(new Callback<ChartDetail>() {
            @Override
            public void onResponse(Call<ChartDetail> call, Response<ChartDetail> response) {
                Log.e("Chart", response.body() + "");
                // A response without a body leaves the list empty but still hides the progress bar
                // below.
                if (response.body() != null) {
                    eachChartAdapter.addData(response.body().getList());
                }
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(Call<ChartDetail> call, Throwable t) {
                // On failure the page keeps an empty list and only the progress bar is hidden.
                progressBar.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // instantiateItem returns the inflated view itself, so the page matches only when it is
        // that same view.
        return view.equals(object);
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }
}
