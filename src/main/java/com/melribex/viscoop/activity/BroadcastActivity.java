/*
 * Runs the broadcaster's screen: a tabbed pager, a refresh of the stored game list, and a quiz
 * flow for viewers. onCreate reads the stored ids, builds two API clients and fetches the user's
 * nick in the background. It also wires the quiz button to one reused SubmitQuizDialog. submitQuiz
 * finds the user's live broadcast and fills in the quiz, then createQuiz posts it. On success
 * createQuiz schedules settleQuiz, which passes the viewers who answered correctly to the pager
 * adapter's giveReward. quizNumber and myNick are shared by these callbacks, and myNick stays null
 * until the login-status call returns.
 */
package com.melribex.viscoop.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.melribex.viscoop.Constant;
import com.melribex.viscoop.R;
import com.melribex.viscoop.adapter.broadcast.BroadcastFragmentPagerAdapter;
import com.melribex.viscoop.model.Apps;
import com.melribex.viscoop.model.BroadcastMongo;
import com.melribex.viscoop.model.MyLogin;
import com.melribex.viscoop.model.quiz.Quiz;
import com.melribex.viscoop.model.quiz.SubmitAnswerMultiple;
import com.melribex.viscoop.retrofit.AddCookiesInterceptor;
import com.melribex.viscoop.retrofit.ApiUtils;
import com.melribex.viscoop.retrofit.ReceivedCookiesInterceptor;
import com.melribex.viscoop.retrofit.ViscoopAPI;
import com.melribex.viscoop.widget.SubmitQuizDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.OkHttpClient;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The broadcaster's screen: the chat and broadcast settings tabs. ChooseAppActivity leaves the
 * chosen app here, and caches the scanned game packages in installedGameArray. The quiz button
 * makes a quiz for the viewers of the live broadcast; its result is settled when the viewers'
 * countdown is over.
 */
public class BroadcastActivity extends AppCompatActivity {

    /** Seconds the viewers have to answer a quiz. */
    public static final int QUIZ_COUNT = 15;

    /**
     * Set in onCreate, so it points to the most recently created instance of this activity.
     */
    public static BroadcastActivity instance;

    public ArrayList<String> installedGameArray;
    public Drawable selectedAppIcon;
    public String selectedAppName;
    public String selectedAppPackageName;

