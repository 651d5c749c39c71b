/*
 * Shows all notices in a list with dividers. The notices are fetched once in onCreate through the
 * new API client, to which no cookie interceptors are added here. They go into an adapter that
 * starts empty, so no clear is needed. The rows are not fetched again when the screen is returned
 * to.
 */
package com.melribex.viscoop.activity.seeMore;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melribex.viscoop.R;
import com.melribex.viscoop.adapter.seeMore.NoticeListAdapter;
import com.melribex.viscoop.model.Notice;
import com.melribex.viscoop.retrofit.ApiUtils;
import com.melribex.viscoop.util.SimpleDividerItemDecoration;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The list of notices (GET /api/notices on the new API host, no cookies, as NoticeDetailActivity).
 * A row opens the notice's details.
 */
public class NoticeListActivity extends AppCompatActivity {

    private NoticeListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_see_more_list);
        ((TextView) findViewById(R.id.titleTextView)).setText(R.string.app_info_fragment_item1);
        findViewById(R.id.backButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new SimpleDividerItemDecoration(this));
        adapter = new NoticeListAdapter(this);
        recyclerView.setAdapter(adapter);

        // A null body, as with an HTTP error status, leaves the list empty, and a failure only
        // prints the stack trace.
        ApiUtils.getViscoopNewApi().getAllNotice().enqueue(new Callback<List<Notice>>() {
            @Override
            public void onResponse(Call<List<Notice>> call, Response<List<Notice>> response) {
                if (response.body() != null) {
                    adapter.addData(response.body());
                }
            }

            @Override
            public void onFailure(Call<List<Notice>> call, Throwable t) {
                t.printStackTrace();
            }
        });
    }
}
