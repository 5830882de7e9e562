package com.ralratra.licenta.model;

import android.graphics.drawable.Drawable;

/**
 * One row of the main list. The time is the expiry in epoch seconds, held as text.
 */
public class AppsModel {
    private String time;
    private String appName;
    private Drawable appIcon;
    private String packageName;

    public AppsModel(String time, String appName, Drawable appIcon, String packageName) {
        this.time = time;
        this.appName = appName;
        this.appIcon = appIcon;
        this.packageName = packageName;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getAppName() {
        return appName;
    }

    public Drawable getAppIcon() {
        return appIcon;
    }

    public String getPackageName() {
        return packageName;
    }
}
