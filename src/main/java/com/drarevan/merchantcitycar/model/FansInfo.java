package com.drarevan.merchantcitycar.model;

/**
 * describe: 粉丝资料
 */
public class FansInfo {
}
