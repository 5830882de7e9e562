/*
 * Holds a 2-D double array, which replaces the default 6×12 one, and returns single cells by row
 * and column.
 */
package com.ralratra.licenta.model;

public class Histogram {
    double[][] histogram= new double[6][12];
    public Histogram(double[][] histogram) {
        this.histogram = histogram;
    }
    public double getValue(int i, int j){
        return histogram[i][j];
    }

}
