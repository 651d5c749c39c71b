/*
 * Shows a fixed list of six settings entries in a RecyclerView. onCreate sets up a vertical
 * LinearLayoutManager and a SettingAdapter, then starts LoadSettingList. That task builds the
 * entries off the main thread from string resources and hands them to the adapter in
 * onPostExecute. The adapter field is the state the activity and the task share, so it must be
 * assigned before the task starts.
 */
package com.melribex.viscoop.activity.settings;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melribex.viscoop.R;
import com.melribex.viscoop.adapter.settings.SettingAdapter;
import com.melribex.viscoop.model.Settings;

import java.util.ArrayList;
import java.util.List;

public class SettingActivity extends AppCompatActivity {

    private SettingAdapter adapter;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);

        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        adapter = new SettingAdapter(this);
        recyclerView.setAdapter(adapter);

        findViewById(R.id.backButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                finish();
            }
        });

        // executeOnExecutor with THREAD_POOL_EXECUTOR runs the task in parallel, instead of
        // queuing it behind other AsyncTasks on the default serial executor.
        new LoadSettingList().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Non-static inner class, so it can call the activity's getString and reach the adapter field;
     * it holds a reference to the activity while it runs.
     */
    private class LoadSettingList extends AsyncTask<Void, Void, Void> {

        /**
         * Written on the worker thread in doInBackground and read on the main thread in
         * onPostExecute, which runs only after doInBackground has returned.
         */
        private List<Settings> settingsList;

        private LoadSettingList() {

            settingsList = new ArrayList<>();
        }

        @Override
        protected Void doInBackground(final Void... voids) {

            // Each entry gets a string id, a display name from resources and two flags; of the
            // six, only the "dataSetting" entry has its data-setting flag set, and none has fast
            // mode set.
            Settings item1 = new Settings();
            item1.setId("account");
            item1.setName(getString(R.string.fragment_app_config_text1));
            item1.setDataSetting(false);
            item1.setFastMode(false);

            Settings item2 = new Settings();
            item2.setId("dataSetting");
            item2.setName(getString(R.string.app_config_fragment_item1));
            item2.setDataSetting(true);
            item2.setFastMode(false);

            Settings item3 = new Settings();
            item3.setId("push");
            item3.setName(getString(R.string.fragment_app_config_text3));
            item3.setDataSetting(false);
            item3.setFastMode(false);

            Settings item4 = new Settings();
            item4.setId("hub");
            item4.setName(getString(R.string.some_string_59));
            item4.setDataSetting(false);
            item4.setFastMode(false);

            Settings item5 = new Settings();
            item5.setId("manager");
            item5.setName(getString(R.string.see_more_text12));
            item5.setDataSetting(false);
            item5.setFastMode(false);

            Settings item6 = new Settings();
            item6.setId("program");
            item6.setName(getString(R.string.see_more_text23));
            item6.setDataSetting(false);
            item6.setFastMode(false);

            // The adapter receives the rows in this add order: account, dataSetting, push, hub,
            // manager, program.
            settingsList.add(item1);
            settingsList.add(item2);
            settingsList.add(item3);
            settingsList.add(item4);
            settingsList.add(item5);
            settingsList.add(item6);

            return null;
        }

        @Override
        protected void onPostExecute(final Void aVoid) {
            super.onPostExecute(aVoid);

            // Runs on the main thread, so the adapter can safely change the RecyclerView's data
            // here.
            if (settingsList.size() > 0) {
                adapter.addData(settingsList);
            }
        }
    }
}