    private BroadcastFragmentPagerAdapter pagerAdapter;
    private SubmitQuizDialog quizDialog;
    /**
     * Number of the last quiz the server confirmed. It is 0 at first, so the first quiz is
     * numbered 1. createQuiz replaces it with the server's value rather than adding one locally.
     */
    private int quizNumber;
    /**
     * viscoopAPI goes through the cookie-interceptor client built in onCreate. viscoopNewApi comes
     * from ApiUtils with no client given here.
     */
    private ViscoopAPI viscoopAPI, viscoopNewApi;
    /**
     * myId and authMyId come from preferences and are empty strings when absent. myNick is filled
     * in asynchronously.
     */
    private String myId, authMyId, myNick;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_broadcast);
        instance = this;
        ((TextView) findViewById(R.id.titleTextView)).setText(R.string.broadcast_title);
        findViewById(R.id.backButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ViewPager viewPager = findViewById(R.id.viewPager);
        pagerAdapter = new BroadcastFragmentPagerAdapter(getSupportFragmentManager(), getApplicationContext());
        viewPager.setAdapter(pagerAdapter);
        TabLayout tabLayout = findViewById(R.id.tabLayout);
        tabLayout.setupWithViewPager(viewPager);

        // Missing keys fall back to "", so requests sent later carry an empty userId instead of
        // failing here.
        SharedPreferences pref = getSharedPreferences("viscoop", Context.MODE_PRIVATE);
        myId = pref.getString("myId", "");
        authMyId = pref.getString("authMyId", "");
        // Both interceptors are added to this client only, so just the calls made through
        // viscoopAPI pass through them.
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.addInterceptor(new AddCookiesInterceptor(this));
        builder.addInterceptor(new ReceivedCookiesInterceptor(this));
        viscoopAPI = ApiUtils.getViscoopApi(builder.build());
        viscoopNewApi = ApiUtils.getViscoopNewApi();

        // Refreshes the stored "allGameList" in the background; nothing in this method waits for
        // it.
        loadGameList(pref);
        viscoopAPI.getLoginStatus().enqueue(new Callback<MyLogin>() {
            @Override
            public void onResponse(Call<MyLogin> call, Response<MyLogin> response) {
                // A null body or a failure leaves myNick null, and submitQuiz then copies null
                // into the quiz.
                if (response.body() != null) myNick = response.body().nick;
            }

            @Override
            public void onFailure(Call<MyLogin> call, Throwable t) {
            }
        });

        findViewById(R.id.quizButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is created on first use and kept, so its state carries over between
                // quizzes unless createQuiz clears it.
                if (quizDialog == null) quizDialog = new SubmitQuizDialog(BroadcastActivity.this, BroadcastActivity.this);
                quizDialog.show();
                // Shows the next number: 1 before any quiz, or 4 once the server has confirmed
                // quiz 3.
                quizDialog.setQuizNumber(quizNumber + 1);
            }
        });
    }

    /** ChooseAppActivity keeps the installed packages that are in "allGameList", the service's game list. */
    private void loadGameList(final SharedPreferences pref) {
        viscoopNewApi.getAppList(Constant.NEW_BASE_URL + "/api/apps").enqueue(new Callback<Apps>() {
            @Override
            public void onResponse(Call<Apps> call, Response<Apps> response) {
                if (response.body() != null && response.body().games != null) {
                    // Stored comma-joined, e.g. games ["a","b"] gives "a,b". A null body, null
                    // games or a failure keeps the earlier stored value.
                    pref.edit().putString("allGameList", TextUtils.join(",", response.body().games)).apply();
                }
            }

            @Override
            public void onFailure(Call<Apps> call, Throwable t) {
            }
        });
    }

    /**
     * The quiz dialog's pages are added through this activity's fragment manager, which looks
     * their container up here; it is in the dialog's window.
     */
    @Override
    public <T extends View> T findViewById(int id) {
        // While the dialog is showing, its views take priority and the activity's layout is the
        // fallback. In onCreate quizDialog is still null, so those lookups reach only the
        // activity's own layout.
        if (quizDialog != null && quizDialog.isShowing()) {
            T view = quizDialog.findViewById(id);
            if (view != null) return view;
        }
        return super.findViewById(id);
    }

    /**
     * Makes a quiz of the live broadcast (createQuiz) and sends it to the room; its result is
     * asked for when the viewers' countdown is over.
     */
    public void submitQuiz(final Quiz quiz) {
        HashMap<String, String> body = new HashMap<>();
        body.put("userId", myId);
        viscoopAPI.getBroadcastUuidWithUserId(body).enqueue(new Callback<BroadcastMongo>() {
            @Override
            public void onResponse(Call<BroadcastMongo> call, Response<BroadcastMongo> response) {
                // A null body, from an error status or no live broadcast, shows a toast and stops;
                // the quiz is not sent and the dialog stays open.
                if (response.body() == null) {
                    Toast.makeText(BroadcastActivity.this, R.string.broadcast_quiz_not_live, Toast.LENGTH_SHORT).show();
                    return;
                }
                quiz.setBroadcastUuid(response.body().mongoId);
                quiz.setUserId(myId);
                quiz.setMongoUserId(authMyId);
                quiz.setNick_name(myNick);
                // The number is taken again from quizNumber here, so the quiz carries the last
                // confirmed number plus one.
                quiz.setQuizNumber(quizNumber + 1);
                // Tells viewers they have QUIZ_COUNT (15) seconds to answer.
                quiz.setCount(QUIZ_COUNT);
                createQuiz(quiz);
            }

            @Override
            public void onFailure(Call<BroadcastMongo> call, Throwable t) {
            }
        });
    }

    private void createQuiz(Quiz quiz) {
        viscoopNewApi.createQuiz(quiz).enqueue(new Callback<Quiz>() {
            @Override
            public void onResponse(Call<Quiz> call, Response<Quiz> response) {
                final Quiz created = response.body();
                // Only a 201 with a body counts as created. Anything else returns with the dialog
                // still open and quizNumber unchanged.
                if (response.code() != 201 || created == null) return;
                // Adopts the server's number so the next quiz follows it.
                quizNumber = created.getQuizNumber();
                pagerAdapter.sendQuizData(created);
                // Cleared before dismissing because the same dialog instance is shown again for
                // the next quiz.
                quizDialog.clear();
                quizDialog.dismiss();
                // The viewers answer when their countdown ends; the answers are in a moment later.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        settleQuiz(created);
                    }
                }, (QUIZ_COUNT + 3) * 1000L);
            }

            @Override
            public void onFailure(Call<Quiz> call, Throwable t) {
            }
        });
    }

    /** The viewers who answered right get the quiz's reward. */
    private void settleQuiz(final Quiz quiz) {
        HashMap<String, String> body = new HashMap<>();
        // The server's _id of the created quiz identifies which answers to return.
        body.put("quizCode", quiz.get_id());
        viscoopNewApi.getQuizResult(body).enqueue(new Callback<List<SubmitAnswerMultiple>>() {
            @Override
            public void onResponse(Call<List<SubmitAnswerMultiple>> call, Response<List<SubmitAnswerMultiple>> response) {
                // A null body ends here and no reward is given.
                if (response.body() == null) return;
                List<SubmitAnswerMultiple> winners = new ArrayList<>();
                for (SubmitAnswerMultiple answer : response.body()) {
                    // Boolean.TRUE.equals counts a null correct flag as wrong.
                    if (Boolean.TRUE.equals(answer.getCorrect())) winners.add(answer);
                }
                // Called even when no answer was correct, in which case winners is empty.
                pagerAdapter.giveReward(quiz.getReward(), winners);
            }

            @Override
            public void onFailure(Call<List<SubmitAnswerMultiple>> call, Throwable t) {
            }
        });
    }
}
