package com.melribex.viscoop.activity.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.melribex.viscoop.AppDriver;
import com.melribex.viscoop.R;
import com.melribex.viscoop.activity.MainActivity;
import com.melribex.viscoop.activity.seeMore.SeeMoreMainActivity;
import com.melribex.viscoop.fragment.profile.ProfileMainFragment;
import com.melribex.viscoop.gcm.GCMNotificationIntentService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The settings jobs, each from the app's start against the backend replacement. */
@RunWith(RobolectricTestRunner.class)
public class SettingsFlowTest {

    /** Signed in as the user, from the launcher: profile tab, its "more" row, the grid's "setting" item. */
    private static SettingActivity openSettings(AppDriver d, String nick) throws Exception {
        d.signIn(nick);
        MainActivity main = d.launchUntil(MainActivity.class);
        main.findViewById(R.id.profileTab).performClick();
        RecyclerView profileMenu = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof ProfileMainFragment) profileMenu = f.getView().findViewById(R.id.recyclerView);
        }
        row(profileMenu, 4).performClick();   // "more"
        SeeMoreMainActivity more = d.openNext(SeeMoreMainActivity.class);
        row(rows(more), 4).performClick();    // "setting"
        return d.openNext(SettingActivity.class);
    }

    /** The row at the position, scrolled into view as a user would. */
    static View row(RecyclerView list, int position) throws Exception {
        AppDriver.waitUntil("row " + position, () -> {
            list.scrollToPosition(position);
            return list.findViewHolderForAdapterPosition(position) != null;
        });
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static RecyclerView rows(Activity a) {
        return a.findViewById(R.id.recyclerView);
    }

    private static SharedPreferences prefs(AppDriver d) {
        return d.app.getSharedPreferences("viscoop", Context.MODE_PRIVATE);
    }

    @Test
    public void settingsRowsOpenTheirScreensAndDataModeIsStored() throws Exception {
        try (AppDriver d = AppDriver.start()) {
            SettingActivity settings = openSettings(d, "sunny");
            Class<?>[] targets = {AccountSettingActivity.class, null, PushSettingActivity.class,
                    HubSettingActivity.class, ManagerSettingActivity.class, ProgramInformationActivity.class};
            for (int i = 0; i < targets.length; i++) {
                if (targets[i] == null) continue;
                row(rows(settings), i).performClick();
                Intent next = d.nextStarted();
                assertEquals(targets[i].getName(), next.getComponent().getClassName());
                if (i == 0) assertTrue(next.getBooleanExtra("fromSetting", false));
            }

            View dataRow = row(rows(settings), 1);
            TextView label = dataRow.findViewById(R.id.dataTextView);
            assertEquals(settings.getString(R.string.app_config_shared_preferences_warn1), label.getText().toString());
            dataRow.performClick();
            BottomSheetDialog sheet = (BottomSheetDialog) ShadowDialog.getLatestDialog();
            sheet.findViewById(R.id.thirdButton).performClick();
            assertEquals("dataNO", prefs(d).getString("dataMode", null));
            assertEquals(settings.getString(R.string.app_config_shared_preferences_warn3), label.getText().toString());
            // A rebind of the row keeps the choice.
            rows(settings).getAdapter().notifyItemChanged(1);
            AppDriver.runFor(100);
            assertEquals(settings.getString(R.string.app_config_shared_preferences_warn3),
                    ((TextView) row(rows(settings), 1).findViewById(R.id.dataTextView)).getText().toString());
        }
    }

    /** A push as the push service delivers it: the receiver, then the service it starts. */
    private static int notificationsAfterPush(AppDriver d, String type, String senderId) throws Exception {
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(d.app.getPackageName())
                .addCategory(d.app.getPackageName())
                .putExtra("type", type).putExtra("id", senderId).putExtra("nick", "gamer").putExtra("pic", "3")
                .putExtra("t", "title").putExtra("m", "message").putExtra("msg", "hello").putExtra("uuid", "room-1");
        d.app.sendBroadcast(push);
        AppDriver.runFor(100);
        Intent service = shadowOf(d.app).getNextStartedService();
        assertEquals(GCMNotificationIntentService.class.getName(), service.getComponent().getClassName());
        NotificationManager nm = (NotificationManager) d.app.getSystemService(Context.NOTIFICATION_SERVICE);
        int before = shadowOf(nm).size();
        Robolectric.buildIntentService(GCMNotificationIntentService.class, service).create().startCommand(0, 1);
        AppDriver.runFor(1500);
        return shadowOf(nm).size() - before;
    }

    @Test
    public void pushTogglesAreStoredAndTheirPushesStop() throws Exception {
        try (AppDriver d = AppDriver.start()) {
            SettingActivity settings = openSettings(d, "sunny");
            row(rows(settings), 2).performClick();
            PushSettingActivity push = d.openNext(PushSettingActivity.class);
            String[] keys = {"msgPush", "followPush", "followStreamPush", "followReservationPush", "recommendPush"};
            for (int i = 0; i < keys.length; i++) {
                CompoundButton box = row(rows(push), i).findViewById(R.id.checkBox);
                assertTrue(box.isChecked());
                box.performClick();
                assertFalse(keys[i], prefs(d).getBoolean(keys[i], true));
            }
            // A rebind of a row keeps the user's choice.
            rows(push).getAdapter().notifyItemChanged(1);
            AppDriver.runFor(100);
            assertFalse(prefs(d).getBoolean("followPush", true));
            assertFalse(((CompoundButton) row(rows(push), 1).findViewById(R.id.checkBox)).isChecked());

            assertEquals(0, notificationsAfterPush(d, "follow", "99"));
            assertEquals(0, notificationsAfterPush(d, "private", "99"));
            ((CompoundButton) row(rows(push), 1).findViewById(R.id.checkBox)).performClick();
            assertEquals(1, notificationsAfterPush(d, "follow", "99"));
        }
    }
}
