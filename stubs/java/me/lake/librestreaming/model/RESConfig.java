/*
 * Stand-in for librestreaming's RESConfig (encoder/stream settings of a library no registry serves
 * and not rebuilt here). It keeps only the video size that RESClient needs for its input surface.
 */
package me.lake.librestreaming.model;

public class RESConfig {
    private int targetVideoWidth = 1280;
    private int targetVideoHeight = 720;

    private RESConfig() {
    }

    public static RESConfig obtain() {
        return new RESConfig();
    }

    public void setTargetVideoSize(int width, int height) {
        targetVideoWidth = width;
        targetVideoHeight = height;
    }

    public int getTargetVideoWidth() {
        return targetVideoWidth;
    }

    public int getTargetVideoHeight() {
        return targetVideoHeight;
    }
}
