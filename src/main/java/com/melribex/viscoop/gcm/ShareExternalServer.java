package com.melribex.viscoop.gcm;

import android.content.Context;
import android.util.Log;

import com.melribex.viscoop.Constant;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Sends the GCM registration id and the device serial to the app server. Called from
 * GcmActivity's ShareRegTask, off the main thread.
 */
public class ShareExternalServer {

  public String shareRegIdWithAppServer(Context context, String regId, String serial, GcmActivity activity) {
    HttpURLConnection conn = null;
    try {
      URL url = new URL(Constant.BASE_URL + "/s/gcm/register?regid=" + URLEncoder.encode(regId == null ? "" : regId, "UTF-8")
          + "&serial=" + URLEncoder.encode(serial == null ? "" : serial, "UTF-8"));
      conn = (HttpURLConnection) url.openConnection();
      conn.setConnectTimeout(10000);
      conn.setReadTimeout(10000);
      int code = conn.getResponseCode();
      InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      if (in != null) {
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) != -1; ) out.write(buf, 0, n);
        in.close();
      }
      return code == HttpURLConnection.HTTP_OK ? out.toString("UTF-8") : "Post Failure. Status: " + code;
    } catch (IOException e) {
      Log.e("ShareExternalServer", "registration id not shared", e);
      return "Post Failure. Error: " + e.getMessage();
    } finally {
      if (conn != null) conn.disconnect();
    }
  }
}
