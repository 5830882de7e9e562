/*
 * A plain holder for a stored digit code: the digits as a string, a package name and a time kept
 * as a string. The no-argument constructor leaves all three null for the setters to fill.
 */
package com.ralratra.licenta.model;

public class Pattern {
    private String patternInt;    // pattern ca sir de cifre
    private String packageName; // package-ul
    private String time;

    /**
     * Arguments come in the order time, pattern, package, which differs from the field order, so
     * callers must keep that order.
     */
    public Pattern(String time, String patternInt, String packageName) {
        this.patternInt = patternInt;
        this.packageName = packageName;
        this.time = time;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public Pattern() {

    }

    public String getPatternInt() {

        return patternInt;
    }

    public void setPatternInt(String patternInt) {
        this.patternInt = patternInt;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }
}
