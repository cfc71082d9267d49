/*
 * Holds app-wide constants: a debug flag parsed from a string, a version string and a key string.
 */
package com.drarevan.merchantcitycar.utils;

public class AppConstants {

    //true 代表测试版本     false 代表正式版本
    public final static boolean DEBUG = Boolean.parseBoolean("true");

    public static final String APP_VERSION = "2.0.1";

    public static final String FIRST_OPEN = "first_open";

}
