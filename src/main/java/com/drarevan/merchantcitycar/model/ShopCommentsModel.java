/*
 * Single review record shared by shop and product reviews, filled through setters. Every scalar
 * field is a String, so the rating in barNum must be parsed before it can be used as a number.
 */
package com.drarevan.merchantcitycar.model;

import java.util.List;

/**
 * describe: 一条评价（店铺评价和商品评价共用）
 */
public class ShopCommentsModel {

    private String username;            //昵称
    private String userid;              //用户id
    private String barNum;              //评分
    private String userpicUrl;          //头像地址
    /**
     * The review time is kept as the text received; nothing here parses or formats it.
     */
    private String strTime;             //评价时间
    private String commContents;        //评价内容
    private List<String> imgurlList;    //评价图片，null 表示没有图片

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getBarNum() {
        return barNum;
    }

    public void setBarNum(String barNum) {
        this.barNum = barNum;
    }

    public String getUserpicUrl() {
        return userpicUrl;
    }

    public void setUserpicUrl(String userpicUrl) {
        this.userpicUrl = userpicUrl;
    }

    public String getStrTime() {
        return strTime;
    }

    public void setStrTime(String strTime) {
        this.strTime = strTime;
    }

    public String getCommContents() {
        return commContents;
    }

    public void setCommContents(String commContents) {
        this.commContents = commContents;
    }

    /**
     * Returns the stored list itself, not a copy, so callers should check for null before
     * iterating.
     */
    public List<String> getImgurlList() {
        return imgurlList;
    }

    /**
     * Stores the reference as given, so an empty list and null stay distinct.
     */
    public void setImgurlList(List<String> imgurlList) {
        this.imgurlList = imgurlList;
    }
}
