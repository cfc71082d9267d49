/*
 * Holds one set of summary figures for a date range (start, end, average amount, user counts,
 * average time and unpaid users). Each value is a mutable field with one getter and one setter.
 * All seven fields are Strings, counts and amounts included, so the caller must parse them before
 * doing any arithmetic. No setter checks or converts its input, and each field stays null until it
 * is set.
 */
package com.drarevan.merchantcitycar.model;

public class AddNerPerson {

    private String endDate;               //结束时间
    private String startDate;             //开始时间
    private String avgcash;               //均单价
    private String totaluser;             //用户总数
    private String cashuser;              //时段用户数
    private String avgtime;               //平均时间
    private String unUser;                  //未支付用户数


    /**
     * Each accessor pairs one-to-one with a field, and the order of calls does not matter.
     */
    public String getUnUser() {
        return unUser;
    }

    public void setUnUser(String unUser) {
        this.unUser = unUser;
    }

    public String getAvgtime() {
        return avgtime;
    }

    public void setAvgtime(String avgtime) {
        this.avgtime = avgtime;
    }

    public String getCashuser() {
        return cashuser;
    }

    public void setCashuser(String cashuser) {
        this.cashuser = cashuser;
    }

    public String getTotaluser() {
        return totaluser;
    }

    public void setTotaluser(String totaluser) {
        this.totaluser = totaluser;
    }

    public String getAvgcash() {
        return avgcash;
    }

    public void setAvgcash(String avgcash) {
        this.avgcash = avgcash;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }
}
