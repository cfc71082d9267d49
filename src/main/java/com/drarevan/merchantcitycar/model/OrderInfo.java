/*
 * Order row for lists of new or past orders. Every field is a String set through plain setters, so
 * ids, price and times arrive as text and are never parsed or checked here. Fields stay null until
 * they are set.
 */
package com.drarevan.merchantcitycar.model;

/**
 * 订单(新订单/历史订单)一行
 */
public class OrderInfo {

    /**
     * orderid and ordercode are separate strings, and nothing here ties one to the other.
     */
    private String orderid;
    private String ordercode;
    private String ordername;
    private String orderperson;
    private String orderphone;
    /**
     * Stored as text, not a number, so summing or comparing prices requires parsing by the caller.
     */
    private String orderprice;
    private String orderremark;
    private String ordertime;
    /**
     * Both order time and finish time are free text, and either one stays null if its setter is
     * never called.
     */
    private String finishtime;

    public String getOrderid() {
        return orderid;
    }

    public void setOrderid(String orderid) {
        this.orderid = orderid;
    }

    public String getOrdercode() {
        return ordercode;
    }

    public void setOrdercode(String ordercode) {
        this.ordercode = ordercode;
    }

    public String getOrdername() {
        return ordername;
    }

    public void setOrdername(String ordername) {
        this.ordername = ordername;
    }

    public String getOrderperson() {
        return orderperson;
    }

    public void setOrderperson(String orderperson) {
        this.orderperson = orderperson;
    }

    public String getOrderphone() {
        return orderphone;
    }

    public void setOrderphone(String orderphone) {
        this.orderphone = orderphone;
    }

    public String getOrderprice() {
        return orderprice;
    }

    public void setOrderprice(String orderprice) {
        this.orderprice = orderprice;
    }

    public String getOrderremark() {
        return orderremark;
    }

    public void setOrderremark(String orderremark) {
        this.orderremark = orderremark;
    }

    public String getOrdertime() {
        return ordertime;
    }

    public void setOrdertime(String ordertime) {
        this.ordertime = ordertime;
    }

    public String getFinishtime() {
        return finishtime;
    }

    public void setFinishtime(String finishtime) {
        this.finishtime = finishtime;
    }

}
