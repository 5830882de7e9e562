/*
 * Pairs a double cost with an index, storing the index one lower, so an index of 3 is read back as
 * 2.
 */
package com.ralratra.licenta.model;

public class CostModel {
    private int index;
    public double cost;

    public CostModel(double cost, int index) {
        this.cost = cost;
        this.index = index -1;
    }

    public double getCost() {
        return cost;
    }

    public int getIndex() {
        return index;
    }


}
