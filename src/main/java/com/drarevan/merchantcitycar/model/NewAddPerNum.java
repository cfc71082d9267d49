/*
 * Describes one fan entry together with a running fan total and the date it belongs to. The date
 * is split into separate date, year and month strings. It is a plain bean with no logic, and each
 * setter stores its argument as is. Nothing keeps reDate, reYear and remounth consistent with one
 * another.
 */
package com.drarevan.merchantcitycar.model;

public class NewAddPerNum {
    private String fanscarnum;             //粉丝车辆数
    private String fansname;               //粉丝姓名
    private String fansimgicon;             //粉丝头像
    /**
     * The only primitive field, so it defaults to 0 rather than null. An unset total cannot be
     * told apart from a real zero.
     */
    private int fanstotal;                 //总粉丝数
    private String reDate;                //日期
    private String reYear;                //年
    private String remounth;               //月
    

    public String getReYear() {
        return reYear;
    }

    public void setReYear(String reYear) {
        this.reYear = reYear;
    }

    public String getRemounth() {
        return remounth;
    }

    public void setRemounth(String remounth) {
        this.remounth = remounth;
    }

    public String getReDate() {
        return reDate;
    }

    public void setReDate(String reDate) {
        this.reDate = reDate;
    }

    public String getFansname() {
        return fansname;
    }

    public void setFansname(String fansname) {
        this.fansname = fansname;
    }

    public String getFansimgicon() {
        return fansimgicon;
    }

    public void setFansimgicon(String fansimgicon) {
        this.fansimgicon = fansimgicon;
    }

    public String getFanscarnum() {
        return fanscarnum;
    }

    public void setFanscarnum(String fanscarnum) {
        this.fanscarnum = fanscarnum;
    }

    public int getFanstotal() {
        return fanstotal;
    }

    public void setFanstotal(int fanstotal) {
        this.fanstotal = fanstotal;
    }
}
