/*
 * Shows a fixed list of app information entries: notices, help, FAQ, a spacer, terms, privacy and
 * the bundled license. Each entry carries an id, a display name and a target address. setupWidget
 * creates the adapter before the AsyncTask starts, because onPostExecute passes it the list. The
 * list is built on a background thread and delivered on the main thread.
 */
package com.melribex.viscoop.activity.settings;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melribex.viscoop.R;
import com.melribex.viscoop.adapter.settings.ProgramInformationAdapter;
import com.melribex.viscoop.model.Settings;

import java.util.ArrayList;
import java.util.List;

public class ProgramInformationActivity extends AppCompatActivity {

    /**
     * Created in setupWidget and filled only in onPostExecute.
     */
    private ProgramInformationAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_program_information);

        setupWidget();

        // Runs on the shared thread pool instead of the default serial executor, so it does not
        // wait behind other queued AsyncTasks.
        new LoadProgramInformationList().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void setupWidget() {
        findViewById(R.id.backButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new ProgramInformationAdapter(this);
        recyclerView.setAdapter(adapter);
    }

    /**
     * A non-static inner class, so it can call the activity's getString and reach adapter.
     */
    private class LoadProgramInformationList extends AsyncTask<Void,Void,Void>{
        /**
         * Filled in doInBackground and read in onPostExecute; AsyncTask makes the background
         * writes visible to the main thread.
         */
        private List<Settings> settingsList;
        public LoadProgramInformationList(){
            settingsList = new ArrayList<>();
        }

        @Override
        protected Void doInBackground(Void... params) {
            Settings mySetting1 = new Settings();
            mySetting1.setId("notice");
            mySetting1.setName(getString(R.string.app_info_fragment_item1));
            mySetting1.setUrlAddress("https://m.app.example/sub/notice.php");

            Settings mySetting2 = new Settings();
            mySetting2.setId("help");
            mySetting2.setName(getString(R.string.app_info_fragment_item2));
            mySetting2.setUrlAddress("https://m.app.example/sub/help.php");

            Settings mySetting3 = new Settings();
            mySetting3.setId("questions");
            mySetting3.setName(getString(R.string.app_info_fragment_item3));
            mySetting3.setUrlAddress("https://m.app.example/sub/faq.php");

            // Blank spacer row between the groups
            Settings mySetting4 = new Settings();
            mySetting4.setId("none");
            mySetting4.setName(" ");
            mySetting4.setUrlAddress("");

            Settings mySetting5 = new Settings();
            mySetting5.setId("terms");
            mySetting5.setName(getString(R.string.app_info_fragment_item4));
            mySetting5.setUrlAddress("http://cs.app.example/center/sub/mterms.html");

            Settings mySetting6 = new Settings();
            mySetting6.setId("privacy");
            mySetting6.setName(getString(R.string.app_info_fragment_item5));
            mySetting6.setUrlAddress("http://cs.app.example/center/sub/privacy.html");

            Settings mySetting7 = new Settings();
            mySetting7.setId("license");
            mySetting7.setName(getString(R.string.app_info_fragment_item6));
            mySetting7.setUrlAddress("file:///android_asset/viscoop_android_license.txt");

            settingsList.add(mySetting1);
            settingsList.add(mySetting2);
            settingsList.add(mySetting3);
            settingsList.add(mySetting4);
            settingsList.add(mySetting5);
            settingsList.add(mySetting6);
            settingsList.add(mySetting7);

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // The list always holds seven entries here, so the adapter is always given data; the
            // size check only matters if the build step ever adds nothing.
            if(settingsList.size() > 0){
                adapter.addData(settingsList);
            }
        }
    }
}
