/*
 * Stand-in for librestreaming's RESClient (an H.264/AAC encoder plus RTMP publisher, a device-level
 * library no registry serves and not rebuilt here). THIS STAND-IN ENCODES AND SENDS NOTHING.
 * It keeps the client's state (prepared, streaming, destroyed) and gives an input Surface
 * backed by an ImageReader, so a VirtualDisplay has somewhere to draw; frames that arrive there are
 * dropped at once.
 */
package me.lake.librestreaming.client;

import android.graphics.PixelFormat;
import android.media.Image;
import android.media.ImageReader;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Surface;

import me.lake.librestreaming.model.RESConfig;

public class RESClient {
    private static final String TAG = "RESClient";

    private ImageReader imageReader;
    private Surface inputSurface;
    private boolean streaming;
    private boolean destroyed;

    /**
     * Sets up the input surface at the config's video size. Returns false if the client was
     * destroyed or the surface cannot be made. Preparing again replaces the old surface.
     */
    public boolean prepare(RESConfig config) {
        if (destroyed || config == null) {
            return false;
        }
        releaseSurface();
        try {
            imageReader = ImageReader.newInstance(config.getTargetVideoWidth(),
                    config.getTargetVideoHeight(), PixelFormat.RGBA_8888, 2);
        } catch (RuntimeException e) {
            Log.e(TAG, "cannot create the input surface", e);
            imageReader = null;
            return false;
        }
        imageReader.setOnImageAvailableListener(new ImageReader.OnImageAvailableListener() {
            @Override
            public void onImageAvailable(ImageReader reader) {
                // No encoder here: drop the frame so the producer never runs out of buffers.
                Image image = null;
                try {
                    image = reader.acquireLatestImage();
                } catch (RuntimeException e) {
                    Log.w(TAG, "dropping frame failed", e);
                } finally {
                    if (image != null) {
                        image.close();
                    }
                }
            }
        }, new Handler(Looper.getMainLooper()));
        inputSurface = imageReader.getSurface();
        return true;
    }

    /** The surface to draw video frames into; null before prepare() and after destroy(). */
    public Surface getInputSurface() {
        return inputSurface;
    }

    /**
     * Marks the client as publishing to rtmpUrl. Returns false if not prepared, destroyed, or the
     * URL is not an rtmp:// or rtmps:// URL. Nothing is sent.
     */
    public boolean startStreaming(String rtmpUrl) {
        if (destroyed || inputSurface == null || !isRtmpUrl(rtmpUrl)) {
            return false;
        }
        streaming = true;
        Log.i(TAG, "stand-in: streaming marked started (nothing is encoded or sent)");
        return true;
    }

    public void stopStreaming() {
        if (streaming) {
            Log.i(TAG, "stand-in: streaming marked stopped");
        }
        streaming = false;
    }

    public boolean isStreaming() {
        return streaming;
    }

    /** Stops streaming and frees the input surface. The client cannot be used again. */
    public void destroy() {
        stopStreaming();
        releaseSurface();
        destroyed = true;
    }

    private void releaseSurface() {
        if (imageReader != null) {
            imageReader.setOnImageAvailableListener(null, null);
            imageReader.close();
            imageReader = null;
        }
        inputSurface = null;
    }

    private static boolean isRtmpUrl(String url) {
        if (url == null) {
            return false;
        }
        String lower = url.trim().toLowerCase(java.util.Locale.US);
        return (lower.startsWith("rtmp://") && lower.length() > "rtmp://".length())
                || (lower.startsWith("rtmps://") && lower.length() > "rtmps://".length());
    }
}
