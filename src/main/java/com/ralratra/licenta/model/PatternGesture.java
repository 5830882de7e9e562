/*
 * A plain holder pairing a Bitmap with a package name. The two-argument constructor sets both
 * fields; the no-argument one leaves them null until the setters run. The bitmap is kept as the
 * same reference that was passed in.
 */
package com.ralratra.licenta.model;

import android.graphics.Bitmap;

public class PatternGesture {
    private Bitmap patternGesture;
    private String packageName;

    public PatternGesture(Bitmap patternGesture, String packageName) {
        this.patternGesture = patternGesture;
        this.packageName = packageName;
    }

    public PatternGesture() {

    }

    public Bitmap getPatternGesture() {
        return patternGesture;
    }

    public void setPatternGesture(Bitmap patternGesture) {
        this.patternGesture = patternGesture;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }
}
