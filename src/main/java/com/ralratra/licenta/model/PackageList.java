/*
 * Wraps a list of AppDatailes, keeping the reference passed to the constructor and returning it
 * unchanged.
 */
package com.ralratra.licenta.model;

import java.util.List;

public class PackageList {
    private List<AppDatailes> packageList;

    public PackageList(List<AppDatailes> packageList) {
        this.packageList = packageList;
    }

    public List<AppDatailes> getPackageList() {
        return packageList;
    }
}
