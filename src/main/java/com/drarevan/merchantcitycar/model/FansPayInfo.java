/*
 * One consumption record held as three strings, stored exactly as given with no parsing. Callers
 * must convert the amount before doing arithmetic, and unset fields read as null.
 */
package com.drarevan.merchantcitycar.model;

/**
 * describe: 粉丝的一条消费记录
 */
public class FansPayInfo {

    private String payprice;                //消费金额
    private String payname;                 //服务项目
    private String paytime;                 //完成时间

    public String getPayprice() {
        return payprice;
    }

    public void setPayprice(String payprice) {
        this.payprice = payprice;
    }

    public String getPayname() {
        return payname;
    }

    public void setPayname(String payname) {
        this.payname = payname;
    }

    public String getPaytime() {
        return paytime;
    }

    public void setPaytime(String paytime) {
        this.paytime = paytime;
    }
}
