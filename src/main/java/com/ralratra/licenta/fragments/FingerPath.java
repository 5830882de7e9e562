package com.ralratra.licenta.fragments;

import android.graphics.Path;

/**
 * One stroke of PaintView with the colour and width it was started with.
 */
public class FingerPath {
    public int color;
    public int strokeWidth;
    public Path path;

    public FingerPath(int color, int strokeWidth, Path path) {
        this.color = color;
        this.strokeWidth = strokeWidth;
        this.path = path;
    }
}
