package com.ralratra.licenta.control;

public class Core {

    public static int resolution = 38;
    public static int microResolution = 15;
    /**
     * 2 * 24 * 3600 = 172800, which is two days counted in seconds.
     */
    public static long appTime = 2*24 *3600;
    public static String adUnitId = "ca-app-pub-0000000000000000/0000000000";
}
