/*
 * Plain holder for one service package row: its name, order count and price. All three are kept as
 * Strings with no parsing or validation, so callers must convert them before summing or sorting.
 */
package com.drarevan.merchantcitycar.model;

/**
 * describe: 服务套餐
 */
public class ServiceProtectInfo {

    private String proname;                 //服务名字
    private String proordernum;              //商品订单量
    private String proprice;                //商品价格

    public String getProname() {
        return proname;
    }

    public void setProname(String proname) {
        this.proname = proname;
    }

    public String getProordernum() {
        return proordernum;
    }

    public void setProordernum(String proordernum) {
        this.proordernum = proordernum;
    }

    public String getProprice() {
        return proprice;
    }

    public void setProprice(String proprice) {
        this.proprice = proprice;
    }
}
