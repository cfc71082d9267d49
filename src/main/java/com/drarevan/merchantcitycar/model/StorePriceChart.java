/*
 * Turnover summary for one date range: the two bounds and the total as strings, plus a per-service
 * list, all set through setters without checks.
 */
package com.drarevan.merchantcitycar.model;

import java.util.List;

/**
 * describe: 一周或一月的营业额统计
 */
public class StorePriceChart {

    /**
     * Fixed-width year-month-day text sorts in date order, so two such strings can be ordered with
     * compareTo without parsing.
     */
    private String startDate;                           //开始日期 yyyy-MM-dd
    private String endDate;                             //结束日期 yyyy-MM-dd
    /**
     * Stored as a text amount; the breakdown list is never summed here or checked against it.
     */
    private String totalcash;                           //营业额
    private List<ServiceProtectInfo> storepricedata;    //各服务的单数和金额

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

    public String getTotalcash() {
        return totalcash;
    }

    public void setTotalcash(String totalcash) {
        this.totalcash = totalcash;
    }

    public List<ServiceProtectInfo> getStorepricedata() {
        return storepricedata;
    }

    public void setStorepricedata(List<ServiceProtectInfo> storepricedata) {
        this.storepricedata = storepricedata;
    }
}
