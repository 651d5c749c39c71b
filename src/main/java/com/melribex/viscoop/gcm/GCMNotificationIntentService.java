/*
 * Turns each incoming Google Cloud Messaging data message into at most one system notification.
 * onHandleIntent picks a branch from the type extra and checks that category's opt-out flag in the
 * app preferences. It takes title and text either from plain extras or from language-keyed JSON in
 * ex_t and ex_m, then hands them to sendNotification. sendNotification chooses the tap target from
 * type and isBroadcast, downloads profile or snapshot images, and posts the result under a slot id
 * that cycles from 1 to 3. For private messages, the chat room target reads the uuid and idOfMe
 * fields, which onHandleIntent sets just before that call.
 */
package com.melribex.viscoop.gcm;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;

import com.melribex.viscoop.R;
import com.melribex.viscoop.activity.MainActivity;
import com.melribex.viscoop.activity.live.SocialPlayerActivity;
import com.melribex.viscoop.activity.player.LastVideoPlayerActivity;
import com.melribex.viscoop.activity.privateMessage.PrivateMessageChatRoom;
import com.melribex.viscoop.activity.webView.GameBoardActivity;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class GCMNotificationIntentService extends IntentService {
  /**
   * Static, so the counter is shared by every service instance in the same process;
   * sendNotification advances it before each post, so only ids 1 to 3 are ever used.
   */
  public static int NOTIFICATION_ID = 1;
  /**
   * Written by the private branch of onHandleIntent just before sendNotification copies it into
   * the chat room intent; other types leave the previous value in place.
   */
  String uuid = "";
  /**
   * Parsed from the stored myId string in the private branch and passed to the chat room under the
   * myID key.
   */
  int idOfMe = 0;
  /**
   * Decides whether plain extras or the language-keyed JSON extras supply the text; onHandleIntent
   * assigns it for every message before any branch reads it.
   */
  String lang;

  public GCMNotificationIntentService() {
    super("GcmIntentService");
  }

  @Override
  protected void onHandleIntent(Intent intent) {
    Bundle extras = intent.getExtras();//GCM에서 넘어온 메시지를 담고있음
    GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
    // getMessageType separates real data messages from send-error or deleted-message notices; only
    // MESSAGE_TYPE_GCM is turned into a notification below.
    String messageType = gcm.getMessageType(intent);
    lang = "ko";
    SharedPreferences     prefs = getSharedPreferences("viscoop", MODE_PRIVATE);
    // Empty when no user id has been saved; it is compared with the sender id so that the user's
    // own private messages raise nothing.
    String myId = prefs.getString("myId", "");

    if (extras.isEmpty() == false && GoogleCloudMessaging.MESSAGE_TYPE_GCM.equals(messageType)) {//이 경우는 메시지가 제대로 넘어온 것
      System.out.println("asdfji ex_m " + extras.getString("ex_m") + " ex_t " + extras.getString("ex_t"));
      System.out.println("asdfji type " + extras.getString("type") + " ex_t " + extras.getString("ex_t"));
      System.out.println("asdfji " + extras);

      // A message without a type uses the short keys t, m and p, with p as the picture; no
      // preference gates it, and its empty type gives it the default tap target and the big-text
      // layout.
      if (extras.getString("type") == null) {
        sendNotification(extras.getString("t"), extras.getString("m"), extras.getString("p"), "", false, "", "", "", "", "");
      } else if (extras.getString("type").equals("private")) {
        // Skips a private message whose sender id equals the stored own id.
        if (!myId.equals(extras.getString("id"))) {
          uuid = extras.getString("uuid");
          idOfMe = Integer.parseInt(myId);
          // Each category has its own opt-out flag, and a missing flag counts as allowed.
          boolean msgPushAllowed = prefs.getBoolean("msgPush", true);
          if (msgPushAllowed) {
            if (lang.equals("ko") || lang.equals("ja")) {
              // For private messages the sender nickname is the title and msg is the body.
              sendNotification(extras.getString("nick"), extras.getString("msg"), extras.getString("pic"), "private", false, extras.getString("id"), extras.getString("nick"), "", "", "");
            } else {
              // ex_m holds a JSON object keyed by language code; without it nothing is posted. If
              // parsing or the language lookup fails, m stays empty and the notification still
              // goes out with an empty body.
              if (extras.containsKey("ex_m") == false) return;

              String m = "";
              try {
                JSONObject mObj = new JSONObject(extras.getString("ex_m"));
                m = mObj.getString(lang);
              } catch (JSONException e) {
                e.printStackTrace();
              }
              sendNotification(extras.getString("nick"), m, extras.getString("pic"), "private", false, extras.getString("id"), extras.getString("nick"), "", "", "");
            }
          }
        }
      } else if (extras.getString("type").equals("follow")) {
        boolean followPushAllowed = prefs.getBoolean("followPush", true);

        if (followPushAllowed) {
          if (lang.equals("ko") || lang.equals("ja")) {
            sendNotification(extras.getString("t"), extras.getString("m"), extras.getString("pic"), "follow", false, extras.getString("id"), extras.getString("nick"), "", "", "");
          } else {
            // The localized path requires ex_t; title and body both come from language-keyed JSON,
            // and a parse failure leaves them as empty strings.
            if (extras.containsKey("ex_t") == false) return;

            String m = "", t = "";
            try {
              JSONObject mObj = new JSONObject(extras.getString("ex_m"));
              JSONObject tObj = new JSONObject(extras.getString("ex_t"));
              m = mObj.getString(lang);
              t = tObj.getString(lang);
            } catch (JSONException e) {
              e.printStackTrace();
            }
            sendNotification(t, m, extras.getString("pic"), "follow", false, extras.getString("id"), extras.getString("nick"), "", "", "");
          }
        }
      } else if (extras.getString("type").equals("broadcast")) {
        boolean followStreamPushAllowed = prefs.getBoolean("followStreamPush", true);

        if (followStreamPushAllowed) {

          if (lang.equals("ko") || lang.equals("ja")) {
            // isBroadcast true makes sendNotification open the player with id as the channel and
            // nick as the nickname; here the cat extra fills the embedId slot, while the localized
            // path below uses the embedId extra.
            sendNotification(extras.getString("t"), extras.getString("m"), extras.getString("pic"), "broadcast", true, extras.getString("id"), extras.getString("nick"), extras.getString("cat"), "", "");
          } else {
            if (extras.containsKey("ex_t") == false) return;

            String m = "", t = "";
            try {
              JSONObject mObj = new JSONObject(extras.getString("ex_m"));
              JSONObject tObj = new JSONObject(extras.getString("ex_t"));
              m = mObj.getString(lang);
              t = tObj.getString(lang);
            } catch (JSONException e) {
              e.printStackTrace();
            }
            sendNotification(t, m, extras.getString("pic"), "broadcast", true, extras.getString("id"), extras.getString("nick"), extras.getString("embedId"), "", "");
          }
        }
      } else if (extras.getString("type").equals("admin")) {
        // Admin messages skip both the opt-out check and the language choice.
        sendNotification(extras.getString("t"), extras.getString("m"), extras.getString("pic"), "admin", false, "", "", "", "", "");
        //admin사용자가 보내는 메시지는 수신중인 언어지원 안함.
      } else if (extras.getString("type").equals("self")) {
        if (lang.equals("ko") || lang.equals("ja")) {
          sendNotification(extras.getString("t"), extras.getString("m"), extras.getString("pic"), "self", false, "", "", "", "", "");
        } else {
          if (extras.containsKey("ex_t") == false) return;

          String m = "", t = "";
          try {
            JSONObject mObj = new JSONObject(extras.getString("ex_m"));
            JSONObject tObj = new JSONObject(extras.getString("ex_t"));
            m = mObj.getString(lang);
            t = tObj.getString(lang);
          } catch (JSONException e) {
            e.printStackTrace();
          }
          sendNotification(t, m, extras.getString("pic"), "self", false, "", "", "", "", "");
        }
      } else if (extras.getString("type").equals("broad_reserve")) {
        boolean followReservationPushAllowed = prefs.getBoolean("followReservationPush", true);

        if (followReservationPushAllowed) {
          if (lang.equals("ko") || lang.equals("ja")) {
            // Reservation notices are posted with the type sazafu_broad, which matches no branch
            // in sendNotification, so they open MainActivity and use the big-text layout with the
            // app icon.
            sendNotification(extras.getString("t"), extras.getString("m"), extras.getString("pic"), "sazafu_broad", false, extras.getString("id"), extras.getString("nick"), "", "", "");
          } else {
            if (extras.containsKey("ex_t") == false) return;

            String m = "", t = "";
            try {
              JSONObject mObj = new JSONObject(extras.getString("ex_m"));
              JSONObject tObj = new JSONObject(extras.getString("ex_t"));
              m = mObj.getString(lang);
              t = tObj.getString(lang);
            } catch (JSONException e) {
              e.printStackTrace();
            }
            sendNotification(t, m, extras.getString("pic"), "sazafu_broad", false, extras.getString("id"), extras.getString("nick"), "", "", "");
          }
        }
      } else if (extras.getString("type").equals("broad_recommend")) {
        boolean recommendPushAllowed = prefs.getBoolean("recommendPush", true);

        if (recommendPushAllowed) {
          if (lang.equals("ko") || lang.equals("ja")) {
            // Recommendations pass isBroadcast true, so they take the broadcast route: the player
            // opens as the tap target and the stream snapshot is downloaded.
            sendNotification(extras.getString("t"), extras.getString("m"), extras.getString("pic"), "broad_recommend", true, extras.getString("id"), extras.getString("nick"), extras.getString("cat"), "", "");
          } else {
            if (extras.containsKey("ex_t") == false) return;

            String m = "", t = "";
            try {
              JSONObject mObj = new JSONObject(extras.getString("ex_m"));
              JSONObject tObj = new JSONObject(extras.getString("ex_t"));
              m = mObj.getString(lang);
              t = tObj.getString(lang);
            } catch (JSONException e) {
              e.printStackTrace();
            }
            sendNotification(t, m, extras.getString("pic"), "broad_recommend", true, extras.getString("id"), extras.getString("nick"), extras.getString("embedId"), "", "");
          }
        }
      } else if (extras.getString("type").equals("app_notice")) {

        if (lang.equals("ko") || lang.equals("ja")) {
          // board_id and app_id fill the last two parameters, which sendNotification sends to the
          // game board under the uuid and whichGame keys.
          sendNotification(extras.getString("t"), extras.getString("m"), extras.getString("pic"), "app_notice", false, extras.getString("id"), extras.getString("nick"), "", extras.getString("board_id"), extras.getString("app_id"));
          System.out.println("app_notice test : board_id : " + extras.getString("board_id") + " app_id : " + extras.getString("app_id"));
        } else {
          if (extras.containsKey("ex_t") == false) return;

          String m = "", t = "";
          try {
            JSONObject mObj = new JSONObject(extras.getString("ex_m"));
            JSONObject tObj = new JSONObject(extras.getString("ex_t"));
            m = mObj.getString(lang);
            t = tObj.getString(lang);
          } catch (JSONException e) {
            e.printStackTrace();
          }
          sendNotification(t, m, extras.getString("pic"), "app_notice", false, extras.getString("id"), extras.getString("nick"), "", extras.getString("board_id"), extras.getString("app_id"));
        }
      } else if (extras.getString("type").equals("rec_reply")) {
        // Arguments are shifted for replies: authorId fills the id slot (sent as userId) and the
        // message id fills the embedId slot (sent as videoUuid). pic is later used as a complete
        // image address, and no preference or language check applies.
        sendNotification(extras.getString("t"), extras.getString("m"), extras.getString("pic"), extras.getString("type"),false, extras.getString("authorId"), extras.getString("nick"), extras.getString("id"), "", "");
      } else {
        if (lang.equals("ko") || lang.equals("ja")) {
          // Unknown types pass their own type string through, so they get MainActivity as the tap
          // target and the big-text layout.
          sendNotification(extras.getString("t"), extras.getString("m"), extras.getString("pic"), extras.getString("type"), false, "", "", "", "", "");
        } else {
          if (extras.containsKey("ex_t") == false) return;

          String m = "", t = "";
          try {
            JSONObject mObj = new JSONObject(extras.getString("ex_m"));
            JSONObject tObj = new JSONObject(extras.getString("ex_t"));
            m = mObj.getString(lang);
            t = tObj.getString(lang);
          } catch (JSONException e) {
            e.printStackTrace();
          }
          sendNotification(t, m, extras.getString("pic"), extras.getString("type"), false, "", "", "", "", "");
        }
      }
    }
    // Pairs with startWakefulService in GcmBroadcastReceiver; the intent carries the id of the
    // wake lock this call releases.
    GcmBroadcastReceiver.completeWakefulIntent(intent);//리시버가 잡은 wake lock을 해제함
  }

  //실질적인 메시지 보여주는 함수
  private void sendNotification(String t, String m, String pic, String type, boolean isBroadcast, String id, String nick, String embedId, String boardId, String appId) {
    // Runs on the IntentService worker thread, so the blocking image downloads below do not stall
    // the UI. The ten parameters are positional: for most types id and nick mean the sender or
    // channel, and embedId, boardId and appId matter only to the types that read them.
    NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      // From Android 8.0 a notification must name a channel; creating the same channel id again on
      // each call does not add a second one.
      NotificationChannel channel = new NotificationChannel("my_channel_01", "Viscoop", NotificationManager.IMPORTANCE_DEFAULT);
      mNotificationManager.createNotificationChannel(channel);
    }
    // Default tap target for every type not matched below, such as follow, self and admin.
    PendingIntent contentIntent = PendingIntent.getActivity(this, 0, new Intent(this, MainActivity.class), 0);
    if (type.equals("private")) {
      Intent intent = new Intent(this, PrivateMessageChatRoom.class);
      intent.putExtra("uuid", uuid);
      intent.putExtra("myID", idOfMe);
      // FLAG_CANCEL_CURRENT cancels a matching earlier PendingIntent so the newly built extras are
      // the ones delivered.
      contentIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
    } else if (type.equals("app_notice")) {
      Intent intent = new Intent(this, GameBoardActivity.class);
      // appId is sent as whichGame and boardId under the uuid key.
      intent.putExtra("whichGame", appId);
      intent.putExtra("uuid", boardId);
      // FLAG_ACTIVITY_NEW_TASK lets the activity start from this service's non-activity context.
      intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      contentIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
    } else if (type.equals("rec_reply")) {
      Intent intent = new Intent(this, LastVideoPlayerActivity.class);

      // For rec_reply, embedId carries the message id and id carries the author id, as remapped in
      // onHandleIntent.
      intent.putExtra("videoUuid", embedId);
      intent.putExtra("isMine", false);
      intent.putExtra("userId", id);
      intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      contentIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);

    } else if (isBroadcast) {
      Intent intent = null;
      // Social and game broadcasts both open in SocialPlayerActivity.
      if (embedId != null && embedId.equals("social")) {
        intent = new Intent(this, SocialPlayerActivity.class);
      } else {
        intent = new Intent(this, SocialPlayerActivity.class);
      }
      // id is the broadcaster's channel id and nick the display name shown by the player.
      intent.putExtra("channelId", id);
      intent.putExtra("nickname", nick);
      contentIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
    }
    // Accent colour applied to every notification built below.
    int NOTIFICATION_COLOR = getResources().getColor(R.color.key_color);
    // Used as the large icon only in the big-text layout for types other than follow and private.
    Bitmap iconBit =  BitmapFactory.decodeResource(getResources(), R.drawable.main_icon);
    Notification notification;
    // For broadcasts, the large icon is the sender's profile picture and the big picture is the
    // stream snapshot. Both are built from id and pic. An IOException from either leaves the
    // remaining bitmap null. Each stream is closed once decoded.
    if(isBroadcast){
      // The profile address is built from the sender id and the picture name; the snapshot address
      // depends on id alone.
      String profile = "https://fd.media-cdn.example/propic/" + id + "/" + pic + "?thumbnail=true";
      String snapshot = "https://fd.media-cdn.example/r/snapshot/" + id + ".jpg";
      Bitmap profileBm = null;
      Bitmap snapshotBm = null;
      NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle();
      bigPictureStyle.setBigContentTitle(t);
      bigPictureStyle.setSummaryText(m);
      try
      {
        // BitmapFactory.decodeStream returns null for data it cannot decode, and the builder
        // treats a null bitmap as no image.
        try (InputStream in = (InputStream)new URL(profile).getContent()) { profileBm = BitmapFactory.decodeStream(in); }
        try (InputStream in = (InputStream)new URL(snapshot).getContent()) { snapshotBm = BitmapFactory.decodeStream(in); }
      }
      catch (IOException e)
      {
        e.printStackTrace();
      }
      bigPictureStyle.bigPicture(snapshotBm);

      Intent resultIntent = new Intent(this, MainActivity.class);
      TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
      stackBuilder.addParentStack(MainActivity.class);
      stackBuilder.addNextIntent(resultIntent);

      // PRIORITY_MAX only affects devices before Android 8.0; from 8.0 on, the channel's default
      // importance decides.
      NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "my_channel_01")
          .setSmallIcon(getNotificationIcon())
          .setAutoCancel(true)
          .setLargeIcon(profileBm)
          .setContentIntent(contentIntent)
          .setContentTitle(t)
          .setContentText(m)
          .setPriority(Notification.PRIORITY_MAX)
          .setStyle(bigPictureStyle)
          .setColor(NOTIFICATION_COLOR)
          .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);
      notification = builder.build();
    } else {
      Bitmap propic = null;
      String profile = "https://fd.media-cdn.example/propic/" + id + "/" + pic + "?thumbnail=true";
      // rec_reply messages carry a complete image address in pic, so it replaces the address built
      // above.
      if (type.equals("rec_reply")) {
        profile = pic;
      }
      try {
        // A malformed address throws MalformedURLException, which is an IOException, so it is
        // caught here and the notification goes out without a picture.
        try (InputStream in = (InputStream) new URL(profile).getContent()) { propic = BitmapFactory.decodeStream(in); }
      }
      catch (IOException e) {
        e.printStackTrace();
      }
      Intent resultIntent = new Intent(this, MainActivity.class);

      TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
      stackBuilder.addParentStack(MainActivity.class);
      stackBuilder.addNextIntent(resultIntent);
      // Follow and private notifications show the sender's picture as the large icon; a failed
      // download leaves it null and then no large icon is shown.
      if (type.equals("follow") || type.equals("private")) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "my_channel_01")
            .setSmallIcon(getNotificationIcon())
            .setAutoCancel(true)
            .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE)
            .setLargeIcon(propic)
            .setContentIntent(contentIntent)
            .setContentTitle(t)
            .setColor(NOTIFICATION_COLOR)
            .setContentText(m);
        notification = builder.build();
      } else {
        // All other non-broadcast types show the app icon and let the full body expand through
        // BigTextStyle.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "my_channel_01")
            .setLargeIcon(iconBit)
            .setSmallIcon(getNotificationIcon())
            .setContentTitle(t)
            .setStyle(new NotificationCompat.BigTextStyle().bigText(m))
            .setContentText(m)
            .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE)
            .setAutoCancel(true)
            .setContentIntent(contentIntent)
            .setColor(NOTIFICATION_COLOR);
        notification = builder.build();
      }
    }

    // The id is advanced before use, so starting from 1 the posts go to ids 2, 3, 1, 2 and so on;
    // a fourth notification replaces one posted three messages earlier if it is still showing.
    NOTIFICATION_ID++;
    if (NOTIFICATION_ID > 3)
      NOTIFICATION_ID = 1;
    mNotificationManager.notify(NOTIFICATION_ID, notification);
  }

  private int getNotificationIcon() {
    // Android 5.0 and later get ice_cream_icon as the small icon; older versions get noti_icon.
    boolean useWhiteIcon = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP);
    return useWhiteIcon ? R.drawable.ice_cream_icon : R.drawable.noti_icon;
  }
}
