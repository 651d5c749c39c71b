/*
 * A mutable holder filled through setters; all three fields start null until set.
 */
package com.melribex.viscoop.model;

import android.graphics.drawable.Drawable;

/**
 * An app installed on the device, offered for screen broadcasting; not JSON.
 */
public class InstalledApps {
    private String appName;
    /**
     * Holds the Drawable instance itself, so this entry keeps that image object alive as long as
     * the entry is referenced.
     */
    private Drawable icon;
    private String packageName;

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public Drawable getIcon() {
        return icon;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }
}
