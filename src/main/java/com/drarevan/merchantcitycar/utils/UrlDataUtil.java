package com.drarevan.merchantcitycar.utils;

public class UrlDataUtil {
    //公网地址
    public static final String portUrl = "http://www.api-host.example/";

    public static final String portUrl1 = "http://www.api-host.example/";

    public static final String portU = "http://www.api-host.example/";

    // 图片地址
    public static final String UpShopImg = "tcycScript/imgScript/UpShopImg";

    public static final String chance = "tcycScript/shopScript/chance";
    // 头像地址
    public static final String userIcon = "userIcon/";

    public static final String EvaluationProduct = "EvaluationProduct/";

    public static final String ShopImg = "ShopImg/";
}
