/*
 * Holds three mutable static strings shared across the process; FileManager.createRootDir reads
 * PACKAGE_NAME, so it must be set before that call.
 */
package com.drarevan.merchantcitycar.data;

public class AppInfo {
    public static String PACKAGE_NAME;
    public static String LANGUAGE;
    public static String VERSION;
}
