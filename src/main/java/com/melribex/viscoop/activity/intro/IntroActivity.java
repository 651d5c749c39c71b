/*
 * Hosts a paged introduction that gathers the user's sex, birth date and favorite choices through
 * public setters, then shows a progress overlay. In this class pages change through goToNextPage,
 * which stops at index 2, and onBackPressed, which steps back until the first page. The setters
 * only store values. setFavoriteList is the one that acts: it logs the sex and date already stored
 * and starts SetUserInformationTask, so the other setters must be called first for those logs to
 * hold real values.
 */
package com.melribex.viscoop.activity.intro;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.melribex.viscoop.R;
import com.melribex.viscoop.adapter.intro.IntroFragmentPagerAdapter;
import com.melribex.viscoop.model.Favorite;
import com.melribex.viscoop.util.NonSwipeableViewPager;

import java.util.ArrayList;
import java.util.List;

public class IntroActivity extends AppCompatActivity {
    private NonSwipeableViewPager viewPager;

    private LinearLayout progressLayout;
    private View translucenceBlackView;

    private boolean isWomen;
    private int dayOfMonth;
    private int month;
    private int year;
    /**
     * Starts empty so the field is non-null before setFavoriteList replaces it.
     */
    private List<Favorite> favoriteList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_intro);

        setupWidgets();
    }

    private void setupWidgets() {
        viewPager = findViewById(R.id.viewPager);
        IntroFragmentPagerAdapter introFragmentPagerAdapter = new IntroFragmentPagerAdapter(
                getSupportFragmentManager(), this);

        viewPager.setAdapter(introFragmentPagerAdapter);
        // Keeps up to three pages on each side of the current one alive, so page fragments are not
        // destroyed and rebuilt while moving between them.
        viewPager.setOffscreenPageLimit(3);

        progressLayout = findViewById(R.id.progressLayout);
        translucenceBlackView = findViewById(R.id.translucenceBlackView);
    }

    @Override
    public void onBackPressed() {
        int currentPageIndex = viewPager.getCurrentItem();
        // From any later page, back moves one page left instead of leaving; only on the first page
        // does the default back handling run.
        if (currentPageIndex != 0) {
            viewPager.setCurrentItem(currentPageIndex - 1);
        } else {
            super.onBackPressed();
        }
    }

    public void goToNextPage() {
        int currentPageIndex = viewPager.getCurrentItem();
        // Index 2 is treated as the last page, so calls there do nothing; from index 1 this moves
        // to 2.
        if (currentPageIndex != 2) {
            viewPager.setCurrentItem(currentPageIndex + 1);
        }
    }

    public void setDayOfMonth(int dayOfMonth) {
        this.dayOfMonth = dayOfMonth;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public void setWomen(boolean women) {
        isWomen = women;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public void setFavoriteList(List<Favorite> favoriteList) {
        this.favoriteList = favoriteList;

        Log.e("SLDKFJ", "SEX isWoman : " + isWomen);
        Log.e("SLDKFJ", "Date : " + year + " " + month + " " + dayOfMonth);
        // Only favorites whose selected flag is set are logged, each with its list index.
        for (int i = 0; i < this.favoriteList.size(); i++) {
            if (favoriteList.get(i).getSelected()) {
                Log.e("SLDKFJ", "Favorete " + i + " : " + favoriteList.get(i).getDescription());
            }
        }

        // Runs on the thread pool executor rather than the default serial one, so it does not
        // queue behind other AsyncTasks.
        new SetUserInformationTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);


    }

    /**
     * Shows the dim view and progress layout before running, and hides them five seconds after the
     * background step returns.
     */
    private class SetUserInformationTask extends AsyncTask<Void, Void, Void> {
        String result;
        int resCode;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            translucenceBlackView.setVisibility(View.VISIBLE);
            progressLayout.setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            // The Handler is created in onPostExecute on the main thread, so the runnable also
            // runs there after 5000 ms.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    translucenceBlackView.setVisibility(View.GONE);
                    progressLayout.setVisibility(View.GONE);
                }
            }, 5000);


        }
    }
}
