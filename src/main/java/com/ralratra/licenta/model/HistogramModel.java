/*
 * A plain holder pairing a three-dimensional int array with a package name and a long time. The
 * three constructors set all fields, only the array and name, or none; any field left unset keeps
 * the Java default, null or 0. The array is stored and returned as the same reference.
 */
package com.ralratra.licenta.model;

public class HistogramModel {
    private int [][][] patternGesture;
    private String packageName;
    private  long time;

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public HistogramModel(int[][][] patternGesture, String packageName, long time) {
        this.patternGesture = patternGesture;
        this.packageName = packageName;
        this.time = time;
    }

    /**
     * time stays 0 with this constructor until setTime is called.
     */
    public HistogramModel(int [][][] patternGesture, String packageName) {
        this.patternGesture = patternGesture;
        this.packageName = packageName;
    }

    public HistogramModel() {

    }

    public int [][][] getPatternGesture() {
        return patternGesture;
    }

    public void setPatternGesture(int [][][] patternGesture) {
        this.patternGesture = patternGesture;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }
}
