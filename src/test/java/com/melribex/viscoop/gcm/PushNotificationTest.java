/*
 * Delivers pushes as the push service would and checks what the app makes of each type. push()
 * sends the RECEIVE broadcast, runs the GCMNotificationIntentService the receiver started, and
 * returns the first posted notification; tap() fires its content intent and checks which activity
 * it starts. The static block installs a URL content handler before any test runs, and the test
 * method sets driver and notifications first so the helpers can use them. The last loop turns each
 * push setting off in turn and expects its type to post nothing.
 */
package com.melribex.viscoop.gcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import java.io.IOException;
import java.net.ContentHandler;
import java.net.URLConnection;

import com.melribex.viscoop.AppDriver;
import com.melribex.viscoop.activity.MainActivity;
import com.melribex.viscoop.activity.live.SocialPlayerActivity;
import com.melribex.viscoop.activity.player.LastVideoPlayerActivity;
import com.melribex.viscoop.activity.privateMessage.PrivateMessageChatRoom;
import com.melribex.viscoop.activity.webView.GameBoardActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** A push as GCM delivers it, through the receiver and the push service, to its notification and target. */
@RunWith(RobolectricTestRunner.class)
public class PushNotificationTest {

    static {
        // On Android, URL.getContent() of an image is its InputStream (the push service decodes
        // it); the desktop JVM would hand back an AWT image source instead.
        try {
            // The content handler factory can be set only once per JVM; a second call throws an
            // Error, which the catch below absorbs.
            URLConnection.setContentHandlerFactory(mimeType -> new ContentHandler() {
                @Override
                public Object getContent(URLConnection connection) throws IOException {
                    return connection.getInputStream();
                }
            });
        } catch (Error alreadySet) {
            // set by an earlier test class in this JVM
        }
    }

    /**
     * Both fields are set at the start of the test method; the helpers read them and would hit
     * null if called earlier.
     */
    private AppDriver driver;
    private NotificationManager notifications;

    /** Delivers a push with the given fields; returns the notification it posted, or null. */
    private Notification push(String... fields) {
        // All notifications are cancelled first, so the one returned is the one this push posted,
        // or null when it posted none.
        notifications.cancelAll();
        Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(driver.app.getPackageName());
        // Fields come in key and value pairs, e.g. push("type", "follow", "id", "3") puts
        // type=follow and id=3.
        for (int i = 0; i < fields.length; i += 2) intent.putExtra(fields[i], fields[i + 1]);
        driver.app.sendBroadcast(intent);
        ShadowLooper.idleMainLooper();
        Intent service = shadowOf(driver.app).getNextStartedService();
        assertEquals(GCMNotificationIntentService.class.getName(), service.getComponent().getClassName());
        // handleIntent runs the service's work before returning, so no wait is needed before the
        // notifications are read.
        Robolectric.buildIntentService(GCMNotificationIntentService.class, service).create().handleIntent();
        return shadowOf(notifications).getAllNotifications().isEmpty() ? null : shadowOf(notifications).getAllNotifications().get(0);
    }

    /** Taps the notification; returns the intent it starts, which must name the given activity. */
    private Intent tap(Notification notification, Class<?> target) throws Exception {
        // send() fires the PendingIntent as a tap would; the started intent must name the target
        // activity.
        notification.contentIntent.send();
        Intent started = driver.nextStarted();
        assertEquals(target.getName(), started.getComponent().getClassName());
        return started;
    }

    private void withSetting(String key, boolean on) {
        // commit writes at once rather than later, so the very next push already reads the new
        // value.
        driver.app.getSharedPreferences("viscoop", Context.MODE_PRIVATE).edit().putBoolean(key, on).commit();
    }

