/*
 * Shows a pager of ranking charts, one page per date the server lists, with three text views
 * naming the current, previous and next page's date. onActivityCreated binds the views, attaches
 * the page listener and builds the API client with cookie interceptors. Nothing is fetched until
 * onHiddenChanged reports the fragment shown, which calls getRankingList until a list has arrived.
 * The parsed dates go into chartLists, which is handed to the adapter and read by position in the
 * page listener, so labels and pages share one order. The search button hands control to
 * MainActivity.
 */
package com.melribex.viscoop.fragment.ranking;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.melribex.viscoop.R;
import com.melribex.viscoop.activity.MainActivity;
import com.melribex.viscoop.adapter.ranking.RankingPagerAdapter;
import com.melribex.viscoop.model.ChartList;
import com.melribex.viscoop.retrofit.AddCookiesInterceptor;
import com.melribex.viscoop.retrofit.ApiUtils;
import com.melribex.viscoop.retrofit.ReceivedCookiesInterceptor;
import com.melribex.viscoop.retrofit.ViscoopAPI;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RankingMainFragment extends Fragment implements View.OnClickListener{
    private Activity activity;
    private View view;

    private TextView centerText, leftText, rightText;

    private ViewPager viewPager;
    private RankingPagerAdapter adapter;

    /**
     * Set true only after a response with a non-null body, so showing the fragment again after a
     * failed request retries, while a loaded list is never fetched and appended a second time.
     */
    private boolean hasLoaded = false;

    private ViscoopAPI viscoopAPI;

    private SimpleDateFormat format;

    /**
     * Shared by every parse in getRankingList; setTime resets it for each date, so no state
     * carries over between entries.
     */
    private Calendar calendar;

    /**
     * Filled in server order; index i is page i of the pager, and onPageSelected uses that to find
     * each neighbour's date.
     */
    final List<ChartList> chartLists = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_ranking_main, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        activity = getActivity();
        // getView returns the layout inflated in onCreateView, which every findViewById below
        // depends on.
        view = getView();

        centerText = view.findViewById(R.id.centerText);
        leftText = view.findViewById(R.id.leftText);
        rightText = view.findViewById(R.id.rightText);

        viewPager = view.findViewById(R.id.viewPager);
        adapter = new RankingPagerAdapter(activity);
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(final int position) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        centerText.setText(chartLists.get(position).getYear()
                                + getString(R.string.record_activity_date1) + chartLists.get(position).getMonth()
                                + getString(R.string.record_activity_date2) + chartLists.get(position).getWeek()
                                + getString(R.string.record_activity_date4));

                        if(position != 0) {
                            leftText.setText(chartLists.get(position - 1).getYear()
                                    + getString(R.string.record_activity_date1) + chartLists.get(position - 1).getMonth()
                                    + getString(R.string.record_activity_date2) + chartLists.get(position - 1).getWeek()
                                    + getString(R.string.record_activity_date4));
                        }else {
                            leftText.setText("");
                        }

                        if(position == chartLists.size() - 1) {
                            rightText.setText("");
                        }else {
                            rightText.setText(chartLists.get(position + 1).getYear()
                                    + getString(R.string.record_activity_date1) + chartLists.get(position + 1).getMonth()
                                    + getString(R.string.record_activity_date2) + chartLists.get(position + 1).getWeek()
                                    + getString(R.string.record_activity_date4));
                        }

                    }
                });
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Every request from this API passes through both cookie interceptors; the client and
        // parsing helpers are created here, so getRankingList must not run before
        // onActivityCreated.
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.addInterceptor(new AddCookiesInterceptor(activity));
        builder.addInterceptor(new ReceivedCookiesInterceptor(activity));
        viscoopAPI = ApiUtils.getViscoopApi(builder.build());

        format = new SimpleDateFormat("yyyy-MM-dd");
        calendar = Calendar.getInstance();

        setupWidgets();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        // Loading waits until the fragment is shown and stops once hasLoaded is set.
        if(!hidden && !hasLoaded) {
            getRankingList();
        }
    }

    private void setupWidgets() {
        view.findViewById(R.id.searchButton).setOnClickListener(this);
    }

    private void getRankingList() {
        // Fetches the date strings asynchronously; Retrofit on Android delivers the callback on
        // the main thread, so the views are updated directly.
        Call<List<String>> call = viscoopAPI.getRankingList();
        call.enqueue(new Callback<List<String>>() {
            @Override
            public void onResponse(Call<List<String>> call, Response<List<String>> response) {
                List<String> list = response.body();

                // An error status gives a null body, which leaves hasLoaded false for a retry on
                // the next show.
                if(list != null) {
                    hasLoaded = true;
                    for (int i = 0; i < list.size(); i++) {
                        String dateString = list.get(i);

                        try {
                            // For "2020-03-15", YEAR gives 2020, MONTH gives 2 so month becomes 3,
                            // and the day 15 is stored through setWeek; an unparseable entry is
                            // logged and skipped, so the pages cover only the dates that parsed.
                            Date date = format.parse(dateString);
                            calendar.setTime(date);

                            int year = calendar.get(Calendar.YEAR);
                            int month = calendar.get(Calendar.MONTH) + 1;
                            int week = calendar.get(Calendar.DAY_OF_MONTH);

                            ChartList chartList = new ChartList();
                            chartList.setYear(year);
                            chartList.setMonth(month);
                            chartList.setWeek(week);

                            chartLists.add(chartList);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }

                    // The labels for the first page are set here rather than by onPageSelected:
                    // the centre from index 0, the right from index 1 when there is one, and the
                    // left stays empty.
                    if(chartLists.size() > 0) {
                        adapter.addData(chartLists);
                        // getString needs the fragment attached to its activity, which may no
                        // longer hold when the response arrives.
                        if(isAdded()) {
                            centerText.setText(chartLists.get(0).getYear() +
                                    getString(R.string.record_activity_date1) + chartLists.get(0).getMonth() +
                                    getString(R.string.record_activity_date2) + chartLists.get(0).getWeek() +
                                    getString(R.string.record_activity_date4));
                            if(chartLists.size() > 1) {
                                rightText.setText(chartLists.get(1).getYear() +
                                        getString(R.string.record_activity_date1) + chartLists.get(1).getMonth() +
                                        getString(R.string.record_activity_date2) + chartLists.get(1).getWeek() +
                                        getString(R.string.record_activity_date4));
                            }
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<List<String>> call, Throwable t) {
                Log.e("Ranking", "Fail" + t.getMessage());
                Log.e("Ranking", "Fail" + t.getCause());
                Log.e("Ranking", "Fail" + t.getStackTrace());

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The cast requires the hosting activity to be a MainActivity.
            case R.id.searchButton:
                ((MainActivity)activity).searchButtonClicked();
                break;
        }
    }
}
