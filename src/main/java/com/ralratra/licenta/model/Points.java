package com.ralratra.licenta.model;

/**
 * A pixel position of a gesture point.
 */
public class Points {
    private int x;
    private int y;

    public Points(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }
}