    @Test
    public void eachPushTypePostsItsNotificationAndOpensItsTarget() throws Exception {
        try (AppDriver started = AppDriver.start()) {
            driver = started;
            notifications = (NotificationManager) driver.app.getSystemService(Context.NOTIFICATION_SERVICE);
            driver.signIn("sunny");
            driver.launchUntil(MainActivity.class);

            // A private message whose sender id 2 is the signed-in sunny posts nothing; the same
            // message from user 3 posts one titled with the sender's nick and showing its text.
            assertNull(push("type", "private", "id", "2", "nick", "sunny", "msg", "me", "uuid", "room-1", "pic", "0"));
            Notification message = push("type", "private", "id", "3", "nick", "gamer", "msg", "안녕", "uuid", "room-1", "pic", "0");
            assertEquals("gamer", message.extras.getString(Notification.EXTRA_TITLE));
            assertEquals("안녕", message.extras.getString(Notification.EXTRA_TEXT));
            Intent room = tap(message, PrivateMessageChatRoom.class);
            assertEquals("room-1", room.getStringExtra("uuid"));
            // The chat room gets the room uuid and the user's own id, 2, as an int.
            assertEquals(2, room.getIntExtra("myID", 0));

            Notification live = push("type", "broadcast", "t", "gamer 방송 시작", "m", "랭크 게임", "id", "3", "nick", "gamer", "cat", "game", "pic", "0");
            // A broadcast push posts a big picture, fetched through the content handler installed
            // above.
            assertNotNull(live.extras.get(Notification.EXTRA_PICTURE));
            Intent player = tap(live, SocialPlayerActivity.class);
            assertEquals("3", player.getStringExtra("channelId"));
            assertEquals("gamer", player.getStringExtra("nickname"));
            tap(push("type", "broad_recommend", "t", "추천", "m", "m", "id", "2", "nick", "sunny", "cat", "social", "pic", "0"),
                    SocialPlayerActivity.class);

            // An app notice opens GameBoardActivity with app_id as whichGame and board_id as uuid,
            // and that intent must also open the screen.
            Intent board = tap(push("type", "app_notice", "t", "공지", "m", "점검", "board_id", "board-1", "app_id", "app-1"), GameBoardActivity.class);
            assertEquals("app-1", board.getStringExtra("whichGame"));
            assertEquals("board-1", board.getStringExtra("uuid"));
            AppDriver.open(GameBoardActivity.class, board);

            // A recording reply opens the player with the recording id as videoUuid, the author as
            // userId, and isMine false.
            Intent recording = tap(push("type", "rec_reply", "t", "댓글", "m", "좋아요", "id", "r-2-0001", "authorId", "3",
                    "pic", "https://fd.media-cdn.example/propic/3/0"), LastVideoPlayerActivity.class);
            assertEquals("r-2-0001", recording.getStringExtra("videoUuid"));
            assertEquals("3", recording.getStringExtra("userId"));
            assertFalse(recording.getBooleanExtra("isMine", true));

            // These types, and a push with no type at all, post a notification with the given
            // title whose tap opens MainActivity.
            for (String type : new String[]{"follow", "admin", "self", "broad_reserve", "event", null}) {
                Notification plain = type == null ? push("t", "제목", "m", "본문", "p", "0")
                        : push("type", type, "t", "제목", "m", "본문", "id", "3", "nick", "gamer", "pic", "0");
                assertEquals("제목", plain.extras.getString(Notification.EXTRA_TITLE));
                tap(plain, MainActivity.class);
            }

            // Each pair is a preference key and the push type it gates; with the key false the
            // push must post nothing, and the key is set true again before the next pair so only
            // one gate is off at a time.
            String[][] gated = {
                    {"msgPush", "private"}, {"followPush", "follow"}, {"followStreamPush", "broadcast"},
                    {"followReservationPush", "broad_reserve"}, {"recommendPush", "broad_recommend"}};
            for (String[] gate : gated) {
                withSetting(gate[0], false);
                assertNull(gate[1], push("type", gate[1], "t", "t", "m", "m", "id", "3", "nick", "gamer", "msg", "m", "cat", "social", "pic", "0"));
                withSetting(gate[0], true);
            }
        }
    }
}
