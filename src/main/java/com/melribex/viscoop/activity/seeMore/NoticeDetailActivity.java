/*
 * Shows one notice: reads the notice id from the launching intent's extras, asks the API for that
 * notice, and fills a title, a body and up to four image views from the reply. The request is sent
 * at the end of onCreate, after setupWidgets has bound the view fields that the callback writes
 * into. Only a 200 reply with a body changes the screen; other codes and network failures leave
 * the layout as inflated.
 */
package com.melribex.viscoop.activity.seeMore;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.melribex.viscoop.R;
import com.melribex.viscoop.model.Notice;
import com.melribex.viscoop.retrofit.ApiUtils;
import com.melribex.viscoop.retrofit.ViscoopAPI;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class NoticeDetailActivity extends AppCompatActivity implements View.OnClickListener {

    private ViscoopAPI viscoopAPI;

    /**
     * Key of the notice to show, read from the "noticeId" extra and passed unchanged to
     * getNoticeDetails.
     */
    private String noticeId;

    private TextView titleTextView;
    private TextView contentTextView;

    private ImageView oneImageView;
    private ImageView twoImageView;
    private ImageView threeImageView;
    private ImageView fourImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notice_detail);

        viscoopAPI = ApiUtils.getViscoopNewApi();

        noticeId = getIntent().getExtras().getString("noticeId");

        setupWidgets();

        // Must follow setupWidgets, because showNoticeDetails writes into the fields that
        // setupWidgets fills.
        loadNoticeDetail();
    }
    
    private void setupWidgets() {
        titleTextView = findViewById(R.id.titleTextView);
        contentTextView = findViewById(R.id.contentTextView);
        
        oneImageView = findViewById(R.id.oneImageView);
        twoImageView = findViewById(R.id.twoImageView);
        threeImageView = findViewById(R.id.threeImageView);
        fourImageView = findViewById(R.id.fourImageView);

        findViewById(R.id.backButton).setOnClickListener(this);
    }

    private void loadNoticeDetail() {
        viscoopAPI.getNoticeDetails(noticeId).enqueue(new Callback<Notice>() {
            @Override
            public void onResponse(Call<Notice> call, Response<Notice> response) {
                // Only status 200 is handled; any other code, including other 2xx codes, leaves
                // the switch without touching the views.
                switch (response.code()) {
                    case 200:
                        if (response.body() != null) {
                            showNoticeDetails(response.body());
                        }
                        break;
                }
            }

            @Override
            public void onFailure(Call<Notice> call, Throwable t) {

            }
        });
    }
    
    /**
     * Slots match image fields by position and are not compacted, so a notice with only imgThree
     * set loads into the third view and leaves the first two as the layout draws them.
     */
    private void showNoticeDetails(Notice notice) {
        titleTextView.setText(notice.getTitle());
        contentTextView.setText(notice.getContent());

        if (!notice.getImgOne().equals("")) {
            Glide.with(this).load(notice.getImgOne()).into(oneImageView);
        }

        if (!notice.getImgTwo().equals("")) {
            Glide.with(this).load(notice.getImgTwo()).into(twoImageView);
        }

        if (!notice.getImgThree().equals("")) {
            Glide.with(this).load(notice.getImgThree()).into(threeImageView);
        }

        if (!notice.getImgFour().equals("")) {
            Glide.with(this).load(notice.getImgFour()).into(fourImageView);
        }
    }

    @Override
    public void onClick(View v) {
        // The back button is the only view registered with this listener, in setupWidgets.
        switch (v.getId()) {
            case R.id.backButton:
                finish();
                break;
        }
    }
}
