/*
 * Loads the category list from the server, shows it as a three-column grid of choices, and lets
 * the user continue only when at least five are selected. onActivityCreated sets up the grid and
 * starts GetCategories on the thread pool; its result fills the adapter on the UI thread. Each
 * item tap makes the adapter call back into checkSelectedItems, which recounts the selection and
 * turns Next on or off. Next hands the adapter's full list to IntroActivity.
 */
package com.melribex.viscoop.fragment.intro;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melribex.viscoop.R;
import com.melribex.viscoop.activity.intro.IntroActivity;
import com.melribex.viscoop.adapter.intro.FavoriteChooseAdapter;
import com.melribex.viscoop.http.SimpleHttpGet;
import com.melribex.viscoop.model.Favorite;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FavoriteChooseFragment extends Fragment implements View.OnClickListener {

    private Activity activity;
    private View view;

    private TextView nextButton;
    private RecyclerView recyclerView;
    private FavoriteChooseAdapter adapter;
    private ProgressBar progressBar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_favorite_choose, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        this.activity = getActivity();
        this.view = getView();

        setupWidgets();

        // Started after setupWidgets because onPreExecute and onPostExecute use the progress bar
        // and adapter bound there; the thread-pool executor lets the task run alongside other
        // AsyncTasks instead of queuing behind them on the serial executor.
        new GetCategories().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void setupWidgets() {

        progressBar = view.findViewById(R.id.progressBar);

        nextButton = view.findViewById(R.id.nextButton);
        // Starts disabled; only checkSelectedItems enables it.
        nextButton.setEnabled(false);
        nextButton.setOnClickListener(this);

        recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new GridLayoutManager(activity, 3));
        adapter = new FavoriteChooseAdapter(activity, new FavoriteChooseAdapter.ItemClick() {
            @Override
            public void itemClicked() {
                checkSelectedItems();
            }
        });
        recyclerView.setAdapter(adapter);
    }

    /**
     * Recounts every selected item on each tap instead of keeping a running total, so the count
     * stays correct whichever item was toggled. Example: with 4 selected, a fifth tap gives 5 and
     * Next turns white on the selected background and is enabled; deselecting one drops the count
     * to 4 and Next greys out again.
     */
    private void checkSelectedItems() {
        List<Favorite> itemList = adapter.getFavoriteList();

        int selected = 0;
        for(int i=0; i<itemList.size(); i++) {
            if(itemList.get(i).getSelected()) {
                selected++;
            }
        }

        if(selected >= 5) {
            nextButton.setBackground(ContextCompat.getDrawable(activity, R.drawable.corner_round_selected_small));
            nextButton.setTextColor(ContextCompat.getColor(activity, R.color.white));
            nextButton.setEnabled(true);
        } else {
            nextButton.setBackground(ContextCompat.getDrawable(activity, R.drawable.corner_round_gray_small));
            nextButton.setTextColor(ContextCompat.getColor(activity, R.color.textColor));
            nextButton.setEnabled(false);
        }
    }

    @Override
    public void onClick(View v) {

        switch(v.getId()) {
            case R.id.nextButton:
                IntroActivity introActivity = (IntroActivity) activity;
                // The whole list is passed, with unselected items included and marked false.
                introActivity.setFavoriteList(adapter.getFavoriteList());
                break;
        }
    }

    private class GetCategories extends AsyncTask<Void, Void, Void> {

        /**
         * Written on the background thread and read in onPostExecute, which AsyncTask runs on the
         * UI thread after doInBackground returns.
         */
        private String result;
        private int resCode;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            SimpleHttpGet simpleHttpGet = new SimpleHttpGet("https://api.example/api/categories");
            result = simpleHttpGet.requestHttpGet();
            resCode = simpleHttpGet.getResponseCode();

            return null;
        }

        @Override
        protected void onPostExecute(Void v) {
            super.onPostExecute(v);

            System.out.println("GetCategories result : " + result);
            System.out.println("GetCategories resCode : " + resCode);

            // Only a 200 or 201 status with a body is parsed; any other code, a null body or
            // malformed JSON leaves the grid empty. The progress bar is hidden in every case.
            if(resCode == 200 || resCode == 201) {
                if(result != null) {
                    try {
                        JSONArray jsonArray = new JSONArray(result);

                        List<Favorite> favoriteList = new ArrayList<>();
                        // Each element must have id, description, name and photoThumb keys.
                        // getString throws on a missing key, and that drops the whole list, not
                        // just the one item.
                        for(int i=0; i<jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);

                            Favorite favorite = new Favorite();
                            favorite.setId(jsonObject.getString("id"));
                            favorite.setDescription(jsonObject.getString("description"));
                            favorite.setName(jsonObject.getString("name"));
                            favorite.setPhotoThumb(jsonObject.getString("photoThumb"));
                            favorite.setSelected(false);

                            favoriteList.add(favorite);
                        }

                        // An empty array adds nothing, so the grid stays empty and Next can never
                        // reach five selections.
                        if(favoriteList.size() > 0) {
                            adapter.addData(favoriteList);
                        }

                    } catch(JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            progressBar.setVisibility(View.GONE);
        }
    }

}
