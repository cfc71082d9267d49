/*
 * Checks whole strings against fixed patterns for mobile numbers and ID card numbers, and
 * Pattern.matches throws on a null argument. For example, 13812345678 passes, while 12812345678
 * fails on its second digit.
 */
package com.drarevan.merchantcitycar.utils;

import java.util.regex.Pattern;

/**
 * 输入格式校验
 */
public class Validator {

    //手机号：1 开头的 11 位
    private static final String REGEX_MOBILE = "^1[3-9]\\d{9}$";

    //身份证号：15 位数字，或 17 位数字加数字/X
    private static final String REGEX_ID_CARD = "^(\\d{15}|\\d{17}[\\dXx])$";

    public static boolean isMobile(String mobile) {
        return Pattern.matches(REGEX_MOBILE, mobile);
    }

    public static boolean isIDCard(String idCard) {
        return Pattern.matches(REGEX_ID_CARD, idCard);
    }
}
