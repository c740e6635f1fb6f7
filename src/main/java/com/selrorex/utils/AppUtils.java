package com.selrorex.utils;

public final class AppUtils {

    private AppUtils() {
    }

    /**
     * The app's details as plain text, a line each.
     */
    public static String getAppInfo(String os, String device, String appName, String version, String deviceId) {
        return "OS: " + os + "\nDevice: " + device + "\nApp: " + appName + "\nVersion: " + version
                + "\nDevice ID: " + deviceId;
    }
}
