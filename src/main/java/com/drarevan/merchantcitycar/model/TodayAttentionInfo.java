/*
 * Holds one dated amount: the total received plus the date as separate date, year and month
 * strings. Setters store their argument unchanged, so the caller parses the amount. Nothing checks
 * the three date parts against one another.
 */
package com.drarevan.merchantcitycar.model;

public class TodayAttentionInfo {

    private String totalprice;             //实际到账总金额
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

    public String getTotalprice() {
        return totalprice;
    }

    public void setTotalprice(String totalprice) {
        this.totalprice = totalprice;
    }
}
