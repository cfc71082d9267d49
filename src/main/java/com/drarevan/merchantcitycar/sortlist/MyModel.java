/*
 * Holds the fields of one fan row, with getters and setters and no logic. MyAdapter reads every
 * field except fansid.
 */
package com.drarevan.merchantcitycar.sortlist;

/**
 * describe: 粉丝列表的一行
 */
public class MyModel {

    private String fansid;          //粉丝id
    private String name;            //昵称
    private String fanscarnum;      //车牌号，没有时为 ""
    private String iconurl;         //头像地址
    private String sortLetters;     //拼音首字母 A-Z，其它为 #

    public String getFansid() {
        return fansid;
    }

    public void setFansid(String fansid) {
        this.fansid = fansid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * MyAdapter calls equals on this value, so it must not be null.
     */
    public String getFanscarnum() {
        return fanscarnum;
    }

    public void setFanscarnum(String fanscarnum) {
        this.fanscarnum = fanscarnum;
    }

    public String getIconurl() {
        return iconurl;
    }

    public void setIconurl(String iconurl) {
        this.iconurl = iconurl;
    }

    /**
     * MyAdapter groups and finds rows by the first character only, so this must be non-empty.
     */
    public String getSortLetters() {
        return sortLetters;
    }

    public void setSortLetters(String sortLetters) {
        this.sortLetters = sortLetters;
    }
}
