package com.drarevan.merchantcitycar.model;

/**
 * describe: 粉丝资料；FansInfoActivity 直接把 userData 的 information 显示出来，未使用本类的字段
 */
public class FansInfo {
}
