package com.melribex.viscoop.gcm;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.melribex.viscoop.Constant;
import com.melribex.viscoop.activity.login.SignInActivity;
import com.melribex.viscoop.model.OnlySuccess;
import com.melribex.viscoop.retrofit.AddCookiesInterceptor;
import com.melribex.viscoop.retrofit.ApiUtils;
import com.melribex.viscoop.retrofit.ReceivedCookiesInterceptor;

import java.io.IOException;
import java.net.URLEncoder;

import okhttp3.OkHttpClient;
import retrofit2.Response;

/**
 * Sends the GCM registration id (when there is one) and the device serial to the app server, then
 * leaves the splash screen for the sign-in screen, whatever the server answered. Called from
 * GcmActivity's ShareRegTask, off the main thread.
 */
public class ShareExternalServer {

  public String shareRegIdWithAppServer(Context context, String regId, String serial, final GcmActivity activity) {
    String result = send(context, regId, serial);
    if (activity != null && !activity.isFinishing()) {
      activity.runOnUiThread(new Runnable() {
        @Override public void run() {
          activity.startActivity(new Intent(activity, SignInActivity.class));
          activity.finish();
        }
      });
    }
    return result;
  }

  private String send(Context context, String regId, String serial) {
    // A failed registration leaves no id; the next start registers again.
    if (regId == null || regId.isEmpty()) return "Post Failure. No registration id";
    OkHttpClient.Builder builder = new OkHttpClient.Builder();
    builder.addInterceptor(new AddCookiesInterceptor(context));
    builder.addInterceptor(new ReceivedCookiesInterceptor(context));
    try {
      String url = Constant.BASE_URL + "/s/gcm/register?regid=" + URLEncoder.encode(regId == null ? "" : regId, "UTF-8")
          + "&serial=" + URLEncoder.encode(serial == null ? "" : serial, "UTF-8");
      Response<OnlySuccess> response = ApiUtils.getViscoopApi(builder.build()).regGCMToServer(url).execute();
      return response.body() != null ? "success " + response.body().getSuccess() : "Post Failure. Status: " + response.code();
    } catch (IOException e) {
      Log.e("ShareExternalServer", "registration id not shared", e);
      return "Post Failure. Error: " + e.getMessage();
    }
  }
}
