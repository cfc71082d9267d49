/*
 * County entry holding an int id and a name; the constructor sets both, and only getters read them
 * afterwards.
 */
package com.drarevan.merchantcitycar.model;

/**
 * 地区选择中的区县：行政区划代码与名称
 */
public class County {

    private int counid;
    private String counname;

    public County(int counid, String counname) {
        this.counid = counid;
        this.counname = counname;
    }

    public int getCounid() {
        return counid;
    }

    public String getCounname() {
        return counname;
    }
}
