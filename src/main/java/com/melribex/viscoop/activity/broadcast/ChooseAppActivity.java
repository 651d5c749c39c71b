/*
 * Shows a three-column grid of installed apps whose package names appear in the comma-separated
 * "allGameList" preference, followed by a "no selection" entry, and lets the user pick one. The
 * pick is written straight into fields of the shared BroadcastActivity.instance before the
 * activity finishes with RESULT_OK; the back button finishes with RESULT_CANCELED and leaves those
 * fields alone. The filtered package list is cached on that same instance. The first opening scans
 * every installed package in a background task, and later openings rebuild the grid from the cache
 * on the main thread. BroadcastActivity.instance must already be set when this activity is
 * created, because onCreate dereferences it.
 */
package com.melribex.viscoop.activity.broadcast;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melribex.viscoop.R;
import com.melribex.viscoop.activity.BroadcastActivity;
import com.melribex.viscoop.adapter.broadcast.ChooseAppAdapter;
import com.melribex.viscoop.model.InstalledApps;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ChooseAppActivity extends AppCompatActivity {

    private ChooseAppAdapter adapter;

    /**
     * Shared object that receives the chosen app and also holds the cached list of curated package
     * names between openings.
     */
    private BroadcastActivity broadcastActivity;
    /**
     * Package names shown in the grid; on the first opening it briefly holds every installed
     * package before being trimmed to the curated ones.
     */
    private ArrayList<String> installedArray;
    private Drawable icon;
    private SharedPreferences pref;

    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_app);

        /*
         * RecyclerView and layout manager
         */
        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        // Tapping an item reports back through the shared instance rather than through Intent
        // extras.
        adapter = new ChooseAppAdapter(this, new ChooseAppAdapter.ChooseInterface() {
            @Override
            public void chooseGame(InstalledApps app) {
                // The result Intent built next carries no extras, so these three fields are the
                // only record of the choice.
                broadcastActivity.selectedAppIcon = app.getIcon();
                broadcastActivity.selectedAppName = app.getAppName();
                broadcastActivity.selectedAppPackageName = app.getPackageName();

                Intent backMove = new Intent();

                setResult(RESULT_OK, backMove);
                finish();
            }
        });
        recyclerView.setAdapter(adapter);

        /*
         * Back button
         */
        findViewById(R.id.backButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                setResult(RESULT_CANCELED, intent);
                finish();
            }
        });

        /*
         * Installed games
         */
        pref = getSharedPreferences("viscoop", MODE_PRIVATE);
        progressBar = findViewById(R.id.progressBar);
        broadcastActivity = BroadcastActivity.instance;
        // A null cache means no scan has been done yet, so the slow path runs; otherwise the
        // cached names are reused without querying the installed-package list.
        if (broadcastActivity.installedGameArray == null) {
            new CheckCuratedAppList().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            List<InstalledApps> data = new ArrayList<>();
            PackageManager pm = getPackageManager();
            installedArray = broadcastActivity.installedGameArray;
            // A cached package that is no longer installed is left out.
            String appName = "";
            for (int i = 0; i < installedArray.size(); i++) {
                try {
                    icon = pm.getApplicationIcon(installedArray.get(i));
                    appName = (String) pm.getApplicationLabel(pm.getApplicationInfo(installedArray.get(i), PackageManager.GET_META_DATA));
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                    continue;
                }
                InstalledApps app = new InstalledApps();
                app.setAppName(appName);
                app.setIcon(icon);
                app.setPackageName(installedArray.get(i));
                data.add(app);
            }
            // The "no selection" entry has an empty package name and is added last, so it always
            // sits at the end of the grid; choosing it sets selectedAppPackageName to "".
            InstalledApps noSelectApp = new InstalledApps();
            noSelectApp.setPackageName("");
            noSelectApp.setAppName(getString(R.string.choose_app_act_01));
            noSelectApp.setIcon(ContextCompat.getDrawable(this, R.drawable.home_key_second));
            data.add(noSelectApp);
            adapter.addData(data);
        }
    }

    /**
     * Gathers installed package names off the main thread, then filters, caches and displays them
     * on the main thread.
     */
    private class CheckCuratedAppList extends AsyncTask<Void, Void, Void> {

        private List<InstalledApps> appsList = new ArrayList<>();
        private PackageManager pm;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
            pm = getPackageManager();
            // Reset here, on the main thread, so the background step fills a fresh list instead of
            // appending to a cached one.
            installedArray = new ArrayList<>();
        }

        @Override
        protected Void doInBackground(Void... voids) {

            // Only names are collected in the background; labels and icons are loaded later in
            // onPostExecute.
            List<ApplicationInfo> packages = pm.getInstalledApplications(PackageManager.GET_META_DATA);

            for (ApplicationInfo packageInfo : packages) {
                String packageName = packageInfo.packageName;
                installedArray.add(packageName);
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            String allGameString = pref.getString("allGameList", "");
            // For example "a.b,c.d" becomes ["a.b", "c.d"]; an empty or missing preference becomes
            // [""], so nothing survives the filter and only the "no selection" entry appears.
            ArrayList<String> allGameArray = new ArrayList<>(Arrays.asList(allGameString.split(",")));

            // Keeps only installed packages that are also in the curated list, preserving the
            // order returned by the package manager.
            installedArray.retainAll(allGameArray);
            // Caching here lets the next opening skip the package scan entirely.
            broadcastActivity.installedGameArray = installedArray;

            String appName = "";
            for (int i = 0; i < installedArray.size(); i++) {
                try {
                    icon = pm.getApplicationIcon(installedArray.get(i));
                    appName = (String) pm.getApplicationLabel(pm.getApplicationInfo(installedArray.get(i), PackageManager.GET_META_DATA));
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                    continue;
                }
                InstalledApps app = new InstalledApps();
                app.setAppName(appName);
                app.setIcon(icon);
                app.setPackageName(installedArray.get(i));
                appsList.add(app);
            }
            InstalledApps noSelectApp = new InstalledApps();
            noSelectApp.setPackageName("");
            noSelectApp.setAppName(getString(R.string.choose_app_act_01));
            noSelectApp.setIcon(ContextCompat.getDrawable(ChooseAppActivity.this, R.drawable.home_key_second));
            appsList.add(noSelectApp);
            adapter.addData(appsList);
            // The spinner is hidden only once the adapter has its data.
            progressBar.setVisibility(View.GONE);
        }
    }

}
