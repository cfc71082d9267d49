/*
 * City entry holding an int id and a name, both set by the constructor and only read afterwards.
 */
package com.drarevan.merchantcitycar.model;

/**
 * 地区选择中的城市：行政区划代码与名称
 */
public class City {

    private int cid;
    private String cname;

    public City(int cid, String cname) {
        this.cid = cid;
        this.cname = cname;
    }

    public int getCid() {
        return cid;
    }

    public String getCname() {
        return cname;
    }
}
