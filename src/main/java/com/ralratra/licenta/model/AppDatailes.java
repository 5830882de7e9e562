package com.ralratra.licenta.model;

import android.graphics.drawable.Drawable;

/**
 * An installed app as the lists and the setup steps show it.
 */
public class AppDatailes {
    private String packageName;
    private Drawable appIcon;
    private String appName;

    public AppDatailes(String packageName, Drawable appIcon, String appName) {
        this.packageName = packageName;
        this.appIcon = appIcon;
        this.appName = appName;
    }

    public String getPackageName() {
        return packageName;
    }

    public Drawable getAppIcon() {
        return appIcon;
    }

    public String getAppName() {
        return appName;
    }
}
