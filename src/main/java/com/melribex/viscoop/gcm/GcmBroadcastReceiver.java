/*
 * Forwards each incoming cloud message to GCMNotificationIntentService while holding a wake lock,
 * which the service releases through completeWakefulIntent when it finishes.
 */
package com.melribex.viscoop.gcm;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import androidx.legacy.content.WakefulBroadcastReceiver;

//GCM에서 메시지를 받으면 이 리시버가 호출됨.
public class GcmBroadcastReceiver extends WakefulBroadcastReceiver
{
  @Override public void onReceive(Context context, Intent intent) {
    ComponentName comp = new ComponentName(context.getPackageName(), GCMNotificationIntentService.class.getName());
    startWakefulService(context, (intent.setComponent(comp)));
    setResultCode(Activity.RESULT_OK);
  }
}
