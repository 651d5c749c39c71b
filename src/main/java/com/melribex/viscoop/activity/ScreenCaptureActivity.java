/*
 * Screen that sets up screen casting and then steps aside. onCreate reads the stream settings from
 * the intent, gets the media projection manager and checks the overlay permission. If needed it
 * first asks for that permission, then starts and binds CastingService and asks the user for
 * screen capture. When capture is granted, the binder creates the projection. The screen then goes
 * home, or opens the chosen app, shows the service's start button and unbinds. Other code reaches
 * the stream controls through the static instance, and these need the binder to be connected.
 */
package com.melribex.viscoop.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.melribex.viscoop.R;
import com.melribex.viscoop.service.CastingService;

public class ScreenCaptureActivity extends AppCompatActivity {
    /**
     * Request code that tells capture-dialog results apart from overlay-permission results in
     * onActivityResult.
     */
    final static int PROJECTION_REQ_CODE = 5678;

    // Handle to overlay permission request
    final static int OVERLAY_PERMISSION_REQ_CODE = 1234;

    private String rtmpAddress = "";
    private String selectedAppPackageName = "";

    private boolean isLocation;
    private boolean isHorizontal;

    private boolean hubOn = false;
    /**
     * Hub addresses, key and platform flags are only read and forwarded when hubOn is true;
     * otherwise they keep their empty or false defaults.
     */
    private String hubFirstRTMPAddress = "", hubSecondRTMPAddress = "";
    private String hubStreamKey = "";
    private boolean isYoutube;
    private boolean isTwitch;

    private Intent serviceIntent;

    /**
     * Set in onCreate so that other code can call startStream, stopCastingService and
     * exitForeground on the live screen.
     */
    public static ScreenCaptureActivity instance;

    private MediaProjectionManager mgr;
    private MediaProjection mediaProjection;

    /**
     * Null until onServiceConnected runs; every method that uses it requires the service to be
     * connected first.
     */
    private CastingService.CastingBinder binder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;

        setContentView(R.layout.activity_screen_capture);

        // Requires the launching intent to carry extras; getExtras() is dereferenced directly.
        rtmpAddress = getIntent().getExtras().getString("rtmpAddress");
        selectedAppPackageName = getIntent().getExtras().getString("selectedAppPackageName");
        isLocation = getIntent().getExtras().getBoolean("isLocation");
        isHorizontal = getIntent().getExtras().getBoolean("isHorizontal");
        hubOn = getIntent().getExtras().getBoolean("hubOn");
        if(hubOn) {
            hubStreamKey = getIntent().getExtras().getString("hubStreamKey");
            isYoutube = getIntent().getExtras().getBoolean("isYoutube");
            isTwitch = getIntent().getExtras().getBoolean("isTwitch");
            hubFirstRTMPAddress = getIntent().getExtras().getString("hubFirstRTMPAddress");
            hubSecondRTMPAddress = getIntent().getExtras().getString("hubSecondRTMPAddress");
        }

        initMediaProjection();

        detectOverlayPermission();
    }

    private void initMediaProjection(){
        mgr = (MediaProjectionManager)getSystemService(Context.MEDIA_PROJECTION_SERVICE);
    }

    private void detectOverlayPermission(){
        // Below API 23 the overlay permission is granted at install time, so casting starts
        // without asking.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(this)) {
                Intent i = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:" + getPackageName()));
                startActivityForResult(i, OVERLAY_PERMISSION_REQ_CODE);
            }else{
                startCastingService();
            }
        }else{
            startCastingService();
        }
    }

    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            binder = (CastingService.CastingBinder) service;
            // Moves the service to the foreground as soon as the binding is live.
            binder.enterForeground();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == OVERLAY_PERMISSION_REQ_CODE){
            // On denial only a toast is shown; the service is not started and the screen stays
            // open.
            if (!Settings.canDrawOverlays(this)) {
                // SYSTEM_ALERT_WINDOW permission not granted...
                Toast.makeText(
                        this,
                        getString(R.string.select_game_activity_toast1),
                        Toast.LENGTH_SHORT).show();
            }else{
                startCastingService();
            }

        }else if(requestCode == PROJECTION_REQ_CODE){
            // Relies on the binding having connected before the user answers the capture dialog,
            // because binder is used here without a null check.
            boolean projectionRes = binder.createMediaProjection(mgr, resultCode, data);
            // A failed projection stops and unbinds the service and closes this screen.
            if(!projectionRes){
                doUnbindService();
                return;
            }else{
                // The home intent is always sent; with a package selected, that app's launch
                // intent follows so it ends up on top.
                moveTaskToBack(true);
                if(selectedAppPackageName.equals("")) {
                    Intent i = new Intent();
                    i.setAction(Intent.ACTION_MAIN);
                    i.addCategory(Intent.CATEGORY_HOME);
                    startActivity(i);
                    finish();
                }else{
                    Intent i = new Intent();
                    i.setAction(Intent.ACTION_MAIN);
                    i.addCategory(Intent.CATEGORY_HOME);
                    startActivity(i);
                    startActivity(getPackageManager().getLaunchIntentForPackage(selectedAppPackageName));
                    finish();
                }
                // finish() only schedules teardown, so these binder calls still run. The service
                // was started too, so it keeps running once the finished screen lets go of it.
                binder.initProjection();
                binder.showStartButton();
                unbindService(serviceConnection);
            }
        }
    }

    private void startCastingService(){
        serviceIntent = new Intent(ScreenCaptureActivity.this, CastingService.class);
        serviceIntent.putExtra("rtmpAddress", rtmpAddress);
        serviceIntent.putExtra("isLocation", isLocation);
        serviceIntent.putExtra("isHorizontal", isHorizontal);

        if(hubOn){
            serviceIntent.putExtra("hubOn", true);
            serviceIntent.putExtra("hubStreamKey", hubStreamKey);
            serviceIntent.putExtra("isYoutube", isYoutube);
            serviceIntent.putExtra("isTwitch", isTwitch);
            serviceIntent.putExtra("hubFirstRTMPAddress", hubFirstRTMPAddress);
            serviceIntent.putExtra("hubSecondRTMPAddress", hubSecondRTMPAddress);
        }

        // Started as well as bound, so the service outlives the unbind done after setup. Binding
        // supplies the binder that the projection step needs.
        startService(serviceIntent);
        bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);

        // The capture dialog result comes back in onActivityResult under PROJECTION_REQ_CODE.
        startActivityForResult(mgr.createScreenCaptureIntent(), PROJECTION_REQ_CODE);
    }

    /**
     * Tears the service down from both sides: it unbinds, stops it through the intent and asks it
     * to stop itself, then closes this screen.
     */
    private void doUnbindService(){
        Log.e("HIHIHI", "doUnbindService");
        unbindService(serviceConnection);
        stopService(serviceIntent);
        binder.stopServiceSelf();

        finish();
    }

    public void stopCastingService(){
        binder.stop();
    }

    public void startStream() {
        // Starts the stream one second later. new Handler() binds to the calling thread's looper,
        // so this must be called from a looper thread such as the main thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                binder.start();
            }
        }, 1000);

    }

    public void exitForeground() {
        binder.exitForeground();
    }
}
