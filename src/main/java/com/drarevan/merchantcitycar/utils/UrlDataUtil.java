/*
 * Holds the server base URLs and the relative paths of script endpoints and image folders as
 * string constants. All three base URLs hold the same value, and the relative paths carry no host,
 * so callers join them to a base URL.
 */
package com.drarevan.merchantcitycar.utils;

public class UrlDataUtil {
    //公网地址
    public static final String portUrl = "https://www.api-host.example/";

    public static final String portUrl1 = "https://www.api-host.example/";

    public static final String portU = "https://www.api-host.example/";

    // 图片地址
    public static final String UpShopImg = "tcycScript/imgScript/UpShopImg";

    public static final String chance = "tcycScript/shopScript/chance";
    // 头像地址
    public static final String userIcon = "userIcon/";

    public static final String EvaluationProduct = "EvaluationProduct/";

    public static final String ShopImg = "ShopImg/";
}
