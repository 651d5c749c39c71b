/*
 * Lists five push-notification toggles. Each one is seeded from a boolean in the "viscoop"
 * preferences that defaults to true, so a key that was never written shows as on. onCreate opens
 * the preferences before loadPushSettingList reads them. setWidgets creates the adapter before the
 * list is added. Everything is built synchronously on the main thread.
 */
package com.melribex.viscoop.activity.settings;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melribex.viscoop.R;
import com.melribex.viscoop.adapter.settings.PushSettingAdapter;
import com.melribex.viscoop.model.PushSetting;

import java.util.ArrayList;
import java.util.List;

public class PushSettingActivity extends AppCompatActivity {

    private PushSettingAdapter adapter;

    /**
     * Opened in onCreate before loadPushSettingList, which reads from it.
     */
    private SharedPreferences pref;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_push_setting);

        pref = getSharedPreferences("viscoop",MODE_PRIVATE);
        setWidgets();
        loadPushSettingList();
    }

    private void setWidgets() {
        findViewById(R.id.backButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new PushSettingAdapter(this);
        recyclerView.setAdapter(adapter);
    }

    /**
     * The order entries are added is the order they are shown. The keys, in order, are msgPush,
     * followPush, followStreamPush, followReservationPush and recommendPush.
     */
    private void loadPushSettingList(){
        List<PushSetting> list = new ArrayList<>();

        PushSetting myPush1 = new PushSetting();
        myPush1.setName(getString(R.string.fragment_app_config_text4));
        // The default of true means a fresh install shows every toggle switched on.
        myPush1.setPushOn(pref.getBoolean("msgPush",true));

        PushSetting myPush2 = new PushSetting();
        myPush2.setName(getString(R.string.fragment_app_config_text5));
        myPush2.setPushOn(pref.getBoolean("followPush",true));

        PushSetting myPush3 = new PushSetting();
        myPush3.setName(getString(R.string.fragment_app_config_text6));
        myPush3.setPushOn(pref.getBoolean("followStreamPush",true));

        PushSetting myPush4 = new PushSetting();
        myPush4.setName(getString(R.string.fragment_app_config_text8));
        myPush4.setPushOn(pref.getBoolean("followReservationPush",true));

        PushSetting myPush5 = new PushSetting();
        myPush5.setName(getString(R.string.fragment_app_config_text15));
        myPush5.setPushOn(pref.getBoolean("recommendPush",true));

        list.add(myPush1);
        list.add(myPush2);
        list.add(myPush3);
        list.add(myPush4);
        list.add(myPush5);

        // Hands all five entries to the adapter in one call after they have been built.
        adapter.addData(list);
    }
}
