/*
 * Logged-in user record in which every field is a String set through setters, including the
 * numeric kind and state codes. Those codes must therefore be compared as text, for example
 * "3".equals(state) for an approved shop, rather than with an int comparison.
 */
package com.drarevan.merchantcitycar.model;

/**
 * 登录用户：类型(0 商家 1 无门店)、商家id、门店id、门店状态(1 待填资料 2 审核中 3 通过 4 拒绝)、手机号
 */
public class UserEntity {

    private String kind;
    private String merchantId;
    private String shopId;
    private String state;
    /**
     * Kept as text, so leading zeros and a plus sign are preserved.
     */
    private String userphone;

    public String getKind() {
        return kind;
    }

    public void setKind(String kind) {
        this.kind = kind;
    }

    public String getMerchantId() {
        return merchantId;
    }

    public void setMerchantId(String merchantId) {
        this.merchantId = merchantId;
    }

    public String getShopId() {
        return shopId;
    }

    public void setShopId(String shopId) {
        this.shopId = shopId;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getUserphone() {
        return userphone;
    }

    public void setUserphone(String userphone) {
        this.userphone = userphone;
    }

}
